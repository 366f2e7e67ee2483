/*
 * The interface the shape classes implement, with area as its only method.
 */
package shapes;

public interface Shape {
	double area();
}
