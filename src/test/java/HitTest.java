/*
 * Counts down the fighter's shield and lives in one test that plays a game to its end.
 * shootFighter puts an enemy bullet on the fighter and waits for it to be spent, so each call
 * costs one shield point; ramFighter costs a life directly. From 3 lives and 10 health, one shot
 * leaves 9 and nine more take a life. A ram then takes a second life, and ten more shots take the
 * last, which opens the name form.
 */
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.List;

import org.junit.BeforeClass;
import org.junit.Test;

import static org.junit.Assert.assertEquals;

/** Job 9: bullets wear the shield down, then a life goes; contact costs a life; no lives end the game. */
public class HitTest
{
    static Phone phone;

    @BeforeClass
    public static void start() throws Exception
    {
        phone = Phone.inLevelOne();
    }

    /** An enemy bullet on the fighter, put among the game's bullets. */
    private static void shootFighter() throws Exception
    {
        // A bullet added while the fighter is in any other state would pass without a hit and
        // spoil the count.
        phone.waitUntil("the fighter hittable", 5000, () -> phone.intOf(phone.cannon(), "state") == 1);
        // Both movement arguments are 0, so the bullet stays on the fighter until the game
        // registers the hit.
        Object bullet = phone.create("Bullet", phone.game, 0, phone.intOf(phone.cannon(), "x") + 5, phone.intOf(phone.cannon(), "y") + 5, 0, 0);
        phone.call(phone.get(phone.game, "shots"), "add", bullet);
        // State 0 marks the bullet as spent, so one hit has been counted when this returns.
        phone.waitUntilField(bullet, "state", 0, 3000);
    }

    @Test
    public void hitsWearTheShieldThenTakeLivesUntilTheNameForm() throws Exception
    {
        shootFighter();
        assertEquals(9, phone.intOf("Cannon", "health"));
        assertEquals(3, phone.intOf("Cannon", "lives"));
        for(int shield = 9; shield > 0; shield--)
            shootFighter();
        assertEquals(2, phone.intOf("Cannon", "lives"));
        // The lost life refills the shield to 10, which is why the next loop needs ten shots.
        assertEquals(10, phone.intOf("Cannon", "health"));
        // the fighter comes back blinking, and cannot be hit until it stops
        phone.waitUntilField(phone.cannon(), "state", 2, 3000);

        phone.ramFighter();
        assertEquals(1, phone.intOf("Cannon", "lives"));

        // The menu is taken before the game ends, so its items can be checked once it has been
        // switched.
        List menu = (List) phone.get(phone.midlet, "mainMenu");
        for(int shield = 10; shield > 0; shield--)
            shootFighter();
        assertEquals(0, phone.intOf("Cannon", "lives"));
        phone.waitUntil("the name form", 5000, () -> phone.current() == phone.get(phone.game, "nameForm"));
        assertEquals("New High Score(", ((Form) phone.current()).getTitle());
        assertEquals(8, phone.intOf("GameCanvas", "screenState"));
        // New Game as the first item shows the menu now holds the after-game list.
        assertEquals("New Game", menu.getString(0));
    }
}
