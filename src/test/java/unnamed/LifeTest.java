/*
 * Plays whole games in the emulator to check how lives are lost. One test lets every ball fall by
 * steering the paddle away from it until phase 4 ends the game, then checks the high-score flag,
 * the saved stage and the score table. The other starts level 4, types the stage code, and holds
 * the paddle left at stage 2 until the creeping cell costs exactly one life. Both start from the
 * main menu through Emu.toMenu.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static unnamed.Emu.*;

import org.junit.Before;
import org.junit.Test;

/** Job 7: lives lost to fallen balls and to a creeping cell, then game over. */
public class LifeTest {

    @Before
    public void atTheMainMenu() {
        toMenu();
    }

    @Test
    public void missedBallsCostLivesUntilTheGameIsOver() {
        GameField f = newGame();
        Player2 paddle = f.player;
        // Two minutes bound the whole loop, while each waitFor inside keeps its own 30-second
        // limit.
        long end = System.currentTimeMillis() + 120000;
        while (true) {
            assertTrue("game over in time", System.currentTimeMillis() < end);
            // Wakes either when a live paddle has a ball to lose or when phase 4 is reached, which
            // ends the loop.
            waitFor("the next ball", () -> paddle.alive && f.balls.count > 0 || f.phase == 4);
            if (f.phase == 4) {
                break;
            }
            int lives = fieldInt("lives");
            Homer ball = (Homer) f.balls.sprites[0];
            if (ball == null) {
                continue; // the loop thread changed the balls after the wait read them
            }
            // A ball that still has a target rides the paddle, so it is launched first in order to
            // fall.
            if (ball.target != null) {
                press(FIRE);
            }
            // Steer away from the ball, to the wall on that side.
            boolean right = ball.x < paddle.x;
            // The hold stops at either fixed-point x bound or as soon as lives drop, so each pass
            // loses at most one ball.
            hold(right ? RIGHT : LEFT, "a wall or a lost life", () -> (right ? paddle.x > 14221312 : paddle.x < 458752)
                    || fieldInt("lives") < lives);
        }
        // The fifth and last slot of level 0's five-score table must read 3000, and the saved
        // stage must be cleared to -1.
        assertEquals(0, fieldInt("lives"));
        assertFalse((Boolean) get(f, "newHighScore"));
        waitFor("the main menu", () -> screen() instanceof MenuScreen);
        assertEquals(-1, game.settings.getSavedStage(0));
        assertEquals(3000, game.settings.getScore(0, 4));
    }

    @Test
    public void creepingCellAtTheBottomCostsOneLife() {
        // Three DOWN steps in the level list pick the level whose field then reads 4.
        GameField f = newGame(DOWN, DOWN, DOWN);
        assertEquals(4, fieldInt("level"));
        type("#1379*#");
        waitFor("stage 2", () -> fieldInt("stage") == 2 && f.phase == 1);
        Player2 paddle = f.player;
        // This cell's value at the start of stage 2 must change once it has cost a life.
        assertEquals(-2117644278, f.board.grid[15][0]);
        hold(LEFT, "the creeping cell to take a life", () -> fieldInt("lives") == 4);
        assertNotEquals(-2117644278, f.board.grid[15][0]);
        waitFor("the paddle back", () -> paddle.alive);
        // Once the paddle is back and resting at the left wall for a few frames, no second life is
        // lost.
        hold(LEFT, "the left wall", () -> paddle.x < 458752);
        frames();
        assertEquals(4, fieldInt("lives"));
        leaveGame();
    }
}
