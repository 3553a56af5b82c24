import java.util.Hashtable;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The game's sprite class: GameCanvas's animations (units, effects, title and ending figures).
 * Frames are the images of pack "/0"+bank, loaded through GameCanvas.loadImages and cached per (bank, palette).
 * No sequence tables exist, so sequence s shows image min(s, n-1) for 250 ms:
 * a looping playback shows it again, a once-playback ends after it.
 */
public final class Sprite {
	private static final int SEQUENCES = 25;     // sequence numbers used by the game: 0..24
	private static final int FRAME_MS = 250;
	private static final Hashtable cache = new Hashtable();   // "bank:palette" -> Image[]

	/** {x, y, w, h}: position of the last drawAt, size of the current frame. Allocated once, updated in place. */
	public final short[] bounds = new short[4];
	private Image[] frames;
	private Image image;
	private long time;
	private boolean playing;
	private boolean looping;

	/** Sprite on the frames of bank (or of shareFrom), showing sequence 0, looping. */
	public static Sprite create(int bank, Sprite shareFrom, short[] palette) {
		Sprite s = new Sprite();
		s.frames = shareFrom != null ? shareFrom.frames : frames(bank, palette);
		s.setSequence(0);
		s.restart();
		return s;
	}

	private static Image[] frames(int bank, short[] palette) {
		String key = bank + ":";
		for (int i = 0; palette != null && i < palette.length; i++) {
			key += palette[i] + ",";
		}
		Image[] frames = (Image[]) cache.get(key);
		if (frames == null) {
			short[] ids = new short[SEQUENCES];
			short[][] info = new short[SEQUENCES][];
			for (short i = 0; i < SEQUENCES; i++) {
				ids[i] = i;
				info[i] = new short[] {i, 0, -1, -1};   // pack entry i, no per-image palette
			}
			GameCanvas.initImageBuilder();   // the image buffers, freed by the release steps
			// loadImages stops at the end of the pack (or at a missing pack), leaving the rest null
			Image[] loaded = GameCanvas.loadImages((byte) bank, new Image[SEQUENCES], ids, info, (byte) -1, palette);
			int n = 0;
			while (n < SEQUENCES && loaded[n] != null) {
				n++;
			}
			frames = new Image[n];
			System.arraycopy(loaded, 0, frames, 0, n);
			cache.put(key, frames);
		}
		return frames;
	}

	/** Selects a sequence at its first frame; its size is in bounds[2..3] at once. */
	public final void setSequence(int seq) {
		time = 0;
		if (frames.length > 0) {   // a missing pack leaves no frames: nothing is drawn, w and h stay 0
			image = frames[Math.min(seq, frames.length - 1)];
			bounds[2] = (short) image.getWidth();
			bounds[3] = (short) image.getHeight();
		}
	}

	/** Rewinds the sequence and plays it looping. */
	public final void restart() {
		play(false);
	}

	/** Rewinds the sequence and plays it once (once) or looping. */
	public final void play(boolean once) {
		time = 0;
		playing = true;
		looping = !once;
	}

	/** False once a once-playback has ended or after stop(). */
	public final boolean isPlaying() {
		return playing;
	}

	public final void stop() {
		playing = false;
	}

	/** Adds ms to the playing sequence; true when its frame stepped (the frame area needs repainting). */
	public final boolean updateFrame(long ms) {
		if (!playing || (time += ms) < FRAME_MS) {
			return false;
		}
		time %= FRAME_MS;    // one frame per sequence: a loop steps back to it,
		playing = looping;   // a once-playback ends holding it
		return true;
	}

	/** Draws the current frame TOP|LEFT at (x, y) and stores the rectangle in bounds. */
	public final void drawAt(Graphics g, int x, int y) {
		bounds[0] = (short) x;
		bounds[1] = (short) y;
		if (image != null) {
			g.drawImage(image, x, y, Graphics.TOP | Graphics.LEFT);
		}
	}
}
