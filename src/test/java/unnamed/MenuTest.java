/*
 * Drives the main menu by key presses in the running emulator and checks the screens it opens. The
 * tests cover moving the selection and the exit question, the more-games request reported through
 * MicroEmulator's Message listeners, and the options that toggle music, effects and language and
 * save them. They also cover the help pages, the tutorial and the about screen. Each test starts
 * at the main menu with item 0 selected, because all tests share one MIDlet.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static unnamed.Emu.*;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.microemu.app.ui.Message;

import boe.BOE;

/** Jobs 2, 3, 10, 11 and 13: the main menu and the screens it opens. */
public class MenuTest {

    @Before
    public void atTheMainMenu() {
        toMenu();
        // Waiting for item 0 as well as the menu screen gives every test the same starting
        // selection.
        waitFor("the main menu", () -> screen() instanceof MenuScreen && game.menuScreen.selectedItem == 0);
    }

    @Test
    public void menuMovesAfterAKeyOutsideTheTableAndTheExitQuestionGoesBackOnNo() {
        // 'a' is a key outside the key table: the selection must stay on item 0, while DOWN and UP
        // still move it.
        press('a');
        assertEquals(0, game.menuScreen.selectedItem);
        press(DOWN);
        assertEquals(1, game.menuScreen.selectedItem);
        press(UP);
        assertEquals(0, game.menuScreen.selectedItem);
        // SOFT_RIGHT opens the exit question (screenState 1), and a second SOFT_RIGHT answers no
        // and returns to state 0. ExitTest shows that SOFT_LEFT answers yes.
        press(SOFT_RIGHT);
        assertEquals(1, get(game.menuScreen, "screenState"));
        press(SOFT_RIGHT);
        assertEquals(0, get(game.menuScreen, "screenState"));
        assertTrue(screen() instanceof MenuScreen);
    }

    @Test
    public void moreGamesHandsTheUrlToThePlatformAndComesBack() {
        List<String> shown = new ArrayList<String>();
        // Each platform message is recorded as its title and text, and the request for the
        // more-games page shows up there.
        Message.addListener((level, title, text, e) -> shown.add(title + " " + text));
        press(DOWN, DOWN, DOWN);
        // The fourth menu row must map to entry 3 through menuItems.
        assertEquals(3, game.menuScreen.menuItems[game.menuScreen.selectedItem]);
        press(FIRE);
        waitFor("the request", () -> !shown.isEmpty());
        assertTrue(shown.get(0), shown.get(0).contains("http://localhost:8080/more-games"));
        // After the request the main menu comes back with item 0 selected again.
        waitFor("the main menu again", () -> screen() instanceof MenuScreen && game.menuScreen.selectedItem == 0);
    }

    @Test
    public void optionsSwitchMusicEffectsAndLanguageAndAreKept() {
        SettingsStore settings = game.settings;
        boolean music = settings.isMusicEnabled(), effects = settings.isSoundFxEnabled();
        // The expected language is the entry after the current one in game.languages, wrapping
        // round to the first.
        int chosen = game.languages[(game.languageIndex + 1) % game.languages.length];
        // DOWN, FIRE opens the options (state 1). FIRE on the first row toggles music, and FIRE on
        // the second toggles effects.
        press(DOWN, FIRE);
        waitFor("the options", () -> screen() instanceof MenuScreen2 && game.menuScreen2.state == 1);
        press(FIRE);
        assertEquals(!music, settings.isMusicEnabled());
        press(DOWN, FIRE);
        assertEquals(!effects, settings.isSoundFxEnabled());
        // The third row opens the language list (state 9), where DOWN, FIRE picks the next
        // language and returns to state 1.
        press(DOWN, FIRE);
        assertEquals(9, game.menuScreen2.state);
        press(DOWN, FIRE);
        assertEquals(1, game.menuScreen2.state);
        assertEquals(chosen, settings.getLanguage());
        // The pages the switch loaded are kept, so reloading the chosen language must give the
        // same first page.
        byte[][] pages = TextRenderer.langPages;
        TextRenderer.loadLanguage(chosen);
        assertArrayEquals(TextRenderer.langPages[0], pages[0]);
        press(SOFT_RIGHT);
        waitFor("the main menu", () -> screen() instanceof MenuScreen);

        // The next run reads the record the options saved.
        SettingsStore next = new SettingsStore("ON", "ON");
        // load replaces whatever the constructor set with the stored record, so the ON arguments
        // do not decide the asserted values.
        next.load();
        assertEquals(!music, next.isMusicEnabled());
        assertEquals(!effects, next.isSoundFxEnabled());
        assertEquals(chosen, next.getLanguage());
    }

    @Test
    public void helpListsTheItemsAndAboutShowsTheVersion() {
        // The third item opens help (state 2). SOFT_LEFT moves on to the tutorial (state 6), which
        // must have 19 non-empty pages.
        press(DOWN, DOWN, FIRE);
        waitFor("the help", () -> screen() instanceof MenuScreen2 && game.menuScreen2.state == 2);
        assertTrue(game.menuScreen2.helpText.length > 1);
        press(SOFT_LEFT);
        assertEquals(6, game.menuScreen2.state);
        assertEquals(19, game.menuScreen2.tutorialPages.length);
        for (int i = 0; i < 19; i++) {
            assertTrue(game.menuScreen2.tutorialPages[i].length > 0);
        }
        // UP from the first tutorial page wraps wordIndex round to the last page, 18.
        press(UP);
        assertEquals(18, get(game.menuScreen2, "wordIndex"));
        press(SOFT_LEFT);
        waitFor("the main menu", () -> screen() instanceof MenuScreen);

        // The fifth item opens the about screen (state 4). Decoding as ISO-8859-1 maps each byte
        // to one char, so the version encoded the same way must appear within the joined lines.
        press(DOWN, DOWN, DOWN, DOWN, FIRE);
        waitFor("the about screen", () -> screen() instanceof MenuScreen2 && game.menuScreen2.state == 4);
        String about = "";
        for (byte[] line : game.menuScreen2.aboutText) {
            about += new String(line, java.nio.charset.StandardCharsets.ISO_8859_1);
        }
        String version = new String(TextRenderer.encodeString(BOE.instance.getAppProperty("MIDlet-Version")),
                java.nio.charset.StandardCharsets.ISO_8859_1);
        assertTrue(about.contains(version));
        press(SOFT_RIGHT);
        waitFor("the main menu", () -> screen() instanceof MenuScreen);
    }
}
