/*
 * Caches per-figure bounds and arbitrary keyed values for one zoom level, unions them into the
 * region the figures cover, and tracks whether the state is valid and whether the lines are
 * routed. Every public accessor first calls sync, which compares the state's seen revision with a
 * shared static counter and clears the state if it is outdated. An invalidateAll therefore costs
 * one increment, and each state catches up lazily on its next use. Clearing keeps the last known
 * union, so a region is still available while the figures are laid out again.
 */
package com.renretro.figures.common.drawing.util;

import java.util.HashMap;
import java.util.Map;

/**
 * The layout state of a diagram for one zoom level: a cache in which figures
 * store their bounds (and anything else they compute from text measures),
 * the region the figures cover, whether the lines are routed, and whether the
 * cache is still valid. It measures text through a {@link DrawingSurface} or
 * a {@link TextMeasurer}, with its {@link Style}.
 * <p>
 * The cache is filled lazily: a figure asked for its bounds in a state looks
 * them up with {@link #getBounds(Object)} and, if absent, computes and stores
 * them with {@link #setBounds(Object, Region)}. {@link #invalidate()} empties
 * it; {@link #invalidateAll()} makes every state empty itself (and become
 * invalid) when it is next used. {@link #refresh()} marks it valid again.
 */
public class DrawingState implements DrawingContext, BoundsCollector {

	/** Counts the changes of any diagram; a state older than this refreshes. */
	private static volatile long revision;

	private final String name;
	private final DrawingSurface surface;
	private final TextMeasurer measurer;
	/**
	 * The only configuration that can change; setTransform replaces it and empties the cache when
	 * it changes.
	 */
	private Style style;

	/**
	 * Figure bounds keyed by figure; a null Region is never stored, because setBounds removes the
	 * entry instead.
	 */
	private final Map<Object, Region> bounds = new HashMap<Object, Region>();
	private final Map<Object, Object> values = new HashMap<Object, Object>();
	/**
	 * Union of the rectangles given to include, kept apart from the figure bounds; getBounds
	 * prefers it.
	 */
	private Region collected;
	/**
	 * The union of figure bounds saved by the last clear that found any, so getRegion can still
	 * answer while the cache is empty.
	 */
	private Region lastRegion;
	/**
	 * False after construction and after every clear; only refresh sets it.
	 */
	private boolean valid;
	private boolean routed;
	/**
	 * Starts at -1, which differs from every revision counted up from 0, so the first access to a
	 * new state runs sync.
	 */
	private long seenRevision = -1;

	/**
	 * Creates a state measuring through a surface.
	 * @param name the name of the state
	 * @param surface the surface that measures text
	 * @param printing whether the state lays out for a device other than the surface
	 */
	public DrawingState(String name, DrawingSurface surface, boolean printing) {
		// The style stays null, so getTransform falls back to the surface's unzoomed viewport.
		this(name, surface, null, null);
	}

	/**
	 * Creates a state measuring through a surface at the zoom of a viewport.
	 * @param name the name of the state
	 * @param surface the surface that measures text
	 * @param viewport the viewport whose zoom and font apply
	 */
	public DrawingState(String name, DrawingSurface surface, Viewport viewport) {
		// The viewport becomes the style, so text is measured at its zoom through the surface path
		// of measureText.
		this(name, surface, null, viewport);
	}

	/**
	 * Creates a state measuring through a text measurer.
	 * @param name the name of the state
	 * @param measurer the measurer
	 * @param printing whether the state lays out for a device other than the screen
	 */
	public DrawingState(String name, TextMeasurer measurer, boolean printing) {
		// Without a surface, measureText uses the measurer with whatever style is set, which is
		// null until setTransform is called.
		this(name, null, measurer, null);
	}

	private DrawingState(String name, DrawingSurface surface, TextMeasurer measurer,
			Style style) {
		this.name = name;
		this.surface = surface;
		this.measurer = measurer;
		this.style = style;
	}

	/** Makes every drawing state empty itself and become invalid when it is next used. */
	public static void invalidateAll() {
		// Only bumps the shared counter; each state clears itself when one of its synchronized
		// methods next calls sync. The field is volatile, so states used on other threads read the
		// new value.
		revision++;
	}

	/** @return the name of this state. */
	public String getName() {
		return name;
	}

	@Override
	public DrawingState getState() {
		// A state is its own state, so the DrawingContext defaults that delegate through getState
		// reach this object's overrides.
		return this;
	}

	/**
	 * @return the style text is measured with: the one set, else the
	 *         unzoomed viewport of the surface, else null.
	 */
	@Override
	public synchronized Style getTransform() {
		// While no style is set, a new viewport with zoom 0 and origin at ORIGIN is derived on
		// every call, giving unzoomed, unscrolled measures.
		if (style == null && surface != null && surface.getViewport() != null)
			return surface.getViewport().withZoom(0).withOrigin(Point2.ORIGIN);
		return style;
	}

	/** Sets the style text is measured with; a new style empties the cache. */
	public synchronized void setTransform(Style newStyle) {
		// Compared by reference, so an equal but distinct style still empties the cache; setting
		// null also clears it when a style was set.
		if (newStyle != style)
			invalidate();
		style = newStyle;
	}

	@Override
	public Size measureText(String text, int fontSize, boolean bold, boolean italic) {
		// Read once, so the instanceof check and the measuring call use the same style.
		Style s = getTransform();
		// The surface path needs a Viewport; any other style goes to the measurer, and with
		// neither available Size.DEFAULT is returned.
		if (surface != null && s instanceof Viewport)
			return surface.measureText(text, fontSize, bold, italic, (Viewport) s);
		if (measurer != null)
			return measurer.measureFor(text, fontSize, bold, italic, s);
		return Size.DEFAULT;
	}

	/** @return the bounds stored for a figure, or null. */
	public synchronized Region getBounds(Object figure) {
		// Runs before the lookup, so an outdated state answers null rather than bounds from before
		// the change.
		sync();
		return bounds.get(figure);
	}

	/** Stores the bounds of a figure. */
	public synchronized void setBounds(Object figure, Region r) {
		sync();
		// Passing null removes the figure's bounds, so the union and isValid no longer count that
		// figure.
		if (r == null)
			bounds.remove(figure);
		else
			bounds.put(figure, r);
	}

	/** @return a value stored under a key, or null. */
	public synchronized Object get(Object key) {
		sync();
		return values.get(key);
	}

	/** Stores a value under a key until the state is invalidated. */
	public synchronized void put(Object key, Object value) {
		// Values live until the next clear, like bounds; a null value is stored, so get cannot
		// tell it from a missing key.
		sync();
		values.put(key, value);
	}

	/**
	 * @return the union of the stored figure bounds; while none are stored
	 *         (after an invalidation) the last union known, or null.
	 */
	public synchronized Region getRegion() {
		sync();
		// The union is computed on every call; after a clear, the saved lastRegion stands in until
		// bounds are stored again, and null is returned if no union was ever seen.
		Region result = union();
		return result != null ? result : lastRegion;
	}

	private Region union() {
		Region result = null;
		// The first rectangle starts the union; HashMap order varies, but the union does not
		// depend on it.
		for (Region r : bounds.values())
			result = result == null ? r : result.union(r);
		return result;
	}

	/** @return whether the state has been refreshed since its last invalidation and holds figure bounds. */
	public synchronized boolean isValid() {
		sync();
		// Both conditions are needed: a refreshed state whose figures have not been laid out yet
		// is not valid.
		return valid && !bounds.isEmpty();
	}

	/** @return whether the state has been refreshed since the last change of any diagram. */
	public synchronized boolean isUpToDate() {
		sync();
		// Unlike isValid, this ignores whether any bounds are stored.
		return valid;
	}

	/**
	 * Marks the state valid (done before and after painting it).
	 * @return true if it was valid already, false if it had been invalidated
	 *         (its figures must be laid out and routed again).
	 */
	public synchronized boolean refresh() {
		sync();
		// After invalidateAll, the sync above clears the state, so wasValid is false and the
		// caller lays out again; a second refresh then returns true.
		boolean wasValid = valid;
		valid = true;
		return wasValid;
	}

	/** Empties an outdated state (one older than the last change of any diagram). */
	private void sync() {
		// Any difference, not only a larger value, counts as outdated.
		if (seenRevision != revision) {
			seenRevision = revision;
			// clear runs before valid is reset, saving the union of the old bounds into lastRegion
			// first.
			clear();
			valid = false;
		}
	}

	/** Empties the cache and the collected bounds; the lines must be routed again. */
	public synchronized void invalidate() {
		// Unlike sync, this leaves seenRevision alone, so only this state is emptied.
		clear();
		valid = false;
	}

	/** Empties the cache and the collected bounds. */
	public synchronized void reset() {
		// Satisfies BoundsCollector by delegating to invalidate, which clears figure bounds and
		// values as well as the collected rectangles.
		invalidate();
	}

	private void clear() {
		// Taken before the maps are emptied; when nothing was stored, lastRegion keeps its older
		// value.
		Region last = union();
		if (last != null)
			lastRegion = last;
		bounds.clear();
		values.clear();
		collected = null;
		// So needsRoute returns true after every invalidation, as it does for a new state.
		routed = false;
	}

	@Override
	public synchronized boolean needsRoute() {
		sync();
		return !routed;
	}

	@Override
	public synchronized void finishRoute() {
		sync();
		routed = true;
	}

	@Override
	public synchronized void include(Rect r) {
		sync();
		// A null rectangle is ignored; the first one becomes a Region through Region.of, and later
		// ones are unioned in.
		if (r != null)
			collected = collected == null ? Region.of(r) : collected.union(r);
	}

	/** @return the collected bounds if any were collected, else the region of the figures, or null. */
	@Override
	public synchronized Region getBounds() {
		sync();
		// Collected rectangles take precedence: after include of (0, 0, 10, 10) alone, that
		// rectangle is returned even if the stored figure bounds span more.
		return collected != null ? collected : getRegion();
	}
}
