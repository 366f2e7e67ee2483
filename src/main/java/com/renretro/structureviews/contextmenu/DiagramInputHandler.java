/*
 * Routes SWT mouse, wheel, key, focus and context-menu events on a diagram canvas through one
 * interaction-mode state machine, and turns them into controller request objects passed to
 * canvas.execute. A press (beginMouseDown) picks a mode from the modifiers and from whether the
 * diagram consumed the PressRequest. Pointer moves (updateDrag) then pan the view, track a
 * rubber-band rectangle or send drag requests, and the release (endDrag) commits the gesture and
 * returns to an idle or armed mode. The same mode field gates hover, double-click, deletion, the
 * context menu and an incremental type-to-search, and paint draws rectangle feedback for the two
 * rectangle modes. The fields anchorPoint, dragSource and pendingPoint live from a press until
 * mouseUp clears them.
 */
package com.renretro.structureviews.contextmenu;

import com.renretro.figures.common.boxes.SearchMatch;
import com.renretro.figures.common.controller.ActiveCheck;
import com.renretro.figures.common.controller.CancelRequest;
import com.renretro.figures.common.controller.ClickRequest;
import com.renretro.figures.common.controller.ContextMenuRequest;
import com.renretro.figures.common.controller.CreateRequest;
import com.renretro.figures.common.controller.DoubleClickRequest;
import com.renretro.figures.common.controller.DragRequest;
import com.renretro.figures.common.controller.FeedbackRequest;
import com.renretro.figures.common.controller.HoverRequest;
import com.renretro.figures.common.controller.MoveRequest;
import com.renretro.figures.common.controller.NavigateRequest;
import com.renretro.figures.common.controller.PointerRequest;
import com.renretro.figures.common.controller.PressRequest;
import com.renretro.figures.common.controller.ResizeRequest;
import com.renretro.figures.common.controller.SearchRequest;
import com.renretro.figures.common.drawing.util.Dimension2;
import com.renretro.figures.common.drawing.util.Direction;
import com.renretro.figures.common.drawing.util.Point2;
import com.renretro.figures.common.drawing.util.PointSpan;
import com.renretro.figures.common.drawing.util.Viewport;
import com.renretro.structureviews.diagram.DiagramCanvas;
import com.renretro.structureviews.diagram.ScrollSynchronizer;
import com.renretro.structureviews.diagram.util.BackgroundCanvas;
import com.renretro.structureviews.diagram.util.DiagramUtilLabels;
import com.renretro.structureviews.diagram.util.Painter;
import com.renretro.structureviews.io.DiagramExporter;
import com.renretro.structureviews.ui.DiagramEditorContributor;
import com.renretro.structureviews.ui.FilePropertySource;
import com.renretro.structureviews.ui.actions.NextFigureAction;
import com.renretro.structureviews.ui.actions.PreviousFigureAction;

import java.util.List;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.Separator;
import org.eclipse.jface.action.IMenuListener;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.FocusListener;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.KeyListener;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseListener;
import org.eclipse.swt.events.MouseMoveListener;
import org.eclipse.swt.events.MouseTrackListener;
import org.eclipse.swt.graphics.Cursor;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Menu;

/*
 * Handles mouse input, key strokes and context menu requests on the diagram canvas and turns them into controller requests.
 */

public class DiagramInputHandler implements MouseListener, FocusListener, KeyListener, MouseMoveListener, MouseTrackListener, Listener, Painter {
    /**
     * Source of every event handled here and target of every request; the constructor registers
     * this handler on it.
     */
    private final DiagramCanvas canvas;
    /**
     * Outside search mode, the left and right arrow keys run these two actions.
     */
    private final Action nextFigureAction = new NextFigureAction();
    private final Action previousFigureAction = new PreviousFigureAction();
    /**
     * Current gesture state; most handlers check it first and ignore input unless it is IDLE, so a
     * mode left non-idle blocks hover, double-click, deletion and context-menu contents until ESC
     * or a release resets it.
     */
    private InteractionMode mode = InteractionMode.IDLE;
    /**
     * Control-space point of the current press; used for the 4-unit drag threshold, pan deltas and
     * one rectangle corner, and set to null by mouseUp.
     */
    private Point2 anchorPoint;
    /**
     * Model-space point of the press, passed to the drag, move, create and feedback requests.
     */
    private Point2 dragSource;
    /**
     * Latest control point during CREATING; paint draws the rectangle from anchorPoint to this
     * point.
     */
    private Point2 pendingPoint;
    /**
     * Last end point returned by Viewport.resize; used to skip redraws when it has not changed,
     * and as paint's second corner in RESIZING.
     */
    private Point2 resizeEnd;
    /**
     * True after a press was sent to the diagram as a PressRequest, until release or focus loss;
     * while false, IDLE moves are treated as plain pointer motion with hit testing.
     */
    private boolean pressed;
    /**
     * Last pointer position in model coordinates, refreshed by hover, drag, press, release and
     * context menu; read through getModelPoint.
     */
    private Point2 modelPoint;

    /**
     * Search state: results of the last SearchRequest, the typed text, and the index of the match
     * currently shown; startSearch and leaving search reset all three.
     */
    private List<SearchMatch> matches;
    private String searchText;
    private int matchIndex;
    /**
     * Viewport snapshot taken at the press of a pan; each move applies the whole distance since
     * the press to this snapshot instead of adding up per-event steps.
     */
    private Viewport pressViewport;
    /**
     * Created on first need and shared by hit-test hover, Alt-panning and the hand tool; only
     * disposeCursor frees it.
     */
    private org.eclipse.swt.graphics.Cursor handCursor;

    @Override
    public void keyReleased(KeyEvent e) {
        // Not used
    }

    /**
     * Always records the model point, but only in IDLE sends a HoverRequest carrying the box under
     * the pointer in the current region; Ctrl and Command both set the same modifier flag.
     */
    public void mouseHover(MouseEvent e) {
        Point2 controlPoint = new Point2(e.x, e.y);
        modelPoint = canvas.getViewport().toModel(controlPoint);
        if (mode != InteractionMode.IDLE) {
            return;
        }
        int modifiers = e.stateMask;
        boolean ctrl = (modifiers & SWT.CTRL) != 0;
        boolean command = (modifiers & SWT.COMMAND) != 0;

        canvas.execute(new HoverRequest(controlPoint, canvas.getViewport(), ctrl || command, canvas.getDiagramModel().findBoxAt(modelPoint, canvas.getCurrentRegion()),
                canvas.getCurrentRegion()));
    }

    /**
     * Registers this one object for every listener interface it implements, plus the vertical
     * wheel through the untyped Listener, builds the context menu and adds itself as a painter.
     */
    public DiagramInputHandler(DiagramCanvas canvas) {
        this.canvas = canvas;

        canvas.addMouseListener(this);
        canvas.addFocusListener(this);
        canvas.addKeyListener(this);
        canvas.addMouseMoveListener(this);
        canvas.addMouseTrackListener(this);
        canvas.addListener(SWT.MouseVerticalWheel, this);

        createContextMenu();

        canvas.addPainter(this);
    }

    /**
     * Returns to IDLE but keeps an armed hand tool, so a toggled hand-scroll mode survives a
     * reset; also clears the status line.
     */
    public void reset() {
        if (mode != InteractionMode.HAND_ARMED) {
            mode = InteractionMode.IDLE;
        }
        canvas.setStatus(null);
    }

    /**
     * setRemoveAllWhenShown empties the manager before each showing, so the listener rebuilds the
     * items every time through the ContextMenuRequest, whose DiagramContextMenu wraps this manager
     * and the model point under the cursor.
     */
    private void createContextMenu() {
        MenuManager manager = new MenuManager();
        manager.setRemoveAllWhenShown(true);
        manager.addMenuListener(new IMenuListener() {

            public void menuAboutToShow(IMenuManager manager) {
                // During a gesture or search the listener adds nothing, so the menu comes up with
                // no items.
                if (mode != InteractionMode.IDLE && mode != InteractionMode.HAND_ARMED) {
                    return;
                }
                // The menu callback carries no position, so the display's cursor location is
                // mapped into canvas coordinates; a cursor at display (500,300) over a canvas
                // whose origin is at (400,200) gives control point (100,100).
                Point mousePos = canvas.getDisplay().getCursorLocation();
                Point controlPoint = canvas.toControl(mousePos);
                
                Point2 controlPoint2 = new Point2(controlPoint.x, controlPoint.y);
                modelPoint = canvas.getViewport().toModel(controlPoint2);
                ContextMenuRequest mr = new ContextMenuRequest(controlPoint2, canvas.getViewport(),
                        new DiagramContextMenu(manager, canvas, canvas.getViewport().toModel(controlPoint2)), canvas.getCurrentRegion());
                canvas.execute(mr);

                manager.add(new Separator());

            }
        });
        Menu menu = manager.createContextMenu(canvas);
        canvas.setMenu(menu);
    }

    /**
     * Clears the overlay, publishes the canvas file as the editor site's selection, and dispatches
     * an ActiveCheck through the model; a layout starts only if some receiver set it active.
     */
    public void focusGained(FocusEvent e) {
        canvas.setOverlay(null, 0L);
        canvas.getEditor().getSite().getSelectionProvider().setSelection(new StructuredSelection(new FilePropertySource(canvas.getFile())));
        ActiveCheck ac = new ActiveCheck();
        canvas.getDiagramModel().dispatch(ac);
        if (ac.active) {
            canvas.startLayout(true, false, false, null);
        }
    }

    /**
     * Returns the text only while searching; in any other mode it returns null even if searchText
     * still holds a value.
     */
    public String getSearchText() {
        if (mode == InteractionMode.SEARCHING) {
            return searchText;
        }
        return null;
    }

    public void mouseExit(MouseEvent e) {
        canvas.setOverlay(null, 0L);
    }

    /**
     * The release may go to another control after focus is lost, so pressed is dropped here to
     * keep later moves from being handled as a button-down drag.
     */
    public void focusLost(FocusEvent e) {
        pressed = false;
    }

    /**
     * Used for ESC. Rectangle and move gestures go to ABORTED instead of IDLE, so updateDrag
     * ignores further moves and endDrag swallows the pending release; only MOVING also sends a
     * CancelRequest. Hand modes untoggle the contributor's hand-scroll action, search or idle
     * reactivates the canvas, and any other mode (for example PANNING or DEACTIVATED) sends a
     * CancelRequest and goes idle.
     */
    void cancelInteraction() {
        if (mode == InteractionMode.RESIZING || mode == InteractionMode.CREATING || mode == InteractionMode.MOVING) {
            if (mode == InteractionMode.MOVING) {
                canvas.execute(new CancelRequest());
            }
            mode = InteractionMode.ABORTED;
            canvas.scheduleRedraw();
        } else if (mode == InteractionMode.HAND_ARMED || mode == InteractionMode.HAND_SCROLLING) {
            ((DiagramEditorContributor)canvas.getEditor().getEditorSite().getActionBarContributor()).selectHandScrollAction(false);
            mode = InteractionMode.IDLE;
        } else {
            if (mode == InteractionMode.SEARCHING || mode == InteractionMode.IDLE) {
                mode = InteractionMode.IDLE;
                canvas.activate();
            } else {
                canvas.execute(new CancelRequest());
                mode = InteractionMode.IDLE;
            }
        }
        // The cursor and status are cleared on every path, including the hand cursor left from
        // Alt-panning.
        canvas.setCursor(null);
        canvas.setStatus(DiagramUtilLabels.localize(""));
    }

    /**
     * Moves closer than 4 units to the press are dropped before anything else; for example, a
     * press at (10,10) followed by a move to (12,11) does nothing. With no press under way
     * anchorPoint is null, so plain pointer motion always passes this check.
     */
    public void updateDrag(Point2 controlPoint, boolean ctrl, boolean shift) {
        if (anchorPoint != null && anchorPoint.distanceTo(controlPoint) < 4) {
            return;
        }

        modelPoint = canvas.getViewport().toModel(controlPoint);

        // After a cancel, moves are ignored until the release puts the mode back to IDLE.
        if (mode == InteractionMode.ABORTED) {
            return;
        }
        if (mode == InteractionMode.CREATING) {
            pendingPoint = controlPoint;
            canvas.scheduleRedraw();
        } else if (mode == InteractionMode.RESIZING) {
            // Viewport.resize maps the press point and pointer to an end point for the canvas
            // size; an unchanged result returns early to avoid a redundant redraw.
            Dimension2 size = new Dimension2(canvas.getBounds().width, canvas.getBounds().height);
            Point2 resizeEnd = canvas.getViewport().resize(anchorPoint, controlPoint, size);
            if (resizeEnd.equals(this.resizeEnd)) {
                return;
            }
            this.resizeEnd = resizeEnd;
            canvas.scheduleRedraw();
        } else if (mode == InteractionMode.HAND_SCROLLING || mode == InteractionMode.PANNING) {
            if (canvas.getCursor() != handCursor) {
                canvas.setCursor(handCursor);
            }
            // Panning recomputes the view from the press snapshot and the total delta; setViewport
            // gets false, false here, while endDrag commits the final view with true, true.
            Dimension2 panDistance = anchorPoint.deltaTo(controlPoint);
            Viewport vp = pressViewport.viewportFor(panDistance);
            canvas.setViewport(vp, false, false);
        } else if (pressed) {
            if (mode == InteractionMode.IDLE) {
                if (!shift) {
                    mode = InteractionMode.MOVING;
                    canvas.setOverlay(null, 0L);
                    canvas.execute(new DragRequest(controlPoint, canvas.getViewport(), ctrl, canvas.getCurrentRegion()));
                }

            }
            if (mode == InteractionMode.MOVING) {
                canvas.execute(new ResizeRequest(controlPoint, canvas.getViewport(), ctrl, dragSource, anchorPoint, canvas.getCurrentRegion()));
            }

            if (mode == InteractionMode.DEACTIVATED) {
                return;
            }

        } else if (mode == InteractionMode.IDLE) {
            // With no button down, a PointerRequest hit-tests the pointer, and the hand cursor is
            // shown only while it reports a hit.
            PointerRequest pointerRequest = new PointerRequest(controlPoint, canvas.getViewport(), ctrl, canvas.getCurrentRegion());
            canvas.execute(pointerRequest);
            if (handCursor == null) {
                handCursor = new Cursor(null, SWT.CURSOR_HAND);
            }
            if (pointerRequest.hit) {
                canvas.setCursor(handCursor);
            } else {
                canvas.setCursor(null);
            }
        }

    }

    /**
     * Double-clicks are ignored during any gesture or search.
     */
    public void handleDoubleClick(Point2 controlPoint, boolean ctrl) {
        if (mode != InteractionMode.IDLE) {
            return;
        }
        modelPoint = canvas.getViewport().toModel(controlPoint);
        canvas.execute(new DoubleClickRequest(controlPoint, canvas.getViewport(), ctrl, canvas.getCurrentRegion()));
    }

    /**
     * Button 3 opens the context menu, so it never starts a gesture; Alt requests panning, Shift
     * is passed on as the rectangle modifier, and Ctrl or Command merge into one flag.
     */
    public void mouseDown(MouseEvent e) {
        if (e.button == 3) {
            return; // Context menu;
        }
        int modifiers = e.stateMask;
        boolean ctrl = (modifiers & SWT.CTRL) != 0;
        boolean command = (modifiers & SWT.COMMAND) != 0;
        boolean handScroll = (modifiers & SWT.ALT) != 0;

        boolean resize = (modifiers & SWT.SHIFT) != 0;

        Point2 controlPoint = new Point2(e.x, e.y);
        beginMouseDown(controlPoint, ctrl || command, resize, handScroll);
    }

    /**
     * Starts a press at the given control point: panning, hand scrolling, a zoom rectangle
     * or a press request to the diagram.
     */
    public void beginMouseDown(Point2 controlPoint, boolean ctrl, boolean shift, boolean handScroll) {
        // The checks run in order: Alt pans in any mode, an armed hand tool starts hand scrolling,
        // and DEACTIVATED goes straight to RESIZING with no PressRequest. Otherwise the diagram
        // gets the press first, and only an unconsumed press starts a rectangle, RESIZING with
        // Shift and CREATING without it.
        anchorPoint = controlPoint;
        if (handScroll) {
            pressViewport = canvas.getViewport();
            mode = InteractionMode.PANNING;
            if (handCursor == null) {
                handCursor = new Cursor(null, SWT.CURSOR_HAND);
            }
            canvas.setCursor(handCursor);
            return;
        }
        if (mode == InteractionMode.HAND_ARMED) {
            pressViewport = canvas.getViewport();
            mode = InteractionMode.HAND_SCROLLING;
            return;
        }

        if (mode == InteractionMode.DEACTIVATED) {
            mode = InteractionMode.RESIZING;
            return;
        }
        // pressed is set only on the path that sends a PressRequest, which makes later moves count
        // as drags of that press.
        pressed = true;
        modelPoint = canvas.getViewport().toModel(controlPoint);
        dragSource = modelPoint;
        PressRequest pr = new PressRequest(controlPoint, canvas.getViewport(), ctrl, canvas.getCurrentRegion());
        canvas.execute(pr);

        if (!pr.consumed) {
            anchorPoint = controlPoint;
            if (shift) {
                mode = InteractionMode.RESIZING;
            } else {
                mode = InteractionMode.CREATING;
            }
        }
    }

    /**
     * In search mode, keys without Ctrl, Command or Alt go to the search handler; modified keys
     * fall through to the shortcuts below. '+' and '=' run one action, '-' and '_' run another,
     * and Delete and Backspace both remove the selection.
     */
    public void keyPressed(KeyEvent e) {
        int modifiers = e.stateMask;
        boolean ctrl = (modifiers & SWT.CTRL) != 0;
        boolean command = (modifiers & SWT.COMMAND) != 0;
        boolean alt = (modifiers & SWT.ALT) != 0;
        if (mode == InteractionMode.SEARCHING && !ctrl && !command && !alt) {
            handleSearchKey(e);
            return;
        }

        if (e.keyCode == SWT.ARROW_LEFT) {
            previousFigureAction.run();
        } else if (e.keyCode == SWT.ARROW_RIGHT) {
            nextFigureAction.run();
        } else if (e.character == SWT.ESC) {
            cancelInteraction();
        } else if (e.keyCode == SWT.F5) { // reflow
            canvas.startLayout(true, false, false, null);
        } else if (e.character == '+') {
            canvas.zoomAtPointUnlessLocked(null);
        } else if (e.character == '=') {
            canvas.zoomAtPointUnlessLocked(null);
        } else if (e.character == '-') {
            canvas.zoomAtPoint(null);
        } else if (e.character == '_') {
            canvas.zoomAtPoint(null);
        } else if (e.character == 'w') {
            canvas.updateView(true);
        } else if (e.keyCode == SWT.ARROW_DOWN) {
            canvas.execute(new NavigateRequest(Direction.DOWN, canvas.getCurrentRegion()));
        } else if (e.keyCode == SWT.ARROW_UP) {
            canvas.execute(new NavigateRequest(Direction.UP, canvas.getCurrentRegion()));
        } else if (e.keyCode == SWT.DEL) {
            removeSelectedFigures();
        } else if (e.keyCode == SWT.BS) {
            removeSelectedFigures();
        }
    }

    /**
     * Ctrl or Command on the double-click are merged into one flag, as for single clicks.
     */
    public void mouseDoubleClick(MouseEvent e) {
        int modifiers = e.stateMask;
        boolean ctrl = (modifiers & SWT.CTRL) != 0;
        boolean command = (modifiers & SWT.COMMAND) != 0;
        Point2 controlPoint = new Point2(e.x, e.y);
        handleDoubleClick(controlPoint, ctrl || command);
    }

    /**
     * Removes the selection only in IDLE, and only when it is non-empty and not locked; otherwise
     * it does nothing.
     */
    public void removeSelectedFigures() {
        if (mode != InteractionMode.IDLE) {
            return;
        }
        if (canvas.getSelection().isEmpty()) {
            return;
        }
        if (canvas.getSelection().isLocked()) {
            return;
        }
        canvas.removeFigures(canvas.getSelection());
    }

    /**
     * True arms the hand tool and shows the hand cursor at once; false returns to IDLE from any
     * mode, without sending a CancelRequest.
     */
    public void setHandScroll(boolean b) {
        if (b) {
            if (handCursor == null) {
                handCursor = new Cursor(null, SWT.CURSOR_HAND);
            }
            mode = InteractionMode.HAND_ARMED;
            canvas.setCursor(handCursor);
        } else {
            mode = InteractionMode.IDLE;
            canvas.setCursor(null);
        }
    }

    public void resetPressed(MouseEvent e) {
        pressed = false;
    }

    /**
     * Checks run in order: ABORTED only returns to IDLE. Hand scrolling commits the final view and
     * goes back to HAND_ARMED so the tool stays on, panning commits and goes idle, RESIZING zooms
     * to the rectangle between press and release, and CREATING sends a CreateRequest. Any other
     * release sends a MoveRequest after MOVING, and a ClickRequest otherwise.
     */
    public void endDrag(Point2 controlPoint, boolean ctrl) {
        pressed = false;
        if (mode == InteractionMode.ABORTED) {
            mode = InteractionMode.IDLE;
            return;
        }

        if (mode == InteractionMode.HAND_SCROLLING) {
            Dimension2 panDistance = anchorPoint.deltaTo(controlPoint);
            Viewport viewport = pressViewport.viewportFor(panDistance);
            canvas.setViewport(viewport, true, true);
            mode = InteractionMode.HAND_ARMED;
            return;
        }
        if (mode == InteractionMode.PANNING) {
            Dimension2 panDistance = anchorPoint.deltaTo(controlPoint);
            Viewport viewport = pressViewport.viewportFor(panDistance);
            canvas.setViewport(viewport, true, true);
            mode = InteractionMode.IDLE;
            canvas.setCursor(null);
            return;
        }
        if (mode == InteractionMode.RESIZING) {
            canvas.zoomToBounds(new PointSpan(anchorPoint, controlPoint));
            mode = InteractionMode.IDLE;
            return;
        }

        if (mode == InteractionMode.CREATING) {
            canvas.execute(new CreateRequest(controlPoint, canvas.getViewport(), ctrl, dragSource, canvas.getCurrentRegion()));
            canvas.scheduleRedraw();

            mode = InteractionMode.IDLE;
            return;
        }

        modelPoint = canvas.getViewport().toModel(controlPoint);
        
        if (mode == InteractionMode.MOVING) {
            canvas.execute(new MoveRequest(controlPoint, canvas.getViewport(), ctrl, dragSource, canvas.getCurrentRegion()));
        } else {
            // This also covers a press the diagram consumed without a later drag, and an
            // unshifted-or-shifted press that never left IDLE.
            canvas.execute(new ClickRequest(controlPoint, canvas.getViewport(), ctrl, canvas.getCurrentRegion()));
        }
        this.mode = InteractionMode.IDLE;
    }

    Point2 getModelPoint() {
        return modelPoint;
    }

    public void mouseMove(MouseEvent e) {
        // Under a system-property switch, writes the pointer's control and model coordinates to
        // the status line before the normal move handling.
        if (DiagramUtilLabels.localize("").equals(System.getProperties().getProperty(ScrollSynchronizer.unscramble("")))) {
            Point2 mousePoint = new Point2(e.x, e.y);
            Point2 modelPoint = canvas.getViewport().toModel(mousePoint);
            canvas.setStatus(DiagramUtilLabels.localize("") + e.x + ScrollSynchronizer.unscramble("") + e.y + DiagramUtilLabels.localize("") + modelPoint.getX() + ScrollSynchronizer.unscramble("") + modelPoint.getY());
        }
        int modifiers = e.stateMask;
        boolean ctrl = (modifiers & SWT.CTRL) != 0;
        boolean command = (modifiers & SWT.COMMAND) != 0;
        boolean shift = (modifiers & SWT.SHIFT) != 0;
        Point2 controlPoint = new Point2(e.x, e.y);
        updateDrag(controlPoint, ctrl || command, shift);
    }

    /**
     * Skips button 3 for the same reason as mouseDown, then clears the press fields after endDrag
     * so the next press starts fresh.
     */
    public void mouseUp(MouseEvent e) {
        if (e.button == 3) {
            return; // Context menu
        }

        Point2 controlPoint = new Point2(e.x, e.y);

        int modifiers = e.stateMask;
        boolean ctrl = (modifiers & SWT.CTRL) != 0;
        boolean command = (modifiers & SWT.COMMAND) != 0;
        endDrag(controlPoint, ctrl || command);
        anchorPoint = null;
        dragSource = null;
        pendingPoint = null;
    }

    /**
     * The handler never disposes the cursor on its own; its owner must call this. A later hit or
     * pan recreates it only if handCursor is null, so this must be the last use.
     */
    public void disposeCursor() {
        if (handCursor != null && !handCursor.isDisposed()) {
            handCursor.dispose();
        }
    }

    /**
     * The next press skips the PressRequest and goes straight into RESIZING.
     */
    public void deactivate() {
        this.mode = InteractionMode.DEACTIVATED;
        canvas.setCursor(null);
    }

    /**
     * Enters search mode with empty state; typed keys are then routed through handleSearchKey by
     * keyPressed.
     */
    public void startSearch() {
        mode = InteractionMode.SEARCHING;
        canvas.setStatus(DiagramUtilLabels.localize(""));
        this.searchText = null;
        this.matches = null;
        this.matchIndex = 0;
    }

    /**
     * ESC or Enter ends the search. Arrows step through the matches with wraparound, for example
     * with 3 matches index 2 moves right to 0 and index 0 moves left to 2. Backspace trims one
     * character and searches again, identifier characters are appended and searched again, and any
     * other key returns without touching the status.
     */
    private void handleSearchKey(KeyEvent e) {
        if (e.character == SWT.ESC || e.keyCode == SWT.CR) {
            this.searchText = null;
            this.matches = null;
            this.matchIndex = 0;
            mode = InteractionMode.IDLE;
            canvas.activate();
            canvas.setStatus(ScrollSynchronizer.unscramble(""));
            return;
        }
        // Starting from an empty string lets the checks and appends below work on the first key.
        if (searchText == null) {
            searchText = "";
        }

        if (e.keyCode == SWT.ARROW_RIGHT && !searchText.isEmpty() && matches != null && !matches.isEmpty()) {
            matchIndex++;
            if (matchIndex >= matches.size()) {
                matchIndex = 0;
            }
        } else if (e.keyCode == SWT.ARROW_LEFT && !searchText.isEmpty() && matches != null && !matches.isEmpty()) {
            matchIndex--;
            if (matchIndex < 0) {
                matchIndex = matches.size() - 1;
            }
        } else if (e.keyCode == SWT.BS && !searchText.isEmpty()) {
            searchText = searchText.substring(0, searchText.length() - 1);
            SearchRequest searchRequest = new SearchRequest(searchText);
            canvas.execute(searchRequest);
            // A new search always restarts at the first match.
            matches = searchRequest.results;
            matchIndex = 0;
        } else if (Character.isJavaIdentifierPart(e.character) && !Character.isIdentifierIgnorable(e.character)) {
            searchText += e.character;
            SearchRequest searchRequest = new SearchRequest(searchText);
            canvas.execute(searchRequest);
            matches = searchRequest.results;
            matchIndex = 0;
        } else {
            return;
        }
        // The bounds check covers null or empty results, and an index left over from an earlier
        // list.
        if (matches != null && matchIndex >= 0 && matchIndex < matches.size()) {
            // Executes the request the chosen match builds for the current region.
            canvas.execute(matches.get(matchIndex).toRequest(canvas.getCurrentRegion()));
        }
        if (searchText.isEmpty()) {
            canvas.setStatus(DiagramUtilLabels.localize(""));
        } else {
            canvas.setStatus(ScrollSynchronizer.unscramble("") + searchText + DiagramUtilLabels.localize("") + matches.size() + ScrollSynchronizer.unscramble(""));
        }
        // Search runs while the canvas keeps keyboard focus, so typing keeps coming to keyPressed.
        canvas.activate();
    }

    /**
     * Wheel events are handled only with Ctrl or Command held. A count of zero or more calls
     * zoomAtPointUnlessLocked at the pointer when the viewport is unlocked, and a negative count
     * calls zoomAtPoint when isZoomTooSmall holds. doit is false so the wheel does not also scroll
     * the canvas.
     */
    @Override
    public void handleEvent(Event event) {
        int modifiers = event.stateMask;
        boolean ctrl = (modifiers & SWT.CTRL) != 0;
        boolean command = (modifiers & SWT.COMMAND) != 0;
        if (!ctrl && !command) {
            return;
        }
        if (event.count >= 0 && canvas.isViewportUnlocked()) {
            canvas.zoomAtPointUnlessLocked(new Point2(event.x, event.y));
        }
        if (event.count < 0 && canvas.isZoomTooSmall()) {
            canvas.zoomAtPoint(new Point2(event.x, event.y));
        }
        event.doit = false;
    }

    @Override
    public void paint(GC gc) {
        // In CREATING the diagram first draws its own feedback through a FeedbackRequest into a
        // BackgroundCanvas sized to the client area; that canvas is flushed before the cyan
        // rectangle from anchor to pointer is drawn, outlined at alpha 100 and filled at alpha 30.
        if (mode == InteractionMode.CREATING) {
            if(pendingPoint!=null) {
                BackgroundCanvas feedbackCanvas = new BackgroundCanvas(gc, canvas.getDisplay(), canvas.getViewport(), canvas.getCurrentRegion(), new Dimension2(canvas.getClientArea().width,canvas.getClientArea().height),
                        false);
                
                FeedbackRequest feedbackRequest = new FeedbackRequest(pendingPoint, dragSource, canvas.getViewport(), canvas.getCurrentRegion(), feedbackCanvas);
                canvas.execute(feedbackRequest);
                feedbackCanvas.flush();
                
                Rectangle drawRect = DiagramUtilLabels.toRectangle(new PointSpan(anchorPoint, pendingPoint));
                gc.setForeground(com.swtdesigner.SWTResourceManager.getColor(SWT.COLOR_DARK_CYAN));
                gc.setBackground(com.swtdesigner.SWTResourceManager.getColor(SWT.COLOR_DARK_CYAN));
                gc.setAlpha(100);
                gc.setLineWidth(2);
                gc.drawRectangle(drawRect);
                gc.setAlpha(30);
                gc.fillRectangle(drawRect);
            }
        } else if (mode == InteractionMode.RESIZING) {
            // RESIZING draws nothing until a press has set anchorPoint and a move has produced
            // resizeEnd; it then draws the yellow rectangle with the same alpha values.
            if (anchorPoint == null) {
                return;
            }
            if (resizeEnd == null) {
                return;
            }
            Rectangle drawRect = DiagramUtilLabels.toRectangle(new PointSpan(anchorPoint, resizeEnd));
            gc.setForeground(com.swtdesigner.SWTResourceManager.getColor(SWT.COLOR_DARK_YELLOW));
            gc.setBackground(com.swtdesigner.SWTResourceManager.getColor(SWT.COLOR_DARK_YELLOW));
            gc.setAlpha(100);
            gc.setLineWidth(2);
            gc.drawRectangle(drawRect);
            gc.setAlpha(30);
            gc.fillRectangle(drawRect);
        } else {
            return;
        }
    }

    public void mouseEnter(MouseEvent e) {
    }

    /** Same as {@link #endDrag(Point2, boolean)}, then forgets the press. */
    public void mouseUp(Point2 controlPoint, boolean ctrl) {
        endDrag(controlPoint, ctrl);
        anchorPoint = null;
        dragSource = null;
        pendingPoint = null;
    }
}
