/*
 * Calls the game's methods directly on its live objects while it waits at the main menu, so each
 * rule is checked one step at a time. One Phone and one fighter object are shared across tests.
 * freshFighter resets lives, health, weapon, score, level and the fighter's state before every
 * test. Tests that use the game's shared sprites or shots vectors empty them before and after, so
 * no leftovers leak into the next test.
 */
import java.util.Vector;

import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.List;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The rules the jobs rest on, called on the game's own objects while it waits at the main menu
 * (its loop runs nothing then).
 */
public class RulesTest
{
    static Phone phone;
    /**
     * Fetched once and reused, relying on the game keeping the same fighter object while it sits
     * at the menu.
     */
    static Object cannon;

    @BeforeClass
    public static void start() throws Exception
    {
        phone = Phone.start(true);
        phone.toMenu();
        cannon = phone.cannon();
    }

    @Before
    public void freshFighter()
    {
        phone.set("Cannon", "lives", 3);
        phone.set("Cannon", "health", 10);
        phone.set("Cannon", "weaponType", 0);
        // State 1 makes the fighter hittable, which the bullet tests rely on.
        phone.set(cannon, "state", 1);
        phone.set("GameCanvas", "score", 0);
        phone.set("GameCanvas", "level", 1);
    }

    @Test
    public void highScoresRankTiesAboveDropTheLastAndReload()
    {
        Object table = phone.create("HighScores");
        phone.call(table, "addScore", 500, "ONE");
        phone.call(table, "addScore", 300, "TWO");
        // TIE is added after TWO with the same 300 and must rank above it, so a new entry goes
        // ahead of equal scores.
        phone.call(table, "addScore", 300, "TIE");
        phone.call(table, "addScore", 200, "FOU");
        phone.call(table, "addScore", 100, "FIV");
        String[] names = {"ONE", "TIE", "TWO", "FOU", "FIV"};
        int[] scores = {500, 300, 300, 200, 100};
        assertArrayEquals(names, (String[]) phone.get(table, "names"));
        // 50 is below the lowest of five entries, so the table stays unchanged and never grows
        // past five.
        phone.call(table, "addScore", 50, "LOW");
        assertArrayEquals(names, (String[]) phone.get(table, "names"));
        assertArrayEquals(scores, (int[]) phone.get(table, "scores"));

        // A second object loads the table from the record store, so the stored order must match
        // the order in memory.
        Object reloaded = phone.create("HighScores");
        assertArrayEquals(names, (String[]) phone.get(reloaded, "names"));
        assertArrayEquals(scores, (int[]) phone.get(reloaded, "scores"));
    }

    private Object bulletAt(int x, int y)
    {
        // dx is 0 and the last argument moves the bullet 4 px down per update, as the check on y +
        // 4 below shows.
        return phone.create("Bullet", phone.game, 0, x, y, 0, 4);
    }

    @Test
    public void bulletsWearTheShieldAndTheLastShieldPointCostsALife()
    {
        int x = phone.intOf(cannon, "x") + 5, y = phone.intOf(cannon, "y") + 5;
        Object bullet = bulletAt(x, y);
        // One update on the fighter spends the bullet and takes health from 10 to 9.
        phone.call(bullet, "update");
        assertEquals(0, phone.intOf(bullet, "state"));
        assertEquals(9, phone.intOf("Cannon", "health"));
        assertEquals(3, phone.intOf("Cannon", "lives"));

        // With health at 1, the hit empties the shield: lives go from 3 to 2, health refills to
        // 10, the weapon drops to 0 and the fighter's state becomes 0.
        phone.set("Cannon", "health", 1);
        phone.set("Cannon", "weaponType", 4);
        phone.call(bulletAt(x, y), "update");
        assertEquals(2, phone.intOf("Cannon", "lives"));
        assertEquals(10, phone.intOf("Cannon", "health"));
        assertEquals(0, phone.intOf("Cannon", "weaponType"));
        assertEquals(0, phone.intOf(cannon, "state"));

        // a knocked-out fighter is not hit again, and a bullet moves on until it leaves the field
        Object passing = bulletAt(x, y);
        phone.call(passing, "update");
        assertEquals(y + 4, phone.intOf(passing, "y"));
        assertEquals(10, phone.intOf("Cannon", "health"));
        // A bullet at the bottom edge of the 220-row field is spent on its first update.
        Object leaving = bulletAt(x, 220);
        phone.call(leaving, "update");
        assertEquals(0, phone.intOf(leaving, "state"));
    }

    private void pickUp(int type, String image)
    {
        Object bonus = phone.powerUpOnFighter(type, image);
        // One move step of a power-up that overlaps the fighter collects it at once, dropping its
        // state to 0.
        phone.call(bonus, "move");
        assertEquals(0, phone.intOf(bonus, "state"));
    }

    @Test
    public void powerUpsRaiseTheWeaponToEightThenTheShotSpeedAddLivesAndRapidFire()
    {
        // Weapon 7 plus one pickup reaches 8, and the tick count of 77 is copied into
        // lastFireTick.
        phone.set("Cannon", "weaponType", 7);
        phone.set("GameCanvas", "tickCount", 77);
        pickUp(0, "powersImage");
        assertEquals(8, phone.intOf("Cannon", "weaponType"));
        assertEquals(77, phone.intOf(phone.game, "lastFireTick"));
        int speed = phone.intOf("Particle", "speedScale");
        phone.set("Cannon", "health", 3);
        // At weapon 8 a second pickup keeps the weapon, adds 2 to Particle.speedScale, refills
        // health from 3 to 10 and scores 100.
        pickUp(0, "powersImage");
        assertEquals(8, phone.intOf("Cannon", "weaponType"));
        assertEquals(speed + 2, phone.intOf("Particle", "speedScale"));
        assertEquals(10, phone.intOf("Cannon", "health"));
        assertEquals(100, phone.intOf("GameCanvas", "score"));
        assertTrue(phone.is(phone.game, "powerGot"));

        // An extra life takes lives from 3 to 4 and adds 10000 points, from 100 to 10100.
        pickUp(1, "livesImage");
        assertEquals(4, phone.intOf("Cannon", "lives"));
        assertEquals(10100, phone.intOf("GameCanvas", "score"));
        assertTrue(phone.is(phone.game, "extraLifeGot"));

        // Rapid fire switches on with its timer at 80, and each pickup type sets its own flag.
        pickUp(2, "superImage");
        assertTrue(phone.is("Cannon", "rapidFire"));
        assertEquals(80, phone.intOf("Cannon", "rapidFireTimer"));
        assertTrue(phone.is(phone.game, "doubleFireGot"));
    }

    @Test
    public void aHitCountsDownHealthAndTheNextOneKills()
    {
        Vector<?> targets = (Vector<?>) phone.get(phone.game, "sprites");
        Object enemy = phone.enemy(1, 40, 40);
        phone.call(targets, "addTarget", enemy);
        Object[] shots = (Object[]) phone.get(cannon, "shots");
        // The shot is launched at 45, 45, inside the enemy at 40, 40; one checkHits takes its
        // health to 0 and scores 50, but the enemy stays listed and the shot is spent.
        phone.call(shots[0], "launch", 45, 45, 0, 0, 0);
        phone.call(targets, "checkHits", shots, 1);
        assertEquals(0, phone.intOf(enemy, "health"));
        assertEquals(50, phone.intOf("GameCanvas", "score"));
        assertEquals(0, phone.intOf(shots[0], "state"));
        assertEquals(1, targets.size());

        // two shots in the enemy in one tick kill it once, and the second flies on
        phone.call(shots[0], "launch", 45, 45, 0, 0, 0);
        phone.call(shots[1], "launch", 45, 45, 0, 0, 0);
        // The enemy already at 0 health dies on the first shot for 10000 more points; only one hit
        // is counted, and the second shot stays live.
        phone.call(targets, "checkHits", shots, 2);
        assertEquals(10050, phone.intOf("GameCanvas", "score"));
        assertEquals(0, targets.size());
        assertEquals(1, phone.intOf("TargetList", "hitCount"));
        assertEquals(1, phone.intOf(shots[1], "state"));
        // Resetting the live shot returns it, so later tests find the fighter's shots idle.
        phone.call(shots[1], "reset");
    }

    @Test
    public void aBulletLeavingTheFieldDoesNotHoldUpTheNextOne()
    {
        Vector<?> bullets = (Vector<?>) phone.get(phone.game, "shots");
        bullets.removeAllElements();
        phone.call(bullets, "add", bulletAt(5, 220));
        Object next = bulletAt(5, 5);
        phone.call(bullets, "add", next);
        // The bullet at y 220 leaves on this pass, yet the next one still moves from 5 to 9, so
        // removing one while updating does not skip the one after.
        phone.call(bullets, "updateAll");
        assertEquals(9, phone.intOf(next, "y"));
        assertEquals(1, bullets.size());
        bullets.removeAllElements();
    }

    @Test
    public void aimingEnemiesAlsoFireAlongTheCrossDiagonals()
    {
        Vector<?> bullets = (Vector<?>) phone.get(phone.game, "shots");
        int centerX = phone.intOf(cannon, "x") + phone.intOf(cannon, "width") / 2;
        int centerY = phone.intOf(cannon, "y") + phone.intOf(cannon, "height") / 2;
        // enemy offset from the fighter, then the frame it turns to
        int[][] aims = {{40, -40, 5}, {-40, 40, 1}};
        for(int[] aim : aims)
        {
            bullets.removeAllElements();
            Object plane = phone.enemy(1, 0, 0);
            phone.set(plane, "x", centerX + aim[0] - phone.intOf(plane, "width") / 2);
            phone.set(plane, "y", centerY + aim[1] - phone.intOf(plane, "height") / 2);
            phone.set(plane, "shotPattern", 2);
            // shotPattern 2 with shotTimer 100 makes the single fireShots call fire, giving
            // exactly one bullet.
            phone.set(plane, "shotTimer", 100);
            phone.call(plane, "fireShots");
            assertEquals(1, bullets.size());
            assertEquals(aim[2], phone.intOf(plane, "frameIndex"));
            assertEquals(-Integer.signum(aim[0]), Integer.signum(phone.intOf(bullets.elementAt(0), "dx")));
        }
        bullets.removeAllElements();
    }

    @Test
    public void theFlameUnderAFighterTurningUpFlickersBetweenItsTwoPictures()
    {
        phone.set(cannon, "moveDir", 3);
        // One update with moveDir 3 comes first, then moveDir 1 for the two paints.
        phone.call(cannon, "update");
        phone.set(cannon, "moveDir", 1);
        Image image = Image.createImage(176, 220);
        int[] flame = new int[2];
        for(int paint = 0; paint < 2; paint++)
        {
            phone.call(cannon, "paint", image.getGraphics());
            // Each paint stores the pixel just below the fighter's bottom centre in its own slot,
            // flame[0] and then flame[1].
            image.getRGB(flame, paint, 1, phone.intOf(cannon, "x") + phone.intOf(cannon, "width") / 2, phone.intOf(cannon, "y") + phone.intOf(cannon, "height") + 1, 1, 1);
        }
        phone.set(cannon, "moveDir", 0);
        // The fighter is restored before the assertion, so a failure still leaves the shared
        // fighter placed.
        phone.call(cannon, "placeCannon");
        assertTrue(flame[0] != flame[1]);
    }

    @Test
    public void groundTargetsDriftWithTheMapAndEnemiesFireUpToTheBulletCap()
    {
        Object gun = phone.enemy(53, 40, 50);
        phone.call(gun, "updateMovement");
        // One movement step moves the type-53 target down by exactly scrollSpeed, the same drift
        // as the map.
        assertEquals(50 + phone.intOf(phone.game, "scrollSpeed"), phone.intOf(gun, "y"));

        Vector<?> bullets = (Vector<?>) phone.get(phone.game, "shots");
        bullets.removeAllElements();
        Object plane = phone.enemy(10, 40, 40);
        // fireInterval plus one steps give the type-10 plane exactly one shot.
        for(int tick = 0; tick <= phone.intOf(plane, "fireInterval"); tick++)
            phone.call(plane, "updateMovement");
        assertEquals(1, bullets.size());
        int cap = phone.intOf(phone.game, "maxBullets") - 10;
        assertTrue(cap > 0);
        while(bullets.size() < cap)
            phone.call(bullets, "add", phone.create("Bullet", phone.game, 0, 5, 5, 0, 0));
        // With the list filled to maxBullets minus 10, twice the interval adds no bullet, so that
        // is the cap for enemy fire.
        for(int tick = 0; tick <= 2 * phone.intOf(plane, "fireInterval"); tick++)
            phone.call(plane, "updateMovement");
        assertEquals(cap, bullets.size());
        bullets.removeAllElements();
    }

    @Test
    public void aLevelEndsOnlyPastItsMarkerWithNoTargetsAndALifeLeft()
    {
        // storyActive keeps the map and the waves still, so only the end test runs
        phone.set("GameCanvas", "storyActive", true);
        Vector<?> targets = (Vector<?>) phone.get(phone.game, "sprites");
        phone.call(targets, "addTarget", phone.enemy(1, 40, 40));
        phone.set("GameCanvas", "waveCleared", true);
        // A remaining target blocks the end; the next cases block it with no lives left, and then
        // with waveCleared off.
        phone.call(phone.game, "updateGame");
        assertFalse(phone.is("GameCanvas", "levelComplete"));

        targets.removeAllElements();
        phone.set("Cannon", "lives", 0);
        phone.call(phone.game, "updateGame");
        assertFalse(phone.is("GameCanvas", "levelComplete"));

        phone.set("Cannon", "lives", 1);
        phone.set("GameCanvas", "waveCleared", false);
        phone.call(phone.game, "updateGame");
        assertFalse(phone.is("GameCanvas", "levelComplete"));

        phone.set("GameCanvas", "waveCleared", true);
        // Only with every condition met does the level end, and ending clears waveCleared and
        // resets tickCount from 50 to 0.
        phone.set("GameCanvas", "tickCount", 50);
        phone.call(phone.game, "updateGame");
        assertTrue(phone.is("GameCanvas", "levelComplete"));
        assertFalse(phone.is("GameCanvas", "waveCleared"));
        assertEquals(0, phone.intOf("GameCanvas", "tickCount"));
        // Both flags are restored so later tests run the loop's normal paths.
        phone.set("GameCanvas", "levelComplete", false);
        phone.set("GameCanvas", "storyActive", false);
    }

    @Test
    public void gameAndNewGameMenusSwapTheirItemsInPlace()
    {
        List menu = (List) phone.get(phone.midlet, "mainMenu");
        String[] inGame = {"Resume Game", "Give up", "Key Guide", "Sounds: On", "About", "Exit Game"};
        String[] afterGame = {"New Game", "Key Guide", "Sounds: On", "About", "Exit Game", "High Scores"};
        // Two rounds show the swap replaces the items in place rather than adding to them.
        for(int round = 0; round < 2; round++)
        {
            phone.call(phone.midlet, "showGameMenu");
            assertArrayEquals(inGame, phone.items(menu));
            phone.call(phone.midlet, "showNewGameMenu");
            assertArrayEquals(afterGame, phone.items(menu));
        }
    }

    @Test
    public void orbitsFollowASmoothSine()
    {
        // A full turn is 256 steps: 0 gives a cosine of 255, and a sine of 255 at 64 and -255 at
        // 192.
        assertEquals(255, phone.call("GameCanvas", "cosValue", 0));
        assertEquals(255, phone.call("GameCanvas", "sinValue", 64));
        assertEquals(-255, phone.call("GameCanvas", "sinValue", 192));
        for(int angle = 0; angle < 255; angle++)
        {
            int step = (Integer) phone.call("GameCanvas", "sinValue", angle + 1) - (Integer) phone.call("GameCanvas", "sinValue", angle);
            // Neighbouring angles from 0 to 255 differ by at most 7; the wrap from 255 back to 0
            // is not checked.
            assertTrue("sine step at " + angle, Math.abs(step) <= 7);
        }
    }
}
