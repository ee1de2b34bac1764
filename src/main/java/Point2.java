// A position in screen units.
public class Point2 {
	/**
	 * -1 to 1 across; 1 at the top to -1 at the bottom.
	 */
	float x;
	float y;

	public Point2(float x, float y) {
		this.x = x;
		this.y = y;
	}
}
