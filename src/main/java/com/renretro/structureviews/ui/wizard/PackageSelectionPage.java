/*
 * Wizard page where the user picks one workspace package as the diagram's source, shown in a
 * read-only text field. The field is filled from the wizard's current selection, preferring a
 * selected package and otherwise the package of a selected type. This happens when the control is
 * built and again whenever refreshFromSelection is called. The browse button opens a
 * single-selection JDT package dialog, and a chosen package goes back to the wizard through
 * detailsChanged rather than into the field directly. The page counts as complete unless the
 * wizard is in PACKAGE mode, in which case the field must hold text.
 */
package com.renretro.structureviews.ui.wizard;

import com.renretro.model.api.util.JavaElementUtil;
import com.renretro.structureviews.io.DiagramXmlWriter;
import com.renretro.structureviews.diagram.util.DiagramMessages;
import com.renretro.structureviews.render.DiagramPrinter;

import org.eclipse.jdt.core.IJavaElement;
import org.eclipse.jdt.core.IPackageFragment;
import org.eclipse.jdt.core.IType;
import org.eclipse.jdt.core.search.SearchEngine;
import org.eclipse.jdt.internal.ui.util.BusyIndicatorRunnableContext;
import org.eclipse.jdt.ui.JavaUI;
import org.eclipse.jface.wizard.IWizard;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.dialogs.SelectionDialog;

public class PackageSelectionPage extends WizardPage {

	private Text packageNameField;

	/**
	 * Maps a Java element to the name shown: a package fragment gives its own name, a type gives
	 * the name of the package it is declared in, and anything else, including null, clears the
	 * field. It needs createControl to have run first, because packageNameField is created there.
	 */
	private void updatePackageName(IJavaElement javaElement) {

		String selectedPackage;

		if (javaElement instanceof IPackageFragment) {
			selectedPackage = javaElement.getElementName();
		} else if (javaElement instanceof IType) {
			selectedPackage = ((IType) javaElement).getPackageFragment().getElementName();
		} else {
			selectedPackage = "";
		}
		packageNameField.setText(selectedPackage);
	}

	/**
	 * Creates a new wizard page.
	 */
	public PackageSelectionPage() {
		super(DiagramXmlWriter.decodeString(""));
		setTitle(DiagramPrinter.decodeText(""));
		setDescription(DiagramXmlWriter.decodeString(""));
	}

	/**
	 * @return true if page--as currently filled out--would be valid
	 * @see org.eclipse.jface.wizard.IWizardPage#isPageComplete()
	 */
	public boolean isPageComplete() {

		// Outside PACKAGE mode this page imposes nothing, so an empty field never blocks the
		// wizard in the other modes.
		if (getDiagramWizard().getPopulationSelection() != PopulationMode.PACKAGE) {
			return true;
		}

		if ((packageNameField.getText() != null) && (packageNameField.getText().length() > 0)) {
			return true;
		} else {
			return false;
		}
	}

	public NewDiagramWizard getDiagramWizard() {
		// The page must be added to a NewDiagramWizard, or this cast throws ClassCastException.
		return (NewDiagramWizard) super.getWizard();
	}

	/**
	 * Creates the top level control for this dialog page under the given parent
	 * composite.
	 * 
	 * @param parent
	 *            the parent composite
	 */
	public void createControl(Composite parent) {
		Composite control = new Composite(parent, SWT.NONE);
		GridLayout layout = new GridLayout();
		layout.marginTop = 10;
		layout.numColumns = 3;
		control.setLayout(layout);
		setControl(control);

		Label existingPackageLabel = new Label(control, SWT.NONE);
		GridData gridData = new GridData(SWT.CENTER, SWT.CENTER,
				false, false);
		existingPackageLabel.setLayoutData(gridData);
		existingPackageLabel.setText(DiagramPrinter.decodeText(""));

		packageNameField = new Text(control, SWT.BORDER);
		packageNameField.setLayoutData(new GridData(SWT.FILL, SWT.CENTER,
				true, false));
		// Read-only, so the text can only change through updatePackageName and always comes from a
		// selected element.
		packageNameField.setEditable(false);

		Button browseButton = new Button(control, SWT.NONE);
		browseButton.setText(DiagramXmlWriter.decodeString("")); //$NON-NLS-1$

		browseButton.addSelectionListener(new SelectionAdapter() {

			public void widgetSelected(SelectionEvent e) {

				// Single-selection dialog over the whole workspace, with duplicate package names
				// removed.
				SelectionDialog packageSelectionDialog = JavaUI.createPackageDialog(getShell(),
						new BusyIndicatorRunnableContext(),
						SearchEngine.createWorkspaceScope(), false, true, ""); 
				packageSelectionDialog.setTitle(DiagramXmlWriter.decodeString("")); 
				packageSelectionDialog.setMessage(DiagramMessages.decodeString("")); 
				packageSelectionDialog.open();
				Object result[] = packageSelectionDialog.getResult();

				// The result is null when the dialog is cancelled, and only a package fragment in
				// the first slot is accepted. The field is not written here: the package goes to
				// the wizard and completeness is re-evaluated at once.
				if ((result != null) && (result.length != 0) && (result[0] instanceof IPackageFragment)) {
					IPackageFragment selectedPackage = (IPackageFragment) result[0];

					getDiagramWizard().detailsChanged(selectedPackage);
					setErrorMessage(null);
					setPageComplete(isPageComplete());

				} else if (packageNameField.getText().length() == 0) {
					// Reached on cancel or a non-package result; the error shows only while no
					// package has been filled in, so cancelling after a valid choice keeps that
					// choice.
					setErrorMessage(DiagramXmlWriter.decodeString("")); 
				}
			}
		});

		// A selected package wins over a selected type when both are set.
		if (getDiagramWizard().getSelectedPackage() != null) {
			updatePackageName(getDiagramWizard().getSelectedPackage());
		} else if (getDiagramWizard().getSelectedIType() != null) {
			updatePackageName(JavaElementUtil.toJavaType(getDiagramWizard().getSelectedIType()));
		}
	}
	
	/**
	 * Returns the same object as the framework's getWizard but with the NewDiagramWizard type;
	 * getDiagramWizard goes through super.getWizard, so this does not recurse.
	 */
	public IWizard getWizard() {
		return getDiagramWizard();
	}

	/**
	 * Same seeding as at the end of createControl; when the wizard has neither a package nor a
	 * type, the field keeps its current text.
	 */
	void refreshFromSelection() {
		
		if (getDiagramWizard().getSelectedPackage() != null) {
			updatePackageName(getDiagramWizard().getSelectedPackage());
		} else if (getDiagramWizard().getSelectedIType() != null) {
			updatePackageName(JavaElementUtil.toJavaType(getDiagramWizard().getSelectedIType()));
		}
	}
}
