/*
 * Drawing smoke tests that each load a diagram resource, build a fresh TestDiagram through
 * createDiagram, issue drawing calls on it and then call finish. createDiagram holds the shared
 * setup: a target file under the workspace root, a 500 by 500 area, a size 9 font style and a
 * measure context whose text measurer hands every request to FontMeasurer. No assertions are made,
 * so a test fails only when one of these calls throws.
 */
package com.renretro.structureviews.tests;

import com.renretro.figures.common.drawing.util.FontStyle;
import com.renretro.figures.common.drawing.util.MeasureContext;
import com.renretro.figures.common.drawing.util.Point2;
import com.renretro.figures.common.drawing.util.Rect2;
import com.renretro.figures.common.drawing.util.TextBounds;
import com.renretro.figures.common.drawing.util.TextMeasurer;
import com.renretro.model.common.util.PrimitiveRGB;
import com.renretro.structureviews.diagram.DiagramFigureList;
import com.renretro.structureviews.diagram.util.FontMeasurer;
import com.renretro.structureviews.diagram.util.TestDiagram;
import com.renretro.structureviews.io.LoadCancelledException;

import java.io.File;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IWorkspace;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;

public class DiagramDrawingTests extends StructureViewTestBase {

    public void drawRedShape() throws Exception {
        loadDiagram(LoadCancelledException.decode(""));
        final TestDiagram d = createDiagram();
        // Colour channels are given as 0 to 0xFF values; only the first is set here.
        d.drawShape(DiagramFigureList.decode(""), 3, true, false, false, new PrimitiveRGB(0xFF, 0, 0),
                new Rect2(50, 50, 100, 200));
        // finish comes after every drawing call on the diagram.
        d.finish();
    }

    /**
     * Builds a new diagram whose output target is a workspace file named after the current
     * millisecond count, so calls made at different times get different names.
     */
    private static TestDiagram createDiagram() throws Exception {
        IWorkspace workspace = ResourcesPlugin.getWorkspace();
        final String name = System.currentTimeMillis() + LoadCancelledException.decode("");
        // The path joins the platform separator and the timestamped name, and getFile resolves it
        // against the workspace root as a handle; the file does not have to exist yet.
        IPath iPath = Path.fromOSString("" + File.separator + ""
                + File.separator + name);
        IFile target = workspace.getRoot().getFile(iPath);

        return new TestDiagram(new FontStyle(Point2.ORIGIN, DiagramFigureList.decode(""), 9),
                target, new Rect2(0, 0, 500, 500), new MeasureContext(LoadCancelledException.decode(""),
                        new TextMeasurer() {

                            // Each measurement creates a new FontMeasurer and returns its result
                            // unchanged, so no measurer state carries over between calls.
                            @Override
                            public TextBounds measureText(String text,
                                    int fontSize, boolean bold, boolean italic,
                                    FontStyle fontStyle) {
                                return new FontMeasurer().measureText(text,
                                        fontSize, bold, italic, fontStyle);
                            }
                        }, false));
    }

    @Override
    public String getDescription() {
        return DiagramFigureList.decode("");
    }

    public void drawBackground() throws Exception {
        loadDiagram(LoadCancelledException.decode(""));

        final TestDiagram rd = createDiagram();

        // The fill takes an area, two colours (white, then black) and a final value of 0xFF.
        rd.fillBackground(new Rect2(150, 150, 450, 780),
                new PrimitiveRGB(0xFF, 0xFF, 0xFF), new PrimitiveRGB(0x00, 0x00,
                        0x00), 0xFF);
        rd.finish();
    }

    public void drawConnectors() throws Exception {
        loadDiagram(DiagramFigureList.decode(""));
        final TestDiagram rd = createDiagram();

        // moveTo and lineTo build a path from (25, 25) to (100, 100), and drawLine adds a separate
        // segment. The single stroke call then draws what was built in green.
        rd.moveTo(new Point2(25, 25));
        rd.lineTo(new Point2(100, 100));
        rd.drawLine(new Point2(400, 100), new Point2(300, 150));
        rd.stroke(2, false, new PrimitiveRGB(0, 0xFF, 0), 255, true, false);
        rd.finish();
    }

}
