/*
 * Computes orthogonal routes for every connection line of a canvas and hands each one to its line
 * through setRoute on the context's drawing state. route() gathers the top figures' bounds as
 * obstacles and collects the lines of every figure, then routes the lines one after another. Each
 * route is scored against the figures near its ports and against the routes already laid into
 * other targets, so earlier lines shape later ones. For each pair of ports and each stub length,
 * shapes() proposes candidates and cost() ranks them. Only when the best candidate still scores a
 * crossing does detour() run a turn-aware shortest-path search over a sparse grid.
 */
package com.renretro.figures.common.route;

import com.renretro.figures.common.boxes.Figure;
import com.renretro.figures.common.boxes.FigureBox;
import com.renretro.figures.common.drawing.util.DrawingContext;
import com.renretro.figures.common.drawing.util.DrawingState;
import com.renretro.figures.common.drawing.util.Point2;
import com.renretro.figures.common.drawing.util.Rect;
import com.renretro.figures.common.lines.Line;
import com.renretro.figures.common.messages.LineCollector;
import com.renretro.figures.common.root.FigureRoot;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.PriorityQueue;
import java.util.TreeSet;

/**
 * Routes the connection lines of a diagram: each line runs between the edges of its two boxes (a figure, or the
 * side of a member row) with horizontal and vertical segments, around the other figures: in one of the simple
 * shapes (straight, one turn, two turns) where one does, else on a grid of lines beside the figures. The routes are
 * stored in the drawing state of the context, where the lines find them when they paint.
 */
public class Router {

	/** How far a line may leave a box straight before it turns: lines of one box turn at different distances. */
	private static final double[] STUBS = { 14, 26, 38 };

	/** Distance a line keeps from the boxes it passes. */
	private static final double MARGIN = 6;

	/** Cost per unit of a segment running on top of a segment of a line routed before. */
	private static final double SHARED = 3;

	/** Cost of passing through a figure, against the length of a route. */
	private static final double CROSSING = 10000;

	/** Cost of a turn, against the length of a route. */
	private static final double TURN = 25;

	/** How far around its ports a route that must go around figures may run. */
	private static final double DETOUR = 200;

	/** Cost of an inheritance line leaving or entering a box at its side rather than its top or bottom. */
	private static final double SIDEWAYS = 150;

	private final FigureRoot root;
	private final DrawingContext context;

	/**
	 * Creates a router.
	 * 
	 * @param root the canvas whose lines are routed
	 * @param context the context the figure bounds are taken from and the routes are stored in
	 */
	public Router(FigureRoot root, DrawingContext context) {
		this.root = root;
		this.context = context;
	}

	/**
	 * Routes every line of the canvas and stores the routes in the drawing state of the context.
	 */
	public void route() {
		// Without a drawing state there is nowhere to store routes, so nothing is routed and no
		// line's route is touched.
		DrawingState state = context == null ? null : context.getState();
		if (root == null || state == null) {
			return;
		}
		List<Figure> figures = root.getBoxes();
		LineCollector collector = new LineCollector();
		List<Rect> obstacles = new ArrayList<Rect>();
		List<Figure> owners = new ArrayList<Figure>();
		// obstacles and owners are parallel lists: index i of each belongs to the same figure, and
		// a figure without bounds appears in neither, so it never blocks a route.
		for (Figure f : figures) {
			f.collectLines(collector);
			Rect b = f.boundsFor(context);
			if (b != null) {
				obstacles.add(b);
				owners.add(f);
			}
		}
		Map<FigureBox, List<Point2[]>> routedByTarget = new HashMap<FigureBox, List<Point2[]>>();
		// Lines are routed in the collector's order; each one is scored against the routes stored
		// before it, never the other way round.
		for (Line line : collector.lines) {
			Rect source = line.getSource().boundsFor(context);
			Rect target = line.getTarget().boundsFor(context);
			if (source == null || target == null) {
				// A line whose source or target has no bounds gets a null route instead of keeping
				// one from an earlier pass.
				line.setRoute(state, null);
				continue;
			}
			Figure sourceTop = line.getSource().getTopFigure();
			Figure targetTop = line.getTarget().getTopFigure();
			List<Rect> others = new ArrayList<Rect>();
			Rect sourceOuter = null;
			Rect targetOuter = null;
			// Top figures are matched by identity: their bounds become the source and target outer
			// boxes, which cost() treats apart, and every other figure becomes an obstacle.
			for (int i = 0; i < owners.size(); i++) {
				Figure f = owners.get(i);
				if (f == sourceTop) {
					sourceOuter = obstacles.get(i);
				}
				if (f == targetTop) {
					targetOuter = obstacles.get(i);
				}
				if (f != sourceTop && f != targetTop) {
					others.add(obstacles.get(i));
				}
			}
			// inheritance lines run vertically where they can, so that the hierarchy reads top down
			boolean vertical = line.getKind() == Line.Kind.INHERITANCE || line.getKind() == Line.Kind.IMPLEMENTATION;
			// lines into the same box may merge (a tree of subtypes); others keep apart
			List<Point2[]> routed = new ArrayList<Point2[]>();
			// The key test is by identity, so only lines into the very same target box are left
			// out of the overlap cost.
			for (Map.Entry<FigureBox, List<Point2[]>> e : routedByTarget.entrySet()) {
				if (e.getKey() != line.getTarget()) {
					routed.addAll(e.getValue());
				}
			}
			List<Point2> route = route(ports(line.getSource(), source, target, vertical),
					ports(line.getTarget(), target, source, vertical), sourceOuter, targetOuter, others, routed);
			// Only a route that was found is recorded under the line's target, where later lines
			// into other boxes find it and avoid running on it.
			Point2[] points = route == null ? null : route.toArray(new Point2[route.size()]);
			line.setRoute(state, points);
			if (points != null) {
				List<Point2[]> into = routedByTarget.get(line.getTarget());
				if (into == null) {
					into = new ArrayList<Point2[]>();
					routedByTarget.put(line.getTarget(), into);
				}
				into.add(points);
			}
		}
	}

	/**
	 * A point on the edge of a box where a line may leave or enter it, with the direction pointing away from the
	 * box.
	 */
	private static final class Port {
		final Point2 point;
		/**
		 * dx and dy form a unit step away from the box along one axis; penalty is added to the
		 * cost of every route that uses this port.
		 */
		final double dx;
		final double dy;
		final double penalty;

		Port(double x, double y, double dx, double dy, double penalty) {
			this.point = new Point2(x, y);
			this.dx = dx;
			this.dy = dy;
			this.penalty = penalty;
		}

		/**
		 * Example: a port at (0, 50) facing -x gives out(14) = (-14, 50).
		 */
		Point2 out(double distance) {
			return point.offset(dx * distance, dy * distance);
		}
	}

	/**
	 * @return the ports of a box: the middles of the four edges of a figure (and the middle of the part facing the
	 *         other box, where they overlap), the two ends of a member row
	 */
	private static List<Port> ports(FigureBox box, Rect r, Rect other, boolean vertical) {
		List<Port> ports = new ArrayList<Port>();
		double cx = r.getCenter().getX();
		double cy = r.getCenter().getY();
		// Only figures at the ends of an inheritance or implementation line pay SIDEWAYS on their
		// side ports; member rows, which get nothing but side ports, pay nothing.
		double side = vertical && box instanceof Figure ? SIDEWAYS : 0;
		ports.add(new Port(r.getMinX(), cy, -1, 0, side));
		ports.add(new Port(r.getMaxX(), cy, 1, 0, side));
		if (!(box instanceof Figure)) {
			return ports;
		}
		ports.add(new Port(cx, r.getMinY(), 0, -1, 0));
		ports.add(new Port(cx, r.getMaxY(), 0, 1, 0));
		// Where the two boxes overlap along x, a second pair of top and bottom ports sits in the
		// middle of the shared range so a straight vertical line can join them; e.g. r spanning x
		// 0 to 100 and other 60 to 200 gives mx = 80.
		double x1 = Math.max(r.getMinX(), other.getMinX());
		double x2 = Math.min(r.getMaxX(), other.getMaxX());
		if (x1 < x2) {
			double mx = (x1 + x2) / 2;
			ports.add(new Port(mx, r.getMinY(), 0, -1, 0));
			ports.add(new Port(mx, r.getMaxY(), 0, 1, 0));
		}
		// Likewise an overlap along y adds side ports at its middle, which allow a straight
		// horizontal line.
		double y1 = Math.max(r.getMinY(), other.getMinY());
		double y2 = Math.min(r.getMaxY(), other.getMaxY());
		if (y1 < y2) {
			double my = (y1 + y2) / 2;
			ports.add(new Port(r.getMinX(), my, -1, 0, side));
			ports.add(new Port(r.getMaxX(), my, 1, 0, side));
		}
		return ports;
	}

	/**
	 * @return the cheapest orthogonal route from a source port to a target port: fewest figures passed through,
	 *         then shortest with fewest turns
	 */
	private static List<Point2> route(List<Port> from, List<Port> to, Rect sourceOuter, Rect targetOuter,
			List<Rect> others, List<Point2[]> routed) {
		// every shape stays in the box around the ports and their stubs: only what lies in it counts
		double reach = STUBS[STUBS.length - 1] + MARGIN;
		// reach is the longest stub plus the margin, 38 + 6 = 44, so the area holds every stub end
		// of every candidate together with its margin.
		double x1 = Double.MAX_VALUE, y1 = Double.MAX_VALUE, x2 = -Double.MAX_VALUE, y2 = -Double.MAX_VALUE;
		for (List<Port> ports : List.of(from, to)) {
			for (Port p : ports) {
				x1 = Math.min(x1, p.point.getX() - reach);
				y1 = Math.min(y1, p.point.getY() - reach);
				x2 = Math.max(x2, p.point.getX() + reach);
				y2 = Math.max(y2, p.point.getY() + reach);
			}
		}
		Rect area = new Rect(x1, y1, x2 - x1, y2 - y1);
		List<Rect> near = new ArrayList<Rect>();
		for (Rect o : others) {
			if (o.intersects(area)) {
				near.add(o);
			}
		}
		// A routed line is kept whole if any one of its segments touches the area, so shared()
		// still measures every segment of it.
		List<Point2[]> nearRoutes = new ArrayList<Point2[]>();
		for (Point2[] r : routed) {
			for (int i = 0; i + 1 < r.length; i++) {
				if (area.intersects(new Rect(Math.min(r[i].getX(), r[i + 1].getX()), Math.min(r[i].getY(), r[i + 1].getY()),
						Math.abs(r[i].getX() - r[i + 1].getX()), Math.abs(r[i].getY() - r[i + 1].getY())))) {
					nearRoutes.add(r);
					break;
				}
			}
		}
		List<Point2> best = null;
		double bestCost = Double.MAX_VALUE;
		// Every source port, target port, stub length and shape is tried; on equal cost the first
		// candidate found stays, because the comparison is strict.
		for (Port s : from) {
			for (Port t : to) {
				for (double stub : STUBS) {
					for (List<Point2> points : shapes(s, t, stub)) {
						// One crossing costs 10000 and so outweighs both port penalties together
						// (at most 2 × 150) and the turns, while each unit run on top of an
						// earlier route adds 3.
						double cost = cost(points, sourceOuter, targetOuter, near) + s.penalty + t.penalty
								+ SHARED * shared(points, nearRoutes);
						if (cost < bestCost) {
							bestCost = cost;
							best = points;
						}
					}
				}
			}
		}
		// A cost of CROSSING or more (a crossing, or a very long route) sends the search to
		// detour(); if that finds nothing, the best shape is kept anyway.
		if (bestCost >= CROSSING) {
			List<Point2> around = detour(from, to, sourceOuter, targetOuter, others);
			if (around != null) {
				best = around;
			}
		}
		return best;
	}

	/**
	 * @return the shortest route with the fewest turns from a source port to a target port that passes no figure,
	 *         on the grid of the stub ends and of the lines beside the figures near the ports; null if there is none
	 */
	private static List<Point2> detour(List<Port> from, List<Port> to, Rect sourceOuter, Rect targetOuter,
			List<Rect> others) {
		// The grid search uses the middle stub, 26, for every port.
		double stub = STUBS[1];
		List<Port> ports = new ArrayList<Port>(from);
		ports.addAll(to);
		Rect area = null;
		for (Port p : ports) {
			Rect r = new Rect(p.point.getX(), p.point.getY(), 0, 0);
			area = area == null ? r : area.union(r);
		}
		// The area spans all port points and grows by DETOUR (200) on every side; figures beyond
		// it add no grid lines and block no steps.
		area = area.expand(DETOUR);
		List<Rect> boxes = new ArrayList<Rect>();
		for (Rect o : others) {
			if (o.intersects(area)) {
				boxes.add(o);
			}
		}
		// The source and target figures always block grid steps, whatever their distance from the
		// area.
		for (Rect o : new Rect[] { sourceOuter, targetOuter }) {
			if (o != null && !boxes.contains(o)) {
				boxes.add(o);
			}
		}
		TreeSet<Double> xs = new TreeSet<Double>();
		TreeSet<Double> ys = new TreeSet<Double>();
		for (Port p : ports) {
			xs.add(p.out(stub).getX());
			ys.add(p.out(stub).getY());
		}
		for (Rect b : boxes) {
			xs.add(b.getMinX() - 2 * MARGIN);
			xs.add(b.getMaxX() + 2 * MARGIN);
			ys.add(b.getMinY() - 2 * MARGIN);
			ys.add(b.getMaxY() + 2 * MARGIN);
		}
		double[] gx = xs.stream().mapToDouble(Double::doubleValue).toArray();
		double[] gy = ys.stream().mapToDouble(Double::doubleValue).toArray();
		int ny = gy.length;
		// the grid points within the margin of a box, and the steps to the next point in +x and in +y that pass one
		boolean[] inside = new boolean[gx.length * ny];
		boolean[] stepRight = new boolean[inside.length];
		boolean[] stepUp = new boolean[inside.length];
		// For each box, indices i1 to i2 and j1 to j2 lie strictly inside the box grown by MARGIN;
		// starting one index lower marks the step that enters it, so stepRight at (i, j) blocks
		// the move to (i + 1, j) whenever row j is in the box's y range and i runs from i1 - 1 to
		// i2, covering entering, crossing and leaving.
		for (Rect b : boxes) {
			int i1 = above(gx, b.getMinX() - MARGIN);
			int i2 = below(gx, b.getMaxX() + MARGIN);
			int j1 = above(gy, b.getMinY() - MARGIN);
			int j2 = below(gy, b.getMaxY() + MARGIN);
			for (int i = Math.max(0, i1 - 1); i <= i2; i++) {
				for (int j = Math.max(0, j1 - 1); j <= j2; j++) {
					boolean inX = i >= i1;
					boolean inY = j >= j1;
					inside[i * ny + j] |= inX && inY;
					stepRight[i * ny + j] |= inY;
					stepUp[i * ny + j] |= inX;
				}
			}
		}
		// a state is a grid point and the direction the route moves in there: +x, -x, +y, -y
		int[] stepX = { 1, -1, 0, 0 };
		int[] stepY = { 0, 0, 1, -1 };
		// Nodes are numbered i * ny + j and states node * 4 + direction, so cost and prev hold
		// four entries per grid point.
		double[] cost = new double[inside.length * 4];
		int[] prev = new int[cost.length];
		Arrays.fill(cost, Double.MAX_VALUE);
		// Queue entries are {cost, state}; a state may be queued several times, and entries that
		// are out of date are skipped when polled.
		PriorityQueue<double[]> queue = new PriorityQueue<double[]>(Comparator.comparingDouble(e -> e[0]));
		for (int k = 0; k < from.size(); k++) {
			Port s = from.get(k);
			// The stub end was added to xs and ys, so binarySearch finds it exactly.
			int node = Arrays.binarySearch(gx, s.out(stub).getX()) * ny + Arrays.binarySearch(gy, s.out(stub).getY());
			int state = node * 4 + direction(s.dx, s.dy);
			// A start state costs the stub plus the port penalty and faces the port's outward
			// direction; prev holds -1 - k so the trace can name source port k (port 0 gives -1).
			if (!inside[node] && stub + s.penalty < cost[state]) {
				cost[state] = stub + s.penalty;
				prev[state] = -1 - k;
				queue.add(new double[] { cost[state], state });
			}
		}
		double bestCost = Double.MAX_VALUE;
		int bestState = -1;
		Port bestPort = null;
		while (!queue.isEmpty()) {
			double[] e = queue.poll();
			int state = (int) e[1];
			if (e[0] > cost[state]) {
				continue;
			}
			// Entries leave the queue in cost order, so once the cheapest open state cannot beat
			// the best finish, no later one can.
			if (e[0] >= bestCost) {
				break;
			}
			int node = state / 4;
			int dir = state % 4;
			Point2 p = new Point2(gx[node / ny], gy[node % ny]);
			for (Port t : to) {
				// Finishing at a target's stub end adds the stub, the port penalty and a turn
				// unless the route already moves inward; e.g. arriving while moving -y at a port
				// facing +y adds no turn.
				double c = e[0] + stub + t.penalty + (dir == direction(-t.dx, -t.dy) ? 0 : TURN);
				if (c < bestCost && p.equals(t.out(stub))) {
					bestCost = c;
					bestState = state;
					bestPort = t;
				}
			}
			for (int d = 0; d < 4; d++) {
				int i = node / ny + stepX[d];
				int j = node % ny + stepY[d];
				// dir ^ 1 is the opposite direction (0 and 1, 2 and 3), so a route never reverses
				// on the spot.
				if (d == (dir ^ 1) || i < 0 || j < 0 || i >= gx.length || j >= ny) {
					continue;
				}
				int next = i * ny + j;
				boolean[] steps = d < 2 ? stepRight : stepUp;
				// A step is looked up at the lower of its two node numbers, the left node for x
				// steps and the lower node for y steps, which is how stepRight and stepUp were
				// filled.
				if (steps[Math.min(node, next)]) {
					continue;
				}
				// One of the two differences is zero, so this adds the step's length plus TURN
				// when the direction changes.
				double c = e[0] + Math.abs(gx[i] - p.getX()) + Math.abs(gy[j] - p.getY()) + (d == dir ? 0 : TURN);
				if (c < cost[next * 4 + d]) {
					cost[next * 4 + d] = c;
					prev[next * 4 + d] = state;
					queue.add(new double[] { c, next * 4 + d });
				}
			}
		}
		if (bestPort == null) {
			return null;
		}
		// The path is rebuilt backwards: the target port point, then the grid points found through
		// prev until a negative value, which names the source port whose point goes first.
		List<Point2> points = new ArrayList<Point2>();
		points.add(bestPort.point);
		int state = bestState;
		for (; state >= 0; state = prev[state]) {
			points.add(0, new Point2(gx[state / 4 / ny], gy[state / 4 % ny]));
		}
		points.add(0, from.get(-1 - state).point);
		// simplify() drops the grid points in the middle of straight runs, leaving only the
		// corners.
		return simplify(points);
	}

	/** @return the index of the first grid line beyond the value */
	private static int above(double[] grid, double value) {
		// With grid {0, 10, 20}, both 10 and 15 give 2: an exact hit is excluded.
		int k = Arrays.binarySearch(grid, value);
		return k >= 0 ? k + 1 : -k - 1;
	}

	/** @return the index of the last grid line before the value */
	private static int below(double[] grid, double value) {
		// With grid {0, 10, 20}, 10 gives 0 and 15 gives 1; a value below the first line gives -1,
		// which leaves the loops that use it without a range.
		int k = Arrays.binarySearch(grid, value);
		return k >= 0 ? k - 1 : -k - 2;
	}

	/** @return the index of the direction in which a step by (dx, dy) goes: +x, -x, +y, -y */
	private static int direction(double dx, double dy) {
		// Only the signs matter, and (0, 0) falls through to 3.
		return dx > 0 ? 0 : dx < 0 ? 1 : dy > 0 ? 2 : 3;
	}

	/**
	 * @return the orthogonal routes from one port to another that turn at most twice between the two stubs
	 */
	private static List<List<Point2>> shapes(Port s, Port t, double stub) {
		List<List<Point2>> shapes = new ArrayList<List<Point2>>();
		Point2 a = s.out(stub);
		Point2 b = t.out(stub);
		// Each middles entry lists the corners between the two stub ends: none, one corner either
		// way, or a Z with its middle leg vertical at mx or horizontal at my; e.g. a = (10, 0) and
		// b = (50, 40) give the Z (10, 0), (30, 0), (30, 40), (50, 40).
		double mx = (a.getX() + b.getX()) / 2;
		double my = (a.getY() + b.getY()) / 2;
		double[][] middles = { {}, { a.getX(), b.getY() }, { b.getX(), a.getY() }, { mx, a.getY(), mx, b.getY() },
				{ a.getX(), my, b.getX(), my } };
		for (double[] middle : middles) {
			List<Point2> points = new ArrayList<Point2>();
			points.add(s.point);
			points.add(a);
			for (int i = 0; i + 1 < middle.length; i += 2) {
				points.add(new Point2(middle[i], middle[i + 1]));
			}
			points.add(b);
			points.add(t.point);
			// Simplifying first merges stubs that carry straight on into the next leg, so a
			// straight line comes out as two points; a shape with a diagonal leg, such as the
			// empty middle when a and b share neither x nor y, is dropped.
			points = simplify(points);
			if (points.size() == 2 || isOrthogonal(points)) {
				shapes.add(points);
			}
		}
		return shapes;
	}

	/**
	 * @return how long the segments of the route run on top of the segments of the lines routed before
	 */
	private static double shared(List<Point2> points, List<Point2[]> routed) {
		double length = 0;
		// Every pair of segments is compared, so a stretch lying on top of two earlier routes
		// counts twice.
		for (int i = 0; i + 1 < points.size(); i++) {
			Point2 a = points.get(i);
			Point2 b = points.get(i + 1);
			for (Point2[] other : routed) {
				for (int j = 0; j + 1 < other.length; j++) {
					length += overlap(a, b, other[j], other[j + 1]);
				}
			}
		}
		return length;
	}

	/**
	 * @return how long two axis-parallel segments run along the same line (within 2 units of each other)
	 */
	private static double overlap(Point2 a, Point2 b, Point2 c, Point2 d) {
		// Two vertical segments less than 2 units apart in x overlap by their common y range,
		// clamped at zero: (5, 0)-(5, 10) against (6, 4)-(6, 20) gives min(10, 20) - max(0, 4) =
		// 6.
		if (a.getX() == b.getX() && c.getX() == d.getX() && Math.abs(a.getX() - c.getX()) < 2) {
			return Math.max(0, Math.min(Math.max(a.getY(), b.getY()), Math.max(c.getY(), d.getY()))
					- Math.max(Math.min(a.getY(), b.getY()), Math.min(c.getY(), d.getY())));
		}
		if (a.getY() == b.getY() && c.getY() == d.getY() && Math.abs(a.getY() - c.getY()) < 2) {
			return Math.max(0, Math.min(Math.max(a.getX(), b.getX()), Math.max(c.getX(), d.getX()))
					- Math.max(Math.min(a.getX(), b.getX()), Math.min(c.getX(), d.getX())));
		}
		return 0;
	}

	/**
	 * @return the route without repeated points and without points in the middle of a straight run
	 */
	private static List<Point2> simplify(List<Point2> points) {
		List<Point2> result = new ArrayList<Point2>();
		for (Point2 p : points) {
			if (!result.isEmpty() && result.get(result.size() - 1).equals(p)) {
				continue;
			}
			// Because collinear() tests only a shared x or y, this also drops a point where the
			// route doubles back along the same line.
			while (result.size() >= 2 && collinear(result.get(result.size() - 2), result.get(result.size() - 1), p)) {
				result.remove(result.size() - 1);
			}
			result.add(p);
		}
		return result;
	}

	private static boolean collinear(Point2 a, Point2 b, Point2 c) {
		return (a.getX() == b.getX() && b.getX() == c.getX()) || (a.getY() == b.getY() && b.getY() == c.getY());
	}

	/**
	 * Returns true only if every segment keeps x or y fixed; a list of fewer than two points
	 * counts as orthogonal.
	 */
	private static boolean isOrthogonal(List<Point2> points) {
		for (int i = 0; i + 1 < points.size(); i++) {
			if (points.get(i).getX() != points.get(i + 1).getX() && points.get(i).getY() != points.get(i + 1).getY()) {
				return false;
			}
		}
		return true;
	}

	private static double cost(List<Point2> points, Rect sourceOuter, Rect targetOuter, List<Rect> others) {
		double length = 0;
		for (int i = 0; i + 1 < points.size(); i++) {
			// The segments are axis-parallel, so distanceTo gives their plain length; the turns
			// are the inner points, size - 2.
			length += points.get(i).distanceTo(points.get(i + 1));
		}
		int crossings = 0;
		for (Rect o : others) {
			if (crosses(points, 0, points.size() - 1, o)) {
				crossings++;
			}
		}
		// the line may not run back through its own figures, apart from where it leaves and enters them
		if (sourceOuter != null && sourceOuter == targetOuter) {
			if (crosses(points, 1, points.size() - 2, sourceOuter)) {
				crossings++;
			}
		} else {
			if (sourceOuter != null && crosses(points, 1, points.size() - 1, sourceOuter)) {
				crossings++;
			}
			if (targetOuter != null && crosses(points, 0, points.size() - 2, targetOuter)) {
				crossings++;
			}
		}
		// Example: 4 points, 100 long, no crossing gives 100 + 2 × 25 = 150; each crossing adds
		// 10000.
		return crossings * CROSSING + length + (points.size() - 2) * TURN;
	}

	/**
	 * @return whether one of the segments from index first to index last passes through the box or runs closer
	 *         to it than the margin
	 */
	private static boolean crosses(List<Point2> points, int first, int last, Rect box) {
		// The box grows by MARGIN on every side, and the strict comparisons below let a segment
		// run exactly on the grown edge without counting.
		double x1 = box.getMinX() - MARGIN;
		double x2 = box.getMaxX() + MARGIN;
		double y1 = box.getMinY() - MARGIN;
		double y2 = box.getMaxY() + MARGIN;
		if (x1 >= x2 || y1 >= y2) {
			return false;
		}
		for (int i = first; i < last; i++) {
			Point2 a = points.get(i);
			Point2 b = points.get(i + 1);
			if (Math.max(a.getX(), b.getX()) > x1 && Math.min(a.getX(), b.getX()) < x2
					&& Math.max(a.getY(), b.getY()) > y1 && Math.min(a.getY(), b.getY()) < y2) {
				return true;
			}
		}
		return false;
	}
}
