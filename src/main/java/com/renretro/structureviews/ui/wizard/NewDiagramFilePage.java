/*
 * Provides the file step of the new-diagram wizard, choosing a target folder and a file name that
 * is not yet taken there. createControl takes the folder from a stored preference, or else from
 * the wizard's selected container, selected package or fallback container, and proposes a name
 * from the initial type or package. After each selection change the wizard calls updateFileName,
 * which rebuilds the name from the selected type or package plus the population mode.
 * setUniqueFileName keeps asking nextFileName for a numbered variant until no member of that name
 * exists in the folder.
 */
package com.renretro.structureviews.ui.wizard;

import com.renretro.model.common.members.IModelType;
import com.renretro.model.common.util.Log;
import com.renretro.structureviews.Activator;
import com.renretro.structureviews.diagram.DiagramLayers;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IWorkspace;
import org.eclipse.core.resources.IWorkspaceRoot;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.eclipse.jdt.core.IPackageFragment;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.wizard.IWizard;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.dialogs.WizardNewFileCreationPage;

public class NewDiagramFilePage extends WizardNewFileCreationPage {
	private final IModelType modelType;
	private final IPackageFragment packageFragment;

	/**
	 * The cast throws ClassCastException if this page is added to any wizard other than
	 * NewDiagramWizard.
	 */
	public NewDiagramWizard getDiagramWizard() {
		return (NewDiagramWizard) super.getWizard();
	}

	@Override
	public IWizard getWizard() {
		return getDiagramWizard();
	}

	/**
	 * Cuts off a trailing part whose length is that of a decoded string, then scans back over
	 * trailing digits. With no digits, a decoded string and 2 are appended. Otherwise the digits
	 * are parsed and incremented: a name ending in 9 is rebuilt as prefix, decoded string, 10 and
	 * decoded string.
	 */
	private static String nextFileName(String fileName) {
		String truncated = fileName.substring(0, fileName.length() - com.renretro.structureviews.diagram.DiagramLayers.decodeString(
				"").length());
		// diagram files have no extension, so the number ends the name
		int numberIndex = truncated.length();
		while (numberIndex > 0 && Character.isDigit(truncated.charAt(numberIndex - 1)))
			numberIndex--;
		if (numberIndex == truncated.length()) // no number
			return truncated + com.renretro.structureviews.diagram.DiagramFigureList.decodeString("") + 2;
		final String numberedPart = truncated.substring(numberIndex);
		// A digit run can still fail to parse when it exceeds the int range, for example twelve
		// digits; that case is handled like a name without a number.
		if (!isInteger(numberedPart))
			return truncated + com.renretro.structureviews.diagram.DiagramLayers.decodeString("") + 2;
		final String prefixPart = truncated.substring(0, numberIndex);
		final int fileNumber = Integer.parseInt(numberedPart) + 1;
		return prefixPart + com.renretro.structureviews.diagram.DiagramFigureList.decodeString("") + fileNumber
				+ com.renretro.structureviews.diagram.DiagramLayers.decodeString("");
	}

	/**
	 * Any parse failure, including overflow, returns false instead of propagating.
	 */
	private static boolean isInteger(String numberedPart) {
		try {
			Integer.parseInt(numberedPart);
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	/**
	 * If the container path names no existing member, findMember returns null and the next call
	 * throws. The catch then still sets the name unchanged, so the page always gets a proposal.
	 */
	private void setUniqueFileName(String fileName) {
		if (!fileName.endsWith(com.renretro.structureviews.diagram.DiagramFigureList.decodeString("")))
			Log.warning(com.renretro.structureviews.diagram.DiagramLayers.decodeString(""));
		try {
			IPath path = getContainerFullPath();
			IWorkspace workspace = ResourcesPlugin.getWorkspace();
			IWorkspaceRoot rootResource = workspace.getRoot();
			final IContainer targetFolder = (IContainer) rootResource.findMember(path);
			// The loop ends once the name is free in the folder or has become empty; each pass
			// replaces it with the next numbered candidate.
			while (fileName.length() > 0 && targetFolder.findMember(fileName) != null)
				fileName = nextFileName(fileName);
			super.setFileName(fileName);
		} catch (Exception e) {
			super.setFileName(fileName);
		}
	}

	/**
	 * Reads the stored default location as a full workspace path. An unset value, or a path whose
	 * resource no longer exists, yields null, so callers fall back to the wizard's selection.
	 */
	private static IPath getPreferredContainerPath() {
		String path = Activator.getDefault().getPreferenceStore().getString(Activator.DEFAULT_DIAGRAM_LOCATION);
		if (path == null || path.length() == 0)
			return null;
		IPath fullPath = new Path(path);
		// verify that the container still exists
		IWorkspace workspace = ResourcesPlugin.getWorkspace();
		IWorkspaceRoot rootResource = workspace.getRoot();
		if (!rootResource.exists(fullPath))
			return null;
		return fullPath;
	}

	/**
	 * The type and package are captured when the wizard adds its pages, so they hold the selection
	 * recorded in init, before the user changes anything.
	 */
	NewDiagramFilePage(IModelType modelType, IPackageFragment packageFragment) {
		super(com.renretro.structureviews.diagram.DiagramFigureList.decodeString(""), new StructuredSelection());
		this.modelType = modelType;
		this.packageFragment = packageFragment;
		setFileExtension("");
		setTitle(DiagramLayers.decodeString(""));
		// The description depends on whether a usable stored location exists.
		if (getPreferredContainerPath() == null)
			setDescription(com.renretro.structureviews.diagram.DiagramFigureList.decodeString(""));
		else
			setDescription(DiagramLayers.decodeString(""));
	}

	@Override
	public void createControl(Composite parent) {
		super.createControl(parent);
		// The first non-null source in this chain sets the folder; a selected package contributes
		// its own path.
		if (getPreferredContainerPath() != null) {
			setContainerFullPath(getPreferredContainerPath());
		} else if (getDiagramWizard().getSelectedContainer() != null) {
			setContainerFullPath(getDiagramWizard().getSelectedContainer().getFullPath());
		} else if (getDiagramWizard().getSelectedPackage() != null) {
			setContainerFullPath(getDiagramWizard().getSelectedPackage().getPath());
		} else if (getDiagramWizard().getFallbackContainer() != null) {
			setContainerFullPath(getDiagramWizard().getFallbackContainer().getFullPath());
		}
		// The initial name comes from the type, else the package, else a fixed decoded string, and
		// is then made unique in the chosen folder.
		if (modelType != null)
			setUniqueFileName(modelType.getElementName() + com.renretro.structureviews.diagram.DiagramFigureList.decodeString(""));
		else if (packageFragment != null)
			setUniqueFileName(packageFragment.getElementName() + DiagramLayers.decodeString(""));
		else
			setUniqueFileName(com.renretro.structureviews.diagram.DiagramFigureList.decodeString(""));
	}

	/**
	 * The population mode's enum name is lowercased into the name, so HIERARCHY becomes hierarchy.
	 * A selected type takes precedence over a selected package; with neither, the name stays as it
	 * was.
	 */
	public void updateFileName() {
		String populationString = "";
		if (getDiagramWizard().getPopulationSelection() != null) {
			populationString = getDiagramWizard().getPopulationSelection().name().toLowerCase();
		}
		// The folder is set before the name, so the uniqueness check runs against the newly
		// selected folder.
		if (getDiagramWizard().getSelectedContainer() != null) {
			setContainerFullPath(getDiagramWizard().getSelectedContainer().getFullPath());
		}
		if (getDiagramWizard().getSelectedIType() != null) {
			setUniqueFileName(getDiagramWizard().getSelectedIType().getElementName() + com.renretro.structureviews.diagram.DiagramLayers.decodeString("") + populationString.toLowerCase() + com.renretro.structureviews.diagram.DiagramFigureList.decodeString(""));

		} else if (getDiagramWizard().getSelectedPackage() != null) {
			setUniqueFileName(getDiagramWizard().getSelectedPackage().getElementName() + DiagramLayers.decodeString("") + populationString
					+ com.renretro.structureviews.diagram.DiagramFigureList.decodeString(""));
		}
		// Setting the completeness flag also makes the wizard container refresh its buttons while
		// this page is showing.
		setPageComplete(isPageComplete());
	}
}
