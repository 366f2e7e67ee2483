/*
 * A Shape whose area is pi times the radius squared.
 */
package shapes;

public class Circle extends AbstractShape {
	private double radius;

	public double area() {
		return Math.PI * radius * radius;
	}
}
