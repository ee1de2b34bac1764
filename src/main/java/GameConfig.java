import java.util.Random;

// Game-wide state shared by the MIDlet, the canvas and the screen.
public class GameConfig {
	/**
	 * 0 logo, 1 splash, 3 menu, 5 play, 7 help, 9 level select, 10 lost, 11 cleared, 13 pause, 14
	 * about.
	 */
	static int gameState;
	static boolean soundEnabled = true;
	/**
	 * One generator for the grid's new birds and the next bird.
	 */
	static Random random = new Random();
}
