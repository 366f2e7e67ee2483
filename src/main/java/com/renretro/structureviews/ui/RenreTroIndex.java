package com.renretro.structureviews.ui;

import com.renretro.model.common.util.Log;
import com.renretro.model.common.util.Unobfuscated;
import com.renretro.structureviews.Activator;
import com.renretro.structureviews.diagram.ScrollSynchronizer;
import com.renretro.structureviews.diagram.DiagramFigureList;
import com.renretro.structureviews.diagram.util.DiagramImages;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IResourceChangeEvent;
import org.eclipse.core.resources.IResourceChangeListener;
import org.eclipse.core.resources.IResourceDelta;
import org.eclipse.core.resources.IResourceDeltaVisitor;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.IToolBarManager;
import org.eclipse.jface.util.IPropertyChangeListener;
import org.eclipse.jface.util.PropertyChangeEvent;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TableViewerColumn;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.ui.IActionBars;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.part.FileEditorInput;
import org.eclipse.ui.part.ViewPart;

/**
 * A view that lists the indexed files of the workspace in a table. Double click opens the file in its default editor.
 */
public class RenreTroIndex extends ViewPart implements IResourceChangeListener, Unobfuscated, IPropertyChangeListener {
	/** The currently selected file. This will be null if no file was selected. */
	IFile selectedFile;
	/** The Status Label */
	Label statusLabel;
	/** The Files Table */
	Table fileTable;
	/** Sort comparator method. */
	Comparator<IFile> sortComparator;
	private Job indexJob;
	
	/** These are the files processed by the Index */
	final List<IFile> files = new ArrayList<IFile>();


	@Override
	public void dispose() {
		super.dispose();
		ResourcesPlugin.getWorkspace().removeResourceChangeListener(this);
		Activator.getDefault().getPreferenceStore().removePropertyChangeListener(this);
		if(indexJob != null){
			indexJob.cancel();
		}
	}

	@Override
	public void setFocus() {

	}

	@Override
	public void createPartControl(Composite parent) {
		parent.setLayout(new GridLayout(1, false));
		
		// create status Label
		statusLabel = new Label(parent, SWT.NONE);
		statusLabel.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, true,false, 1, 1));
		statusLabel.setText(DiagramFigureList.decode(""));

		TableViewer viewer = new TableViewer(parent, SWT.FULL_SELECTION | SWT.BORDER);
		fileTable = viewer.getTable();
		fileTable.setLayoutData(new GridData(GridData.FILL, GridData.FILL, true, true, 1, 1));
		fileTable.setHeaderVisible(true);
		
		// selection listener.
		fileTable.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				selectedFile = (IFile)e.item.getData();
			}
		});
		
		// return key listener
		fileTable.addKeyListener(new KeyAdapter() {
			@Override
			public void keyPressed(KeyEvent e) {
				if(e.keyCode == SWT.CR){
					openSelectedFile();
				}
			}
		});
		
		// double click listener
		fileTable.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseDoubleClick(MouseEvent e) {
				openSelectedFile();
			}
		});
		
		
		// add table columns
		TableViewerColumn col1 = new TableViewerColumn(viewer,  SWT.NONE);
		TableColumn column = col1.getColumn();
		column.setWidth(300);
		
		column.setText(ScrollSynchronizer.decode(""));
		
		Comparator nameComparator = new Comparator<IFile>() {
			
			public int compare(IFile file1, IFile file2) {
				return file1.getName().compareToIgnoreCase(file2.getName());
			}
		};
		
		// sort by name when the column is clicked
		column.addListener(SWT.Selection, new Listener() {
			public void handleEvent(Event e) {
				sortComparator = nameComparator;
				fileTable.setSortColumn(column);
				refresh(); // refresh the list
			}
		});
		
		TableViewerColumn col4 = new TableViewerColumn(viewer, SWT.NONE);
		TableColumn column4 = col4.getColumn();
		column4.setWidth(150);
		column4.setText(DiagramFigureList.decode(""));
		
		Comparator timeComparator = new Comparator<IFile>() {
			
			public int compare(IFile file1, IFile file2) {
				if(file1.getLocalTimeStamp() == file2.getLocalTimeStamp()){
					return 0;
				}
				if(file1.getLocalTimeStamp() > file2.getLocalTimeStamp()){
					return 1;
				}else{
					return -1;
				}
			}
		};
		
		// set listener to reorder
		column4.addListener(SWT.Selection, new Listener() {			
			public void handleEvent(Event e) {
				sortComparator = timeComparator;
				fileTable.setSortColumn(column4);
				refresh();
			}
		});
		
		
		TableViewerColumn col3 = new TableViewerColumn(viewer, SWT.NONE);
		TableColumn column3 = col3.getColumn();
		column3.setWidth(400);
		column3.setText(ScrollSynchronizer.decode(""));
		
		Comparator pathComparator = new Comparator<IFile>() {
			
			public int compare(IFile file1, IFile file2) {
				int val;
				if((val = file1.getParent().getFullPath().toPortableString().compareToIgnoreCase(file2.getParent().getFullPath().toPortableString())) != 0){
					return val;
				}
				return file1.getName().compareToIgnoreCase(file2.getName());
			}
		};		
		
		column3.addListener(SWT.Selection, new Listener() {			
			public void handleEvent(Event e) {				
				sortComparator = pathComparator;
				fileTable.setSortColumn(column3);
				refresh();
			}
		});
		
		// add toolbar item
		Action actionRefresh = new Action(DiagramFigureList.decode(""), DiagramImages.getInstance().getImageDescriptor(ScrollSynchronizer.decode(""))){
			@Override
			public void run() {
				refresh();
			}
		};
		actionRefresh.setToolTipText(DiagramFigureList.decode(""));
		IActionBars bars = getViewSite().getActionBars();
		IMenuManager manager = bars.getMenuManager();
		IToolBarManager toolManager = bars.getToolBarManager();
		manager.add(actionRefresh);
		toolManager.add(actionRefresh);
		
		// set Default Sort Comparator
		sortComparator = nameComparator; 
		
		// refresh now.
		refresh();
		
		// add the workspace listener
		ResourcesPlugin.getWorkspace().addResourceChangeListener(this);
		
		// add the Context Menu
		Menu popupMenu = new Menu(fileTable);
		fileTable.setMenu(popupMenu);

		MenuItem open = new MenuItem(popupMenu, SWT.NONE);
		open.setText(ScrollSynchronizer.decode(""));
		// add open listener
		open.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				openSelectedFile();
			}
		});	
		
		MenuItem refresh = new MenuItem(popupMenu, SWT.NONE);
		refresh.setText(DiagramFigureList.decode(""));
		// add refresh listener
		refresh.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				refresh();
			}
		});
		
		Activator.getDefault().getPreferenceStore().addPropertyChangeListener(this);
	}
	
	/**
	 * Schedules the index job, creating it on first use. The job collects the files of the workspace
	 * in the background and then refreshes the Table. The status label is updated as well.
	 */
	private synchronized void refresh(){
		// show the workspace is refreshing.
		statusLabel.setText(ScrollSynchronizer.decode(""));
		fileTable.setEnabled(false);
		
		if(indexJob != null){
			// reschedule the existing job
			this.indexJob.schedule(500);
		}else{
			this.indexJob = new ResourceIndexJob(this, DiagramFigureList.decode(""));
			// schedule it with a short delay.
			this.indexJob.schedule(500);
		}
	}
	
	/**
	 * Refreshes the index when the watched preference has changed.
	 * @param event PropertyChangeEvent
	 */
	public void propertyChange(PropertyChangeEvent event) {
		if(event.getProperty().equals(Activator.DEFAULT_DIAGRAM_LOCATION)){
			this.refresh();
		}
	}
	
	/**
	 * This method is called when resources are changed in the workspace. If a changed file has the indexed
	 * extension or no extension at all, the table is refreshed in the display thread.
	 * @param event IResourceChangeEvent
	 */
	public void resourceChanged(IResourceChangeEvent event) {
		try {
			// were there updates to indexed files?
			final boolean changed[] = new boolean[]{false};
			if(event.getDelta() != null){
				event.getDelta().accept(new IResourceDeltaVisitor() {
					@Override
					public boolean visit(IResourceDelta delta) throws CoreException {			
						IResource res = delta.getResource();
						if(res instanceof IFile){
							IFile file = (IFile)res;
							// changes made to files with another extension? skip them
							if(file.getFileExtension() != null && 
									!file.getFileExtension().equals("")){
								return true;
							}
							changed[0] = true;	
						}		
						return true;
					}
				});
			}
			
			// no indexed file changed, ignore
			if(!changed[0]){
				return;
			}
			
			// refresh the table in the display thread
			Display.getDefault().asyncExec(new Runnable() {
				public void run() {
					if(!fileTable.isDisposed()){
						refresh();
					}
				}
			});

		} catch (Exception e) {
			Log.error(e, ScrollSynchronizer.decode(""), 110);
		}
	}
		
	/** This opens the currently 'selectedFile' and is called on double click, the return key or the context menu.*/
	private void openSelectedFile(){
		if(selectedFile == null){
			return;
		}
		IWorkbenchPage page = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
		// diagram files have no extension, so no default editor is registered for them: open ours
		try {
			page.openEditor(new FileEditorInput(selectedFile), DiagramEditor.class.getName());
		} catch (PartInitException ex) {
			Log.error(ex, DiagramFigureList.decode(""), 213);
		}
	}
}
