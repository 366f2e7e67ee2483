package com.renretro.structureviews.diagram;

import com.renretro.figures.common.drawing.util.DrawingContext;
import com.renretro.figures.common.drawing.util.DrawingState;
import com.renretro.figures.common.drawing.util.DrawingSurface;
import com.renretro.figures.common.drawing.util.Layer;
import com.renretro.figures.common.drawing.util.Point2;
import com.renretro.figures.common.drawing.util.Position;
import com.renretro.figures.common.drawing.util.Viewport;
import com.renretro.structureviews.diagram.util.DiagramMessages;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * The Diagram layers.
 * 
 */
public class DiagramLayers {

	/**
	 * Layer for overlays.
	 */
	private final Layer overlayLayer;

	/**
	 * Layer for diagram content.
	 */
	private final Layer contentLayer;

	/**
	 * Layer for labels.
	 */
	private final Layer labelLayer;

	/**
	 * Layers by key.
	 */
	private final Map<Integer, Layer> layersByKey;

	/**
	 * The drawing Context used by all layers.
	 */
	private final DrawingContext drawingContext;

	/**
	 * The surface the drawing states measure text through.
	 */
	private final DrawingSurface surface;

	/**
	 * Drawing states by zoom level.
	 */
	private final Map<Integer, DrawingState> states = new HashMap<Integer, DrawingState>();

	/**
	 * The drawing state last asked for.
	 */
	private DrawingState current;

  /**
   * @return the layer for labels.
   */
	public Layer getLabelLayer() {
		return labelLayer;
	}

  public void dispose() {
		for (Iterator iter =
				layersByKey.keySet().iterator();iter.hasNext();) {
			Integer layerKey = (Integer)iter.next();
			layersByKey.get(layerKey).dispose();
		}
		overlayLayer.dispose();
		labelLayer.dispose();
		contentLayer.dispose();
		invalidateStates();
	}

	/**
	 * Invalidates every drawing state (after a change of the diagram).
	 */
	public void invalidate() {
		dispose();
	}

	private synchronized void invalidateStates() {
		for (DrawingState state : states.values())
			state.invalidate();
		DrawingState.invalidateAll();
	}

	/**
	 * Gets the drawing state for the zoom level of a viewport (creating it if
	 * necessary); it becomes the current state.
	 * @param viewport the viewport
	 * @return the drawing state.
	 */
	public synchronized DrawingState stateFor(Viewport viewport) {
		DrawingState state = states.get(viewport.zoom);
		Viewport unscrolled = viewport.withOrigin(Point2.ORIGIN);
		if (state == null) {
			state = new DrawingState(DiagramMessages.decode("") + viewport.zoom, surface, unscrolled); //$NON-NLS-1$
			states.put(viewport.zoom, state);
		} else if (!unscrolled.equals(state.getTransform())) {
			// the base font changed
			state.setTransform(unscrolled);
		}
		current = state;
		return state;
	}

	/**
	 * @return the drawing state last asked for, else the unzoomed one.
	 */
	public synchronized DrawingState currentState() {
		return current != null ? current : fullState();
	}

	/**
	 * @return the drawing state of the unzoomed diagram.
	 */
	public synchronized DrawingState fullState() {
		DrawingState state = states.get(0);
		if (state == null) {
			state = new DrawingState(DiagramMessages.decode(""), surface, //$NON-NLS-1$
					surface.getViewport().withZoom(0).withOrigin(Point2.ORIGIN));
			states.put(0, state);
		}
		return state;
	}

	/**
	 * @return the drawing state the layout is computed in: the unzoomed one.
	 */
	public DrawingState layoutState() {
		return fullState();
	}

	/**
	 * @return the layer for content.
	 */
	public Layer getContentLayer() {
		return contentLayer;
	}

	/**
	 * Creates a set of layers.
	 * @param drawingContext a reference to the drawing context
	 */
	DiagramLayers(DrawingSurface drawingContext) {
		this.drawingContext = drawingContext;
		this.surface = drawingContext;

		layersByKey = new HashMap<Integer, Layer>();
		labelLayer = new Layer(
				DiagramFigureList.decodeString(""), //$NON-NLS-1$
				drawingContext, false);
		contentLayer = new Layer(
				DiagramMessages.decode(""), //$NON-NLS-1$
				drawingContext, false);
		overlayLayer = new Layer(
				DiagramFigureList.decodeString(""), //$NON-NLS-1$
				drawingContext, true);
	}

	/** Same as {@link #decode(String)}. */
	public static String unscramble(String s) {
		return decode(s);
	}

	/** Same as {@link #decode(String)}. */
	public static String decodeString(String s) {
		return decode(s);
	}

	/**
	 * Decodes a text by XOR-ing its characters with two alternating keys,
	 * starting from the last character.
	 */
	public static String decode(String text) {
		int length = text.length();
		char[] chars = new char[length];
		for (int i = length - 1; i >= 0; i--) {
			int key = (length - 1 - i) % 2 == 0 ? 74 : 5;
			chars[i] = (char) (text.charAt(i) ^ key);
		}
		return new String(chars);
	}

	/**
	 * Gets the layer stored under the key of the given position
	 * (creating it if necessary).
	 * @param position the position whose key selects the layer
	 * @return the layer for the key.
	 */
	public Layer layerFor(Position position) {
		// already existing?
		Layer layer =
			layersByKey.get(position.getKey());
		if (layer != null) {
			return layer;
		}
		layer = new Layer(
				DiagramMessages.decode("") 
				+ position.getLabel() + DiagramFigureList.decodeString(""), //$NON-NLS-1$ //$NON-NLS-2$
				drawingContext, false);
		layersByKey.put(position.getKey(), layer);
		return layer;
	}

	/**
	 * @return the overlay layer.
	 */
	public Layer getOverlayLayer() {
		return overlayLayer;
	}
}
