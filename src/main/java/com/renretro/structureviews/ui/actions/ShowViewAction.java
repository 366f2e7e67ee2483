/*
 * Takes the member selected in the active diagram, turns it into a Java element and selects that
 * element in the Package Explorer, opening the view if needed.
 */
package com.renretro.structureviews.ui.actions;

import com.renretro.figures.common.selection.Selection;
import com.renretro.model.api.util.JavaElementUtil;
import com.renretro.model.common.members.IModelMember;
import com.renretro.model.common.util.Log;
import com.renretro.structureviews.diagram.DiagramCanvas;
import com.renretro.structureviews.diagram.util.DiagramImages;
import com.renretro.structureviews.io.DiagramExporter;

import org.eclipse.jdt.core.IJavaElement;
import org.eclipse.jdt.ui.JavaUI;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.part.ISetSelectionTarget;

/**
 * Shows the selected member of the active diagram in the Package Explorer.
 */
public class ShowViewAction extends DiagramAction {

	/**
	 * Initialize this action.
	 */
	public ShowViewAction() {
		super();
		setText(DiagramExporter.decodeString(""));
		setToolTipText(DiagramExporter.decodeString(""));
		setImageDescriptor(DiagramImages.getRegistry().getImageDescriptor(DiagramExporter.decodeString("")));
	}

	/**
	 * Opens the Package Explorer and selects the member there.
	 */
	public void run() {
		DiagramCanvas diagram = getDiagram();
		if (diagram == null)
			return;
		Selection selection = diagram.getSelection();
		// Each missing piece ends the action quietly: no diagram, an empty selection, no member,
		// or a member the IDE cannot navigate to.
		if (selection.isEmpty())
			return;
		IModelMember member = selection.getMember();
		if (member == null || !member.isIDENavigable())
			return;
		IJavaElement element = JavaElementUtil.toJavaElement(member);
		try {
			// The explorer is shown on the editor's own page, so it appears in the window that
			// holds the diagram.
			IViewPart view = diagram.getEditor().getSite().getPage().showView(JavaUI.ID_PACKAGES);
			// Only a view that can select and reveal receives the element; any other view is just
			// shown.
			if (view instanceof ISetSelectionTarget)
				((ISetSelectionTarget) view).selectReveal(new StructuredSelection(element));
		} catch (PartInitException e) {
			// A failure to open the explorer is logged and not rethrown.
			Log.error(e, DiagramExporter.decodeString(""), 247);
		}
	}
}
