/*
 * Defines the perspective's starting layout. It first adds the new-wizard and show-view shortcuts,
 * then places views around the editor area. A folder on the left takes 20% of the width, and a
 * folder at the bottom takes the lower quarter. An overview view sits under the left folder. That
 * view is placed relative to the left folder's id, so the folder must be created first.
 */
package com.renretro.structureviews;

import com.renretro.model.common.util.Unobfuscated;
import com.renretro.structureviews.diagram.util.DiagramMessages;
import com.renretro.structureviews.io.DiagramXmlWriter;

import org.eclipse.ui.IFolderLayout;
import org.eclipse.ui.IPageLayout;
import org.eclipse.ui.IPerspectiveFactory;

public class PerspectiveFactory implements IPerspectiveFactory, Unobfuscated {
	/**
	 * Perspective ids: the overview view shown below the left folder, and the ids of the two
	 * folders; the left-folder id is also the reference for placing the overview view.
	 */
	private static final String overviewViewId = "com.renretro.structureviews.ui.Overview";
	private static final String leftFolderId = "com.renretro.leftfolder";
	private static final String bottomFolderId = "com.renretro.bottomfolder";
	
	@Override
	public void createInitialLayout(IPageLayout pageLayout) {
		addShortcuts(pageLayout);
		addViews(pageLayout);
	}
	
	private static void addShortcuts(IPageLayout pageLayout) {
		// The literal strings are extension ids that the workbench looks up when it shows the
		// menus.
		pageLayout.addNewWizardShortcut("com.renretro.structureviews.ui.wizard.NewDiagramWizard");
		pageLayout.addShowViewShortcut(overviewViewId);
		pageLayout.addShowViewShortcut("com.renretro.filters.api.ui.FiltersView");
		pageLayout.addShowViewShortcut("com.renretro.structureviews.ui.RenreTroIndex");
		pageLayout.addShowViewShortcut(DiagramMessages.decodeString(""));
		pageLayout.addShowViewShortcut(DiagramXmlWriter.decodeString(""));
		pageLayout.addShowViewShortcut(DiagramMessages.decodeString(""));
		pageLayout.addShowViewShortcut(DiagramXmlWriter.decodeString(""));
		pageLayout.addShowViewShortcut(DiagramMessages.decodeString(""));
		pageLayout.addShowViewShortcut(DiagramXmlWriter.decodeString(""));
		pageLayout.addShowViewShortcut(DiagramMessages.decodeString(""));
	}
	
	private static void addViews(IPageLayout pageLayout) {
		// With LEFT and 0.20f the new folder gets the left fifth of the editor area's space.
		IFolderLayout leftFolder = pageLayout.createFolder(leftFolderId, IPageLayout.LEFT, 0.20f, pageLayout.getEditorArea());
		leftFolder.addView(DiagramXmlWriter.decodeString(""));
		leftFolder.addView(DiagramMessages.decodeString(""));
		leftFolder.addView(DiagramXmlWriter.decodeString(""));
		// With BOTTOM and 0.75f the editor keeps the top 75%, so this folder gets the bottom 25%.
		IFolderLayout bottomFolder = pageLayout.createFolder(bottomFolderId, IPageLayout.BOTTOM, 0.75f, pageLayout.getEditorArea());
		bottomFolder.addView("com.renretro.filters.api.ui.FiltersView");
		bottomFolder.addView("com.renretro.structureviews.ui.RenreTroIndex");
		bottomFolder.addView(DiagramMessages.decodeString(""));
		bottomFolder.addView(DiagramXmlWriter.decodeString(""));
		bottomFolder.addView(DiagramMessages.decodeString(""));
		// Splits the left folder the same way, putting the overview view in its bottom quarter.
		pageLayout.addView(overviewViewId, IPageLayout.BOTTOM, 0.75f, leftFolderId);
	}
}
