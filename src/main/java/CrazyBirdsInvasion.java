import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class CrazyBirdsInvasion extends MIDlet {
	private BirdGameCanvas gameCanvas;
	public boolean gamestart;

	public void startApp() {
		try{

			// startApp runs again after every resume; this flag keeps a second canvas and a second
			// repaint thread from being created.
			if (!this.gamestart) {
				this.gameCanvas = new BirdGameCanvas(this);
				Display.getDisplay(this).setCurrent(this.gameCanvas);

				Thread gameThread = new Thread(this.gameCanvas);
				gameThread.start();
				this.gamestart = true;
			}
		}catch(Exception e) {
		}
		
	}

	protected void pauseApp() {
		try{
			switch (GameConfig.gameState){
				case 3:
					GameConfig.gameState = 3;
					break;
				case 5:
					GameConfig.gameState = 5;
					break;
				case 7:
					GameConfig.gameState = 7;
					break;
				case 9:
					GameConfig.gameState = 9;
					break;
				case 10:
					GameConfig.gameState = 10;
					break;
				case 11:
					GameConfig.gameState = 11;
					break;
				case 13:
					GameConfig.gameState = 13;
					break;
				case 14:
					GameConfig.gameState = 14;
					break;
				default:
					break;
			}
			try
			{
				// Every player is stopped on pause; the inner catch keeps one failed stop from
				// reaching the outer handler.
				BirdGameCanvas.blastSound.stop();
				BirdGameCanvas.blast2Sound.stop();
				BirdGameCanvas.birdSound.stop();
				BirdGameCanvas.bgMusic1.stop();
				BirdGameCanvas.bgMusic2.stop();
			}catch(Exception e){ }
		
		}catch(Exception e){
		}
		
		
	}

	protected void destroyApp(boolean unconditional) {
	}
}
