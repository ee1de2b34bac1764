/*
 * Runs the game's states on the canvas's images and fields. paint draws the state held in
 * GameConfig.gameState and calls step at most once per 40 ms; step moves the logo, splash and play
 * on; the pointer and key handlers change state through go, click and startLevel. Play uses the
 * canvas's 9 by 11 grid: column i and row j sit at index i * 11 + j, and row 0 is the top line. A
 * shot bird flies, lands in the nearest empty cell, blasts its group of three or more, drops the
 * birds cut off from the top line, then reloads. Every entry point is synchronized on the screen,
 * so painting, stepping and input never interleave.
 */
import java.util.Vector;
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

	/**
	 * Cell spacing in screen units: fly uses it for the side edges and the near-bird test,
	 * startLevel for the grid positions.
	 */
	float width;

	float height;

	private BirdGameCanvas canvas;

	private long lastStep;

	/**
	 * The button under a held press, drawn with its pressed image; 0 when none.
	 */
	private int pressed;

	int level;

	/**
	 * Points of the current level; powers are paid from it, and end saves it as the best score
	 * when it is larger.
	 */
	int score;

	// the x of the aim's unit vector in pixels; it points upward
	private float aim;

	// the canvas's not enough coins dialog stands, and play waits
	private boolean noCoins;

	// the birds that blast or drop
	private Vector effects = new Vector();

	public GameScreen(BirdGameCanvas canvas) {
		this.canvas = canvas;
	}

	static float toScreenX(float x) {
		return (x + 1.0F) * 160.0F;
	}

	/**
	 * Maps 1 to -1 onto 0 to 480 pixels, so -0.75 gives 420, where the waiting bird sits.
	 */
	static float toScreenY(float y) {
		return (1.0F - y) * 240.0F;
	}

	private static void draw(Graphics g, Image image, float x, float y) {
		g.drawImage(image, (int) x, (int) y, Graphics.HCENTER | Graphics.VCENTER);
	}

	// the distance in pixels
	private static float distance(Point2 a, Point2 b) {
		// Each axis is scaled by half the screen's size, so a gap of 0.1 in both x and y is 16 by
		// 24 pixels, about 28.8 apart.
		float dx = (a.x - b.x) * 160.0F;
		float dy = (a.y - b.y) * 240.0F;
		return (float) Math.sqrt(dx * dx + dy * dy);
	}

	synchronized void paint(Graphics g) {
		// one step per 40 ms, however fast the frames come
		long now = System.currentTimeMillis();
		if (now - this.lastStep >= 40) {
			this.lastStep = now;
			step();
		}
		BirdGameCanvas c = this.canvas;
		int state = GameConfig.gameState;
		switch (state) {
			case 0:
				draw(g, c.logoImage, 160, 240);
				break;
			case 1:
				draw(g, c.splashImage, 160, 240);
				// Two steps per splash frame; step leaves the splash once tick / 2 passes the last
				// frame, which keeps the index in range.
				draw(g, c.animationImages[c.tick / 2], 160, 240);
				break;
			case 3:
				draw(g, c.menuImage, 160, 240);
				drawMenuButton(g, 2, c.playButtonImage, c.playPressedImage);
				drawMenuButton(g, 3, c.soundButtonImage, c.soundPressedImage);
				drawMenuButton(g, 4, c.aboutUsButtonImage, c.aboutUsPressedImage);
				drawMenuButton(g, 6, c.helpButtonImage, c.helpPressedImage);
				drawMenuButton(g, 1, c.exitImage, c.exitPressedImage);
				draw(g, GameConfig.soundEnabled ? c.soundIconOnImage : c.soundIconImage, toScreenX(MENU[6]) + 36,
						toScreenY(MENU[7]));
				break;
			case 7:
				draw(g, c.helpImage, 160, 240);
				break;
			case 14:
				draw(g, c.aboutUsImage, 160, 240);
				break;
			case 9:
				draw(g, c.menuImage, 160, 240);
				for (int n = 1; n <= c.stageLimit; n++) {
					if (n == c.menuSelection) {
						draw(g, c.boxSelectImage, levelX(n), levelY(n));
					}
					draw(g, c.levelImages[n <= c.unlockedLevels ? 1 : 0], levelX(n), levelY(n));
					if (n <= c.unlockedLevels) {
						drawNumber(g, n, 1, levelX(n), levelY(n));
					} else {
						draw(g, c.lockImage, levelX(n), levelY(n));
					}
				}
				break;
			default:
				drawPlay(g);
				// Every other state lands here and shows the frozen play behind a dialog box; only
				// play itself, state 5, has no box.
				if (state != 5) {
					draw(g, c.dialogBoxImage, 160, 240);
				}
				if (state == 10 || state == 11) {
					// frameIndex / 3 % 4 cycles four frames, each held for three steps.
					draw(g, (state == 10 ? c.gameOverImages : c.congratsImages)[c.frameIndex / 3 % 4], 160, 130);
					drawNumber(g, this.score, 0, 160, 180);
					drawNumber(g, c.bestScore, 1, 160, 210);
				}
		}
		int[] buttons = STATE_BUTTONS[state];
		for (int k = 0; k < buttons.length; k++) {
			draw(g, images(buttons[k])[this.pressed == buttons[k] ? 1 : 0], BUTTONS[buttons[k] * 2], BUTTONS[buttons[k] * 2 + 1]);
		}
		// a power costs 100 coins, the points of the level so far
		if (state == 5 && this.score < 100) {
			draw(g, c.gameplayLockImage, BUTTONS[12], BUTTONS[13]);
		}
		if (state == 5 && this.noCoins) {
			c.drawNotEnoughCoins(g);
		}
	}

	private void drawMenuButton(Graphics g, int region, Image image, Image pressedImage) {
		draw(g, this.canvas.menuSelection == region ? pressedImage : image, toScreenX(MENU[region * 2]),
				toScreenY(MENU[region * 2 + 1]));
	}

	// digits centred on x, y
	private void drawNumber(Graphics g, int number, int font, float x, float y) {
		String digits = String.valueOf(number);
		for (int k = 0; k < digits.length(); k++) {
			Image digit = this.canvas.fontImages[font][digits.charAt(k) - '0'];
			// Digit k is offset by (2k + 1 - length) half widths, so two digits of width 10 sit at
			// x - 5 and x + 5.
			draw(g, digit, x + (2 * k + 1 - digits.length()) * digit.getWidth() / 2.0F, y);
		}
	}

	private void drawPlay(Graphics g) {
		BirdGameCanvas c = this.canvas;
		draw(g, c.backgroundImages[1], 160, 240);
		for (int n = 0; n < 99; n++) {
			// each bird bobs a pixel, in its own phase
			if (cell(n).type > 0) {
				draw(g, c.birdImages[cell(n).type - 1], toScreenX(position(n).x),
						toScreenY(position(n).y) + (c.frameIndex + cell(n).phase) / 8 % 2);
			}
		}
		for (int k = 0; k < this.effects.size(); k++) {
			Vector2 bird = (Vector2) this.effects.elementAt(k);
			float x = toScreenX(bird.x);
			float y = toScreenY(bird.y);
			// A blasting bird shows four smoke frames over its first eight steps while its
			// feathers sink 6 pixels a step; a dropping bird falls age squared pixels, 100 after
			// ten steps.
			if (bird.state == 3) {
				if (bird.age < 8) {
					draw(g, c.smokeImages[bird.age / 2], x, y);
				}
				draw(g, c.featherImages[bird.type - 1], x, y + bird.age * 6);
			} else {
				draw(g, c.birdImages[bird.type - 1], x, y + bird.age * bird.age);
				draw(g, c.dropFeatherImages[bird.type - 1], x + 14, y + bird.age * bird.age - 14);
			}
		}
		draw(g, c.bottomImage, 160, 460);
		draw(g, c.nestImages[0], 160, 436);
		draw(g, c.nestImages[1], 160, 472);
		drawBird(g, c.waitingBird);
		drawBird(g, c.nextBird);
		if (c.waitingBird.state == 1) {
			// The arrow sits 40 pixels from the waiting bird at 160, 420, along the unit vector
			// aim, sqrt(1 - aim * aim).
			draw(g, c.arrowImage, 160 + this.aim * 40, 420 - (float) Math.sqrt(1 - this.aim * this.aim) * 40);
		}
		drawNumber(g, this.score, 0, 60, 460);
		drawNumber(g, this.level, 1, 222, 460);
	}

	private void drawBird(Graphics g, Vector2 bird) {
		draw(g, bird.power ? this.canvas.powerImages[this.canvas.frameIndex % 6][bird.type - 1]
				: this.canvas.birdImages[bird.type - 1], toScreenX(bird.x), toScreenY(bird.y));
	}

	private static int levelX(int level) {
		// Five levels to a row, 60 pixels apart from x = 40, with rows 64 apart from y = 80, so
		// level 7 sits at 100, 144.
		return 40 + (level - 1) % 5 * 60;
	}

	private static int levelY(int level) {
		return 80 + (level - 1) / 5 * 64;
	}

	private int levelAt(int x, int y) {
		for (int n = 1; n <= this.canvas.stageLimit; n++) {
			// A 48 pixel square round each level's centre; 0 means no level, which play ignores.
			if (Math.abs(x - levelX(n)) <= 24 && Math.abs(y - levelY(n)) <= 24) {
				return n;
			}
		}
		return 0;
	}

	synchronized void step() {
		this.canvas.tick++;
		this.canvas.frameIndex++;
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
			case 5:
				BirdGameCanvas.playBackgroundMusic(this.level);
				// While the dialog stands, the aim, the effects and the flying bird all freeze.
				if (this.noCoins) {
					break;
				}
				// pressedKeys 2 and 3 are LEFT and RIGHT; a held key turns the aim 0.05 each step.
				if (this.canvas.pressedKeys[2]) {
					setAim(this.aim - 0.05F);
				}
				if (this.canvas.pressedKeys[3]) {
					setAim(this.aim + 0.05F);
				}
				// The loop runs backwards so a removal does not skip the next effect; each effect
				// lasts 25 steps.
				for (int k = this.effects.size() - 1; k >= 0; k--) {
					if (++((Vector2) this.effects.elementAt(k)).age > 25) {
						this.effects.removeElementAt(k);
					}
				}
				if (this.canvas.waitingBird.state == 2) {
					fly(this.canvas.waitingBird);
				}
		}
	}

	// 24 pixels a step, off the side edges, until it comes near a bird or the top line
	private void fly(Vector2 bird) {
		// vx, vy is a unit vector, and 0.15 * 160 and 0.1 * 240 are both 24, so the bird moves 24
		// pixels a step in any direction.
		bird.x += bird.vx * 0.15F;
		bird.y += bird.vy * 0.1F;
		// The edge keeps the bird's centre half a cell inside the screen; on crossing it, vx flips
		// and x is pulled back to the edge.
		float edge = 1.0F - this.width / 2.0F;
		if (Math.abs(bird.x) > edge) {
			bird.vx = -bird.vx;
			bird.x = Math.max(-edge, Math.min(edge, bird.x));
		}
		boolean stop = bird.y >= this.canvas.gridY;
		for (int n = 0; n < 99; n++) {
			if (cell(n).type > 0 && distance(bird, position(n)) < this.width * 160.0F) {
				stop = true;
			}
		}
		if (stop) {
			land(bird);
		}
	}

	private void land(Vector2 bird) {
		BirdGameCanvas c = this.canvas;
		int place = -1;
		// The nearest empty cell wins, and on a tie the lower index stays.
		for (int n = 0; n < 99; n++) {
			if (cell(n).type == 0 && (place < 0 || distance(bird, position(n)) < distance(bird, position(place)))) {
				place = n;
			}
		}
		cell(place).type = bird.type;
		c.cellStates = new byte[99];
		// place / 11 is the column and place % 11 the row; the count includes the bird that just
		// landed.
		int group = mark(place / 11, place % 11, bird.type);
		for (int n = 0; n < 99; n++) {
			if (bird.power && cell(n).type == bird.type) {
				c.cellStates[n] = 1;
			}
		}
		if (group >= 3 || bird.power) {
			this.score += 10 * leave((byte) 1, 3);
			BirdGameCanvas.playBlastSound(c.shotCount);
		}
		// the birds no longer joined to the top line drop
		c.cellStates = new byte[99];
		int left = 0;
		// Flooding from each top-line cell with type 0 marks every bird joined to the top by any
		// path; left counts them, and the unmarked birds drop for 20 points each.
		for (int i = 0; i < 9; i++) {
			left += mark(i, 0, 0);
		}
		int dropped = leave((byte) 0, 4);
		if (dropped > 0) {
			this.score += 20 * dropped;
			BirdGameCanvas.playBirdSound();
		}
		reload();
		if (left == 0) {
			end(11);
			return;
		}
		c.shotCount++;
		// the invasion comes a line nearer
		if (++c.swipeCount >= Math.max(9 - this.level / 3, 3)) {
			// Running from the last index down lets each cell copy the one above it in its column
			// before that one changes; row 0 gets new birds.
			for (int n = 98; n >= 0; n--) {
				cell(n).type = n % 11 > 0 ? cell(n - 1).type : newType();
			}
			c.swipeCount = 0;
		}
		for (int i = 0; i < 9; i++) {
			if (c.cells[i][10].type > 0) {
				end(10);
				return;
			}
		}
	}

	// marks in cellStates the birds joined to i, j (of the type, or of any for 0) and counts them
	private int mark(int i, int j, int type) {
		if (i < 0 || i > 8 || j < 0 || j > 10 || this.canvas.cellStates[i * 11 + j] != 0
				|| this.canvas.cells[i][j].type == 0 || type != 0 && this.canvas.cells[i][j].type != type) {
			return 0;
		}
		this.canvas.cellStates[i * 11 + j] = 1;
		// The mark is set before recursing, so no cell is counted twice.
		return 1 + mark(i - 1, j, type) + mark(i + 1, j, type) + mark(i, j - 1, type) + mark(i, j + 1, type);
	}

	// the birds whose mark is the one given leave the grid, blasting (3) or dropping (4)
	private int leave(byte mark, int state) {
		int count = 0;
		for (int n = 0; n < 99; n++) {
			if (cell(n).type > 0 && this.canvas.cellStates[n] == mark) {
				Vector2 bird = new Vector2(position(n).x, position(n).y);
				bird.type = cell(n).type;
				bird.state = state;
				this.effects.addElement(bird);
				cell(n).type = 0;
				count++;
			}
		}
		return count;
	}

	private LevelCell cell(int n) {
		return this.canvas.cells[n / 11][n % 11];
	}

	private Point2 position(int n) {
		return this.canvas.cellPositions[n / 11][n % 11];
	}

	private int newType() {
		// Level 1 draws types 1 to 3; every four levels add one, up to 8 from level 20.
		return 1 + GameConfig.random.nextInt(Math.min(3 + this.level / 4, 8));
	}

	private int typeOnGrid() {
		// A random start and a cyclic scan pick the type of a bird still on the grid; an empty
		// grid gives 1.
		int start = GameConfig.random.nextInt(99);
		for (int n = 0; n < 99; n++) {
			if (cell((start + n) % 99).type > 0) {
				return cell((start + n) % 99).type;
			}
		}
		return 1;
	}

	// the next bird moves to the waiting place, and a new one takes its own
	private void reload() {
		Vector2 bird = this.canvas.waitingBird;
		bird.x = 0.0F;
		bird.y = -0.75F;
		bird.state = 1;
		bird.power = false;
		bird.type = this.canvas.nextBird.type;
		this.canvas.nextBird.type = typeOnGrid();
	}

	private void startLevel(int level) {
		this.level = level;
		this.score = 0;
		this.canvas.shotCount = 1;
		this.canvas.swipeCount = 0;
		for (int n = 0; n < 99; n++) {
			// Column i runs right from gridX and row j down from gridY; rows 0 to 3 start filled.
			position(n).x = this.canvas.gridX + n / 11 * this.width;
			position(n).y = this.canvas.gridY - n % 11 * this.height;
			cell(n).type = n % 11 < 4 ? newType() : 0;
		}
		this.effects.removeAllElements();
		// The grid must be filled first, because typeOnGrid and reload read it.
		this.canvas.nextBird.type = typeOnGrid();
		reload();
		go(5);
	}

	private void end(int state) {
		BirdGameCanvas c = this.canvas;
		if (state == 11) {
			// Winning unlocks the next level, never past stageLimit and never lowering what is
			// already unlocked.
			c.unlockedLevels = Math.max(c.unlockedLevels, Math.min(this.level + 1, c.stageLimit));
			c.settings.setUnlockedLevels("" + c.unlockedLevels);
		}
		if (this.score > c.bestScore) {
			c.bestScore = this.score;
			c.settings.setBestScore("" + this.score);
		}
		go(state);
	}

	private void go(int state) {
		GameConfig.gameState = state;
		this.canvas.tick = 0;
		if (state == 3) {
			this.canvas.menuSelection = 2;
		}
	}

	private void setAim(float aim) {
		// The 0.95 limit keeps the upward part at least sqrt(1 - 0.9025), about 0.31, so a shot
		// never runs flat.
		this.aim = Math.max(-0.95F, Math.min(0.95F, aim));
	}

	// aims from the waiting bird at a point of the screen
	private void aimAt(int x, int y) {
		float dx = x - 160;
		// dy is at least 10, so a touch level with or below the bird still aims upward; a touch at
		// 160, 100 gives dx 0 and aims straight up.
		float dy = Math.max(420 - y, 10);
		setAim(dx / (float) Math.sqrt(dx * dx + dy * dy));
	}

	private void shoot() {
		Vector2 bird = this.canvas.waitingBird;
		if (bird.state == 1) {
			bird.state = 2;
			bird.vx = this.aim;
			bird.vy = (float) Math.sqrt(1 - this.aim * this.aim);
		}
	}

	private void play(int level) {
		if (level > 0 && level <= this.canvas.unlockedLevels) {
			BirdGameCanvas.playClick();
			startLevel(level);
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
		// Back and power have a single image, repeated so the pressed index 1 still works.
		Image image = button == 1 ? this.canvas.backImage : this.canvas.powerImage;
		return new Image[] {image, image};
	}

	private int buttonAt(int x, int y) {
		int[] buttons = STATE_BUTTONS[GameConfig.gameState];
		for (int k = 0; k < buttons.length; k++) {
			Image image = images(buttons[k])[0];
			// The hit box is the unpressed image's size, centred on the button's point.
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
				// in play the back button pauses
				go(GameConfig.gameState == 5 ? 13 : 3);
				break;
			case 2:
				go(5);
				break;
			case 3:
				go(3);
				break;
			case 4:
				startLevel(this.level);
				break;
			case 5:
				startLevel(Math.min(this.level + 1, this.canvas.stageLimit));
				break;
			case 6:
				if (this.score >= 100) {
					this.score -= 100;
					this.canvas.waitingBird.power = true;
				} else {
					this.noCoins = true;
				}
				break;
		}
	}

	// type 1 is a press, 2 a release; a button acts on its release
	synchronized void handlePointer(int type, int x, int y) {
		if (this.noCoins) {
			// only the dialog's ok box answers
			this.noCoins = type == 1 || x < 115 || x > 180 || y < 190 || y > 238;
			return;
		}
		int button = buttonAt(x, y);
		this.pressed = type == 1 ? button : 0;
		if (button != 0) {
			if (type == 2) {
				click(button);
			}
		} else if (GameConfig.gameState == 5) {
			// a press shows the aim, the release shoots
			aimAt(x, y);
			if (type == 2) {
				shoot();
			}
		} else if (GameConfig.gameState == 9) {
			this.canvas.menuSelection = levelAt(x, y);
			if (type == 2) {
				play(this.canvas.menuSelection);
			}
		} else if (GameConfig.gameState == 1 && type == 2) {
			go(3);
		}
	}

	synchronized void keyPressed(int keyCode) {
		BirdGameCanvas c = this.canvas;
		int key = setKey(keyCode, true);
		int state = GameConfig.gameState;
		if (this.noCoins) {
			this.noCoins = keyCode != -5;
		} else if (state == 1 || state == 7 || state == 14) {
			go(3);
		} else if (state == 9) {
			// UP and DOWN move by a row of five, LEFT and RIGHT by one, clamped to 1 to
			// stageLimit, so DOWN from 2 gives 7.
			int[] moves = {-5, 5, -1, 1};
			if (key >= 0 && key < 4) {
				c.menuSelection = Math.max(1, Math.min(c.stageLimit, c.menuSelection + moves[key]));
			}
			if (keyCode == -5) {
				play(c.menuSelection);
			} else if (keyCode == -7) {
				go(3);
			}
		} else if (state == 5) {
			if (keyCode == -5) {
				shoot();
			} else if (keyCode == -7) {
				go(13);
			}
		} else if (STATE_BUTTONS[state].length > 0) {
			if (keyCode == -5) {
				click(STATE_BUTTONS[state][0]);
			} else if (keyCode == -7) {
				click(3);
			}
		}
	}

	synchronized void keyReleased(int keyCode) {
		setKey(keyCode, false);
	}

	// UP, DOWN, LEFT, RIGHT and FIRE are -1 to -5, held in pressedKeys 0 to 4
	private int setKey(int keyCode, boolean down) {
		// -1 gives 0 and -5 gives 4; other codes fall outside pressedKeys and are only returned.
		int key = -keyCode - 1;
		if (key >= 0 && key < this.canvas.pressedKeys.length) {
			this.canvas.pressedKeys[key] = down;
		}
		return key;
	}
}
