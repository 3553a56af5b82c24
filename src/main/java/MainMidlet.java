import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class MainMidlet extends MIDlet {

	public static GameScreen screen;
	public static MainMidlet midlet;
	public static Thread worker;

	public MainMidlet() {
		midlet = this;
	}

	public final void startApp() {
		// startApp also runs after each pause; only the first call builds the screen and starts
		// its thread.
		if (screen == null) {
			screen = new GameScreen(Display.getDisplay(midlet));
			Display.getDisplay(midlet).setCurrent(screen);
			worker = new Thread(screen);
			worker.start();
		} else {
			Display.getDisplay(midlet).setCurrent(screen);
			GameScreen.resume();
			GameScreen.start();
		}
	}

	public final void pauseApp() {
		if (screen != null)
			GameScreen.pause();
	}

	public final void destroyApp(boolean unconditional) {
		if (screen != null)
			GameScreen.destroy();
	}

	public static final void quit() {
		try {
			// After notifyDestroyed the platform won't call destroyApp, so it runs first.
			midlet.destroyApp(true);
			midlet.notifyDestroyed();
		} catch (Exception e) {}
	}
}
