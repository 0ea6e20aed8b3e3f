/*
 * Checks the rules the game rests on by calling its classes directly inside the running MIDlet,
 * using its own resources. The tests cover loading every language and level, the settings record,
 * swept contacts in Mover, bounce speeds and paddle angles, board cells, capsule effects, the key
 * queue while the canvas is hidden, menu scrolling past locked levels, text layout, and the sound
 * gates. Several tests build their own GameField, Mover, Sprite or MidiPlayer beside the game in
 * play. Positions are 16.16 fixed point, so n << 16 is n pixels.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static unnamed.Emu.*;

import org.junit.Before;
import org.junit.Test;

import boe.BOE;

/** The rules the jobs rest on, in the game as it runs, with its own resources. */
public class RulesTest {

    @Before
    public void atTheMainMenu() {
        toMenu();
    }

    @Test
    public void everyLanguageAndLevelLoads() {
        // Five languages of 97 pages each are checked. langPages is reset to null first, so pages
        // left from the previous language cannot pass the check.
        for (int lang = 0; lang < 5; lang++) {
            TextRenderer.langPages = null;
            TextRenderer.loadLanguage(lang);
            for (int page = 0; page < 97; page++) {
                assertNotNull(lang + "/" + page, TextRenderer.langPages[page]);
            }
        }
        // Puts the player's language back after the loop.
        TextRenderer.loadLanguage(game.settings.getLanguage());
        // Each of levels 1 to 8 must load at stage 1, with a maxStage of at least 2 and a board
        // that is not empty.
        GameField f = new GameField(game);
        for (int level = 1; level <= 8; level++) {
            f.loadLevel(level, false);
            assertEquals(1, get(f, "stage"));
            assertTrue((Integer) get(f, "maxStage") >= 2);
            assertFalse("level " + level, f.board.isEmpty());
        }
    }

    @Test
    public void settingsRecord() {
        // After initDefaults, music and effects follow the constructor's two arguments. Language
        // and saved stage read -1, and no levels are unlocked.
        SettingsStore s = new SettingsStore("ON", "OFF");
        s.initDefaults();
        assertTrue(s.isMusicEnabled());
        assertFalse(s.isSoundFxEnabled());
        assertEquals(-1, s.getLanguage());
        assertEquals(-1, s.getSavedStage(7));
        assertEquals(0, s.getUnlockCount());
        // Each score is inserted in descending order into five slots and pushes the lowest out.
        // 100 is below every kept score, so the table ends as asserted, with 18000 third.
        s.addScore(2, 18000);
        s.addScore(2, 15000);
        s.addScore(2, 100);
        int[] scores = new int[5];
        for (int i = 0; i < 5; i++) {
            scores[i] = s.getScore(2, i);
        }
        assertArrayEquals(new int[] {30000, 20000, 18000, 15000, 15000}, scores);
        // The unlock count is 2, one for each level unlocked. setBestLevel keeps the higher value,
        // so 3 after 4 leaves 4.
        s.unlockLevel(2);
        s.unlockLevel(5);
        assertEquals(2, s.getUnlockCount());
        s.setBestLevel(2, 4);
        s.setBestLevel(2, 3);
        s.save();

        // Music reads true after load although the constructor was given OFF, so the loaded values
        // come from the saved record.
        SettingsStore next = new SettingsStore("OFF", "OFF");
        next.load();
        assertEquals(18000, next.getScore(2, 2));
        assertEquals(4, next.getBestLevel(2));
        assertTrue(next.isLevelUnlocked(5));
        assertTrue(next.isMusicEnabled());
    }

    @Test
    public void sweepsFindTheEntryFaceAndTime() {
        Sprite ball = new Sprite();
        ball.spawn(0, 0, 3 << 16, 3 << 16, 0, 0);
        ball.x = 8 << 16;
        Mover m = new Mover();
        // A box 10 px to the right with half width 2: the ball's edge meets it after half the step.
        assertTrue(m.sweepBox(ball, 9 << 16, 0, 9 << 16, 0, 2 << 16, 2 << 16));
        // The ball's right edge sweeps from 3 to 11 px and meets the box's left face at 7 after 4
        // of 8 px. limit is that fraction in 16.16 (32768 is one half), and dirX -1 is the face's
        // outward side.
        assertEquals(-1, m.dirX);
        assertEquals(0, m.dirY);
        assertEquals(32768, m.limit);
        // Moving away, or already overlapping at the start: no contact.
        assertFalse(m.sweepBox(ball, -9 << 16, 0, -9 << 16, 0, 2 << 16, 2 << 16));
        assertFalse(m.sweepBox(ball, 4 << 16, 0, 4 << 16, 0, 2 << 16, 2 << 16));
        // Downward into a box below: the top face.
        ball.spawn(0, 0, 3 << 16, 3 << 16, 0, 0);
        ball.y = 8 << 16;
        // The box's top face is at 9 - 2 = 7 px, crossed by the ball's bottom edge moving from 3
        // to 11, so dirY is -1.
        assertTrue(m.sweepBox(ball, 1 << 16, 9 << 16, 1 << 16, 9 << 16, 4 << 16, 2 << 16));
        assertEquals(0, m.dirX);
        assertEquals(-1, m.dirY);
        // The left wall, reached after a quarter of the step.
        ball.spawn(5 << 16, 50 << 16, 3 << 16, 3 << 16, 0, 0);
        ball.x = -3 << 16;
        // The left edge moves from 2 to -6 px and crosses 0 after 2 of 8 px, a quarter, which is
        // 16384. dirX 1 points back into the field.
        assertTrue(m.beginDirection(ball, 0));
        assertEquals(16384, m.limit);
        assertEquals(1, m.dirX);
        // A three-cell brick whose origin lies left of the scanned columns: one contact, no flag left.
        int[][] grid = new int[16][16];
        grid[5][0] = 0x00403000;
        grid[5][1] = 0x00400100;
        grid[5][2] = 0x00400200;
        ball.spawn(28 << 16, 60 << 16, 3 << 16, 3 << 16, 0, 0);
        ball.y = 72 << 16;
        Mover[] pool = {new Mover(), new Mover(), new Mover()};
        // The scan must report exactly one contact, at column 0 where the brick's first cell lies,
        // and must leave that cell's value as it was.
        assertEquals(1, Mover.scanGrid(ball, grid, 0x00400000, pool, 0));
        assertEquals(0, pool[0].gridX);
        assertEquals(0x00403000, grid[5][0]);
    }

    @Test
    public void bouncesKeepTheSpeedAndThePaddleAngleFollowsTheHitPoint() {
        // The third step size serves as the speed for every bounce below.
        int speed = GameConstants.STEP_SIZES[2];
        // Off the top of a moving brick, at 45 degrees: the speed stays the ball's own.
        Brick brick = new Brick();
        brick.place(16, 10, 8, 2);
        brick.move(65536);
        Homer diagonal = new Homer();
        // 46341 / 65536 is about 0.7071, so both velocity parts are equal and the direction is 45
        // degrees.
        diagonal.init(112 << 16, 58 << 16, 46341, 46341, speed);
        diagonal.move(65536);
        Mover off = new Mover();
        // Face 2 of the moving brick is followed. The returned change, added through accumulate
        // and applyMotion, must keep x positive, turn y negative, and keep the length within 300
        // of speed.
        assertTrue(off.beginFollow(diagonal, brick, 2));
        assertTrue(off.update());
        diagonal.activate();
        diagonal.accumulate(off.velX, off.velY, off.stopped);
        diagonal.applyMotion();
        assertTrue(diagonal.velX > 0 && diagonal.velY < 0);
        assertEquals(speed, Math.hypot(diagonal.velX, diagonal.velY), 300);

        Player2 paddle = new Player2(null);
        paddle.spawn(100 << 16, 14254080, 26 << 16, 360448, 0, 0);
        int edge = paddle.halfWidth + 229376 - 1;
        // Each row holds the ball's offset from the paddle centre, then the expected signs of x
        // and y. The centre goes straight up at full speed, and the edge offsets leave at 45
        // degrees.
        int[][] hits = {{0, 0, -speed}, {edge, 1, -1}, {-edge, -1, -1}};
        for (int[] hit : hits) {
            Homer ball = new Homer();
            ball.init(paddle.x + hit[0], 205 << 16, 0, 65536, speed);
            ball.move(65536);
            Mover m = new Mover();
            assertTrue(m.beginRide(ball, paddle, 4));
            assertTrue(m.update());
            // The Mover's velocity is a change added to the ball's own to give the outgoing
            // velocity.
            int vx = ball.velX + m.velX, vy = ball.velY + m.velY;
            if (hit[0] == 0) {
                assertEquals(0, vx);
                assertEquals(-speed, vy);
            } else {
                // 45 degrees to the side that was hit, at the same speed.
                assertEquals(hit[1] * 0.7071 * speed, vx, 300);
                assertEquals(-0.7071 * speed, vy, 300);
            }
        }
    }

    @Test
    public void boardCellRules() {
        GameField f = new GameField(game);
        f.loadLevel(1, false);
        Board b = f.board;
        // A plain brick: 20 points, gone.
        b.activate(2, 2);
        assertEquals(20, get(f, "score"));
        assertEquals(0, b.grid[2][2]);
        // A two-hit brick keeps its cell after the first hit.
        Mover hit = new Mover();
        hit.actor = new Sprite();
        hit.gridX = 4;
        hit.gridY = 4;
        hit.cellValue = b.grid[4][4];
        b.tick(hit);
        assertEquals(40, get(f, "score"));
        assertTrue(b.grid[4][4] != 0);
        // The first hit changes the cell, so cellValue is read again before the second tick.
        hit.cellValue = b.grid[4][4];
        b.tick(hit);
        assertEquals(60, get(f, "score"));
        assertEquals(0, b.grid[4][4]);
        // The stage is empty once every counted cell is gone.
        assertFalse(b.isEmpty());
        // Activating every cell must clear all counted cells, whatever they hold.
        for (int y = 0; y < 16; y++) {
            for (int x = 0; x < 16; x++) {
                b.activate(x, y);
            }
        }
        assertTrue(b.isEmpty());
    }

    @Test
    public void capsulesCaughtApplyTheirEffects() {
        GameField f = new GameField(game);
        f.loadLevel(1, false);
        Player2 paddle = f.player;
        Homer ball = (Homer) f.balls.sprites[0];
        int[] speeds = GameConstants.STEP_SIZES;
        // Commands 0 to 11 are caught in turn. Each adds 250 except the bonus capsule (type 1,
        // command 11), which adds 1000.
        for (int command = 0; command <= 11; command++) {
            int score = (Integer) get(f, "score");
            Trigger capsule = f.capsules.acquireItem();
            // Just above the paddle, falling into it this frame; 11 is a bonus capsule.
            capsule.setup(paddle.x, 204 << 16, 7 << 16, 7 << 16, 0, 4 << 16, 0, 0, command == 11 ? 1 : 2, command);
            // Command 4 is checked by steer returning to 0, so steer is set to 1 first.
            if (command == 4) {
                paddle.setSteer(1);
            }
            // One update drops the capsule into the paddle, and a count of 0 shows it was caught.
            f.update();
            assertEquals(0, f.capsules.count);
            assertEquals(score + (command == 11 ? 1000 : 250), get(f, "score"));
            switch (command) {
                // Commands 0 and 1 set the ball's drag to step sizes 1 and 2, and 2 and 3 set the
                // paddle size index to 2 and 1.
                case 0: assertEquals(speeds[1], ball.drag); break;
                case 1: assertEquals(speeds[2], ball.drag); break;
                case 2: assertEquals(2, paddle.sizeIndex); break;
                case 3: assertEquals(1, paddle.sizeIndex); break;
                case 4: assertEquals(0, paddle.steer); break;
                case 5: assertTrue(paddle.hasLasers); break;
                case 6: assertTrue(paddle.catching); break;
                // Cleared once seen, so their random flight scores no hits in later frames.
                case 7: assertTrue(f.spawner.count > 0); f.spawner.clear(); break;
                case 8: assertEquals(4, f.balls.count); break;
                case 9: assertTrue(f.bombs.active); break;
                case 10: assertTrue(f.fragments.active); break;
                default: break;
            }
        }
    }

    @Test
    public void keyQueueKeepsOrderAndTheLastTen() {
        press(DOWN, FIRE);
        waitFor("the options", () -> screen() instanceof MenuScreen2 && game.menuScreen2.state == 1);
        boolean music = game.settings.isMusicEnabled();
        // The three queued keys move down two rows and open the language list (state 9).
        // SOFT_RIGHT then returns to the options.
        paused(DOWN, DOWN, FIRE);
        assertEquals(9, game.menuScreen2.state);
        press(SOFT_RIGHT);
        assertEquals(1, game.menuScreen2.state);
        // Twelve keys: the two oldest (FIRE) are dropped, ten DOWN steps are kept.
        paused(FIRE, FIRE, DOWN, DOWN, DOWN, DOWN, DOWN, DOWN, DOWN, DOWN, DOWN, DOWN);
        // The row the ten DOWN steps reach, with music unchanged, shows which keys were applied.
        assertEquals(1, get(game.menuScreen2, "selectedOption"));
        assertEquals(music, game.settings.isMusicEnabled());
        press(SOFT_RIGHT);
        waitFor("the main menu", () -> screen() instanceof MenuScreen);
    }

    /** Queues the keys while the canvas is hidden, then shows it again. */
    private static void paused(int... keys) {
        game.hideNotify();
        long[] t = {0};
        // t holds the previous poll's frame time, since a lambda cannot assign a local. The loop
        // counts as idle once two polls see the same time and more than 100 ms have passed since
        // it.
        waitFor("the loop to idle", () -> {
            long now = (Long) get(game, "lastFrameTime");
            boolean idle = now == t[0] && System.currentTimeMillis() - now > 100;
            t[0] = now;
            return idle;
        });
        for (int key : keys) {
            game.keyPressed(key);
        }
        // The queued keys are handled once the canvas shows again, and frames() gives the loop
        // time to drain them.
        game.showNotify();
        frames();
    }

    @Test
    public void menusScrollWithinBoundsAndSkipLockedLevels() {
        MenuScreen menu = game.menuScreen;
        press(UP);
        assertEquals(0, menu.selectedItem);
        press(DOWN, DOWN, DOWN, DOWN, DOWN, DOWN);
        // DOWN stops at item 4, the last. The list scrolls by one, so the highlighted row is 4 - 1
        // = 3, and UP at the top stays on item 0.
        assertEquals(4, menu.selectedItem);
        assertEquals(1, get(menu, "scrollOffset"));
        assertEquals(3, menu.selectedRow);
        press(UP, UP, UP, UP, UP, UP);
        assertEquals(0, menu.selectedItem);
        assertEquals(0, get(menu, "scrollOffset"));

        press(FIRE);
        MenuScreen2 levels = game.menuScreen2;
        assertFalse(game.settings.isLevelUnlocked(0));
        int[] rows = new int[5];
        for (int i = 0; i < 4; i++) {
            press(DOWN);
            rows[i] = levels.selectedRow;
        }
        press(UP);
        rows[4] = levels.selectedRow;
        // With level 0 locked, DOWN goes through rows 1, 2 and 3 and then wraps to 0, and UP
        // returns to 3.
        assertArrayEquals(new int[] {1, 2, 3, 0, 3}, rows);
        press(SOFT_RIGHT);
        waitFor("the main menu", () -> screen() instanceof MenuScreen);
    }

    @Test
    public void textSplitsAtSoftBreaksAndMeasuresGlyphs() {
        TextRenderer.selectFont(1);
        byte[] word = TextRenderer.encodeString("ABCD");
        int w = TextRenderer.measureWidth(word);
        int sum = 0;
        for (byte g : word) {
            sum += TextRenderer.charWidth(g);
        }
        // In font 1 the measured width of a word is one less than the sum of its glyph widths.
        assertEquals(sum - 1, w);
        byte[] text = TextRenderer.encodeString("ABCD ABCD ABCD");
        // Wide enough for two words: wraps at the second space.
        byte[][] lines = TextRenderer.splitLines(text, 2 * w + 15, 1);
        // "ABCD ABCD" (9 bytes) fits the first line, and the last word goes alone to the second,
        // without the space.
        assertEquals(2, lines.length);
        assertEquals(9, lines[0].length);
        assertArrayEquals(word, lines[1]);
        // No break to wrap at: cut where the width runs out.
        byte[][] cut = TextRenderer.splitLines(TextRenderer.encodeString("ABCDABCD"), w, 1);
        assertEquals(2, cut.length);
        assertArrayEquals(word, cut[0]);
        // spaceCode always ends a line.
        byte[] hard = TextRenderer.makeString(word, word, true);
        // With the flag set, the joined words break into two lines even at width 400; without it
        // they fit on one.
        assertEquals(2, TextRenderer.splitLines(hard, 400, 1).length);
        assertEquals(1, TextRenderer.splitLines(TextRenderer.makeString(word, word, false), 400, 1).length);
    }

    @Test
    public void musicAndEffectsAreGatedByTheirSettings() {
        // A second player, beside the game's own, is driven directly: play takes a track and a
        // loop flag, and getCurrentTrack reports the last track taken.
        MidiPlayer midi = new MidiPlayer(BOE.instance);
        SettingsStore s = game.settings;
        assertTrue(s.isMusicEnabled() && s.isSoundFxEnabled());
        midi.play(0, true);
        assertEquals(0, midi.getCurrentTrack());
        midi.play(5, false);
        assertEquals("effects wait for setSfxEnabled", 0, midi.getCurrentTrack());
        midi.setSfxEnabled(true);
        midi.play(5, false);
        assertEquals(5, midi.getCurrentTrack());
        // After toggle(false), effects 6 and 7 leave track 5 playing while track 1 is still taken.
        // After toggle(true), track 2 leaves track 1.
        midi.toggle(false);
        midi.play(6, false);
        midi.play(7, false);
        assertEquals(5, midi.getCurrentTrack());
        midi.play(1, false);
        assertEquals(1, midi.getCurrentTrack());
        midi.toggle(true);
        midi.play(2, false);
        assertEquals(1, midi.getCurrentTrack());
        midi.toggle(true);
        midi.toggle(false);
        // The toggles on this player must leave the game's music and effects settings as they
        // were.
        assertTrue(s.isMusicEnabled() && s.isSoundFxEnabled());
    }
}
