/*
 * Partial Shape: gives subclasses a name field and leaves area to each one.
 */
package shapes;

public abstract class AbstractShape implements Shape {
	protected String name;

	public String getName() {
		return name;
	}
}
