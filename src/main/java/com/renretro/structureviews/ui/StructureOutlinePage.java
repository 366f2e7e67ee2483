/*
 * Shows the types on one DiagramCanvas as a flat outline tree and keeps its selection in step with
 * the diagram in both directions. The constructor subscribes the page to the MODEL_CHANGED and
 * SELECTION_CHANGED buses, and dispose unsubscribes it. eventHappened refreshes the tree on model
 * changes and copies diagram selections into the tree on the display thread. Tree selections go
 * the other way through the viewer's selection listener, and suppressSelectionEvents plus the
 * event source check keep a change from echoing back. Key presses and the context menu move focus
 * to the same diagram before acting on it.
 */
package com.renretro.structureviews.ui;

import com.renretro.core.events.DiagramEventListener;
import com.renretro.core.events.DiagramEvent;
import com.renretro.core.events.EventBus;
import com.renretro.figures.common.boxes.FigureWithModelElement;
import com.renretro.figures.common.drawing.util.Point2;
import com.renretro.figures.common.selection.Selection;
import com.renretro.figures.common.selection.SelectionFactory;
import com.renretro.model.api.util.JavaElementUtil;
import com.renretro.model.common.members.IModelMember;
import com.renretro.model.common.members.IModelType;
import com.renretro.model.common.util.Log;
import com.renretro.structureviews.contextmenu.DiagramContextMenu;
import com.renretro.structureviews.diagram.DiagramCanvas;
import com.renretro.structureviews.diagram.DiagramSelectionEvent;
import com.renretro.structureviews.diagram.ScrollSynchronizer;
import com.renretro.structureviews.io.LoadCancelledException;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.action.IMenuListener;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.viewers.IColorProvider;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.KeyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.ui.views.contentoutline.ContentOutlinePage;

public class StructureOutlinePage extends ContentOutlinePage implements DiagramEventListener {

    /**
     * The second argument is the bus the event arrived on, used as the event kind; both branches
     * defer their work with asyncExec so it runs on the UI thread, whatever thread posted the
     * event.
     */
    public void eventHappened(final DiagramEvent event, final EventBus eventType) {
        // Events can arrive before createControl has run or after the tree is disposed, and both
        // cases are ignored.
        if (getControl() == null)
            return;
        if (getControl().isDisposed())
            return;
        if (eventType == EventBus.MODEL_CHANGED)
            if (!getTreeViewer().getTree().isDisposed())
                getControl().getDisplay().asyncExec(new Runnable() {
                    public void run() {
                        // Checked again because the tree can be disposed between posting the
                        // runnable and running it.
                        if (!getTreeViewer().getTree().isDisposed()) {
                            getTreeViewer().refresh();
                        }
                    }
                });
        // A model change falls through to here and stops, since it is not a selection change.
        if (eventType != EventBus.SELECTION_CHANGED)
            return;
        // Selections that this page itself passed to the diagram are skipped, so they are not
        // copied back into the tree.
        if (event.source == this)
            return;
        getControl().getDisplay().asyncExec(new Runnable() {
            public void run() {
                // The cast assumes every SELECTION_CHANGED event is a DiagramSelectionEvent.
                Selection selection = ((DiagramSelectionEvent) event).selection;
                // setSelection on the viewer fires its selection listener synchronously; the flag
                // makes that listener return at once, and the finally block clears the flag even
                // if setSelection throws.
                suppressSelectionEvents = true;
                try {
                    IStructuredSelection sel = new StructuredSelection(selection.getObjects());
                    getTreeViewer().setSelection(sel);
                } finally {
                    suppressSelectionEvents = false;
                }
            }
        });

    }

    // set while the tree selection is updated from the diagram, so that it is not sent back
    private boolean suppressSelectionEvents = false;

    /**
     * The single diagram this page shows; it is also the viewer's input and the tree's root
     * element.
     */
    final DiagramCanvas diagram;

    @Override
    public void createControl(final Composite parent) {
        super.createControl(parent);

        // Installed here so that the selection listener below, which publishes through
        // getSite().getSelectionProvider(), reaches this provider.
        getSite().setSelectionProvider(new DiagramSelectionProvider());

        // F5 lays out the diagram, Delete and Backspace delete the selection
        getControl().addKeyListener(new KeyListener() {

            public void keyReleased(final KeyEvent e) {
            }

            public void keyPressed(final KeyEvent e) {
                if (e.keyCode == SWT.F5) {
                    diagram.setFocus();
                    diagram.startLayout(true, false, false, null);
                }
                if (e.keyCode == SWT.DEL || e.keyCode == SWT.BS) {
                    diagram.setFocus();
                    diagram.getNavigator().removeSelectedFigures();
                }
            }

        });

        final TreeViewer viewer = getTreeViewer();
        {
            viewer.setContentProvider(new ITreeContentProvider() {
                public void dispose() {
                }

                // The tree has two levels: the diagram is the root and every other element hangs
                // directly under it.
                public Object getParent(final Object element) {
                    if (element == diagram) {
                        return null;
                    }
                    return diagram;
                }

                public boolean hasChildren(final Object element) {
                    if (element == diagram) {
                        return true;
                    }
                    return false;
                }

                public void inputChanged(final Viewer viewer, final Object oldInput, final Object newInput) {
                }

                public Object[] getElements(final Object inputElement) {
                    return getChildren(inputElement);
                }

                // Any element other than the diagram returns null here; hasChildren returns false
                // for those elements, so the viewer does not ask for their children.
                public Object[] getChildren(final Object parentElement) {
                    if (parentElement != diagram)
                        return null;
                    // Model elements are listed in the order sortedFigures gives; each entry must
                    // be a FigureWithModelElement or the cast throws.
                    List children = diagram.getDiagramModel().sortedFigures();
                    List<Object> rval = new ArrayList<Object>();
                    for (Object lo : children) {
                        rval.add(((FigureWithModelElement) lo).getModel());
                    }
                    return rval.toArray();
                }
            });
        }
        // Supplies the icon, text and colour for each outline row; rows that are not types get a
        // blank image.
        class OutlineLabelProvider extends LabelProvider implements IColorProvider {

            /**
             * Created lazily on first need, shared by all non-type rows, and released in dispose.
             */
            private Image placeholderImage = null;

            @Override
            public Image getImage(final Object value) {
                if (value instanceof IModelType) {
                    return DiagramCanvas.getMemberImage((IModelType) value);
                }
                if (placeholderImage == null) {
                    // A 1 by 1 pixel image on the default display.
                    placeholderImage = new Image(Display.getDefault(), 1, 1);
                }
                return placeholderImage;
            }

            /**
             * String rows are drawn red and types whose figure is dimmed are drawn gray; null
             * keeps the tree's default colour, including for types with no figure.
             */
            public Color getForeground(final Object value) {
                if (value instanceof String) {
                    return com.swtdesigner.SWTResourceManager.getColor(SWT.COLOR_RED);
                }
                if (value instanceof IModelType) {
                    IModelMember member = (IModelType) value;
                    FigureWithModelElement figure = diagram.getDiagramModel().findFigure(member);
                    if (figure == null)
                        return null;
                    if (figure.isDimmed())
                        return com.swtdesigner.SWTResourceManager.getColor(SWT.COLOR_GRAY);
                }
                return null;
            }

            public Color getBackground(final Object element) {
                return null;
            }

            @Override
            public String getText(final Object value) {
                if (value instanceof String) {
                    return (String) value;
                }
                if (value instanceof IModelType) {
                    return ((IModelType) value).getParameterizedName(false);
                }
                // Unexpected element kinds are logged and still shown by their toString.
                String message = ScrollSynchronizer.decode("") + value;
                Log.error(message, 83);
                return value.toString();
            }

            /**
             * The placeholder image is an OS resource, so it is freed here when the viewer
             * disposes the provider.
             */
            @Override
            public void dispose() {
                super.dispose();
                if (placeholderImage != null)
                    placeholderImage.dispose();

            }

        }
        viewer.setLabelProvider(new OutlineLabelProvider());
        // Setting the diagram as input makes getElements return the diagram's children as the top
        // rows.
        viewer.setInput(diagram);

        viewer.addSelectionChangedListener(new ISelectionChangedListener() {

            /**
             * Propagate the selection change event to the Diagram
             */
            public void selectionChanged(final SelectionChangedEvent event) {
                if (suppressSelectionEvents)
                    return;
                ISelection selection = event.getSelection();
                if (selection instanceof IStructuredSelection) {
                    {
                        // Every selected element is cast to IModelType, so the tree must hold only
                        // types.
                        ArrayList<IModelType> sel = new ArrayList<IModelType>();
                        IModelType lastSelected = null;
                        for (Object s : ((IStructuredSelection) selection).toArray()) {
                            sel.add((IModelType) s);
                            lastSelected = (IModelType) s;
                        }
                        // This page is passed as the source, which eventHappened compares against
                        // to skip the echoed event.
                        diagram.setSelection(StructureOutlinePage.this, SelectionFactory.createSelection(sel));
                        // A single navigable type is published to the site as its Java type, and a
                        // single non-navigable type leaves the site selection unchanged; an empty
                        // or multiple selection clears it.
                        if (sel.size() == 1) {
                            if (sel.get(0).isIDENavigable()) {
                                getSite().getSelectionProvider().setSelection(
                                    new StructuredSelection(JavaElementUtil.toJavaType(sel.get(0))));
                            }
                        } else {
                            getSite().getSelectionProvider().setSelection(new StructuredSelection());
                        }
                        // highlight the figure of the last selected type
                        if (lastSelected != null) {
                            FigureWithModelElement figure = diagram.getDiagramModel().findFigure(lastSelected);
                            if (figure != null) {
                                figure.reveal(diagram.getCurrentRegion());
                            }
                        }

                    }
                }
            }
        });

        // widgetDefaultSelected fires on a double-click or Enter in the tree.
        viewer.getTree().addSelectionListener(new SelectionAdapter() {

            @Override
            public void widgetDefaultSelected(final SelectionEvent e) {
                // Events that carry no tree item are ignored.
                if (e.item == null)
                    return;
                if (!(e.item instanceof TreeItem))
                    return;
                Object aValue = ((TreeItem) e.item).getData();
                if (aValue instanceof IModelType) {
                    // Any other item data is only logged.
                    diagram.refreshType((IModelType) aValue);

                } else {
                    Log.error(LoadCancelledException.decode(""), 82);
                }
            }

        });
        {
            final MenuManager menuMgr = new MenuManager();
            // The menu is emptied before each showing, so menuAboutToShow rebuilds it for the
            // current item.
            menuMgr.setRemoveAllWhenShown(true);
            menuMgr.addMenuListener(new IMenuListener() {
                public void menuAboutToShow(final IMenuManager manager) {

                    // The cursor position is turned into tree coordinates to find the row under
                    // it; over empty space the item is null and the menu is built for the diagram
                    // as a whole.
                    Point cursorLocation = viewer.getControl().getDisplay().getCursorLocation();
                    Point controlLocation = viewer.getControl().toControl(cursorLocation);
                    TreeItem item = ((Tree) viewer.getControl()).getItem(controlLocation);
                    Object value = null;
                    if (item != null) {
                        value = item.getData();
                        // and select the item
                        viewer.setSelection(new StructuredSelection(value));
                    }

                    // the command stack state is restored once the menu is filled
                    boolean oldCommandStackState = diagram.getCommandStack().isEnabled();

                    // centre of the diagram, in diagram coordinates
                    Point2 location = new Point2(diagram.getSize().x / 2, diagram.getSize().y / 2);
                    // For an 800 by 600 canvas the point starts as (400, 300) in view coordinates,
                    // and the viewport then maps it into diagram coordinates, for example to
                    // account for scrolling.
                    location = diagram.getViewport().toDiagramPoint(location);

                    diagram.setFocus();
                    // A type gets the type-specific context menu; anything else, including no item
                    // at all, gets the diagram's own menu.
                    if (value instanceof IModelType) {
                        new DiagramContextMenu(manager, diagram, location).fillContextMenu(value);
                    } else {
                        diagram.fillContextMenu(manager, location, false);
                    }
                    diagram.getCommandStack().setEnabled(oldCommandStackState);

                }
            });

            Menu menu = menuMgr.createContextMenu(viewer.getControl());
            viewer.getControl().setMenu(menu);
        }

    }

    /**
     * A structure outline is used with a single diagram
     * 
     * @param diagram_
     *            The diagram whose structure is shown in the outline
     */
    StructureOutlinePage(final DiagramCanvas diagram_) {
        this.diagram = diagram_;
        // Listening starts at construction, before createControl has run, which is why
        // eventHappened checks for a missing control.
        EventBus.MODEL_CHANGED.addListener(this);
        EventBus.SELECTION_CHANGED.addListener(this);
    }

    @Override
    public void dispose() {
        // The page is unsubscribed before the controls are disposed, so no new events reach it
        // afterwards.
        EventBus.MODEL_CHANGED.removeListener(this);
        EventBus.SELECTION_CHANGED.removeListener(this);
        super.dispose();
    }

}
