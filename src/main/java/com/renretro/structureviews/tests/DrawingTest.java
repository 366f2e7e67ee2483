/*
 * Checks the drawing side of structure views. It tests Viewport conversion between model and
 * device coordinates, and that zooming about a point keeps that point fixed. It tests that the
 * editor's zoom actions step the zoom by one around the centre of the client area, that a diagram
 * painted into an off-screen image marks every box, and that PageScale splits a wide diagram into
 * printer pages. Work on SWT widgets goes through onUi so it runs on the display thread.
 */
package com.renretro.structureviews.tests;

import com.renretro.figures.common.boxes.Figure;
import com.renretro.figures.common.drawing.util.DrawingState;
import com.renretro.figures.common.drawing.util.Point2;
import com.renretro.figures.common.drawing.util.Region;
import com.renretro.figures.common.drawing.util.Size;
import com.renretro.figures.common.drawing.util.Viewport;
import com.renretro.figures.common.messages.PaintFiguresMessage;
import com.renretro.figures.common.messages.PaintLinksMessage;
import com.renretro.structureviews.diagram.DiagramCanvas;
import com.renretro.structureviews.diagram.util.BackgroundCanvas;
import com.renretro.structureviews.render.PageScale;
import com.renretro.structureviews.ui.actions.ZoomInAction;
import com.renretro.structureviews.ui.actions.ZoomOutAction;

import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Display;

/**
 * Drawing a diagram: viewport zoom and coordinates, the picture of a diagram and the page split
 * of printing.
 */
public class DrawingTest extends StructureViewTestBase {

	/**
	 * Compares each coordinate within 1e-6, because a round trip through toDevice and toModel in
	 * double arithmetic need not give back the exact value.
	 */
	private static void assertNear(Point2 expected, Point2 actual) {
		assertEquals(expected.getX(), actual.getX(), 1e-6);
		assertEquals(expected.getY(), actual.getY(), 1e-6);
	}

	public void testViewportZoomRoundTrips() throws Exception {
		Viewport v = new Viewport(new Point2(-40, 25), "", 9, 3);
		Point2 p = new Point2(123.5, -77);
		// Converting to device and back to model must return p.
		assertNear(p, v.toModel(v.toDevice(p)));
		Size size = new Size(800, 600);
		Point2 c = new Point2(200, 150);
		// zoomAt steps in at device point c, giving zoom 4. The model point under c must stay
		// where it was, which the next assert checks by comparing toModel(c) before and after.
		Viewport in = v.zoomAt(size, c);
		assertEquals(4, in.getZoom());
		assertNear(v.toModel(c), in.toModel(c));
		// zoomOutAt at the same point undoes the zoom-in: the zoom goes back to 3 and the origin
		// goes back to v's origin.
		assertEquals(3, in.zoomOutAt(size, c).getZoom());
		assertNear(v.getOrigin(), in.zoomOutAt(size, c).getOrigin());
		Region r = new Region(500, 400, 3000, 300);
		// zoomTo must fit r into the 800 by 600 device area. The whole device area, converted back
		// to model coordinates, must contain r, even though r is 3000 wide and only 300 high.
		assertTrue(v.zoomTo(r, size).convertRegion(new Region(Point2.ORIGIN, size)).contains(r));
		// withZoom(99) gives a locked viewport, and zooming in on it yields exactly MAX_ZOOM.
		assertTrue(v.withZoom(99).isLocked());
		assertEquals(Viewport.MAX_ZOOM, v.withZoom(99).zoomAt(size, c).getZoom());
	}

	public void testEditorZoomInAndOut() throws Exception {
		final DiagramCanvas canvas = shapes("Shape", "AbstractShape", "Circle", "Square", "Drawing");
		// The client area is read on the display thread, and the one-element array lets the lambda
		// hand the centre back out.
		final Point2[] c = new Point2[1];
		onUi(() -> c[0] = new Point2(canvas.getClientArea().width / 2.0, canvas.getClientArea().height / 2.0));
		Point2 centre = c[0];
		Viewport before = canvas.getViewport();
		onUi(() -> new ZoomInAction().run());
		// One ZoomInAction raises the canvas zoom by exactly one and keeps the model point under
		// the centre.
		assertEquals(before.getZoom() + 1, canvas.getViewport().getZoom());
		assertNear(before.toModel(centre), canvas.getViewport().toModel(centre));
		// Zooms in at most eight more times, stopping once isZoomTooSmall is true, with settle
		// after each step. The zoom-out below is then checked against wherever this loop stopped.
		for (int i = 0; i < 8 && !canvas.isZoomTooSmall(); i++) {
			onUi(() -> new ZoomInAction().run());
			settle(canvas);
		}
		Viewport in = canvas.getViewport();
		onUi(() -> new ZoomOutAction().run());
		assertEquals(in.getZoom() - 1, canvas.getViewport().getZoom());
		assertNear(in.toModel(centre), canvas.getViewport().toModel(centre));
	}

	/**
	 * The picture of a diagram as the exporter's image branch paints it: each box is drawn where
	 * it lies (the exporter picks the branch by hidden extension names).
	 */
	public void testDiagramPicture() throws Exception {
		final DiagramCanvas canvas = shapes("Shape", "AbstractShape", "Circle", "Square", "Drawing");
		onUi(() -> {
			// The region is reset and refilled by collectBounds, so its bounds cover every figure
			// under the current viewport.
			DrawingState region = canvas.getCanvasRegion();
			region.reset();
			canvas.getDiagramModel().collectBounds(canvas.getViewport(), region);
			// Adds a margin of 55 around the figures. The viewport is translated by the bounds'
			// corner so the image starts at that corner.
			Region bounds = region.getBounds().expand(55.0);
			Viewport v = canvas.getViewport().translateX(bounds.getX()).translateY(bounds.getY());
			// The image size in pixels is the widened width and height in device units, truncated
			// to int.
			Point size = new Point((int) v.toDeviceUnits(bounds.getWidth()), (int) v.toDeviceUnits(bounds.getHeight()));
			Image image = new Image(Display.getDefault(), size.x, size.y);
			GC gc = new GC(image);
			BackgroundCanvas bg = new BackgroundCanvas(gc, Display.getDefault(), v, region, null, false);
			// Figures are dispatched before links, so the lines are painted over the boxes.
			canvas.getDiagramModel().dispatch(new PaintFiguresMessage(bg, false, false, false));
			canvas.getDiagramModel().dispatch(new PaintLinksMessage(bg, false, false));
			ImageData data = image.getImageData();
			// Pixel (1,1) lies in the margin, away from every figure, so its value serves as the
			// background colour.
			int white = data.getPixel(1, 1);
			for (Figure f : canvas.getDiagramModel().copyFigures()) {
				Point2 o = v.toDevice(f.getBoundsIn(canvas.getCurrentRegion()).getOrigin());
				// A point 2 right and 6 down from each box's device corner must differ from the
				// background, which shows that the box was painted where it lies.
				assertTrue(f.toString(), data.getPixel((int) o.getX() + 2, (int) o.getY() + 6) != white);
			}
			// The SWT resources are released in the reverse order of their creation.
			bg.dispose();
			gc.dispose();
			image.dispose();
		});
	}

	public void testPageSplit() throws Exception {
		Point screen = new Point(96, 96);
		Point printer = new Point(600, 600);
		String size = PageScale.SCALE_NAMES[PageScale.DEFAULT_INDEX];
		PageScale first = new PageScale(Point2.ORIGIN, screen, printer, "", 9, size, 3000, 800);
		// pageWidth is 4800 printer units in model units. The round trip must give back 4800, and
		// one page must be narrower than the 3000-wide diagram.
		double pageWidth = first.toModelUnits(4800);
		assertEquals(4800, first.toDeviceUnits(pageWidth), 1e-6);
		assertTrue(pageWidth < 3000);
		// Integer division plus one gives the number of page columns. For example, a page width of
		// 1000 gives 3000 / 1000 + 1 = 4 columns.
		int columns = (int) (3000 / pageWidth) + 1;
		// The last page starts at the left edge of the last column. That edge maps to device x 0,
		// and the diagram's right end at 3000 fits within its 4800 units, while on the first page
		// it falls beyond.
		PageScale last = new PageScale(new Point2((columns - 1) * pageWidth, 0), screen, printer, "", 9, size, 3000, 800);
		assertEquals(0, last.toDevice(new Point2((columns - 1) * pageWidth, 10)).getX(), 1e-6);
		assertTrue(last.toDevice(new Point2(3000, 0)).getX() <= 4800);
		assertTrue(first.toDevice(new Point2(3000, 0)).getX() > 4800);
	}
}
