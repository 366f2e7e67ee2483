/*
 * Prints a diagram across a grid of pages and draws the matching page guides on a canvas.
 * layoutDiagram fills the shared page fields (client area, footer height, page size in model
 * units, row and column counts, centring offset), and print, drawGuides, rowPositions and
 * columnPositions read them afterwards, so layoutDiagram must run first. print asks for a printer,
 * waits for the model to load, then paints each requested page through a PrintCanvas whose scale
 * is shifted to that page's cell, and adds crop marks and a footer. setDpi must supply the screen
 * resolution first.
 */
package com.renretro.structureviews.render;

import com.renretro.core.Activator;
import com.renretro.core.common.LicenseUtil;
import com.renretro.figures.common.drawing.util.Bounds2;
import com.renretro.figures.common.drawing.util.DiagramLayout;
import com.renretro.figures.common.drawing.util.Dimension2;
import com.renretro.figures.common.drawing.util.DrawingCanvas;
import com.renretro.figures.common.drawing.util.DrawingContext;
import com.renretro.figures.common.drawing.util.Point2;
import com.renretro.figures.common.drawing.util.ScaleTransform;
import com.renretro.figures.common.drawing.util.TextMeasurer;
import com.renretro.figures.common.util.MathUtil;
import com.renretro.model.common.util.Log;
import com.renretro.model.common.util.PrimitiveRGB;
import com.renretro.structureviews.diagram.DiagramCanvas;
import com.renretro.structureviews.diagram.util.DiagramUtilLabels;
import com.renretro.structureviews.diagram.util.SwtCanvas;
import com.renretro.structureviews.io.DiagramXmlWriter;
import com.swtdesigner.SWTResourceManager;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Device;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.printing.PrintDialog;
import org.eclipse.swt.printing.Printer;
import org.eclipse.swt.printing.PrinterData;

/**
 * Per-diagram printing helper; its layout fields are overwritten on each print or guide pass, so
 * one instance serves one pass at a time.
 */
public class DiagramPrinter {

    private String scaleName;
    /**
     * The diagram being printed; it supplies the model, viewport fonts, file name and shell.
     */
    private final DiagramCanvas diagram;
    static final int MARGIN = 50; //How much margin to give the page.
    /**
     * Printer fonts keyed by name, size and style, filled by fontFor and released only by
     * disposeFonts.
     */
    private final Map<String, Font> fontCache;

    // these fields are calculated in layoutDiagram
    Dimension2 pageDimensions;
    /**
     * Top-left of the diagram bounds after the margin is added, in model units.
     */
    Point2 pageOrigin;
    /**
     * Number of page columns; together with pageRows it gives the page count columns * pageRows.
     */
    int columns;
    int pageRows;
    /**
     * Height of one footer text line in printer pixels, padding included; the footer strip is
     * twice this.
     */
    int footerHeight;
    FontData footerFontData;
    /**
     * Printer client area with the footer strip already taken off its height.
     */
    Rectangle clientArea;
    /**
     * Negative half of the unused grid space, so the diagram sits centred within the page grid.
     */
    Dimension2 pageOffset;
    /**
     * Screen DPI from setDpi; drawGuides does nothing while it is null.
     */
    private Point screenDpi;
    static final int TICK_LENGTH = 100;

    /**
     * Printer settings from the most recent print dialog; it stays null when the dialog is
     * cancelled.
     */
    public static PrinterData printerData;

    /**
     * Starts with the scale name at PageScale.DEFAULT_INDEX, whose factor is 1.0.
     */
    public DiagramPrinter(DiagramCanvas diagram) {
        this.diagram = diagram;
        scaleName = PageScale.SCALE_NAMES[PageScale.DEFAULT_INDEX];
        fontCache = new HashMap<String, Font>();
    }

    public void setScaleName(String scaleName) {
        this.scaleName = scaleName;
    }

    /** Same as {@link #decodeText(String)}. */
    public static String decodeString(String s) {
        return decodeText(s);
    }

    /** Same as {@link #decodeText(String)}. */
    public static String $(String s) {
        return decodeText(s);
    }

    // XORs the characters with two alternating masks, starting from the last character
    public static String decodeText(String input) {
        // Works from the last character back in pairs: the last one is XORed with 114 and the one
        // before it with 96, and so on. For a length of 3, index 2 uses 114, index 1 uses 96 and
        // index 0 uses 114.
        char[] output = new char[input.length()];
        int lengthOfMask = 114;
        int mask = 96;
        // The inner i-- together with the loop's own i-- moves two places per pass. The break
        // stops the 96 step when an odd length leaves one character at index 0.
        for (int i = input.length() - 1; i >= 0; i--) {
            if (i >= 0) output[i] = (char) (input.charAt(i--) ^ lengthOfMask);
            if (i < 0) break;
            output[i] = (char) (input.charAt(i) ^ mask);
        }
        return new String(output);
    }
    /**
     * Draws an L-shaped tick TICK_LENGTH pixels long at each corner of the area, inset by one
     * pixel so the lines stay inside it.
     */
    private static void drawCropMarks(Device device, GC gc, Rectangle area){
        //offset by 1
        area = new Rectangle(area.x + 1, area.y + 1, area.width - 2, area.height - 2);

        // This colour is created here, so it is disposed at the end; the SWTResourceManager
        // colours in print are not.
        Color black = new Color(device, 0, 0, 0);
        gc.setForeground(black);
        gc.setLineWidth(1);

        //top left corner
        gc.drawLine(area.x, area.y, area.x + TICK_LENGTH, area.y);
        gc.drawLine(area.x, area.y, area.x, area.y + TICK_LENGTH);
        //bottom left corner
        gc.drawLine(area.x, area.y + area.height, area.x, area.y + area.height - TICK_LENGTH);
        gc.drawLine(area.x, area.y + area.height, area.x + TICK_LENGTH, area.y + area.height);
        //top right corner
        gc.drawLine(area.x + area.width, area.y, area.x + area.width - TICK_LENGTH, area.y);
        gc.drawLine(area.x + area.width, area.y, area.x + area.width, area.y + TICK_LENGTH);
        //bottom right corner
        gc.drawLine(area.x + area.width, area.y + area.height, area.x + area.width, area.y + area.height - TICK_LENGTH);
        gc.drawLine(area.x + area.width, area.y + area.height, area.x + area.width - TICK_LENGTH, area.y + area.height);
        black.dispose();

    }

    /**
     * Nothing is printed if the diagram is closing or the dialog is cancelled. Layout runs once
     * per job, and then each page is painted and given its footer.
     */
    public void print() {
        if (diagram.isClosing()) {
            Log.warning(DiagramUtilLabels.decode("")+diagram.getFile().getName());
            return;


        }

        Printer printer = null;
        GC gc = null;
        Font footerFont = null;
        try {
            PrintDialog dialog = new PrintDialog(diagram.getShell());

            printerData = dialog.open();
            if (printerData == null) return;
            printer = new Printer(printerData);
            // The job is named after the diagram's file.
            boolean jobWasStarted = printer.startJob(diagram.getFile().getName());

            // When the job does not start, the printer is disposed here. The finally block skips
            // it because it checks isDisposed.
            if (!jobWasStarted) {
                printer.dispose();
                return;
            }
            gc = new GC(printer);

            // This sets the shared page fields that the loop below reads; footerFontData is also
            // only set here.
            DiagramLayout layout = layoutDiagram(diagram, printer, gc, screenDpi);

            footerFont = new Font(printer, footerFontData);

            Color blackColor = SWTResourceManager.getColor(0, 0, 0);
            Color whiteColor = SWTResourceManager.getColor(255, 255, 255);
            int startPage = 1;
            // Pages are numbered from 1 in row-major order, so by default every cell in the grid
            // is printed.
            int endPage = columns * pageRows;
            if (printerData.scope == PrinterData.PAGE_RANGE) {
                startPage = printerData.startPage;
                endPage = printerData.endPage;
            }
            int delayInMs = 250;
            long maxWait = 60000; //wait at most 60 seconds for the diagram model
            long waitedFor = 0;
            // Polls every 250 ms until the model is loaded or 60000 ms have been counted, which is
            // at most 240 sleeps. Printing goes on after the timeout even if the model is still
            // not loaded.
            while (!diagram.getDiagramModel().isLoaded() && waitedFor < maxWait) {
                try {
                    waitedFor += delayInMs;
                    Thread.sleep(delayInMs);
                } catch (InterruptedException e) {
                    Log.error(e, DiagramXmlWriter.decode(""), 171);
                }
            }

            // For example, a 600 DPI printer and a 96 DPI screen give 6.25. A 4800-pixel client
            // width then maps to a screen page width of 768.
            double screenToPrinterDPIScaleFactor = printer.getDPI().x / (double) screenDpi.x;

            double screenPageWidth = printer.getClientArea().width / screenToPrinterDPIScaleFactor;

            // Pages that fail to start are skipped without endPage.
            for (int pageNum = startPage; pageNum <= endPage; pageNum++) {
                boolean pageWasStarted = printer.startPage();
                if (!pageWasStarted) continue;
                //determine the row and column, from the page number.
                int row = (pageNum - 1) / columns;      // 0-based row
                // With 3 columns, page 5 gives row 4/3 = 1 and column 4%3 = 1, which is the middle
                // cell of the second row.
                int column = (pageNum - 1) % columns;   // 0-based column
                // move the layout to the right point
                PageScale pageScale = new PageScale(layout.getBounds().getTopLeft().translate(new Dimension2(column * pageDimensions.getWidth(), row * pageDimensions.getHeight())).translate(pageOffset), screenDpi, printer.getDPI(), diagram.getViewport().getFontName(), diagram.getViewport().getFontSize(), scaleName, MathUtil.round(layout.getBounds().getWidth() + 100), screenPageWidth);
                // The scale's offset is the layout's top-left, moved by whole pages to this cell
                // and then by pageOffset. This lets the same layout paint only this page's slice.
                SwtCanvas figureCanvas = new PrintCanvas(gc, printer, pageScale, layout);
                diagram.paintDiagram(figureCanvas, false);

                //draw cropmarks
                drawCropMarks(printer, gc, clientArea);

                //get ready for footer painting
                figureCanvas.dispose();
                // The strip below the drawing area is cleared to white first, so any diagram
                // drawing that spilled past clientArea.height does not show under the footer text.
                gc.setBackground(whiteColor);
                gc.fillRectangle(0, clientArea.height, clientArea.width, footerHeight * 4);
                gc.setFont(footerFont);
                gc.setForeground(blackColor);
                gc.setBackground(whiteColor);
                // The footer's product text depends on the license edition, and the name shown is
                // the holder's, or the organisation's when the edition is 50.
                String license = Activator.getDefault().getLicense();
                int grade = LicenseUtil.getEdition(license);
                String htmDir;
                String product = DiagramUtilLabels.decode("");

                if (grade == 9) {
                    product += DiagramXmlWriter.decode("");
                }
                else if (grade == 22) {
                    product += DiagramUtilLabels.decode("");
                }

                htmDir = LicenseUtil.getHolderName(license);
                if (grade == 50) htmDir =  LicenseUtil.getOrganizationName(license);

                // Footer line with the page number, its 1-based row out of pageRows and its column
                // out of columns.
                String pageInfo = DiagramXmlWriter.decode("") + (pageNum) + DiagramUtilLabels.decode("") + (row + 1) + DiagramXmlWriter.decode("") + (pageRows) + DiagramUtilLabels.decode("") + (column + 1) + DiagramXmlWriter.decode("") + (columns) + DiagramUtilLabels.decode("");
                String registeredTo = DiagramXmlWriter.decode("") + (htmDir) + DiagramUtilLabels.decode("") + (LicenseUtil.getLicenseId(license)) + DiagramXmlWriter.decode("") + (timestamp()) + DiagramUtilLabels.decode("") + (product);
                String firstLine = pageInfo;//first line of page
                // Only the last page in the printed range gets the file path and the second footer
                // line.
                if (pageNum == endPage) {
                    firstLine += diagram.getFile().getFullPath();
                }
                //paint the title
                gc.drawString(firstLine, 0, clientArea.height + 2);
                // paint the product information
                if (pageNum == endPage)
                    gc.drawString(registeredTo, 0, clientArea.height + 2 * 2 + footerHeight);
                printer.endPage();
            }
            // The finally block disposes the footer font, the GC and then the printer, in the
            // reverse order of creation, whether or not an exception was caught.
            printer.endJob();
        }
        catch (Exception e) {
            Log.error(e, DiagramXmlWriter.decode(""), 156);
        }
        finally {
            if (footerFont != null && !footerFont.isDisposed()) footerFont.dispose();
            if (gc != null && !gc.isDisposed()) gc.dispose();
            if (printer != null && !printer.isDisposed()) printer.dispose();
        }
    }

    /**
     * Builds the current local time from year, 1-based month, day, 24-hour hour and minute.
     * Calendar.MONTH counts from 0, which is why 1 is added.
     */
    private static String timestamp() {
        Calendar cal = Calendar.getInstance();

        int y = cal.get(Calendar.YEAR);
        int m = cal.get(Calendar.MONTH) + 1;
        int d = cal.get(Calendar.DAY_OF_MONTH);
        int h = cal.get(Calendar.HOUR_OF_DAY);
        int mm = cal.get(Calendar.MINUTE);

        return y + DiagramUtilLabels.decode("") + m + DiagramXmlWriter.decode("") + d + DiagramUtilLabels.decode("") + (h) + DiagramXmlWriter.decode("") + mm;
    }

    /**
     * Sets the shared page fields for this printer and returns the model laid out at the page
     * scale. The footer font made here is disposed on exit, but fonts made by the text measurer
     * stay in fontCache.
     */
    private DiagramLayout layoutDiagram(DiagramCanvas diagram, final Printer printer, GC gc, Point screenDpi) {
        //We need to set up the layout in the viewport.
        Font normalFont = null;
        try {

            // The area is kept in a field because print later draws the footer at its reduced
            // height.
            clientArea = printer.getClientArea();

            //determine the footer
            footerFontData = new FontData(DiagramUtilLabels.decode(""), 7, SWT.NORMAL);
            normalFont = new Font(printer, footerFontData);
            gc.setFont(normalFont);
            footerHeight = gc.textExtent(DiagramXmlWriter.decode("")).y + 4; //padding
            // Two footer lines are reserved, so the diagram area loses 2 * footerHeight pixels.
            clientArea.height -= 2 * footerHeight;

            Dimension2 screenPageSize = new Dimension2(clientArea.width, clientArea.height);

            double screenToPrinterDPIScaleFactor = printer.getDPI().x / (double) screenDpi.x;

            double screenPageWidth = clientArea.width / screenToPrinterDPIScaleFactor;

            // The extra 100 model units widen the diagram used for fit-to-width scales, matching
            // the +100 that print passes.
            double unscaledDiagramWidth = this.diagram.getCurrentRegion().getBounds().getWidth() + 100;
            PageScale pageScale = new PageScale(Point2.ORIGIN, screenDpi, printer.getDPI(), diagram.getViewport().getFontName(), diagram.getViewport().getFontSize(), scaleName, unscaledDiagramWidth, screenPageWidth);
            // The printable pixel area converted to model units gives the size of one page cell.
            pageDimensions = pageScale.toModelSize(screenPageSize);
            DiagramLayout layout = new DiagramLayout(DiagramUtilLabels.decode(""), new TextMeasurer() {
                public Dimension2 measure(String string, int fontSize, boolean bold, boolean italic, ScaleTransform pageScale) {
                    // The incoming size is an offset from the scale's base font size. A total of
                    // zero or less is measured as an empty size.
                    fontSize += pageScale.getFontSize();
                    // Text is measured in printer pixels with the cached printer font and then
                    // turned back into model units through the scale.
                    if (fontSize > 0) {
                        Font localFont = fontFor(printer, com.renretro.structureviews.Activator.getDefault().getFontData().getName(), fontSize, SwtCanvas.fontStyle(bold, italic));
                        gc.setFont(localFont);
                        Point extent = gc.textExtent(string);
                        return pageScale.toModelSize(new Dimension2(extent.x, extent.y));
                    }
                    return Dimension2.ZERO;
                }
            }, true);

            // The model is laid out against this scale, so text sizes match what the printer will
            // render.
            diagram.getDiagramModel().layout(pageScale, layout);
            Bounds2 diagramBounds = layout.getBounds();
            Bounds2 diagramBoundsWithMargin = diagramBounds.expand(MARGIN);
            int diagramWidth = (int) diagramBoundsWithMargin.getWidth();
            int diagramHeight = (int) diagramBoundsWithMargin.getHeight();
            // Integer division plus one. For a 2500-unit width and 1000-unit pages this gives 3
            // columns.
            columns = diagramWidth / (int) pageDimensions.getWidth() + 1;
            pageRows = diagramHeight / (int) pageDimensions.getHeight() + 1;
            // center the bounds horizontally and vertically
            double hgap = pageDimensions.getWidth() * columns - diagramBounds.getWidth();
            double vgap = pageDimensions.getHeight() * pageRows - diagramBounds.getHeight();
            pageOffset = new Dimension2(-hgap / 2, -vgap / 2);
            pageOrigin = diagramBoundsWithMargin.getTopLeft();
            return layout;
        }
        finally {
            if (normalFont != null && !normalFont.isDisposed()) normalFont.dispose();
        }
    }

    /**
     * Returns pageRows + 1 horizontal page boundaries in model units. Each is shifted by the
     * centring offset and MARGIN.
     */
    private double[] rowPositions() {
        double[] rowYs = new double[pageRows + 1];
        for (int i = 0; i < rowYs.length; i++) {
            // For example, with an origin y of 0, a page height of 1000, an offset of -300 and a
            // MARGIN of 50, the boundary at index 1 is 750.
            rowYs[i] = pageOrigin.getY() + (i * pageDimensions.getHeight() + pageOffset.getHeight()) + MARGIN;
        }
        return rowYs;
    }

    /**
     * Releases every printer font made by the text measurer. The caller must call it once those
     * fonts are no longer needed.
     */
    public void disposeFonts() {
        for (String fontKey : fontCache.keySet()) {
            fontCache.get(fontKey).dispose();
        }
        fontCache.clear();
    }

    /**
     * Returns a cached font for the name, size and style, and creates and stores one on the first
     * request.
     */
    private Font fontFor(Printer printer, String fontType, int fontSize, int fontStyle) {
        String key = fontType + DiagramXmlWriter.decode("") + fontSize + DiagramUtilLabels.decode("") + fontStyle;
        Font result = fontCache.get(key);
        if (result != null) return result;
        result = new Font(printer, fontType, fontSize, fontStyle);
        fontCache.put(key, result);
        return result;
    }

    /**
     * Returns columns + 1 vertical page boundaries in model units, built the same way as
     * rowPositions.
     */
    private double[] columnPositions() {
        double[] columnXs = new double[columns + 1];
        for (int i = 0; i < columnXs.length; i++) {
            columnXs[i] = pageOrigin.getX() + i * pageDimensions.getWidth() + pageOffset.getWidth() + MARGIN;
        }
        return columnXs;
    }

    /**
     * Recomputes the page layout against the default printer and draws every row and column
     * boundary across the whole grid.
     */
    public void drawGuides(DrawingCanvas canvas) {
        // Without a screen DPI the scale cannot be built. Without a default printer there is
        // nothing to lay out against.
        if (screenDpi == null) return;
        PrinterData printerData = Printer.getDefaultPrinterData();
        if (printerData == null) return;
        Printer printer = null;
        GC gc = null;
        try {
            printer = new Printer(printerData);
            gc = new GC(printer);
            // The returned layout is not needed here; only the page fields it sets are used.
            layoutDiagram(diagram, printer, gc, screenDpi);
            double[] columnPositions = columnPositions();
            double[] rowPositions = rowPositions();
            double minX = columnPositions[0];
            double minY = rowPositions[0];
            double maxX = columnPositions[columnPositions.length - 1];
            double maxY = rowPositions[rowPositions.length - 1];
            // Each horizontal line spans from the first to the last column boundary, and each
            // vertical line below spans the full row range.
            for (double rowY : rowPositions) {
                Point2 start = new Point2(minX, rowY);
                Point2 end = new Point2(maxX, rowY);
                canvas.drawLine(start, end, 1, new PrimitiveRGB(255, 85, 85), 128);
            }
            for (double columnX : columnPositions) {
                Point2 start = new Point2(columnX, minY);
                Point2 end = new Point2(columnX, maxY);
                canvas.drawLine(start, end, 1, new PrimitiveRGB(255, 85, 85), 128);
            }
        }
        catch (Exception e) {
            // On failure, a boolean preference is set to false before the error is logged.
            com.renretro.structureviews.Activator.getDefault().getPreferenceStore().setValue("", false);
            Log.error(e, DiagramXmlWriter.decode(""), 157);
        }
        finally {
            if (gc != null && !gc.isDisposed()) gc.dispose();
            if (printer != null && !printer.isDisposed()) printer.dispose();
        }
    }

    public void setDpi(Point screenDpi) {
        this.screenDpi = screenDpi;
    }

    /** Draws the page guides on a canvas (see {@link #drawGuides(DrawingCanvas)}). */
    public void paint(DrawingContext context) {
        // Only DrawingCanvas contexts get guides; any other context is ignored.
        if (context instanceof DrawingCanvas)
            drawGuides((DrawingCanvas) context);
    }

    public String getScaleName() {
        return scaleName;
    }
}
