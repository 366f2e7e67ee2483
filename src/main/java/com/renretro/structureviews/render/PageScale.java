package com.renretro.structureviews.render;

import com.renretro.figures.common.drawing.util.Point2;
import com.renretro.figures.common.drawing.util.ScaleTransform;
import com.renretro.figures.common.util.MathUtil;
import com.renretro.structureviews.diagram.DiagramLayers;

import org.eclipse.swt.graphics.Point;

public class PageScale extends ScaleTransform {
    private final Point dpi;
    private final Point pageSize;
    private final double scale;
    public static final String[] SCALE_NAMES = {
            DiagramLayers.unscramble(""),
            DiagramLayers.unscramble(""),
            DiagramLayers.unscramble(""),
            DiagramLayers.unscramble(""),
            DiagramLayers.unscramble(""),
            DiagramLayers.unscramble(""),
            DiagramLayers.unscramble("")
        };
    public static final String[] SIZE_NAMES = {
            DiagramLayers.unscramble(""),
            DiagramLayers.unscramble(""),
            DiagramLayers.unscramble(""),
            DiagramLayers.unscramble(""),
            DiagramLayers.unscramble(""),
            DiagramLayers.unscramble(""),
            DiagramLayers.unscramble(""),
            DiagramLayers.unscramble(""),
            DiagramLayers.unscramble(""),
            DiagramLayers.unscramble(""),
    };
    public static final int ZERO_INDEX = 0;
    public static final int DEFAULT_INDEX = 2;
    private static final double[] SCALE_FACTORS =
            { 2.0, 1.5, 1.0, 0.75, 0.5, 0.4, 0.3 };

    public static double scaleFor(String sizeName, double diagramWidth, double pageWidth) {
        for (int i = 0; i < SCALE_NAMES.length; i++) {
            if (SCALE_NAMES[i].equals(sizeName)) return SCALE_FACTORS[i];
        }
        int index = 0;
        for (int i = 0; i < SIZE_NAMES.length; i++) {
            if (SIZE_NAMES[i].equals(sizeName)) index = i + 1;
        }
        return index == 0 ? SCALE_FACTORS[DEFAULT_INDEX] : pageWidth * index / (diagramWidth * 1.05);
    }

    public static int sizeIndex(String sizeName) {
        for (int i = 0; i < SIZE_NAMES.length; i++) {
            if (SIZE_NAMES[i].equals(sizeName)) return i;
        }
        return -1;
    }

    /**
     * Creates a page scaling transformation.
     *
     * @param offset          the model point at the top left corner of the page
     * @param pageSize        the resolution that model units are measured against
     * @param printerDPI      the resolution of the printer
     * @param fontType        the base font name
     * @param screenFontSize  the base font size
     * @param sizeName        the name of the chosen scale or number of pages across
     * @param modelWidth      the width of the diagram in model units
     * @param screenPageWidth the width of a page in model units
     */
    public PageScale(Point2 offset, Point pageSize, Point printerDPI, String fontType, int screenFontSize, String sizeName, double modelWidth, double screenPageWidth) {
        super(offset, fontType, screenFontSize);
        this.dpi = printerDPI;
        this.pageSize = pageSize;
        scale = scaleFor(sizeName, modelWidth, screenPageWidth);
    }

    @Override
    public int getFontSize() {
         return MathUtil.round(scale * super.getFontSize());
    }

    /**
     * Instances should return the number of printer points equivalent to the given
     * number of model units.
     *
     * @param modelUnits  the given number of model units
     * @return the number of printer points.
     */
    @Override
    public double toDeviceUnits(double modelUnits) {
        return modelUnits * dpi.x * scale / pageSize.x;
    }

   /**
     * Return the number of model units equivalent to the given number of printer points.

     * @param printerPoints
     *                  the given number of printer points
     * @return the number of model units.
     * @see #toDeviceUnits(double)
     */
     @Override
     public double toModelUnits(double printerPoints) {
         return (printerPoints * this.pageSize.x) / (this.dpi.x * this.scale);
     }

    public static int scaleIndex(String scaleName) {
        for (int i = 0; i < SCALE_NAMES.length; i++) {
            if (SCALE_NAMES[i].equals(scaleName)) return i;
        }
        return -1;
    }
}
