/*
 * Runs the game's canvas: the constructor opens the MIDI players and loads images, and run()
 * repaints without pause so GameScreen draws each frame. The unlocked level count and best score
 * are read from SettingsStore, which gets default values on first run. Input goes to this class's
 * own menu handling when GameConfig.gameState is 3, and to GameScreen otherwise. Sizes are
 * converted to units where the 320x480 screen spans two units each way. The static players are
 * shared with the MIDlet, which stops them on pause.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.midlet.MIDlet;

public final class BirdGameCanvas extends Canvas implements Runnable {
	boolean[] pressedKeys = new boolean[5];

	private GameScreen screen;

	byte[] cellStates = new byte[99];

	int frameIndex = 0;

	int tick;

	/**
	 * In state 3 the UP and DOWN keys cycle this over 2..6; a touch sets it to 0..6, where 0 means
	 * no region was hit.
	 */
	int menuSelection = 2;

	int shotCount = 1;

	int unlockedLevels = 1;
	LevelCell[][] cells;

	Point2[][] cellPositions;

	int swipeCount = 0;
	Vector2 waitingBird;
	Vector2 nextBird;
	private MIDlet midlet;
	int bestScore = 0;

	/**
	 * Replaced in loadImages by a value derived from the first bird image's width; gridY keeps its
	 * initial value.
	 */
	float gridX = -0.83F;

	float gridY = 0.73F;

	Image logoImage;

	Image splashImage;

	Image menuImage;

	Image backImage;

	Image powerImage;

	Image helpImage;

	Image lockImage;

	Image arrowImage;

	Image bottomImage;

	Image exitPressedImage;

	Image playPressedImage;

	Image soundPressedImage;

	Image soundIconImage;

	Image sound2Image;

	Image aboutUsPressedImage;

	Image helpPressedImage;

	Image aboutUsImage;

	Image dialogBoxImage;

	Image lockSmallImage;

	Image gameplayLockImage;

	Image rightArrowImage;

	Image soundIconOnImage;

	Image boxSelectImage;

	Image exitImage;

	Image aboutUsButtonImage;

	Image soundButtonImage;

	Image helpButtonImage;

	Image playButtonImage;

	Image[] backgroundImages;

	Image[] congratsImages;

	Image[] replayImages;

	Image[] nextLevelImages;

	Image[] menuButtonImages;

	Image[] gameOverImages;

	Image[] continueImages;

	Image[] birdImages;

	Image[] animationImages;

	Image[] smokeImages;

	Image[] nestImages;

	Image[] levelImages;

	Image[] featherImages;

	Image[] dropFeatherImages;

	Image[][] fontImages;

	Image[][] powerImages;
	SettingsStore settings;

	/**
	 * Each player stays null if its creation failed, so every method that uses them catches
	 * exceptions.
	 */
	public static Player bgMusic1;

	public static Player bgMusic2;

	public static Player birdSound;

	public static Player blastSound;

	public static Player blast2Sound;

	private static Player clickSound;

	/**
	 * Set to 27 in loadImages.
	 */
	int stageLimit = 0;

	public BirdGameCanvas(CrazyBirdsInvasion midlet) {
		this.midlet = midlet;

		setFullScreenMode(true);

		this.screen = new GameScreen(this);

		this.settings = new SettingsStore();
		// An init state of 0 means nothing has been saved yet, so defaults are written before the
		// values below are read.
		if (this.settings.getInitState() == 0) {
			this.settings.setInitState("1");
			this.settings.setUnlockedLevels("1");
			this.settings.setBestScore("0");
		}
		this.unlockedLevels = this.settings.getUnlockedLevels();
		this.bestScore = this.settings.getBestScore();
		// An exception here skips the remaining assignments, so later players stay null.
		try {
			clickSound = Manager.createPlayer(
					getClass().getResourceAsStream("/Click.mid"),"audio/midi");
			blastSound = Manager.createPlayer(
					getClass().getResourceAsStream("/blast.mid"), "audio/midi");
			blast2Sound = Manager.createPlayer(
					getClass().getResourceAsStream("/blast2.mid"), "audio/midi");
			bgMusic1 = Manager.createPlayer(
					getClass().getResourceAsStream("/bg1.mid"), "audio/midi");
			bgMusic2 = Manager.createPlayer(
					getClass().getResourceAsStream("/bg2.mid"), "audio/midi");
			birdSound = Manager.createPlayer(
					getClass().getResourceAsStream("/Bird chirping.mid"), "audio/midi");
		} catch (Exception e) {
			System.out.println("Exception e" + e);
		}

		try {
			loadImages();
		} catch (Exception e) {
			System.out.println("!!!!!!!!!1111" + e);
		}
	}

	/**
	 * Image loading, waiting bird setup, grid construction and font slicing in one try block; a
	 * failure stops the rest. loadImage returns null for a missing resource, so arrays can hold
	 * nulls. If bird0.png is missing, getWidth throws and the grid and fonts are never built.
	 */
	private void loadImages() {
		try {
			this.aboutUsButtonImage = loadImage("about-us0.png");
			this.exitImage = loadImage("exit0.png");
			this.helpButtonImage = loadImage("help0.png");
			this.playButtonImage = loadImage("play0.png");
			this.soundButtonImage = loadImage("sound0.png");
			// Loaded with the result discarded.
			loadImage("Retry0.png");
			loadImage("Score.png");
			loadImage("Level_bar.png");
			this.soundIconImage = loadImage("soundico1.png");
			this.aboutUsImage = loadImage("aboutus.jpg");
			this.logoImage = loadImage("logo.jpg");
			this.boxSelectImage = loadImage("box_sel.png");
			this.splashImage = loadImage("splash.jpg");
			this.menuImage = loadImage("menu.jpg");
			// Only index 1 is filled; index 0 stays null.
			this.backgroundImages = new Image[2];
			this.backgroundImages[1] = loadImage("bg1.jpg");
			System.out.println(" backgroundImages[1]   " + this.backgroundImages[1]);
			this.birdImages = new Image[8];
			this.featherImages = new Image[8];
			this.dropFeatherImages = new Image[8];
			for (int i = 0; i < this.birdImages.length; i++) {
				this.birdImages[i] = loadImage("bird" + i + ".png");
				this.featherImages[i] = loadImage("pank" + i + ".png");
				// Both arrays load the same pank files.
				this.dropFeatherImages[i] = loadImage("pank" + i + ".png");
			}

			this.animationImages = new Image[18];
			for (int i = 0; i < this.animationImages.length; i++) {
				this.animationImages[i] = loadImage("ani" + i + ".png");
			}

			// smoke frames are stored in reverse order
			this.smokeImages = new Image[4];
			// With four frames, i = 0 loads smoke3 and i = 3 loads smoke0.
			int smokeIndex = this.smokeImages.length;
			for (int i = 0; i < this.smokeImages.length; i++) {
				smokeIndex--;
				this.smokeImages[i] = loadImage("smoke" + smokeIndex + ".png");
			}

			this.congratsImages = new Image[4];
			for (int i = 0; i < this.congratsImages.length; i++) {
				this.congratsImages[i] = loadImage("congrats" + i + ".png");
			}

			this.gameOverImages = new Image[4];
			for (int i = 0; i < this.gameOverImages.length; i++) {
				this.gameOverImages[i] = loadImage("gameover" + i + ".png");
			}

			this.powerImages = new Image[6][];
			for (int i = 0; i < this.powerImages.length; i++) {
				this.powerImages[i] = new Image[8];
				for (int j = 0; j < this.powerImages[i].length; j++) {
					// The name joins the two indices as digits, so row 2, column 5 loads
					// power25.png; both stay single digits for a 6 by 8 table.
					this.powerImages[i][j] = loadImage("power" + i + j + ".png");
				}
			}
			this.exitPressedImage = loadImage("exit1.png");
			this.playPressedImage = loadImage("play1.png");
			this.soundPressedImage = loadImage("sound1.png");
			this.sound2Image = loadImage("sound2.png");
			this.soundIconOnImage = loadImage("soundico0.png");
			this.aboutUsPressedImage = loadImage("about-us1.png");
			this.helpPressedImage = loadImage("help1.png");
			this.backImage = loadImage("back.png");
			this.powerImage = loadImage("power.png");
			this.helpImage = loadImage("help.png");
			this.lockImage = loadImage("lock.png");
			this.arrowImage = loadImage("arrow.png");
			this.bottomImage = loadImage("bottom.png");
			this.nestImages = new Image[2];
			this.nestImages[0] = loadImage("nest0.png");
			this.nestImages[1] = loadImage("nest1.png");
			this.levelImages = new Image[2];
			this.levelImages[0] = loadImage("level0.png");
			this.levelImages[1] = loadImage("level1.png");
			this.replayImages = new Image[2];
			this.replayImages[0] = loadImage("replay0.png");
			this.replayImages[1] = loadImage("replay1.png");
			this.nextLevelImages = new Image[2];
			this.nextLevelImages[0] = loadImage("nextlevel0.png");
			this.nextLevelImages[1] = loadImage("nextlevel1.png");
			this.menuButtonImages = new Image[2];
			this.menuButtonImages[0] = loadImage("menu0.png");
			this.menuButtonImages[1] = loadImage("menu1.png");
			this.continueImages = new Image[2];
			this.continueImages[0] = loadImage("continue0.png");
			this.continueImages[1] = loadImage("continue1.png");
			this.dialogBoxImage = loadImage("dilogbox.png");
			this.lockSmallImage = loadImage("lock.png");
			loadImage("Star.png");
			this.gameplayLockImage = loadImage("gameplaylock.png");
			this.rightArrowImage = loadImage("right.png");
			// The next bird sits below the waiting bird, at -0.9 against -0.75.
			this.waitingBird = new Vector2(0.0F, -0.75F);
			this.nextBird = new Vector2(0.0F, -0.9F);
			this.nextBird.state = 1;
			this.waitingBird.state = 1;
			// A 40 pixel wide bird gives 80 / 320 = 0.25, plus a 0.02 margin.
			this.screen.width = scaleX(this.birdImages[0].getWidth()) + 0.02F;
			this.screen.height = scaleY(this.birdImages[0].getHeight());
			// This keeps the grid's first column half a bird width in from the left edge: a width of
			// 0.27 gives -1 + 0.135 = -0.865.
			this.gridX = -1.0F + this.screen.width / 2.0F;
			this.stageLimit = 27;
			// The grid is 9 columns by 11 rows. Rows 0 to 3 start with a random value from 1 to 8,
			// later rows start at 0, and each cell gets a random phase from 0 to 98.
			this.cellPositions = new Point2[9][];
			this.cells = new LevelCell[9][];
			for (int i = 0; i < 9; i++) {
				this.cells[i] = new LevelCell[11];
				this.cellPositions[i] = new Point2[11];
				for (int j = 0; j < 11; j++) {
					this.cellPositions[i][j] = new Point2(0.0F, 0.0F);
					if (j > 3) {
						this.cells[i][j] = new LevelCell(0);
					} else {
						this.cells[i][j] = new LevelCell(1 + GameConfig.random.nextInt(8));
					}
					this.cells[i][j].phase = GameConfig.random.nextInt(99);
				}
			}
			loadFontImages();
			// Loading ends by setting state 0 and reading the saved settings a second time.
			GameConfig.gameState = 0;
			this.unlockedLevels = this.settings.getUnlockedLevels();
			this.bestScore = this.settings.getBestScore();
		} catch (Exception e) {
			System.out.println("err - " + e);
		}
	}

	/**
	 * A null click player throws an exception that is caught, so nothing plays.
	 */
	public static void playClick() {
		try {
			if (GameConfig.soundEnabled)
				clickSound.start();
		} catch (Exception e) {}
	}

	/**
	 * Even levels start bgMusic1 and odd levels bgMusic2. A negative odd level gives -1 from %,
	 * which matches no case, so nothing plays.
	 */
	public static void playBackgroundMusic(int level) {
		try {
			if (GameConfig.soundEnabled) {
				switch (level % 2) {
					case 0:
						bgMusic1.start();
						break;
					case 1:
						bgMusic2.start();
						break;
				}
			} else {
				bgMusic1.stop();
				bgMusic2.stop();
			}
		} catch (Exception e) {}
	}

	/**
	 * The other blast player is stopped first, so only one blast sound plays at a time; it uses
	 * the same parity rule as the music.
	 */
	public static void playBlastSound(int level) {
		try {
			if (GameConfig.soundEnabled) {
				switch (level % 2) {
					case 0:
						blast2Sound.stop();
						blastSound.start();
						break;
					case 1:
						blastSound.stop();
						blast2Sound.start();
						break;
				}
			} else {
				blastSound.stop();
				blast2Sound.stop();
			}
		} catch (Exception e) {}
	}

	public static void playBirdSound() {
		try {
			if (GameConfig.soundEnabled) {
				birdSound.start();
			} else {
				birdSound.stop();
			}
		} catch (Exception e) {}
	}

	// cuts each font strip into ten equally wide digit images
	private void loadFontImages() {
		// Two strips, each cut into ten slices of width / 10. For a strip 155 pixels wide, digit 3
		// starts at 3 * 155 / 10 = 46 and is 15 pixels wide.
		this.fontImages = new Image[2][10];
		for (int i = 0; i < this.fontImages.length; i++) {
			Image strip = loadImage("fontstrip" + i + ".png");
			for (int j = 0; j < this.fontImages[i].length; j++) {
				this.fontImages[i][j] = Image.createImage(strip, j *
						strip.getWidth() / this.fontImages[i].length, 0, strip.getWidth() / this.fontImages[i].length, strip.getHeight(), 0);
			}
		}
	}

	/**
	 * A leading slash is added to the name. On failure the name is printed and null is returned,
	 * so callers must handle null.
	 */
	static Image loadImage(String name) {
		try {
			return Image.createImage("/" + name);
		}
		catch (Exception e) {
			System.out.println(" images   " + name);

			return null;
		}
	}
	protected final void pointerDragged(int x, int y) {}

	/**
	 * Pointer type 2 means release and 1 means press.
	 */
	public final void pointerReleased(int x, int y) {
		if (GameConfig.gameState == 3) {
			handlePointer(2, x, y);
		} else {
			this.screen.handlePointer(2, x, y);
		}
	}

	public final void pointerPressed(int x, int y) {
		if (GameConfig.gameState == 3) {
			handlePointer(1, x, y);
		} else {
			this.screen.handlePointer(1, x, y);
		}
	}

	/**
	 * Fills a fixed 320x480 area before GameScreen draws. Outside state 5 every player is stopped,
	 * and because paint runs each frame, sound stays off in the other states.
	 */
	public final void paint(Graphics g) {
		g.setColor(0, 0, 0);
		g.fillRect(0, 0, 320, 480);


		this.screen.paint(g);
		if (GameConfig.gameState != 5) {
			try {
				blastSound.stop();
				blast2Sound.stop();
				birdSound.stop();
				bgMusic1.stop();
				bgMusic2.stop();
			} catch (Exception e) {}
		}
	}

	/**
	 * sleep(0) only gives other threads a turn. An interrupt is caught and the outer loop starts
	 * repainting again.
	 */
	public final void run() {
		while (true) {
			try {
				while (true) {
					Thread.sleep(0L);
					repaint();
				}
			} catch (InterruptedException e) {}
		}
	}

	/**
	 * Doubles the pixel size and divides by the screen width, so 160 pixels becomes 1.0, half the
	 * screen.
	 */
	static float scaleX(int x) {
		return (x << 1) / 320.0F;
	}

	static float scaleY(int y) {
		return (y << 1) / 480.0F;
	}

	/**
	 * In state 3, UP from 2 wraps to 6 and DOWN from 6 wraps to 2. FIRE on 1 or 2 sets state 9,
	 * with 2 also moving the selection to 1; 6 sets state 7, 4 sets state 14, 3 toggles sound and
	 * 5 does nothing. Key code -7 ends the MIDlet whatever its game action is.
	 */
	protected final void keyPressed(int keyCode) {
		int gameAction = getGameAction(keyCode);
		if (GameConfig.gameState == 3) {
			switch (gameAction) {
				case Canvas.UP:
					if (this.menuSelection == 2) {
						this.menuSelection = 6;
					} else {
						this.menuSelection--;
					}
					break;
				case Canvas.DOWN:
					if (this.menuSelection == 6) {
						this.menuSelection = 2;
					} else {
						this.menuSelection++;
					}
					break;
				case Canvas.FIRE:
					switch (this.menuSelection) {
						case 2:
							GameConfig.gameState = 9;
							this.menuSelection = 1;
							break;
						case 1:
							GameConfig.gameState = 9;
							break;
						case 6:
							GameConfig.gameState = 7;
							break;
						case 4:
							GameConfig.gameState = 14;
							break;
						case 3:
							GameConfig.soundEnabled = !GameConfig.soundEnabled;
							break;
					}
			}
			if (keyCode == -7)
				this.midlet.notifyDestroyed();
		} else {
			this.screen.keyPressed(keyCode);
		}
	}

	protected final void keyReleased(int keyCode) {
		this.screen.keyReleased(keyCode);
	}

	public final void drawNotEnoughCoins(Graphics g)
	{
		g.setColor(0, 0, 0);
		g.fillRect(30, 140, 245, 130);

		g.setColor(204, 51, 0);
		g.fillRect(35, 145, 235, 120);

		g.setColor(204, 102, 0);
		g.fillRect(115, 190, 65, 48);

		g.setColor(0, 0, 0);

		g.drawString("Not Enough Coins.", 96, 150, 0);
		g.drawString("ok", 137, 210, 0);
	}

	/**
	 * Every region is tested in order and a later hit overrides an earlier one. A press only marks
	 * the selection; a release acts on it and resets it to 0. Selection 5 has no release action,
	 * and the method always returns true.
	 */
	private boolean handlePointer(int pointerType, int x, int y)
	{
		this.menuSelection = 0;
		if (isPointInRegion(0.95F, -0.9F,
				-0.7F, 0.9F, x, y, 0.05F)) {
			this.menuSelection = 1;
		}
		if (isPointInRegion(-0.11F, 0.5F,
				-0.7F, 0.9F, x, y, 0.05F)) {
			this.menuSelection = 2;
		}
		if (isPointInRegion(-0.2F, 0.3F,
				-0.7F, 0.9F, x, y, 0.05F)) {
			this.menuSelection = 3;
		}
		if (isPointInRegion(0.27F, 0.1F,
				-0.7F, 0.9F, x, y, 0.05F)) {
			this.menuSelection = 4;
		}
		if (isPointInRegion(-0.11F, -0.1F,
				-0.5F, 0.9F, x, y, 0.05F)) {
			this.menuSelection = 5;
		}
		if (isPointInRegion(0.35F, -0.3F,
				-0.7F, 0.9F, x, y, 0.05F)) {
			this.menuSelection = 6;
		}
		if (pointerType == 2) {
			switch (this.menuSelection) {
				case 1:
					this.midlet.notifyDestroyed();
					break;
				case 2:
					GameConfig.gameState = 9;
					break;
				case 3:
					GameConfig.soundEnabled = !GameConfig.soundEnabled;
					break;
				case 6:
					GameConfig.gameState = 7;
					break;
				case 4:
					GameConfig.gameState = 14;
					break;
			}
			this.menuSelection = 0;
		}
		return true;
	}

	// the vertical extent always uses a half height of 0.9; the height argument is ignored
	private boolean isPointInRegion(float centerX, float centerY, float width, float height, float x, float y, float offset) {
		if (Math.abs(x - GameScreen.toScreenX(centerX)) <= GameScreen.toScreenX(width) + offset) {
			if (Math.abs(y - GameScreen.toScreenY(centerY)) <= GameScreen.toScreenY(0.9F) + offset) {
				return true;
			}
		}
		return false;
	}
}
