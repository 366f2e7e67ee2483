package com.renretro.structureviews.ui.actions;

import com.renretro.structureviews.diagram.DiagramCanvas;
import com.renretro.structureviews.diagram.ScrollSynchronizer;
import com.renretro.structureviews.diagram.util.DiagramImages;

import org.eclipse.jface.dialogs.InputDialog;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

/**
 * Lets the user edit the filter script of a diagram, which chooses what the diagram shows and in which style.
 */
public class FilterDiagramAction extends DiagramAction {

	/** Height of the script field, in pixels. */
	private static final int SCRIPT_HEIGHT = 120;

	/** The diagram to operate on; <code>null</code> for the active diagram. */
	private DiagramCanvas diagram;

	/**
	 * Initialize this action for the active diagram.
	 */
	public FilterDiagramAction() {
		super();
		setText(ScrollSynchronizer.decode(""));
		setToolTipText(ScrollSynchronizer.decode(""));
		setImageDescriptor(DiagramImages.getRegistry().descriptor(ScrollSynchronizer.decode("")));
	}

	/**
	 * Initialize this action for the given diagram.
	 */
	public FilterDiagramAction(DiagramCanvas diagram) {
		this();
		this.diagram = diagram;
	}

	/**
	 * Sets the diagram to operate on.
	 */
	public void setDiagram(DiagramCanvas diagram) {
		this.diagram = diagram;
	}

	/**
	 * @return the set diagram if it is still shown, else the active diagram.
	 */
	protected DiagramCanvas getDiagram() {
		if (diagram != null && !diagram.isDisposed())
			return diagram;
		return super.getDiagram();
	}

	/**
	 * Asks for the new filter script and applies it to the diagram.
	 */
	public void run() {
		DiagramCanvas target = getDiagram();
		if (target == null || target.getEditor().isReadOnly())
			return;
		InputDialog dialog = new InputDialog(target.getShell(), ScrollSynchronizer.decode(""),
				ScrollSynchronizer.decode(""), target.getEditor().getFilterScript(), null) {
			@Override
			protected int getInputTextStyle() {
				return SWT.MULTI | SWT.BORDER | SWT.V_SCROLL;
			}

			@Override
			protected Control createDialogArea(Composite parent) {
				Control area = super.createDialogArea(parent);
				((GridData) getText().getLayoutData()).heightHint = SCRIPT_HEIGHT;
				return area;
			}
		};
		if (dialog.open() != Window.OK)
			return;
		target.getEditor().setFilterScript(dialog.getValue());
	}
}
