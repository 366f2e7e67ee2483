/*
 * Reuses OpenOverviewAction's run, but shows the view with the index view's id instead of the
 * overview's.
 */
package com.renretro.structureviews.ui.actions;

/**
 * Shows the index view of the workspace's diagram files in the active page.
 */
public class OpenDiagramViewAction extends OpenOverviewAction {

	/**
	 * Initialize this action.
	 */
	public OpenDiagramViewAction() {
		super("com.renretro.structureviews.ui.RenreTroIndex");
	}
}
