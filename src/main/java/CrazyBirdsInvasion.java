/*
 * Sets up the MIDlet: on the first start it builds the canvas, shows it and starts its repaint
 * thread, and the gamestart flag keeps a resume from building a second one. Pausing stops the
 * canvas's shared players.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class CrazyBirdsInvasion extends MIDlet {
	private BirdGameCanvas gameCanvas;
	public boolean gamestart;

	public void startApp() {
		try{

			if (!this.gamestart) {
				this.gameCanvas = new BirdGameCanvas(this);
				Display.getDisplay(this).setCurrent(this.gameCanvas);

				new Thread(this.gameCanvas).start();
				this.gamestart = true;
			}
		}catch(Exception e) {
		}
		
	}

	protected void pauseApp() {
		try{
			try
			{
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
