/*
 * Supplies the Eclipse Properties view for a file: the file's own properties are passed through to
 * its IPropertySource adapter, and three read-only diagram properties are added (count, font name
 * and size). The diagram comes from a DiagramEditor in the active page that shows the same file,
 * and it is found once at construction. If no such editor is open, every extra property reads as
 * null. Ids owned by the adapter are forwarded for get, set, reset and isPropertySet, and any
 * other id is answered from the extra descriptors.
 */
package com.renretro.structureviews.ui;

import com.renretro.structureviews.diagram.DiagramCanvas;
import com.renretro.structureviews.io.LoadCancelledException;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.ui.IEditorReference;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.views.properties.IPropertyDescriptor;
import org.eclipse.ui.views.properties.IPropertySource;
import org.eclipse.ui.views.properties.PropertyDescriptor;

public class FilePropertySource implements IAdaptable, IPropertySource {

	
	/**
	 * This is an inner class, so subclasses in other files pass the enclosing source with
	 * filePropertySource.super(...), and every extra property gets the same category.
	 */
	abstract class AbstractDescriptor extends PropertyDescriptor implements DescriptorValue {

		AbstractDescriptor(final String id, final String displayName) {
			super(id, displayName);
			this.setCategory(LoadCancelledException.$(""));
		}
	}


	private final IFile file;
	private final IPropertyDescriptor[] descriptors;
	private final DescriptorValue[] extraDescriptors;
	final DiagramCanvas diagram;
	private final IPropertySource delegate;


	/**
	 * Scans only the delegate's descriptors, so extra ids never match, which is why set and reset
	 * ignore them.
	 */
	private boolean isDescriptor(final Object id) {
		for(final IPropertyDescriptor descriptor : descriptors) {
			if(descriptor.getId().equals(id))
				return true;
		}
		return false;
	}


	@Override
	public Object getAdapter(final Class adapter) {
		if(adapter == IPropertySource.class)
			return this;
		return null;
	}


	@Override
	public void setPropertyValue(final Object id, final Object value) {
		if(this.isDescriptor(id)) {
			this.delegate.setPropertyValue(id, value);
		}
	}


	
	/**
	 * Extras come first, then the file's own: 3 extras and 5 file descriptors give 8 entries, with
	 * the extras at indexes 0 to 2. A new array is built on each call.
	 */
	@Override
	public IPropertyDescriptor[] getPropertyDescriptors() {
		final IPropertyDescriptor[] result = new IPropertyDescriptor[this.extraDescriptors.length + this.descriptors.length];
		System.arraycopy(this.extraDescriptors, 0, result, 0, this.extraDescriptors.length);
		System.arraycopy(this.descriptors, 0, result, this.extraDescriptors.length, this.descriptors.length);
		return result;
	}


	private static DiagramCanvas findDiagram(final IFile file) {

		final IWorkbenchWindow w = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
		if(w == null) {
			return null;
		}

		final IWorkbenchPage p = w.getActivePage();
		if(p == null) {
			return null;
		}

		for(final IEditorReference r : p.getEditorReferences()) {
			// getEditor(false) does not restore an editor that has not been created yet, so only
			// existing editors are matched; the first one whose diagram file equals the given file
			// wins.
			if(r.getId().equals("com.renretro.structureviews.ui.DiagramEditor") && ((DiagramEditor) r.getEditor(false)) != null && ((DiagramEditor) r.getEditor(false)).getDiagram() != null
					&& ((DiagramEditor) r.getEditor(false)).getDiagram().getFile() != null
					&& ((DiagramEditor) r.getEditor(false)).getDiagram().getFile().equals(file)) {
				return ((DiagramEditor) r.getEditor(false)).getDiagram();
			}
		}
		return null;
	}

	public FilePropertySource(final IFile file) {
		this.file = file;
		// delegate to the file's own property source
		this.delegate = (IPropertySource) this.file.getAdapter(IPropertySource.class);
		this.descriptors = this.delegate.getPropertyDescriptors();

		this.extraDescriptors = new DescriptorValue[] {  //
		new CountPropertyDescriptor(this), //
		new NamePropertyDescriptor(this), //
		new SizePropertyDescriptor(this) //
		};
		// Resolved only here, so a diagram opened after construction is not seen by this instance.
		this.diagram = FilePropertySource.findDiagram(file);

	}



	@Override
	public Object getPropertyValue(final Object id) {
		if(this.isDescriptor(id)) {
			return this.delegate.getPropertyValue(id);
		}
		// Without a diagram the extra descriptors are not consulted at all.
		if(this.diagram == null) {
			return null;
		}
		for(final DescriptorValue d : this.extraDescriptors) {
			if(d.getId().equals(id)) {
				return d.getValue();
			}
		}
		return null;
	}


	@Override
	public boolean isPropertySet(final Object id) {
		if(this.isDescriptor(id)) {
			return this.delegate.isPropertySet(id);
		}
		// Extra ids and unknown ids always report as set.
		return true;
	}


	@Override
	public Object getEditableValue() {
		return this;
	}


	@Override
	public void resetPropertyValue(final Object id) {
		if(this.isDescriptor(id)) {
			this.delegate.resetPropertyValue(id);
		}
	}
}
