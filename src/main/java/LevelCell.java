// One place of the grid: type 0 is empty, 1 to 8 a bird.
public class LevelCell {
	int type;
	/**
	 * Added to frameIndex for this bird's bob.
	 */
	int phase;

	public LevelCell(int type) {
		this.type = type;
	}
}
