/*
 * Walks the opening screens with one shared phone, in name order, each test starting where the
 * last one stopped. It covers the title (screenState 15), the scrolling story (16), the main menu
 * and its items, and the About and Key Guide forms. It reaches into fields such as frameCount and
 * textLines to pin down the state it checks.
 */
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.StringItem;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

/** Jobs 1-4: the title, the story, the main menu, and the About and Key Guide forms. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class StartTest
{
    static Phone phone;

    @BeforeClass
    public static void start() throws Exception
    {
        phone = Phone.start(true);
    }

    @Test
    public void step1_titleShowsPressAnyKeyOnceLoaded() throws Exception
    {
        assertEquals(15, phone.intOf("GameCanvas", "screenState"));
        // the prompt, in red, blinks on even frames below the title
        phone.set(phone.game, "frameCount", 2);
        int[] shown = phone.screen();
        assertTrue(Phone.shows(shown, 0x203080, 60, 160));
        assertTrue(Phone.shows(shown, 0xff0000, 165, 200));
        phone.set(phone.game, "frameCount", 3);
        // On odd frame 3 the red band is empty, which is the blink.
        assertFalse(Phone.shows(phone.screen(), 0xff0000, 165, 200));
    }

    @Test
    public void step2_anyKeyScrollsTheStoryAndFireOpensTheMenu() throws Exception
    {
        // Any key on the title screen moves to the story, state 16.
        phone.press(Phone.KEY_1);
        assertEquals(16, phone.intOf("GameCanvas", "screenState"));
        java.util.Vector<?> lines = (java.util.Vector<?>) phone.get("GameCanvas", "textLines");
        assertTrue(((String) lines.elementAt(0)).startsWith("World War II 1942."));
        // KEY_5 leaves the story showing, so only the fire key found below opens the menu.
        phone.press(Phone.KEY_5);
        assertSame(phone.game, phone.current());
        phone.press(phone.fireKey());
        assertSame(phone.get(phone.midlet, "mainMenu"), phone.current());
    }

    @Test
    public void step3_menuListsItsItems()
    {
        List menu = (List) phone.current();
        assertEquals("SkyHawk", menu.getTitle());
        // The third item reads On here because no saved setting turned it off.
        assertArrayEquals(new String[] {"New Game", "Key Guide", "Sounds: On", "About", "Exit Game"}, phone.items(menu));
    }

    @Test
    public void step4_aboutAndKeyGuideGoBackToTheMenu() throws Exception
    {
        Object menu = phone.current();
        // Each pair holds a form title and the start of the text of that form's first item.
        String[][] forms = {{"About", "Name: SkyHawk MIDlet."}, {"Key Guide", "Keys:"}};
        for(String[] form : forms)
        {
            phone.pick(form[0]);
            Form shown = (Form) phone.current();
            assertEquals(form[0], shown.getTitle());
            assertTrue(((StringItem) shown.get(0)).getText().startsWith(form[1]));
            // Back returns to the same menu instance, so the loop can run the next pick from it.
            phone.command("backCommand");
            assertSame(menu, phone.current());
        }
    }
}
