/*
 * Keeps the canvas scroll bars and its viewport in step in both directions. updateScrollBars
 * recomputes the bar ranges on the UI thread from the figure region and the visible area. The
 * selection listeners, registered at construction, turn bar positions back into viewport positions
 * and post a viewport-changed event. The offset fields and the updating flag are shared by both
 * directions: the listeners subtract the offsets the update writes, and the flag makes them ignore
 * events while the bars are being set.
 */
package com.renretro.structureviews.diagram;

import com.renretro.core.events.DiagramEvent;
import com.renretro.core.events.EventBus;
import com.renretro.figures.common.drawing.util.Point2;
import com.renretro.figures.common.drawing.util.Position;
import com.renretro.figures.common.drawing.util.Rect;
import com.renretro.figures.common.drawing.util.Size;
import com.renretro.figures.common.util.MathUtil;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Display;

/**
 * Synchronizes the scrollbars to the diagram canvas.
 */
public class ScrollSynchronizer {
	private final DiagramCanvas canvas;

	// offsets that keep the scroll bar values non-negative
	// when the diagram extends into negative coordinates.
	private int horizontalOffset, verticalOffset;

	private boolean updating;

	/** Same as {@link #decode(String)}. */
	public static String unscramble(String s) {
		return decode(s);
	}

	/** Same as {@link #decode(String)}. */
	public static String decodeString(String s) {
		return decode(s);
	}

	/** Same as {@link #decode(String)}. */
	public static String decodeText(String s) {
		return decode(s);
	}

	/**
	 * Decodes a text by XOR-ing every character with a fixed key.
	 */
	public static String decode(String text) {
		// XOR is its own inverse, so decoding a decoded text gives back the input; the loop
		// direction does not change the result.
		char[] chars = new char[text.length()];
		for (int i = chars.length - 1; i >= 0; i--) {
			chars[i] = (char) (text.charAt(i) ^ 71);
		}
		return new String(chars);
	}

	/**
	 * @param canvas
	 *            the canvas to synchronize the scroll positions with.
	 */
	public ScrollSynchronizer(DiagramCanvas canvas) {
		this.canvas = canvas;
		addScrollListeners();
		updating = false;
	}

	public void updateScrollBars() {
		// Runs later on the display thread, so callers may be on any thread; the canvas may have
		// been disposed by then, which is why it is checked first.
		Display.getDefault().asyncExec(new Runnable() {
			@Override
			public void run() {
				try {
					if (canvas.isDisposed()) {
						return;
					}

					// Set before the early returns; the finally block clears it on every exit
					// path.
					updating = true;

					if (!canvas.getCanvasRegion().isValid()) {
						return;
					}
					Rect figureSpace = canvas.getCanvasRegion().getRegion();
					// With no figure region the bars are hidden and keep their previous values.
					canvas.getVerticalBar().setVisible(figureSpace != null);
					canvas.getHorizontalBar().setVisible(figureSpace != null);
					if (figureSpace == null) {
						return;
					}

					// The client area from its pixel origin, mapped into diagram coordinates, is
					// the part of the diagram currently visible.
					Rect viewport = canvas.getViewport().toDiagram(
							new Rect(0.0, 0.0, canvas.getClientArea().width,
									canvas.getClientArea().height));
					// A 110 unit margin around the figures, joined with the visible area, keeps
					// the thumb inside the range even when the view is scrolled past the figures.
					Rect scrollExtent = figureSpace.expand(110.0)
							.union(viewport);

					// horizontal

					int unzoomedMinX = MathUtil.round(scrollExtent.getMinX());
					// Example: extent minX -50, maxX 800 and viewport minX 20, width 300 give
					// offset 50, selection 70, minimum 0, maximum 850 and thumb 300.
					horizontalOffset = unzoomedMinX < 0 ? -unzoomedMinX : 0;
					int unzoomedMaxX = MathUtil.round(scrollExtent.getMaxX());
					int unzoomedViewport = MathUtil.round(viewport.getWidth());
					// SWT order is selection, minimum, maximum, thumb, increment, page increment;
					// an arrow step moves a fifth of the visible width and a page step moves the
					// whole width.
					canvas.getHorizontalBar().setValues(
							MathUtil.round(viewport.getMinX()) + horizontalOffset,
							unzoomedMinX + horizontalOffset,
							unzoomedMaxX + horizontalOffset, unzoomedViewport,
							MathUtil.round(canvas.getViewport().toDiagramLength(
									canvas.getClientArea().width) / 5.0),
							MathUtil.round(canvas.getViewport().toDiagramLength(
									canvas.getClientArea().width)));
					// Disabled when the whole extent already fits in the view.
					canvas.getHorizontalBar().setEnabled(
							viewport.getWidth() < scrollExtent.getWidth());

					// vertical

					int unzoomedMinY = MathUtil.round(scrollExtent.getMinY());
					// Same offset scheme as the horizontal bar, applied to y.
					verticalOffset = unzoomedMinY < 0 ? -unzoomedMinY : 0;
					int unzoomedMaxY = MathUtil.round(scrollExtent.getMaxY());
					int unzoomedViewportHeight = MathUtil.round(viewport.getHeight());
					canvas.getVerticalBar().setValues(
							MathUtil.round(viewport.getMinY()) + verticalOffset,
							unzoomedMinY + verticalOffset,
							unzoomedMaxY + verticalOffset,
							unzoomedViewportHeight,
							MathUtil.round(canvas.getViewport().toDiagramLength(
									canvas.getClientArea().height) / 5.0),
							MathUtil.round(canvas.getViewport().toDiagramLength(
									canvas.getClientArea().height)));
					canvas.getVerticalBar().setEnabled(
							viewport.getHeight() < scrollExtent.getHeight());
				} finally {
					updating = false;
				}
			}
		});
	}

	private void addScrollListeners() {
		canvas.getHorizontalBar().addSelectionListener(
				new SelectionAdapter() {

					/*
					 * (non-Javadoc)
					 * 
					 * @see
					 * org.eclipse.swt.events.SelectionAdapter#widgetSelected
					 * (org.eclipse.swt.events.SelectionEvent)
					 */
					public void widgetSelected(SelectionEvent e) {
						// Skips events that arrive while updateScrollBars is writing values.
						if (updating) {
							return;
						}
						// get the value of the new scroll position in
						// diagram coordinates.
						Position pos = canvas.getViewport().horizontalPosition(
								canvas.getHorizontalBar().getSelection()
										- horizontalOffset);
						// While the thumb is being dragged both flags are passed as false; every
						// other scroll action passes true.
						if (e.detail != SWT.DRAG) {
							canvas.setViewport(pos, true, true);
						} else {
							canvas.setViewport(pos, false, false);
						}
						EventBus.VIEWPORT_CHANGED.post(new DiagramEvent(this, canvas));
					}
				});
			canvas.getVerticalBar().addSelectionListener(
				new SelectionAdapter() {

					/*
					 * (non-Javadoc)
					 * 
					 * @see
					 * org.eclipse.swt.events.SelectionAdapter#widgetSelected
					 * (org.eclipse.swt.events.SelectionEvent)
					 */
					public void widgetSelected(SelectionEvent e) {
						if (updating) {
							return;
						}
						// get the value of the new scroll position in
						// diagram coordinates.
						Position pos = canvas.getViewport().verticalPosition(
								canvas.getVerticalBar().getSelection()
										- verticalOffset);
						if (e.detail != SWT.DRAG) {
							canvas.setViewport(pos, true, true);
						} else {
							canvas.setViewport(pos, false, false);
						}
						EventBus.VIEWPORT_CHANGED.post(new DiagramEvent(this, canvas));
					}
				});
	}

	/**
	 * scrolls the drawing to make the given rectangle visible.
	 * 
	 * @param rect
	 *            a rect in diagram coordinates.
	 */
	public void scrollToRect(Rect rect) {
		// Visible area in diagram coordinates, computed the same way as in updateScrollBars.
		Rect canvasRect = canvas.getViewport()
				.toDiagram(new Rect(new Point2(0.0, 0.0),
						new Size(canvas.getClientArea().width, canvas
						.getClientArea().height)));
		if (canvasRect.contains(rect)) {
			// full rect visible.
			return;
		}
		// Otherwise the viewport picks a scroll position for rect relative to the current visible
		// area.
		Position pos = canvas.getViewport()
				.scrollPositionFor(rect, canvasRect);
		canvas.setViewport(pos, true, true);
	}
}
