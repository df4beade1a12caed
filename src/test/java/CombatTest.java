/*
 * Plays level 1 through a shared Phone harness and checks combat by reading and writing the game's
 * fields by reflection. The phone is created once, and the fixed name order runs step1, step2 and
 * step3 against the same running game. Each step therefore starts from what the one before it left
 * behind, such as the weapon and lives changed by the pickups before the boss wave is spawned.
 * Results are read from fields or from the pixels of a fresh off-screen paint.
 */
import java.util.Vector;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Job 8: shots score and explode, pickups with their messages, a boss with its health bar, the HUD. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class CombatTest
{
    static Phone phone;

    @BeforeClass
    public static void start() throws Exception
    {
        phone = Phone.inLevelOne();
    }

    @Test
    public void step1_autoFireHitsTheFirstWaveForScoreWithExplosions() throws Exception
    {
        // the fighter holds still in the middle; the first wave crosses its line of fire
        phone.waitUntil("a hit", 20000, () -> phone.intOf("GameCanvas", "score") > 0);
        boolean exploding = false;
        // Any explosion slot with state 1 or a frame above 0 counts, so the check passes whichever
        // slot the hit used.
        for(Object explosion : (Object[]) phone.get(phone.game, "explosions"))
            exploding |= phone.intOf(explosion, "state") == 1 || phone.intOf(explosion, "frame") > 0;
        assertTrue(exploding);
        // the HUD: score in yellow at the top, the life icon at the bottom
        int[] shown = phone.screen();
        // Rows are top-inclusive and bottom-exclusive, so rows 0 to 19 here, and rows 208 to 219
        // on the next line.
        assertTrue(Phone.shows(shown, 0xffff40, 0, 20));
        assertTrue(Phone.shows(shown, 0xff3030, 208, 220));
    }

    /** Drops a power-up of the given type onto the fighter, in the slot the game keeps for it. */
    private static void dropOnFighter(String slot, String image, int type)
    {
        // The power-up is built already live over the fighter and stored in the game's own slot,
        // so the running loop collects it on its next update.
        phone.set(phone.game, slot, phone.powerUpOnFighter(type, image));
    }

    @Test
    public void step2_pickupsTakeEffectWithTheirMessages() throws Exception
    {
        // Lives are read first because the extra life is checked relative to this count.
        int lives = phone.intOf("Cannon", "lives");
        dropOnFighter("bonusA", "powersImage", 0);
        phone.waitUntilField(phone.game, "messageText", "Increased Power", 3000);
        // Expecting exactly 1 means the weapon must still be at its starting level 0 when this
        // step runs.
        assertEquals(1, phone.intOf("Cannon", "weaponType"));

        dropOnFighter("bonusB", "livesImage", 1);
        phone.waitUntilField(phone.game, "messageText", "Extra Life", 3000);
        assertEquals(lives + 1, phone.intOf("Cannon", "lives"));

        dropOnFighter("bonusC", "superImage", 2);
        phone.waitUntilField(phone.game, "messageText", "Double Fire!", 3000);
        assertTrue(phone.is("Cannon", "rapidFire"));
    }

    @Test
    public void step3_bossComesWithAHealthBar() throws Exception
    {
        // As PlayTest shows, KEY_0 stops the tick count, so the spawned boss is still the last
        // sprite when it is read; the second KEY_0 resumes play.
        phone.press(Phone.KEY_0);
        phone.call(phone.game, "spawnWave", 27);
        Vector<?> sprites = (Vector<?>) phone.get(phone.game, "sprites");
        Object boss = sprites.lastElement();
        assertTrue(phone.is(boss, "boss"));
        assertEquals(40, phone.intOf(boss, "health"));
        // The check below looks for the bar colour in rows 40 to 44 once the boss is placed at y
        // 40.
        phone.set(boss, "y", 40);
        phone.press(Phone.KEY_0);
        phone.waitUntil("the bar painted", 3000, () -> Phone.shows(phone.screen(), 0xff0000, 40, 45));
    }
}
