/*
 * First wizard page, where four radio buttons choose what populates the new diagram and
 * getPopulation maps the chosen button to a PopulationMode. Every selection event re-checks
 * completeness and tells the wizard through detailsChanged. The initial choice follows the
 * wizard's existing selection: a type selects the type option, otherwise a package selects the
 * package option, otherwise the none option. When a particular system property matches, an extra
 * push button is added that starts plugin activators and runs TestSupport.
 */
package com.renretro.structureviews.ui.wizard;

import com.renretro.structureviews.diagram.DiagramFigureList;
import com.renretro.structureviews.diagram.ScrollSynchronizer;
import com.renretro.tests.framework.TestSupport;

import org.eclipse.jface.wizard.IWizard;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;

/**
 * Initial page that lets the user choose as to what will populate the diagram.
 */
public class PopulationSourcePage extends WizardPage implements
	SelectionListener {

    private Button noneButton;

    private Button packageButton;

    private Button typeButton;

    private Button allButton;


    /**
     * Null stands both for the none option and for no button selected.
     */
    public PopulationMode getPopulation() {

	if (packageButton.getSelection()) {
	    return PopulationMode.PACKAGE;
	}
	if (typeButton.getSelection()) {
	    return PopulationMode.TYPE;
	}
	if (allButton.getSelection()) {
	    return PopulationMode.ALL;
	}
	;

	return null;

    }

    /**
     * Unlike the other pages' refreshFromSelection, this page holds no selection-dependent text to
     * update.
     */
    void refreshFromSelection() {
	// nothing
    }

    public PopulationSourcePage() {

	super(ScrollSynchronizer.unscramble(""));
	setTitle(DiagramFigureList.decodeString(""));
	setDescription(ScrollSynchronizer.unscramble(""));
    }

    public void widgetDefaultSelected(SelectionEvent e) {
	// Default selection is handled exactly like a plain selection.
	this.setPageComplete(isPageComplete());
	getDiagramWizard().detailsChanged();
    }

    public IWizard getWizard() {
	return getDiagramWizard();
    }

    /**
     * @param parent
     * @see org.eclipse.jface.dialogs.IDialogPage#createControl(Composite)
     */
    public void createControl(Composite parent) {
	Composite control = new Composite(parent, SWT.NONE);
	GridLayout layout = new GridLayout();
	layout.verticalSpacing = 10;

	layout.marginTop = 10;
	layout.marginLeft = 10;
	control.setLayout(layout);

	setControl(control);

	noneButton = new Button(control, SWT.RADIO);
	noneButton.setText(DiagramFigureList.decodeString(""));

	noneButton.addSelectionListener(this);

	packageButton = new Button(control, SWT.RADIO);
	packageButton.setText(ScrollSynchronizer.unscramble(""));
	packageButton.addSelectionListener(this);

	typeButton = new Button(control, SWT.RADIO);
	typeButton.setText(DiagramFigureList.decodeString(""));
	typeButton.addSelectionListener(this);

	allButton = new Button(control, SWT.RADIO);
	allButton.setText(ScrollSynchronizer.unscramble(""));
	allButton.addSelectionListener(this);

	// Type is checked before package, so a wizard holding both starts on the type option.
	if (getDiagramWizard().getSelectedIType() != null) {
	    typeButton.setSelection(true);
	    typeButton.setFocus();
	} else if (getDiagramWizard().getSelectedPackage() != null) {
	    packageButton.setSelection(true);
	    packageButton.setFocus();
	} else {
	    noneButton.setSelection(true);
	    noneButton.setFocus();
	}

	// The property is read once, at page creation; the button exists only if it equals the decoded
	// value.
	if(DiagramFigureList.decodeString("").equals(System.getProperties().getProperty(ScrollSynchronizer.unscramble("")))) {
	    Button testScreenShots = new Button(control, SWT.PUSH);
	    testScreenShots.setText(DiagramFigureList.decodeString(""));
	    testScreenShots.addSelectionListener(new SelectionAdapter(){
		@Override
		public void widgetSelected(SelectionEvent e) {
		    try {
			// Each plugin's getDefault is called before TestSupport.run.
			com.renretro.core.Activator.getDefault();
			com.renretro.filters.api.Activator.getDefault();
			com.renretro.structureviews.Activator.getDefault();
			TestSupport.run();

		    } catch (Throwable x) {
			
		    }
		}
	    });
	}
    }

    public NewDiagramWizard getDiagramWizard() {
	return (NewDiagramWizard) super.getWizard();
    }

    /**
     * SWT fires this for the radio button losing selection as well as the one gaining it, so one
     * click can notify the wizard twice.
     */
    public void widgetSelected(SelectionEvent e) {
	this.setPageComplete(isPageComplete());
	getDiagramWizard().detailsChanged();
    }

    /*
     * @see org.eclipse.jface.wizard.IWizardPage#canFlipToNextPage()
     */
    public boolean canFlipToNextPage() {
	// Any of the four options allows moving on; the JFace default must also agree, which needs the
	// page complete and a next page present.
	boolean canFlip = false;

	if (packageButton.getSelection()) {
	    canFlip = true;
	}
	if (typeButton.getSelection()) {
	    canFlip = true;
	}
	if (allButton.getSelection()) {
	    canFlip = true;
	}
	if (noneButton.getSelection()) {
	    canFlip = true;
	}

	if (super.canFlipToNextPage() && (canFlip)) {
	    return true;
	} else {
	    return false;
	}
    }
}
