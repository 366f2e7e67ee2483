package com.renretro.structureviews.ui.actions;

import com.renretro.structureviews.Activator;
import com.renretro.structureviews.diagram.DiagramFigureList;
import com.renretro.structureviews.diagram.ScrollSynchronizer;
import com.renretro.structureviews.diagram.util.DiagramImages;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.dialogs.MessageDialogWithToggle;

/**
 * Shows a dialog to confirm that this actually is what the user wants.
 */
public class ClearDiagramAction extends Action {
	
	/**
	 * The editor to operate on.
	 * @see DiagramHolder#getDiagram()
	 */
	private final DiagramHolder editor;
	
	/**
	 * Initializes the action.
	 * 
	 * @param e the holder of the diagram to operate on.
	 */
	public ClearDiagramAction(DiagramHolder e) {
		setText(DiagramFigureList.decodeString(""));
		editor = e;
		setToolTipText(ScrollSynchronizer.unscramble(""));
		setImageDescriptor(DiagramImages.getRegistry().getImageDescriptor(DiagramFigureList.decodeString("")));
	}
	
	/**
	 * Shows a dialog to confirm unless the user chose to hide it, and then
	 * starts the type-to-search of the diagram.
	 */
	public void run() {
		boolean hideDialog = Activator.getDefault().getPreferenceStore().
		getBoolean("");
		if (!hideDialog) {
			ScrollSynchronizer.unscramble("");
			MessageDialogWithToggle dialog = new MessageDialogWithToggle(
					editor.getDiagram().getShell(),
					DiagramFigureList.decodeString(""),
					null,
					ScrollSynchronizer.unscramble(""), 
					MessageDialog.INFORMATION, 
					new String[] { DiagramFigureList.decodeString(""), ScrollSynchronizer.unscramble("") }, 
					0,
					DiagramFigureList.decodeString(""),
					false);
			int stockResponse = dialog.open();
			if (dialog.getToggleState()) {
				//Remember the decision
				Activator.getDefault().getPreferenceStore().
				setValue("", true);
			}
			//256 is the id of the first of the custom buttons
			if (stockResponse != IDialogConstants.INTERNAL_ID) 
				return;
		}
		
		editor.getDiagram().getNavigator().startSearch();
	}
}
