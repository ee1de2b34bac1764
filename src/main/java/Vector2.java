// A bird outside the grid: state 0 none, 1 waiting, 2 flying.
public class Vector2 extends Point2 {
	int state;

	public Vector2(float x, float y) {
		super(x, y);
	}
}
