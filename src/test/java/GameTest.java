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
		Headless.main(new String[] {"--rms", "memory", "--appclassloader", "system", "--resizableDevice", "320", "480", "CrazyBirdsInvasion"});
		midlet = MIDletBridge.getCurrentMIDlet();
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
		synchronized (screen) {
			GameConfig.gameState = state;
			canvas.tick = 0;
		}
	}

	@Test
	public void a1StartGoesFromLogoThroughSplashToMenuWithDefaultsStored() throws Exception {
		String seen = "";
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
		BirdGameCanvas next = new BirdGameCanvas((CrazyBirdsInvasion) midlet);
		canvas.settings.setUnlockedLevels("1");
		canvas.settings.setBestScore("0");
		assertEquals(3, next.unlockedLevels);
		assertEquals(42, next.bestScore);
	}

	@Test
	public void menuByTouch() {
		show(3);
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
		int[] states = {0, 1, 3, 7, 14};
		for (int k = 0; k < states.length; k++) {
			show(states[k]);
			canvas.paint(image.getGraphics());
		}
	}

	@Test
	public void zExitEndsTheMidlet() throws Exception {
		show(3);
		tap(312, 456);
		Thread.sleep(500);
		assertNotSame(midlet, MIDletBridge.getCurrentMIDlet());
	}
}
