package com.renretro.structureviews.ui;

import com.renretro.structureviews.io.DiagramExporter;

import java.util.Collections;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IResourceVisitor;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jdt.core.JavaCore;

/** This is the recursive workspace visitor. The files will be retrieved and put into a list and this list
 * will be sorted every iteration (every File), so the list is already sorted when it is shown.
 * This visitor is called when the ResourceIndexJob is started.
 */
class ResourceVisitor implements IResourceVisitor{
	final ResourceIndexJob job;
	final IProgressMonitor monitor;
	ResourceVisitor(ResourceIndexJob job, IProgressMonitor monitor){
		this.job = job;
		this.monitor = monitor;
	}
	
	public boolean visit(IResource resource) throws CoreException {
		if(monitor.isCanceled()){
			// stop when the job is cancelled.
			return false;
		}	
		IProject project = resource.getProject();
		// skip closed projects
		if(project != null && !project.isOpen()){
			return false;
		}
		
		// skip the resources inside the output location of projects with the checked nature
		if(project != null && project.hasNature(DiagramExporter.decode("")) && JavaCore.create(project).getOutputLocation().isPrefixOf(resource.getFullPath())){
			// skip all children of a prefix
			return false;
		}
		if((resource.getFileExtension() == null || "".equals(resource.getFileExtension())) && resource instanceof IFile){
			// collect the matching file
			job.owner.files.add((IFile) resource);
		}
	
		// keep the list sorted as files are added.
		Collections.sort(job.owner.files, job.owner.sortComparator);
		return true;
	}
}
