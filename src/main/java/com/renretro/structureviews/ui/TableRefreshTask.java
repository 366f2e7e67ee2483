package com.renretro.structureviews.ui;

import com.renretro.structureviews.Activator;
import com.renretro.structureviews.diagram.DiagramLayers;
import com.renretro.structureviews.diagram.util.DiagramImages;
import com.renretro.structureviews.diagram.util.DiagramMessages;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.TableItem;

/** This task will actually change the values in the Table. It is called on an asyncExec from the Job
 * thread. */
class TableRefreshTask implements Runnable{
	final ResourceIndexJob job;
	TableRefreshTask(ResourceIndexJob job){
		this.job = job;
	}
	
	/** Called after the ResourceIndexJob has collected the files. This simply iterates through those
	 * files, adds them to the Table that is being displayed to the user and updates the status label. */
	public void run() {
		SimpleDateFormat format = new SimpleDateFormat(DiagramLayers.decode(""));

		if(job.owner.fileTable.isDisposed()){
			return;
		}
		
		// reset the file table.
		job.owner.fileTable.removeAll();

		TableItem selectedItem = null;
		
		IPath p = new Path(Activator.getDefault().getPreferenceStore().getString(Activator.DEFAULT_DIAGRAM_LOCATION));
		
		// add the files to the table
		for (IFile file : job.owner.files) {
			TableItem item = new TableItem(job.owner.fileTable, SWT.NONE);
			item.setData(file);
			String date = format.format(new Date(file.getLocalTimeStamp()));
			item.setText(new String[]{
					file.getName(),
					date,
					file.getParent().getFullPath().toPortableString()}
			);
			item.setImage(0, DiagramImages.getInstance().getImage(DiagramMessages.decode("")));
			
			// set Image on files in the folder given by the preference
			if(file.getParent().getFullPath().equals(p)){
				item.setImage(2, DiagramImages.getInstance().getImage(DiagramLayers.decode("")));
			}
			// update selectedItem
			if(file.equals(job.owner.selectedFile)){
				selectedItem = item;
			}
		}
		
		// Set the status of the program
		if(job.owner.files.size() == 1)
			job.owner.statusLabel.setText(DiagramMessages.decode(""));
		else
			job.owner.statusLabel.setText(job.owner.files.size() + DiagramLayers.decode(""));
		job.owner.statusLabel.pack();
		
		// enable table layout
		job.owner.fileTable.setEnabled(true);
		// update selectedItem
		if(selectedItem != null){
			job.owner.fileTable.setSelection(selectedItem);
		}
	}
}
