/*
 * Drives a frame loop for a subclassed game: the constructor builds the GameView canvas and the
 * world from createWorld, GameView.paint queues run through callSerially, and run waits out
 * frameDelay, calls update unless frozen and requests a repaint whose paint queues run again.
 * start sets running and unfreezes, and pauseGame freezes again. loadData and saveData keep one
 * QueryString as a UTF string in record 1 of a named record store.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;

public abstract class GameEngine implements Runnable {
	
	public final Display display;
	public final MIDlet midlet;
	
	public Game world;
	public GameView view;
	public Vector layers = new Vector();
	public boolean running;
	public boolean frozen;
	public boolean menuActive;
	public Entity overlay;
	
	
	private long lastFrameTime;
	public long frameDelay;
	
	public GameEngine(MIDlet midlet) {
		this.frozen = true;
		this.frameDelay = 50;
		this.midlet = midlet;
		this.display = Display.getDisplay(this.midlet);
		this.view = new GameView(this);
		// createWorld runs inside this constructor, before any subclass field initialisers, and
		// init is called on its result straight away.
		this.world = this.createWorld();
		this.world.init();
	}
	
	public final void run() {
		// The first call only stamps the time, so the first frame also waits a full frameDelay.
		if (lastFrameTime == 0L) {
			lastFrameTime = System.currentTimeMillis();
		}
		// Yields in a loop until frameDelay ms, 50 by default, have passed since the previous
		// frame.
		do {
			Thread.yield();
		} while (System.currentTimeMillis() - lastFrameTime < frameDelay);
		lastFrameTime = System.currentTimeMillis();
		if (!frozen) {
			update();
		}	
		// Locks on the engine, the same monitor GameView.paint holds while it walks layers.
		synchronized (this) {
			Enumeration e = layers.elements();
			while (e.hasMoreElements()) {
				e.nextElement();
			}
		}
		view.repaint();
	}
	
	public final void start() {
		this.running = true;
		this.frozen = false;
		this.world.startGame();
	}
	
	public void pauseGame() {
		if (!frozen) {
			frozen = true;
		}
	}
	
	public static QueryString loadData(String name) {
		QueryString result = new QueryString();
		RecordStore r = null;
		try {
			// Passing true creates the store if absent; any failure, such as a store with no
			// record 1, returns the empty QueryString.
			r = RecordStore.openRecordStore(name, true);
			byte[] buffer = r.getRecord(1);
			ByteArrayInputStream b = new ByteArrayInputStream(buffer);
			DataInputStream d = new DataInputStream(b);
			String str = d.readUTF();
			result.parse(str);
		} catch (Exception ex) {
					
		} finally {
			close(r);
		}
		return result;
	}
	
	public static void saveData(String name, QueryString qs) {
		RecordStore r = null;
		try {
			ByteArrayOutputStream b = new ByteArrayOutputStream();
			DataOutputStream d = new DataOutputStream(b);
			String str = qs.toString();
			d.writeUTF(str);
			byte[] buffer = b.toByteArray();
			r = RecordStore.openRecordStore(name, true);
			// A store with no records gets its first record added; otherwise record 1 is
			// overwritten, which is where loadData reads.
			if (r.getNumRecords() < 1) {
				r.addRecord(buffer, 0, buffer.length);
			} else {
				r.setRecord(1, buffer, 0, buffer.length);
			}
		} catch (Exception ex) {
			
		} finally {
			close(r);
		}
	}
	
	/**
	 * Each open counts, so every one is closed again; a store that failed to open is null.
	 */
	private static void close(RecordStore r) {
		try {
			if (r != null) {
				r.closeRecordStore();
			}
		} catch (Exception ex) {
			
		}
	}
	
	public abstract void update();
	
	public abstract void render(Graphics g);
	
	public abstract void onKeyReleased();
	
	public abstract void onKeyPressed(int key);
	
	public final void setScreen(Displayable scr) {
		display.setCurrent(scr);
		// GameView.hideNotify reads this and skips pausing while another screen is shown.
		menuActive = scr != view;
	}
	
	public abstract Game createWorld();
	
}
