/*
 * Ends a level-one game with a preset score and one life left, then checks the name entry, the
 * ranked table and its persistence. Setup rams an enemy into the fighter and waits until the name
 * form is current. step1 fills in the form and issues Done. step2 relies on the game being left on
 * the table screen to open the menu with POUND. Persistence is checked by building a second
 * HighScores object, which reads what the first one stored.
 */
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.TextField;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

/** Job 11: the name form with Done shows the table with the new entry, kept in the record store. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class HighScoreTest
{
    static Phone phone;

    @BeforeClass
    public static void playUntilGameOver() throws Exception
    {
        phone = Phone.inLevelOne();
        // The score is set before the game ends so the table receives exactly 12345.
        phone.set("GameCanvas", "score", 12345);
        // the last life lost to an enemy plane flown into the fighter
        phone.set("Cannon", "lives", 1);
        phone.ramFighter();
        phone.waitUntil("the name form", 5000, () -> phone.current() == phone.get(phone.game, "nameForm"));
    }

    @Test
    public void step1_doneAddsTheNameToTheTableAndTheRecordStore() throws Exception
    {
        Object scores = phone.get(phone.game, "scores");
        ((TextField) phone.get(phone.game, "nameField")).setString("ACE");
        phone.command("doneCommand");
        assertSame(phone.game, phone.current());
        // The same state 14 is reached again from the menu's High Scores item in step2, so both
        // paths land on one screen.
        assertEquals(14, phone.intOf("GameCanvas", "screenState"));
        // The entry is polled for, not read at once, because it can appear a little after the
        // screen changes.
        phone.waitUntil("the entry", 3000, () -> "ACE".equals(((String[]) phone.get(scores, "names"))[0]));
        assertEquals(12345, ((int[]) phone.get(scores, "scores"))[0]);
        // the screen keeps repainting with the name field now empty: no second entry
        Thread.sleep(600);
        // The whole list is compared, with ACE on top and AAA to DDD after it, so any duplicate
        // ACE would push a name out and fail here.
        assertArrayEquals(new String[] {"ACE", "AAA", "BBB", "CCC", "DDD"}, (String[]) phone.get(scores, "names"));

        Object reloaded = phone.create("HighScores");
        assertArrayEquals(new String[] {"ACE", "AAA", "BBB", "CCC", "DDD"}, (String[]) phone.get(reloaded, "names"));
        assertEquals(12345, ((int[]) phone.get(reloaded, "scores"))[0]);
    }

    @Test
    public void step2_theMenuShowsTheTableAgain() throws Exception
    {
        phone.press(Phone.POUND);
        List menu = (List) phone.current();
        // After a game ends the menu carries High Scores as its last item, matching the after-game
        // list in PlayTest.
        assertEquals("High Scores", menu.getString(menu.size() - 1));
        phone.pick("High Scores");
        assertSame(phone.game, phone.current());
        assertEquals(14, phone.intOf("GameCanvas", "screenState"));
    }
}
