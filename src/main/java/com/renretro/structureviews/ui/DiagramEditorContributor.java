/*
 * Builds the workbench menu and toolbar entries for the diagram editor and keeps their enabled and
 * checked states in line with the active diagram. The constructor creates every action, registers
 * with the shared EventBus and computes initial states; with no editor set yet, getDiagram returns
 * null and every diagram-dependent action starts disabled. setActiveEditor records the editor,
 * routes the global print, undo, redo, select-all, delete and find commands to local actions, and
 * hands the canvas to the filter action. Each bus event later queues updateActionStates on the
 * display thread. Actions built with this as their DiagramHolder call back into getDiagram, so
 * they always act on the editor most recently activated.
 */
package com.renretro.structureviews.ui;

import com.renretro.core.events.DiagramEvent;
import com.renretro.core.events.DiagramEventListener;
import com.renretro.core.events.EventBus;
import com.renretro.model.common.util.Unobfuscated;
import com.renretro.structureviews.diagram.DiagramCanvas;
import com.renretro.structureviews.diagram.util.DiagramImages;
import com.renretro.structureviews.diagram.util.DiagramMessages;
import com.renretro.structureviews.diagram.util.DiagramUtilLabels;
import com.renretro.structureviews.io.LoadCancelledException;
import com.renretro.structureviews.ui.actions.ClearDiagramAction;
import com.renretro.structureviews.ui.actions.ZoomInAction;
import com.renretro.structureviews.ui.actions.NextFigureAction;
import com.renretro.structureviews.ui.actions.PreviousFigureAction;
import com.renretro.structureviews.ui.actions.OpenPerspectiveAction;
import com.renretro.structureviews.ui.actions.ZoomOutAction;
import com.renretro.structureviews.ui.actions.ConfirmClearAction;
import com.renretro.structureviews.ui.actions.OpenViewAction;
import com.renretro.structureviews.ui.actions.AddTypeAction;
import com.renretro.structureviews.ui.actions.RefreshDiagramAction;
import com.renretro.structureviews.ui.actions.ExportDiagramAction;
import com.renretro.structureviews.ui.actions.FilterDiagramAction;
import com.renretro.structureviews.ui.actions.OpenDiagramViewAction;
import com.renretro.structureviews.ui.actions.EditDiagramNameAction;
import com.renretro.structureviews.ui.actions.DiagramHolder;
import com.renretro.structureviews.ui.actions.OpenOverviewAction;
import com.renretro.structureviews.ui.actions.LockDiagramAction;
import com.renretro.structureviews.ui.actions.ExportDiagramAsImageAction;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.IToolBarManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.action.Separator;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.actions.ActionFactory;
import org.eclipse.ui.part.EditorActionBarContributor;

/**
 * Handles the workbench actions that can be invoked on behalf of the diagram (e.g., from the menus & toolbars).
 * 
 */
public class DiagramEditorContributor extends EditorActionBarContributor implements DiagramEventListener, Unobfuscated, DiagramHolder {

	/** This is the back-reference up to the editor. */
	private IEditorPart activeEditor;
	
	/**
	 * Each action instance is shared by the toolbar, the menu and the global handlers, so one
	 * setEnabled or setChecked call updates every place it appears.
	 */
	private Action undoAction, redoAction;
	private Action printAction;
	private Action selectAllAction;
	private Action deleteAction;
	private Action addTypeAction;
	private Action deselectAction, editNameAction;
	
	private Action findAction;
	private Action nextFigureAction, previousFigureAction;
	private Action zoomInAction;
	private Action zoomOutAction;
	private Action lockDiagramAction;
	private Action modeSwitchAction;
	private Action relayoutAction;
	private Action confirmRelayoutAction;
	
	private Action openViewAction, openOverviewAction, openIndexAction, openPerspectiveAction;
	
	private Action alignHorizontalAction, alignVerticalAction;
	private Action refreshAction, arrangeAction;
	private FilterDiagramAction filterAction;
	private Action exportAction, exportImageAction;
	private Action handScrollAction, selectionModeAction;
	
	/**
	 * Sets the hand-scroll toggle and forces the selection-mode toggle to the opposite, so exactly
	 * one of the pair is checked; the navigator itself is not told, so callers must switch its
	 * scroll mode separately.
	 */
	public void selectHandScrollAction(boolean select) {
		handScrollAction.setChecked( select );
		selectionModeAction.setChecked( !handScrollAction.isChecked() );
	}
	
	/** The constructor, which sets up the actions. */
	public DiagramEditorContributor() {
		super();
		// initActions must run first: updateActionStates dereferences every action field and would
		// throw on any still null.
		initActions();
		// Registration here is undone in dispose; without that the bus would keep this contributor
		// alive and keep calling it.
		EventBus.instance.addListener(this);
		updateActionStates();
	}
	
	@Override
	public void setActiveEditor(IEditorPart editor) {
		super.setActiveEditor(editor);
		activeEditor = editor;
		
		// Binds the workbench's standard command ids to this contributor's actions for the new
		// editor; updateActionBars makes the workbench pick up the new handlers.
		editor.getEditorSite().getActionBars().setGlobalActionHandler(
				ActionFactory.PRINT.getId(), printAction);
		editor.getEditorSite().getActionBars().setGlobalActionHandler(
				ActionFactory.UNDO.getId(), undoAction);
		editor.getEditorSite().getActionBars().setGlobalActionHandler(
				ActionFactory.REDO.getId(), redoAction);
		editor.getEditorSite().getActionBars().setGlobalActionHandler(
				ActionFactory.SELECT_ALL.getId(), selectAllAction);
		editor.getEditorSite().getActionBars().setGlobalActionHandler(
				ActionFactory.DELETE.getId(), deleteAction);
		editor.getEditorSite().getActionBars().setGlobalActionHandler(
				ActionFactory.FIND.getId(), findAction);
		editor.getEditorSite().getActionBars().updateActionBars();
		
		// For any other editor type the filter action keeps the canvas it was last given.
		// Enablement is recomputed only by updateActionStates, which this method does not call.
		if (editor instanceof DiagramEditor) {
			DiagramCanvas viewer = ((DiagramEditor) editor).getDiagram();
			filterAction.setDiagram(viewer);
		}
	}

	public void contributeToToolBar(IToolBarManager toolBar) {
		
		// Separators split the toolbar into four groups: view controls, layout, pointer mode, and
		// opening other views.
		toolBar.add(zoomInAction);
		toolBar.add(zoomOutAction);
		toolBar.add(lockDiagramAction);
		toolBar.add(modeSwitchAction);
		toolBar.add(findAction);
		toolBar.add(new Separator());
		
		toolBar.add(relayoutAction);
		toolBar.add(alignVerticalAction);
		toolBar.add(alignHorizontalAction);
		toolBar.add(new Separator());
		
		toolBar.add(selectionModeAction);
		toolBar.add(handScrollAction);
		toolBar.add(new Separator());
		
		toolBar.add(openViewAction);
		toolBar.add(openOverviewAction);
		toolBar.add(openIndexAction);
		toolBar.add(openPerspectiveAction);
	}

	public boolean isHandScrollSelected() {
		return handScrollAction.isChecked();
	}
	
	/**
	 * Recomputes enablement from the current diagram. Every diagram check starts with getDiagram()
	 * != null, so the && short-circuit keeps a missing editor from causing a NullPointerException
	 * and disables the action instead. Example: with an open diagram holding 0 figures,
	 * navigation, print, zoom, lock, select-all, filter and arrange go off, while relayout, find
	 * and both pointer modes stay on.
	 */
	private void updateActionStates() {
		nextFigureAction.setEnabled(getDiagram() != null && getDiagram().getDiagramModel().count() > 0);
		previousFigureAction.setEnabled(getDiagram() != null && getDiagram().getDiagramModel().count() > 0);
		printAction.setEnabled(getDiagram() != null && getDiagram().getDiagramModel().count() > 0);
		deleteAction.setEnabled(
				getDiagram() != null 
				&& !getDiagram().getEditor().isReadOnly() 
				&& getDiagram().getSelection().size() > 0);
		// Zoom in and mode switch need an unlocked viewport; zoom out is gated on isZoomTooSmall
		// instead.
		zoomInAction.setEnabled(getDiagram() != null && getDiagram().isViewportUnlocked() && getDiagram().getDiagramModel().count() > 0);
		zoomOutAction.setEnabled(getDiagram() != null && getDiagram().isZoomTooSmall() && getDiagram().getDiagramModel().count() > 0);
		lockDiagramAction.setEnabled(getDiagram() != null && getDiagram().isReady() && getDiagram().getDiagramModel().count() > 0 );
		// The lock toggle's checked state mirrors the editor's lock flag, so it stays correct even
		// when the lock changes outside this action.
		lockDiagramAction.setChecked(getDiagram() != null && getDiagram().getEditor().isLocked());
		modeSwitchAction.setEnabled(getDiagram() != null && getDiagram().isViewportUnlocked() && getDiagram().getDiagramModel().count() > 0);
		relayoutAction.setEnabled(getDiagram() != null);
		confirmRelayoutAction.setEnabled(getDiagram() != null);
		findAction.setEnabled(getDiagram() != null);
		
		// Layout thresholds differ: horizontal alignment needs at least 2 figures, vertical at
		// least 3; both are off for read-only editors.
		alignHorizontalAction.setEnabled(getDiagram() != null && getDiagram().getDiagramModel().count() > 1 && !getDiagram().getEditor().isReadOnly());
		alignVerticalAction.setEnabled(getDiagram() != null && getDiagram().getDiagramModel().count() > 2 && !getDiagram().getEditor().isReadOnly());
		
		exportAction.setEnabled(getDiagram() != null && !getDiagram().getDiagramModel().isEmpty());
		exportImageAction.setEnabled(getDiagram() != null && !getDiagram().getDiagramModel().isEmpty());
		
		// Undo and redo follow the diagram's command stack, refreshed on each bus event.
		undoAction.setEnabled(getDiagram() != null && getDiagram().getCommandStack().canUndo());
		redoAction.setEnabled(getDiagram() != null && getDiagram().getCommandStack().canRedo());
		handScrollAction.setEnabled(getDiagram() != null);
		selectionModeAction.setEnabled(getDiagram() != null);
		
		selectAllAction.setEnabled(getDiagram() != null && getDiagram().getDiagramModel().count() > 0);
		
		refreshAction.setEnabled(getDiagram() != null && getDiagram().getDiagramModel().count() > 0 && !getDiagram().getSelection().isEmpty());
		filterAction.setEnabled(getDiagram() != null && getDiagram().getDiagramModel().count() > 0);
		arrangeAction.setEnabled(getDiagram() != null && getDiagram().getDiagramModel().count() > 0);
		
		addTypeAction.setEnabled(getDiagram() != null && !getDiagram().getEditor().isReadOnly());
		deselectAction.setEnabled(getDiagram() != null && !getDiagram().getEditor().isReadOnly()
				&& !getDiagram().getSelection().isEmpty() && !getDiagram().getSelection().isLocked());
		
		// The perspective action is disabled when the active perspective's id equals the looked-up
		// string; if the lookup chain hits a null, its previous state is kept.
		try {
			String perspectiveName = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().getPerspective().getId();
			openPerspectiveAction.setEnabled(!LoadCancelledException.getString("") //$NON-NLS-1$
					.equals(perspectiveName));
		} catch (NullPointerException ex) {
		    // no active window, page or perspective
		}
	}

	/**
	 * Runs for every bus event. It returns early without a live canvas, since a disposed widget
	 * has no usable display to post to.
	 */
	public void eventHappened(DiagramEvent event, EventBus bus) {
		DiagramCanvas viewer = getDiagram();
		if (viewer == null) {
			return;
		}
		if (viewer.isDisposed()) {
			return;
		}
		// asyncExec defers the update to the UI thread of the viewer's display, whatever thread
		// posted the event, because action state feeds visible widgets.
		viewer.getDisplay().asyncExec(new Runnable() {

			@Override
			public void run() {
				updateActionStates();
			}
		});
	}
	
	/**
	 * Builds one top-level menu holding the view actions, then four submenus for zoom, alignment,
	 * export and selection, then the two pointer-mode toggles.
	 */
	public void contributeToMenu(IMenuManager menu) {
		
		MenuManager viewMenu = new MenuManager(LoadCancelledException.getString("")); //$NON-NLS-1$
		menu.add(viewMenu);
		viewMenu.add(openViewAction);
		viewMenu.add(openOverviewAction);
		viewMenu.add(openIndexAction);
		viewMenu.add(openPerspectiveAction);
		viewMenu.add(new Separator());
		
		viewMenu.add(relayoutAction);
		viewMenu.add(confirmRelayoutAction);
		viewMenu.add(findAction);
		viewMenu.add(addTypeAction);
		viewMenu.add(deselectAction);
		viewMenu.add(editNameAction);
		viewMenu.add(nextFigureAction);
		viewMenu.add(previousFigureAction);
		viewMenu.add(new Separator());
		
		MenuManager subMenu = new MenuManager(LoadCancelledException.getString("")); //$NON-NLS-1$
		subMenu.add(zoomInAction);
		subMenu.add(zoomOutAction);
		subMenu.add(lockDiagramAction);
		subMenu.add(modeSwitchAction);
		
		viewMenu.add(subMenu);
		// subMenu is reused: each new MenuManager is created only after the previous one has been
		// added to viewMenu, so no submenu is lost.
		subMenu = new MenuManager(LoadCancelledException.getString("")); //$NON-NLS-1$
		subMenu.add(alignVerticalAction);
		subMenu.add(alignHorizontalAction);

		viewMenu.add(subMenu);
		subMenu = new MenuManager(LoadCancelledException.getString("")); //$NON-NLS-1$
		subMenu.add(exportAction);
		subMenu.add(exportImageAction);

		viewMenu.add(subMenu);
		subMenu = new MenuManager(LoadCancelledException.getString("")); //$NON-NLS-1$
		subMenu.add(selectAllAction);
		subMenu.add(refreshAction);
		subMenu.add(filterAction);
		subMenu.add(arrangeAction);
		
		viewMenu.add(subMenu);
		viewMenu.add(new Separator());
		
		viewMenu.add(handScrollAction);
		viewMenu.add(selectionModeAction);
	}

	/**
	 * Creates every action field; plain anonymous actions resolve the diagram through getDiagram
	 * when they run, not when they are built.
	 */
	private void initActions() {
		
        nextFigureAction = new NextFigureAction();
		previousFigureAction = new PreviousFigureAction();
		zoomInAction = new ZoomInAction();
		zoomOutAction = new ZoomOutAction();
		lockDiagramAction = new LockDiagramAction();
		// Forces selection mode: turns hand scrolling off in the navigator and sets both toggles
		// to match, so the pair stays exclusive.
		modeSwitchAction = new Action() {
		
			@Override
			public void run() {
				// Returns quietly with no diagram editor active, unlike most actions below, which
				// assume getDiagram is non-null when run.
				DiagramCanvas diagram = getDiagram();
				if (diagram == null)
					return;
				diagram.getNavigator().setHandScroll(false);
				selectionModeAction.setChecked(true);
				handScrollAction.setChecked(false);
			}
		};
		modeSwitchAction.setText(LoadCancelledException.getString("")); //$NON-NLS-1$
		modeSwitchAction.setToolTipText(LoadCancelledException.getString("")); //$NON-NLS-1$
		modeSwitchAction.setImageDescriptor(DiagramImages.getRegistry().getImageDescriptor(LoadCancelledException.getString(""))); //$NON-NLS-1$
		relayoutAction = new RefreshDiagramAction(this);
		confirmRelayoutAction = new ConfirmClearAction(this);
		findAction = new ClearDiagramAction(this);
		// Removes the selected figures through the navigator; enablement requires a writable
		// editor and a non-empty selection.
		deleteAction = new Action() {

			@Override
			public void run() {
				getDiagram().getNavigator().removeSelectedFigures();
			}
			
		};

		// Undo runs as a background Job so the command stack can report through a progress
		// monitor; the diagram is looked up when the job runs, not when the action fires, and the
		// job always reports OK.
		undoAction = new Action() {
			@Override
			public void run() {
				Job undoJob = new Job(DiagramUtilLabels
						.getString("")) { //$NON-NLS-1$
					
					@Override
					protected IStatus run(IProgressMonitor monitor) {
						getDiagram().getCommandStack().undo(monitor);
						return Status.OK_STATUS;
					}
				};
				undoJob.schedule();
			};
		};
		// Mirror of undo for the redo side of the command stack.
		redoAction = new Action() {

			@Override
			public void run() {
				Job rejob = new Job(LoadCancelledException
						.getString("")) { //$NON-NLS-1$

					@Override
					protected org.eclipse.core.runtime.IStatus run(
							IProgressMonitor monitor) {
						getDiagram().getCommandStack().redo(monitor);
						return Status.OK_STATUS;
					};
				};
				rejob.schedule();
			};
		};
		
		// Below 3 figures it posts a status message instead of arranging; read-only editors are
		// left unchanged. The first scheduleArrange argument is true here and false for the
		// vertical action.
		alignHorizontalAction = new Action() {
			@Override
			public void run() {
				if (getDiagram().getDiagramModel().count() < 3) {
					getDiagram().setStatus(DiagramMessages.getString("")); //$NON-NLS-1$
					return;
				}
				if (getDiagram().getEditor().isReadOnly()) {
					return;
				}
				getDiagram().scheduleArrange(true, false, null);
			}
		};
		alignHorizontalAction.setText(LoadCancelledException.getString("")); //$NON-NLS-1$
		alignHorizontalAction.setToolTipText(LoadCancelledException.getString("")); //$NON-NLS-1$
		alignHorizontalAction.setImageDescriptor(DiagramImages.getRegistry().getImageDescriptor(LoadCancelledException.getString(""))); //$NON-NLS-1$
		
		// Same checks as horizontal alignment, but with fewer than 3 figures it returns without a
		// status message.
		alignVerticalAction = new Action() {
			@Override
			public void run() {
				if (getDiagram().getDiagramModel().count() < 3) {
					return;
				}
				if (getDiagram().getEditor().isReadOnly()) {
					return;
				}
				getDiagram().scheduleArrange(false,  false, null);
			}
		};
		alignVerticalAction.setText(LoadCancelledException.getString("")); //$NON-NLS-1$
		alignVerticalAction.setToolTipText(LoadCancelledException.getString("")); //$NON-NLS-1$
		alignVerticalAction.setImageDescriptor(DiagramImages.getRegistry().getImageDescriptor(LoadCancelledException.getString(""))); //$NON-NLS-1$
		
		exportImageAction = new ExportDiagramAsImageAction();
		exportAction = new ExportDiagramAction();

		// Reads this toggle's current checked state, sets the selection-mode toggle to the
		// opposite, and applies the same state to the navigator.
		handScrollAction = new Action() {

			@Override
			public void run() {
				selectionModeAction.setChecked(!handScrollAction
						.isChecked());
				getDiagram().getNavigator().setHandScroll(handScrollAction.isChecked());
			}
		};
		handScrollAction.setText(LoadCancelledException.getString("")); //$NON-NLS-1$
		handScrollAction.setToolTipText(LoadCancelledException.getString("")); //$NON-NLS-1$
		handScrollAction.setImageDescriptor(DiagramImages.getRegistry().getImageDescriptor(LoadCancelledException.getString(""))); //$NON-NLS-1$
		handScrollAction.setDisabledImageDescriptor(DiagramImages.getRegistry().getImageDescriptor(LoadCancelledException.getString(""))); //$NON-NLS-1$
		// Initial pair state: hand scroll off, selection mode on, matching the checked values set
		// below.
		handScrollAction.setChecked(false);

		// Counterpart of the hand-scroll toggle: hand scroll becomes the inverse of this action's
		// checked state, and the navigator follows it.
		selectionModeAction = new Action() {

			@Override
			public void run() {
				handScrollAction.setChecked(!selectionModeAction
						.isChecked());
				getDiagram().getNavigator().setHandScroll(handScrollAction.isChecked());
			}
		};
		selectionModeAction.setText(LoadCancelledException.getString("")); //$NON-NLS-1$
		selectionModeAction.setToolTipText(LoadCancelledException.getString("")); //$NON-NLS-1$
		selectionModeAction.setImageDescriptor(DiagramImages.getRegistry().getImageDescriptor(LoadCancelledException.getString(""))); //$NON-NLS-1$
		selectionModeAction.setDisabledImageDescriptor(DiagramImages.getRegistry().getImageDescriptor(LoadCancelledException.getString(""))); //$NON-NLS-1$
		selectionModeAction.setChecked(true);
		
		editNameAction = new EditDiagramNameAction(this);
		addTypeAction = new AddTypeAction(null, this);
		// Runs the same navigator removal as delete; enablement additionally requires the
		// selection not to be locked.
		deselectAction = new Action() {
			@Override
			public void run() {
				getDiagram().getNavigator().removeSelectedFigures();
			}
		};
		deselectAction.setImageDescriptor(DiagramImages.getRegistry().getImageDescriptor(LoadCancelledException.getString(""))); //$NON-NLS-1$
		deselectAction.setText(LoadCancelledException.getString("")); //$NON-NLS-1$
		
		selectAllAction = new Action() {
			@Override
			public void run() {
				getDiagram().selectAll();
			}
		};
		selectAllAction.setText(LoadCancelledException.getString("")); //$NON-NLS-1$
		
		// Re-applies the current selection; enabled only when the diagram has figures and
		// something is selected.
		refreshAction = new Action() {
			@Override
			public void run() {
				getDiagram().reselect();
			}
		};
		refreshAction.setText(LoadCancelledException.getString("")); //$NON-NLS-1$
		filterAction = new FilterDiagramAction();
		arrangeAction = new Action() {
			@Override
			public void run() {
				getDiagram().selectAllChildren();
			}
		};
		arrangeAction.setText(LoadCancelledException.getString("")); //$NON-NLS-1$
		
		// Prints through the canvas's printer field; registered as the workbench's global print
		// handler in setActiveEditor.
		printAction = new Action() {
			@Override
			public void run() {
				getDiagram().printer.print();
			}
		};
		
		openViewAction = new OpenViewAction();
		openOverviewAction = new OpenOverviewAction();
		openIndexAction = new OpenDiagramViewAction();
		openPerspectiveAction = new OpenPerspectiveAction();
	}

	@Override
	public void dispose() {
		// Unregisters before the superclass disposes, so no further bus event queues an update for
		// this contributor.
		EventBus.instance.removeListener(this);
		super.dispose();
	}

	/**
	 * Returns null when no editor is active or the active editor is not a DiagramEditor, which is
	 * how updateActionStates and the holder-based actions detect that no diagram is available.
	 */
	@Override
	public DiagramCanvas getDiagram() {
		
		if (activeEditor == null)
		    return null;
		if (!(activeEditor instanceof DiagramEditor))
			return null;
		return ((DiagramEditor) activeEditor).getDiagram();
		
	}

}
