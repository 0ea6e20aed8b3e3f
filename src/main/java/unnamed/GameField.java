/*
 * Runs one stage of play: holds the field's layers, score, lives and phase, loads stages from pack
 * files and saves progress through SettingsStore. Each update moves the player and the layers,
 * resolves collisions in sub-steps with stepPhysics, then handles a pending win or exit before
 * advancing the phase. render centers a 240x320 area, redraws HUD parts only when their flags are
 * set, and passes the occupied grid to every draw so drawn areas get marked. Phase 1 waits for a
 * key, 2 is play, 3 follows a cleared board, 4 follows running out of lives and 5 is the menu.
 */
package unnamed;

import java.io.DataInputStream;

import javax.microedition.lcdui.Graphics;

public final class GameField extends Screen2 {

	public MidiPlayer soundManager;
	public BlockLayer blocks;
	public EffectLayer lasers;
	public Sparks sparks;
	public Spawner3 bombs;
	public SpriteSpawner fragments;
	public CloudLayer movingBricks;
	/**
	 * A 16 by 16 grid of 14-pixel cells covering the 224-pixel field; draws mark the cells they
	 * touch through markRect, and fillAll marks all of them.
	 */
	public boolean[][] occupied;
	public ObjectGroup balls;
	public Slider slider;
	public Spawner spawner;
	public Player2 player;
	public Spawner2 capsules;
	public Board board;
	/**
	 * update, render and key handling read phase; enterPhase sets both it and state, while
	 * restoreState sets only phase.
	 */
	public int phase;
	/**
	 * Stage to resume at after this one; saveProgress stores it minus 2.
	 */
	private int resumeStage;
	private boolean pendingExit;
	private boolean newHighScore;
	private boolean won;
	/**
	 * Twenty Movers made once in the constructor and refilled by the collectors on each
	 * stepPhysics pass.
	 */
	public Mover[] items;
	public int itemCount;
	public MotionBody[] activeMotions;
	public int motionCount;
	public SpriteSheet tilesA;
	public SpriteSheet tilesB;
	public SpriteSheet tilesC;
	public SpriteSheet tilesD;
	public SpriteSheet tilesE;
	private int score;
	private int lives;
	private int level;
	private int stage;
	private int maxStage;
	private boolean redrawScore;
	private boolean redrawCount;
	private boolean redrawLives;
	private int optionCount;
	private int state = 0;
	private int selected;
	/**
	 * Hold index and phase while the menu is open, so restoreState can go back to them.
	 */
	private int savedMoves;
	private int savedState;
	public SettingsStore levelData;
	/**
	 * Collects pressed key codes as characters to match a fixed six-key sequence.
	 */
	private StringBuffer buffer = new StringBuffer();
	private static final int STATE_MENU = 5;

	public GameField(GameScreen game) {
		items = new Mover[20];
		activeMotions = new MotionBody[10];
		occupied = new boolean[16][16];
		this.game = game;
		soundManager = game.soundManager;
		levelData = game.settings;
		tilesA = game.tileSheet;
		tilesB = game.transparentSheet1;
		tilesC = game.transparentSheet2;
		tilesD = game.opaqueSheet1;
		tilesE = game.opaqueSheet2;
		for (int i = 0; i < items.length; i++) {
			items[i] = new Mover();
		}
		board = new Board(this);
		slider = new Slider(this);
		balls = new ObjectGroup(this, 5);
		spawner = new Spawner(this, 10);
		capsules = new Spawner2(this, 16);
		blocks = new BlockLayer(this, 24);
		lasers = new EffectLayer(this, 8);
		sparks = new Sparks(this, 24);
		bombs = new Spawner3(this, 10);
		fragments = new SpriteSpawner(this, 10);
		movingBricks = new CloudLayer(this, 2);
		player = new Player2(this);
		// The fourth option, sound fx, is offered only when one-shot tracks exist.
		optionCount = game.soundManager.hasOneShotTracks() ? 4 : 3;
	}

	public void startLevel() {
		// Clears the board and every layer; startPack calls this before reading stage data, so the
		// loaded content is not wiped.
		board.reset();
		slider.reset();
		balls.clear();
		spawner.clear();
		capsules.clear();
		blocks.clear();
		lasers.clear();
		sparks.clear();
		bombs.clear();
		fragments.clear();
		movingBricks.clear();
		player.respawn(true);
		soundManager.setSfxEnabled(true);
		resetLevel();
		won = false;
		pendingExit = false;
		newHighScore = false;
		// A stage not yet cleared resumes at itself; entering phase 3 raises this to stage + 1.
		resumeStage = stage;
		enterPhase(1);
	}

	public void resetLevel() {
		redrawLives = true;
		redrawCount = true;
		redrawScore = true;
		// Marking every cell forces a full redraw of the field, along with all three HUD parts
		// flagged above.
		fillAll(occupied);
	}

	/**
	 * Runs the entry work of a phase: 3 saves lives, score and progress, 4 records the score and
	 * sets newHighScore, and 5 keeps the current index and phase for the menu.
	 */
	public void enterPhase(int newState) {
		state = newState;
		switch (newState) {
			case 1:
				soundManager.play(1, false);
				break;
			case 3:
				// Must be set before saveProgress, which reads resumeStage.
				resumeStage = stage + 1;
				capsules.setEnabled(false);
				soundManager.setSfxEnabled(false);
				soundManager.play(2, false);
				// Level numbers start at 1 while stored slots start at 0, hence level - 1
				// throughout.
				levelData.setLevelLives(level - 1, lives);

				levelData.setSavedScore(level - 1, score);
				saveProgress();
				if (isFinalStage()) {
					levelData.addScore(level - 1, score);
				}
				levelData.save();
				break;
			case 4:
				player.stopMovement();
				// Compares against the stored score before addScore writes the new one. newHighScore
				// picks the high-score prompt.
				newHighScore = score > levelData.getScore(level - 1, 4);
				levelData.addScore(level - 1, score);
				levelData.save();
				soundManager.setSfxEnabled(false);
				soundManager.play(3, false);
				break;
			case STATE_MENU:
				// phase still holds the old value here because it is assigned after the switch, so
				// saveState records the phase being left.
				saveState();
				break;
		}
		// Phases 3 and 4 wait for this counter to reach 75 before moving on.
		index = 0;
		phase = newState;
	}

	public synchronized void update() {
		// The menu freezes every layer, but the win and exit checks below still run, so an exit
		// chosen in the menu takes effect.
		if (phase != STATE_MENU) {
			player.moveStep();
			capsules.updateAll();
			blocks.update();
			stepPhysics();
			slider.advance();
			board.updateBoard();
			balls.cleanup();
			spawner.updateAll();
			capsules.removeOffscreen();
			blocks.removeDone();
			lasers.update();
			sparks.update();
			bombs.update();
			fragments.update();
			movingBricks.update();
			player.updatePlay();
		}
		// won is set only by the key sequence in onKeyPressed and goes straight to the next stage
		// or the menu.
		if (won) {
			nextStage();
			return;
		}
		if (pendingExit) {
			returnToMenu();
			return;
		}
		advancePhase();
	}

	private void advancePhase() {
		switch (phase) {
			case 2:
				if (board.isEmpty()) {
					enterPhase(3);
					break;
				}
				// falls through: running out of lives is checked here too
			case 1:
				if (lives <= 0) {
					// Storing -1 makes a later resume start at stage 1.
					levelData.setSavedStage(level - 1, -1);
					enterPhase(4);
				}
				break;
			case 3:
				if (index == 75) {
					nextStage();
				}
				break;
			case 4:
				if (index == 75) {
					returnToMenu();
				}
				break;
		}
	}

	public synchronized void render(Graphics g, int w, int h) {
		// Centers a 240x320 area: on a 176x208 screen the offset is (-32, -56). The second
		// translate moves to the field's top-left corner.
		g.translate((w - 240) / 2, (h - 320) / 2);
		drawHud(g);
		drawScore(g);
		drawLives(g);
		g.translate(8, 53);
		board.draw(g, occupied);
		slider.draw(g, occupied);
		blocks.render(g, occupied);
		movingBricks.render(g, occupied);
		spawner.drawAll(g, occupied);
		lasers.render(g, occupied);
		sparks.draw(g, occupied);
		bombs.draw(g, occupied);
		fragments.drawSprites(g, occupied);
		capsules.render(g, occupied);
		player.render(g, occupied);
		balls.draw(g, occupied);
		// Prompts and the menu are drawn last so they sit above the field.
		drawState(g, occupied);
	}

	private void drawState(Graphics g, boolean[][] dirty) {
		switch (phase) {
			case 1:
				drawPrompt(g, occupied, 1);
				break;
			case 3:
				// The last stage shows prompt 3 and other stages show prompt 2.
				drawPrompt(g, occupied, isFinalStage() ? 3 : 2);
				break;
			case 4:
				drawPrompt(g, occupied, newHighScore ? 4 : 5);
				drawBurst(g);
				break;
			case STATE_MENU:
				drawMenu(g, occupied);
		}
	}

	private void saveState() {
		// index is kept so that the phase 3 and 4 countdowns go on where they stopped after the
		// menu closes.
		savedMoves = index;
		savedState = phase;
		selected = 0;
		player.stopMovement();
	}

	private void restoreState() {
		// state stays at 5; only phase and index return.
		index = savedMoves;
		phase = savedState;
	}

	private void drawPrompt(Graphics g, boolean[][] dirty, int kind) {
		TextRenderer.selectFont(1);
		switch (kind) {
			case 1:
				TextRenderer.setCharRow(1);
				TextRenderer.drawText(g, TextRenderer.makeString(TextRenderer.langPages[73], TextRenderer.encodeNumber(stage), false), 112, 181, 1);
				TextRenderer.setCharRow(0);
				TextRenderer.drawText(g, TextRenderer.langPages[74], 112, 195, 1);
				break;
			case 2:
				TextRenderer.setCharRow(1);
				TextRenderer.drawText(g, TextRenderer.langPages[75], 112, 190, 1);
				break;
			case 3:
				TextRenderer.setCharRow(1);
				TextRenderer.drawText(g, TextRenderer.langPages[76], 112, 181, 1);
				TextRenderer.setCharRow(0);
				TextRenderer.drawText(g, TextRenderer.langPages[77], 112, 195, 1);
				break;
			case 4:
				TextRenderer.setCharRow(1);
				TextRenderer.drawText(g, TextRenderer.langPages[94], 112, 181, 1);
				TextRenderer.setCharRow(0);
				TextRenderer.drawText(g, TextRenderer.langPages[78], 112, 195, 1);
				break;
			case 5:
				TextRenderer.setCharRow(1);
				TextRenderer.drawText(g, TextRenderer.langPages[94], 112, 190, 1);
				break;
		}
		// Marks the prompt band: y 165..204 maps to cell rows 11..14 across all 16 columns.
		markRect(dirty, 0, 165, 224, 40);
	}

	private void drawBurst(Graphics g) {
		// Cancels the horizontal translation so the burst spans the full 240-pixel width; the
		// vertical one stays.
		g.translate(-g.getTranslateX(), 0);
		// The band grows one pixel each way per index step and stops at 19. At index 10 it draws
		// 20 rows from y 102, taken from source row 156.
		int burst = Math.min(index, 19);
		int top = 112 - burst;
		tilesB.drawRegion(g, 0, 166 - burst, 0, top, 240, burst * 2);
	}

	private void drawMenu(Graphics g, boolean[][] dirty) {
		// With three options the labels are langPages 84..86, and with four 83..86. The sound fx
		// entry drops out first.
		int labelBase = optionCount == 3 ? 84 : 83;
		g.setColor(0);
		g.fillRect(10, 84, 200, 100);
		g.setColor(13125704);
		g.drawRect(10, 84, 199, 99);
		TextRenderer.selectFont(1);
		TextRenderer.setCharRow(0);
		TextRenderer.drawText(g, TextRenderer.langPages[79], 112, 100, 1);
		for (int i = 0; i < optionCount; i++) {
			TextRenderer.setCharRow(selected == i ? 1 : 0);
			TextRenderer.drawText(g, TextRenderer.langPages[i + labelBase], 36, 122 + (17 * i), 0);
		}
		if (optionCount == 3) {
			TextRenderer.setCharRow(selected == 0 ? 1 : 0);
			// The value text is langPages 87 when the option is enabled and 88 when it is not.
			TextRenderer.drawText(g, TextRenderer.langPages[87 + (game.settings.isMusicEnabled() ? 0 : 1)], 121, 122, 0);
			tilesB.drawRegion(g, 178, 129, 20, 111 + selected * 17, 7, 14);
			markRect(dirty, 10, 84, 200, 100);
		} else if (optionCount != 3) {
			TextRenderer.setCharRow(selected == 0 ? 1 : 0);
			TextRenderer.drawText(g, TextRenderer.langPages[87 + (game.settings.isSoundFxEnabled() ? 0 : 1)], 121, 122, 0);
			TextRenderer.setCharRow(selected == 1 ? 1 : 0);
			TextRenderer.drawText(g, TextRenderer.langPages[87 + (game.settings.isMusicEnabled() ? 0 : 1)], 121, 139, 0);
			tilesB.drawRegion(g, 178, 129, 20, 111 + selected * 17, 7, 14);
			markRect(dirty, 10, 84, 200, 100);
		}
		// The selection arrow sits at 111 + 17 * selected, beside label rows at 122 + 17 * i.
		tilesB.drawRegion(g, 178, 129, 20, 111 + selected * 17, 7, 14);
		markRect(dirty, 10, 84, 200, 100);
	}

	private void drawHud(Graphics g) {
		if (redrawScore) {
			redrawScore = false;
			tilesD.drawRegion(g, 0, 363, 0, 0, 240, 53);
			tilesD.drawRegion(g, 0, 319, 0, 277, 240, 43);
			tilesE.drawRegion(g, 16, 0, 0, 1, 8, 276);
			tilesE.drawRegion(g, 24, 0, 232, 1, 8, 276);
			// Each language picks a label source row 15 pixels further down the sheet.
			tilesB.drawRegion(g, 259, 48 + (15 * game.settings.getLanguage()), 12, 21, 53, 15);
			// For stage 12, tens 1 is drawn at baseY, units 2 at baseY + 10, glyph 10 at baseY +
			// 20 and the level at baseY + 30. For a one-digit stage offset -10 moves the units to
			// baseY.
			int units = stage;
			int offset = -10;

			int language = levelData.getLanguage();
			// baseY is used as an x coordinate, since drawDigit takes x before y; languages 2 and
			// 3 start 5 pixels further right.
			int baseY = (language == 2 || language == 3) ? 70 : 65;

			if (stage > 9) {
				int tens = stage / 10;
				units = stage - (tens * 10);
				drawDigit(g, tens, baseY, 21);
				offset = 0;
			}
			drawDigit(g, units, baseY + 10 + offset, 21);
			drawDigit(g, 10, baseY + 20 + offset, 21);
			drawDigit(g, level, baseY + 30 + offset, 21);
			tilesB.drawRegion(g, 192, 128, 207, 292, 18, 15);
		}
	}

	private void drawScore(Graphics g) {
		if (redrawCount) {
			redrawCount = false;
			// Clears the score box and draws the digits right-aligned at x 220: score 305 puts 5
			// at 220, 0 at 210 and 3 at 200.
			tilesD.drawRegion(g, 160, 384, 160, 21, 70, 15);
			String digits = String.valueOf(score);
			int length = digits.length();
			for (int i = 0; i < length; i++) {
				// Subtracting 48, the code of '0', turns each character into its digit.
				drawDigit(g, digits.charAt((length - i) - 1) - 48, 220 - (i * 10), 21);
			}
		}
	}

	private void drawLives(Graphics g) {
		if (redrawLives) {
			redrawLives = false;
			tilesD.drawRegion(g, 110, 380, 110, 17, 39, 24);
			int shown = lives;

			// At most five life icons are drawn, 8 pixels apart; negative lives show none.
			if (lives < 0) {
				shown = 0;
			} else if (lives > 5) {
				shown = 5;
			}
			int x = 110;
			for (int i = 0; i < shown; i++) {
				tilesC.drawRegion(g, 285, 22, x, 17, 7, 24);
				x += 8;
			}
		}
	}

	private void drawDigit(Graphics g, int digit, int x, int y) {
		tilesC.drawRegion(g, digit * 10, 20, x, y, 10, 15);
	}

	public synchronized void onHide() {
		// Hiding the screen opens the menu unless the game is over or the menu is already up.
		if (phase != 4 && phase != STATE_MENU) {
			enterPhase(STATE_MENU);
		}
	}

	/**
	 * -6 and -8 are ignored. -7 opens the menu, or in phase 4 asks to exit. Other keys feed the
	 * sequence buffer and then act by phase.
	 */
	public void onKeyPressed(int keyCode) {

		if (keyCode == -6 || keyCode == -8) {
			return;
		}
		if (keyCode == -7) {
			if (phase == 4) {
				pendingExit = true;
			} else if (phase != STATE_MENU) {
				enterPhase(STATE_MENU);
			}
			return;
		}
		buffer.append((char) keyCode);
		// Six collected codes either match, which ends the stage as won, or are discarded.
		if (buffer.length() == 6) {
			if (buffer.toString().equals("1379*#")) {
				resumeStage = stage + 1;
				won = true;
				enterPhase(3);
				return;
			}
			buffer.delete(0, buffer.length());
		}
		// Key code 35 also clears the buffer.
		if (keyCode == 35) {
			buffer.delete(0, buffer.length());
		}
		switch (phase) {
			case 1:
				enterPhase(2);
				// falls through: the key that starts play is also handled as a move
			case 2:
			case 3:
				// Game actions are the Canvas constants: 2 LEFT, 5 RIGHT and 8 FIRE; the menu also
				// uses 1 UP and 6 DOWN.
				switch (game.getGameAction(keyCode)) {
					case 2:
						player.setSteer(-1);
						break;
					case 5:
						player.setSteer(1);
						break;
					case 8:
						player.setFiring(true);
						break;
				}
				return;
			case STATE_MENU:
				switch (game.getGameAction(keyCode)) {
					case 1:
						// Adding optionCount - 1 steps up with wraparound: with four options, 0
						// goes to 3.
						selected = (selected + (optionCount - 1)) % optionCount;
						break;
					case 6:
						selected = (selected + 1) % optionCount;
						break;
					case 8:
						// With three options the index is shifted by one, so case 0 (sound fx) is
						// never reached.
						switch (optionCount != 3 ? selected : selected + 1) {
							case 0:
								game.soundManager.toggle(false);
								break;
							case 1:
								game.soundManager.toggle(true);
								break;
							case 2:
								restoreState();
								break;
							case 3:
								restoreState();
								pendingExit = true;
								break;
						}
				}
				break;
		}
	}

	/**
	 * Releasing left or right damps that steer direction and releasing fire stops firing; phases
	 * other than 2 and 3 ignore releases.
	 */
	public void onKeyReleased(int keyCode) {
		if (phase == 2 || phase == 3) {
			switch (game.getGameAction(keyCode)) {
				case 2:
					player.dampSteer(-1);
					return;
				case 5:
					player.dampSteer(1);
					return;
				case 8:
					player.setFiring(false);
					break;
			}
		}
	}

	/**
	 * Called when the phase 3 countdown ends or the key sequence sets won; the last stage returns
	 * to the menu.
	 */
	private void nextStage() {
		if (isFinalStage()) {
			returnToMenu();
		} else {
			startPack(level, stage + 1);
		}
	}

	/**
	 * Stores resumeStage - 2, and loadLevel resumes at stored + 2. Clearing stage 3 sets resumeStage
	 * 4, stores 2 and resumes at 4. A stored -1 resumes at stage 1.
	 */
	private void saveProgress() {
		if (isFinalStage()) {
			levelData.unlockLevel(level - 1);
			levelData.setSavedStage(level - 1, -1);
			levelData.setBestLevel(level - 1, stage);
		} else if (resumeStage > 1) {
			levelData.setSavedStage(level - 1, resumeStage - 2);
			levelData.setBestLevel(level - 1, resumeStage);
		}
	}

	public boolean isFinalStage() {
		return stage == maxStage;
	}

	private void returnToMenu() {
		// Stops playback and asks the screen to switch to its state 6.
		soundManager.stopPlayback(false);
		game.setPendingState(6);
	}

	/**
	 * A zero delta changes nothing and requests no redraw.
	 */
	public void addScore(int delta) {
		int newScore = score + delta;
		if (score != newScore) {
			score = newScore;
			// Phase 3 already saved the score on entry, so points scored during that phase are
			// saved again right away.
			if (phase == 3) {
				levelData.setSavedScore(level - 1, score);
				levelData.save();
			}
			redrawCount = true;
		}
	}

	public void addLives(int delta) {
		int newLives = lives + delta;
		if (lives != newLives) {
			lives = newLives;
			redrawLives = true;
		}
	}

	/**
	 * A new game starts at stage 1 with score 0 and five lives and clears the stored progress; a
	 * resume reads those values back instead.
	 */
	public void loadLevel(int levelNo, boolean resume) {
		int startStage;
		if (resume) {
			// Reads back what saveProgress and the save calls stored.
			startStage = levelData.getSavedStage(levelNo - 1) + 2;
			score = levelData.getSavedScore(levelNo - 1);
			lives = levelData.getLevelLives(levelNo - 1);
		} else {
			startStage = 1;
			score = 0;
			lives = 5;
			levelData.setSavedStage(levelNo - 1, -1);
			levelData.setLevelLives(levelNo - 1, lives);
			levelData.setSavedScore(levelNo - 1, score);
		}
		startPack(levelNo, startStage);
	}

	private void startPack(int packId, int stageNo) {
		level = packId;
		this.stage = stageNo;
		// Clears everything and sets resumeStage before the pack is read.
		startLevel();
		try {
			// Pack file: a short holds maxStage. Each stage has a short-prefixed layout,
			// short-prefixed 2-byte blocks and short-prefixed 4-byte moving bricks, then three bytes.
			DataInputStream stream = new DataInputStream(getClass().getResourceAsStream("/pack_" + packId + ".dat"));
			maxStage = stream.readShort();
			// Skips the records before the wanted stage. For stage 3 two are skipped, each by its
			// layout length, two bytes per block entry, four per moving brick and the three
			// trailing bytes.
			int stagesToSkip = stageNo - 1;
			for (int skipIndex = 0; skipIndex < stagesToSkip; skipIndex++) {
				stream.skipBytes(stream.readShort());
				stream.skipBytes(stream.readShort() * 2);
				stream.skipBytes(stream.readShort() * 4);
				stream.skipBytes(3);
			}
			// Reads the wanted stage: layout bytes, column and row byte pairs for blocks, four
			// bytes per moving brick, then slider length, column and row.
			byte[] layout = new byte[stream.readShort()];
			stream.readFully(layout);
			short rowCount = stream.readShort();
			int[] blockColumns = new int[rowCount];
			int[] blockRows = new int[rowCount];
			for (int r = 0; r < rowCount; r++) {
				blockColumns[r] = stream.readByte();
				blockRows[r] = stream.readByte();
			}
			short exitCount = stream.readShort();
			int[] exitX = new int[exitCount];
			int[] exitY = new int[exitCount];
			int[] exitW = new int[exitCount];
			int[] exitH = new int[exitCount];
			for (int k = 0; k < exitCount; k++) {
				exitX[k] = stream.readByte();
				exitY[k] = stream.readByte();
				exitW[k] = stream.readByte();
				exitH[k] = stream.readByte();
			}
			byte sliderLength = stream.readByte();
			byte sliderColumn = stream.readByte();
			byte sliderRow = stream.readByte();
			stream.close();
			// Layers are built only after the whole record is read; an exception skips building
			// and is swallowed.
			blocks.buildBlocks(layout, blockColumns, blockRows);
			movingBricks.spawnAll(exitX, exitY, exitW, exitH);
			slider.start(layout, sliderLength, sliderColumn, sliderRow);
			board.load(layout);
			System.gc();
		} catch (Exception ex) {
		}
		// Runs even after a failed read, writing the score and lives set by loadLevel.
		levelData.setSavedScore(packId - 1, score);
		levelData.setLevelLives(packId - 1, lives);
	}

	/**
	 * Splits one frame into sub-steps at the earliest contact. Each pass moves everything by
	 * remaining, gathers pending contacts into items and finds the smallest limit. With no
	 * contacts the move stands. Otherwise every body is pulled back to that time, each contact
	 * reaching it is handled, and the combined pushes are applied once per body.
	 */
	public void stepPhysics() {
		int fraction = 65536;
		int remaining = 65536;
		// The loop ends once remaining is 4095 or less, below one sixteenth of 65536.
		while (remaining > 4095) {
			player.move(remaining);
			balls.sendEvent(remaining);
			spawner.sendEvent(remaining);
			capsules.sendEvent(remaining);
			blocks.sendEvent(remaining);
			lasers.sendEvent(remaining);
			sparks.sendEvent(remaining);
			bombs.sendEvent(remaining);
			fragments.sendEvent(remaining);
			movingBricks.sendEvent(remaining);
			itemCount = 0;
			// Each collector appends from itemCount and returns the new count.
			itemCount = balls.collect(items, itemCount);
			itemCount = spawner.collectHits(items, itemCount);
			itemCount = capsules.attachAll(items, itemCount);
			itemCount = blocks.collide(items, itemCount);
			itemCount = lasers.collide(items, itemCount);
			itemCount = sparks.collectSprites(items, itemCount);
			itemCount = bombs.collectSprites(items, itemCount);
			itemCount = fragments.fillSprites(items, itemCount);
			int minTime = Integer.MAX_VALUE;
			for (int i = 0; i < itemCount; i++) {
				if (items[i].limit < minTime) {
					minTime = items[i].limit;
				}
			}
			if (itemCount <= 0) {
				break;
			}
			player.interpolate(minTime);
			balls.sendKey(minTime);
			spawner.sendKey(minTime);
			capsules.sendKey(minTime);
			blocks.sendKey(minTime);
			lasers.sendKey(minTime);
			sparks.sendKey(minTime);
			bombs.sendKey(minTime);
			fragments.sendKey(minTime);
			movingBricks.sendKey(minTime);
			motionCount = 0;
			for (int i = 0; i < itemCount; i++) {
				Mover mover = items[i];
				if (mover.limit == minTime) {
					Sprite actor = mover.actor;
					// A body collects a push only when the mover's update returns true; activate
					// lists each body once per pass.
					if (actor instanceof MotionBody && mover.update()) {
						MotionBody body = (MotionBody) actor;
						if (body.activate()) {
							activeMotions[motionCount++] = body;
						}
						body.accumulate(mover.velX, mover.velY, mover.stopped);
					}
					actor.onCollide(mover);
					// Modes 0 and 4 also notify the other party, and mode 2 goes to the board.
					switch (mover.mode) {
						case 0:
						case 4:
							mover.target.onCollide(mover);
							break;
						case 2:
							board.tick(mover);
							break;
					}
				}
			}
			for (int i = 0; i < motionCount; i++) {
				activeMotions[i].applyMotion();
			}
			// A contact at time 0 ends the frame, so no further pass runs without progress.
			if (minTime <= 0) {
				break;
			}
			// remaining becomes fraction scaled by the part of the step after the contact, and
			// fraction keeps it for the next pass.
			remaining = FixedMath.multiply(fraction, 65536 - minTime);
			fraction = remaining;
		}
	}

	/**
	 * Example: (0, 165, 224, 40) has right 224 and bottom 205, giving columns 0..15 and rows
	 * 11..14. Rectangles wholly outside 0..223 mark nothing, and parts past an edge are clamped to
	 * the grid.
	 */
	public static void markRect(boolean[][] dirty, int x, int y, int w, int h) {
		int right = x + w;
		int bottom = y + h;
		if (x >= 224 || right <= 0 || y >= 224 || bottom <= 0) {
			return;
		}
		int firstCol = x < 0 ? 0 : x / 14;
		int lastCol = right >= 224 ? 15 : (right - 1) / 14;
		int firstRow = y < 0 ? 0 : y / 14;
		int lastRow = bottom >= 224 ? 15 : (bottom - 1) / 14;
		for (int row = firstRow; row <= lastRow; row++) {
			for (int col = firstCol; col <= lastCol; col++) {
				dirty[row][col] = true;
			}
		}
	}

	public static void fillAll(boolean[][] dirty) {
		for (int row = 0; row < 16; row++) {
			for (int col = 0; col < 16; col++) {
				dirty[row][col] = true;
			}
		}
	}
}
