/*
 * MIDlet entry point: startApp creates the Game engine only once, so a later startApp after a
 * pause reuses it.
 */
package com.norlatro.j2megames;

import javax.microedition.midlet.MIDlet;

import unnamed.Game;
import unnamed.GameEngine;

public class GameMidlet extends MIDlet {
	
	private GameEngine engine;
	
	public void startApp() {
		if (engine == null) {				
			engine = new Game(this);
		}
	}

	public void pauseApp() {
		
	}

	public void destroyApp(boolean unconditional) {
		
	}
	
}
