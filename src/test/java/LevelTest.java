/*
 * Plays level 1 to its end, then jumps between levels by setting the level field and calling
 * nextLevel. Each check covers the level counter, the map group, the fighter picture's colour or
 * the first tile pixel. The steps share one game in name order. step2 runs while the level-2
 * mission text from step1 is still up. step3 dismisses that text with a key and FIRE, then forces
 * level 6 with waveCleared to reach the ending and the name form.
 */
import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Job 10: level end, the next level, the second tile sheet and fighter, and the end of level 6. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class LevelTest
{
    static Phone phone;

    @BeforeClass
    public static void start() throws Exception
    {
        phone = Phone.inLevelOne();
    }

    private static int fighterColour()
    {
        // Reads the top-left pixel of the first fighter frame and masks off alpha, so the fighter
        // sheet is told apart by one colour; for example, 0xff40c0ff becomes 0x40c0ff.
        Image fighter = ((Image[]) phone.get(phone.cannon(), "cannonImages"))[0];
        int[] pixel = new int[1];
        fighter.getRGB(pixel, 0, 1, 0, 0, 1, 1);
        return pixel[0] & 0xffffff;
    }

    @Test
    public void step1_levelOneEndsAndLevelTwoBeginsWithItsMission() throws Exception
    {
        // the fighter holds still with auto-fire on: the waves fall to its shots or fly off
        phone.waitUntil("LEVEL COMPLETED", 45000, () -> phone.is("GameCanvas", "levelComplete"));
        assertEquals(1, phone.intOf("GameCanvas", "level"));
        // The level only completes with every sprite gone, as RulesTest checks directly.
        assertEquals(0, ((java.util.Vector<?>) phone.get(phone.game, "sprites")).size());
        // The fighter leaves past the top edge before the level counter moves on to 2.
        phone.waitUntil("the fighter flying off", 5000, () -> phone.intOf(phone.cannon(), "y") < 0);
        phone.waitUntilField("GameCanvas", "level", 2, 10000);
        phone.waitUntilField("GameCanvas", "storyActive", true, 2000);
        assertEquals(1, phone.intOf(phone.game, "mapGroup"));
        assertEquals(0x40c0ff, fighterColour());
    }

    @Test
    public void step2_levelFourTakesTheSecondTileSheetAndFighter() throws Exception
    {
        // Setting level 3 and calling nextLevel gives level 4, the first level to use map group 2.
        phone.set("GameCanvas", "level", 3);
        phone.call(phone.game, "nextLevel");
        assertEquals(4, phone.intOf("GameCanvas", "level"));
        assertEquals(2, phone.intOf(phone.game, "mapGroup"));
        assertEquals(0x40ff80, fighterColour());
        // the tiles now come from the brown sheet
        short tile = ((short[]) phone.get(phone.game, "pixels"))[0];
        // Only the first short of the tile pixels is compared, so a wrong sheet shows up as a
        // different value here.
        assertEquals(0x863, tile);
    }

    @Test
    public void step3_afterLevelSixTheMissionCompleteTextLeadsToTheNameForm() throws Exception
    {
        phone.press(Phone.KEY_1);
        phone.press(phone.fireKey());
        phone.waitUntilField("GameCanvas", "storyActive", false, 3000);
        phone.set("GameCanvas", "level", 6);
        // With level 6 and waveCleared set, the next end-of-level check finishes the whole game
        // rather than moving on to a level 7.
        phone.set(phone.game, "waveCleared", true);
        phone.waitUntil("mission complete", 5000, () -> phone.is("GameCanvas", "gameFinished"));
        java.util.Vector<?> lines = (java.util.Vector<?>) phone.get("GameCanvas", "textLines");
        assertTrue(((String) lines.elementAt(0)).startsWith(" You have accomplished"));
        // The long timeout allows for the ending text to play out before the name form appears.
        phone.waitUntil("the name form", 60000, () -> phone.current() == phone.get(phone.game, "nameForm"));
    }
}
