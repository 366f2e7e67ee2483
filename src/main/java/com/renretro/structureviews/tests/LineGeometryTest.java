/*
 * Checks LineSegment geometry in three cases: a vertical segment, a horizontal segment and a
 * zero-length segment. Each test builds a segment from two Point2 values, checks its length, axis,
 * direction, equality, degeneracy and orthogonality, and compares it with its reversal.
 */
package com.renretro.structureviews.tests;

import com.renretro.figures.common.drawing.util.Axis;
import com.renretro.figures.common.drawing.util.Direction;
import com.renretro.figures.common.drawing.util.LineSegment;
import com.renretro.figures.common.drawing.util.Point2;
import com.renretro.structureviews.diagram.DiagramLayers;
import com.renretro.structureviews.diagram.ScrollSynchronizer;

public class LineGeometryTest extends StructureViewTestBase {

    public String getTestFolder() {
        return ScrollSynchronizer.decodeString("");
    }

    /*
     * case when point 2 is above point 1
     */
    public void testVerticalLine() throws Exception {
        prepareTestFile(DiagramLayers.unscramble(""));

        // From (1,2) to (1,1), x stays the same, so the axis is vertical. y falls by 1, giving
        // length 1 and direction UP.
        LineSegment l1 = new LineSegment(new Point2(1.0, 2.0), new Point2(1.0, 1.0));

        check(l1.getLength() == 1.0);
        check(l1.getAxis() == Axis.VERTICAL);
        check(l1.reversed().getAxis() == Axis.VERTICAL);
        check(l1.getDirection() == Direction.UP);

        check(l1.equals(new LineSegment(new Point2(1.0, 2.0), new Point2(1.0, 1.0))));
        check(l1.isDegenerate() == false);
        check(l1.isOrthogonal());

        LineSegment l2 = new LineSegment(new Point2(1.0, 1.0), new Point2(1.0, 2.0));

        check(l1.reversed().equals(l2));
        check(l2.getLength() == l1.getLength());
        // The reversal runs from (1,1) to (1,2) with y rising, and these checks expect that to
        // read as DOWN.
        check(l2.getDirection() == Direction.DOWN);
    }

    /*
     * case when point 2 is left of point 1
     */
    public void testHorizontalLine() throws Exception {
        prepareTestFile(ScrollSynchronizer.decodeString(""));

        // From (2,1) to (1,1), y stays the same, so the axis is horizontal. x falls by 1, giving
        // length 1 and direction LEFT.
        LineSegment l1 = new LineSegment(new Point2(2.0, 1.0), new Point2(1.0, 1.0));

        check(l1.getLength() == 1.0);
        check(l1.getAxis() == Axis.HORIZONTAL);
        check(l1.reversed().getAxis() == Axis.HORIZONTAL);
        check(l1.getDirection() == Direction.LEFT);

        check(l1.equals(new LineSegment(new Point2(2.0, 1.0), new Point2(1.0, 1.0))));
        check(l1.isDegenerate() == false);
        check(l1.isOrthogonal());

        LineSegment l2 = new LineSegment(new Point2(1.0, 1.0), new Point2(2.0, 1.0));

        check(l1.reversed().equals(l2));
        check(l2.reversed().equals(l1));
        check(l2.getLength() == l1.getLength());
        // With x rising from 1 to 2 the direction is RIGHT, the opposite of l1.
        check(l2.getDirection() == Direction.RIGHT);

    }

    /*
     * case when point 1 and point 2 is the same
     */
    public void testZeroLengthLine() throws Exception {
        prepareTestFile(DiagramLayers.unscramble(""));

        LineSegment l1 = new LineSegment(new Point2(0.0, 0.0), new Point2(0.0, 0.0));

        check(l1.getLength() == 0.0);
        // Both endpoints are equal, so there is no axis or direction and both getters return null.
        // isOrthogonal still holds below.
        check(l1.getAxis() == null);
        check(l1.getDirection() == null);

        check(l1.equals(new LineSegment(new Point2(0.0, 0.0), new Point2(0.0, 0.0))));
        check(l1.isDegenerate() == true);
        check(l1.isOrthogonal());

        check(l1.getFirstPoint().getX() == 0.0);
        check(l1.getFirstPoint().getY() == 0.0);
        check(l1.getSecondPoint().getX() == 0.0);
        check(l1.getSecondPoint().getY() == 0.0);

        // Reversing a zero-length segment leaves both endpoints at the origin.
        check(l1.reversed().getFirstPoint().equals(new Point2(0.0, 0.0)));
        check(l1.reversed().getSecondPoint().equals(new Point2(0.0, 0.0)));
    }
}
