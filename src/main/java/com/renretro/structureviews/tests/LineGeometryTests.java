/*
 * Checks Line2 geometry against hand-worked numbers and runs load-and-verify passes over several
 * diagram resources. The geometry tests build lines that run from a point to the origin in eight
 * directions 45 degrees apart, then compare the turn, normal and angle results. assertLineBounds
 * rounds each endpoint with Rounder before comparing integers. The diagram tests pass loaded
 * content through resolveModelTypes and then verifyCanvas from the base class.
 */
package com.renretro.structureviews.tests;

import com.renretro.figures.common.drawing.util.Anchor;
import com.renretro.figures.common.drawing.util.Line2;
import com.renretro.figures.common.drawing.util.Point2;
import com.renretro.figures.common.util.Rounder;
import com.renretro.structureviews.diagram.DiagramCanvas;
import com.renretro.structureviews.diagram.ScrollSynchronizer;
import com.renretro.structureviews.io.DiagramExporter;

public class LineGeometryTests extends StructureViewTestBase {

    /**
     * Runs three load, resolve and verify rounds, each passing null as the second verifyCanvas
     * argument.
     */
    public void testResolveDiagrams() throws Exception {
        DiagramCanvas fig = resolveModelTypes("",
                loadDiagram(ScrollSynchronizer.decode("")));
        verifyCanvas(fig, null);
        fig = resolveModelTypes("",
                loadDiagram(DiagramExporter.decode("")));
        verifyCanvas(fig, null);
        fig = resolveModelTypes("",
                loadDiagram(ScrollSynchronizer.decode("")));
        verifyCanvas(fig, null);
    }

    public void testRotations() throws Exception {
        Line2 l = null, projected = null;
        loadDiagram(DiagramExporter.decode(""));

        /* Start anchors */
        l = new Line2(new Point2(100, 0), new Point2(0, 0));
        // With Anchor.START, turn keeps the start point and turns the start-to-end direction
        // clockwise on screen: (-100, 0) becomes (0, 100), so the end lands on (100, 100). normal
        // instead begins at the end point and turns the opposite way: (-100, 0) becomes (0, -100),
        // giving (0, 0) to (0, -100).
        projected = l.turn(Anchor.START);
        assertLineBounds(projected, 100, 0, 100, 100);
        projected = l.normal(Anchor.START);
        assertLineBounds(projected, 0, 0, 0, -100);

        l = new Line2(new Point2(100, -100), new Point2(0, 0));
        projected = l.turn(Anchor.START);
        // The direction (-100, 100) turns to (100, 100), so the end moves from (100, -100) to
        // (200, 0).
        assertLineBounds(projected, 100, -100, 200, 0);
        projected = l.normal(Anchor.START);
        assertLineBounds(projected, 0, 0, -100, -100);

        l = new Line2(new Point2(0, -100), new Point2(0, 0));
        projected = l.turn(Anchor.START);
        assertLineBounds(projected, 0, -100, 100, -100);
        projected = l.normal(Anchor.START);
        assertLineBounds(projected, 0, 0, -100, 0);

        l = new Line2(new Point2(-100, -100), new Point2(0, 0));
        projected = l.turn(Anchor.START);
        assertLineBounds(projected, -100, -100, 0, -200);
        projected = l.normal(Anchor.START);
        assertLineBounds(projected, 0, 0, -100, 100);

        l = new Line2(new Point2(-100, 0), new Point2(0, 0));
        projected = l.turn(Anchor.START);
        assertLineBounds(projected, -100, 0, -100, -100);
        projected = l.normal(Anchor.START);
        assertLineBounds(projected, 0, 0, 0, 100);

        l = new Line2(new Point2(-100, 100), new Point2(0, 0));
        projected = l.turn(Anchor.START);
        assertLineBounds(projected, -100, 100, -200, 0);
        projected = l.normal(Anchor.START);
        assertLineBounds(projected, 0, 0, 100, 100);

        l = new Line2(new Point2(0, 100), new Point2(0, 0));
        projected = l.turn(Anchor.START);
        assertLineBounds(projected, 0, 100, -100, 100);
        projected = l.normal(Anchor.START);
        assertLineBounds(projected, 0, 0, 100, 0);

        l = new Line2(new Point2(100, 100), new Point2(0, 0));
        projected = l.turn(Anchor.START);
        assertLineBounds(projected, 100, 100, 0, 200);
        projected = l.normal(Anchor.START);
        assertLineBounds(projected, 0, 0, 100, -100);

        /* End anchors */
        loadDiagram(ScrollSynchronizer.decode(""));

        // With Anchor.END the two turns swap. Here turn keeps the start and maps (-100, 0) to (0,
        // -100), ending at (100, -100), while normal runs from the origin to (0, 100).
        l = new Line2(new Point2(100, 0), new Point2(0, 0));
        projected = l.turn(Anchor.END);
        assertLineBounds(projected, 100, 0, 100, -100);
        projected = l.normal(Anchor.END);
        assertLineBounds(projected, 0, 0, 0, 100);

        l = new Line2(new Point2(100, -100), new Point2(0, 0));
        projected = l.turn(Anchor.END);
        assertLineBounds(projected, 100, -100, 0, -200);
        projected = l.normal(Anchor.END);
        assertLineBounds(projected, 0, 0, 100, 100);

        l = new Line2(new Point2(0, -100), new Point2(0, 0));
        projected = l.turn(Anchor.END);
        assertLineBounds(projected, 0, -100, -100, -100);
        projected = l.normal(Anchor.END);
        assertLineBounds(projected, 0, 0, 100, 0);

        l = new Line2(new Point2(-100, -100), new Point2(0, 0));
        projected = l.turn(Anchor.END);
        assertLineBounds(projected, -100, -100, -200, 0);
        projected = l.normal(Anchor.END);
        assertLineBounds(projected, 0, 0, 100, -100);

        l = new Line2(new Point2(-100, 0), new Point2(0, 0));
        projected = l.turn(Anchor.END);
        assertLineBounds(projected, -100, 0, -100, 100);
        projected = l.normal(Anchor.END);
        assertLineBounds(projected, 0, 0, 0, -100);

        l = new Line2(new Point2(-100, 100), new Point2(0, 0));
        projected = l.turn(Anchor.END);
        assertLineBounds(projected, -100, 100, 0, 200);
        projected = l.normal(Anchor.END);
        assertLineBounds(projected, 0, 0, -100, -100);

        l = new Line2(new Point2(0, 100), new Point2(0, 0));
        projected = l.turn(Anchor.END);
        assertLineBounds(projected, 0, 100, 100, 100);
        projected = l.normal(Anchor.END);
        assertLineBounds(projected, 0, 0, -100, 0);

        l = new Line2(new Point2(100, 100), new Point2(0, 0));
        projected = l.turn(Anchor.END);
        // The direction (-100, -100) becomes (100, -100) for turn, which ends at (200, 0), and
        // (-100, 100) for normal.
        assertLineBounds(projected, 100, 100, 200, 0);
        projected = l.normal(Anchor.END);
        assertLineBounds(projected, 0, 0, -100, 100);
    }

    /**
     * Rounds each endpoint coordinate to an int, so small floating-point error from rotation still
     * matches the integer expectation.
     */
    private void assertLineBounds(Line2 l, int x1, int y1, int x2, int y2) {
        int lx1 = Rounder.round(l.start().getX()), ly1 = Rounder.round(l
                .start().getY()), lx2 = Rounder.round(l.end().getX()), ly2 = Rounder
                .round(l.end().getY());
        // The failure message puts the actual value first and the expected value last.
        assertTrue(lx1 + DiagramExporter.decode("") + x1, lx1 == x1);
        assertTrue(ly1 + ScrollSynchronizer.decode("") + y1, ly1 == y1);
        assertTrue(lx2 + DiagramExporter.decode("") + x2, lx2 == x2);
        assertTrue(ly2 + ScrollSynchronizer.decode("") + y2, ly2 == y2);
    }

    public void testLabelText() throws Exception {
        verifyCanvas(resolveModelTypes("",
                loadDiagram(ScrollSynchronizer.decode(""))), null);

    }

    public String getDescription() {
        return DiagramExporter.decode("");
    }

    public void testLineAngles() throws Exception {
        loadDiagram(ScrollSynchronizer.decode(""));
        Line2 l = null;
        double angle = 0.0;

        // The expected angles give the direction from the end point to the start point, with y
        // counted upward and measured counter-clockwise from the positive x axis. For example,
        // start (100, -100) is 100 right and 100 up, which gives π/4.
        l = new Line2(new Point2(100, 0), new Point2(0, 0)); // 0
        angle = l.angle();
        // Comparisons use exact double equality, so each expected multiple of π must come out
        // exactly.
        assertTrue(angle == 0);

        l = new Line2(new Point2(100, -100), new Point2(0, 0)); // Pi / 4
        angle = l.angle();
        assertTrue(angle == Math.PI / 4);

        l = new Line2(new Point2(0, -100), new Point2(0, 0)); // Pi / 2
        angle = l.angle();
        assertTrue(angle == Math.PI / 2);

        l = new Line2(new Point2(-100, -100), new Point2(0, 0)); // 3 * Pi / 4
        angle = l.angle();
        assertTrue(angle == 3 * Math.PI / 4);

        l = new Line2(new Point2(-100, 0), new Point2(0, 0)); // Pi
        angle = l.angle();
        assertTrue(angle == Math.PI);

        l = new Line2(new Point2(-100, 100), new Point2(0, 0)); // 5 * Pi / 4
        angle = l.angle();
        assertTrue(angle == 5 * Math.PI / 4);

        l = new Line2(new Point2(0, 100), new Point2(0, 0)); // 3 * Pi / 2
        angle = l.angle();
        assertTrue(angle == 3 * Math.PI / 2);

        // Down-right comes out as 7π/4 rather than -π/4, so the expected angles stay between 0 and
        // 2π.
        l = new Line2(new Point2(100, 100), new Point2(0, 0)); // 7 * Pi / 4
        angle = l.angle();
        assertTrue(angle == 7 * Math.PI / 4);

    }

    public void testProjectionDistance() throws Exception {

        // Only the distance is asserted: the point pointAt returns from pt1 toward (478, -80) with
        // 10 must round to 10 units away from pt1.
        Point2 pt1 = new Point2(389, -126);
        Point2 pt = Line2.pointAt(pt1, new Point2(478, -80), 10);
        assertTrue(Rounder.round(pt1.distanceTo(pt)) == 10);

    }

    public void testIntersections() throws Exception {
        loadDiagram(DiagramExporter.decode(""));
        Line2 l1 = null, l2 = null;
        Point2 intersection = null;

        // The two diagonals of the square from (0, 0) to (100, -100) cross at its centre, (50,
        // -50).
        l1 = new Line2(new Point2(0, 0), new Point2(100, -100));
        l2 = new Line2(new Point2(0, -100), new Point2(100, 0));
        
        intersection = Line2.intersection(l1, l2);
        assertTrue(intersection.getX() == 50);
        assertTrue(intersection.getY() == -50);

        // Intersection works on the infinite lines. y = -x and y = x - 500 meet at (250, -250),
        // which lies outside both segments.
        l1 = new Line2(new Point2(100, -100), new Point2(200, -200));
        l2 = new Line2(new Point2(200, -300), new Point2(100, -400));
        intersection = Line2.intersection(l1, l2);
        assertTrue(intersection.getX() == 250);
        assertTrue(intersection.getY() == -250);

        // A vertical line at x 670 meets a horizontal line at y 384. That y is past l1's range of
        // 249 to 374, so the segment is again extended.
        l1 = new Line2(new Point2(670, 374), new Point2(670, 249));
        l2 = new Line2(new Point2(660, 384), new Point2(701, 384));
        intersection = Line2.intersection(l1, l2);
        assertTrue(intersection.getX() == 670);
        assertTrue(intersection.getY() == 384);

    }

    /**
     * Loads one resource, then resolves and verifies another.
     */
    public void testAnnotation() throws Exception {
        loadDiagram(DiagramExporter.decode(""));
        verifyCanvas(resolveModelTypes("",
                loadDiagram(ScrollSynchronizer.decode(""))), null);
    }

    /**
     * Does two load, resolve and verify rounds, with an extra load before the first.
     */
    public void testSimpleLabels() throws Exception {
        loadDiagram(DiagramExporter.decode(""));
        DiagramCanvas fig = resolveModelTypes("",
                loadDiagram(ScrollSynchronizer.decode("")));
        verifyCanvas(fig, null);

        fig = resolveModelTypes("", loadDiagram(DiagramExporter.decode("")));
        verifyCanvas(fig, null);
    }
}
