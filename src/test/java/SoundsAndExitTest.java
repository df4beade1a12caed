/*
 * Checks that the game reads a saved sounds byte of 0 at start-up, that the menu's sounds item
 * shows and flips it, and that only a confirmed exit writes it back. Both tests share one static
 * phone and run in name order, so step2 begins on the menu that step1 left with sounds turned on;
 * that is why step2 expects a saved 1. The settings record is written only after the game has
 * started but while loadProgress is still 0.
 */
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.List;
import javax.microedition.rms.RecordStore;

import org.microemu.MIDletBridge;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

/** Jobs 5 and 13: the sounds setting, read at the start and saved on a confirmed exit. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class SoundsAndExitTest
{
    static Phone phone;

    @BeforeClass
    public static void startWithSoundsSavedOff() throws Exception
    {
        phone = Phone.start(false);
        // what an earlier run left in the settings store, written before the game reads it
        assertEquals(0, phone.intOf("GameCanvas", "loadProgress"));
        // Opening with create set to true makes the store if it is missing; the one record added
        // here gets record ID 1, which savedSetting reads back.
        RecordStore store = RecordStore.openRecordStore("SkyHawkSettings", true);
        store.addRecord(new byte[] {0}, 0, 1);
        store.closeRecordStore();
        phone.waitUntilField("GameCanvas", "loadProgress", 31, 20000);
        phone.toMenu();
    }

    private static byte savedSetting() throws Exception
    {
        RecordStore store = RecordStore.openRecordStore("SkyHawkSettings", true);
        // Record 1 is the first record added to the store, the one the setup wrote.
        byte saved = store.getRecord(1)[0];
        store.closeRecordStore();
        return saved;
    }

    @Test
    public void step1_soundsItemShowsTheSavedSettingAndToggles() throws Exception
    {
        List menu = (List) phone.current();
        assertEquals("Sounds: Off", menu.getString(2));
        assertFalse(phone.is("GameCanvas", "soundEnabled"));
        phone.pick("Sounds: Off");
        assertEquals("Sounds: On", menu.getString(2));
        assertTrue(phone.is("GameCanvas", "soundEnabled"));
        // The toggle rewrites the item in the same List, so no new screen is shown.
        assertSame(menu, phone.current());
        // a toggle alone is not saved
        assertEquals(0, savedSetting());
    }

    @Test
    public void step2_exitAsksFirstAndYesSavesTheSetting() throws Exception
    {
        List menu = (List) phone.current();
        phone.pick("Exit Game");
        Form warning = (Form) phone.current();
        assertEquals("Warning!", warning.getTitle());
        // Answering no returns to the very same menu, and the MIDlet keeps running.
        phone.command("noCommand");
        assertSame(menu, phone.current());

        phone.pick("Exit Game");
        // The context is still present here, so the null check at the end shows that the yes
        // answer is what ended the MIDlet.
        assertNotNull(MIDletBridge.getMIDletContext(phone.midlet));
        // the MIDlet ends, and with it the event thread that settle() waits on
        phone.display.commandAction((Command) phone.get(phone.midlet, "yesCommand"), phone.current());
        // 1 is the sounds-on state left by step1, now written out.
        assertEquals(1, savedSetting());
        assertNull(MIDletBridge.getMIDletContext(phone.midlet));
    }
}
