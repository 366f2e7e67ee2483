/*
 * Style whose scale subclasses must supply: the two unit conversions are made abstract again, and
 * every inherited conversion calls them.
 */
package com.renretro.figures.common.drawing.util;

/**
 * A {@link Style} whose scale between model units and device units is given
 * by a subclass, e.g. the printer page scale.
 */
public abstract class ScaleTransform extends Style {

	/**
	 * Creates a transform.
	 * @param offset the model point at the device's top left corner
	 * @param fontName the base font name
	 * @param fontSize the base font size in points
	 */
	protected ScaleTransform(Point2 offset, String fontName, int fontSize) {
		super(offset, fontName, fontSize);
	}

	@Override
	public abstract double toDeviceUnits(double modelUnits);

	@Override
	public abstract double toModelUnits(double deviceUnits);

	/** @return the model size of a device size. */
	public Dimension2 toModelSize(Dimension2 deviceSize) {
		// Delegates to the inherited size conversion, which scales each dimension through the
		// subclass's toModelUnits.
		return super.toModelSize(deviceSize);
	}
}
