/*
 * Maps diagram coordinates to control pixels with a zoom factor of 1.25 raised to the zoom level,
 * by overriding the two unit conversions that Style's point, rectangle and size conversions call.
 * Every alias in the control-to-diagram group ends in toModel or toModelSize, and the
 * diagram-to-control group ends in toDevice. Derived viewports are new objects built through
 * withZoom and withOrigin, which go through the clamping constructor, so a level outside -12..8 is
 * never stored. The zooming methods first fix a diagram point or region at the old zoom, then
 * choose the new origin from the new factor.
 */
package com.renretro.figures.common.drawing.util;

import com.renretro.figures.common.util.MathUtil;

/**
 * The immutable view of a diagram on a control: the diagram point shown at
 * the control's top left corner, the zoom level and the base font. It maps
 * diagram coordinates to control (pixel) coordinates and back, and derives
 * the zoomed and scrolled viewports. Zooming in is locked at the largest zoom
 * level.
 */
public class Viewport extends Style {

	/** The factor between two neighbouring zoom levels. */
	public static final double ZOOM_STEP = 1.25;

	/** The smallest zoom level. */
	public static final int MIN_ZOOM = -12;

	/** The largest zoom level. */
	public static final int MAX_ZOOM = 8;

	/** The zoom level: 0 shows one diagram unit per pixel. */
	public final int zoom;

	/**
	 * Creates an unzoomed viewport.
	 * @param origin the diagram point at the control's top left corner
	 * @param fontName the base font name
	 * @param fontSize the base font size in points
	 */
	public Viewport(Point2 origin, String fontName, int fontSize) {
		// Zoom level 0 gives factor 1, so this behaves like an unscaled Style until it is zoomed.
		this(origin, fontName, fontSize, 0);
	}

	/**
	 * Creates a viewport.
	 * @param origin the diagram point at the control's top left corner
	 * @param fontName the base font name
	 * @param fontSize the base font size in points
	 * @param zoom the zoom level (kept between {@link #MIN_ZOOM} and {@link #MAX_ZOOM})
	 */
	public Viewport(Point2 origin, String fontName, int fontSize, int zoom) {
		super(origin, fontName, fontSize);
		// Clamping happens here, so every derived viewport is clamped too: zoom 11 is stored as 8
		// and zoom -20 as -12.
		this.zoom = Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, zoom));
	}

	/**
	 * Creates a viewport with the zoom and font of another one.
	 * @param base the viewport to copy
	 * @param origin the new origin
	 */
	protected Viewport(Viewport base, Point2 origin) {
		// Used by withOrigin and Position: font and zoom are copied, and the zoom is clamped
		// again, which leaves it unchanged.
		this(origin, base.getFontName(), base.getFontSize(), base.zoom);
	}

	/** @return a viewport like this one with another origin. */
	public Viewport withOrigin(Point2 origin) {
		return new Viewport(this, origin);
	}

	/** @return a viewport like this one with another zoom level. */
	public Viewport withZoom(int zoomLevel) {
		return new Viewport(getOrigin(), getFontName(), getFontSize(), zoomLevel);
	}

	/** @return the zoom level. */
	public int getZoom() {
		return zoom;
	}

	/** @return the number of pixels per diagram unit. */
	public double getZoomFactor() {
		// 1.25 raised to the level: level 2 gives 1.5625 and level -1 gives 0.8, and the range
		// runs from about 0.069 at -12 to about 5.96 at 8.
		return Math.pow(ZOOM_STEP, zoom);
	}

	/** @return whether zooming in is locked: the largest zoom level is reached. */
	public boolean isLocked() {
		// True only at MAX_ZOOM, since the constructor keeps zoom from exceeding it.
		return zoom >= MAX_ZOOM;
	}

	/** @return whether this is the unzoomed viewport at the diagram origin. */
	public boolean isDefault() {
		// The font is not compared, so viewports with different fonts can both be default.
		return zoom == 0 && getOrigin().equals(Point2.ORIGIN);
	}

	@Override
	public int deviceFontSize(int delta) {
		// Unlike Style, the relative size is added first and the sum is scaled: base 10 with delta
		// 2 at level 2 gives 12 × 1.5625 = 18.75 before MathUtil.round, and the result is at least
		// 1.
		return Math.max(1, MathUtil.round((getFontSize() + delta) * getZoomFactor()));
	}

	@Override
	public double toDeviceUnits(double modelUnits) {
		// Multiplies by pixels per diagram unit; toModelUnits divides by the same factor, so the
		// two are inverses.
		return modelUnits * getZoomFactor();
	}

	@Override
	public double toModelUnits(double deviceUnits) {
		return deviceUnits / getZoomFactor();
	}

	// ---- control -> diagram

	/** @return the diagram point shown at the given control point. */
	@Override
	public Point2 toModel(Point2 control) {
		// Origin plus control coordinates divided by the factor: origin (100,50) at level 2 maps
		// control (156.25,0) to diagram (200,50). The aliases below all reach this method or
		// toModelSize, so overriding it changes them all.
		return super.toModel(control);
	}

	/** @return the diagram point shown at the given control point. */
	public Point2 convertPoint(Point2 control) {
		return toModel(control);
	}

	/** @return the diagram point shown at the given control point. */
	public Point2 toDiagramPoint(Point2 control) {
		return toModel(control);
	}

	/** @return the diagram point shown at the given control point. */
	public Point2 toCanvasPoint(Point2 control) {
		return toModel(control);
	}

	/** @return the diagram region shown in the given control region. */
	public Region convertRegion(Region control) {
		return toModel(control);
	}

	/** @return the diagram rectangle shown in the given control rectangle. */
	public Rect toDiagram(Rect control) {
		return toModel(control);
	}

	/** @return the diagram size of a control size. */
	public Size convert(Size control) {
		return toModelSize(control);
	}

	/** @return the diagram length of a number of pixels. */
	public double toDiagramLength(int pixels) {
		return toModelUnits(pixels);
	}

	/** @return the diagram offset of a control offset. */
	public Dimension2 toViewport(Dimension2 controlDelta) {
		return toModelSize(controlDelta);
	}

	// ---- diagram -> control

	/** @return the control region where the given diagram region is shown. */
	public DiagramRegion project(Region diagram) {
		// The device region from toDevice is copied into a DiagramRegion.
		Region r = toDevice(diagram);
		return new DiagramRegion(r.getX(), r.getY(), r.getWidth(), r.getHeight());
	}

	/**
	 * @param anchor the control point where a zoom rectangle starts
	 * @param current the control point the mouse is at
	 * @param bounds the size of the control
	 * @return the end point of the zoom rectangle: the current point kept
	 *         inside the control.
	 */
	public Point2 resize(Point2 anchor, Point2 current, Dimension2 bounds) {
		// Each coordinate is clamped between 0 and the control's width or height: current (-5,300)
		// in a 200x100 control gives (0,100).
		return new Point2(Math.max(0, Math.min(bounds.getWidth(), current.getX())),
				Math.max(0, Math.min(bounds.getHeight(), current.getY())));
	}

	// ---- derived viewports

	/**
	 * @param canvasSize the size of the control
	 * @param center the control point to keep in place, or null for the
	 *            centre of the control
	 * @return the viewport zoomed in by one level around the point.
	 */
	public Viewport zoomAt(Size canvasSize, Point2 center) {
		// At MAX_ZOOM the clamp keeps the level, and the fixed-point origin then works out to the
		// current origin, so the result equals this viewport.
		return zoomAround(canvasSize, center, zoom + 1);
	}

	/**
	 * @param canvasSize the size of the control
	 * @param center the control point to keep in place, or null for the
	 *            centre of the control
	 * @return the viewport zoomed out by one level around the point.
	 */
	public Viewport zoomOutAt(Size canvasSize, Point2 center) {
		// Likewise this returns an equal viewport at MIN_ZOOM.
		return zoomAround(canvasSize, center, zoom - 1);
	}

	/**
	 * @return the viewport at the given zoom level that keeps the diagram
	 *         point under the given control point (null: the control centre).
	 */
	public Viewport zoomAround(Size canvasSize, Point2 center, int zoomLevel) {
		if (center == null)
			center = new Point2(canvasSize.getWidth() / 2, canvasSize.getHeight() / 2);
		// The diagram point is read at the current zoom, before the zoom changes.
		Point2 fixed = toModel(center);
		// withZoom clamps, so the origin below is computed with the level actually stored.
		Viewport zoomed = withZoom(zoomLevel);
		// The origin is chosen so that origin + center / newFactor equals fixed: origin (0,0) at
		// level 0 with centre (100,100), zoomed to level 1, gives origin 100 - 80 = 20.
		return zoomed.withOrigin(new Point2(fixed.getX() - zoomed.toModelUnits(center.getX()),
				fixed.getY() - zoomed.toModelUnits(center.getY())));
	}

	/**
	 * @param region a diagram region
	 * @param canvasSize the size of the control
	 * @return the viewport with the largest zoom level (not above 0, the
	 *         unzoomed level) that shows the whole region, centred.
	 */
	public Viewport zoomTo(Region region, Size canvasSize) {
		// Starting at 0 means a small region is never zoomed in past the unzoomed level.
		int level = 0;
		// Lowers the level until the region's scaled width and height both fit or MIN_ZOOM is
		// reached: a 1000-wide region in an 800-wide control stops at -1 if its height fits, since
		// 1000 × 0.8 = 800 is not larger.
		while (level > MIN_ZOOM && (region.getWidth() * Math.pow(ZOOM_STEP, level) > canvasSize.getWidth()
				|| region.getHeight() * Math.pow(ZOOM_STEP, level) > canvasSize.getHeight()))
			level--;
		Viewport zoomed = withZoom(level);
		Point2 c = region.getCenter();
		// Places the region centre at the control centre: centre (500,300) at level -1 in an
		// 800x600 control gives origin (500 - 500, 300 - 375) = (0,-75).
		return zoomed.withOrigin(new Point2(c.getX() - zoomed.toModelUnits(canvasSize.getWidth() / 2),
				c.getY() - zoomed.toModelUnits(canvasSize.getHeight() / 2)));
	}

	/**
	 * @param control a region of the control (e.g. a zoom rectangle)
	 * @param canvasSize the size of the control
	 * @return the viewport with the largest zoom level that shows the diagram
	 *         region under the control region, centred.
	 */
	public Viewport fitRegion(Region control, Size canvasSize) {
		// The control rectangle is converted with the current zoom and origin before a new level
		// is chosen.
		Region region = convertRegion(control);
		// A click without a drag gives a zero region, which would fit at every level and jump to
		// MAX_ZOOM; returning this leaves the view unchanged instead.
		if (region.getWidth() <= 0 || region.getHeight() <= 0)
			return this;
		// Unlike zoomTo, this starts at MAX_ZOOM, so a small dragged rectangle can zoom in.
		int level = MAX_ZOOM;
		while (level > MIN_ZOOM && (region.getWidth() * Math.pow(ZOOM_STEP, level) > canvasSize.getWidth()
				|| region.getHeight() * Math.pow(ZOOM_STEP, level) > canvasSize.getHeight()))
			level--;
		Viewport zoomed = withZoom(level);
		Point2 c = region.getCenter();
		return zoomed.withOrigin(new Point2(c.getX() - zoomed.toModelUnits(canvasSize.getWidth() / 2),
				c.getY() - zoomed.toModelUnits(canvasSize.getHeight() / 2)));
	}

	/**
	 * @param panDistance the distance the mouse moved, in pixels
	 * @return this viewport scrolled so that the diagram follows the mouse.
	 */
	public Viewport viewportFor(Dimension2 panDistance) {
		// The origin moves against the mouse, scaled to diagram units: dragging 10 pixels right at
		// level 2 moves it 6.4 units left, so the content follows the pointer.
		return withOrigin(new Point2(getOrigin().getX() - toModelUnits(panDistance.getWidth()),
				getOrigin().getY() - toModelUnits(panDistance.getHeight())));
	}

	/** @return this viewport scrolled by a diagram offset. */
	public Viewport translate(Dimension2 diagramDelta) {
		// The offset is already in diagram units and is added without scaling.
		return withOrigin(getOrigin().translate(diagramDelta));
	}

	/** @return this viewport with its origin moved to the diagram x coordinate. */
	public Viewport translateX(double x) {
		// Sets the origin's x absolutely rather than adding to it.
		return withOrigin(new Point2(x, getOrigin().getY()));
	}

	/** @return this viewport with its origin moved to the diagram y coordinate. */
	public Viewport translateY(double y) {
		return withOrigin(new Point2(getOrigin().getX(), y));
	}

	/** @return the scroll position with its left edge at the diagram x coordinate. */
	public Position horizontalPosition(int x) {
		// The int coordinate is widened to double; zoom and font come from this viewport.
		return new Position(this, new Point2(x, getOrigin().getY()));
	}

	/** @return the scroll position with its top edge at the diagram y coordinate. */
	public Position verticalPosition(int y) {
		return new Position(this, new Point2(getOrigin().getX(), y));
	}

	/**
	 * @param target a diagram rectangle to reveal
	 * @param visible the diagram rectangle shown now
	 * @return the scroll position that shows target, moved as little as
	 *         possible.
	 */
	public Position scrollPositionFor(Rect target, Rect visible) {
		double dx = 0;
		double dy = 0;
		// Per axis: when the target is wider than, or starts before, the visible area, left edges
		// are aligned so its start shows; otherwise, when it ends past the visible area, right
		// edges are aligned; otherwise that axis stays. Visible 0..100 with target 120..150 gives
		// dx = 50.
		if (target.getWidth() > visible.getWidth() || target.getMinX() < visible.getMinX())
			dx = target.getMinX() - visible.getMinX();
		else if (target.getMaxX() > visible.getMaxX())
			dx = target.getMaxX() - visible.getMaxX();
		if (target.getHeight() > visible.getHeight() || target.getMinY() < visible.getMinY())
			dy = target.getMinY() - visible.getMinY();
		else if (target.getMaxY() > visible.getMaxY())
			dy = target.getMaxY() - visible.getMaxY();
		// The shift is added to this viewport's origin, so visible is expected to be the area this
		// origin shows.
		return new Position(this, getOrigin().offset(dx, dy));
	}

	@Override
	public boolean equals(Object o) {
		if (!(o instanceof Viewport))
			return false;
		Viewport v = (Viewport) o;
		// Only instanceof Viewport is checked, so a Position equals a Viewport with the same
		// origin, zoom and font.
		return zoom == v.zoom && getOrigin().equals(v.getOrigin())
				&& getFontSize() == v.getFontSize()
				&& (getFontName() == null ? v.getFontName() == null : getFontName().equals(v.getFontName()));
	}

	@Override
	public int hashCode() {
		// Uses only origin and zoom, which equal viewports share, so it stays consistent with
		// equals.
		return getOrigin().hashCode() * 31 + zoom;
	}
}
