/*
 * Receives the canvas's requests in execute and answers each with a controller result or null.
 * Drag requests become figure events dispatched through the diagram model. The dragging flag ties
 * start, move, end and cancel together, and pressPoint carries the drag's start from the press to
 * the drag start. Clicks, rubber bands, keyboard navigation, type-to-search and context menus act
 * on the canvas selection through hit tests over the model's figures and the canvas's lines. Hover
 * requests update the canvas tooltip.
 */
package com.renretro.structureviews.diagram;

import com.renretro.figures.common.boxes.ElementFigure;
import com.renretro.figures.common.boxes.Figure;
import com.renretro.figures.common.boxes.FigureBox;
import com.renretro.figures.common.boxes.SearchMatch;
import com.renretro.figures.common.boxes.TypeBox;
import com.renretro.figures.common.controller.CancelRequest;
import com.renretro.figures.common.controller.ClearResult;
import com.renretro.figures.common.controller.ClickRequest;
import com.renretro.figures.common.controller.ContextMenuRequest;
import com.renretro.figures.common.controller.ControllerRequest;
import com.renretro.figures.common.controller.ControllerResult;
import com.renretro.figures.common.controller.CreateRequest;
import com.renretro.figures.common.controller.DeselectResult;
import com.renretro.figures.common.controller.DoubleClickRequest;
import com.renretro.figures.common.controller.DragCancelEvent;
import com.renretro.figures.common.controller.DragEndEvent;
import com.renretro.figures.common.controller.DragMoveEvent;
import com.renretro.figures.common.controller.DragRequest;
import com.renretro.figures.common.controller.DragStartEvent;
import com.renretro.figures.common.controller.DragTranslator;
import com.renretro.figures.common.controller.FeedbackRequest;
import com.renretro.figures.common.controller.HoverRequest;
import com.renretro.figures.common.controller.MenuResult;
import com.renretro.figures.common.controller.MouseDownEvent;
import com.renretro.figures.common.controller.MoveRequest;
import com.renretro.figures.common.controller.NavigateRequest;
import com.renretro.figures.common.controller.PointerRequest;
import com.renretro.figures.common.controller.PressRequest;
import com.renretro.figures.common.controller.ResizeRequest;
import com.renretro.figures.common.controller.RouteResult;
import com.renretro.figures.common.controller.SearchRequest;
import com.renretro.figures.common.drawing.util.Direction;
import com.renretro.figures.common.drawing.util.DrawingState;
import com.renretro.figures.common.drawing.util.Point2;
import com.renretro.figures.common.drawing.util.Region;
import com.renretro.figures.common.lines.Line;
import com.renretro.figures.common.selection.Selection;
import com.renretro.figures.common.selection.SelectionFactory;
import com.renretro.model.common.members.IModelMember;
import com.renretro.model.common.members.IModelType;
import com.renretro.model.common.util.PrimitiveRGB;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Carries out the requests of the {@link DiagramCanvas} (made by the input handler): turns them into
 * controller events for the figures and their {@link DiagramDragTool}s, or acts on the selection, and returns
 * the result the canvas handles.
 */
class DiagramController extends DiagramMouseAdapter {

	/** The colour the figures inside a rubber band are marked with. */
	private static final PrimitiveRGB BAND_COLOR = new PrimitiveRGB(0, 139, 139);

	/** How near (in pixels) the pointer must be to a line to hit it. */
	private static final double LINE_TOLERANCE = 4;

	private final DiagramCanvas canvas;

	/** Whether a drag of figures is in progress. */
	private boolean dragging;

	/** Where the last press was, in diagram coordinates: where a drag starts. */
	private Point2 pressPoint;

	/**
	 * @param canvas the canvas whose requests are carried out
	 */
	DiagramController(DiagramCanvas canvas) {
		this.canvas = canvas;
	}

	/**
	 * Carries out a request.
	 * 
	 * @param request the request
	 * @return the result for the canvas, or null
	 */
	ControllerResult execute(ControllerRequest request) {
		// The checks run in this order and the first matching request class wins; a request of any
		// other class yields null.
		if (request instanceof PressRequest) {
			return press((PressRequest) request);
		} else if (request instanceof DragRequest) {
			return startDrag((DragRequest) request);
		} else if (request instanceof ResizeRequest) {
			return moveDrag((ResizeRequest) request);
		} else if (request instanceof MoveRequest) {
			return endDrag((MoveRequest) request);
		} else if (request instanceof CancelRequest) {
			return cancel();
		} else if (request instanceof ClickRequest) {
			return click((ClickRequest) request);
		} else if (request instanceof CreateRequest) {
			return band((CreateRequest) request);
		} else if (request instanceof FeedbackRequest) {
			return feedback((FeedbackRequest) request);
		} else if (request instanceof DoubleClickRequest) {
			return open((DoubleClickRequest) request);
		} else if (request instanceof HoverRequest) {
			return hover((HoverRequest) request);
		} else if (request instanceof PointerRequest) {
			PointerRequest pointer = (PointerRequest) request;
			// A pointer request only asks whether a figure lies under the point, and the answer
			// goes back in the request's hit field.
			pointer.hit = figureAt(pointer.modelPoint(), pointer.region) != null;
			return null;
		} else if (request instanceof NavigateRequest) {
			return navigate((NavigateRequest) request);
		} else if (request instanceof SearchRequest) {
			return search((SearchRequest) request);
		} else if (request instanceof ContextMenuRequest) {
			return menu((ContextMenuRequest) request);
		}
		return null;
	}

	/**
	 * Cancels a drag in progress.
	 */
	@Override
	void reset() {
		// The cancel event is dispatched only while a drag is running, so a reset when idle sends
		// nothing.
		if (dragging) {
			dragging = false;
			canvas.getDiagramModel().dispatch(new DragCancelEvent());
		}
	}

	private ControllerResult press(PressRequest request) {
		Point2 point = request.modelPoint();
		pressPoint = point;
		MouseDownEvent event = new MouseDownEvent(point, request.region, request.toggle);
		canvas.getDiagramModel().dispatch(event);
		// The request counts as consumed when a figure handled the press or when a figure lies
		// under the point.
		request.consumed = event.handled || figureAt(point, request.region) != null;
		return null;
	}

	private ControllerResult startDrag(DragRequest request) {
		// the drag starts where the press was, not where the pointer has got to
		Point2 start = pressPoint != null ? pressPoint : request.modelPoint();
		canvas.getDiagramModel().dispatch(new DragStartEvent(start, request.region, request.toggle));
		// Set after the start event, so that later move, end and cancel requests act on this drag.
		dragging = true;
		return null;
	}

	private ControllerResult moveDrag(ResizeRequest request) {
		if (!dragging) {
			return null;
		}
		// the drag image is painted in control coordinates
		DragTranslator translator = new DragTranslator(request.anchor);
		canvas.getDiagramModel().dispatch(new DragMoveEvent(request.controlPoint, request.region, translator));
		return null;
	}

	private ControllerResult endDrag(MoveRequest request) {
		if (!dragging) {
			return null;
		}
		// The flag is cleared before the end event is dispatched, so a reset during or after it
		// sends no extra cancel event.
		dragging = false;
		DragTranslator translator = new DragTranslator(request.dragSource);
		DragEndEvent event = new DragEndEvent(request.modelPoint(), request.region, translator);
		canvas.getDiagramModel().dispatch(event);
		ControllerResult result = new ControllerResult(event.isReleased(), false, event.getMessage());
		result.undoable = true;
		return result;
	}

	private ControllerResult cancel() {
		if (dragging) {
			// A cancel during a drag only stops the drag and leaves the selection alone; otherwise
			// a ClearResult goes to the canvas.
			reset();
			return null;
		}
		return new ClearResult();
	}

	private ControllerResult click(ClickRequest request) {
		Object element = elementAt(request.modelPoint(), request.region);
		if (element == null) {
			// Clicking empty space clears the selection, except when toggle is held, which leaves
			// it unchanged.
			return request.toggle ? null : new DeselectResult();
		}
		// a ctrl-click on a figure toggled it on the press already
		if (!request.toggle || canvas.getSelection().isEmpty()) {
			canvas.selectItem(SelectionFactory.create(Collections.singletonList(element)));
		}
		return null;
	}

	private ControllerResult band(CreateRequest request) {
		Point2 end = request.modelPoint();
		if (request.dragSource == null || end == null) {
			return null;
		}
		RouteResult result = new RouteResult(request.dragSource, end, request.region);
		List<Figure> covered = canvas.getDiagramModel().route(result);
		// With toggle held, the covered figures are added to the current selection. Without it, an
		// empty band deselects and a non-empty one returns the RouteResult for the canvas to act
		// on.
		if (request.toggle) {
			canvas.selectItem(canvas.getSelection().addAll(SelectionFactory.ofFigures(covered)));
			return null;
		}
		if (covered.isEmpty()) {
			return new DeselectResult();
		}
		return result;
	}

	private ControllerResult feedback(FeedbackRequest request) {
		Point2 end = request.modelPoint();
		if (request.dragSource == null || end == null || request.context == null) {
			return null;
		}
		RouteResult band = new RouteResult(request.dragSource, end, request.region);
		// Every figure the band currently covers is filled with BAND_COLOR over its bounds in the
		// current drawing state.
		for (Figure f : canvas.getDiagramModel().route(band)) {
			Region bounds = f.getBoundsIn(request.region);
			request.context.fillRegion(bounds, BAND_COLOR, 60);
		}
		return null;
	}

	private ControllerResult open(DoubleClickRequest request) {
		Object element = elementAt(request.modelPoint(), request.region);
		// Double-clicking a type box reveals the contained type of its reference, such as Foo for
		// a List<Foo> box. A row reveals its member, and empty space does nothing.
		IModelMember member = memberOf(element);
		if (member != null) {
			canvas.revealMember(member);
		}
		return null;
	}

	private ControllerResult hover(HoverRequest request) {
		String tip = null;
		if (request.box != null && request.box.getModelType() != null) {
			tip = request.box.getModelType().getFullyQualifiedName();
		}
		String old = canvas.getToolTipText();
		// The tooltip is set only when it changes, with null included in the comparison; a box
		// without a model type clears it.
		if (tip == null ? old != null : !tip.equals(old)) {
			canvas.setToolTipText(tip);
		}
		return null;
	}

	private ControllerResult navigate(NavigateRequest request) {
		DrawingState region = request.region;
		if (request.target != null) {
			select(request.target, region);
			return null;
		}
		boolean down = request.direction != Direction.UP;
		Selection selection = canvas.getSelection();
		Figure current = null;
		List<ElementFigure> rows = new ArrayList<ElementFigure>();
		int row = -1;
		// Example: with a type figure selected, row stays -1 because the member is the figure's
		// own model, so down moves to the first row. With row 2 of 5 selected, down goes to row 3
		// and up to row 1. Up from row 0 selects the figure itself.
		if (selection.isSingle() && selection.getElement() instanceof IModelMember) {
			IModelMember member = (IModelMember) selection.getElement();
			current = canvas.getDiagramModel().findFigure(member);
			// A member without its own figure is looked for in the figure of its declaring type.
			if (current == null && member.getDeclaringType() != null) {
				current = canvas.getDiagramModel().findFigure(member.getDeclaringType());
			}
			if (current != null) {
				rows = rowsOf(current);
				if (!(member instanceof IModelType) || current.getModel() == null || !current.getModel().equals(member)) {
					for (int i = 0; i < rows.size(); i++) {
						// If a member appears in several rows, the last matching row is taken.
						if (member.equals(rows.get(i).getModelMember())) {
							row = i;
						}
					}
				}
			}
		}
		if (current != null) {
			// rows of the selected box first: down from the type to its first row, up from the first row to the type
			if (down && row + 1 < rows.size()) {
				select(rows.get(row + 1), region);
				return null;
			}
			if (!down && row > 0) {
				select(rows.get(row - 1), region);
				return null;
			}
			if (!down && row == 0) {
				select(current, region);
				return null;
			}
		}
		// Past the last row, or with nothing suitable selected, navigation moves on to the nearest
		// figure in that direction.
		Figure next = nextFigure(current, down, region);
		if (next != null) {
			select(next, region);
		}
		return null;
	}

	/**
	 * @return the member rows of a figure (not its nested figures), top to bottom
	 */
	private static List<ElementFigure> rowsOf(Figure figure) {
		List<ElementFigure> rows = new ArrayList<ElementFigure>();
		for (FigureBox box : figure.getChildren()) {
			// The second check keeps children that are themselves figures out of the rows.
			if (box instanceof ElementFigure && !(box instanceof Figure)) {
				rows.add((ElementFigure) box);
			}
		}
		return rows;
	}

	/**
	 * @return the nearest figure below (or above) the given one, or the first (last) figure if none is given
	 */
	private Figure nextFigure(Figure current, boolean down, DrawingState region) {
		Region from = current == null ? null : current.getBoundsIn(region);
		Figure next = null;
		double best = Double.MAX_VALUE;
		for (Figure f : canvas.getDiagramModel().collectAllFigures()) {
			Region b = f.getBoundsIn(region);
			if (f == current || b == null) {
				continue;
			}
			double score;
			if (from == null) {
				// With no start figure, down picks the smallest top edge, which is the topmost
				// figure. Up picks the largest bottom edge, negated so that the smallest score
				// still wins.
				score = down ? b.getY() : -b.getMaxY();
			} else {
				double dy = down ? b.getY() - from.getY() : from.getY() - b.getY();
				double dx = b.getCenter().getX() - from.getCenter().getX();
				// Only figures whose top edge lies strictly beyond the current one, in the chosen
				// direction, qualify.
				if (dy <= 0) {
					continue;
				}
				// Horizontal offset is weighted four times in the squared score, so it counts
				// twice as much as vertical distance. From top 100 and centre x 50, a figure at
				// top 300 and centre 50 scores 40000. It beats one at top 150 and centre 150,
				// which scores 2500 + 40000 = 42500.
				score = dy * dy + 4 * dx * dx;
			}
			if (score < best) {
				best = score;
				next = f;
			}
		}
		return next;
	}

	private ControllerResult search(SearchRequest request) {
		// Results are cleared first, so an empty text or a new text leaves no stale matches.
		request.results.clear();
		if (request.text == null || request.text.isEmpty()) {
			return null;
		}
		// Matching is a case-insensitive substring test on element names, over each figure and all
		// of its boxes.
		String text = request.text.toLowerCase();
		for (Figure f : canvas.getDiagramModel().copyFigures()) {
			List<FigureBox> boxes = new ArrayList<FigureBox>();
			boxes.add(f);
			f.addAllBoxes(boxes);
			for (FigureBox box : boxes) {
				if (!(box instanceof ElementFigure)) {
					continue;
				}
				IModelMember member = ((ElementFigure) box).getModelMember();
				String name = member == null ? null : member.getElementName();
				if (name != null && name.toLowerCase().contains(text)) {
					request.results.add(new SearchMatch(box));
				}
			}
		}
		return null;
	}

	private ControllerResult menu(ContextMenuRequest request) {
		Point2 point = request.modelPoint();
		Object element = elementAt(point, request.region);
		if (element == null) {
			// The tolerance is converted from pixels to diagram units: at zoom factor 2, the 4
			// pixels become 2 units.
			element = lineAt(point, request.region, LINE_TOLERANCE / request.viewport.getZoomFactor());
		}
		if (element instanceof FigureBox) {
			Selection own = SelectionFactory.create(Collections.singletonList(element));
			// A menu request on an unselected box selects that box alone. On a box already in the
			// selection, the selection is kept, so the menu can act on several elements.
			if (!own.isEmpty() && !canvas.getSelection().containsElement(own.getElement())) {
				canvas.selectItem(own);
			}
		}
		if (element != null) {
			request.menu.fillContextMenu(element);
		}
		// A MenuResult is returned even on empty space, with a null element and an unfilled menu.
		return new MenuResult(request.menu, element, point);
	}

	/**
	 * Selects an element and scrolls it into view.
	 */
	private void select(Object element, DrawingState region) {
		if (element instanceof FigureBox) {
			canvas.selectItem(((FigureBox) element).reveal(region));
		} else {
			canvas.selectItem(SelectionFactory.create(Collections.singletonList(element)));
		}
	}

	/**
	 * @return the innermost box (member row, type box or figure) at the point, top-most figures first; null
	 *         on empty space
	 */
	private FigureBox elementAt(Point2 point, DrawingState region) {
		if (point == null) {
			return null;
		}
		List<Figure> all = canvas.getDiagramModel().copyFigures();
		// Figures later in the list take precedence, so the search runs from the end.
		for (int i = all.size() - 1; i >= 0; i--) {
			FigureBox hit = all.get(i).hitTest(point, region);
			if (hit != null) {
				return hit;
			}
		}
		return null;
	}

	/**
	 * @return the innermost type figure at the point, or null
	 */
	private Figure figureAt(Point2 point, DrawingState region) {
		FigureBox box = elementAt(point, region);
		// A hit on a row or type box is lifted to the figure that owns it.
		return box == null ? null : box.getFigure();
	}

	/**
	 * @return a line whose route passes within the tolerance of the point, or null
	 */
	private Line lineAt(Point2 point, DrawingState region, double tolerance) {
		if (point == null) {
			return null;
		}
		for (Line line : canvas.collectLines()) {
			Point2[] route = line.getRoute(region);
			// Each consecutive pair of route points forms a segment, so a null route or one with
			// fewer than two points is never hit.
			for (int i = 0; route != null && i + 1 < route.length; i++) {
				if (distance(point, route[i], route[i + 1]) <= tolerance) {
					return line;
				}
			}
		}
		return null;
	}

	/**
	 * @return the distance from p to the segment from a to b
	 */
	private static double distance(Point2 p, Point2 a, Point2 b) {
		double dx = b.getX() - a.getX();
		double dy = b.getY() - a.getY();
		double length2 = dx * dx + dy * dy;
		// t is the projection of p onto the segment, clamped to [0, 1] so that points beyond an
		// end are measured to that end. For example, a (0,0), b (10,0) and p (15,3) give t = 1.5,
		// clamped to 1, which is a distance of 5.83 to (10,0). A zero-length segment uses t = 0,
		// which is the distance to a.
		double t = length2 == 0 ? 0 : ((p.getX() - a.getX()) * dx + (p.getY() - a.getY()) * dy) / length2;
		t = Math.max(0, Math.min(1, t));
		return p.distanceTo(new Point2(a.getX() + t * dx, a.getY() + t * dy));
	}

	private static IModelMember memberOf(Object element) {
		if (element instanceof TypeBox) {
			// A type box stands for the contained type of its reference rather than its raw type.
			return ((TypeBox) element).reference.getContainedType();
		}
		if (element instanceof ElementFigure) {
			return ((ElementFigure) element).getModelMember();
		}
		return null;
	}
}
