/*
 * Drives the new-diagram wizard. A population step chooses how types are gathered, an optional
 * package, hierarchy or references step refines that choice, and a file step names the output.
 * init records the workbench selection as a type, package or folder, plus a fallback container.
 * Pages report later changes through detailsChanged, and broadcastChange then refreshes every page
 * and the proposed file name. performFinish saves page options, creates the file, gathers types
 * for the mode, generates the diagram into the file and opens it in DiagramEditor.
 */
package com.renretro.structureviews.ui.wizard;

import com.renretro.core.Activator;
import com.renretro.core.util.AbstractEditor;
import com.renretro.core.util.AbstractWizard;
import com.renretro.core.util.StatusLine;
import com.renretro.filters.common.model.IModelTypeFilter;
import com.renretro.model.api.util.JavaElementUtil;
import com.renretro.model.api.util.ProjectLookup;
import com.renretro.model.common.members.IModelType;
import com.renretro.model.common.util.Log;
import com.renretro.model.common.util.Unobfuscated;
import com.renretro.structureviews.diagram.DiagramBuilder;
import com.renretro.structureviews.diagram.util.DiagramImages;
import com.renretro.structureviews.io.DiagramExporter;
import com.renretro.structureviews.render.DiagramPrinter;
import com.renretro.structureviews.ui.DiagramEditor;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.jdt.core.IPackageFragment;
import org.eclipse.jdt.core.IType;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.part.FileEditorInput;

public class NewDiagramWizard extends AbstractWizard implements Unobfuscated {
	public static final String SINGLE_TYPE_POPULATION = "";

	private IModelType selectedType;
	private IPackageFragment selectedPackage;
	// file or folder currently selected in the package explorer; this is not necessarily
	// the container inside which we want to create the new diagram
	private IContainer selectedContainer;
	// same as previous, but used when selectedContainer is null
	private IContainer fallbackContainer;

	private PopulationSourcePage populationPage;
	private PackageSelectionPage packagePage;
	private HierarchyPage hierarchyPage;
	private ReferencesPage referencesPage;
	private NewDiagramFilePage filePage;

	/**
	 * Returns text only when AbstractEditor reports reader mode, otherwise null.
	 */
	protected String getErrorText() {
		if (AbstractEditor.isReader()) {
			return DiagramPrinter.decodeString("");
		} else
			return null;
	}

	/**
	 * If a page refresh reports a change back through detailsChanged, this flag makes the nested
	 * broadcast return at once instead of recursing.
	 */
	private boolean broadcasting = false;

	public void detailsChanged(IPackageFragment pack) {
		selectedPackage = pack;
		broadcastChange();
	}

	public void detailsChanged(IModelType type) {
		selectedType = type;
		broadcastChange();
	}

	public void detailsChanged(IContainer cont) {
		selectedContainer = cont;
		broadcastChange();
	}

	public void detailsChanged() {
		broadcastChange();
	}

	/**
	 * Every page field is dereferenced, so this needs addPagesSpecific to have run. The file page
	 * is updated last, after the other pages have refreshed.
	 */
	void broadcastChange() {
		if (broadcasting)
			return;
		try {
			broadcasting = true;

			populationPage.refreshFromSelection();
			packagePage.refreshFromSelection();
			hierarchyPage.refreshFromSelection();
			referencesPage.refreshFromSelection();
			filePage.updateFileName();
		} finally {
			// Cleared in finally, so an exception from one page does not block all later
			// broadcasts.
			broadcasting = false;
		}
	}

	public NewDiagramWizard() {
		setWindowTitle(DiagramExporter.decodeString(""));
		setNeedsProgressMonitor(true);
	}

	/**
	 * The file page receives the type and package known at this point, which is the selection
	 * recorded in init.
	 */
	protected void addPagesSpecific() {
		populationPage = new PopulationSourcePage();
		addPage(populationPage);
		packagePage = new PackageSelectionPage();
		addPage(packagePage);
		hierarchyPage = new HierarchyPage();
		addPage(hierarchyPage);
		referencesPage = new ReferencesPage();
		addPage(referencesPage);
		filePage = new NewDiagramFilePage(selectedType, selectedPackage);
		addPage(filePage);
	}

	public IWizardPage getNextPage(IWizardPage page) {
		// page will only be one of the objects that were added in addPages
		if (page == populationPage) {
			final PopulationMode selection = ((PopulationSourcePage) page).getPopulation();
			if (selection == PopulationMode.PACKAGE)
				return packagePage;
			if (selection == PopulationMode.HIERARCHY)
				return hierarchyPage;
			if (selection == PopulationMode.REFERENCES)
				return referencesPage;
			return filePage;
		}
		if (page == packagePage)
			return filePage;
		if (page == hierarchyPage)
			return filePage;
		if (page == referencesPage)
			return filePage;
		// Returning null for the file page marks it as the last page, so Next is unavailable
		// there.
		if (page == filePage)
			return null;
		// An unknown page is logged and routed to the file page rather than ending the wizard.
		Log.warning(DiagramPrinter.decodeString("") + page);
		return filePage;
	}

	/**
	 * Options are stored first, so they are kept even if file creation later fails. A null file
	 * from createNewFile returns false, which keeps the wizard open. Any exception is logged and
	 * also returns false.
	 */
	public boolean performFinish() {
		try {
			// these options are handled by the pages themselves
			saveOptions();

			final IFile targetFile = filePage.createNewFile();
			if (targetFile == null)
				return false;

			// populate and save a new structure view
			Set<IModelType> modelTypes = collectSelectedTypes();
			DiagramExporter.decodeString("");
			// The builder receives the collected types and two strings, the second with the
			// population mode appended; generate writes the diagram into the new file.
			DiagramBuilder newDiagram = new DiagramBuilder(modelTypes, DiagramPrinter.decodeString(""), DiagramExporter.decodeString("")
					+ getPopulationSelection());
			newDiagram.generate(targetFile);

			// start an editor on the new file
			IEditorPart editPart = com.renretro.structureviews.Activator.getDefault().getWorkbench().getActiveWorkbenchWindow().getActivePage()
					.openEditor(new FileEditorInput(targetFile), DiagramEditor.class.getName());
			// Only a DiagramEditor result counts as success; any other result returns false and
			// leaves the created file in place.
			if (editPart instanceof DiagramEditor) {
				StatusLine.show(DiagramPrinter.decodeString(""));
				return true;
			}
			return false;
		} catch (Exception e) {
			Log.error(e, DiagramExporter.decodeString(""), 155);
			return false;
		}
	}

	private void saveOptions() {
		referencesPage.savePreferences();
		hierarchyPage.savePreferences();
	}

	/**
	 * return the selected type, based on population mode, hierarchy options, and model type filter
	 */
	private Set<IModelType> collectSelectedTypes() {
		// HIERARCHY and REFERENCES both start from the selected type and use the checkbox values
		// of their pages. Only the REFERENCES result passes through the display-style filter.
		PopulationMode populationMode = getPopulationSelection();
		if (populationMode == PopulationMode.PACKAGE)
			// the package page shows the selected type's package when no package was selected
			return ProjectLookup.typesIn(selectedPackage != null ? selectedPackage
					: JavaElementUtil.toJavaElement(selectedType).getPackageFragment());
		else if (populationMode == PopulationMode.HIERARCHY) {
			return ProjectLookup.hierarchyTypes(selectedType, hierarchyPage.includeSupertypes(), hierarchyPage.includeSubtypes());
		} else if (populationMode == PopulationMode.REFERENCES) {
			// The search gets a NullProgressMonitor, so the wizard shows no progress for it and
			// sends no cancellation request.
			Set<IModelType> types = ProjectLookup.referencedTypes(selectedType, referencesPage.includeOutgoing(), referencesPage.includeIncoming(),
					new NullProgressMonitor());
			return filterByDisplayStyle(types);
		}
		// other cases are not supported by this wizard
		return new HashSet<IModelType>();
	}

	/**
	 * Filter the types according to the preferred display style.
	 */
	private static Set<IModelType> filterByDisplayStyle(Set<IModelType> modelTypes) {
		// get current preferred display style
		String currentDisplayStyle = Activator.getDefault().getPreferenceStore().getString("");
		// Both a null style and a style with no registered filter return the input set unchanged,
		// after a warning.
		if (currentDisplayStyle == null) {
			Log.warning(DiagramPrinter.decodeString(""));
			return modelTypes;
		}
		IModelTypeFilter modelTypeFilter = com.renretro.filters.api.Activator.getDefault().getDisplayStyleRegistry()
				.getModelTypeFilter(currentDisplayStyle);
		if (modelTypeFilter == null) {
			// log a warning and return all original types
			Log.warning(DiagramExporter.decodeString("") + currentDisplayStyle);
			return modelTypes;
		}
		// create new set with only the remaining model types
		Set<IModelType> newSet = new HashSet<IModelType>();
		ArrayList<IModelTypeFilter> filters = new ArrayList<IModelTypeFilter>();
		for (IModelType modelType : modelTypes) {
			if (modelTypeFilter.includes(modelType, filters))
				newSet.add(modelType);
		}
		return newSet;
	}

	/**
	 * Package-private accessors let the wizard's pages, such as NewDiagramFilePage, read the
	 * current selection.
	 */
	IPackageFragment getSelectedPackage() {
		return selectedPackage;
	}

	IModelType getSelectedIType() {
		return selectedType;
	}

	IContainer getSelectedContainer() {
		return selectedContainer;
	}

	IContainer getFallbackContainer() {
		return fallbackContainer;
	}

	/**
	 * Runs before the pages are created, so what is recorded here seeds the file page's
	 * constructor. At most one of type, package or container is set, by the first matching
	 * instanceof. Any other resource contributes the folder holding it; for example, a selected
	 * file gives its parent.
	 */
	@Override
	public void init(IWorkbench workbench, IStructuredSelection selection) {
		setDefaultPageImageDescriptor(DiagramImages.getRegistry().getImageDescriptor(DiagramExporter.decodeString("")));
		Object object = ProjectLookup.selectedObject(selection);
		if (object instanceof IModelType) {
			selectedType = (IModelType) object;
		} else if (object instanceof IType) {
			selectedType = JavaElementUtil.modelTypeOf((IType) object);
		} else if (object instanceof IPackageFragment) {
			selectedPackage = (IPackageFragment) object;
		} else if (object instanceof IContainer) {
			selectedContainer = (IContainer) object;
		} else if (object instanceof IResource) {
			selectedContainer = ((IResource) object).getParent();
		}
		// Computed from the selection regardless of the branch above, for use when
		// selectedContainer stays null.
		fallbackContainer = ProjectLookup.containerFromSelection(selection);
	}

	/**
	 * Delegates to the population page, so this needs addPagesSpecific to have run.
	 */
	PopulationMode getPopulationSelection() {
		return populationPage.getPopulation();
	}
}
