/*
 * Abstract wizard page for choosing one class or interface, shown by fully qualified name in a
 * read-only field, with each subclass adding its own widgets through createInputArea. Each
 * instance is tied to one PopulationMode and only demands a type while the wizard's population
 * selection equals that mode. The browse button opens a JDT type dialog limited to ProjectLookup's
 * search scope. It hands the chosen type, converted by JavaElementUtil.modelTypeOf, to the
 * wizard's detailsChanged. The field is seeded from the wizard's selected type at creation and
 * rewritten by refreshFromSelection.
 */
package com.renretro.structureviews.ui.wizard;

import com.renretro.model.api.util.JavaElementUtil;
import com.renretro.model.api.util.ProjectLookup;
import com.renretro.model.common.util.Log;
import com.renretro.structureviews.diagram.DiagramFigureList;
import com.renretro.structureviews.diagram.DiagramLayers;
import com.renretro.structureviews.diagram.ScrollSynchronizer;

import org.eclipse.jdt.core.IType;
import org.eclipse.jdt.core.JavaModelException;
import org.eclipse.jdt.ui.IJavaElementSearchConstants;
import org.eclipse.jdt.ui.JavaUI;
import org.eclipse.jface.dialogs.ProgressMonitorDialog;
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

public abstract class TypeSelectionPage extends WizardPage {
	private Text typeNameField;

	/**
	 * Mode in which this page's type field must be filled; fixed at construction.
	 */
	private final PopulationMode populationMode;

	/*(non-Javadoc)
	 * @see org.eclipse.jface.wizard.IWizardPage#getWizard()
	 */
	public IWizard getWizard() {
		return getDiagramWizard();
	}

	public NewDiagramWizard getDiagramWizard() {
		return (NewDiagramWizard) super.getWizard();
	}

	/**
	 * Unlike the seeding in createControl, this clears the field when the wizard has no selected
	 * type, so the text never outlives the selection.
	 */
	void refreshFromSelection() {
		String selectedTypeName = "";

		if (getDiagramWizard().getSelectedIType() != null) {
			selectedTypeName = getDiagramWizard().getSelectedIType().getFullyQualifiedName();
		}
		typeNameField.setText(selectedTypeName);
	}
	
	public boolean isPageComplete() {
		
		// Pages for other modes never block the wizard.
		if (getDiagramWizard().getPopulationSelection() != populationMode) {
			return true;
		}
		
		if ((typeNameField.getText() != null) && (typeNameField.getText().length() > 0)) {
			return true;
		} else {
			return false;
		}		
	}
	
	/**
	 * This needs to be implemented by classes that extend me.
	 * It gets called at just the right time in createControl(); 
	 * @param control the composite at the top of the stack
	 */
	abstract void createInputArea(Composite control);

	public TypeSelectionPage(PopulationMode populationMode) {
		super(DiagramLayers.unscramble(""));

		setDescription(DiagramLayers.unscramble(""));
		this.populationMode = populationMode;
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
		layout.verticalSpacing = 10;

		layout.marginTop = 10;
		layout.numColumns = 3;
		control.setLayout(layout);

		setControl(control);

		Label typeLabel = new Label(control, SWT.NONE);
		typeLabel.setText(DiagramLayers.unscramble(""));

		typeNameField = new Text(control, SWT.BORDER);

		typeNameField.setEditable(false);

		typeNameField.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true,
				false));
		
		
		// button that opens the type selection dialog
		Button browseButton = new Button(control, SWT.NONE);
		browseButton.setLayoutData(new GridData(SWT.END, SWT.CENTER,
				false, false));
		browseButton.setText(DiagramLayers.unscramble("")); 

		browseButton.addSelectionListener(new SelectionAdapter() {

			public void widgetSelected(SelectionEvent e) {
				try {

					// Only classes and interfaces are listed, one can be picked, and the list
					// starts filtered by the current field text, so reopening shows the previous
					// type.
					SelectionDialog classSelectionDialog = JavaUI.createTypeDialog(getShell(),
							new ProgressMonitorDialog(getShell()), ProjectLookup.searchScope(),
							IJavaElementSearchConstants.CONSIDER_CLASSES_AND_INTERFACES, false, typeNameField.getText()); 

					classSelectionDialog.setTitle(ScrollSynchronizer.unscramble("")); 
					classSelectionDialog.setMessage(DiagramFigureList.decodeString("")); 
					classSelectionDialog.open();
					Object result[] = classSelectionDialog.getResult();

					// A cancel gives a null result. The field is not written here: the wizard
					// receives the converted type and completeness is checked again.
					if ((result != null) && (result.length != 0) && (result[0] instanceof IType)) {
						IType type = (IType) result[0];

						getDiagramWizard().detailsChanged(JavaElementUtil.modelTypeOf(type));
						setErrorMessage(null);
						setPageComplete(isPageComplete());

					} else if (typeNameField.getText().length() == 0) {

						// The error appears only if no type has been chosen yet; cancelling after
						// a valid choice leaves that choice in place.
						setErrorMessage(ScrollSynchronizer.unscramble("")); 
					}
				} catch (JavaModelException e1) {
					// A JavaModelException from building the dialog or converting the type is
					// logged, and the page stays as it was.
					Log.error(e1, DiagramFigureList.decodeString(""), 200); 
				}
			}
		});

		// Subclass widgets go into the same three-column grid after the label, field and button,
		// and before the field is seeded.
		this.createInputArea(control);
		// With no selected type the field stays empty, so in this page's mode isPageComplete fails
		// until a type is browsed.
		if (getDiagramWizard().getSelectedIType() != null) {
			typeNameField.setText(getDiagramWizard().getSelectedIType().getFullyQualifiedName());
		}
	}
}
