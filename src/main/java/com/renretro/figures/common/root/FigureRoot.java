package com.renretro.figures.common.root;

import com.renretro.figures.common.boxes.Figure;
import com.renretro.figures.common.drawing.util.DrawingSurface;
import com.renretro.figures.common.drawing.util.Point2;
import com.renretro.figures.common.drawing.util.Region;
import com.renretro.figures.common.overlay.Overlay;
import com.renretro.figures.common.selection.Selection;
import com.renretro.figures.common.util.FigureTool;

import java.util.List;

/**
 * The canvas as the figures see it: the surface that measures their text, its figures, selection, overlay,
 * zoom and reveal.
 */
public interface FigureRoot extends DrawingSurface {

	/**
	 * Zooms so that the given diagram point is shown.
	 * 
	 * @param point a point in diagram coordinates
	 */
	void zoomToPoint(Point2 point);

	/**
	 * Zooms so that the given diagram region fills the canvas.
	 * 
	 * @param region a region in diagram coordinates
	 */
	void zoomToRegion(Region region);

	/**
	 * Shows an overlay over the diagram, or none.
	 * 
	 * @param overlay the overlay, may be null
	 * @param delay milliseconds before the canvas redraws
	 */
	void setOverlay(Overlay overlay, long delay);

	/**
	 * Makes the given selection the selection of the canvas.
	 * 
	 * @param selection the new selection
	 */
	void selectItem(Selection selection);

	/**
	 * @return the current selection of the canvas, never null
	 */
	Selection getSelection();

	/**
	 * @return the top-level figures of the canvas
	 */
	List<Figure> getBoxes();

	/**
	 * Creates the tool that moves the given figure.
	 * 
	 * @param figure a top-level figure
	 * @return its tool
	 */
	FigureTool createFigureFor(Figure figure);

	/**
	 * Scrolls the canvas so that the given diagram region is visible.
	 * 
	 * @param region a region in diagram coordinates
	 */
	void setOverlayBounds(Region region);

	/**
	 * @return the diagram-level state: title and filter script
	 */
	RootFigure getRootFigure();

	/**
	 * Redraws the canvas soon.
	 */
	void scheduleRedraw();

	/**
	 * Lays the diagram out again and redraws it (e.g. when lines appeared).
	 */
	void refreshAll();
}
