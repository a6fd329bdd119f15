/*
 * Full-screen canvas for GameEngine: paint renders through the engine, then queues engine.run, so
 * each paint drives the next frame. Key events keep a bitmask of held game actions and reach the
 * engine only while no overlay is set; hideNotify clears the mask and pauses a running game unless
 * a menu screen is shown.
 */
package unnamed;

import java.util.Enumeration;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;

public final class GameView extends GameCanvas {
	
	public int keyStates;
	public final GameEngine engine;

	// Off-screen buffer, only used when the device does not double-buffer
	private Image buffer;
	
	public GameView(GameEngine engine) {
		// false keeps key events delivered to keyPressed and keyReleased rather than suppressed.
		super(false);
		setFullScreenMode(true);
		if (!isDoubleBuffered()) {
			buffer = Image.createImage(getWidth(), getHeight());
		}
		this.engine = engine;
	}
	
	public final void paint(Graphics g) {
		// Drawing goes straight to g unless the constructor made an off-screen image, which is
		// copied to the screen at the end.
		Graphics gr = (buffer == null) ? g : buffer.getGraphics();

		if (this.engine.running) {
			this.engine.render(gr);
		}
		synchronized (this.engine) {
			Enumeration e = this.engine.layers.elements();
			while (e.hasMoreElements()) {
				Entity l;
				if ((l = (Entity) e.nextElement()).visible) {
					gr.translate(l.x, l.y);
					gr.setClip(0, 0, l.width, l.height);
					gr.translate(-l.x, -l.y);
				}
			}
		}
		gr.setClip(0, 0, getWidth(), getHeight());
		if (buffer != null) {
			g.drawImage(buffer, 0, 0, Graphics.TOP | Graphics.LEFT);
		}
		// Queues engine.run, which waits out the frame delay and repaints, so this schedules the
		// next frame.
		engine.display.callSerially(engine);
	}
	
	public final void keyRepeated(int keyCode) {
		
	}
	
	public final void keyReleased(int keyCode) {
		int k = keyToBit(keyCode);

		keyStates &= ~k;
		if (this.engine.overlay != null) {
			return;
		}
		this.engine.onKeyReleased();
	}
	
	public final void keyPressed(int keyCode) {
		int k = keyToBit(keyCode);

		keyStates |= k;
		if (this.engine.overlay != null) {
			return;
		}
		this.engine.onKeyPressed(keyCode);
	}
	
	private int keyToBit(int keyCode) {
		int k = 0;
		int gameKey;
		if ((gameKey = getGameAction(keyCode)) != 0) {
			// Each game action sets bit 1 << action, e.g. FIRE (8) gives 256; keys with no game
			// action give 0 and leave keyStates unchanged.
			k = 1 << gameKey;
		}
		return k;
	}
	
	public final void pointerPressed(int x, int y) {
		
	}
	
	public final void pointerDragged(int x, int y) {
		
	}
	
	public final int getKeyStates() {
		return keyStates;
	}
	
	public final void hideNotify() {
		keyStates = 0;
		if (engine.menuActive) {
			return;
		}
		if (this.engine.running) {
			this.engine.pauseGame();
		}
	}
	
}
