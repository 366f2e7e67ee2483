/*
 * Printer-side drawing canvas for one page. It paints with a supplied GC and page scale and
 * returns a fixed, pre-computed layout. It keeps its own font cache for the device and releases
 * those fonts on dispose. Box outlines are skipped.
 */
package com.renretro.structureviews.render;

import com.renretro.figures.common.drawing.util.Bounds2;
import com.renretro.figures.common.drawing.util.DiagramLayout;
import com.renretro.figures.common.drawing.util.DrawingCanvas;
import com.renretro.figures.common.drawing.util.ScaleTransform;
import com.renretro.model.common.util.PrimitiveRGB;
import com.renretro.structureviews.diagram.util.SwtCanvas;
import com.renretro.structureviews.io.DiagramExporter;

import java.util.HashMap;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Device;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.GC;

public class PrintCanvas extends SwtCanvas {

    /**
     * Device fonts keyed by size and style, owned by this canvas until dispose.
     */
    private final HashMap<String, Font> fontCache;

    private final DiagramLayout layout;

    public PrintCanvas(GC gc, Device device, ScaleTransform pageScale, DiagramLayout layout) {
        super(gc, device, pageScale, 0.0, null, false);
        fontCache = new HashMap<String, Font>();
        this.layout = layout;
    }

    @Override
    public DiagramLayout getLayout() {
        // Returns the layout given to the constructor, so painting reuses the layout measured for
        // the printer.
        return layout;
    }

    @Override
    public void dispose() {
        // The base canvas is released first, then each font this canvas created.
        super.dispose();
        for (String fontKey : fontCache.keySet()) {
            fontCache.get(fontKey).dispose();
        }
    }

    // box outlines are not drawn on printed pages
    @Override
    public void drawBoxOutline(Bounds2 startBox, PrimitiveRGB outlineColor) {
    }

    /**
     * Always throws, so unsupported drawing fails loudly on printed output.
     */
    public void drawUnsupported(Bounds2 startBox) {
        throw new RuntimeException(DiagramExporter.decodeString(""));
    }

    public DrawingCanvas createCanvas(ScaleTransform pageScale, DiagramLayout layout) {
        // A child canvas shares this GC and device but gets its own scale, layout and font cache.
        return new PrintCanvas(getGC(), getDevice(), pageScale, layout);
    }

    @Override
    protected Font getFont(int fontSize, boolean isBold, boolean isItalic) {
        int style = (isBold ? SWT.BOLD : SWT.NORMAL);
        style = fontStyle(style == (SWT.BOLD), isItalic);
        // The key holds only the size and style, so "bold, italic" and "bold" at size 10 are
        // separate entries. The font name comes from the inherited fontName field.
        String key = fontSize + com.renretro.structureviews.diagram.ScrollSynchronizer.unscramble("") + style;
        Font result = fontCache.get(key);
        if (result == null) {
            result = new Font(getDevice(), fontName, fontSize, style);
            fontCache.put(key, result);
        }
        return result;
    }
}
