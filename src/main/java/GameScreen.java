import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

// The game's screens: draws each state, moves it on in steps of time and takes the input that
// the canvas hands on. x runs from -1 (left) to 1 (right), y from 1 (top) to -1 (bottom).
public class GameScreen {
	// x, y of the buttons: 1 back, 2 continue, 3 menu, 4 replay, 5 next level, 6 power
	private static final int[] BUTTONS = {0, 0, 292, 20, 160, 230, 160, 370, 160, 320, 160, 270, 280, 456};

	// the buttons of each state; in a dialog the first is FIRE's
	private static final int[][] STATE_BUTTONS = {{}, {}, {}, {}, {}, {1, 6}, {}, {1}, {}, {1}, {4, 3}, {5, 4, 3}, {}, {2, 3}, {1}};

	// centres of the canvas's menu hit regions 1 to 6
	private static final float[] MENU = {0, 0, 0.95F, -0.9F, -0.11F, 0.5F, -0.2F, 0.3F, 0.27F, 0.1F, -0.11F, -0.1F, 0.35F, -0.3F};

	float width;

	float height;

	private BirdGameCanvas canvas;

	private long lastStep;

	private int pressed;

	public GameScreen(BirdGameCanvas canvas) {
		this.canvas = canvas;
	}

	static float toScreenX(float x) {
		return (x + 1.0F) * 160.0F;
	}

	static float toScreenY(float y) {
		return (1.0F - y) * 240.0F;
	}

	private static void draw(Graphics g, Image image, float x, float y) {
		g.drawImage(image, (int) x, (int) y, Graphics.HCENTER | Graphics.VCENTER);
	}

	synchronized void paint(Graphics g) {
		// one step per 40 ms, however fast the frames come
		long now = System.currentTimeMillis();
		if (now - this.lastStep >= 40) {
			this.lastStep = now;
			step();
		}
		switch (GameConfig.gameState) {
			case 0:
				draw(g, this.canvas.logoImage, 160, 240);
				break;
			case 1:
				draw(g, this.canvas.splashImage, 160, 240);
				draw(g, this.canvas.animationImages[this.canvas.tick / 2], 160, 240);
				break;
			case 3:
				draw(g, this.canvas.menuImage, 160, 240);
				drawMenuButton(g, 2, this.canvas.playButtonImage, this.canvas.playPressedImage);
				drawMenuButton(g, 3, this.canvas.soundButtonImage, this.canvas.soundPressedImage);
				drawMenuButton(g, 4, this.canvas.aboutUsButtonImage, this.canvas.aboutUsPressedImage);
				drawMenuButton(g, 6, this.canvas.helpButtonImage, this.canvas.helpPressedImage);
				drawMenuButton(g, 1, this.canvas.exitImage, this.canvas.exitPressedImage);
				draw(g, GameConfig.soundEnabled ? this.canvas.soundIconOnImage : this.canvas.soundIconImage,
						toScreenX(MENU[6]) + 36, toScreenY(MENU[7]));
				break;
			case 7:
				draw(g, this.canvas.helpImage, 160, 240);
				break;
			case 14:
				draw(g, this.canvas.aboutUsImage, 160, 240);
				break;
		}
		int[] buttons = STATE_BUTTONS[GameConfig.gameState];
		for (int k = 0; k < buttons.length; k++) {
			draw(g, images(buttons[k])[this.pressed == buttons[k] ? 1 : 0], BUTTONS[buttons[k] * 2], BUTTONS[buttons[k] * 2 + 1]);
		}
	}

	private void drawMenuButton(Graphics g, int region, Image image, Image pressedImage) {
		draw(g, this.canvas.menuSelection == region ? pressedImage : image, toScreenX(MENU[region * 2]),
				toScreenY(MENU[region * 2 + 1]));
	}

	synchronized void step() {
		this.canvas.tick++;
		switch (GameConfig.gameState) {
			case 0:
				// the logo stays 1.5 s
				if (this.canvas.tick > 37) {
					go(1);
				}
				break;
			case 1:
				if (this.canvas.tick / 2 >= this.canvas.animationImages.length) {
					go(3);
				}
				break;
		}
	}

	private void go(int state) {
		GameConfig.gameState = state;
		this.canvas.tick = 0;
		if (state == 3) {
			this.canvas.menuSelection = 2;
		}
	}

	private Image[] images(int button) {
		switch (button) {
			case 2:
				return this.canvas.continueImages;
			case 3:
				return this.canvas.menuButtonImages;
			case 4:
				return this.canvas.replayImages;
			case 5:
				return this.canvas.nextLevelImages;
		}
		Image image = button == 1 ? this.canvas.backImage : this.canvas.powerImage;
		return new Image[] {image, image};
	}

	private int buttonAt(int x, int y) {
		int[] buttons = STATE_BUTTONS[GameConfig.gameState];
		for (int k = 0; k < buttons.length; k++) {
			Image image = images(buttons[k])[0];
			if (Math.abs(x - BUTTONS[buttons[k] * 2]) <= image.getWidth() / 2
					&& Math.abs(y - BUTTONS[buttons[k] * 2 + 1]) <= image.getHeight() / 2) {
				return buttons[k];
			}
		}
		return 0;
	}

	private void click(int button) {
		BirdGameCanvas.playClick();
		switch (button) {
			case 1:
				go(3);
				break;
		}
	}

	// type 1 is a press, 2 a release; a button acts on its release
	synchronized void handlePointer(int type, int x, int y) {
		int button = buttonAt(x, y);
		if (type == 1) {
			this.pressed = button;
			return;
		}
		this.pressed = 0;
		if (button != 0) {
			click(button);
		} else if (GameConfig.gameState == 1) {
			go(3);
		}
	}

	synchronized void keyPressed(int keyCode) {
		int key = -keyCode - 1;
		if (key >= 0 && key < this.canvas.pressedKeys.length) {
			this.canvas.pressedKeys[key] = true;
		}
		switch (GameConfig.gameState) {
			case 1:
			case 7:
			case 14:
				go(3);
				break;
		}
	}

	synchronized void keyReleased(int keyCode) {
		int key = -keyCode - 1;
		if (key >= 0 && key < this.canvas.pressedKeys.length) {
			this.canvas.pressedKeys[key] = false;
		}
	}
}
