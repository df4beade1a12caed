/*
 * Starts the game at the main menu, then steps through a new game's mission text, the controls and
 * the in-game menu. The steps share one game in name order: step1 leaves a running level 1, and
 * step2 moves, fires, pauses and resumes in it. step3 then opens the menu from that running game.
 * The menu item lists are compared whole, so the order of the items after Resume and after Give up
 * is pinned too.
 */
import javax.microedition.lcdui.List;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

/** Jobs 6, 7 and 12: a new game into level 1, the controls, and Resume Game and Give up. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class PlayTest
{
    static Phone phone;

    @BeforeClass
    public static void start() throws Exception
    {
        phone = Phone.start(true);
        phone.toMenu();
    }

    @Test
    public void step1_newGameTypesTheMissionThenLevelOneScrollsWithItsWaves() throws Exception
    {
        phone.pick("New Game");
        // Picking New Game switches straight to the game canvas, with level 1 set and the mission
        // text active.
        assertSame(phone.game, phone.current());
        assertEquals(1, phone.intOf("GameCanvas", "level"));
        assertTrue(phone.is("GameCanvas", "storyActive"));
        // Waiting for a few typed characters makes KEY_1 arrive mid-typing: it finishes the text
        // and leaves it waiting, still active until FIRE.
        phone.waitUntil("the mission text typing", 5000, () -> phone.intOf(phone.game, "storyCharIndex") > 3);
        phone.press(Phone.KEY_1);
        assertTrue(phone.is(phone.game, "storyWaiting"));
        assertTrue(phone.is("GameCanvas", "storyActive"));
        phone.press(phone.fireKey());
        assertFalse(phone.is("GameCanvas", "storyActive"));

        // scrollY is taken once the text closes; it must fall as the level scrolls, which is
        // checked once the first wave is out.
        int startY = phone.intOf(phone.game, "scrollY");
        phone.waitUntil("the WAVE 1 banner", 5000, () -> phone.intOf(phone.game, "eventCode") == 40);
        phone.waitUntil("the first wave", 10000, () -> ((java.util.Vector<?>) phone.get(phone.game, "sprites")).size() > 0);
        assertTrue(phone.intOf(phone.game, "scrollY") < startY);
        // the sea tiles of the first sheet
        assertTrue(Phone.shows(phone.screen(), 0x1166aa, 20, 200));
    }

    @Test
    public void step2_keysMoveFireToggleAutoFireAndPause() throws Exception
    {
        Object cannon = phone.cannon();
        int x = phone.intOf(cannon, "x");
        // The key is held without release, so the fighter keeps moving until x drops below its
        // start; the release sets moveDir back to 0.
        phone.display.keyPressed(Phone.KEY_4);
        phone.settle();
        phone.waitUntil("the fighter moving left", 2000, () -> phone.intOf(cannon, "x") < x);
        phone.display.keyReleased(Phone.KEY_4);
        phone.settle();
        assertEquals(0, phone.intOf(cannon, "moveDir"));

        // Auto-fire starts on and STAR toggles it, so with it off a live shot after KEY_5 can only
        // come from the key.
        assertTrue(phone.is(phone.game, "autoFire"));
        phone.press(Phone.STAR);
        assertFalse(phone.is(phone.game, "autoFire"));
        phone.press(Phone.KEY_5);
        phone.waitUntil("a shot", 2000, () -> {
            for(Object shot : (Object[]) phone.get(cannon, "shots"))
                if(phone.intOf(shot, "state") == 1)
                    return true;
            return false;
        });
        phone.press(Phone.STAR);
        assertTrue(phone.is(phone.game, "autoFire"));

        // The first KEY_0 gives state 6 and the tick count stays frozen over 400 ms; the second
        // gives state 4 and ticks resume.
        phone.press(Phone.KEY_0);
        assertEquals(6, phone.intOf("GameCanvas", "screenState"));
        int tick = phone.intOf("GameCanvas", "tickCount");
        Thread.sleep(400);
        assertEquals(tick, phone.intOf("GameCanvas", "tickCount"));
        phone.press(Phone.KEY_0);
        assertEquals(4, phone.intOf("GameCanvas", "screenState"));
        phone.waitUntil("the game running again", 2000, () -> phone.intOf("GameCanvas", "tickCount") > tick);
    }

    @Test
    public void step3_menuKeyOffersResumeGameAndGiveUp() throws Exception
    {
        List menu = (List) phone.get(phone.midlet, "mainMenu");
        // POUND during play shows the in-game list on the same List object the MIDlet keeps as
        // mainMenu.
        phone.press(Phone.POUND);
        assertSame(menu, phone.current());
        assertArrayEquals(new String[] {"Resume Game", "Give up", "Key Guide", "Sounds: On", "About", "Exit Game"},
                phone.items(menu));
        phone.pick("Resume Game");
        assertSame(phone.game, phone.current());
        assertEquals(4, phone.intOf("GameCanvas", "screenState"));
        int tick = phone.intOf("GameCanvas", "tickCount");
        phone.waitUntil("the game running again", 2000, () -> phone.intOf("GameCanvas", "tickCount") > tick);

        phone.press(Phone.POUND);
        phone.pick("Give up");
        // Give up swaps the items in that same List for the after-game set, with High Scores last.
        assertSame(menu, phone.current());
        assertArrayEquals(new String[] {"New Game", "Key Guide", "Sounds: On", "About", "Exit Game", "High Scores"},
                phone.items(menu));
    }
}
