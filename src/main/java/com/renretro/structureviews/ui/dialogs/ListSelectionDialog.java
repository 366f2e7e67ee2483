/*
 * Dialog that lists the page scale names followed by the page size names and lets the user pick
 * one. The value passed to the constructor is preselected and is what getSelectedName returns
 * until the user clicks a list item. Each click replaces it with the clicked name. Cancel does not
 * undo a click, so callers that must ignore Cancel should check the return code of open.
 */
package com.renretro.structureviews.ui.dialogs;

import com.renretro.structureviews.diagram.DiagramLayers;
import com.renretro.structureviews.render.PageScale;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.List;
import org.eclipse.swt.widgets.Shell;

public class ListSelectionDialog extends Dialog {

    private List itemList;
    private String selectedName;

    @Override
    protected Control createDialogArea(final Composite parent) {
        final Composite container = (Composite) super
                .createDialogArea(parent);
        itemList = new List(container, SWT.BORDER | SWT.H_SCROLL | SWT.V_SCROLL);
        final GridData gd_itemList = new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1);
        gd_itemList.widthHint = 241;
        itemList.setLayoutData(gd_itemList);
        itemList.setSelection(2);
        for (final String name : PageScale.SCALE_NAMES) {
            itemList.add(name);
        }
        for (final String name : PageScale.SIZE_NAMES) {
            itemList.add(name);
        }
        // Selects the initial value among the added names; a value that matches no item leaves
        // nothing selected.
        itemList.setSelection(new String[] {selectedName});

        itemList.addSelectionListener(new SelectionAdapter() {

            @Override
            public void widgetSelected(final SelectionEvent e) {
                // Takes the first selected item. The list is single-select because SWT.MULTI is
                // not set, so there is only one.
                selectedName = itemList.getSelection()[0];
            }
        });
        return container;
    }

    public ListSelectionDialog(final Shell parentShell, final String initialValue) {
        super(parentShell);
        // APPLICATION_MODAL blocks input to the application's other windows while this dialog is
        // open.
        setShellStyle(SWT.DIALOG_TRIM | SWT.APPLICATION_MODAL);
        this.selectedName = initialValue;
    }

    /**
     * Fixed starting size in pixels, wide enough for the 241-pixel width hint on the list.
     */
    protected Point getInitialSize() {
        return new Point(348, 414);
    }

    protected void createButtonsForButtonBar(final Composite parent) {
        createButton(parent, IDialogConstants.OK_ID, IDialogConstants.OK_LABEL,
                true);
        createButton(parent, IDialogConstants.CANCEL_ID,
                IDialogConstants.CANCEL_LABEL, false);
    }

    public String getSelectedName() {
        return selectedName;
    }

    @Override
    protected void configureShell(final Shell newShell) {
        super.configureShell(newShell);
        newShell.setText(DiagramLayers.unscramble(""));
    }
}
