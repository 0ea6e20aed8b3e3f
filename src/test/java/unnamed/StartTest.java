/*
 * Starts the game, waits for the language prompt, picks an entry with DOWN then FIRE, and checks
 * that the choice is stored and its text pages loaded.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static unnamed.Emu.*;

import org.junit.Test;

/** Job 1: the splash, the second image and, on a first run, the language choice. */
public class StartTest {

    @Test
    public void firstRunChoosesAndStoresTheLanguage() {
        GameScreen game = start();
        // Before any choice the stored language is -1.
        assertEquals(-1, game.settings.getLanguage());
        waitFor("the language choice", () -> (Integer) get(screen(), "state") == 2);
        // One DOWN from the first entry, then FIRE, selects index 1.
        press(DOWN, FIRE);
        waitFor("the main menu", () -> screen() instanceof MenuScreen);
        assertEquals(1, game.settings.getLanguage());
        assertEquals(1, game.languageIndex);
        // Each of the 97 pages must be loaded.
        for (int i = 0; i < 97; i++) {
            assertNotNull(TextRenderer.langPages[i]);
        }
        assertArrayEquals(TextRenderer.encodeString("JOUER"), TextRenderer.langPages[0]);
    }
}
