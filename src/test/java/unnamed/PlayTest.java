/*
 * Plays levels through the emulator's keys. The tests cover the level list and stats screen,
 * starting a new game, paddle and ball control, stage changes by a typed code, finishing a level,
 * continuing a saved game, the pause menu and the music and effect tracks. Most tests start with
 * Emu.newGame and end with Emu.leaveGame or the pause menu's fourth entry, so the next test finds
 * the main menu. Typing "#1379*#" in play moves the game past its current stage.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static unnamed.Emu.*;

import org.junit.Before;
import org.junit.Test;

/** Jobs 4, 5, 6, 8, 9, 12 and 15: levels, play, stages, the pause menu and sound. */
public class PlayTest {

    @Before
    public void atTheMainMenu() {
        toMenu();
    }

    @Test
    public void levelListShowsStatsAndStartsANewGame() {
        press(FIRE);
        assertTrue(screen() instanceof MenuScreen2);
        assertEquals(0, game.menuScreen2.state);
        press(DOWN);
        // With level 0 unlocked, DOWN lands on row 4; otherwise it lands on row 1, because locked
        // rows are skipped, as RulesTest checks.
        assertEquals(game.settings.isLevelUnlocked(0) ? 4 : 1, game.menuScreen2.selectedRow);
        press(UP, FIRE);
        assertEquals(7, game.menuScreen2.state);
        press(SOFT_RIGHT);
        assertEquals(0, game.menuScreen2.state);
        // The first FIRE picks the top level and the second starts it from the stats screen. State
        // 8 appears when a saved game exists, and SOFT_RIGHT there starts a new game, while
        // SOFT_LEFT continues the saved one.
        press(FIRE, FIRE);
        if (game.menuScreen2.state == 8) {
            press(SOFT_RIGHT);
        }
        waitFor("the game", () -> screen() instanceof GameField && field().phase == 1);
        // A new game of the first row starts at level 1, stage 1, with 5 lives and a filled board.
        assertEquals(1, fieldInt("level"));
        assertEquals(1, fieldInt("stage"));
        assertEquals(5, fieldInt("lives"));
        assertFalse(field().board.isEmpty());
        leaveGame();
    }

    @Test
    public void paddleMovesWhileHeldAndFireLaunchesTheBall() {
        GameField f = newGame();
        Player2 paddle = f.player;
        // At the start one ball rides the paddle, which shows as the ball's target.
        assertEquals(1, f.balls.count);
        Homer ball = (Homer) f.balls.sprites[0];
        assertSame(paddle, ball.target);
        int start = paddle.x;
        // A tap moves the paddle left, and after release it must stay put through further frames.
        press(LEFT);
        int stopped = paddle.x;
        assertTrue(stopped < start);
        frames();
        assertEquals(stopped, paddle.x);
        hold(RIGHT, "the paddle to pass its start", () -> paddle.x > start);
        press(FIRE);
        // Launching clears the target and gives a negative vertical velocity, and a rising score
        // shows the ball has hit a brick.
        assertNull(ball.target);
        assertTrue(ball.velY < 0);
        waitFor("a brick to break", () -> fieldInt("score") > 0);
        leaveGame();
    }

    @Test
    public void typedCodeClearsTheStageAndTheNextOneDropsABlockOnThePaddle() {
        GameField f = newGame();
        type("#1379*#");
        // Stage 2 must be in play (phase 1) with a board that is not empty.
        waitFor("stage 2", () -> fieldInt("stage") == 2 && f.phase == 1);
        assertFalse(f.board.isEmpty());
        // 250 is what a caught capsule adds (see RulesTest), so reaching exactly 250 shows the
        // dropped block was caught without the ball scoring.
        waitFor("the falling block to be caught", () -> fieldInt("score") == 250);
        leaveGame();
    }

    @Test
    public void lastStageFinishesTheLevelAndUnlocksItsPair() {
        newGame();
        // Two codes clear both stages of level 1, which ends the level and returns to the main
        // menu.
        type("#1379*#");
        waitFor("stage 2", () -> fieldInt("stage") == 2);
        type("#1379*#");
        waitFor("the main menu", () -> screen() instanceof MenuScreen);
        // A fresh store loaded from the record shows level 0 unlocked, a best level of 2 and no
        // saved stage.
        SettingsStore stored = new SettingsStore("ON", "ON");
        stored.load();
        assertTrue(stored.isLevelUnlocked(0));
        assertEquals(2, stored.getBestLevel(0));
        assertEquals(-1, stored.getSavedStage(0));
        // With level 0 now unlocked, DOWN in the level list lands on row 4.
        press(FIRE, DOWN);
        assertEquals(4, game.menuScreen2.selectedRow);
        press(SOFT_RIGHT);
        waitFor("the main menu", () -> screen() instanceof MenuScreen);
    }

    @Test
    public void statsContinueTheSavedGame() {
        newGame();
        type("#1379*#");
        waitFor("stage 2", () -> fieldInt("stage") == 2);
        // Leaving at stage 2 keeps the stage saved. The three FIREs lead from the main menu
        // through the list and the stats screen to the continue question (state 8), and SOFT_LEFT
        // answers it.
        leaveGame();
        press(FIRE, FIRE, FIRE);
        assertEquals(8, game.menuScreen2.state);
        press(SOFT_LEFT);
        waitFor("the saved game", () -> screen() instanceof GameField && field().phase == 1);
        assertEquals(2, fieldInt("stage"));
        leaveGame();
    }

    @Test
    public void pauseMenuSwitchesSoundAndContinues() {
        GameField f = newGame();
        boolean music = game.settings.isMusicEnabled(), effects = game.settings.isSoundFxEnabled();
        // The pause menu is phase 5: its first row toggles effects, the second toggles music and
        // the third continues play (phase 1).
        press(SOFT_RIGHT);
        assertEquals(5, f.phase);
        press(FIRE);
        assertEquals(!effects, game.settings.isSoundFxEnabled());
        press(DOWN, FIRE);
        assertEquals(!music, game.settings.isMusicEnabled());
        press(DOWN, FIRE);
        assertEquals(1, f.phase);

        // The canvas hidden opens the menu too.
        game.hideNotify();
        assertEquals(5, f.phase);
        // After showNotify the pause menu stays up. Toggling both again restores the starting
        // settings, and the fourth entry leaves for the main menu.
        game.showNotify();
        press(FIRE, DOWN, FIRE);
        assertEquals(effects, game.settings.isSoundFxEnabled());
        assertEquals(music, game.settings.isMusicEnabled());
        press(DOWN, DOWN, FIRE);
        waitFor("the main menu", () -> screen() instanceof MenuScreen);
    }

    @Test
    public void musicAndEffectsPlayOnlyWhileSwitchedOn() {
        // The game's MidiPlayer plays track 1 in a new game, and launching the ball brings an
        // effect track numbered 4 or higher.
        MidiPlayer midi = game.soundManager;
        assertTrue(game.settings.isMusicEnabled() && game.settings.isSoundFxEnabled());
        GameField f = newGame();
        assertEquals(1, midi.getCurrentTrack());
        press(FIRE);
        waitFor("an effect", () -> midi.getCurrentTrack() >= 4);

        // Pause, switch effects off, then music off, and continue. The track then has to stay
        // unchanged through the stage change and the ball scoring.
        press(SOFT_RIGHT, FIRE, DOWN, FIRE, DOWN, FIRE);
        int track = midi.getCurrentTrack();
        type("#1379*#");
        waitFor("stage 2", () -> fieldInt("stage") == 2);
        press(FIRE);
        waitFor("the ball to score", () -> fieldInt("score") > 250);
        assertEquals(track, midi.getCurrentTrack());

        // Both toggles switch sound back on, so later tests find music and effects enabled as this
        // test requires at its start.
        press(SOFT_RIGHT, FIRE, DOWN, FIRE);
        assertTrue(game.settings.isMusicEnabled() && game.settings.isSoundFxEnabled());
        press(DOWN, DOWN, FIRE);
        waitFor("the main menu", () -> screen() instanceof MenuScreen);
    }
}
