/*
 * Boots the game headless with an in-memory record store, waits for its canvas and reaches the
 * private screen by reflection. Tests drive the canvas's own pointer and key entries, set states
 * under the screen's lock and call step themselves, while the repaint thread keeps stepping too.
 * All fixtures are static and shared, so each test first sets up the state, grid and counters it
 * relies on.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

// The real MIDlet on MicroEmulator's headless phone; its repaint thread keeps stepping the game
// beside the tests. The names keep the order: the first start first, the exit last.
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class GameTest {
	static MIDlet midlet;

	static BirdGameCanvas canvas;

	static GameScreen screen;

	@BeforeClass
	public static void start() throws Exception {
		// The in-memory store starts empty on every run, and the 320 by 480 device matches the
		// screen's pixel mapping.
		Headless.main(new String[] {"--rms", "memory", "--appclassloader", "system", "--resizableDevice", "320", "480", "CrazyBirdsInvasion"});
		midlet = MIDletBridge.getCurrentMIDlet();
		// The canvas is shown asynchronously, so the test polls until it is current.
		while (Display.getDisplay(midlet).getCurrent() == null) {
			Thread.sleep(10);
		}
		canvas = (BirdGameCanvas) Display.getDisplay(midlet).getCurrent();
		Field field = BirdGameCanvas.class.getDeclaredField("screen");
		field.setAccessible(true);
		screen = (GameScreen) field.get(canvas);
	}

	static void tap(int x, int y) {
		canvas.pointerPressed(x, y);
		canvas.pointerReleased(x, y);
	}

	static void key(int keyCode) {
		canvas.keyPressed(keyCode);
		canvas.keyReleased(keyCode);
	}

	static void show(int state) {
		// Holding the screen's lock, which step and paint also take, stops the repaint thread from
		// stepping between the state write and the tick reset.
		synchronized (screen) {
			GameConfig.gameState = state;
			canvas.tick = 0;
		}
	}

	static void startLevel1() {
		canvas.unlockedLevels = 1;
		show(9);
		// Level 1's box is centred on 40, 80.
		tap(40, 80);
		assertEquals(5, GameConfig.gameState);
	}

	// the grid empty but for the birds given as i, j, type
	static void birds(int... birds) {
		synchronized (screen) {
			for (int n = 0; n < 99; n++) {
				canvas.cells[n / 11][n % 11].type = 0;
			}
			for (int k = 0; k < birds.length; k += 3) {
				canvas.cells[birds[k]][birds[k + 1]].type = birds[k + 2];
			}
		}
	}

	// shoots a bird of the type straight up by touch, and steps until it has landed
	static void shootUp(int type) {
		canvas.waitingBird.type = type;
		// The waiting bird sits at 160, 420, so a tap at 160, 100 aims straight up, and the
		// release shoots.
		tap(160, 100);
		for (int k = 0; k < 100 && canvas.waitingBird.state == 2; k++) {
			screen.step();
		}
	}

	@Test
	public void a1StartGoesFromLogoThroughSplashToMenuWithDefaultsStored() throws Exception {
		String seen = "";
		// Each new state seen is appended while waiting up to ten seconds for the menu, so the run
		// must pass through logo and splash.
		for (long end = System.currentTimeMillis() + 10000; GameConfig.gameState != 3 && System.currentTimeMillis() < end; Thread.sleep(5)) {
			if (!seen.endsWith("" + GameConfig.gameState)) {
				seen += GameConfig.gameState;
			}
		}
		assertEquals("013", seen + GameConfig.gameState);
		assertEquals(1, canvas.settings.getUnlockedLevels());
		assertEquals(0, canvas.settings.getBestScore());
	}

	@Test
	public void a2StoredProgressIsReadBackAtTheNextStart() {
		canvas.settings.setUnlockedLevels("3");
		canvas.settings.setBestScore("42");
		// A new canvas reads the store when it is built; the old values are written back at once
		// so later tests see the defaults.
		BirdGameCanvas next = new BirdGameCanvas((CrazyBirdsInvasion) midlet);
		canvas.settings.setUnlockedLevels("1");
		canvas.settings.setBestScore("0");
		assertEquals(3, next.unlockedLevels);
		assertEquals(42, next.bestScore);
	}

	@Test
	public void menuByTouch() {
		show(3);
		// Region centres in pixels: play 142, 120, sound 128, 168, about 203, 216, help 216, 312;
		// 292, 20 is the back button.
		tap(142, 120);
		assertEquals(9, GameConfig.gameState);
		show(3);
		tap(128, 168);
		assertFalse(GameConfig.soundEnabled);
		tap(128, 168);
		assertTrue(GameConfig.soundEnabled);
		tap(216, 312);
		assertEquals(7, GameConfig.gameState);
		tap(292, 20);
		assertEquals(3, GameConfig.gameState);
		tap(203, 216);
		assertEquals(14, GameConfig.gameState);
		tap(292, 20);
		assertEquals(3, GameConfig.gameState);
	}

	@Test
	public void menuByKeys() {
		show(3);
		canvas.menuSelection = 2;
		key(-1);
		assertEquals(6, canvas.menuSelection);
		key(-5);
		assertEquals(7, GameConfig.gameState);
		key(-2);
		assertEquals(3, GameConfig.gameState);
		key(-2);
		assertEquals(3, canvas.menuSelection);
		key(-5);
		assertFalse(GameConfig.soundEnabled);
		key(-5);
		key(-1);
		key(-5);
		assertEquals(9, GameConfig.gameState);
		assertTrue(GameConfig.soundEnabled);
	}

	@Test
	public void screensPaint() {
		Image image = Image.createImage(320, 480);
		startLevel1();
		int[] states = {0, 1, 3, 7, 14, 9, 5, 13, 10, 11};
		for (int k = 0; k < states.length; k++) {
			show(states[k]);
			// Each state is painted once; the test passes if drawing throws nothing.
			canvas.paint(image.getGraphics());
		}
	}

	@Test
	public void levelSelectOpensOnlyUnlockedLevels() {
		canvas.unlockedLevels = 1;
		show(9);
		canvas.menuSelection = 1;
		// RIGHT selects locked level 2, so FIRE stays on the grid; DOWN gives 7, then UP and LEFT
		// return to 1, which opens.
		key(-4);
		key(-5);
		assertEquals(9, GameConfig.gameState);
		key(-2);
		assertEquals(7, canvas.menuSelection);
		key(-1);
		key(-3);
		key(-5);
		assertEquals(5, GameConfig.gameState);
		show(9);
		tap(100, 80);
		assertEquals(9, GameConfig.gameState);
		tap(292, 20);
		assertEquals(3, GameConfig.gameState);
	}

	@Test
	public void twoJoinedBirdsStayThreeBlastAndBirdsCutOffDrop() {
		startLevel1();
		// Type 1 at column 3 on the top line, type 2 under it, and a lone type 4 in column 0; a
		// shot straight up lands in column 4.
		birds(3, 0, 1, 3, 1, 2, 0, 0, 4);
		shootUp(1);
		assertEquals(1, canvas.cells[4][0].type);
		assertEquals(1, canvas.cells[3][0].type);
		assertEquals(0, screen.score);
		shootUp(1);
		assertEquals(0, canvas.cells[4][1].type + canvas.cells[4][0].type + canvas.cells[3][0].type + canvas.cells[3][1].type);
		assertEquals(4, canvas.cells[0][0].type);
		// The second shot makes a group of three that blasts for 30, and the type 2 bird, now cut
		// off from the top, drops for 20.
		assertEquals(3 * 10 + 20, screen.score);
	}

	@Test
	public void keysTurnTheAimAndFireShoots() {
		startLevel1();
		// The press aims straight up without shooting; LEFT held for five steps turns the aim to
		// about -0.25.
		canvas.pointerPressed(160, 100);
		canvas.keyPressed(-3);
		for (int k = 0; k < 5; k++) {
			screen.step();
		}
		canvas.keyReleased(-3);
		key(-5);
		assertTrue(canvas.waitingBird.vx < -0.2F);
	}

	@Test
	public void birdsComeALineDownAfterTheLevelsShotsAndLoseOnTheLastLine() {
		startLevel1();
		birds(0, 0, 2);
		// The shot raises swipeCount to 9, the limit on level 1, so every bird moves one row down
		// after it lands.
		canvas.swipeCount = 8;
		shootUp(1);
		assertEquals(2, canvas.cells[0][1].type);
		assertEquals(1, canvas.cells[4][1].type);
		assertTrue(canvas.cells[4][0].type > 0);
		assertEquals(0, canvas.swipeCount);
		// Column 0 is full down to row 9, so the shift puts a bird on the last row and the level
		// is lost; 160, 320 is replay.
		birds(0, 0, 2, 0, 1, 2, 0, 2, 2, 0, 3, 2, 0, 4, 2, 0, 5, 2, 0, 6, 2, 0, 7, 2, 0, 8, 2, 0, 9, 2);
		canvas.swipeCount = 8;
		shootUp(1);
		assertEquals(10, GameConfig.gameState);
		tap(160, 320);
		assertEquals(5, GameConfig.gameState);
		assertEquals(0, canvas.cells[0][9].type);
	}

	@Test
	public void clearingALevelUnlocksTheNextAndSavesTheBestScore() {
		startLevel1();
		canvas.bestScore = 0;
		birds(3, 0, 1, 5, 0, 1);
		shootUp(1);
		assertEquals(11, GameConfig.gameState);
		assertEquals(2, canvas.settings.getUnlockedLevels());
		assertEquals(30, canvas.settings.getBestScore());
		// 160, 270 is the next-level button.
		tap(160, 270);
		assertEquals(5, GameConfig.gameState);
		assertEquals(2, screen.level);
	}

	@Test
	public void pauseContinuesPlayAsItWasOrGoesToTheMenu() {
		startLevel1();
		int type = canvas.cells[0][0].type;
		key(-7);
		assertEquals(13, GameConfig.gameState);
		key(-5);
		assertEquals(5, GameConfig.gameState);
		// Back pauses, and continue at 160, 230 resumes with the grid unchanged; 160, 370 is the
		// menu button.
		tap(292, 20);
		tap(160, 230);
		assertEquals(5, GameConfig.gameState);
		assertEquals(type, canvas.cells[0][0].type);
		key(-7);
		tap(160, 370);
		assertEquals(3, GameConfig.gameState);
	}

	@Test
	public void powerWithoutCoinsShowsTheDialogAndPlayWaitsForOk() {
		startLevel1();
		// With a score of 0 the power opens the dialog, the shot's release falls outside the ok
		// box, and nothing fires; the tap at 140, 210 closes it.
		tap(280, 456);
		shootUp(1);
		assertEquals(1, canvas.shotCount);
		tap(140, 210);
		shootUp(1);
		assertEquals(2, canvas.shotCount);
	}

	@Test
	public void powerPaysAHundredAndItsBirdBlastsEveryBirdOfItsType() {
		startLevel1();
		birds(0, 0, 1, 8, 0, 1, 4, 0, 2, 2, 0, 3);
		// 130 pays for the power and leaves 30; the power bird blasts itself and both other type 1
		// birds for 30 more.
		screen.score = 130;
		tap(280, 456);
		assertEquals(30, screen.score);
		shootUp(1);
		assertEquals(0, canvas.cells[0][0].type + canvas.cells[8][0].type + canvas.cells[4][1].type);
		assertEquals(2, canvas.cells[4][0].type);
		assertEquals(30 + 3 * 10, screen.score);
	}

	@Test
	public void zExitEndsTheMidlet() throws Exception {
		show(3);
		// 312, 456 is the exit region; the pause gives the MIDlet time to be destroyed.
		tap(312, 456);
		Thread.sleep(500);
		assertNotSame(midlet, MIDletBridge.getCurrentMIDlet());
	}
}
