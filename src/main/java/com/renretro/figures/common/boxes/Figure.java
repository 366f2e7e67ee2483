/*
 * Shows one model type as a box and ties together its member rows, its nested type figures, its
 * layout, its painting and its relation lines. The constructor and refresh build ElementFigure
 * rows and nested Figure objects from the type. Only the top-level figure computes a layout, which
 * covers all its nested figures; the layout is cached in each DrawingState and tagged with a
 * version counter that invalidate raises up the owner chain. paint and getLines read that layout
 * and the preferences, while dispatch routes messages down to nested figures and controller events
 * to the tool. Supertypes are cached in superTypes, and callers come from RelationSearch, which
 * may fill them in the background.
 */
package com.renretro.figures.common.boxes;

import com.renretro.figures.common.controller.ControllerEvent;
import com.renretro.figures.common.drawing.util.DrawingContext;
import com.renretro.figures.common.drawing.util.DrawingState;
import com.renretro.figures.common.drawing.util.Point2;
import com.renretro.figures.common.drawing.util.Region;
import com.renretro.figures.common.drawing.util.Size;
import com.renretro.figures.common.drawing.util.ViewportChange;
import com.renretro.figures.common.lines.ConnectionLine;
import com.renretro.figures.common.lines.Line;
import com.renretro.figures.common.messages.LineCollector;
import com.renretro.figures.common.messages.Message;
import com.renretro.figures.common.messages.PaintMessage;
import com.renretro.figures.common.root.Collector;
import com.renretro.figures.common.root.FigureRoot;
import com.renretro.figures.common.root.RootFigure;
import com.renretro.figures.common.selection.Selection;
import com.renretro.figures.common.util.FigureSummary;
import com.renretro.figures.common.util.FigureTool;
import com.renretro.figures.common.util.Tool;
import com.renretro.model.common.members.IModelField;
import com.renretro.model.common.members.IModelMember;
import com.renretro.model.common.members.IModelMethod;
import com.renretro.model.common.members.IModelType;
import com.renretro.model.common.util.PrimitiveRGB;
import com.renretro.structureviews.Activator;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

import org.eclipse.jdt.core.Flags;
import org.eclipse.jface.preference.IPreferenceStore;

/**
 * The box of one model type on a canvas: a header with the type name, the fields and methods as member rows,
 * the nested types as nested figures, and the lines to the other figures (inheritance, implementation,
 * association through fields, calls). It lays itself out per drawing state, paints itself, answers hit tests
 * and carries the tool that moves it.
 */
public class Figure extends ElementFigure implements FigureWithModelElement, Comparable<Figure> {

	/** collects the nested figures (inner types) */
	public static final Collector ALL_CHILDREN = new Collector() {

		// Accepts only Figure instances, so member rows and type boxes are passed over.
		@Override
		public boolean accepts(FigureElement element) {
			return element instanceof Figure;
		}
	};

	/** space between the box edge and its text, in diagram units */
	static final double PADDING = 4;

	/** height of an empty compartment */
	private static final double EMPTY_COMPARTMENT = 6;

	/** smallest width of a box */
	private static final double MIN_WIDTH = 60;

	/** corner diameter of a top-level box */
	private static final double ARC = 6;

	/**
	 * Colours used by paintBox and paintRow; interface headers use the INTERFACE pair for their
	 * gradient, all other types the CLASS pair.
	 */
	private static final PrimitiveRGB BODY = new PrimitiveRGB(255, 255, 238);
	private static final PrimitiveRGB CLASS_TOP = new PrimitiveRGB(236, 241, 252);
	private static final PrimitiveRGB CLASS_BOTTOM = new PrimitiveRGB(205, 218, 245);
	private static final PrimitiveRGB INTERFACE_TOP = new PrimitiveRGB(232, 248, 232);
	private static final PrimitiveRGB INTERFACE_BOTTOM = new PrimitiveRGB(198, 232, 198);
	private static final PrimitiveRGB OUTLINE = new PrimitiveRGB(90, 90, 120);
	private static final PrimitiveRGB SEPARATOR = new PrimitiveRGB(160, 160, 180);
	private static final PrimitiveRGB SHADOW = new PrimitiveRGB(0, 0, 0);
	private static final PrimitiveRGB TEXT = new PrimitiveRGB(0, 0, 0);
	private static final PrimitiveRGB TYPE_TEXT = new PrimitiveRGB(40, 70, 150);
	private static final PrimitiveRGB SELECTION = new PrimitiveRGB(30, 100, 220);
	private static final PrimitiveRGB SELECTED_ROW = new PrimitiveRGB(200, 220, 255);

	/** the layout of a top-level figure (with all it holds) in one drawing state */
	private static final class Layout {

		/**
		 * The figure's version when this layout was made; layout reuses a cached Layout only while
		 * this still equals the figure's current version.
		 */
		final long version;

		/**
		 * Bounds of the top figure, of every shown row and its type box, and of every nested
		 * figure, in diagram coordinates; hidden rows and everything inside a dimmed figure have
		 * no entry.
		 */
		final Map<FigureBox, Region> bounds = new HashMap<FigureBox, Region>();

		/** per figure: the height of its header */
		final Map<Figure, Double> headers = new HashMap<Figure, Double>();

		/** per figure: the y of the line between fields and methods, and after the methods */
		final Map<Figure, double[]> separators = new HashMap<Figure, double[]>();

		Layout(long version) {
			this.version = version;
		}
	}

	private final IModelType type;
	/**
	 * Used only for top-level figures; nested figures are placed from their owner's layout cursor
	 * instead.
	 */
	private volatile Point2 location;
	/**
	 * Size from the last layout, used by relayout when no state supplies bounds.
	 */
	private volatile Size lastSize;
	/**
	 * Made by the canvas; controller events reach it only when it is a Tool and the figure is not
	 * detached.
	 */
	private final FigureTool tool;
	/**
	 * Copy-on-write lists, so iterations in layout, paint and getLines run over a snapshot even
	 * while buildRows clears and refills them.
	 */
	private final List<ElementFigure> fieldRows = new CopyOnWriteArrayList<ElementFigure>();
	private final List<ElementFigure> methodRows = new CopyOnWriteArrayList<ElementFigure>();
	private final List<Figure> nested = new CopyOnWriteArrayList<Figure>();
	/**
	 * Raised by invalidate on this figure and every owner; compared with Layout.version to decide
	 * whether a cached layout is stale.
	 */
	private volatile long version;
	private volatile boolean selected;
	private volatile boolean pinned;
	private volatile boolean detached;
	/**
	 * null until resolved; getLines treats null as unknown and asks RelationSearch for it.
	 */
	private volatile Set<IModelType> superTypes;

	/**
	 * Creates the figure of a type.
	 * 
	 * @param owner the figure holding this one (for a nested type), null for a top-level figure
	 * @param canvas the canvas showing the figure
	 * @param type the type shown
	 * @param bounds where the figure is (only the top left corner counts), null for a nested figure
	 */
	public Figure(FigureBox owner, FigureRoot canvas, IModelType type, Region bounds) {
		super(owner, canvas, type);
		this.type = type;
		// A nested figure starts at the origin; its real position comes from its owner's layout.
		this.location = bounds == null ? Point2.ORIGIN : bounds.getOrigin();
		this.lastSize = bounds == null ? Size.DEFAULT : new Size(bounds.getWidth(), bounds.getHeight());
		// Rows and nested figures exist before canvas.createFigureFor is called with this figure.
		buildRows();
		this.tool = canvas == null ? null : canvas.createFigureFor(this);
		if (canvas != null) {
			this.selected = canvas.getSelection().contains(type);
		}
	}

	/**
	 * @return the type shown
	 */
	@Override
	public IModelType getModel() {
		return type;
	}

	@Override
	public IModelType getModelType() {
		return type;
	}

	/**
	 * @return the type shown
	 */
	public IModelType getModelElement() {
		return type;
	}

	@Override
	public IModelMember getModelMember() {
		return type;
	}

	/**
	 * @return the rows of the fields, in the order shown
	 */
	public List<ElementFigure> getFieldRows() {
		return Collections.unmodifiableList(fieldRows);
	}

	/**
	 * @return the rows of the methods, in the order shown
	 */
	public List<ElementFigure> getMethodRows() {
		return Collections.unmodifiableList(methodRows);
	}

	// ---------------------------------------------------------------- messages

	/**
	 * Delivers a message to this figure and, unless it says otherwise, to its nested figures. Controller events
	 * go to the nested figures first (they lie on top), then to the tool of this figure; a move is applied to the
	 * location.
	 * 
	 * @param message the message
	 */
	public void dispatch(Message message) {
		if (message instanceof ControllerEvent) {
			// Walked from last to first: the figure painted last, which lies on top, sees the
			// event first, and the walk stops as soon as one figure handles it.
			for (int i = nested.size() - 1; i >= 0 && !message.handled; i--) {
				nested.get(i).dispatch(message);
			}
			// The tool sees only events that no nested figure handled, and a detached figure
			// ignores events altogether.
			if (!message.handled && tool instanceof Tool && !detached) {
				((Tool) tool).handleEvent((ControllerEvent) message);
			}
			return;
		}
		// A viewport change is taken as a drag offset and is not passed on to nested figures;
		// moveBy ignores it for a nested figure anyway.
		if (message instanceof ViewportChange) {
			moveBy((ViewportChange) message);
			return;
		}
		// Other messages visit this figure first, then each nested figure in order until one marks
		// the message handled.
		message.visit(this);
		if (message.reachesNested()) {
			for (Figure f : nested) {
				if (message.handled) {
					break;
				}
				f.dispatch(message);
			}
		}
	}

	/**
	 * @see #dispatch(Message)
	 */
	public void accept(Message message) {
		dispatch(message);
	}

	/**
	 * Adds the lines of this figure and its nested figures to the collector.
	 * 
	 * @param collector the collector
	 */
	public void collectLines(LineCollector collector) {
		dispatch(collector);
	}

	/**
	 * Drops the cached layout and relations.
	 */
	public void reset() {
		// With the supertypes forgotten, the next getLines requests them again.
		superTypes = null;
		invalidate();
	}

	/**
	 * Looks up the relations of the type again: its supertypes now, the callers of its methods in the background.
	 */
	public void resolve() {
		// Supertypes are found synchronously, so their lines appear on the next getLines, while
		// caller lines arrive later.
		resolveSuperTypes(true);
		RelationSearch.request(this);
		invalidate();
	}

	/**
	 * Rebuilds the member rows from the type, in the order the preferences ask for.
	 */
	public void refresh() {
		buildRows();
		invalidate();
	}

	/**
	 * Makes every drawing state lay this figure out again.
	 */
	public void invalidate() {
		// Every owner is invalidated too, because only the top-level figure stores a layout and
		// that layout covers this figure.
		version++;
		if (owner instanceof Figure) {
			((Figure) owner).invalidate();
		}
	}

	/**
	 * Takes the figure off the canvas: it stops reacting to events and draws no lines.
	 */
	public void detach() {
		detached = true;
		// Nested figures are detached along with their owner, so none of them keeps taking events.
		for (Figure f : nested) {
			f.detach();
		}
	}

	/**
	 * @return whether the figure was taken off the canvas
	 */
	public boolean isDetached() {
		return detached;
	}

	/**
	 * Takes the selected state from the selection of the canvas.
	 */
	public void updateSelection() {
		selected = canvas != null && type != null && canvas.getSelection().contains(type);
	}

	@Override
	public boolean isSelected() {
		return selected;
	}

	/**
	 * A root figure leads a drag: it is a selected top-level figure, and all of them move together.
	 * 
	 * @return whether this figure is a selected top-level figure
	 */
	public boolean isRoot() {
		return owner == null && selected;
	}

	// ---------------------------------------------------------------- placement

	/**
	 * @return the top left corner of a top-level figure, in diagram coordinates
	 */
	public Point2 getLocation() {
		return location;
	}

	/**
	 * @param state ignored: the location is the same in every state
	 * @return the top left corner of a top-level figure
	 */
	public Point2 getBoundsFor(DrawingState state) {
		return location;
	}

	/**
	 * Moves a top-level figure.
	 * 
	 * @param point the new top left corner, in diagram coordinates
	 */
	public void setLocation(Point2 point) {
		// A null or equal point changes nothing and keeps the cached layouts valid.
		if (point == null || point.equals(location)) {
			return;
		}
		location = point;
		invalidate();
	}

	/**
	 * @see #setLocation(Point2)
	 */
	public void moveTo(Point2 point) {
		setLocation(point);
	}

	/**
	 * Moves a top-level figure by a drag offset; the figure is pinned from then on.
	 * 
	 * @param change the offset
	 */
	public void moveBy(ViewportChange change) {
		// Nested figures move only with their owner.
		if (owner != null) {
			return;
		}
		// Nothing in this class clears pinned once it is set.
		pinned = true;
		setLocation(location.offsetBy(change));
	}

	/**
	 * @return whether the user placed the figure by hand (such figures are routed around first)
	 */
	public boolean isPinned() {
		return pinned;
	}

	/**
	 * Puts the figure back where a snapshot of it says (undo and redo of a layout).
	 * 
	 * @param snapshots snapshots of figures; the one of this figure's type applies
	 */
	public void restorePlacement(List<? extends FigureSummary> snapshots) {
		if (snapshots == null || type == null) {
			return;
		}
		for (FigureSummary s : snapshots) {
			// Matches this exact figure first, otherwise any snapshot whose figure shows an equal
			// type, so a rebuilt figure can still be placed; the first match wins.
			if (s.figure == this || s.figure != null && type.equals(s.figure.getModelType())) {
				setLocation(s.location);
				return;
			}
		}
	}

	/**
	 * The bounds of the figure as last laid out, to place its replacement when the diagram is reloaded; the figure
	 * is laid out again.
	 * 
	 * @param state the state to take the bounds from, null for the last ones laid out
	 * @return the bounds
	 */
	public Region relayout(DrawingState state) {
		// Bounds are read before invalidating; with no state, or no bounds in it, the location and
		// the size from the last layout are used instead.
		Region bounds = state == null ? null : getBoundsIn(state);
		invalidate();
		return bounds != null ? bounds : new Region(location, lastSize);
	}

	/**
	 * @param out the list to add to
	 */
	public void addDescendants(List<Figure> out) {
		// Depth-first: each figure is added before its own nested figures.
		for (Figure f : nested) {
			out.add(f);
			f.addDescendants(out);
		}
	}

	// ---------------------------------------------------------------- outline

	@Override
	public boolean isDimmed() {
		// Dimmed only when a root figure exists and does not include the type; a dimmed figure is
		// laid out as a header alone and draws no lines.
		RootFigure root = canvas == null ? null : canvas.getRootFigure();
		return root != null && !root.includes(type);
	}

	@Override
	public int compareTo(Figure o) {
		String a = type == null ? "" : type.getElementName();
		String b = o.type == null ? "" : o.type.getElementName();
		// Compares simple names ignoring case, then breaks ties by fully qualified name; for
		// example, "list" and "List" in different packages are ordered by qualified name. A null
		// type counts as the empty name, and a tie involving it stays 0.
		int c = a.compareToIgnoreCase(b);
		if (c != 0 || type == null || o.type == null) {
			return c;
		}
		return type.getFullyQualifiedName().compareTo(o.type.getFullyQualifiedName());
	}

	@Override
	public String toString() {
		return type == null ? super.toString() : type.getFullyQualifiedName();
	}

	// ---------------------------------------------------------------- rows

	private void buildRows() {
		List<ElementFigure> fields = new ArrayList<ElementFigure>();
		List<ElementFigure> methods = new ArrayList<ElementFigure>();
		List<Figure> inner = new ArrayList<Figure>();
		// A missing or nonexistent type gives a figure with only its header.
		if (type != null && type.exists()) {
			for (IModelField f : type.getFields()) {
				ElementFigure row = new ElementFigure(this, canvas, f);
				row.createTypeBox();
				fields.add(row);
			}
			for (IModelMethod m : type.getMethods()) {
				ElementFigure row = new ElementFigure(this, canvas, m);
				row.createTypeBox();
				methods.add(row);
			}
			List<IModelType> types = type.getTypes();
			for (int i = 0; types != null && i < types.size(); i++) {
				// Nested figures are built recursively, and each builds its own rows.
				inner.add(new Figure(this, canvas, types.get(i), null));
			}
		}
		// Under any non-default order, fields and methods are sorted by name ignoring case, and
		// nested figures by compareTo.
		if (!isDeclarationOrder()) {
			Comparator<ElementFigure> byName = new Comparator<ElementFigure>() {

				@Override
				public int compare(ElementFigure a, ElementFigure b) {
					return a.getModelMember().getElementName()
							.compareToIgnoreCase(b.getModelMember().getElementName());
				}
			};
			Collections.sort(fields, byName);
			Collections.sort(methods, byName);
			Collections.sort(inner);
		}
		// The old nested figures are detached before being dropped, so they stop taking events and
		// drawing lines.
		for (Figure f : nested) {
			f.detach();
		}
		fieldRows.clear();
		fieldRows.addAll(fields);
		methodRows.clear();
		methodRows.addAll(methods);
		nested.clear();
		nested.addAll(inner);
		// children holds fields, then methods, then nested figures; each row keeps its own type
		// box among its own children.
		List<FigureBox> all = new ArrayList<FigureBox>();
		all.addAll(fields);
		all.addAll(methods);
		all.addAll(inner);
		children.clear();
		children.addAll(all);
	}

	/**
	 * The member order preference: its default is the declaration order, any other value sorts by name.
	 */
	private static boolean isDeclarationOrder() {
		IPreferenceStore store = preferences();
		// Without a store, declaration order is kept.
		return store == null || store.getString(Activator.MEMBER_ORDER_KEY)
				.equals(store.getDefaultString(Activator.MEMBER_ORDER_KEY));
	}

	/**
	 * The signature format preference: its default is the UML form "name(Params) : Type", any other value the
	 * Java form "Type name(Params)".
	 */
	static boolean isJavaStyle() {
		IPreferenceStore store = preferences();
		// Without a store, the UML form is used.
		return store != null && !store.getString(Activator.SIGNATURE_FORMAT_KEY)
				.equals(store.getDefaultString(Activator.SIGNATURE_FORMAT_KEY));
	}

	private static IPreferenceStore preferences() {
		Activator activator = Activator.getDefault();
		return activator == null ? null : activator.getPreferenceStore();
	}

	private boolean isShown(ElementFigure row) {
		RootFigure root = canvas == null ? null : canvas.getRootFigure();
		// Without a root figure, every row is shown.
		return root == null || root.includes(row.getModelMember());
	}

	// ---------------------------------------------------------------- layout

	/**
	 * The layout of this top-level figure in a drawing state, computed and stored in the state when needed.
	 * 
	 * @param state the state, null to lay out without storing
	 * @return the bounds of this figure and of every box it holds (boxes not shown have none)
	 */
	Map<FigureBox, Region> layoutIn(DrawingState state) {
		return layout(state).bounds;
	}

	/**
	 * @see #layoutIn(DrawingState)
	 */
	Map<FigureBox, Region> layoutFor(DrawingContext context) {
		return layout(context).bounds;
	}

	private Layout layout(DrawingContext context) {
		// A nested figure always uses the layout of its top-level figure, which includes it.
		if (owner != null) {
			return getTopFigure().layout(context);
		}
		DrawingState state = context == null ? null : context.getState();
		// The version is read once, so a layout computed while invalidate runs is stored under the
		// older version and redone on the next call.
		long current = version;
		if (state != null) {
			Object cached = state.get(this);
			if (cached instanceof Layout && ((Layout) cached).version == current) {
				return (Layout) cached;
			}
		}
		Layout layout = new Layout(current);
		// The signature preference is read only here, so a change to it shows only once the figure
		// is invalidated.
		lastSize = place(layout, context, location, isJavaStyle());
		if (state != null) {
			state.put(this, layout);
			// The state also records the figure's own bounds.
			state.setBounds(this, layout.bounds.get(this));
		}
		return layout;
	}

	/**
	 * Lays this figure out with its top left corner at a point.
	 * 
	 * @return the size of the figure
	 */
	private Size place(Layout layout, DrawingContext context, Point2 origin, boolean javaStyle) {
		double x = origin.getX();
		double y = origin.getY();
		String name = type == null ? "" : type.getElementName();
		// The header is the bold name (italic for interfaces and abstract classes) with PADDING
		// above and below, and the width is at least MIN_WIDTH or the name plus 2*PADDING on each
		// side; for example, a name measured 100x15 gives a header of 23 and a width of 116.
		Size nameSize = measure(context, name, 0, true, isAbstractType());
		double header = nameSize.getHeight() + 2 * PADDING;
		double width = Math.max(MIN_WIDTH, nameSize.getWidth() + 4 * PADDING);

		boolean dimmed = isDimmed();
		List<ElementFigure> fields = new ArrayList<ElementFigure>();
		List<ElementFigure> methods = new ArrayList<ElementFigure>();
		// A dimmed figure shows only its header, with no rows and no nested figures.
		if (!dimmed) {
			for (ElementFigure row : fieldRows) {
				if (isShown(row)) {
					fields.add(row);
				}
			}
			for (ElementFigure row : methodRows) {
				if (isShown(row)) {
					methods.add(row);
				}
			}
		}
		// For each row, the widths of its three label parts and the height of its tallest part.
		Map<ElementFigure, double[]> rowSizes = new HashMap<ElementFigure, double[]>();
		for (List<ElementFigure> rows : List.of(fields, methods)) {
			for (ElementFigure row : rows) {
				String[] parts = row.getLabelParts(javaStyle);
				boolean italic = row.isAbstract();
				Size a = measure(context, parts[0], 0, false, italic);
				Size b = measure(context, parts[1], 0, false, italic);
				Size c = measure(context, parts[2], 0, false, italic);
				double h = Math.max(a.getHeight(), Math.max(b.getHeight(), c.getHeight()));
				rowSizes.put(row, new double[] { a.getWidth(), b.getWidth(), c.getWidth(), h });
				// The width grows to fit the widest row plus PADDING on each side; for example,
				// parts 20, 30 and 50 wide need at least 108.
				width = Math.max(width, a.getWidth() + b.getWidth() + c.getWidth() + 2 * PADDING);
			}
		}

		double cursor = y + header;
		double[] separators = new double[2];
		Map<ElementFigure, Double> rowTops = new HashMap<ElementFigure, Double>();
		if (!dimmed) {
			// Fields, then methods, then nested figures are stacked below the header; separators
			// keep the y where the field and method compartments end.
			cursor = stack(fields, rowSizes, rowTops, cursor);
			separators[0] = cursor;
			cursor = stack(methods, rowSizes, rowTops, cursor);
			separators[1] = cursor;
			for (Figure inner : nested) {
				// Nested figures are placed into the same layout, inset by PADDING and spaced by
				// half a PADDING, and the owner widens to hold each one.
				Size innerSize = inner.place(layout, context, new Point2(x + PADDING, cursor + PADDING / 2),
						javaStyle);
				width = Math.max(width, innerSize.getWidth() + 2 * PADDING);
				cursor += innerSize.getHeight() + PADDING / 2;
			}
			if (!nested.isEmpty()) {
				// Adds half a PADDING more below the last nested figure.
				cursor += PADDING / 2;
			}
		}

		for (Map.Entry<ElementFigure, Double> e : rowTops.entrySet()) {
			ElementFigure row = e.getKey();
			double[] s = rowSizes.get(row);
			double top = e.getValue();
			// Every row spans the final full width, which is known only after all rows and nested
			// figures are measured, so row bounds are set in this second pass.
			layout.bounds.put(row, new Region(x, top, width, s[3]));
			if (row.getTypeBox() != null) {
				// The type box starts after the first part, at x + PADDING + its width, and is as
				// wide as the type text; paintRow draws the type text from this region.
				layout.bounds.put(row.getTypeBox(), new Region(x + PADDING + s[0], top, s[1], s[3]));
			}
		}
		Size size = new Size(width, cursor - y);
		layout.bounds.put(this, new Region(origin, size));
		layout.headers.put(this, header);
		// null separators tell paintBox that a dimmed figure has no compartments to draw.
		layout.separators.put(this, dimmed ? null : separators);
		return size;
	}

	private static double stack(List<ElementFigure> rows, Map<ElementFigure, double[]> sizes,
			Map<ElementFigure, Double> tops, double cursor) {
		// An empty compartment still takes EMPTY_COMPARTMENT of height.
		if (rows.isEmpty()) {
			return cursor + EMPTY_COMPARTMENT;
		}
		// Example: with rows 15 high and the cursor at 23, the rows start at 25 and 40, and the
		// compartment ends at 57.
		cursor += PADDING / 2;
		for (ElementFigure row : rows) {
			tops.put(row, cursor);
			cursor += sizes.get(row)[3];
		}
		return cursor + PADDING / 2;
	}

	/**
	 * Measures a text in a context, falling back on the canvas, then on an estimate when nothing can measure.
	 */
	private Size measure(DrawingContext context, String text, int fontSize, boolean bold, boolean italic) {
		// Empty text measures 0x0 without asking any context.
		if (text == null || text.isEmpty()) {
			return new Size(0, 0);
		}
		Size size = context == null ? null : context.measureText(text, fontSize, bold, italic);
		if ((size == null || size.getHeight() <= 0) && canvas != null
				&& canvas.getViewport() != null) {
			// The fallback measures through the canvas, with its viewport set to zoom 0 and its
			// origin at the diagram origin.
			size = canvas.measureText(text, fontSize, bold, italic,
					canvas.getViewport().withZoom(0).withOrigin(Point2.ORIGIN));
		}
		if (size == null || size.getHeight() <= 0) {
			// As a last resort the size is estimated at 7 units per character and 15 high; for
			// example, 10 characters give 70x15.
			size = new Size(text.length() * 7.0, 15.0);
		}
		return size;
	}

	private boolean isAbstractType() {
		return type != null && (type.isInterface() || Flags.isAbstract(type.getFlags()));
	}

	// ---------------------------------------------------------------- painting

	/**
	 * Paints the figure (box, header, rows, nested figures and the selection highlight).
	 * 
	 * @param message the paint message
	 */
	public void paint(PaintMessage message) {
		DrawingContext context = message.context;
		// Nothing is painted for a missing or disabled context.
		if (context == null || !context.isEnabled()) {
			return;
		}
		Layout layout = layout(context);
		// A top-level figure paints fully opaque; nested figures inherit their owner's alpha.
		paintBox(context, layout, message, 255);
	}

	private void paintBox(DrawingContext context, Layout layout, PaintMessage message, int parentAlpha) {
		Region bounds = layout.bounds.get(this);
		if (bounds == null) {
			return;
		}
		// A dimmed figure, and everything painted inside it, is capped at alpha 90.
		int alpha = isDimmed() ? Math.min(parentAlpha, 90) : parentAlpha;
		boolean topLevel = owner == null;
		boolean interfaceType = type != null && type.isInterface();
		double header = layout.headers.get(this);
		Region headerRegion = new Region(bounds.getX(), bounds.getY(), bounds.getWidth(), header);
		if (topLevel) {
			// Top-level boxes get rounded corners and a shadow offset by 3 at a sixth of the
			// alpha; nested boxes are plain rectangles.
			context.fillRoundRegion(bounds.translate(3, 3), ARC, SHADOW, alpha / 6);
			context.fillRoundRegion(bounds, ARC, BODY, alpha);
		} else {
			context.fillRegion(bounds, BODY, alpha);
		}
		context.fillGradient(headerRegion, interfaceType ? INTERFACE_TOP : CLASS_TOP,
				interfaceType ? INTERFACE_BOTTOM : CLASS_BOTTOM, alpha);
		boolean highlight = !message.hideSelection && isSelected();

		if (!message.outlineOnly && type != null) {
			String name = type.getElementName();
			Size nameSize = measure(context, name, 0, true, isAbstractType());
			// The name is centred horizontally, PADDING below the top, using the same measurement
			// as the layout.
			double nx = bounds.getX() + (bounds.getWidth() - nameSize.getWidth()) / 2;
			context.drawString(name, new Point2(nx, bounds.getY() + PADDING), 0, true, isAbstractType(),
					TEXT);
		}

		double[] separators = layout.separators.get(this);
		// Dimmed figures have no separators in their layout, so their compartment lines, rows and
		// nested figures are skipped.
		if (separators != null) {
			context.drawLine(new Point2(bounds.getX(), bounds.getY() + header),
					new Point2(bounds.getMaxX(), bounds.getY() + header), 1, SEPARATOR, alpha);
			context.drawLine(new Point2(bounds.getX(), separators[0]),
					new Point2(bounds.getMaxX(), separators[0]), 1, SEPARATOR, alpha);
			// The line after the methods is drawn only when nested figures follow it.
			if (!nested.isEmpty()) {
				context.drawLine(new Point2(bounds.getX(), separators[1]),
						new Point2(bounds.getMaxX(), separators[1]), 1, SEPARATOR, alpha);
			}
			boolean javaStyle = isJavaStyle();
			// Rows that are not shown have no bounds, and paintRow returns early for them.
			for (ElementFigure row : fieldRows) {
				paintRow(context, layout, row, message, javaStyle, alpha);
			}
			for (ElementFigure row : methodRows) {
				paintRow(context, layout, row, message, javaStyle, alpha);
			}
			for (Figure inner : nested) {
				inner.paintBox(context, layout, message, alpha);
			}
		}

		if (topLevel) {
			// The outline is drawn last so it lies over the row and nested fills; a highlighted
			// figure gets a 2-wide selection outline.
			context.drawRoundRegion(bounds, ARC, highlight ? 2 : 1, highlight ? SELECTION : OUTLINE, alpha);
		} else {
			context.drawRegion(bounds, highlight ? 2 : 1, highlight ? SELECTION : OUTLINE, alpha);
		}
	}

	private void paintRow(DrawingContext context, Layout layout, ElementFigure row, PaintMessage message,
			boolean javaStyle, int alpha) {
		Region bounds = layout.bounds.get(row);
		if (bounds == null) {
			return;
		}
		// The row highlight is filled even in outline-only mode.
		if (!message.hideSelection && row.isSelected()) {
			context.fillRegion(bounds, SELECTED_ROW, alpha);
		}
		if (message.outlineOnly) {
			return;
		}
		String[] parts = row.getLabelParts(javaStyle);
		boolean italic = row.isAbstract();
		double x = bounds.getX() + PADDING;
		double y = bounds.getY();
		drawString(context, parts[0], new Point2(x, y), italic, TEXT);
		// end tracks where the label text stops, so the static underline spans just the label.
		double end = x + measure(context, parts[0], 0, false, italic).getWidth();
		Region typeBounds = row.getTypeBox() == null ? null : layout.bounds.get(row.getTypeBox());
		if (typeBounds != null) {
			drawString(context, parts[1], typeBounds.getOrigin(), italic, TYPE_TEXT);
			drawString(context, parts[2], new Point2(typeBounds.getMaxX(), y), italic, TEXT);
			end = typeBounds.getMaxX() + measure(context, parts[2], 0, false, italic).getWidth();
		}
		if (row.isStatic()) {
			// Static members are underlined one unit above the bottom of the row.
			double underline = bounds.getMaxY() - 1;
			context.drawLine(new Point2(x, underline), new Point2(end, underline), 1, TEXT, alpha);
		}
	}

	private static void drawString(DrawingContext context, String text, Point2 topLeft, boolean italic,
			PrimitiveRGB color) {
		// Empty parts, such as the middle part of a row with no type, are not drawn.
		if (!text.isEmpty()) {
			context.drawString(text, topLeft, 0, false, italic, color);
		}
	}

	// ---------------------------------------------------------------- lines

	/**
	 * The lines of this figure: to the figures of its supertypes (inheritance, implementation), from its field rows
	 * to the figures of the field types (association), and from the rows of the calling methods to the rows of its
	 * methods (calls). Only lines between figures on the canvas exist.
	 * 
	 * @return the lines, new each time
	 */
	public List<Line> getLines() {
		List<Line> lines = new ArrayList<Line>();
		// No lines for a missing type, a detached figure, a figure without a canvas or a dimmed
		// figure.
		if (type == null || detached || canvas == null || isDimmed()) {
			return lines;
		}
		Map<Object, FigureBox> index = new HashMap<Object, FigureBox>();
		// Indexes the boxes on the canvas: each non-detached figure under its type, and every
		// element box under its member unless that key is already taken.
		for (Figure f : canvas.getBoxes()) {
			if (f.isDetached()) {
				continue;
			}
			index.put(f.getModelType(), f);
			List<FigureBox> boxes = new ArrayList<FigureBox>();
			f.addAllBoxes(boxes);
			for (FigureBox box : boxes) {
				if (box instanceof ElementFigure && !index.containsKey(((ElementFigure) box).getModelMember())) {
					index.put(((ElementFigure) box).getModelMember(), box);
				}
			}
		}

		Set<IModelType> supers = superTypes;
		// Until the supertypes are known, this call draws no inheritance lines.
		if (supers == null) {
			// looked up in the background; the canvas is refreshed then
			RelationSearch.request(this);
			supers = Collections.emptySet();
		}
		for (IModelType superType : supers) {
			FigureBox target = index.get(superType);
			if (target instanceof Figure && target != this && !((Figure) target).isDimmed()) {
				// A class with an interface supertype gets an implementation line; a class
				// extending a class, or an interface extending an interface, gets an inheritance
				// line.
				boolean implementation = superType.isInterface() && !type.isInterface();
				lines.add(new ConnectionLine(this, (Figure) target,
						implementation ? Line.Kind.IMPLEMENTATION : Line.Kind.INHERITANCE));
			}
		}
		for (ElementFigure row : fieldRows) {
			if (!isShown(row) || row.getTypeReference() == null) {
				continue;
			}
			// The target is looked up by the contained type of the field's type reference, and
			// self-references get no line.
			FigureBox target = index.get(row.getTypeReference().getContainedType());
			if (target instanceof Figure && target != this && !((Figure) target).isDimmed()) {
				lines.add(new ConnectionLine(row, (Figure) target, Line.Kind.ASSOCIATION));
			}
		}
		boolean hideInternal = hideInternalCallLines();
		for (ElementFigure row : methodRows) {
			if (!isShown(row)) {
				continue;
			}
			// A caller counts only if its row is indexed, it is not the called row itself, its
			// figure is not dimmed and that figure shows the row.
			for (IModelMethod caller : RelationSearch.callersOf(this, (IModelMethod) row.getModelMember())) {
				FigureBox source = index.get(caller);
				if (!(source instanceof ElementFigure) || source == row) {
					continue;
				}
				Figure sourceFigure = source.getFigure();
				if (sourceFigure == null || sourceFigure.isDimmed()
						|| !sourceFigure.isShown((ElementFigure) source)) {
					continue;
				}
				// With the preference on, or with no store, calls within the same figure draw no
				// line.
				if (hideInternal && sourceFigure == this) {
					continue;
				}
				lines.add(new Line(source, row, Line.Kind.CALL));
			}
		}
		return lines;
	}

	/**
	 * Looks up the supertypes of the type unless they are known.
	 * 
	 * @param again whether to look them up even if known
	 * @return whether they were looked up and there are some
	 */
	boolean resolveSuperTypes(boolean again) {
		// Returns false when the supertypes are already known and not forced, even if some exist.
		if (superTypes != null && !again) {
			return false;
		}
		Set<IModelType> result = new LinkedHashSet<IModelType>();
		if (type != null && type.exists()) {
			Set<IModelType> found = type.getSuperTypes(false);
			if (found != null) {
				result.addAll(found);
			}
		}
		// Never null after this, so getLines stops requesting supertypes until reset.
		superTypes = result;
		return !result.isEmpty();
	}

	private static boolean hideInternalCallLines() {
		IPreferenceStore store = preferences();
		// Without a store, internal call lines are hidden.
		return store == null || store.getBoolean(Activator.HIDE_INTERNAL_CALL_LINES_KEY);
	}
}
