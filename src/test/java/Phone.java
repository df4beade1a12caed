/*
 * Starts the game inside the emulator without a window and gives tests a small API to play it and
 * inspect it. Every read, write and call goes through reflection on classes loaded by the MIDlet's
 * class loader. A String target means a static member of that named class; any other object means
 * that object's member. Input goes through DisplayAccess, with settle after each key or command so
 * state is read only once the event thread has handled it. Polling helpers wait with a deadline on
 * the game loop, and screen paints the game into an off-screen image so tests can look for colours
 * by row.
 */
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.List;
import javax.microedition.midlet.MIDlet;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;
import org.microemu.log.Logger;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

/**
 * Runs SkyHawk the way the emulator runs it, headless, and drives it like a player: keys and
 * commands go through the emulator's DisplayAccess. The game's own classes live in the MIDlet's
 * class loader, so its fields are read by name.
 */
public class Phone
{
    /**
     * These are the character codes of the keypad keys '1', '4', '5', '0', '*' and '#', the same
     * values as Canvas KEY_NUM1 and the others.
     */
    public static final int KEY_1 = 49, KEY_4 = 52, KEY_5 = 53, KEY_0 = 48, STAR = 42, POUND = 35;

    public final MIDlet midlet;
    public final DisplayAccess display;
    public final Object game;

    private Phone()
    {
        // This must run after Headless.main has started the MIDlet, since it reads the current
        // MIDlet from the bridge.
        midlet = MIDletBridge.getCurrentMIDlet();
        display = MIDletBridge.getMIDletAccess(midlet).getDisplayAccess();
        game = get(midlet, "gameView");
    }

    /** Starts the MIDlet; with waitForLoad, returns once its loading bar is full. */
    public static Phone start(boolean waitForLoad) throws Exception
    {
        // Removing the appenders silences the emulator's log during the runs.
        Logger.removeAllAppenders();
        Headless.main(new String[] {"--appclasspath", "target/classes", "SkyHawk"});
        Phone phone = new Phone();
        // The poll checks every 20 ms for up to 20 s until loadProgress equals loadTotal.
        if(waitForLoad)
            phone.waitUntil("loading done", 20000,
                    () -> phone.intOf("GameCanvas", "loadProgress") == phone.intOf("GameCanvas", "loadTotal"));
        return phone;
    }

    public Class<?> type(String name)
    {
        try
        {
            // Loading through the MIDlet's loader gives the same Class objects the running game
            // uses, so static fields read here are the game's own.
            return midlet.getClass().getClassLoader().loadClass(name);
        }
        catch(ClassNotFoundException e)
        {
            throw new AssertionError(e);
        }
    }

    private static Field field(Class<?> c, String name) throws NoSuchFieldException
    {
        // Walks up the superclass chain so inherited private fields are found; the first class
        // that declares the name wins, so a subclass field hides a same-named one above it.
        for(; c != null; c = c.getSuperclass())
            try
            {
                Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                return f;
            }
            catch(NoSuchFieldException e)
            {
            }
        throw new NoSuchFieldException(name);
    }

    /** A field of an object of the game, or a static field when target is a class name. */
    public Object get(Object target, String name)
    {
        try
        {
            if(target instanceof String)
                return field(type((String) target), name).get(null);
            Field f = field(target.getClass(), name);
            // A static field is read with a null receiver, so it can also be reached through any
            // instance, as tests do with the game object.
            return f.get(Modifier.isStatic(f.getModifiers()) ? null : target);
        }
        catch(Exception e)
        {
            throw new AssertionError(e);
        }
    }

    public int intOf(Object target, String name)
    {
        // A field that is not an Integer fails here with a ClassCastException, not an
        // AssertionError.
        return ((Integer) get(target, name)).intValue();
    }

    public boolean is(Object target, String name)
    {
        return ((Boolean) get(target, name)).booleanValue();
    }

    public void set(Object target, String name, Object value)
    {
        try
        {
            if(target instanceof String)
                field(type((String) target), name).set(null, value);
            else
                field(target.getClass(), name).set(target, value);
        }
        catch(Exception e)
        {
            throw new AssertionError(e);
        }
    }

    /** Calls the one method of that name on target (a class name for a static method). */
    public Object call(Object target, String name, Object... args)
    {
        Class<?> c = target instanceof String ? type((String) target) : target.getClass();
        for(; c != null; c = c.getSuperclass())
            for(Method m : c.getDeclaredMethods())
                if(m.getName().equals(name) && m.getParameterTypes().length == args.length)
                    try
                    {
                        m.setAccessible(true);
                        return m.invoke(target instanceof String ? null : target, args);
                    }
                    catch(Exception e)
                    {
                        // An exception thrown inside the called method arrives wrapped as an
                        // InvocationTargetException inside this AssertionError.
                        throw new AssertionError(e);
                    }
        throw new AssertionError("no method " + name);
    }

    /** A new object of a game class, through its one constructor that takes that many arguments. */
    public Object create(String className, Object... args)
    {
        // Only public constructors are searched, and unlike methods they are not made accessible.
        for(Constructor<?> k : type(className).getConstructors())
            if(k.getParameterTypes().length == args.length)
                try
                {
                    return k.newInstance(args);
                }
                catch(Exception e)
                {
                    throw new AssertionError(e);
                }
        throw new AssertionError("no constructor for " + className);
    }

    /** A key press and release, back once the emulator's event thread has handled both. */
    public void press(int keyCode) throws InterruptedException
    {
        // Press and release go back to back, so a held key has to be sent with keyPressed
        // directly, as PlayTest does.
        display.keyPressed(keyCode);
        display.keyReleased(keyCode);
        settle();
    }

    /**
     * Waits for the emulator's event thread to handle what is queued (keys, screen changes), and
     * then what those queued in turn.
     */
    public void settle() throws InterruptedException
    {
        // The first round waits for events already queued; the second waits for those they queued
        // in turn, such as a screen change made while a key was handled. Either round fails after
        // 5 s.
        for(int round = 0; round < 2; round++)
        {
            CountDownLatch handled = new CountDownLatch(1);
            display.getDisplay().callSerially(handled::countDown);
            assertTrue("events handled", handled.await(5, TimeUnit.SECONDS));
        }
    }

    public int fireKey()
    {
        // FIRE is a game action, so its key code is asked of the canvas rather than fixed.
        return ((Canvas) game).getKeyCode(Canvas.FIRE);
    }

    public Displayable current()
    {
        return display.getCurrent();
    }

    public String[] items(List list)
    {
        String[] items = new String[list.size()];
        for(int i = 0; i < items.length; i++)
            items[i] = list.getString(i);
        return items;
    }

    /** Picks an item of the list on screen, as the select key does. */
    public void pick(String label) throws InterruptedException
    {
        // The cast fails if the current screen is not a List.
        List list = (List) current();
        for(int i = 0; i < list.size(); i++)
            if(list.getString(i).equals(label))
            {
                list.setSelectedIndex(i, true);
                // Selecting the item and then sending SELECT_COMMAND is what the select key does
                // on a List.
                display.commandAction(List.SELECT_COMMAND, list);
                settle();
                return;
            }
        fail("no item " + label);
    }

    /** Gives a command of the MIDlet (yesCommand, noCommand, doneCommand, backCommand) to the screen. */
    public void command(String commandField) throws InterruptedException
    {
        // The command objects are read from the MIDlet's fields and handed to whatever screen is
        // current.
        display.commandAction((Command) get(midlet, commandField), current());
        settle();
    }

    public void waitUntil(String what, long millis, Callable<Boolean> condition) throws Exception
    {
        long end = System.currentTimeMillis() + millis;
        // The condition is checked at least once before any deadline test, and an exception it
        // throws ends the wait.
        while(!condition.call())
        {
            if(System.currentTimeMillis() > end)
                fail("timed out waiting for " + what);
            Thread.sleep(20);
        }
    }

    public void waitUntilField(Object target, String name, Object value, long millis) throws Exception
    {
        // The expected value is on the left, so a boxed Integer matches an int field; a Long would
        // never equal an Integer field.
        waitUntil(name + " = " + value, millis, () -> value.equals(get(target, name)));
    }

    /** From the title to the main menu: any key for the story, then FIRE. */
    public void toMenu() throws Exception
    {
        press(KEY_1);
        // The first key leads to state 16, and only then does FIRE open the menu.
        waitUntilField("GameCanvas", "screenState", 16, 2000);
        press(fireKey());
        assertTrue(current() == get(midlet, "mainMenu"));
    }

    /** New Game from the main menu, through the mission text, into level 1. */
    public void newGame() throws Exception
    {
        pick("New Game");
        // KEY_1 completes the typing of the mission text and FIRE dismisses it, as PlayTest step1
        // shows.
        press(KEY_1);
        press(fireKey());
        waitUntilField("GameCanvas", "storyActive", false, 3000);
    }

    /** Started, through the title and the menu, and into level 1. */
    public static Phone inLevelOne() throws Exception
    {
        Phone phone = start(true);
        phone.toMenu();
        phone.newGame();
        return phone;
    }

    public Object cannon()
    {
        return get("GameCanvas", "cannon");
    }

    /** A new enemy plane of the given type at x, y. */
    public Object enemy(int type, int x, int y)
    {
        // Only x, y and type vary; every other constructor argument is the same for each enemy
        // made here.
        return create("Enemy", game, ((Object[]) get(game, "enemyImages"))[2], null, x, y, 1, 0, type, 0);
    }

    /** A falling power-up of the given type (picture field named by image) over the fighter. */
    public Object powerUpOnFighter(int type, String image)
    {
        // Placed 2 px inside the fighter's corner so it overlaps at once; state 1 makes it live.
        Object bonus = create("PowerUp", intOf(cannon(), "x") + 2, intOf(cannon(), "y") + 2, 2, game, get(game, image), type);
        set(bonus, "state", 1);
        return bonus;
    }

    /** Flies an enemy plane into the fighter once it can be hit. */
    public void ramFighter() throws Exception
    {
        waitUntil("the fighter hittable", 5000, () -> intOf(cannon(), "state") == 1);
        Object enemy = enemy(1, intOf(cannon(), "x"), intOf(cannon(), "y"));
        call(get(game, "sprites"), "addTarget", enemy);
        // The wait ends when the enemy's state drops to 0, taken here as the collision having
        // happened.
        waitUntilField(enemy, "state", 0, 3000);
    }

    /** What the game surface shows now, painted the way the emulator paints it. */
    public int[] screen()
    {
        Image image = Image.createImage(176, 220);
        // The paint runs directly on the calling thread into a 176 by 220 image, the screen size
        // every pixel check assumes.
        call(game, "paint", image.getGraphics());
        int[] rgb = new int[176 * 220];
        image.getRGB(rgb, 0, 176, 0, 0, 176, 220);
        return rgb;
    }

    public static boolean shows(int[] screen, int color, int top, int bottom)
    {
        // The pixels are row-major, so rows 208 to 219 are indices 36608 to 38719; alpha is masked
        // off before comparing.
        for(int i = top * 176; i < bottom * 176; i++)
            if((screen[i] & 0xffffff) == color)
                return true;
        return false;
    }
}
