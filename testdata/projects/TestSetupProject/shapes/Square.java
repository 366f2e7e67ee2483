/*
 * A Shape whose area is the side length squared.
 */
package shapes;

public class Square extends AbstractShape {
	private double side;

	public double area() {
		return side * side;
	}
}
