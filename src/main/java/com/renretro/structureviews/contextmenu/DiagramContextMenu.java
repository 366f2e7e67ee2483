/*
 * Builds the structure diagram's right-click menu. fillContextMenu checks what kind of object was
 * clicked and adds matching groups of actions to the supplied menu manager: actions for types,
 * members, connection lines and type references. Every action keeps the canvas and click location
 * given to the constructor, so elements it adds land at the clicked point. Most actions that add
 * elements run their model queries in Eclipse jobs under the canvas scheduling rule; selection,
 * reveal and navigation actions run directly in run(). Whether each entry is enabled is fixed when
 * the menu is built, mostly from IDE navigability and the editor's read-only state.
 */
package com.renretro.structureviews.contextmenu;

import com.renretro.figures.common.boxes.ElementFigure;
import com.renretro.figures.common.boxes.Figure;
import com.renretro.figures.common.boxes.TypeBox;
import com.renretro.figures.common.controller.ContextMenuProvider;
import com.renretro.figures.common.drawing.util.Point2;
import com.renretro.figures.common.drawing.util.Size2;
import com.renretro.figures.common.lines.ConnectionLine;
import com.renretro.figures.common.lines.Line;
import com.renretro.figures.common.messages.LineCollector;
import com.renretro.figures.common.overlay.LineOverlay;
import com.renretro.figures.common.selection.SelectionFactory;
import com.renretro.model.api.util.JavaElementUtil;
import com.renretro.model.api.util.ProjectLookup;
import com.renretro.model.common.members.IModelField;
import com.renretro.model.common.members.IModelMember;
import com.renretro.model.common.members.IModelMethod;
import com.renretro.model.common.members.IModelType;
import com.renretro.structureviews.diagram.DiagramCanvas;
import com.renretro.structureviews.diagram.DiagramFigureList;
import com.renretro.structureviews.diagram.DiagramLayers;
import com.renretro.structureviews.diagram.ScrollSynchronizer;
import com.renretro.structureviews.diagram.util.DiagramImages;
import com.renretro.structureviews.diagram.util.DiagramMessages;
import com.renretro.structureviews.diagram.util.DiagramUtilLabels;
import com.renretro.structureviews.io.DiagramXmlWriter;
import com.renretro.structureviews.io.LoadCancelledException;
import com.renretro.structureviews.ui.actions.ShowViewAction;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jdt.core.IJavaElement;
import org.eclipse.jdt.internal.ui.packageview.PackageExplorerPart;
import org.eclipse.jdt.internal.ui.util.OpenTypeHierarchyUtil;
import org.eclipse.jdt.ui.actions.FindReadReferencesInWorkingSetAction;
import org.eclipse.jdt.ui.actions.FindReferencesAction;
import org.eclipse.jdt.ui.actions.FindReferencesInHierarchyAction;
import org.eclipse.jdt.ui.actions.FindReferencesInProjectAction;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.action.Separator;

public class DiagramContextMenu implements ContextMenuProvider {
	/**
	 * Menu that every add* method appends to; it is supplied by the caller and is only filled
	 * here.
	 */
	public final IMenuManager menuManager;
	/**
	 * Canvas point of the click. Actions pass it to addModelElements as the placement for new
	 * elements, and the callers action passes it shifted.
	 */
	final Point2 location;
	/**
	 * Canvas the menu acts on; it supplies the diagram model, selection, current region,
	 * scheduling rule and owning editor.
	 */
	final DiagramCanvas editor;

	/**
	 * Adds three groups for a type: a submenu that adds related types to the diagram, a submenu
	 * that selects related types, and single entries for removing and revealing the figure. figure
	 * may be null when the type is not drawn, so every entry that dereferences it is enabled only
	 * when it is non-null.
	 */
	private void addTypeActions(final Figure figure, final IModelType type) {
		// Holds the seven entries that add related types; it is attached to the main menu only
		// after all of them are built.
		MenuManager findMenu = new MenuManager(DiagramFigureList.decodeString(""));
		
		{ Action a = new Action() {
			@Override
			public void run() {
				// The query and the diagram update run in a background job, so walking the type
				// hierarchy does not block the menu's thread; monitor.done() is called before
				// returning OK.
				Job job = new Job(DiagramMessages.decodeString("")) {
					protected IStatus run(IProgressMonitor monitor) {
						Set<IModelType> supertypes = type.getSuperTypes(false);
						editor.addModelElements(supertypes.toArray(), location, false, LoadCancelledException.decodeString(""));
						monitor.done();
						return Status.OK_STATUS;
					}
				};
				// Jobs sharing the canvas scheduling rule never run at the same time, so additions
				// started from several menu clicks are applied one after another.
				job.setRule(editor.schedulingRule);
				job.schedule();
			};
		};
		a.setText(DiagramLayers.unscramble(""));
		// Adding elements changes the diagram, so entries of this kind are disabled for read-only
		// editors as well as for types the IDE cannot navigate to.
		a.setEnabled(type.isIDENavigable() && !editor.getEditor().isReadOnly());
		a.setImageDescriptor(DiagramImages.getInstance().getImageDescriptor(DiagramFigureList.decodeString("")));
		findMenu.add(a); }
		
		{ Action a = new Action() {
			@Override
			public void run() {
				Job job = new Job(DiagramLayers.unscramble("")) {
					protected IStatus run(IProgressMonitor monitor) {
						// Identical to the previous entry except that getSuperTypes receives true,
						// so the two entries differ only in what the model type returns for that
						// flag.
						Set<IModelType> supertypes = type.getSuperTypes(true);
						editor.addModelElements(supertypes.toArray(), location, false, DiagramUtilLabels.decodeString(""));
						monitor.done();
						return Status.OK_STATUS;
					}
				};

				// schedule
				job.setRule( editor.schedulingRule );
				job.schedule();				
			}

		};
		a.setText(DiagramLayers.unscramble(""));
		a.setEnabled(type.isIDENavigable() && !editor.getEditor().isReadOnly());
		a.setImageDescriptor(DiagramImages.getInstance().getImageDescriptor(DiagramFigureList.decodeString("")));
		findMenu.add(a); }

		{ Action a = new Action() {
			@Override
			public void run() {
				Job job = new Job(LoadCancelledException.decodeString("")) {
					protected IStatus run(IProgressMonitor monitor) {
						Set<IModelType> subtypes = type.getSubTypes(false);
						// The description passed to addModelElements ends with the clicked type's
						// name.
						editor.addModelElements(subtypes.toArray(), location, false, DiagramUtilLabels.decodeString("") + type.getElementName());
						monitor.done();
						return Status.OK_STATUS;
					}
				};

				// schedule
				job.setRule( editor.schedulingRule );
				job.schedule();				
			}
		};
		a.setText(DiagramLayers.unscramble(""));
		a.setEnabled(type.isIDENavigable() && !editor.getEditor().isReadOnly());
		a.setImageDescriptor(DiagramImages.getInstance().getImageDescriptor(DiagramFigureList.decodeString("")));
		findMenu.add(a); }

		{ Action a = new Action() {
			@Override
			public void run() {
				Job job = new Job(DiagramUtilLabels.decodeString("")) {
					protected IStatus run(IProgressMonitor monitor) {
						// Counterpart of the previous subtype entry with the flag set to true.
						Set<IModelType> subtypes = type.getSubTypes(true);
						editor.addModelElements(subtypes.toArray(), location, false, DiagramUtilLabels.decodeString(""));
						monitor.done();
						return Status.OK_STATUS;
					}
				};

				job.setRule(editor.schedulingRule);
				job.schedule();
			}
		};
		a.setText(DiagramLayers.unscramble(""));
		a.setEnabled(type.isIDENavigable() && !editor.getEditor().isReadOnly());
		a.setImageDescriptor(DiagramImages.getInstance().getImageDescriptor(DiagramFigureList.decodeString("")));
		findMenu.add(a); }			

		{ Action a = new Action() {
			@Override
			public void run() {
				// Unlike its neighbours, this entry computes outward dependencies and adds them
				// directly inside run(), with no job or scheduling rule.
				Set<IModelType> dependencies = ProjectLookup.toTypes(type.getOutwardDependencies());
				editor.addModelElements(dependencies.toArray(), location, false, DiagramMessages.decodeString("") + type.getElementName());
			};
		};
		a.setText(DiagramLayers.unscramble(""));
		// Also disabled for binary types, on top of the usual navigability and read-only checks.
		a.setEnabled(type.isIDENavigable() && !editor.getEditor().isReadOnly() && !type.isBinary());
		a.setImageDescriptor(DiagramImages.getInstance().getImageDescriptor(DiagramFigureList.decodeString("")));
		findMenu.add(a); }

		{ Action a = new Action() {
			@Override
			public void run() {
				Job job = new Job(DiagramLayers.unscramble("")) {
					protected IStatus run(IProgressMonitor monitor) {
						// Inward dependencies already come back as a set of model types, so no
						// ProjectLookup.toTypes conversion is applied here.
						Set<IModelType> dependencies = type.getInwardDependencies();
						editor.addModelElements(dependencies.toArray(), location, false, ScrollSynchronizer.unscramble("") + type.getElementName());
						monitor.done();
						return Status.OK_STATUS;
					}
				};

				// schedule
				job.setRule(editor.schedulingRule);
				job.schedule();
			};
		};
		a.setText(DiagramLayers.unscramble(""));
		a.setEnabled(type.isIDENavigable() && !editor.getEditor().isReadOnly());
		a.setImageDescriptor(DiagramImages.getInstance().getImageDescriptor(DiagramFigureList.decodeString("")));
		findMenu.add(a); }

		{ Action a = new Action() {
			@Override
			public void run() {
				Job job = new Job(DiagramMessages.decodeString("")) {
					protected IStatus run(IProgressMonitor monitor) {
						List<IModelType> dependencies = new ArrayList<IModelType>();
						
						// Collects the contained type of every field's type reference; several
						// fields of the same type add that type more than once.
						for(IModelField field : type.getFields())
							dependencies.add(field.getTypeReference().getContainedType());
							
						// ProjectLookup.toTypes returns a Set, so repeated field types collapse to
						// a single entry under that set's equality before they reach the canvas.
						editor.addModelElements(ProjectLookup.toTypes(dependencies).toArray(), location, false, DiagramFigureList.decodeString("") + type.getElementName());
						monitor.done();
						return Status.OK_STATUS;
					}
				};

				job.setRule(editor.schedulingRule);
				job.schedule();
			};
		};
		a.setText(DiagramLayers.unscramble(""));
		a.setEnabled(!editor.getEditor().isReadOnly() && type.isIDENavigable());
		a.setImageDescriptor(DiagramImages.getInstance().getImageDescriptor(DiagramFigureList.decodeString("")));
		findMenu.add(a); }
			
		menuManager.add(findMenu);
		
		// Select *
		MenuManager selectMenu = new MenuManager(DiagramLayers.unscramble(""));
		
		{ Action a = new Action() {
			@Override
			public void run() {
				// SelectionFactory.create turns the set of model types into a selection the canvas
				// can apply.
				editor.selectItem(SelectionFactory.create(type.getSuperTypes(false)));
			};
		};
		a.setText(DiagramFigureList.decodeString(""));
		a.setEnabled(type.isIDENavigable());
		selectMenu.add(a); 
		} 
		
		{ Action a = new Action() {
			@Override
			public void run() {
				editor.selectItem(SelectionFactory.create(type.getSubTypes(false)));
			};
		};
		a.setText(DiagramLayers.unscramble(""));
		a.setEnabled(type.isIDENavigable());
		selectMenu.add(a); } 
		
		{ Action a = new Action() {
			@Override
			public void run() {
				editor.selectItem(SelectionFactory.create(ProjectLookup.toTypes(type.getOutwardDependencies())));
			};
		};
		a.setText(DiagramFigureList.decodeString(""));
		a.setEnabled(type.isIDENavigable());
		selectMenu.add(a); }
	
		{ Action a = new Action() {
			@Override
			public void run() {
				editor.selectItem(SelectionFactory.create(type.getInwardDependencies()));
			};
		};
		a.setText(DiagramLayers.unscramble(""));
		a.setEnabled(type.isIDENavigable());
		selectMenu.add(a); }

	
		{ Action a = new Action() {
			@Override
			public void run() {
				// Gathers every line attached to the figure; only ConnectionLine instances are
				// kept, and each one's target is cast to Figure for the selection.
				LineCollector collector = new LineCollector();
				figure.collectLines(collector);
				
				List<Figure> figures = new ArrayList<Figure>();
				for (Line next : collector.lines) {
					if (next instanceof ConnectionLine) {
						figures.add((Figure) next.getTarget());
					}
				}
				editor.selectItem(SelectionFactory.create(SelectionFactory.create(figures)));
			}
		};
		a.setText(DiagramFigureList.decodeString(""));
		// Needs a drawn figure, because run() calls figure.collectLines.
		a.setEnabled(figure != null && type.isIDENavigable());
		selectMenu.add(a); }
		
		menuManager.add(selectMenu);

		Action highlight = new Action() {
			@Override
			public void run() {
				// Removes the clicked figure from the diagram; the figure is cast to ElementFigure
				// to build the selection passed to removeFigures.
				editor.removeFigures(SelectionFactory.create((ElementFigure) figure));
			}
		};
		highlight.setText(DiagramLayers.unscramble(""));
		// Enabled only for top-level types that have a figure, in editors that are not read-only.
		highlight.setEnabled(figure != null && !editor.getEditor().isReadOnly() && type.isTopLevel());
		highlight.setImageDescriptor(DiagramImages.getInstance().getImageDescriptor(DiagramFigureList.decodeString("")));
		menuManager.add(highlight);
		
		menuManager.add(new Separator());		

		
		{ Action a = new Action() {
			@Override
			public void run() {
				// Scrolls the canvas so the figure becomes visible within the current region.
				figure.reveal(editor.getCurrentRegion());
			}
		};
		a.setText(DiagramLayers.unscramble(""));
		a.setImageDescriptor(DiagramImages.getInstance().getImageDescriptor(DiagramFigureList.decodeString("")));
		// Revealing moves the viewport, so the entry is disabled while the viewport is locked.
		a.setEnabled(figure != null && editor.isViewportUnlocked());
		menuManager.add(a); }



	}

	/**
	 * Adds actions for a member figure: callers (for methods only), open in editor, open type
	 * hierarchy, the show-view action and a submenu of JDT reference searches.
	 */
	private void addElementActions(final ElementFigure element) {
		// Callers exist only for methods, so fields and other members never get this entry.
		if (element.getModelMember() instanceof IModelMethod) {
			Action showCallers = new Action() {
				@Override
				public void run() {
					IModelMethod method = (IModelMethod) element.getModelMember();
					Set<IModelType> types = new HashSet<IModelType>();
					// The HashSet keeps each declaring type once, even when it has several calling
					// methods.
					for (IModelMethod m : method.getCallers(null))
						types.add(m.getDeclaringType());
	
					// New caller types are placed 150 units right of and below the click; for
					// example, a click at (100, 40) passes (250, 190).
					editor.addModelElements(types.toArray(), location.add(new Size2(150.0, 150.0)), false, LoadCancelledException.decodeString("") + method.getElementName());
				};
			};
			showCallers.setText(DiagramLayers.unscramble(""));
			showCallers.setImageDescriptor(DiagramImages.getInstance().getImageDescriptor(DiagramFigureList.decodeString("")));
			menuManager.add(showCallers);
		}

		Action openAction = new Action() {
			@Override
			public void run() {
				ProjectLookup.open(element.getModelMember());
			};
		};
	
		openAction.setText(DiagramLayers.unscramble(""));
		openAction.setImageDescriptor(DiagramImages.getInstance().getImageDescriptor(DiagramFigureList.decodeString("")));
		openAction.setEnabled(element.getModelMember().isIDENavigable());
		menuManager.add(openAction);

		Action hierarchyAction = new Action() {
			@Override
			public void run() {
				// The model member is converted to its JDT element so the JDT type hierarchy view
				// opens it in the editor's workbench window.
				OpenTypeHierarchyUtil.open(new IJavaElement[] { JavaElementUtil.toJavaElement(element.getModelMember()) }, editor.getEditor().getSite().getWorkbenchWindow());
			}

		};
		hierarchyAction.setText(DiagramLayers.unscramble(""));
		hierarchyAction.setImageDescriptor(DiagramImages.getInstance().getImageDescriptor(DiagramFigureList.decodeString("")));
		hierarchyAction.setEnabled(element.getModelMember().isIDENavigable());

		menuManager.add(hierarchyAction);
		
		// Only the enablement is set here; the action's label and behaviour come from
		// ShowViewAction itself.
		Action showViewAction = new ShowViewAction();
		showViewAction.setEnabled(element.getModelMember().isIDENavigable());
		menuManager.add(showViewAction);

		if (element.getModelMember() != null) {
			// Submenu of JDT reference searches. Each one is built for the editor's site, so it
			// searches whatever that site's selection provider reports, and it is enabled only for
			// navigable members.
			MenuManager referencesMenu = new MenuManager(DiagramLayers.unscramble(""));
			menuManager.add(referencesMenu);

			FindReferencesAction findReferences = new FindReferencesAction(editor.getEditor().getSite());
			findReferences.setEnabled(element.getModelMember().isIDENavigable());
			referencesMenu.add(findReferences);

			FindReferencesInProjectAction findReferencesInProject = new FindReferencesInProjectAction(editor.getEditor().getSite());
			findReferencesInProject.setEnabled(element.getModelMember().isIDENavigable());
			referencesMenu.add(findReferencesInProject);

			FindReferencesInHierarchyAction findReferencesInHierarchy = new FindReferencesInHierarchyAction(editor.getEditor().getSite());
			findReferencesInHierarchy.setEnabled(element.getModelMember().isIDENavigable());
			referencesMenu.add(findReferencesInHierarchy);

			// Separates the three general reference searches from the read-references search.
			referencesMenu.add(new Separator());

			FindReadReferencesInWorkingSetAction findReadReferences = new FindReadReferencesInWorkingSetAction(editor.getEditor().getSite());
			findReadReferences.setEnabled(element.getModelMember().isIDENavigable());
			referencesMenu.add(findReadReferences);
		}
	}

	/**
	 * Only stores its arguments; the menu is filled later by fillContextMenu.
	 */
	public DiagramContextMenu(IMenuManager menuManager, DiagramCanvas editor, Point2 location) {
		this.menuManager = menuManager;
		this.editor = editor;
		this.location = location;		
	}

	/**
	 * Adds actions for a box showing a member's type reference: add the referenced type, reveal it
	 * if already drawn, open it, open its hierarchy, and reveal it in the Package Explorer.
	 */
	private void addContainedTypeActions(final TypeBox box) {
		// Looked up once, while the menu is built, so that exactly one of the add and reveal
		// entries is enabled.
		final Figure existing = editor.getDiagramModel().findFigure(box.reference.getContainedType());

		Action addOnCanvas = new Action() {
			@Override
			public void run() {
				editor.addModelElements(new Object[] { box.reference.getContainedType() }, location, false, DiagramXmlWriter.decodeString("") + box.reference.getContainedType().getElementName());
			}
		};
		addOnCanvas.setText(DiagramFigureList.decodeString("") + box.reference.getContainedType().getElementName());
		addOnCanvas.setImageDescriptor(DiagramImages.getInstance().getImageDescriptor(DiagramLayers.unscramble("")));
		// Adding is offered only when the type is not yet on the diagram. Navigability is checked
		// on the raw type here, while the other entries check the contained type.
		addOnCanvas.setEnabled(existing == null && box.reference.getRawType().isIDENavigable());
		menuManager.add(addOnCanvas);

		Action revealOnCanvas = new Action() {
			@Override
			public void run() {
				// Looked up again at click time, because the diagram can change between building
				// the menu and choosing the entry; if the figure is gone, nothing happens.
				Figure existing = editor.getDiagramModel().findFigure(box.reference.getContainedType());

				if (existing == null)
					return;

				existing.reveal(editor.getCurrentRegion());
				// After scrolling to the figure, it is also selected so it stands out.
				editor.selectItem(SelectionFactory.create(existing));
			}
		};

		revealOnCanvas.setText(DiagramFigureList.decodeString("") + box.reference.getContainedType().getElementName());
		revealOnCanvas.setImageDescriptor(DiagramImages.getInstance().getImageDescriptor(DiagramLayers.unscramble("")));
		revealOnCanvas.setEnabled(existing != null);
		menuManager.add(revealOnCanvas);

		Action open = new Action() {
			@Override
			public void run() {
				ProjectLookup.open(box.reference.getContainedType());
			}
		};
		open.setText(DiagramFigureList.decodeString("") + box.reference.getContainedType().getElementName());
		open.setImageDescriptor(DiagramImages.getInstance().getImageDescriptor(DiagramLayers.unscramble("")));
		open.setEnabled(box.reference.getContainedType().isIDENavigable());
		menuManager.add(open);

		Action openTypeHierarchy = new Action() {
			@Override
			public void run() {
				OpenTypeHierarchyUtil.open(new IJavaElement[] { JavaElementUtil.toJavaElement(box.reference.getContainedType()) }, editor.getEditor().getSite().getWorkbenchWindow());
			}
		};
		openTypeHierarchy.setText(DiagramFigureList.decodeString(""));
		openTypeHierarchy.setImageDescriptor(DiagramImages.getInstance().getImageDescriptor(DiagramLayers.unscramble("")));
		openTypeHierarchy.setEnabled(box.reference.getContainedType().isIDENavigable());
		menuManager.add(openTypeHierarchy);

		Action revealInPackageExplorer = new Action() {
			@Override
			public void run() {
				// Opens or activates the Package Explorer in the active perspective before asking
				// it to reveal the type's JDT element.
				PackageExplorerPart explorerPart = PackageExplorerPart.openInActivePerspective();
				explorerPart.tryToReveal(JavaElementUtil.toJavaElement(box.reference.getContainedType()));
			}
		};
		revealInPackageExplorer.setText(DiagramFigureList.decodeString(""));
		revealInPackageExplorer.setEnabled(box.reference.getContainedType().isIDENavigable());
		revealInPackageExplorer.setImageDescriptor(DiagramImages.getInstance().getImageDescriptor(DiagramLayers.unscramble("")));
		menuManager.add(revealInPackageExplorer);
	}

	/**
	 * Adds entries for a connection line: reveal its target, reveal its source, and show the line
	 * as an overlay.
	 */
	private void addLineActions(final Line line) {
		// Runs while the menu is being built, not when an entry is chosen, so right-clicking a
		// line immediately selects its source figure.
		editor.selectItem(SelectionFactory.create((ElementFigure) line.getSource()));

		Action revealTarget = new Action() {
			@Override
			public void run() {
				// Passes whatever reveal returns for the target to the canvas selection; the next
				// line then selects the target figure explicitly.
				line.getSource().canvas.selectItem(line.getTarget().reveal(editor.getCurrentRegion()));
				line.getSource().canvas.selectItem(SelectionFactory.create((ElementFigure) line.getTarget()));
			}
		};
		revealTarget.setText(DiagramFigureList.decodeString("") + line.getTarget().getModelType().getElementName() + DiagramLayers.unscramble(""));
		menuManager.add(revealTarget);

		Action revealSource = new Action() {
			@Override
			public void run() {
				line.getSource().canvas.selectItem(line.getSource().reveal(editor.getCurrentRegion()));
			}
		};

		// Stays empty unless the source is an element figure with a non-empty name, in which case
		// the source entry's label gets a name part.
		String name = "";
		if (line.getSource() instanceof ElementFigure) {
			IModelMember member = ((ElementFigure) line.getSource()).getModelMember();
			String memberName;

			// Fields are named with their declaring type's name in front, joined by a separator
			// string; other members use only their own name.
			if (member instanceof IModelField) {
				memberName = member.getDeclaringType().getElementName() + DiagramFigureList.decodeString("") + member.getElementName();
			} else {
				memberName = member.getElementName();
			}

			if (memberName != null && memberName.length() > 0)
				name = DiagramLayers.unscramble("") + memberName + DiagramFigureList.decodeString("");
		}

		revealSource.setText(DiagramLayers.unscramble("") + name);
		menuManager.add(revealSource);

		Action showLines = new Action() {
			@Override
			public void run() {
				line.getSource().canvas.selectItem(line.getSource().reveal(editor.getCurrentRegion()));
				// Reveals the source first, then installs a LineOverlay for this one line on the
				// source figure's canvas.
				line.getSource().canvas.setOverlay(new LineOverlay(line, null), 0L);
			}
		};
		
		showLines.setText(DiagramFigureList.decodeString(""));
		menuManager.add(showLines);
	}

	/**
	 * Dispatches on the runtime type of the clicked object. The checks are independent rather than
	 * else-if, so an object matching several of them gets each matching group of actions, in the
	 * order written.
	 */
	public void fillContextMenu(final Object figure) {
		if (figure instanceof Figure) { // type figure
			addTypeActions((Figure) figure, ((Figure) figure).getModelType());
		}
		
		if (figure instanceof IModelType) { // java type
			// A model type picked outside a figure may not be drawn; findFigure can then return
			// null, and addTypeActions disables the entries that need a figure.
			addTypeActions(editor.getDiagramModel().findFigure((IModelType) figure), (IModelType) figure);
		}
		
		if (figure instanceof ElementFigure) { // field/method/whatever
			addElementActions((ElementFigure) figure);
		}
		
		if (figure instanceof Line) { // connection
			addLineActions((Line) figure);
		}
		
		if (figure instanceof TypeBox) { // field/method type
			addContainedTypeActions((TypeBox) figure);
		}
	}
}
