package com.renretro.structureviews.diagram;

import com.renretro.figures.common.drawing.util.DrawingContext;
import com.renretro.figures.common.drawing.util.Layer;
import com.renretro.figures.common.drawing.util.Position;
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
		labelLayer.dispose();
		contentLayer.dispose();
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
	DiagramLayers(DrawingContext drawingContext) {
		this.drawingContext = drawingContext;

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
	 * @param size the position whose key selects the layer
	 * @return the layer for the key.
	 */
	public Layer layerFor(Position size) {
		// already existing?
		Layer layer =
			layersByKey.get(size.getKey());
		if (layer != null) {
			return layer;
		}
		layer = new Layer(
				DiagramMessages.decode("") 
				+ size.getLabel() + DiagramFigureList.decodeString(""), //$NON-NLS-1$ //$NON-NLS-2$
				drawingContext, false);
		layersByKey.put(size.getKey(), layer);
		return layer;
	}

	/**
	 * @return the overlay layer.
	 */
	public Layer getOverlayLayer() {
		return overlayLayer;
	}
}
