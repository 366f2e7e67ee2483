/*
 * Chooses once, when pages are added, between the subclass's own pages and a single error page.
 * The error page shows the text from getErrorText both as a label and as its error message. It is
 * never complete, so the wizard cannot finish.
 */
package com.renretro.core.util;

import org.eclipse.jface.wizard.Wizard;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.ui.INewWizard;

/**
 * Base of the new-file wizards: when the wizard cannot run here (see {@link #getErrorText()}) it
 * shows only that error, otherwise the pages of {@link #addPagesSpecific()}.
 */
public abstract class AbstractWizard extends Wizard implements INewWizard {

	/**
	 * Adds the error page or the wizard's own pages.
	 */
	@Override
	public void addPages() {
		// Read once. A non-null text replaces all of the wizard's own pages, and addPagesSpecific
		// is then never called.
		final String error = getErrorText();
		if (error == null) {
			addPagesSpecific();
			return;
		}
		WizardPage page = new WizardPage(getClass().getName()) {
			public void createControl(Composite parent) {
				Label label = new Label(parent, SWT.WRAP);
				label.setText(error);
				setControl(label);
			}
		};
		page.setErrorMessage(error);
		page.setPageComplete(false);
		addPage(page);
	}

	/**
	 * Adds the pages of the wizard.
	 */
	protected abstract void addPagesSpecific();

	/**
	 * @return why the wizard cannot run here, or null if it can
	 */
	protected String getErrorText() {
		return null;
	}
}
