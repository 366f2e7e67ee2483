package com.renretro.structureviews.ui.actions;

import com.renretro.structureviews.io.DiagramXmlWriter;

import org.eclipse.jface.action.Action;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.Shell;

/**
 * Shows a dialog to confirm that this actually is what the user wants.
 */
public class ConfirmClearAction extends Action {
	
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
    public ConfirmClearAction(DiagramHolder e) {
        setText(DiagramXmlWriter.decodeString(""));
        editor = e;
        setToolTipText(DiagramXmlWriter.decodeString(""));
    }
	
    /**
     * Shows a dialog to confirm and then lays out the diagram again.
     */
    public void run() {
        Shell shell = new Shell();
        MessageBox box = new MessageBox(shell, SWT.OK | SWT.CANCEL | SWT.ICON_WARNING);
        box.setText(DiagramXmlWriter.decodeString(""));
        box.setMessage(DiagramXmlWriter.decodeString(""));
        int answer = box.open();
        shell.dispose();
        if (answer != SWT.OK) 
            return;
        editor.getDiagram().startLayout(true, true, false, null);
    }
}
