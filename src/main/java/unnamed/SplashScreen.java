package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Splash sequence as a state machine. 0 shows the first image, 3 picks a language, 2 runs the
 * language menu, and 1 shows the second image before handing over.
 */
public class SplashScreen extends Screen2 {
	private int state;
	private boolean selected;
	private int selection;
	private long startTime;
	private int unlockCount;
	private static final String[] imagePaths = {"/oberon.png", "/splash.png"};
	private Image image;
	public SplashScreen(GameScreen game) {
		this.game = game;
		loadImage(0);
		this.index = 0;
		this.startTime = System.currentTimeMillis();
		this.selected = false;
		this.unlockCount = game.settings.getUnlockCount();
		this.state = 0;
	}
	public synchronized void update() {
		long nowTime = System.currentTimeMillis(); // get current time
		long elapsed = nowTime - startTime; // calculate elapsed time since startTime

		switch (state) {
		case 0: // auto-dismiss the first splash image after a delay
			// Leaving through state 3 means the language choice happens while the second image is
			// already loaded.
			if (elapsed >= 3000L) { // after 3 seconds, move to the logo
				loadImage(1);
				index = 0;
				state = 3;
			}
			break;

		case 1: 
			// startTime is reset on entry to state 1, so this wait is timed from that switch.
			if (elapsed >= 3000L) { // after 3 seconds, finish the splash sequence
				finish();
			}
			break;
		case 2: // wait for the user to choose a language
			if (selected) {
				index = 0;
				startTime = nowTime;
				// startTime is reset here so the second image gets a full 3 seconds after the
				// choice.
				game.soundManager.play(0, true);
				state = 1;
			}
			break;

		case 3: //decide whether to show the language picker or jump straight in
			selection = game.languageIndex; 
			game.loadTextures(0);
			// The menu opens only when there is more than one language and no earlier choice. A
			// single language or a stored languageIndex skips straight to confirmation.
			if (game.languages.length != 1 && selection == -1) { // more than one entry and nothing chosen yet
				selection = 0;
				state = 2;
				break;
			}
			if (selection == -1) { // fall back to the first entry
				selection = 0;
			}
			confirmSelection();
			index = 0;
			startTime = nowTime;
			state = 1;
			game.soundManager.play(0, true);
			break;

		default:
			break; // ignore unknown states
		}
	}
	public synchronized void render(Graphics graphics, int width, int height) {
		if (state == 1 || state == 0) { // just showing a splash image
			if (index == 0) {
				// Images are laid out for a 240x320 area. On a 320x480 screen the origin moves to
				// (40, 80).
				graphics.translate((width - 240) / 2, (height - 320) / 2); // center the playfield origin on screen
				graphics.drawImage(image,0,0,0); // draw the splash image at the playfield origin
			}
		} 
	
		else if (state == 2) { // alternate renderer: language menu with the soft key labels
			graphics.setColor(0); // clear to black
			graphics.fillRect(0,0,240,320);
			graphics.translate((width - 240) / 2, (height - 320) / 2); // center the playfield origin on screen
			drawBoard(graphics); // draw the decorative board background
			

			game.drawSegmented(graphics, 0, 292, 70, 0, 10, GameScreen.lookupTable3[game.languages[selection]]); // left soft key label
			game.drawSegmented(graphics, 240, 292, 70, 2, 10, GameScreen.lookupTable4[game.languages[selection]]); // right soft key label
			drawMenu(graphics); 
		}	
	}
	private void drawMenu(Graphics graphics) {
		game.opaqueSheet1.drawRegion(graphics, 0, 363, 0, 0, 240, 53); // draw static interface
		game.drawSegmented(graphics, 120, 16, 210, 1, 6, GameScreen.lookupTable1[game.languages[selection]]); // draw segmented header at field center
		int x = 120;
		int y = 100;
		TextRenderer.setCharRow(0); // use the first text row
        TextRenderer.selectFont(1); // use the font
        for(int index = 0; index < game.languages.length; ++index) { // loop menu item=>draw languages list  
            TextRenderer.setCharRow(index == selection ? 1 : 0); // highlight the selected row 
            TextRenderer.drawText(graphics, GameScreen.lookupTable2[game.languages[index]], x, y, 1); // draw the language name 
            int offset = -2; // small vertical nudge 
            if(index == selection) { // selected row: draw cursor beside text
                // The cursor sits at x 75, left of the centred text, and is raised by half a
                // character height plus 2 px.
                game.transparentSheet1.drawRegion(graphics, 178, 129, 75, y - (TextRenderer.charHeight >> 1) + offset, 7, 14); 
            }

            y += 20; // move the next row
        }
		
	}
    private void drawBoard(Graphics graphics) {
    	SpriteSheet tile = game.tileSheet;
    	int tileCount = GameConstants.SPRITE_FRAMES[0].length; 
    	int tileRemaining = GameConstants.FRAME_INDEXES.length;
    	int tileSize = 14; // size of board tile
    	// Rows are bottom-aligned. With 5 rows the board starts at y 250 and ends at 320.
    	int y = 320 - tileRemaining * tileSize; // start drawing near the bottom
    	for (int row = 0; row < tileRemaining; row++) { // loop every row of tile
    		int x = 0; // start drawing from left side
    		int frame = GameConstants.FRAME_INDEXES[row]; // index of the texture frame on the sheet
    		byte[] framesRows = GameConstants.SPRITE_FRAMES[frame]; // row describing which tile is drawn in each column
    		for (int col = 0; col < tileCount; ++col) { // loop every column
    			byte val = framesRows[col]; // byte encoding the tile position
    			// The low nibble gives the sheet column and the high nibble the sheet row, in 14
    			// px units. A byte of 0x23 gives the sheet position (42, 28).
    			int tileX = (val & 0xf) * tileSize; // sheet x 
    			int tileY = ((val >> 4) & 0xf) * tileSize; // sheet y
    			tile.drawRegion(graphics, tileX, tileY, x, y, tileSize, tileSize); // draw tile
    			x += tileSize; // next column
    			
    		}
    		y += tileSize; // next row
    	}
    	
 
    	
    }
	public void finish() {
		 game.setPendingState(3); // finish this splash and schedule the next state
	}
	public void releaseImage() {
		image = null;
	}
	public void onKeyPressed(int key) {
		switch (state) {
		case 2: // language picker input
			int length = game.languages.length;	
			switch(key) {
			case -7:
				game.setPendingState(2);
				break;
			case -6:
                this.confirmSelection();
                break;
			default: break;
			}

			// The MIDP game actions are UP (1), DOWN (6) and FIRE (8).
			switch(game.getGameAction(key)) {
			case 1:
				// Adding length - 1 instead of subtracting 1 keeps the operand non-negative. With
				// 4 languages, 0 wraps to 3.
				selection = (selection + length - 1 ) % length;
				break;
				
			case 6:
			selection = (selection + 1) % length;
			break;
			
			case 8:
				this.confirmSelection(); 
				break;
			default:
				break;

				}
			

		default:
			return;
		}
	
	
	}
	private void confirmSelection() {
		TextRenderer.loadLanguage(game.languages[selection]);
		// languageIndex holds the menu position, not the language id. The saved value is the
		// language id cut to a byte.
		game.languageIndex = selection;
		game.settings.setLanguage((byte) game.languages[selection]);
		// State 2 of update() polls this flag to start the second image.
		selected = true;
	}
	private void loadImage(int i) {
		try {
			image = Image.createImage(imagePaths[i]);
		} catch (Exception ex) {
		}
	
	}

}
