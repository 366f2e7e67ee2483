/*
 * Holds one Shape and reports its area as the drawing's total.
 */
package shapes;

public class Drawing {
	private Shape first;

	public double totalArea() {
		return first.area();
	}
}
