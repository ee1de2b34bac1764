// A bird outside the grid: state 0 none, 1 waiting, 2 flying with the speed vx, vy; 3 blasting
// and 4 dropping, age steps after it left the grid. A power bird blasts every bird of its type.
public class Vector2 extends Point2 {
	float vx;

	float vy;

	int type;

	int state;

	/**
	 * 0 when made; step removes the bird once it passes 25.
	 */
	int age;

	boolean power;

	public Vector2(float x, float y) {
		super(x, y);
	}
}
