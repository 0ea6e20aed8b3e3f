package unnamed;

import static org.junit.Assert.assertEquals;
import static unnamed.Emu.*;

import javax.microedition.rms.RecordStore;

import org.junit.Test;
import org.microemu.MIDletBridge;

import boe.BOE;

/** Jobs 2 and 14: yes to the exit question ends the MIDlet, and its settings are saved. */
public class ExitTest {

    @Test
    public void yesEndsTheMidlet() throws Exception {
        toMenu();
        press(SOFT_RIGHT);
        assertEquals(1, get(game.menuScreen, "screenState"));
        game.keyPressed(SOFT_LEFT);
        waitFor("the MIDlet to end", () -> MIDletBridge.getCurrentMIDlet() != BOE.instance);
        assertEquals(false, get(game, "running"));
        RecordStore store = RecordStore.openRecordStore("SETTINGS", false);
        assertEquals(0, store.getRecord(1)[2]);
    }
}
