/*
 * Runs the MIDlet lifecycle: the first start builds the canvas, shows it and runs it on a worker
 * thread, later starts re-show and resume it, and pause or destroy forward to GameCanvas once the
 * canvas exists.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class MainMidlet extends MIDlet {

	public static GameCanvas screen;
	public static MainMidlet midlet;
	public static Thread worker;

	public MainMidlet() {
		// The static reference lets quit() reach this instance.
		midlet = this;
	}

	public final void startApp() {
		if (screen == null) {
			screen = new GameCanvas(Display.getDisplay(midlet));
			Display.getDisplay(midlet).setCurrent(screen);
			worker = new Thread(screen);
			worker.start();
		} else {
			Display.getDisplay(midlet).setCurrent(screen);
			GameCanvas.resumeGame();
			GameCanvas.start();
		}
	}

	public final void pauseApp() {
		if (screen != null)
			GameCanvas.pauseGame();
	}

	public final void destroyApp(boolean unconditional) {
		if (screen != null)
			GameCanvas.stopRunning();
	}

	public static final void quit() {
		try {
			// Stops the game before notifying the platform; any exception is ignored.
			midlet.destroyApp(true);
			midlet.notifyDestroyed();
		} catch (Exception e) {}
	}
}
