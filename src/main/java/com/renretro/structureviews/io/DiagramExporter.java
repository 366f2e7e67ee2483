/*
 * Writes a diagram's figures and links to a file in one of two image formats and reports the
 * outcome to the user. exportWithDialog refreshes the target's parent folder, queues exportDiagram
 * on the diagram's display thread, and then chooses an error box, an information dialog or a
 * status-line message from its boolean result before refreshing the folder again. exportDiagram
 * gathers the model's bounds into the canvas's shared BoundsCollector and shifts the viewport by
 * the padded origin. It then paints either through a FileExportCanvas or onto an SWT image that
 * saveImage writes as PNG. The decode methods turn encoded literals into the message texts used
 * here.
 */
package com.renretro.structureviews.io;

import com.renretro.core.util.Trace;
import com.renretro.figures.common.drawing.util.BoundsCollector;
import com.renretro.figures.common.drawing.util.PixelSize;
import com.renretro.figures.common.drawing.util.Point2;
import com.renretro.figures.common.drawing.util.Viewport;
import com.renretro.figures.common.messages.PaintFiguresMessage;
import com.renretro.figures.common.messages.PaintLinksMessage;
import com.renretro.figures.common.util.MathUtil;
import com.renretro.model.common.util.Log;
import com.renretro.structureviews.Activator;
import com.renretro.structureviews.diagram.DiagramCanvas;
import com.renretro.structureviews.diagram.util.FileExportCanvas;
import com.renretro.structureviews.diagram.util.RenderCanvas;
import com.renretro.structureviews.render.DiagramPrinter;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.dialogs.MessageDialogWithToggle;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.graphics.ImageLoader;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.MessageBox;

/**
 * Supports exporting and printing a diagram.
 */
public class DiagramExporter {

	/** Same as {@link #decodeString(String)}. */
	public static String decode(String s) {
		return decodeString(s);
	}

	/** Same as {@link #decodeString(String)}. */
	public static String $(String s) {
		return decodeString(s);
	}

	/**
	 * Walks from the last character backwards, XORing it with firstKey and the one before it with
	 * secondKey, alternating, so the key for a character depends on its distance from the end: for
	 * length 3, positions 2 and 0 use firstKey and position 1 uses secondKey. The output has the
	 * same length as the input.
	 */
	public static String decodeString(String encoded) {
		int unusedKey = (3 ^ 5) << 4 ^ 5;
		int length = encoded.length();
		char[] chars = new char[length];
		int secondKey = 5 << 4 ^ 4 << 1;
		int index;
		int next = index = length - 1;
		int firstKey = 3 << 3 ^ 1;
		// characters are decoded from the end, alternating between two keys
		for (; next >= 0; next = index) {
			int position = index;
			char current = encoded.charAt(position);
			index--;
			chars[position] = (char) (current ^ firstKey);
			// The loop leaves here when the first character has just taken firstKey, which happens
			// for odd lengths; even lengths end through the loop condition instead.
			if (index < 0) {
				break;
			}
			int otherPosition = index;
			index--;
			chars[otherPosition] = (char) (encoded.charAt(otherPosition) ^ secondKey);
		}
		return new String(chars);
	}

	private DiagramExporter() {
		// utility constructor
	}

	private static void saveImage(final Image image, final String filename) throws Exception {
		// free memory before the image data is copied
		System.gc();
		final ImageLoader loader = new ImageLoader();
		loader.data = new ImageData[] { image.getImageData() };
		// The format here is fixed to PNG; which extension leads here is decided in exportDiagram.
		loader.save(filename, SWT.IMAGE_PNG);
	}

	/**
	 * Exports the diagram to a file on the display thread and reports the result.
	 */
	public static void exportWithDialog(final IFile file, final DiagramCanvas diagram, final String extension, final double scale) {

		try {
			// A null file ends the call with no export and no message.
			if (file == null) {
				return;
			}
			// Refreshing first keeps the workspace view of the folder current; a CoreException
			// here is logged and no export is attempted.
			file.getParent().refreshLocal(IResource.DEPTH_ONE, null);
		}
		catch (CoreException e1) {
			Log.error(e1, DiagramXmlWriter.decodeString(""), 102);
			return;
		}

		// The export is queued on the display thread because it creates SWT images and dialogs, so
		// this method returns before the file is written.
		diagram.getDisplay().asyncExec(new Runnable() {
			@Override
			public void run() {
				Trace.log(DiagramPrinter.decodeText(""));
				// exportDiagram returns true on failure, so this branch shows the error box.
				if (exportDiagram(file, diagram, extension, 0, 0, scale)) {
					MessageBox box = new MessageBox(diagram.getShell(), SWT.ICON_ERROR | SWT.OK);
					box.setText(extension + DiagramXmlWriter.decodeString(""));
					box.setMessage(file.getName() + DiagramPrinter.decodeText(""));
					box.open();
				}
				else {
					// The information dialog appears only while the preference is still false and
					// the extension matches one particular format; any other successful export
					// just sets the status line.
					if (!Activator.getDefault().getPreferenceStore()
							.getBoolean("")
							&& extension.equalsIgnoreCase(DiagramXmlWriter.decodeString(""))) {
						MessageDialogWithToggle dialog = new MessageDialogWithToggle(diagram.getShell(), DiagramPrinter.decodeText(""),
								null,
								DiagramXmlWriter.decodeString("") + file.getName() + DiagramPrinter.decodeText(""),
								MessageDialog.INFORMATION,
								new String[] { DiagramXmlWriter.decodeString("") },
								0, DiagramPrinter.decodeText(""), false);
						int open = dialog.open();
						// Pressing the first button with the toggle checked stores true, so this
						// dialog is not shown again.
						if (open == 0 && dialog.getToggleState()) {
							Activator.getDefault().getPreferenceStore()
									.setValue("", true);
						}
					}
					else {
						diagram.setStatus(DiagramXmlWriter.decodeString("") + file.getName());
					}
				}

				try {
					// The second refresh makes the newly written file visible in the workspace.
					file.getParent().refreshLocal(IResource.DEPTH_ONE, null);
				}
				catch (CoreException e) {
					Log.error(e, DiagramPrinter.decodeText(""), 101);
				}

			}
		});

		return;
	}

	/**
	 * @param file
	 *            the file to export to.
	 * @param diagram
	 *            the diagram to export
	 * @param extension
	 *            the extension of the file to export to.
	 * @param centerIndex
	 *            not currently used
	 * @param layoutDirection
	 *            not currently used
	 * @param factor
	 *            not currently used
	 * @return true if the export failed
	 */
	public static boolean exportDiagram(final IFile file, final DiagramCanvas diagram, final String extension,
			int centerIndex, int layoutDirection, double factor) {

		// An empty model writes nothing and still counts as success, so the caller takes its
		// success path.
		if (diagram.getDiagramModel().isEmpty()) {
			return false;
		}

		final BoundsCollector region = diagram.getCanvasRegion();

		// The region belongs to the diagram canvas and is reused across calls, so it is cleared
		// before the model adds its bounds as seen through the current viewport.
		region.reset();
		diagram.getDiagramModel().collectBounds(diagram.getViewport(), region);

		final Viewport viewport;
		// The bounds grow by a 55.0 margin, and their origin becomes the offset for the viewport,
		// so drawing starts at the padded corner.
		final Point2 origin = region.getBounds().expand(55.0).getOrigin();

		viewport = diagram.getViewport().translateX(origin.getX()).translateY(origin.getY());

		if (extension.equalsIgnoreCase(DiagramPrinter.decodeText(""))) {

			try {
				// Figures are painted before links, so links end up drawn over figures; if
				// painting throws, save and dispose are skipped and the catch reports failure.
				final FileExportCanvas canvas = new FileExportCanvas(viewport, file, region.getBounds().expand(55.0), region);
				diagram.getDiagramModel()
						.dispatch(new PaintFiguresMessage(canvas, false, false, false));
				diagram.getDiagramModel().dispatch(new PaintLinksMessage(canvas, false, false));
				canvas.save();
				canvas.dispose();
				return false; // everything OK
			}
			catch (Exception e) {
				Log.error(e, DiagramXmlWriter.decodeString("") + file.getName(), 126);
				return true; // failed writing image
			}

		}
		else if (extension.equalsIgnoreCase(DiagramPrinter.decodeText(""))) {
			Image image = null;
			GC gc = null;
			int imgWidth = 0;
			int imgHeight = 0;
			RenderCanvas bgCanvas = null;

			try {
				// The image size is the bounds size enlarged by 110, twice the 55 margin,
				// converted to pixels through the shifted viewport and then to int.
				final PixelSize imageSize = viewport
						.toPixels(region.getBounds().getSize().enlarge(110.0));
				imgWidth = MathUtil.toInt(imageSize.getWidth());
				imgHeight = MathUtil.toInt(imageSize.getHeight());

				image = new Image(Display.getDefault(), imgWidth, imgHeight);
				gc = new GC(image);
				gc.setAntialias(SWT.ON);
				bgCanvas = new com.renretro.structureviews.diagram.util.BackgroundCanvas(gc, diagram.getDisplay(),
						viewport, region, null, false);
				diagram.getDiagramModel().dispatch(new PaintFiguresMessage(bgCanvas, false, false, false));
				diagram.getDiagramModel()
						.dispatch(new PaintLinksMessage(bgCanvas, false, false));
				saveImage(image, file.getLocation().toOSString());
			}
			catch (Exception e) {
				Log.error(e, DiagramXmlWriter.decodeString("") + file.getLocation().toOSString()
						+ DiagramPrinter.decodeText("") + extension, 127);
				return true; // failed writing image
			}
			finally {
				// Each resource is checked for null because the exception may come before it was
				// created; the finally block runs on both success and failure.
				if (image != null) {
					image.dispose();
				}
				if (gc != null) {
					gc.dispose();
				}
				if (bgCanvas != null) {
					bgCanvas.dispose();
				}
			}

			return false; // export OK
		}

		// An extension that matches neither format is logged and reported as a failure.
		Log.error(DiagramXmlWriter.decodeString("") + extension, 74);
		return true; // failed drawing image
	}

}
