/*
 * Animates two kinds of on-screen overlay with one phase machine: a message bar drawn into an
 * off-screen 176x23 image, and a panel that shows one or more icons from the shared Game.icons
 * array. buildBanner or showPanel sets the mode and starts the opening phase; update must then run
 * once per tick and paint once per frame. Phase 1 counts frame up to duration, phase 2 counts
 * timer down, phase 3 counts frame down below zero, and phase 0 is idle. The sheets and icons are
 * cached in static Game fields, so loaded images are shared by every instance.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class SlideBanner {
	/** Banner types */
	private static final int TYPE_MESSAGE = 0;
	private static final int TYPE_PANEL = 1;
	
	/** Panel types */
	public static final int POINTS = 0;
	public static final int TOTAL = 1;
	public static final int NEED = 2;
	public static final int MARK = 3;
	public static final int LEFT = 4;
	public static final int GT_JOY = 5;
	public static final int GT_SAD = 6;
	public static final int GT_ANGRY = 7;
	public static final int HELP	 = 8;
	public static final int CHANGE = 9;
	public static final int PENALTY = 10;
	public static final int SPEED = 11;
	public static final int SKIP = 13;
	
	private static final int PHASE_IDLE = 0;
	private static final int PHASE_OPENING = 1;
	
	/** Banner type */
	private byte mode;
	
	/** Current state */
	private byte phase;
	
	/** Remaining display time */
	private int timer;
	
	// Panel data 
	
	private boolean active;
	
	/** x position of the pointer mark */
	private int posX;
	
	/** Pointer mark options.<br>
		0 - drawn at posX<br>
		1 - drawn left of posX */
	private int variant;
	
	/**
	 * Animation step: rises by one per tick while opening and falls by one while closing; paint
	 * picks the drawn size from it.
	 */
	private short frame;
	
	/**
	 * Opening length in ticks (5 for messages, 3 for panels); in panel phase 2 it also picks the
	 * panel size.
	 */
	private int duration;
	
	private Image barImage;
	/**
	 * Loaded once on the first type 8 banner and kept, since reset does not clear it.
	 */
	private Image iconImage;
	
	/**
	 * Baked into the bar image, so a change only shows in banners built after it.
	 */
	public int bgColor = 0x000000;
		
	/**
	 * Vertical centre of the message bar, or the top edge of the panel.
	 */
	public int posY;
	
	/**
	 * Panel icons run from imageIndex to maxImageIndex, one full open-show-close cycle each.
	 */
	private int imageIndex;
	private int maxImageIndex;
	
	/**
	 * Message banners count as showing until phase returns to idle; panels use active, which stays
	 * true between icons of a sequence.
	 */
	public final boolean isShowing() {
		if (mode == TYPE_MESSAGE) {
			return phase != 0;
		}
		
		return active;
	}
	
	public final void reset() {
		phase = PHASE_IDLE;
		frame = 0;
		timer = 0;
		barImage = null;
		
		active = false;
	}
	
	/**
	 * Only panels react: closing starts from frame 0, so the next update drops frame to -1 and
	 * moves to the next icon or ends.
	 */
	public final void dismiss() {
		if (mode == TYPE_PANEL) {
			phase = 3;
			frame = 0;
		}
	}
	
	/**
	 * The bar gets two 2-pixel stripes at the top and bottom, and type picks one strip of the
	 * banner sheet to draw between them; type 8 draws a separate icon instead, and any other type
	 * leaves the bar blank. delay is the number of ticks the bar stays fully shown.
	 */
	public final void buildBanner(byte type, int delay, int yBanner) {
		timer = delay;
		posY  = yBanner;
		
		mode = TYPE_MESSAGE;
		if (Game.bannerSheet == null) {
			Game.bannerSheet = GameUtils.loadImage(402653190);
		}
		
		duration = 5; // appear duration
		
		// generate banner image on fly 
		barImage = Image.createImage(176, 23);
		Graphics g = barImage.getGraphics();
		g.setColor(bgColor);
		g.fillRect(0, 0, 176, 23);
		g.setColor(0x63829c);
		g.fillRect(0, 0, 176, 2);
		g.fillRect(0, 21, 176, 2);
		switch (type) {
			case 0: GameUtils.drawFrame(g, Game.bannerSheet, 13, 5, 0,  0, 150, 13); break;
			case 1: GameUtils.drawFrame(g, Game.bannerSheet, 46, 5, 0, 13,  84, 13); break;
			case 2: GameUtils.drawFrame(g, Game.bannerSheet, 23, 5, 0, 39, 130, 13); break;
			case 3: GameUtils.drawFrame(g, Game.bannerSheet, 46, 5, 0, 52,	84, 13); break;
			case 4: GameUtils.drawFrame(g, Game.bannerSheet, 33, 5, 0, 78, 110, 13); break;
			case 5: GameUtils.drawFrame(g, Game.bannerSheet, 17, 5, 0, 65, 142, 13); break;
			case 6: GameUtils.drawFrame(g, Game.bannerSheet, 23, 5, 0, 26, 130, 13); break;
			case 7: GameUtils.drawFrame(g, Game.bannerSheet, 26, 5, 0, 91, 124, 13); break;
			case 8:
				if (iconImage == null) iconImage = GameUtils.loadImage(402653197);
				
				g.drawImage(iconImage, 58, 5, Graphics.LEFT | Graphics.TOP);
				break;
		}
		
		frame = 0;
		phase = PHASE_OPENING;
	}
	
	/**
	 * Icons load lazily into Game.icons at the slot equal to the panel id. SPEED loads two images
	 * into slots 11 and 12, so it shows as two panels in a row; any other id leaves the index
	 * range from the previous panel.
	 */
	public final void showPanel(byte panelId, int yPanel, int posX, int variant) {
		this.posY = yPanel;
		mode = TYPE_PANEL;
		
		this.timer = 50;
		this.duration = 3;
		this.posX = posX;
		this.variant = variant;
		
		switch (panelId) {
			case POINTS: if (Game.icons[POINTS] == null) Game.icons[POINTS] = GameUtils.loadImage(419430400); imageIndex = maxImageIndex = POINTS; break;
			case TOTAL: if (Game.icons[TOTAL] == null) Game.icons[TOTAL] = GameUtils.loadImage(419430406); imageIndex = maxImageIndex = TOTAL; break;
			case NEED: if (Game.icons[NEED] == null) Game.icons[NEED] = GameUtils.loadImage(419430407); imageIndex = maxImageIndex = NEED; break;
			case MARK: if (Game.icons[MARK] == null) Game.icons[MARK] = GameUtils.loadImage(419430408); imageIndex = maxImageIndex = MARK; break;
			case LEFT: if (Game.icons[LEFT] == null) Game.icons[LEFT] = GameUtils.loadImage(419430409); imageIndex = maxImageIndex = LEFT; break;
			case GT_JOY: if (Game.icons[GT_JOY] == null) Game.icons[GT_JOY] = GameUtils.loadImage(419430410); imageIndex = maxImageIndex = GT_JOY; break;
			case GT_SAD: if (Game.icons[GT_SAD] == null) Game.icons[GT_SAD] = GameUtils.loadImage(419430411); imageIndex = maxImageIndex = GT_SAD; break;
			case GT_ANGRY: if (Game.icons[GT_ANGRY] == null) Game.icons[GT_ANGRY] = GameUtils.loadImage(419430412); imageIndex = maxImageIndex = GT_ANGRY; break;
			case HELP: if (Game.icons[HELP] == null) Game.icons[HELP] = GameUtils.loadImage(419430413); imageIndex = maxImageIndex = HELP; break;
			case CHANGE: if (Game.icons[CHANGE] == null) Game.icons[CHANGE] = GameUtils.loadImage(419430401); imageIndex = maxImageIndex = CHANGE; break;
			case PENALTY: if (Game.icons[PENALTY] == null) Game.icons[PENALTY] = GameUtils.loadImage(419430402); imageIndex = maxImageIndex = PENALTY; break;
			case SPEED: if (Game.icons[SPEED] == null) { Game.icons[SPEED] = GameUtils.loadImage(419430403); Game.icons[12] = GameUtils.loadImage(419430404); } imageIndex = SPEED; maxImageIndex = 12; break;
			case SKIP: if (Game.icons[SKIP] == null) Game.icons[SKIP] = GameUtils.loadImage(419430405); imageIndex = maxImageIndex = SKIP; break;
		}
		
		active = true;
		frame = 0;
		phase = PHASE_OPENING;
	}
	
	public final void update() {
		switch (mode) {
			case TYPE_MESSAGE:
				switch (phase) {
					case PHASE_OPENING:
						// With duration 5, frame goes 1 to 5 and then the bar is shown; closing
						// later counts it back 5, 4 to -1 before reset.
						frame++;
						if (frame == duration) {
							phase = 2;
						}
						break;

					case 2:
						timer--;
						if (timer <= 0) {
							phase = 3;
						}
						break;

					case 3:
						frame--;
						if (frame < 0) {
							reset();
						}
						break;
				}
				break;

			case TYPE_PANEL:
				switch (phase) {
					// Reached between icons of a sequence; since active is still true, the next
					// icon starts opening on the following tick.
					case PHASE_IDLE:
						if (active) phase = PHASE_OPENING;
						break;
						
					case PHASE_OPENING:
						frame++;
						if (frame == duration) {
							phase = 2;
							return;
						}
						break;

					case 2:
						timer--;
						if (timer <= 0) {
							phase = 3;
							return;
						}
						break;

					case 3:
						frame--;
						if (frame < 0) {
							// move on to the next icon, or finish after the last one
							imageIndex++;
							if (maxImageIndex < imageIndex) {
								reset();
							} else {
								// More icons remain: go idle with a fresh 50-tick timer so the
								// next update opens the next icon.
								phase = PHASE_IDLE;
								frame = 0;
								timer = 50;
							}
						}
						break;
				}
				break;
		}
	}
	
	public final void paint(Graphics g) {
		switch (mode) {
			case TYPE_MESSAGE:
				switch (phase) {
					// The bar is centred at x 88, half of its 176-pixel width.
					case 2:
						g.drawImage(barImage, 88, posY, Graphics.HCENTER | Graphics.VCENTER);
						break;

					case PHASE_OPENING:
					case 3:
						g.setColor(bgColor);
						// Opening and closing draw a background-coloured rectangle that grows with
						// frame, from 44x1 at frame 0 to full width at frame 3 and taller after
						// that.
						switch (frame) {
							case 0: g.fillRect(66, posY,	44, 1); break;
							case 1: g.fillRect(44, posY,	88, 1); break;
							case 2: g.fillRect(22, posY, 132, 2); break;
							case 3: g.fillRect( 0, posY, 176, 4); break;
							case 4: g.fillRect( 0, posY - 3, 176, 8); break;
							case 5: g.fillRect( 0, posY - 6, 176, 14); break;
							case 6: g.fillRect( 0, posY - 9, 176, 21); break;
							case 7: g.fillRect( 0, posY - 12, 176, 26); break;
						}
						break;
				}
				break;

			case TYPE_PANEL:
				switch (phase) {
					case PHASE_OPENING:
					case 3:
						switch (frame) {
							// Frame 0 draws nothing, and frames 1 to 3 draw ever larger panel
							// regions; closing plays them in reverse.
							case 1: GameUtils.drawFrame(g, Game.panelImage, 51, posY, 0, 64, 65, 16); break;
							case 2: GameUtils.drawFrame(g, Game.panelImage, 31, posY, 0, 40, 113, 24); break;
							case 3: GameUtils.drawFrame(g, Game.panelImage, 16, posY, 0, 0, 144, 40); break;
						}
						break;
					
					case 2:	
						// Panels always set duration to 3, so the shown panel matches the last
						// opening frame.
						switch (duration) {
							case 1: GameUtils.drawFrame(g, Game.panelImage, 55, posY, 0, 64, 65, 16); break;
							case 2: GameUtils.drawFrame(g, Game.panelImage, 31, posY, 0, 40, 113, 24); break;
							case 3: GameUtils.drawFrame(g, Game.panelImage, 16, posY, 0, 0, 144, 40); break;
						}
					
						// The pointer's y offset follows the panel size picked by duration;
						// variant 1 moves it 12 pixels left and uses a different source region.
						switch (variant) {
							case 0:
								switch (duration) {
									case 1: GameUtils.drawFrame(g, Game.panelImage, posX, posY + 14, 77, 65, 12, 9); break;
									case 2: GameUtils.drawFrame(g, Game.panelImage, posX, posY + 22, 77, 65, 12, 9); break;
									case 3: GameUtils.drawFrame(g, Game.panelImage, posX, posY + 38, 77, 65, 12, 9); break;
								}
								break;
					
								
							case 1:
								switch (duration) {
									case 1: GameUtils.drawFrame(g, Game.panelImage, posX - 12, posY + 14, 65, 65, 12, 9); break;
									case 2: GameUtils.drawFrame(g, Game.panelImage, posX - 12, posY + 22, 65, 65, 12, 9); break;
									case 3: GameUtils.drawFrame(g, Game.panelImage, posX - 12, posY + 38, 65, 65, 12, 9); break;
								}
								break;
						}
						
						// The current icon is drawn centred at x 88, 6 pixels below the panel top.
						g.drawImage(Game.icons[imageIndex], 88, posY + 6, Graphics.HCENTER | Graphics.TOP);
						break;
				}
				break;
		}
	}
	
}
