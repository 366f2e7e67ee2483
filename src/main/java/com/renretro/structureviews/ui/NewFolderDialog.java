/*
 * Lets the user pick an existing workspace folder or project as a target path, browse for it, and
 * create new subfolders under it before confirming. The path field and the folder-name field each
 * rerun updateButtonStates on every edit. That method enables folder creation only for an existing
 * folder or project plus a usable name, and enables OK only for an existing folder or project.
 * Creating a folder writes its full path back into the path field, so it becomes the new target.
 * Pressing OK copies the trimmed path into selectedPath, which callers read through
 * getSelectedPath after open returns.
 */
package com.renretro.structureviews.ui;

import com.renretro.model.common.util.Log;
import com.renretro.structureviews.diagram.DiagramFigureList;
import com.renretro.structureviews.diagram.util.DiagramMessages;
import com.renretro.structureviews.io.DiagramXmlWriter;
import com.renretro.structureviews.io.LoadCancelledException;

import java.io.File;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.dialogs.ContainerSelectionDialog;
import org.eclipse.ui.dialogs.ISelectionValidator;

/**
 * Callers construct it with a starting path, open it, and read getSelectedPath only when open
 * returned OK, since the field stays null otherwise.
 */
public class NewFolderDialog extends Dialog {

    /**
     * JFace calls this before createButtonBar, so the OK button does not exist yet here; the
     * updateButtonStates call at the end therefore only sets the create button and the name field,
     * and createButtonBar repeats it.
     */
    @Override
    protected Control createDialogArea(Composite parent) {

        // The superclass returns a composite with a one-column grid, so each group below takes one
        // full-width row.
        parent = (Composite) super.createDialogArea(parent);

        {
            Group group = new Group(parent, SWT.NONE);
            group.setText(LoadCancelledException.decode(""));
            group.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
            {
                GridLayout layout = new GridLayout();
                // Two columns put the text field and its button side by side, with the field
                // taking the spare width.
                layout.numColumns = 2;
                group.setLayout(layout);
            }

            {
                pathText = new Text(group, SWT.BORDER);
                // The constructor's initial path is shown unchanged; SWT's Text rejects null, so
                // callers must pass a string.
                pathText.setText(initialPath);

                GridData gd_composite2 = new GridData(SWT.FILL, SWT.CENTER, true, false);
                pathText.setLayoutData(gd_composite2);

                pathText.addModifyListener(new ModifyListener() {
                    public void modifyText(final ModifyEvent event) {
                        updateButtonStates();
                    }
                });

            }

            {

                Button browseContainerButton = new Button(group, SWT.NONE);
                browseContainerButton.setText(LoadCancelledException.decode(""));
                browseContainerButton.addSelectionListener(new SelectionAdapter() {
                    public void widgetSelected(final SelectionEvent event) {
                        browseContainer();
                    }
                });
            }

        }

        {
            Group group = new Group(parent, SWT.NONE);
            group.setText(LoadCancelledException.decode(""));
            group.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
            {
                GridLayout layout = new GridLayout();
                layout.numColumns = 2;
                group.setLayout(layout);
            }

            {
                folderNameText = new Text(group, SWT.BORDER);
                GridData gd_composite2 = new GridData(SWT.FILL, SWT.CENTER, true, false);
                folderNameText.setLayoutData(gd_composite2);
                folderNameText.addModifyListener(new ModifyListener() {
                    public void modifyText(final ModifyEvent event) {
                        updateButtonStates();
                    }
                });
            }
            {
                createFolderButton = new Button(group, SWT.NONE);
                createFolderButton.setText(LoadCancelledException.decode(""));
                createFolderButton.addSelectionListener(new SelectionAdapter() {
                    public void widgetSelected(final SelectionEvent event) {

                        // The path text is trimmed before the lookup; findMember returns null for
                        // a path that matches nothing, and files are not containers, so both cases
                        // reach the error branch at the end.
                        IResource res = ResourcesPlugin.getWorkspace().getRoot().findMember(pathText.getText().trim());
                        if (res instanceof IContainer) {
                            IContainer container = (IContainer) res;
                            // The name is resolved relative to the chosen container, so for a path
                            // of /proj/src and a name of gen the folder is /proj/src/gen.
                            IFolder folder = container.getFolder(new Path(folderNameText.getText()));
                            // An existing folder is only logged, and both fields stay as typed.
                            if (folder.exists()) {
                                Log.error(DiagramXmlWriter.decode(""), 85);
                            } else {
                                try {
                                    // The first flag forces creation even if the local file system
                                    // is out of sync with the workspace, the second makes it a
                                    // local resource, and no progress monitor is passed.
                                    folder.create(true, true, null);
                                } catch (CoreException e) {
                                    // On failure the handler returns before touching the fields,
                                    // so the user can correct the name and retry.
                                    Log.error(e, DiagramFigureList.decode("") + folder.getName(), 104);
                                    return;
                                }
                                // Each setText fires the matching modify listener, so the buttons
                                // are recomputed along the way as well as by the explicit call
                                // below; the new folder becomes the target path and the name field
                                // is emptied for the next one.
                                pathText.setText(folder.getFullPath().toString());
                                folderNameText.setText("");
                                updateButtonStates();
                            }
                        } else
                            Log.error(DiagramFigureList.decode(""), 84);

                    }
                });
            }

        }

        updateButtonStates();

        return parent;
    }

    public NewFolderDialog(final Shell parentShell, final String initialPath) {
        super(parentShell);
        this.initialPath = initialPath;
    }

    /**
     * Needs both text fields and the create button to exist, which createDialogArea ensures before
     * its own call and before any user edit can fire a listener.
     */
    final void updateButtonStates() {
        boolean pathFound = false;
        IResource res = ResourcesPlugin.getWorkspace().getRoot().findMember(new Path(pathText.getText()));
        // Only an existing folder or project counts; the workspace root, files and unknown paths
        // leave the name field and both buttons disabled.
        if (res != null && res.exists() && (res.getType() == IResource.FOLDER || res.getType() == IResource.PROJECT))
            pathFound = true;
        // Trimming means a name made only of spaces counts as empty.
        String folderName = folderNameText.getText().trim();
        boolean allowedName = true;
        if (folderName.length() == 0)
            allowedName = false;
        // File.pathSeparator is the platform's list separator (':' on Unix, ';' on Windows) and
        // File.separator its directory separator, so a name such as a/b on Unix is refused rather
        // than creating nested folders.
        if (folderName.contains(File.pathSeparator))
            allowedName = false;
        if (folderName.contains(File.separator))
            allowedName = false;
        createFolderButton.setEnabled(pathFound && allowedName);
        folderNameText.setEnabled(pathFound);
        // getButton returns null until the button bar exists, which is the case during the first
        // call from createDialogArea.
        Button okButton = getButton(OK);
        if (okButton != null)
            okButton.setEnabled(pathFound);
    }

    /**
     * Reruns the state update once the OK button exists, so OK starts disabled when the initial
     * path is not an existing folder or project.
     */
    @Override
    protected Control createButtonBar(final Composite parent) {
        Control control = super.createButtonBar(parent);
        updateButtonStates();
        return control;
    }

    @Override
    protected void createButtonsForButtonBar(final Composite parent) {
        // OK is the default button, so Enter confirms the dialog whenever OK is enabled.
        createButton(parent, IDialogConstants.OK_ID, IDialogConstants.OK_LABEL, true);
        createButton(parent, IDialogConstants.CANCEL_ID, IDialogConstants.CANCEL_LABEL, false);
    }

    /**
     * Opens a container chooser and copies the chosen path into the path field; setting the text
     * fires its modify listener, which updates the buttons.
     */
    private void browseContainer() {
        String currentSelection = pathText.getText();
        IResource selection = ResourcesPlugin.getWorkspace().getRoot().findMember(new Path(currentSelection));

        // The chooser starts at the typed container if it resolves to one, otherwise at the
        // workspace root.
        IContainer container = ResourcesPlugin.getWorkspace().getRoot();
        if (selection instanceof IContainer)
            container = (IContainer) selection;

        ContainerSelectionDialog dialog = new ContainerSelectionDialog(getShell(), container, false,
                LoadCancelledException.decode(""));
        dialog.setValidator(new ISelectionValidator() {
            public String isValid(final Object selection2) {

                if (!(selection2 instanceof IPath)) {
                    return DiagramXmlWriter.decode("");
                }
                IPath container = (IPath) selection2;
                IResource res;
                if ((res = ResourcesPlugin.getWorkspace().getRoot().findMember(container)) == null) {
                    return DiagramMessages.decode("") + container.toString();
                }
                // The validator accepts anything that is missing, not a project, or an open
                // project, so the only existing resource it rejects is a closed project.
                if (!res.exists() || !(res instanceof IProject) || ((IProject) res).isOpen()) {
                    return null;
                }
                return DiagramXmlWriter.decode("");
            }
        });
        if (dialog.open() == Window.OK) {
            Object[] results = dialog.getResult();
            // Anything other than exactly one result is logged and leaves the path field as it
            // was.
            if (results.length != 1) {
                Log.error(LoadCancelledException.decode(""), 86);
                return;
            }
            // The result is cast to the concrete Path class, not just to IPath.
            String path = ((Path) results[0]).toString();

            pathText.setText(path);
            if (ResourcesPlugin.getWorkspace().getRoot().findMember(new Path(path)) == null)
                return;
        }
        return;
    }

    Text pathText;
    private final String initialPath;

    /**
     * Stays null unless OK was pressed.
     */
    private String selectedPath;


    /**
     * Returns the resource path that was selected in this dialog
     */
    public String getSelectedPath() {
        return selectedPath;
    }


    @Override
    protected Point getInitialSize() {
        // A fixed starting size of 500 by 375 pixels instead of the computed preferred size.
        return new Point(500, 375);
    }

    @Override
    protected void configureShell(final Shell newShell) {
        super.configureShell(newShell);
        newShell.setText(LoadCancelledException.decode(""));

    }

    @Override
    protected void okPressed() {
        // Copied before super.okPressed, which closes the dialog and disposes the text widget,
        // after which the text can no longer be read.
        selectedPath = pathText.getText().trim();
        super.okPressed();
    }

    Text folderNameText;
    private Button createFolderButton;
}
