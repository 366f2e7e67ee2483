/*
 * Lets the user split a list of MemberData between two ElementTablePanel tables and returns the
 * model types that end up in the left table. createDialogArea puts fixed entries on the right and
 * movable ones on the left. Two buttons move selected non-fixed entries between the panels through
 * removeSelected and addElements. Selection listeners enable each transfer button only when it has
 * something to move, and enable OK only while the left table has rows. Pressing OK makes
 * buttonPressed record the left panel's model types, which getResult returns; otherwise the result
 * stays null.
 */
package com.renretro.structureviews.ui.dialogs;

import com.renretro.model.api.util.MemberData;
import com.renretro.model.common.members.IModelType;
import com.renretro.structureviews.diagram.DiagramCanvas;
import com.renretro.structureviews.diagram.DiagramLayers;
import com.renretro.structureviews.render.DiagramPrinter;
import com.swtdesigner.SWTResourceManager;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

public class TransferDialog extends Dialog {

    /**
     * Stays null unless the dialog ends with OK.
     */
    private ArrayList<IModelType> result;

    private final List<MemberData> elements;

    private ElementTablePanel leftPanel;
    private ElementTablePanel rightPanel;

    private final DiagramCanvas diagram;

    /**
     * Medium gray (120, 120, 120) shared by the header and the labels of both panels.
     */
    private final Color labelColor = SWTResourceManager
            .getColor(120, 120, 120);

    @Override
    protected void buttonPressed(final int buttonId) {
        // For OK, super closes the dialog before result is read. getModelTypes still works
        // afterwards because it reads only the stored list, not the table widget.
        super.buttonPressed(buttonId);
        switch (buttonId) {
        case IDialogConstants.OK_ID:

            result = leftPanel.getModelTypes();

            break;
        }
    }

    @Override
    protected void configureShell(final Shell newShell) {
        super.configureShell(newShell);
        newShell.setText(DiagramLayers.unscramble(""));
    }

    @Override
    protected Control createDialogArea(final Composite parent) {
        final Composite container = new Composite(parent, SWT.NONE);
        // Three columns: left panel, button column, right panel.
        final GridLayout gridLayout = new GridLayout(3, false);
        gridLayout.marginHeight = 10;
        gridLayout.marginWidth = 10;
        gridLayout.verticalSpacing = 10;
        gridLayout.horizontalSpacing = 10;
        container.setLayout(gridLayout);

        Label header = new Label(container, SWT.NONE);
        // The header shows the total number of entries, fixed and movable together.
        header.setText(DiagramPrinter.decodeText("") + elements.size()
        		+ DiagramLayers.unscramble(""));
        header.setForeground(labelColor);
        GridData gd_header = new GridData();
        gd_header.horizontalSpan = 3;
        header.setLayoutData(gd_header);

        final List<MemberData> fixedElements = new ArrayList<MemberData>();
        final List<MemberData> movableElements = new ArrayList<MemberData>();

        // Each entry goes to exactly one of the two lists, and each panel then keeps its list by
        // reference.
        for (int i = 0; i < elements.size(); i++) {
            if (elements.get(i).isFixed()) {
                fixedElements.add(elements.get(i));
            } else {
                movableElements.add(elements.get(i));
            }
        }

        leftPanel = new ElementTablePanel(container, movableElements,
        		DiagramPrinter.decodeText(""), labelColor, diagram);
        Composite controlPanel = new Composite(container, SWT.NONE);
        controlPanel.setLayout(new GridLayout(1, true));

        final Button transferLeftButton = new Button(controlPanel, SWT.NONE);
        transferLeftButton.setText(DiagramLayers.unscramble(""));
        transferLeftButton.setToolTipText(DiagramPrinter.decodeText(""));
        // Starts disabled because the right panel begins with fixed entries only, so nothing can
        // move left yet.
        transferLeftButton.setEnabled(false);

        final Button transferRightButton = new Button(controlPanel, SWT.NONE);
        transferRightButton.setText(DiagramLayers.unscramble(""));
        transferRightButton
                .setToolTipText(DiagramPrinter.decodeText(""));

        rightPanel = new ElementTablePanel(container, fixedElements,
        		DiagramLayers.unscramble(""), labelColor, diagram);

        transferLeftButton.addSelectionListener(new SelectionAdapter() {

            @Override
            public void widgetSelected(final SelectionEvent e) {
                // removeSelected skips fixed entries, so only movable ones reach the left panel.
                leftPanel.addElements(rightPanel.removeSelected());
            }
        });

        transferRightButton.addSelectionListener(new SelectionAdapter() {

            @Override
            public void widgetSelected(final SelectionEvent e) {
                // The left panel only ever holds non-fixed entries, so every selected row moves.
                rightPanel.addElements(leftPanel.removeSelected());
            }
        });

        // Moving left is only possible when a movable element is selected.
        rightPanel.getViewer().addSelectionChangedListener(
                new ISelectionChangedListener() {

                    public void selectionChanged(final SelectionChangedEvent event) {
                        Object[] elements = ((IStructuredSelection) event
                                .getSelection()).toArray();

                        boolean enabled = false;
                        // A single non-fixed entry in the selection is enough to enable the
                        // button.
                        for (int i = 0; i < elements.length; i++) {
                            if (!((MemberData) elements[i]).isFixed()) {
                                enabled = true;
                            }
                        }
                        transferLeftButton.setEnabled(enabled);
                    }
                });

        leftPanel.getViewer().addSelectionChangedListener(
                new ISelectionChangedListener() {

                    public void selectionChanged(final SelectionChangedEvent event) {
                        // Any non-empty selection can move right, because the left panel holds
                        // only movable entries.
                        transferRightButton.setEnabled(!event.getSelection()
                                .isEmpty());
                        // The OK button already exists here, because JFace creates the button bar
                        // after the dialog area. OK is enabled only while the left table has at
                        // least one row.
                        TransferDialog.this.getButton(IDialogConstants.OK_ID)
                                .setEnabled(leftPanel.getViewer().getTable().getItemCount()>0);
                    }
                });

        // Pack sizes the container to its preferred size before the dialog computes its own size.
        container.pack();
        return container;
    }

    /**
     * Returns the model types recorded on OK, or null if OK was never pressed.
     */
    public ArrayList<IModelType> getResult() {
        return result;
    }

    public TransferDialog(final Shell parentShell, final List<MemberData> elements,
            final DiagramCanvas diagram) {
        super(parentShell);
        // Replaces the default dialog style, so, unlike ListSelectionDialog, no modal flag is set
        // and the user can resize the window.
        setShellStyle(SWT.CLOSE | SWT.TITLE | SWT.RESIZE);
        this.elements = elements;
        this.diagram = diagram;
    }

}
