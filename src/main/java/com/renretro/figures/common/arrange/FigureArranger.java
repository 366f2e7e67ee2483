/*
 * Works out new top-left corners for a set of top-level figures and moves them all in one step.
 * The calls go in order. prepare collects the figures with their starting bounds, and the other
 * figures as obstacles. The optional applyLayout and arrange group the figures into layers by
 * inheritance depth, reorder each layer with alternating barycentre sweeps and wrap the layers
 * into centred rows. finish falls back to a single column when there are no targets, shifts the
 * group right until it clears the obstacles and sets the locations under the diagram model's lock.
 */
package com.renretro.figures.common.arrange;

import com.renretro.figures.common.boxes.Figure;
import com.renretro.figures.common.drawing.util.DrawingRegion;
import com.renretro.figures.common.drawing.util.Point2;
import com.renretro.figures.common.drawing.util.Rect;
import com.renretro.model.common.members.IModelType;
import com.renretro.structureviews.diagram.DiagramCanvas;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Places the figures of a diagram without overlaps. With a layout ({@link #applyLayout()} and
 * {@link #arrange(CancelCheck)}) it shows the type hierarchy: each inheritance depth is one row, supertypes
 * above their subtypes. Without one, {@link #finish(CancelCheck)} aligns the figures in one column, in their
 * vertical order, clear of the other figures of the diagram (this is also how added types are placed).
 */
public class FigureArranger {

	/** Horizontal gap between two boxes. */
	private static final double H_GAP = 40;

	/** Vertical gap between two rows of one layer, and between the boxes of a column. */
	private static final double ROW_GAP = 30;

	/** Vertical gap between two layers (room for the inheritance lines). */
	private static final double LAYER_GAP = 70;

	/** Passes of the crossing reduction. */
	private static final int SWEEPS = 8;

	private final DiagramCanvas canvas;
	private final Figure[] figures;
	/**
	 * Sizes and positions are taken in this drawing state, so bounds, obstacles and targets all
	 * share its coordinates.
	 */
	private final DrawingRegion region;

	/** The figures to place, top-level only, in the order given. */
	private final List<Figure> placed = new ArrayList<Figure>();

	/** The bounds of each figure when the arranger started. */
	private final Map<Figure, Rect> bounds = new HashMap<Figure, Rect>();

	/** The bounds of the figures of the diagram that are not placed. */
	private final List<Rect> obstacles = new ArrayList<Rect>();

	/** The new top left corner of each placed figure. */
	private final Map<Figure, Point2> targets = new HashMap<Figure, Point2>();

	/** For each placed figure, the placed figures of its supertypes (all levels). */
	private final Map<Figure, Set<Figure>> supers = new HashMap<Figure, Set<Figure>>();

	/** The layers, top first; set by {@link #applyLayout()}. */
	private List<List<Figure>> layers;

	/**
	 * The smallest x and the smallest y over the starting bounds of the placed figures. The layout
	 * starts at this point, so the group stays near where it was; both are 0 when nothing is
	 * placed.
	 */
	private double left;
	private double top;
	/**
	 * The percentage shown by describeStep: 10 after prepare, 30 after applyLayout, 35 to 70
	 * during the sweeps, 80 after arrange and 100 after finish.
	 */
	private int progress;

	/**
	 * Creates an arranger.
	 * 
	 * @param canvas the diagram
	 * @param figures the figures to place
	 * @param region the drawing state the figure sizes are taken from
	 */
	public FigureArranger(DiagramCanvas canvas, Figure[] figures, DrawingRegion region) {
		this.canvas = canvas;
		// A null array counts as no figures, so prepare ends with nothing placed and the origin at
		// 0,0.
		this.figures = figures == null ? new Figure[0] : figures;
		this.region = region;
	}

	/**
	 * @return the progress of the arranger, for the progress monitor
	 */
	public String describeStep() {
		return progress + "%"; //$NON-NLS-1$
	}

	/**
	 * @param percent the progress of the arranger
	 */
	public void setProgress(int percent) {
		progress = percent;
	}

	/**
	 * Takes the current bounds of the figures to place and of the other figures of the diagram.
	 */
	public void prepare() {
		// a figure replaced since (the diagram was reloaded) stands for its replacement
		List<Figure> current = canvas.getBoxes();
		// Keeps the caller's order and drops duplicates, including two entries that resolve to the
		// same replacement.
		Set<Figure> given = new LinkedHashSet<Figure>();
		for (Figure f : figures) {
			if (f != null && f.parent == null && !current.contains(f) && f.getModel() != null) {
				f = canvas.getDiagramModel().findFigure(f.getModel());
			}
			// Only top-level figures now on the canvas are kept; nested figures and figures
			// without a replacement are dropped.
			if (f != null && f.parent == null && current.contains(f)) {
				given.add(f);
			}
		}
		left = Double.MAX_VALUE;
		top = Double.MAX_VALUE;
		for (Figure f : given) {
			Rect b = f.getBoundsIn(region);
			// A figure with no bounds in this region is not placed. Because it is in the given
			// set, it is not an obstacle either.
			if (b == null) {
				continue;
			}
			placed.add(f);
			bounds.put(f, b);
			left = Math.min(left, b.getX());
			top = Math.min(top, b.getY());
		}
		// With nothing placed, the origin is 0,0 instead of MAX_VALUE, so later sums stay finite.
		if (placed.isEmpty()) {
			left = 0;
			top = 0;
		}
		for (Figure f : current) {
			if (!given.contains(f) && f.parent == null) {
				Rect b = f.getBoundsIn(region);
				if (b != null) {
					obstacles.add(b);
				}
			}
		}
		progress = 10;
	}

	/**
	 * Puts each figure in a layer by the depth of its type in the hierarchy of the placed types: a type is one
	 * layer below the deepest of its supertypes.
	 */
	public void applyLayout() {
		// Model types map to their figures so that supertypes can be found; if two figures share a
		// type, the later one wins.
		Map<IModelType, Figure> byType = new HashMap<IModelType, Figure>();
		for (Figure f : placed) {
			if (f.getModel() != null) {
				byType.put(f.getModel(), f);
			}
		}
		for (Figure f : placed) {
			Set<Figure> s = new HashSet<Figure>();
			if (f.getModel() != null) {
				// A returned supertype counts only when a placed figure shows it, and a figure is
				// never its own supertype.
				for (IModelType t : f.getModel().getSuperTypes(true)) {
					Figure sf = byType.get(t);
					if (sf != null && sf != f) {
						s.add(sf);
					}
				}
			}
			supers.put(f, s);
		}
		Map<Figure, Integer> depth = new HashMap<Figure, Integer>();
		int maxDepth = 0;
		for (Figure f : placed) {
			// Example: with A, B extends A, and C extends B all placed, the depths are 0, 1 and 2.
			// Because supers holds every level, C sees A at 0 and B at 1, and takes 1+1=2.
			maxDepth = Math.max(maxDepth, depthOf(f, depth, new HashSet<Figure>()));
		}
		layers = new ArrayList<List<Figure>>();
		for (int i = 0; i <= maxDepth; i++) {
			layers.add(new ArrayList<Figure>());
		}
		for (Figure f : placed) {
			// Every placed figure got a depth in the loop above, so this lookup never gives null.
			layers.get(depth.get(f)).add(f);
		}
		for (List<Figure> layer : layers) {
			// Each layer starts in left-to-right order of the starting x, with ties broken by type
			// name, so the sweeps begin from the existing arrangement.
			Collections.sort(layer, new Comparator<Figure>() {

				@Override
				public int compare(Figure a, Figure b) {
					int c = Double.compare(bounds.get(a).getX(), bounds.get(b).getX());
					return c != 0 ? c : nameOf(a).compareTo(nameOf(b));
				}
			});
		}
		progress = 30;
	}

	/**
	 * Orders each layer so that subtypes sit under their supertypes (barycentres), then computes the positions:
	 * the layers are rows (wrapped when too wide), each row centred, the boxes of a row aligned at the top.
	 * 
	 * @param cancel tells when to stop
	 */
	public void arrange(CancelCheck cancel) {
		// arrange also works without an earlier applyLayout, by building the layers itself.
		if (layers == null) {
			applyLayout();
		}
		// subs is the inverse of supers; the upward sweeps use it to place a supertype over the
		// mean of its subtypes.
		Map<Figure, Set<Figure>> subs = new HashMap<Figure, Set<Figure>>();
		for (Figure f : placed) {
			subs.put(f, new HashSet<Figure>());
		}
		for (Figure f : placed) {
			for (Figure s : supers.get(f)) {
				subs.get(s).add(f);
			}
		}
		for (int sweep = 0; sweep < SWEEPS; sweep++) {
			if (cancel != null && cancel.isCancelled()) {
				// A cancelled arrange returns with no targets, so a following finish falls back to
				// the single column.
				return;
			}
			Map<Figure, Double> position = positions();
			// Even sweeps go down from layer 1, ordering each layer by the supertypes above it.
			// Odd sweeps go up from the second-to-last layer, ordering by the subtypes below.
			// Positions are recomputed at the start of each sweep.
			if (sweep % 2 == 0) {
				for (int i = 1; i < layers.size(); i++) {
					order(layers.get(i), supers, position);
				}
			} else {
				for (int i = layers.size() - 2; i >= 0; i--) {
					order(layers.get(i), subs, position);
				}
			}
			// Integer arithmetic: after sweep 0 this gives 30+40*1/8=35, and after the last sweep
			// 70.
			progress = 30 + 40 * (sweep + 1) / SWEEPS;
		}

		double totalArea = 0;
		double widest = 0;
		for (Figure f : placed) {
			Rect b = bounds.get(f);
			totalArea += (b.getWidth() + H_GAP) * (b.getHeight() + ROW_GAP);
			widest = Math.max(widest, b.getWidth());
		}
		// A row may be at most 2.5 times the side of a square holding the total padded area, and
		// never narrower than the widest box. Example: four 160x70 boxes give 4*(200*100)=80000
		// and a square side of about 282.8, so the cap is about 707. Three boxes fit in a row
		// (3*160+2*40=560), while a fourth would make 760.
		double maxRowWidth = Math.max(widest, 2.5 * Math.sqrt(totalArea));

		List<List<Figure>> rows = new ArrayList<List<Figure>>();
		List<Boolean> layerStarts = new ArrayList<Boolean>();
		for (List<Figure> layer : layers) {
			List<Figure> row = new ArrayList<Figure>();
			double width = 0;
			boolean first = true;
			for (Figure f : layer) {
				double w = bounds.get(f).getWidth();
				// The first box of a row is always taken, so a box wider than the cap gets a row
				// to itself.
				if (!row.isEmpty() && width + H_GAP + w > maxRowWidth) {
					rows.add(row);
					// Records whether this row begins a layer, which decides the gap above it.
					layerStarts.add(first);
					first = false;
					row = new ArrayList<Figure>();
					width = 0;
				}
				width += (row.isEmpty() ? 0 : H_GAP) + w;
				row.add(f);
			}
			if (!row.isEmpty()) {
				rows.add(row);
				layerStarts.add(first);
			}
		}
		double layoutWidth = 0;
		for (List<Figure> row : rows) {
			layoutWidth = Math.max(layoutWidth, rowWidth(row));
		}
		double y = top;
		for (int r = 0; r < rows.size(); r++) {
			List<Figure> row = rows.get(r);
			if (r > 0) {
				// A new layer starts LAYER_GAP below the previous row; a wrapped row of the same
				// layer only ROW_GAP below.
				y += layerStarts.get(r) ? LAYER_GAP : ROW_GAP;
			}
			// Each row is centred within the widest row. Example: a 560-wide row in a 760-wide
			// layout starts 100 right of left.
			double x = left + (layoutWidth - rowWidth(row)) / 2;
			double height = 0;
			for (Figure f : row) {
				Rect b = bounds.get(f);
				targets.put(f, new Point2(x, y));
				x += b.getWidth() + H_GAP;
				height = Math.max(height, b.getHeight());
			}
			// The next row starts below the tallest box of this row; all boxes of a row share its
			// top edge.
			y += height;
		}
		progress = 80;
	}

	/**
	 * Without a layout, aligns the figures in one column (in their vertical order, left edges on one line, no
	 * overlaps). Then moves the placed figures clear of the other figures of the diagram and applies the new
	 * positions, unless cancelled.
	 * 
	 * @param cancel tells when to stop
	 */
	public void finish(CancelCheck cancel) {
		// No targets means arrange did not run or was cancelled. The figures are then stacked at
		// left in order of starting y, then x, each ROW_GAP below the previous box.
		if (targets.isEmpty()) {
			List<Figure> column = new ArrayList<Figure>(placed);
			Collections.sort(column, new Comparator<Figure>() {

				@Override
				public int compare(Figure a, Figure b) {
					int c = Double.compare(bounds.get(a).getY(), bounds.get(b).getY());
					return c != 0 ? c : Double.compare(bounds.get(a).getX(), bounds.get(b).getX());
				}
			});
			double y = top;
			for (Figure f : column) {
				targets.put(f, new Point2(left, y));
				y += bounds.get(f).getHeight() + ROW_GAP;
			}
		}
		// Cancelling here leaves every figure where it was; the targets are computed but not
		// applied.
		if (cancel != null && cancel.isCancelled()) {
			return;
		}
		double dx = clearance();
		// Locations change while the diagram model's monitor is held, so code that synchronizes on
		// the model does not see a half-moved group.
		synchronized (canvas.getDiagramModel()) {
			for (Figure f : placed) {
				Point2 target = targets.get(f);
				Rect b = bounds.get(f);
				// the location is the top left corner of the bounds
				Point2 location = f.getLocation();
				// Each figure moves by its target minus its starting bounds, plus the clearance,
				// rounded to whole units. Example: start x=50, target x=0 and dx=120 move it 70 to
				// the right.
				f.setLocation(location.offset(Math.round(target.getX() + dx - b.getX()),
						Math.round(target.getY() - b.getY())));
			}
		}
		progress = 100;
	}

	/**
	 * @return how far the placed figures must move right so that none overlaps another figure
	 */
	private double clearance() {
		double dx = 0;
		// At most obstacles.size()+1 passes run; a pass that finds no overlap ends the loop early.
		for (int i = 0; i <= obstacles.size(); i++) {
			double shift = 0;
			for (Figure f : placed) {
				Point2 t = targets.get(f);
				Rect b = bounds.get(f);
				Rect moved = new Rect(t.getX() + dx, t.getY(), b.getWidth(), b.getHeight()).expand(H_GAP / 2);
				for (Rect o : obstacles) {
					if (moved.intersects(o)) {
						// The shift puts this box's left edge H_GAP past the obstacle's right
						// edge, and the largest shift of the pass moves the whole group. Example:
						// obstacle right edge 300, target x 100 and dx 0 give 300+40-100=240.
						shift = Math.max(shift, o.getMaxX() + H_GAP - (t.getX() + dx));
					}
				}
			}
			if (shift <= 0) {
				break;
			}
			dx += shift;
		}
		return dx;
	}

	/**
	 * Sorts a layer by the mean position of the related figures of each figure (barycentres); a figure without
	 * related figures keeps its position.
	 */
	private static void order(List<Figure> layer, Map<Figure, Set<Figure>> related, Map<Figure, Double> position) {
		final Map<Figure, Double> key = new HashMap<Figure, Double>();
		for (Figure f : layer) {
			double sum = 0;
			int n = 0;
			for (Figure r : related.get(f)) {
				sum += position.get(r);
				n++;
			}
			// A figure without related figures keeps its current position as its key; any other
			// takes the mean of its relations' positions. Example: supertypes at 0.25 and 0.75
			// give 0.5.
			key.put(f, n == 0 ? position.get(f) : sum / n);
		}
		// Collections.sort is stable, so figures with equal keys keep their current order.
		Collections.sort(layer, new Comparator<Figure>() {

			@Override
			public int compare(Figure a, Figure b) {
				return Double.compare(key.get(a), key.get(b));
			}
		});
		for (int j = 0; j < layer.size(); j++) {
			// Positions are rewritten at once, so the next layer of the same sweep sees this
			// layer's new order.
			position.put(layer.get(j), (j + 0.5) / layer.size());
		}
	}

	private double rowWidth(List<Figure> row) {
		double width = 0;
		for (Figure f : row) {
			width += bounds.get(f).getWidth();
		}
		// The sum of the widths plus one H_GAP between neighbours; an empty row is 0. Example:
		// widths 100 and 160 give 300.
		return width + H_GAP * Math.max(0, row.size() - 1);
	}

	/**
	 * @return the relative position (0..1) of each figure in its layer
	 */
	private Map<Figure, Double> positions() {
		Map<Figure, Double> position = new HashMap<Figure, Double>();
		for (List<Figure> layer : layers) {
			for (int j = 0; j < layer.size(); j++) {
				// A position is the centre of the figure's slot scaled to 0..1, so layers of
				// different sizes can be compared; in a layer of four the slots are 0.125, 0.375,
				// 0.625 and 0.875.
				position.put(layer.get(j), (j + 0.5) / layer.size());
			}
		}
		return position;
	}

	private int depthOf(Figure f, Map<Figure, Integer> depth, Set<Figure> visiting) {
		Integer known = depth.get(f);
		if (known != null) {
			return known;
		}
		int d = 0;
		// Supertypes already on the current path are skipped, so a cycle in the supertype relation
		// ends the recursion instead of looping; results are memoized in depth.
		if (visiting.add(f)) {
			for (Figure s : supers.get(f)) {
				if (!visiting.contains(s)) {
					d = Math.max(d, depthOf(s, depth, visiting) + 1);
				}
			}
			visiting.remove(f);
		}
		depth.put(f, d);
		return d;
	}

	private static String nameOf(Figure f) {
		IModelType type = f.getModel();
		// Gives a non-null name for the tie-break in applyLayout, even for figures without a model
		// type or name.
		return type == null || type.getElementName() == null ? "" : type.getElementName(); //$NON-NLS-1$
	}
}
