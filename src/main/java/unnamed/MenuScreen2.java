/*
 * Drives the front-end menus as a state machine. setState resets the soft-key commands and runs
 * the init step for states 0 to 9. render draws a shared background, header, title and command
 * labels before the body for the current state. onKeyPressed turns soft keys and game actions into
 * state changes or cursor moves. Texts come from TextRenderer.langPages and are pre-wrapped by
 * loadResources. Leaving the menu is only signalled: exitRequested is set, and each update then
 * calls game.setPendingState(5).
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public class MenuScreen2
extends Screen2 {

	/**
	 * Current menu state, 0 to 9, choosing the title page and the branch taken in render and
	 * onKeyPressed; it is assigned only in setState, which also resets the commands and exit
	 * flags.
	 */
	public int state;

	/**
	 * Visibility gates the keys as well as the labels: key -6 does nothing while the left command
	 * is hidden, and -7 likewise for the right one.
	 */
	public boolean leftCommandVisible;

	public boolean rightCommandVisible;

	/**
	 * Command ids select label page 13 plus the id in render.
	 */
	public int leftCommand;

	public int rightCommand;

	/**
	 * Polled by update, which requests pending state 5 on every call while this stays set;
	 * setState clears it.
	 */
	public boolean exitRequested;

	public boolean exitPending;

	/**
	 * Set only by the left command on the confirm screen (state 8); initStats clears it, so the
	 * right command there reaches state 5 with it false.
	 */
	public boolean resumeGame;

	public SpriteSheet mainSprites;

	public SpriteSheet menuSprites;

	public SpriteSheet listSprites;

	public SpriteSheet headerSprites;

	public byte[][] aboutText;

	public byte[][] helpText;

	public byte[][] continueText;

	public byte[][][] tutorialPages;

	/**
	 * Glyph-code strings drawn as the right command label of the language menu, indexed by the
	 * language id taken from game.languages rather than by list position.
	 */
	public static final byte[][] languageIcons = {
			{ 33, 32, 34, 42 },
			{ 47, 49, 36, 34 },
			{ 47, 32, 36, 34, 13 },
			{ 57, 52, 49, 101, 34, 42 },
			{ 32, 45, 51, 13 } };

	/**
	 * Position in game.languages highlighted in the language menu; it starts from
	 * game.languageIndex and wraps in both directions.
	 */
	private int selectedIndex;

	/**
	 * Main-menu cursor, 0 to 7, with two entries per row: rotation / 2 is the row and odd values
	 * are the second entry.
	 */
	public int rotation;

	/**
	 * Level chosen on the main menu, 0 to 7: rows 0 to 3 for first entries, plus 4 for second
	 * entries. The stats, confirm and exit screens read it for their title and their settings
	 * lookups.
	 */
	public int selectedRow;

	private int selectedOption;

	/**
	 * Static, so it is shared by every instance. It is 1, plus one when one-shot tracks exist,
	 * plus one when languages has more than one entry.
	 */
	private static int optionCount;

	/**
	 * Maps each displayed option slot to its kind: 0 music toggle, 1 sound effects toggle, 2
	 * language menu. Slot 0 is always kind 0.
	 */
	private int[] optionIds;

	/**
	 * wordRow is the cursor row 0 to 5 among six visible entries; wordPage counts scroll steps and
	 * may go negative; wordBase is the first visible item, kept non-negative; wordIndex is the
	 * highlighted item, which also picks the tutorial page.
	 */
	private int wordRow;

	private int wordIndex;

	private int wordPage;

	private int wordBase;

	/**
	 * Guards applyOption against reentry and is cleared once the chosen action returns.
	 */
	public boolean busy = false;

	/**
	 * loadResources runs first, so langPages must already hold a language. optionCount is static
	 * and recomputed here, so the latest instance decides it for all.
	 */
	public MenuScreen2(GameScreen gs) {
		this.game = gs;
		loadResources();
		mainSprites = gs.tileSheet;
		menuSprites = gs.transparentSheet1;
		listSprites = gs.transparentSheet2;
		headerSprites = gs.opaqueSheet1;
		optionCount = 1;
		if (gs.soundManager.hasOneShotTracks()) {
			optionCount += 1;
		}
		if (gs.languages.length > 1) {
			optionCount += 1;
		}
	}

	/**
	 * Reads langPages, so loadLanguage must have run first; it is called again after a language
	 * change. The about text is page 90, the version and page 91, joined by newlineCode soft
	 * breaks. Tutorial pages are 50 to 68 in the small font, which stays selected afterwards.
	 */
	public void loadResources() {
		byte[] title = TextRenderer.langPages[90];
		title = TextRenderer.makeString(title,
				TextRenderer.encodeString(this.game.version), false);
		title = TextRenderer.makeString(title, TextRenderer.langPages[91], false);
		aboutText = TextRenderer.splitLines(title, 220, 1);

		helpText = TextRenderer.splitLines(TextRenderer.langPages[89], 205, 1);
		continueText = TextRenderer.splitLines(TextRenderer.langPages[69], 210, 1);
		tutorialPages = new byte[19][][];
		for (int pg = 0; pg < 19; pg++) {
			int id = 50 + pg;
			tutorialPages[pg] = TextRenderer.splitLines(TextRenderer.langPages[id], 220, 0);
		}
	}

	/**
	 * Every change hides both commands and clears both exit flags before the init step sets them
	 * again. State 3, and any value outside 0 to 9, gets only that reset and shows no commands.
	 */
	public void setState(int st) {
		state = st;
		index = 0;
		rightCommandVisible = false;
		leftCommandVisible = false;
		exitRequested = false;
		exitPending = false;
		switch (st) {
		case 0:
			initIntro();
			break;
		case 1:
			initOptions();
			break;
		case 2:
			initHelp();
			break;
		case 4:
			initAbout();
			break;
		case 5:
			requestExit();
			break;
		case 6:
			initWords();
			break;
		case 7:
			initStats();
			break;
		case 9:
			initLanguage();
			break;
		case 8:
			initConfirm();
		case 3:
		}
	}

	private void initLanguage() {
		rightCommand = 0;
		rightCommandVisible = true;
		leftCommand = 5;
		leftCommandVisible = true;
		selectedIndex = game.languageIndex;
	}

	/**
	 * Synchronized on this like the cursor moves, so it does not interleave with them.
	 */
	public synchronized void update() {
		if (exitRequested) {
			this.game.setPendingState(5);
		}
	}

	/**
	 * Content is laid out for a fixed 240 by 320 area, and the translate centres it in a w by h
	 * canvas. On the stats, confirm and exit screens the title is page 20 plus selectedRow, the
	 * page drawMain uses for that entry; elsewhere it is page 6 plus state.
	 */
	public void render(Graphics grp, int w, int h) {
		grp.setColor(0);
		grp.fillRect(0, 0, 240, 320);
		grp.translate((w - 240) / 2, (h - 320) / 2);

		drawBoard(grp);

		headerSprites.drawRegion(grp, 0, 363, 0, 0, 240, 53);

		byte[] title;
		if ((state == 7) || (state == 8) || (state == 5)) {
			title = TextRenderer.langPages[20 + selectedRow];
		} else {
			title = TextRenderer.langPages[6 + state];
		}
		game.drawSegmented(grp, 120, 16, 210, 1, 6, title);

		byte[] cmd;
		if (leftCommandVisible) {
			cmd = TextRenderer.langPages[13 + leftCommand];
			game.drawSegmented(grp, 0, 292, 70, 0, 10, cmd);
		}
		if (rightCommandVisible) {
			cmd = TextRenderer.langPages[13 + rightCommand];
			game.drawSegmented(grp, 240, 292, 70, 2, 10, cmd);
		}
		switch (state) {
		case 0:
			drawMain(grp);
			break;
		case 1:
			drawOptions(grp);
			break;
		case 2:
			drawHelp(grp);
			break;
		case 4:
			drawAbout(grp);
			break;
		case 5:
			drawMessage(grp);
			break;
		case 6:
			drawWords(grp);
			break;
		case 7:
			drawStats(grp);
			break;
		case 9:
			drawLanguageMenu(grp);
			break;
		case 8:
			drawConfirm(grp);
		case 3:
		}
	}

	/**
	 * Header, title and both command labels come from per-language tables keyed by the highlighted
	 * language id, so they preview that language before it is saved. Rows start at y 100 and step
	 * 20 px; the highlighted row uses glyph row 1 and gets a marker at x 75.
	 */
	private void drawLanguageMenu(Graphics grp)
	{
		this.game.opaqueSheet1.drawRegion(grp, 0, 363, 0, 0, 240, 53);
		this.game.drawSegmented(grp, 120, 16, 210, 1, 6, GameScreen.lookupTable1[this.game.languages[this.selectedIndex]]);
		this.game.drawSegmented(grp, 0, 292, 70, 0, 10, GameScreen.lookupTable3[this.game.languages[this.selectedIndex]]);
		this.game.drawSegmented(grp, 240, 292, 70, 2, 10, languageIcons[this.game.languages[this.selectedIndex]]);
		int x = 120;
		int y = 100;

		TextRenderer.setCharRow(0);
		TextRenderer.selectFont(1);
		for (int i = 0; i < this.game.languages.length; i++)
		{
			TextRenderer.setCharRow(i == this.selectedIndex ? 1 : 0);
			TextRenderer.drawText(grp, GameScreen.lookupTable2[this.game.languages[i]], x, y, 1);
			int yOffset = -2;
			if (i == this.selectedIndex) {
				this.game.transparentSheet1.drawRegion(grp, 178, 129, 75, y - (TextRenderer.charHeight >> 1) + yOffset, 7, 14);
			}
			y += 20;
		}
	}

	/**
	 * The cursor returns to the first entry of row 0 each time the main menu opens.
	 */
	private void initIntro() {
		leftCommand = 1;
		leftCommandVisible = true;
		rightCommand = 0;
		rightCommandVisible = true;
		rotation = (selectedRow = 0);
	}

	/**
	 * Adding 8 keeps the sum non-negative for d = -1. Example with d = 1 from rotation 0: rotation
	 * becomes 1 and row 0; if level 0 is locked the recursion goes on to rotation 2 and row 1,
	 * otherwise selectedRow becomes 4. Even positions are accepted unconditionally, so the
	 * recursion ends.
	 */
	private synchronized void moveRow(int d) {
		rotation = ((rotation + 8 + d) % 8);
		this.selectedRow = (rotation / 2);
		// odd positions are the second entry of a row and are skipped while locked
		if ((rotation & 0x1) != 0) {
			if (!this.game.settings.isLevelUnlocked(selectedRow)) {
				moveRow(d);
			} else {
				this.selectedRow += 4;
			}
		}
	}

	private synchronized void showStats() {
		setState(7);
	}

	/**
	 * Each of the four rows is 56 px: the first entry (page 20 + i) sits at 65 + 56i and the
	 * second (page 24 + i) 25 px lower. Style 7 marks the selection. The second entry uses style 9
	 * while level i is locked, matching the moveRow skip rule. The icon source x shifts on the
	 * unlocked flags of levels i and i + 4.
	 */
	private void drawMain(Graphics g) {
		TextRenderer.selectFont(1);
		TextRenderer.setCharRow(1);
		for (int i = 0; i < 4; i++) {
			boolean unlockedLef = this.game.settings.isLevelUnlocked(i);
			boolean unlockedRigh = this.game.settings.isLevelUnlocked(i + 4);
			game.drawSegmented(g, 32, 65 + i * 56 + 0, 172, 0,
					selectedRow == i ? 7 : 8, TextRenderer.langPages[20 + i]);
			game.drawSegmented(g, 56, 65 + i * 56 + 25, 172, 0,
					selectedRow == i + 4 ? 7 : unlockedLef ? 8 : 9, TextRenderer.langPages[24 + i]);
			menuSprites.drawRegion(g, 211 + (unlockedLef ? 19 : 0), 54, 37,
					87 + i * 56, 19, 21);
			menuSprites.drawRegion(g, 211 + (unlockedLef ? 0 : 15), 75, 14,
					68 + i * 56, 15, 15);
			menuSprites.drawRegion(g, 211 + (unlockedRigh ? 0 : 15), 75, 14,
					68 + i * 56 + 25, 15, 15);
		}
	}

	/**
	 * With two slots, the second is sound effects when one-shot tracks exist and language
	 * otherwise; with three, they follow in order 1, 2.
	 */
	private void initOptions() {
		rightCommand = 0;
		rightCommandVisible = true;
		leftCommand = 5;
		leftCommandVisible = true;
		selectedOption = 0;
		optionIds = new int[optionCount];
		optionIds[0] = 0;
		switch (optionCount) {
		case 2:
			optionIds[1] = (game.soundManager.hasOneShotTracks() ? 1 : 2);
			break;
		case 3:
			optionIds[1] = 1;
			optionIds[2] = 2;
		}
	}

	/**
	 * Adding optionCount keeps the sum non-negative for d = -1, so moving up from slot 0 wraps to
	 * the last slot.
	 */
	private synchronized void moveOption(int d) {
		selectedOption = ((selectedOption + optionCount + d) % optionCount);
	}

	/**
	 * The start y centres optionCount rows, then slots are 35 px apart. Example for three: hspace
	 * = (116 - 48) >> 2 = 17, y = 160 - 3 * 33 / 2 = 111. The ticks rely on music being slot 0 and
	 * sound effects slot 1, as initOptions arranges. Language gets no box.
	 */
	private void drawOptions(Graphics g) {
		menuSprites.drawRegion(g, 0, 31, 34, 102, 172, 116);
		int hspace = 116 - 16 * optionCount >> 2;
		int y = 160 - optionCount * (16 + hspace) / 2;
		for (int i = 0; i < optionCount; i++) {
			game.drawSegmented(g, 56, y + i * 35, 70, 0, selectedOption == i ? 12
					: 11, TextRenderer.langPages[28 + optionIds[i]]);
			if (optionIds[i] != 2) {
				menuSprites.drawRegion(g, 172, 54, 141, y + i * 35 - 1,
						39, 35);
			}
		}
		if (game.settings.isMusicEnabled()) {
			menuSprites.drawRegion(g, 172, 90, 144, y + 3, 33, 24);
		}
		if ((game.soundManager.hasOneShotTracks())
				&& (game.settings.isSoundFxEnabled())) {
			menuSprites.drawRegion(g, 172, 90, 144, y + 3 + 35, 33, 24);
		}
	}

	/**
	 * Kind 0 calls toggle(true), then play(0, true) if the settings report music on. Kind 1 calls
	 * toggle(false), and kind 2 opens the language menu. Nothing is saved here; leaving options by
	 * the right command saves.
	 */
	private void applyOption() {
		MidiPlayer s = game.soundManager;

		if (busy)
			return;
		busy = true;

		switch (optionIds[selectedOption]) {
		case 0:
			s.toggle(true);
			if (game.settings.isMusicEnabled()) {
				s.play(0, true);
			}

			break;
		case 1:
			s.toggle(false);
			break;
		case 2:
			setState(9);
		case 5:
		case 3:
		case 4:
		}

		busy = false;
	}

	private void initWords() {
		rightCommand = 0;
		rightCommandVisible = true;
		leftCommand = 6;
		leftCommandVisible = true;
		wordIndex = (wordRow = wordBase = wordPage = 0);
	}

	/**
	 * Moving past the top or bottom row keeps the cursor on the edge and scrolls instead. Java's %
	 * can be negative, so ITEM_COUNT is added first. With ITEM_COUNT 10 and wordPage -1, wordBase
	 * is 9 and the rows show items 9, 0, 1 and so on.
	 */
	private synchronized void scrollWords(int d) {
		wordRow += d;
		if ((d < 0) && (wordRow == -1)) {
			wordRow = 0;
			wordPage -= 1;
		} else if ((d > 0) && (wordRow == 6)) {
			wordRow = 5;
			wordPage += 1;
		}
		wordBase = GameConstants.ITEM_COUNT + (wordPage % GameConstants.ITEM_COUNT);
		wordIndex = ((wordBase + wordRow) % GameConstants.ITEM_COUNT);
	}

	/**
	 * Rows are 29 px apart. Each item sprite is centred in a 75 px cell and a 16 px band, and its
	 * name (page 31 + s) starts at x 80. The highlight bar spans x 15 to 225: caps at 15 and 211,
	 * eleven 16 px tiles from 29, and a 6 px piece at 205 to reach the right cap.
	 */
	private void drawWords(Graphics g) {
		TextRenderer.selectFont(0);
		TextRenderer.setCharRow(0);
		// The list shifts 15 px right when the stored language is 0.
		int dx = this.game.settings.getLanguage() == 0 ? 15 : 0;

		for (int i = 0; i < 6; i++) {
			int s = (wordBase + i) % GameConstants.ITEM_COUNT;
			listSprites.drawRegion(g, GameConstants.SPRITE_X[s], GameConstants.SPRITE_Y[s], 5
					+ (75 - GameConstants.SPRITE_WIDTHS[s]) / 2 + dx, i * 29 + 108 + (16 - GameConstants.SPRITE_HEIGHTS[s]) / 2,
					GameConstants.SPRITE_WIDTHS[s], GameConstants.SPRITE_HEIGHTS[s]);

			TextRenderer.drawText(g, TextRenderer.langPages[31 + s], 80 + dx,
					119 + i * 29, 0);
		}
		int y = 100 + wordRow * 29;
		this.menuSprites.drawRegion(g, 213, 90, 15, y, 14, 32);
		this.menuSprites.drawRegion(g, 227, 90, 211, y, 14, 32);
		for (int i = 0; i < 11; i++) {
			this.menuSprites.drawRegion(g, 241, 90, 29 + i * 16, y, 16, 32);
		}
		this.menuSprites.drawRegion(g, 241, 90, 205, y, 6, 32);

		// Tutorial text for the highlighted item, in the small font that loadResources wrapped it
		// for.
		TextRenderer.drawLines(g, tutorialPages[wordIndex], 120, 67, 1, 0);

		this.menuSprites.drawRegion(g, 172, 129, 113, 92, 13, 7);
		this.menuSprites.drawRegion(g, 172, 136, 113, 278, 13, 7);
	}

	public void initHelp() {
		leftCommand = 4;
		leftCommandVisible = true;
		rightCommand = 0;
		rightCommandVisible = true;
	}

	public void showWords() {
		setState(6);
	}

	public void drawHelp(Graphics g) {
		TextRenderer.selectFont(1);
		TextRenderer.setCharRow(0);
		TextRenderer.drawLines(g, helpText, 120, 100, 1, 0);
	}

	public void initAbout() {
		leftCommandVisible = false;
		rightCommand = 0;
		rightCommandVisible = true;
	}

	public void drawAbout(Graphics g) {
		TextRenderer.selectFont(1);
		TextRenderer.setCharRow(0);
		TextRenderer.drawLines(g, aboutText, 120, 135, 1, 0);
	}

	private void initStats() {
		rightCommand = 0;
		rightCommandVisible = true;
		leftCommand = 1;
		leftCommandVisible = true;
		resumeGame = false;
	}

	/**
	 * A saved stage of -1 (the stored default) leads to state 5; any other value leads to state 8.
	 */
	private synchronized void confirmSelection() {
		if (this.game.settings.getSavedStage(this.selectedRow) != -1) {
			setState(8);
		} else {
			setState(5);
		}
	}

	/**
	 * Shows page 71 joined to the best level stored for selectedRow, a heading, then that level's
	 * five scores 15 px apart in stored order.
	 */
	private void drawStats(Graphics g) {
		TextRenderer.selectFont(0);
		TextRenderer.setCharRow(0);

		byte[] tmp = TextRenderer.makeString(
				TextRenderer.langPages[71],
				TextRenderer.encodeNumber(game.settings
						.getBestLevel(selectedRow)), false);
		TextRenderer.drawText(g, tmp, 120, 80, 1);

		game.drawSegmented(g, 120, 91, 160, 1, 13, TextRenderer.langPages[72]);
		TextRenderer.selectFont(0);
		TextRenderer.setCharRow(0);
		for (int i = 0; i < 5; i++) {
			int pts = game.settings.getScore(selectedRow, i);
			TextRenderer.drawText(g, TextRenderer.encodeString(String
					.valueOf(pts)), 120, 135 + i * 15, 1);
		}
	}

	private void initConfirm() {
		rightCommand = 3;
		rightCommandVisible = true;
		leftCommand = 2;
		leftCommandVisible = true;
	}

	/**
	 * Both confirm-screen commands end here; resumeGame tells which one was used.
	 */
	private synchronized void goHome() {
		setState(5);
	}

	private void drawConfirm(Graphics g) {
		TextRenderer.selectFont(1);
		TextRenderer.setCharRow(1);
		TextRenderer.drawLines(g, continueText, 120, 150, 1, 0);
	}

	private void requestExit() {
		exitRequested = true;
	}

	private void drawMessage(Graphics g) {
		TextRenderer.selectFont(1);
		TextRenderer.setCharRow(1);
		TextRenderer.drawText(g, TextRenderer.langPages[70], 120, 150, 1);
	}

	/**
	 * The background is a grid of 14 px tiles aligned to the bottom edge. Rows come from
	 * FRAME_INDEXES, each picking a tile row from SPRITE_FRAMES, and the column count from the
	 * first frame's length.
	 */
	private void drawBoard(Graphics g) {
		SpriteSheet spriteSheet = mainSprites;
		int cols = GameConstants.SPRITE_FRAMES[0].length;
		int rows = GameConstants.FRAME_INDEXES.length;
		int y = 320 - rows * 14;
		for (int row = 0; row < rows; row++) {
			int x = 0;
			byte[] tiles = GameConstants.SPRITE_FRAMES[GameConstants.FRAME_INDEXES[row]];
			for (int col = 0; col < cols; col++) {
				int tile = tiles[col];
				// low nibble is the tile column, high nibble the tile row
				spriteSheet.drawRegion(g, 
						(tile & 0xF) * 14,
						(tile >> 4 & 0xF) * 14, x, y, 14, 14);
				x += 14;
			}
			y += 14;
		}
	}

	/**
	 * Key -6 runs the left command and -7 the right one. Other keys go through getGameAction: 1
	 * moves the current cursor back, 6 forward, and 8 confirms like the left command in states 0,
	 * 1, 2, 7 and 9.
	 */
	public void onKeyPressed(int keyCode) {
		switch (keyCode) {
		case -6:
			if (leftCommandVisible)
				switch (state) {
				case 0:
					showStats();
					break;
				case 1:
					applyOption();
					break;
				case 2:
					showWords();
					break;
				case 7:
					confirmSelection();
					break;
				case 9:
					saveLanguage();
					break;
				case 6:
					// On the word list the left command leaves the menu the same way the default
					// right command does.
					exitRequested = true;
					exitPending = true;
					break;
				case 8:
					resumeGame = true;
					goHome();
				case 3:
				case 4:
				case 5:
				}
			break;
		case -7:
			if (rightCommandVisible) {
				switch (state) {
				case 1:
					// Options are persisted only when leaving them by the right command.
					game.settings.save();

					exitRequested = true;
					exitPending = true;
					break;
				case 6:
					setState(2);
					break;
				case 7:
					setState(0);
					break;
				case 8:
					goHome();
					break;
				case 9:
					setState(1);
					break;
				default:
					exitRequested = true;
					exitPending = true;
				}
			}
			break;
		default:
			switch (game.getGameAction(keyCode)) {
			case 1:
				switch (state) {
				case 0:
					moveRow(-1);
					break;
				case 1:
					moveOption(-1);
					break;
				case 6:
					scrollWords(-1);
					break;
				case 9:
					// Adding length - 1 steps back one with wraparound, avoiding a negative
					// modulo.
					selectedIndex = ((selectedIndex + game.languages.length - 1) % game.languages.length);
				case 2:
				case 3:
				case 4:
				case 5:
				case 7:
				case 8:
				}
				break;

			case 6:
				switch (this.state) {
				case 0:
					moveRow(1);
					break;
				case 1:
					moveOption(1);
					break;
				case 6:
					scrollWords(1);
					break;
				case 9:
					selectedIndex = ((selectedIndex + 1) % game.languages.length);
				case 2:
				case 3:
				case 4:
				case 5:
				case 7:
				case 8:
				}
				break;

			case 8:
				switch (state) {
				case 0:
					showStats();
					break;
				case 1:
					applyOption();
					break;
				case 2:
					showWords();
					break;
				case 7:
					confirmSelection();
					break;
				case 9:
					saveLanguage();
					break;
				case 6:
				case 8:
				}
				break;

			}

		}
	}

	/**
	 * The order matters: the language must load before loadResources rebuilds texts from
	 * langPages. The language id is also stored in the settings.
	 */
	private void saveLanguage()
	{
		TextRenderer.loadLanguage(this.game.languages[this.selectedIndex]);
		this.game.languageIndex = this.selectedIndex;
		loadResources();
		this.game.settings.setLanguage((byte)this.game.languages[this.selectedIndex]);
		setState(1);
	}

	/**
	 * Starts track 0 only when the sound manager reports its device ready.
	 */
	public void onShow()
	{
		MidiPlayer s = this.game.soundManager;
		if (s.deviceReady)
			s.play(0, true);
	}
}
