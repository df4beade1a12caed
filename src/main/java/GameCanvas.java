/*
 * Runs a vertically scrolling shooting game on a full-screen MIDP canvas, using the Nokia UI and
 * sound libraries. The constructor picks a layout and resource folder from the screen width and
 * starts a thread whose run loop paces frames, calls updateGame while screenState is 4, and
 * repaints. initGame loads the images from a masked archive, builds the sprite containers and
 * loads the sounds; resetGame and nextLevel then load each level's tile sheet and three-layer map.
 * During play the map scrolls upward into an off-screen buffer one tile row at a time, and marker
 * bytes read a few rows ahead of the view spawn waves, ground targets, banners and the level end.
 * Most state sits in public and static fields shared with the midlet and the sprite classes, and
 * screenState selects what paint and keyPressed do.
 */
import com.nokia.mid.sound.Sound;
import com.nokia.mid.ui.DirectGraphics;
import com.nokia.mid.ui.DirectUtils;
import com.nokia.mid.ui.FullCanvas;

import java.io.DataInputStream;
import java.io.InputStream;
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.TextField;

// GameCanvas.java -- main game surface

public class GameCanvas extends FullCanvas implements Runnable
{
    /**
     * Map tiles are 16 px square, and this unit also sets the map row height, the step by which
     * the back buffer shifts and the size of each tile-sheet cell.
     */
    private static final int TILE_SIZE = 16;
    private static final int SOUND_COUNT = 4;
    /**
     * frameCount counts passes of the run loop and makes the title prompt blink. frameDelay is the
     * least time in milliseconds between passes: 150, or 120 when deviceType is 1.
     */
    public int frameCount, frameDelay;
    /**
     * deviceType is set once by the constructor from the screen width and picks fonts, resource
     * folders, HUD layout and some wave speeds. gameWidth and gameHeight give the drawn play area,
     * which the fallback layout caps at 176 by 208.
     */
    public static int deviceType, gameWidth, gameHeight;
    /**
     * Prefix of every resource path. Each layout branch of the constructor picks one folder, so
     * the same short resource names load art sized for that screen.
     */
    public static String devicePath = "";
    public Font font;
    public static boolean soundEnabled;
    /**
     * The off-screen buffer is one tile taller than the view. drawGame draws it at tileOffsetY,
     * which runs from 0 to -15, so the extra row fills the bottom of the screen while the map
     * moves between tile rows.
     */
    private Image backBuffer;
    private Graphics backGraphics;
    private Image tileSheet;
    public Image explosion1, explosion2, powersImage, superImage, livesImage;
    public Image lifeImage, lifeBarImage, titleImage, levelImages[], wideBulletImage, specialBulletImage, pauseImage, gameOverImage, smallFontImage;
    public Image battleshipImage, weaponsImage, enemyImages[], gunImages[], bossImage;
    public int tileRows;
    /**
     * The tile sheet converted to 16-bit 444 RGB shorts, one per pixel, row after row at the
     * sheet's width. drawTiles copies 16 by 16 blocks straight out of it.
     */
    public short pixels[];
    public DirectGraphics directGraphics;
    // sine values scaled to 255; the cosine is read 64 entries further on
    private static final short[] sineTable = {0, 6, 12, 18, 25, 31, 37, 43, 49, 56, 62, 68, 74, 80, 86, 92, 97, 103, 109, 115,
            120, 126, 131, 136, 142, 147, 152, 157, 162, 167, 171, 176, 180, 185, 189, 193, 197, 201, 205, 209, 212,
            216, 219, 222, 225, 228, 231, 233, 236, 238, 240, 243, 244, 246, 248, 249, 251, 252, 253, 254, 254, 255,
            255, 255, 255, 255, 255, 255, 254, 254, 253, 252, 251, 249, 248, 246, 245, 243, 241, 238, 236, 234, 231,
            228, 225, 222, 219, 216, 213, 209, 205, 201, 198, 194, 189, 185, 181, 176, 172, 167, 162, 157, 152, 147,
            142, 137, 131, 126, 120, 115, 109, 104, 98, 92, 86, 80, 74, 68, 62, 56, 50, 44, 37, 31, 25, 19, 12, 6, 0,
            -5, -12, -18, -24, -30, -37, -43, -49, -55, -61, -67, -73, -79, -85, -91, -97, -103, -109, -114, -120, -125,
            -131, -136, -141, -147, -152, -157, -162, -166, -171, -176, -180, -185, -189, -193, -197, -201, -205, -208,
            -212, -215, -219, -222, -225, -228, -231, -233, -236, -238, -240, -242, -244, -246, -248, -249, -250, -252,
            -253, -254, -254, -255, -255, -255, -255, -255, -255, -255, -254, -254, -253, -252, -251, -249, -248, -246,
            -245, -243, -241, -239, -236, -234, -231, -228, -226, -223, -219, -216, -213, -209, -206, -202, -198, -194,
            -190, -185, -181, -177, -172, -167, -162, -158, -153, -148, -142, -137, -132, -126, -121, -115, -110, -104,
            -98, -92, -86, -81, -75, -69, -62, -56, -50, -44, -38, -32, -25, -19, -13, -7, 0, 5, 11, 18, 24, 30, 36, 42,
            49, 55, 61, 67, 73, 79, 85, 91, 97, 102, 108, 114, 119, 125, 130, 136, 141, 146, 151, 156, 161, 166, 171,
            175, 180, 184, 189, 193, 197, 201, 205, 208, 212, 215, 219, 222, 225, 228, 231, 233, 236, 238, 240, 242,
            244, 246, 248, 249, 250, 252, 253, 253, 254, 255, 255, 255};
    /**
     * Set by the constructor when the platform property starts with the model string it checks.
     * keyPressed then passes digit keys through keyCodesAlt and keyMapAlt.
     */
    public boolean is3650;
    /**
     * keyCodesAlt and keyMapAlt pair up by index, so a press of keyCodesAlt[i] is handled as
     * keyMapAlt[i]. For example, KEY_NUM5 becomes KEY_NUM8 (move down) and KEY_NUM1 becomes
     * KEY_NUM2 (move up).
     */
    public static final int[] keyCodesAlt = {KEY_NUM1, KEY_NUM2, KEY_NUM3, KEY_NUM4, KEY_NUM5, KEY_NUM6, KEY_NUM7,
            KEY_NUM8, KEY_NUM9, KEY_NUM0};
    public static final int[] keyMapAlt = {KEY_NUM2, KEY_NUM4, KEY_NUM4, KEY_NUM4, KEY_NUM8, KEY_NUM8, KEY_NUM7,
            KEY_NUM6, KEY_NUM6, KEY_NUM0};
    /**
     * initGame sets the sprite sizes and gameplay constants. level, killCount and score are
     * static, so other classes can read and change them without a canvas reference.
     */
    public static int rapidFireHeight, turnDelay, weaponPowerHeight, level = 0, killCount = 0, score = 0, explosionWidth, cooldown,
            explosionHeight, rapidFireWidth, bulletWidth, bulletHeight, wideBulletWidth, planeSpeed, extraLifeWidth, extraLifeHeight, weaponPowerWidth, waveSize;
    /**
     * Filled by loadIndex. dataOffset counts the index bytes that follow the entry-count byte, and
     * entrySizes and entryNames hold the packed entries in archive order.
     */
    public static int dataOffset;
    public static String archivePath;
    public static int[] entrySizes;
    public static String[] entryNames;
    public static int entryCount;
    /**
     * loadProgress over loadTotal sets how far the loading bar is filled. The title screen accepts
     * a key only once the two are equal.
     */
    public static int pendingKeyCount = 0, loadTotal = 31, loadProgress = 0;
    /**
     * Selects what paint and keyPressed do: 15 title and loading, 16 opening story scroll, 4 play,
     * 6 paused, 8 idle behind a menu or form, 14 high scores. The run loop advances the game only
     * in state 4.
     */
    public static int screenState = 0;
    public static int globalCount = 0, globalValue, maxEnemies = 0, tickCount = 0, spawnIndex = 0;
    /**
     * textTop, pageSize and scrollLines size the text pages for each layout. spawnCenterX and
     * spawnCenterY hold the ellipse centre of the most recent circle wave.
     */
    public static int textTop, pageSize, scrollLines, spawnCenterX, spawnCenterY;
    public static String globalText = new String();
    public static boolean globalFlag = true;
    /**
     * bonusFlag allows one extra-life drop per level. pendingMenu and gameFinished lead to the
     * name form, storyActive shows mission text instead of play, levelComplete runs the fly-out,
     * and waveCleared is raised by map event 60.
     */
    public static boolean bonusFlag = false, pendingMenu = false, waitingFinish = false, storyActive = false,
            levelComplete = false, waveCleared = false, gameFinished = false;
    public static boolean loadDone = false;
    public SkyHawk midlet;
    public static Cannon cannon = null;
    public TargetList sprites;
    /**
     * eventCode is the byte read each tick from column 0 of the event row ahead of the view.
     * textPulse runs from 0 to 16 and back to 0 to fade the wave banners.
     */
    public int eventCode, timeLimit, targetLimit, textPulse;
    public int difficulty;
    public BulletList shots;
    public boolean finishedFlag, pauseFlag, bootstrapped, paintedFlag, bossActive, waiting, autoFire, fromMenu;
    public int spawnDelay, fireAction, leftAction, rightAction, upAction, downAction, screenWidth, screenHeight;
    public int animCounterB, bonusCounter, waveTimer, timeLeft, extraCount;
    /**
     * In story mode, 0 means the mission text still has to be wrapped. After that it counts the
     * characters typed so far, plus one.
     */
    public int storyCharIndex;
    public static Random random = null;
    /**
     * Independent pickups. bonusB is the extra-life drop and bonusC the super drop; bonusA is
     * drawn and moved the same way whenever it is set. drawGame drops each one as soon as its
     * state is no longer 1.
     */
    public PowerUp bonusA, bonusB, bonusC;
    public Explosion explosions[];
    /**
     * explosionCursor is the next pool slot to reuse. It is also the number of slots that drawGame
     * paints, counted from slot 0.
     */
    public int explosionLimit, explosionCursor;
    public int lifeHeight;
    /**
     * Story typewriter state. storyTop is the first wrapped line on the page, storyCurLine the
     * line being typed (relative to storyTop), and storyOffset the characters already used by
     * finished lines. listTop is the first line of the page in drawTextScroll.
     */
    public int listTop, storyTop, storyCurLine, storyOffset;
    public boolean storyWaiting, textScrolling, mapReady;
    /**
     * boxProgress counts the animation frames of the message and scroll boxes and must be reset to
     * 0 before each new box. listCursor is the line drawTextScroll is revealing, and highlight is
     * its grey level.
     */
    public int boxProgress, listCursor, highlight, mapGroup;
    public int tileCols;
    /**
     * One level's map layers, each mapWidth by mapHeight bytes in row order. tileMapA holds tile
     * numbers with a flip bit and eventMap holds spawn markers; tileMapB is read from the file and
     * then released.
     */
    public byte tileMapA[], tileMapB[], eventMap[];
    /**
     * scrollY is the map y in pixels at the top of the buffer, and tileRow is its tile row.
     * lastTileRow lets scrollMap redraw only when the row changes. cannonKind records which cannon
     * image is loaded.
     */
    public int mapWidth, mapHeight, mapScrollX, tileRow, lastTileX, lastTileRow, cannonKind;
    /**
     * One row per level. Field [0] divided by 100 gives the tile-sheet group (1 to 3); field [1]
     * is the cannon image kind, which setupLevel compares with cannonKind.
     */
    public int levelTable[][];
    /**
     * tileOffsetY is minus the pixel offset of scrollY inside its tile row, from 0 down to -15.
     */
    public int fillColor, scrollY, scrollSpeed, tileOffsetX, tileOffsetY;
    public static Vector textLines;
    /**
     * The *Got flags are raised when pickups are collected. The *New flags are reset by resetGame,
     * so each pickup message appears at most once per game.
     */
    public boolean extraLifeGot, powerGot, doubleFireGot, powerNew, extraLifeNew, doubleFireNew;
    public boolean hudShown, gameOverPending;
    public String messageText = "";
    public int messageTime;
    public Form nameForm;
    public TextField nameField;
    public HighScores scores;
    public int scoreSaved, previousScreen;
    public Thread gameThread;
    public boolean needsRedraw = false;
    // Enemy.fireShots keeps 10 of these in reserve for one volley, so 20 enemy bullets fly at most.
    public int maxBullets = 30;
    public int lastFireTick;
    public boolean restarting;
    private int counter = 0;
    public int initWidth;
    public int initHeight;
    public static Sound sounds[];
    /**
     * Both lists hold the same names; loadSounds reads soundFilesE1 only when deviceType is 1.
     */
    public static final String[] soundFilesE1 = {"/splash.ott", "/bomb.ott", "/shoot.ott", "/endlevel.ott"};
    public static final String[] soundFiles = {"/splash.ott", "/bomb.ott", "/shoot.ott", "/endlevel.ott"};
    public static final int[] soundSizes = {4000, 8000, 3000};

    /**
     * Runs on the thread the constructor starts. It waits 500 ms, has the midlet build its UI,
     * then loops forever pacing frames and repainting. serviceRepaints blocks until paint returns,
     * so the pause calls inside paint and drawGame stretch the frame as well.
     */
    public void run()
    {
        frameCount = 0;
        long lastFrameTime = 0L;
        frameDelay = 150;
        if(deviceType == 1)
            frameDelay = 120;
        pause(500L);
        midlet.buildUi();
        do
        {
            frameCount++;
            // Waits by yielding rather than sleeping, so the next pass starts as soon as
            // frameDelay has passed. At 150 ms that caps the loop at about 6.6 passes per second.
            do
            {
                Thread.yield();
                long now = System.currentTimeMillis();
                if(now - lastFrameTime >= frameDelay)
                    break;
            } while(true);
            // Taken at the start of the frame, so the time spent in updateGame and paint counts
            // toward the next wait.
            lastFrameTime = System.currentTimeMillis();
            if(screenState == 4)
            {
                updateGame();
                // Automatic fire comes every 4th tick with autoFire and every 2nd tick while
                // rapidFire is on. tickCount only advances in updateGame's play branch, and the
                // story and game-end states are excluded here.
                if(!storyActive && !gameFinished && (autoFire && tickCount % 4 == 0 || Cannon.rapidFire && tickCount % 2 == 0))
                {
                    if(Cannon.rapidFire)
                    {
                        // Each rapid shot costs 2 from the timer, so a timer of 20 lasts 10 shots,
                        // one every second tick.
                        Cannon.rapidFireTimer -= 2;
                        if(Cannon.rapidFireTimer <= 0)
                            Cannon.rapidFire = false;
                    }
                    cannon.firing = true;
                }
            }
            // Game over as seen from the loop: the name form gets its done command and is shown,
            // and the state moves to 8 before this frame repaints.
            if(pendingMenu)
            {
                nameForm.addCommand(midlet.doneCommand);
                midlet.display.setCurrent(nameForm);
                midlet.showNewGameMenu();
                screenState = 8;
                pendingMenu = false;
            }
            // The high-score screen is painted twice per pass. drawScores empties the name field
            // after storing it, so the second paint adds no entry.
            if(screenState == 14)
            {
                repaint();
                serviceRepaints();
            }
            // Pause and menu states add 200 ms per pass, which slows the loop while nothing moves.
            if(screenState == 6 || screenState == 8)
                pause(200L);
            repaint();
            serviceRepaints();
        } while(true);
    }

    /**
     * Chooses a layout from the canvas width. Widths 176, 128, 96 and 101 have their own branches
     * (96 and 101 split on colour support), 120 by 160 has one, and every other size takes the
     * fallback. It then loads the title image, makes the back buffer, fills levelTable and starts
     * the loop thread in state 15.
     */
    public GameCanvas(SkyHawk skyhawk)
    {
        needsRedraw = false;
        counter = 0;
        midlet = skyhawk;
        initWidth = getWidth();
        initHeight = getHeight();
        if(initWidth == 176)
        {
            gameWidth = initWidth;
            gameHeight = initHeight;
            deviceType = 1;
            // pageSize is the number of lines per drawTextScroll page, scrollLines the number of
            // lines per story page, and textTop the y offset of the story text.
            pageSize = 12;
            scrollLines = 10;
            textTop = 10;
            devicePath = "/7650";
            // Only platform strings longer than 9 characters are compared, so substring never runs
            // past the end of a short name.
            String s = System.getProperty("microedition.platform");
            if(s.length() > 9 && s.substring(0, 9).equals("Nokia3650"))
                is3650 = true;
        } else
        if(initWidth == 128)
        {
            gameWidth = initWidth;
            gameHeight = initHeight;
            deviceType = 2;
            pageSize = 8;
            scrollLines = 6;
            textTop = 10;
            devicePath = "/7210";
        } else
        if(initWidth == 128 && initHeight == 126)
        {
            gameWidth = initWidth;
            gameHeight = initHeight;
            deviceType = 2;
            pageSize = 6;
            textTop = 10;
            devicePath = "/7210";
        } else
        if(initWidth == 96)
        {
            gameWidth = initWidth;
            gameHeight = initHeight;
            // Colour and monochrome displays of the same width get different page sizes and
            // folders.
            if(midlet.display.isColor())
            {
                deviceType = 4;
                pageSize = 4;
                scrollLines = 3;
                textTop = 6;
                devicePath = "/3510";
            } else
            {
                deviceType = 5;
                pageSize = 6;
                scrollLines = 6;
                textTop = 10;
                devicePath = "/6310";
            }
        } else
        if(initWidth == 101)
        {
            gameWidth = initWidth;
            gameHeight = initHeight;
            if(midlet.display.isColor())
            {
                deviceType = 4;
                pageSize = 4;
                scrollLines = 3;
                textTop = 6;
                devicePath = "/S55";
            } else
            {
                deviceType = 5;
                pageSize = 6;
                scrollLines = 6;
                textTop = 10;
                devicePath = "/6310";
            }
        } else
        if(initWidth == 120 && initHeight == 160)
        {
            pageSize = 12;
            scrollLines = 10;
            textTop = 10;
            gameWidth = initWidth;
            gameHeight = initHeight;
            deviceType = 3;
            devicePath = "/T720";
        } else
        {
            pageSize = 12;
            scrollLines = 10;
            textTop = 10;
            // Fallback for other screens: the play area is the screen, capped at 176 by 208.
            gameWidth = Math.min(initWidth, 176);
            gameHeight = Math.min(initHeight, 208);
            deviceType = 3;
            devicePath = "/T720";
        }
        if(deviceType == 1)
            font = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_LARGE);
        else
            font = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL);
        // Load failures are swallowed here, leaving titleImage null.
        try
        {
            if(deviceType == 2)
                titleImage = loadImage(devicePath + "/gq");
            else
                titleImage = loadImage(devicePath + "/og");
        }
        catch(Exception exception) { }
        if(backGraphics == null)
        {
            backBuffer = Image.createImage(gameWidth, gameHeight + 16);
            backGraphics = backBuffer.getGraphics();
            backGraphics.setClip(0, 0, gameWidth, gameHeight + 16);
        }
        textLines = new Vector();
        // setupLevel reads row level-1, so level 1 uses row 0. Rows 8 and 9 hold the same values.
        levelTable = new int[10][3];
        levelTable[0][0] = 101;
        levelTable[0][1] = 0;
        levelTable[0][2] = 160;
        levelTable[1][0] = 102;
        levelTable[1][1] = 0;
        levelTable[1][2] = 3688786;
        levelTable[2][0] = 103;
        levelTable[2][1] = 0;
        levelTable[2][2] = 3688786;
        levelTable[3][0] = 204;
        levelTable[3][1] = 1;
        levelTable[3][2] = 3951928;
        levelTable[4][0] = 205;
        levelTable[4][1] = 1;
        levelTable[4][2] = 3951928;
        levelTable[5][0] = 206;
        levelTable[5][1] = 1;
        levelTable[5][2] = 3951928;
        levelTable[6][0] = 307;
        levelTable[6][1] = 3;
        levelTable[6][2] = 3951928;
        levelTable[7][0] = 308;
        levelTable[7][1] = 3;
        levelTable[7][2] = 3951928;
        levelTable[8][0] = 309;
        levelTable[8][1] = 3;
        levelTable[8][2] = 0;
        levelTable[9][0] = 309;
        levelTable[9][1] = 3;
        levelTable[9][2] = 0;
        mapScrollX = tileRow = lastTileX = lastTileRow = tileOffsetX = tileOffsetY = 0;
        scrollSpeed = 2;
        mapReady = false;
        // mapGroup 0 matches no group, since every group in levelTable is 1 or more, so the first
        // setupLevel always loads a tile sheet.
        mapGroup = 0;
        // The thread starts last, after every field the title paint reads has been set.
        screenState = 15;
        if(gameThread == null)
        {
            gameThread = new Thread(this);
            gameThread.start();
        }
    }

    /**
     * Resets per-game sizes and flags, then loads packed images, builds the sprite objects, the
     * name form and the sounds. loadImages must run before createObjects, because createObjects
     * passes the explosion and bullet images to the shared setters.
     */
    public void initGame()
    {
        explosionHeight = 15;
        explosionWidth = 15;
        bulletWidth = 3;
        bulletHeight = 5;
        wideBulletWidth = 3;
        planeSpeed = 5;
        extraLifeWidth = 9;
        extraLifeHeight = 10;
        weaponPowerWidth = 15;
        weaponPowerHeight = 14;
        rapidFireWidth = 15;
        rapidFireHeight = 13;
        turnDelay = 9;
        cooldown = 10;
        // The formation waves 13 to 15 use 9 enemies on deviceType 4 screens and 15 elsewhere.
        if(deviceType == 4)
            waveSize = 9;
        else
            waveSize = 15;
        waiting = false;
        sprites = null;
        difficulty = 0;
        spawnDelay = 100;
        bonusA = bonusB = bonusC = null;
        gameOverPending = false;
        finishedFlag = false;
        bossActive = false;
        pauseFlag = false;
        storyCharIndex = 0;
        hudShown = false;
        bootstrapped = true;
        animCounterB = bonusCounter = extraCount = 0;
        random = new Random();
        screenWidth = getWidth();
        screenHeight = getHeight();
        // The game actions are kept in fields, and keyPressed compares key presses against these
        // fields.
        fireAction = FIRE;
        leftAction = LEFT;
        rightAction = RIGHT;
        upAction = UP;
        downAction = DOWN;
        loadImages();
        createObjects();
        nameForm = new Form(TextResources.newHighScore);
        // The name field holds at most 3 characters.
        nameField = new TextField(TextResources.nameHint, null, 3, TextField.ANY);
        nameForm.append(nameField);
        nameForm.setCommandListener(midlet);
        // The high-score table is created once and kept across later initGame calls.
        if(scores == null)
            scores = new HighScores();
        loadSounds();
    }

    /**
     * Starts the loop thread if none exists, then replaces the target list, cannon, bullet list
     * and explosion pool. The image setters read the image fields, so the images must already be
     * loaded.
     */
    public void createObjects()
    {
        if(gameThread == null)
        {
            gameThread = new Thread(this);
            gameThread.start();
        }
        sprites = new TargetList(this);
        cannon = new Cannon(this);
        shots = new BulletList(this);
        Explosion.setImages(explosion1, explosion2);
        Bullet.setImages(weaponsImage, wideBulletImage, specialBulletImage);
        // A fixed pool of 20 explosions is allocated here once. addExplosion reuses the slots in
        // turn instead of allocating during play.
        explosionLimit = 20;
        explosions = new Explosion[explosionLimit];
        for(int l = 0; l < explosionLimit; l++)
            explosions[l] = new Explosion();
    }

    /**
     * Starts a new game. It clears score, kills and pickup flags, restores the first cannon image
     * and empties the rapid-fire timer, then nextLevel moves level from 0 to 1 and loads that
     * level's map.
     */
    public void resetGame()
    {
        level = 0;
        tickCount = 0;
        autoFire = true;
        levelComplete = gameFinished = powerGot = extraLifeGot = doubleFireGot = false;
        // Setting the *New flags true lets each pickup message show once during this game.
        powerNew = extraLifeNew = doubleFireNew = true;
        killCount = score = 0;
        bonusFlag = pendingMenu = false;
        cannon.startGame();
        Particle.updateSpeed();
        resetShots();
        clearExplosions();
        bonusA = bonusB = null;
        // The mission text plays before any movement; updateGame skips scrolling and spawning
        // while storyActive is set.
        storyActive = true;
        cannonKind = 0;
        try
        {
            if(cannon != null)
            {
                Cannon.rapidFireTimer = 0;
                // The old image is released before the new one loads, so both are never held at
                // once.
                cannon.cannonImages[0] = null;
                cannon.cannonImages[0] = loadImage(devicePath + "/je");
            }
        }
        catch(Exception exception) { }
        nextLevel();
    }

    /**
     * Advances level and sets it up. setupLevel loads the graphics and map for index level-1, then
     * the switch sets difficulty, target count, enemy limit and time limit. Any level above 10
     * uses the default values.
     */
    public void nextLevel()
    {
        level++;
        spawnIndex = 0;
        bonusFlag = waveCleared = bossActive = pauseFlag = waitingFinish = false;
        storyCharIndex = 0;
        if(cannon != null)
            Cannon.weaponType = 0;
        // setupLevel takes a zero-based index, so level 1 reads levelTable[0] and loads map 1.
        setupLevel(level - 1);
        switch(level)
        {
        case 1:
            difficulty = 0;
            targetLimit = 8;
            maxEnemies = 6;
            timeLimit = 60;
            break;

        case 2:
            difficulty = 1;
            targetLimit = 12;
            maxEnemies = 7;
            timeLimit = 65;
            break;

        case 3:
            difficulty = 1;
            targetLimit = 16;
            maxEnemies = 8;
            timeLimit = 60;
            break;

        case 4:
            difficulty = 1;
            targetLimit = 16;
            maxEnemies = 10;
            timeLimit = 50;
            break;

        case 5:
            difficulty = 1;
            targetLimit = 20;
            maxEnemies = 12;
            timeLimit = 50;
            break;

        case 6:
            difficulty = 2;
            targetLimit = 20;
            maxEnemies = 14;
            timeLimit = 60;
            break;

        case 7:
            difficulty = 2;
            targetLimit = 20;
            maxEnemies = 15;
            timeLimit = 55;
            break;

        case 8:
            difficulty = 2;
            targetLimit = 20;
            maxEnemies = 15;
            timeLimit = 55;
            break;

        case 9:
            difficulty = 2;
            targetLimit = 20;
            maxEnemies = 16;
            timeLimit = 50;
            break;

        case 10:
            difficulty = 2;
            targetLimit = 20;
            maxEnemies = 16;
            timeLimit = 50;
            break;

        default:
            difficulty = 0;
            targetLimit = 20;
            maxEnemies = 16;
            timeLimit = 50;
            break;
        }
        if(timeLimit < 20)
            timeLimit = 20;
        // deviceType 4 halves the target count, so 20 becomes 10. Difficulty is capped at 10
        // because spawnWave adds it to enemy speeds.
        if(deviceType == 4)
            targetLimit /= 2;
        timeLeft = timeLimit;
        waveTimer = eventCode = 0;
        if(difficulty > 10)
            difficulty = 10;
        // Removes enemies and shots left from the previous level and restarts the explosion pool
        // at slot 0. gc runs once the sheet and map loads are done.
        sprites.reset();
        shots.clear();
        explosionCursor = 0;
        System.gc();
    }

    public void hideNotify()
    {
        repaint();
    }

    /**
     * The bar starts a quarter of the width in, spans half the width at three quarters of the
     * height, and fills loadWidth/loadTotal of that span. On a 128 px screen xMargin is 32, the
     * bar is 64 px wide, and 13 of 31 fills 26 px.
     */
    private void drawLoadBar(Graphics g, int loadWidth)
    {
        int xMargin = getWidth() / 4;
        int yMargin = getHeight() / 4;
        Font f;
        if(font != null)
            f = font;
        else
            f = Font.getDefaultFont();
        g.setFont(f);
        String label = TextResources.loading;
        g.setColor(255, 255, 255);
        g.fillRoundRect(xMargin, 3 * yMargin, 2 * xMargin, 6, 10, 10);
        g.setColor(255, 0, 0);
        if(deviceType == 1)
            g.drawString(label, 2 * xMargin, (3 * yMargin) - 20, 17);
        else
            g.drawString(label, 2 * xMargin, (3 * yMargin) - 10, 17);
        g.fillRoundRect(xMargin, 3 * yMargin, (2 * xMargin * loadWidth) / loadTotal, 6, 10, 10);
        // The rounded fill shapes the left end and this rectangle squares off the fill from 10 px
        // in. At low progress its width is zero or negative, and MIDP then draws nothing.
        g.fillRect(xMargin + 10, 3 * yMargin, ((2 * xMargin * loadWidth) / loadTotal) - 10, 6);
        g.setColor(0, 255, 255);
        g.drawRoundRect(xMargin, 3 * yMargin, 2 * xMargin, 6, 10, 10);
        g.setColor(255, 255, 255);
        // Five tick marks, one at each fifth of the bar; the last falls on its right edge.
        for(int tickIdx = 0; tickIdx < 5; tickIdx++)
        {
            int posX = (xMargin + (((tickIdx + 1) * 2 * xMargin) / 5));
            int topY = 3 * yMargin;
            g.drawLine(posX, topY + 1, posX, topY + 5);
        }
    }

    /**
     * Dispatches on screenState. States 15 and 16 draw over the whole canvas and return early; the
     * others clip to the screen first. Any exception is swallowed, leaving that frame partly
     * drawn.
     */
    public void paint(Graphics g)
    {
        try
        {
            if(screenState == 15)
            {
                int titleX = (gameWidth - titleImage.getWidth()) / 2;
                int titleY = (gameHeight - titleImage.getHeight()) / 2;
                g.drawImage(titleImage, titleX, titleY, 20);
                g.setColor(0, 0, 0);
                // Clears the whole canvas and redraws the title centred on the full screen size,
                // not on the play area.
                g.fillRect(0, 0, initWidth, initHeight);
                g.setClip(0, 0, initWidth, initHeight);
                g.drawImage(titleImage, (initWidth - titleImage.getWidth()) / 2, (initHeight - titleImage.getHeight()) / 2, 20);
                if(loadTotal > loadProgress)
                    drawLoadBar(g, loadProgress);
                if(loadTotal == loadProgress)
                {
                    g.setColor(0xff0000);
                    Font loadFont;
                    if(font != null)
                        loadFont = font;
                    else
                        loadFont = Font.getDefaultFont();
                    g.setFont(loadFont);
                    String pressMsg = "Press any key";
                    // Blinks by drawing only on even frames.
                    if(frameCount % 2 == 0)
                        g.drawString(pressMsg, (initWidth - loadFont.stringWidth(pressMsg)) / 2, 3 * initHeight / 4, 20);
                }
                paintedFlag = false;
                return;
            }
            if(screenState == 16)
            {
                drawTextScroll(g, true);
                paintedFlag = false;
                return;
            }
            g.setClip(0, 0, screenWidth, screenHeight);
            switch(screenState)
            {
            case 0:
                // State 0 plays sound 0 on each paint; playSound does not restart a sound that is
                // still playing.
                playSound(0);
                break;

            case 4:
                drawGame(g);
                break;

            case 6:
                if(deviceType == 1)
                    g.drawImage(pauseImage, gameWidth / 2, gameHeight / 2, 3);
                else
                {
                    g.setColor(0, 0, 150);
                    Font oldFont = g.getFont();
                    g.setFont(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_LARGE));
                    g.drawString(TextResources.pause, screenWidth / 2, screenHeight / 2, 17);
                    g.setFont(oldFont);
                }
                break;

            case 8:
                // States 8 and 14 sleep inside paint, and the run loop waits for that through
                // serviceRepaints.
                pause(200L);
                break;

            case 14:
                drawScores(g);
                pause(200L);
                break;
            }
        }
        catch(Exception exception) { }
    }

    /**
     * Loads the tile sheet for a group and converts it into pixels. The sheet is drawn onto a
     * mutable image first, because the DirectGraphics used for getPixels is taken from that
     * image's Graphics. Each intermediate is released with gc in between, since the sheet, its
     * copy and the array overlap in memory. A group outside 1 to 3 keeps the previous sheet.
     */
    public void loadLevelImages(int levelGroup)
    {
        levelImages = null;
        System.gc();
        try
        {
            if(levelGroup == 1)
                tileSheet = loadImage(devicePath + "/qi");
            else
            if(levelGroup == 2)
                tileSheet = loadImage(devicePath + "/pu");
            else if(levelGroup == 3)
                tileSheet = Image.createImage(devicePath + "/icons3.png");
            // A 128 by 64 sheet, for example, gives 8 columns and 4 rows of tiles.
            tileCols = tileSheet.getWidth() / TILE_SIZE;
            tileRows = tileSheet.getHeight() / TILE_SIZE;
        }
        catch(Exception exception) { }
        pixels = null;
        System.gc();
        Image tempImage = Image.createImage(tileSheet.getWidth(), tileSheet.getHeight());
        Graphics tempGfx = tempImage.getGraphics();
        tempGfx.drawImage(tileSheet, 0, 0, 20);
        tileSheet = null;
        System.gc();
        DirectGraphics directGfx = DirectUtils.getDirectGraphics(tempGfx);
        pixels = new short[tempImage.getHeight() * tempImage.getWidth()];
        // 444 is the DirectGraphics type for 16-bit RGB with 4 bits per channel, the same type
        // drawTiles passes to drawPixels.
        directGfx.getPixels(pixels, 0, tempImage.getWidth(), 0, 0, tempImage.getWidth(), tempImage.getHeight(), 444);
        tempImage = null;
    }

    /**
     * Reads the map file. Each level is stored as a width byte, a height byte and then three
     * layers of mapWidth*mapHeight bytes in the order tileMapA, tileMapB, eventMap. The maps of
     * earlier levels are read and thrown away to reach the wanted one. The view is then placed at
     * the bottom of the map.
     */
    public void loadLevelMap(int level)
    {
        tileMapA = null;
        tileMapB = tileMapA;
        eventMap = tileMapA;
        System.gc();
        byte mapWidthByte[] = new byte[1];
        byte mapHeightByte[] = new byte[1];
        byte osTile[] = new byte[1];
        int mapW = 0;
        int mapH = 0;
        try
        {
            InputStream inStream = getClass().getResourceAsStream(devicePath + "/ll");
            // skip the maps of the earlier levels
            for(int l = 1; l < level; l++)
            {
                inStream.read(mapWidthByte, 0, 1);
                inStream.read(mapHeightByte, 0, 1);
                mapWidth = mapWidthByte[0];
                mapHeight = mapHeightByte[0];
                // Java bytes are signed, so a stored 200 reads as -56 and adding 256 restores 200.
                // Maps can be up to 255 tiles in each direction.
                if(mapWidth < 0)
                    mapWidth += 256;
                if(mapHeight < 0)
                    mapHeight += 256;
                int mapSize = mapWidth * mapHeight;
                tileMapA = new byte[mapSize];
                tileMapB = new byte[mapSize];
                eventMap = new byte[mapSize];
                inStream.read(tileMapA, 0, mapSize);
                inStream.read(tileMapB, 0, mapSize);
                inStream.read(eventMap, 0, mapSize);
                tileMapA = tileMapB = eventMap = null;
                System.gc();
            }

            inStream.read(mapWidthByte, 0, 1);
            inStream.read(mapHeightByte, 0, 1);
            mapWidth = mapWidthByte[0];
            mapHeight = mapHeightByte[0];
            if(mapWidth < 0)
                mapWidth += 256;
            if(mapHeight < 0)
                mapHeight += 256;
            int mapSize = mapWidth * mapHeight;
            tileMapA = new byte[mapSize];
            tileMapB = new byte[mapSize];
            eventMap = new byte[mapSize];
            inStream.read(tileMapA, 0, mapSize);
            inStream.read(tileMapB, 0, mapSize);
            inStream.read(eventMap, 0, mapSize);
            // Only tileMapA and eventMap are kept after loading.
            tileMapB = null;
            System.gc();
            inStream.close();
        }
        catch(Exception exception) { }
        // The view starts one tile above the bottom of the map. With mapHeight 100 and gameHeight
        // 208, scrollY is 1600 - 208 - 16 = 1376, tileRow is 86 and tileOffsetY is 0.
        scrollY = mapHeight * TILE_SIZE - gameHeight - TILE_SIZE;
        mapScrollX = 0;
        tileRow = scrollY / TILE_SIZE;
        lastTileX = 0;
        lastTileRow = tileRow;
        tileOffsetX = 0;
        tileOffsetY = (scrollY - tileRow * TILE_SIZE) * -1;
    }

    /**
     * Splits text into lines no wider than wrapWidth, measured in the small size of the current
     * font's face and style, and replaces buffer's contents. wordStart marks the last break that
     * still fits and pos the start of the current line. Each pass extends the candidate line to
     * the next space, and emits the line when the candidate overflows or the text ends.
     */
    public void wrapText(Vector buffer, String text, int wrapWidth)
    {
        Font textFont = Font.getFont(font.getFace(), font.getStyle(), Font.SIZE_SMALL);
        buffer.removeAllElements();
        int wordStart = 0;
        int pos = 0;
        while(pos <= text.length())
        {
            int spaceIndex = text.indexOf(" ", wordStart + 1);
            String word;
            if(spaceIndex < 0)
            {
                // With no space left, the candidate runs to the end. Using length+1 as the break
                // makes pos exceed the length once the last line is out, which ends the loop.
                spaceIndex = text.length() + 1;
                word = text.substring(pos);
            } else
            {
                word = text.substring(pos, spaceIndex);
            }
            // Worked case: "AB CD EF" where only "AB CD" fits. The break grows to 2, then 5; the
            // full string overflows, so "AB CD" is emitted and pos becomes 5. The rest, " EF",
            // fits and ends the text, so it is emitted with its leading space. Because later lines
            // keep that space, the line lengths add up to the text length, which drawGame's
            // typewriter relies on.
            if(textFont.stringWidth(word) >= wrapWidth || spaceIndex > text.length())
            {
                if(textFont.stringWidth(word) < wrapWidth)
                    wordStart = spaceIndex;
                if(wordStart > text.length())
                    buffer.addElement(text.substring(pos));
                else
                    buffer.addElement(text.substring(pos, wordStart));
                pos = wordStart;
            } else
            {
                wordStart = spaceIndex;
            }
        }
    }

    /**
     * Draws a rounded box: a 2 px border in borderCol and a body in fillCol. The clip is reset to
     * the play area afterwards, so later drawing is not held inside the box.
     */
    private void fillBox(Graphics gfx, int x, int y, int w, int h, int borderCol, int fillCol)
    {
        gfx.setClip(x, y, w, h);
        gfx.setColor(borderCol);
        gfx.fillRoundRect(x, y, w, h, 5, 5);
        gfx.setColor(fillCol);
        gfx.fillRoundRect(x + 2, y + 2, w - 4, h - 4, 5, 5);
        gfx.setClip(0, 0, gameWidth, gameHeight);
    }

    /**
     * Centred pop-up box for the given lines. With slideUp, the box widens from the centre as
     * boxProgress goes from 0 to 5, each call sleeps 100 ms, and the text appears once boxProgress
     * reaches 10. Without slideUp, a fixed box is drawn at the bottom and the text appears at
     * once.
     */
    public void drawMessage(Graphics gfx, boolean slideUp, String lines[])
    {
        int maxTextW = 0;
        int totalH = 20 * lines.length;
        Font oldFont = gfx.getFont();
        gfx.setFont(Font.getFont(oldFont.getFace(), oldFont.getStyle(), Font.SIZE_SMALL));
        gfx.setClip(0, 0, gameWidth, gameHeight);
        int lineIdx;
        for(lineIdx = 0; lineIdx < lines.length; lineIdx++)
        {
            if(oldFont.stringWidth(lines[lineIdx]) > maxTextW)
                maxTextW = oldFont.stringWidth(lines[lineIdx]);
        }

        if(slideUp)
        {
            int widthStep;
            if(boxProgress < 6)
                widthStep = boxProgress;
            else
                widthStep = 5;
            // Width is widthStep*(maxTextW+8)/5 and the left edge is the centre minus half of it.
            // For maxTextW 80 at step 2, the box is 35 px wide and starts 17 px left of the
            // centre.
            int boxXStart = gameWidth / 2 - (widthStep * (maxTextW + 8)) / 10;
            int boxYStart = gameHeight / 2 - totalH / 2;
            fillBox(gfx, boxXStart, boxYStart, (widthStep * (maxTextW + 8)) / 5, totalH, 0, 0xffffff);
            pause(100L);
        } else
        if(!slideUp)
        {
            int boxW = maxTextW + 8;
            int boxX = gameWidth / 2 - boxW / 2;
            // This works out to gameHeight - 63, so the 63 px box ends at the bottom of the play
            // area.
            int boxY = (116 + gameHeight) - 129 - 50;
            fillBox(gfx, boxX, boxY, boxW, 63, 0, 0xffffff);
        }
        if(boxProgress < 10)
            boxProgress++;
        if(boxProgress >= 10 || !slideUp)
        {
            for(lineIdx = 0; lineIdx < lines.length; lineIdx++)
            {
                gfx.setClip(0, 0, gameWidth, gameHeight);
                gfx.setColor(0);
                // Lines are 14 px apart, starting 8 px below the top of a box that is 20 px tall
                // per line.
                gfx.drawString(lines[lineIdx], gameWidth / 2, gameHeight / 2 - totalH / 2 + 8 + 14 * lineIdx, 17);
            }

        }
        // lineIdx equals lines.length here, so textScrolling is cleared when the wrapped-text
        // buffer holds no more lines than this message.
        if(lineIdx >= textLines.size())
            textScrolling = false;
        gfx.setFont(oldFont);
    }

    /**
     * Draws a full-height text page. With slideUp, a black box with a white border rises from the
     * bottom as boxProgress goes 0 to 10, at 50 ms per call, and text starts at 16. The line at
     * listCursor brightens from black to white in steps of 30 every 100 ms, earlier lines on the
     * page are white, and after pageSize lines it waits a second and turns the page.
     */
    public void drawTextScroll(Graphics gfx, boolean slideUp)
    {
        int boxH = gameHeight;
        Font oldFont = gfx.getFont();
        gfx.setFont(Font.getFont(oldFont.getFace(), oldFont.getStyle(), Font.SIZE_SMALL));
        gfx.setClip(0, 0, gameWidth, gameHeight);
        if(slideUp)
        {
            int step;
            if(boxProgress < 11)
                step = boxProgress;
            else
                step = 10;
            // Top is (10-step)*boxH/10 and height is step*boxH/10. With step 3 and a height of
            // 208, the box is 62 px tall starting at y 145.
            fillBox(gfx, 0, ((10 - step) * boxH) / 10, gameWidth, (step * boxH) / 10, 0xffffff, 0);
            pause(50L);
        } else
        if(!slideUp)
        {
            int step = 10;
            fillBox(gfx, 0, ((10 - step) * boxH) / 10, gameWidth, (step * boxH) / 10, 0xffffff, 0);
        }
        if(boxProgress < 16)
            boxProgress++;
        if((boxProgress >= 16 || !slideUp) && listCursor >= listTop && listCursor <= listTop + pageSize)
        {
            for(int line = listTop; line < listTop + pageSize; line++)
            {
                gfx.setClip(0, 0, gameWidth, gameHeight);
                if(line == listCursor && listCursor < listTop + pageSize && line < textLines.size())
                {
                    gfx.setColor(highlight, highlight, highlight);
                    String lineText = (String)textLines.elementAt(line);
                    gfx.drawString(lineText, gameWidth / 2, 8 + 14 * (line - listTop), 17);
                } else
                if(line < listCursor && line < textLines.size())
                {
                    gfx.setColor(0xffffff);
                    String lineText = (String)textLines.elementAt(line);
                    gfx.drawString(lineText, gameWidth / 2, 8 + 14 * (line - listTop), 17);
                }
            }

        }
        // highlight goes 0, 30, ... up to 240, so each line takes 9 calls to reach full white
        // before the cursor moves on.
        if(highlight > 235)
        {
            highlight = 0;
            if(listCursor < textLines.size())
                listCursor++;
            if(listCursor == listTop + pageSize)
            {
                pause(1000L);
                listTop += pageSize;
            }
        } else
        if(boxProgress >= 16)
        {
            highlight += 30;
            pause(100L);
        }
        // Ends the scroll once the cursor has passed the last line. drawGame stops calling this
        // method when the flag is false.
        if(listCursor >= textLines.size())
            textScrolling = false;
        gfx.setFont(oldFont);
    }

    /**
     * Updates the back buffer after the view has moved by one tile. Direction 0 redraws
     * everything; 2 shifts the contents down a tile and draws the new top row; 8 shifts up and
     * draws the bottom row; 4 shifts right and draws the left column; 6 shifts left and draws the
     * right column. Uncovered areas are filled with fillColor first, so empty tiles show that
     * colour.
     */
    public void drawBackground(int direction)
    {
        backGraphics.setColor(fillColor);
        int firstCol = 0;
        int lastCol = 0;
        int firstRow = 0;
        int lastRow = 0;
        int offsetX = 0;
        if(direction == 0)
        {
            firstCol = 0;
            lastCol = gameWidth / TILE_SIZE + 1;
            firstRow = 0;
            lastRow = gameHeight / TILE_SIZE + 1;
            lastTileX = mapScrollX;
            lastTileRow = tileRow;
            backGraphics.fillRect(0, 0, gameWidth + TILE_SIZE, gameHeight + TILE_SIZE);
        }
        if(direction == 2)
        {
            firstCol = 0;
            lastCol = gameWidth / TILE_SIZE + 1;
            firstRow = 0;
            lastRow = 1;
            offsetX = gameHeight;
            // The shift copies one 16 px strip at a time from the bottom up. The clip admits only
            // the strip at offsetX, and drawing the buffer 16 px lower puts the row above into it.
            // Working upward leaves each source row intact until it has been copied.
            while(offsetX > 0)
            {
                backGraphics.setClip(0, offsetX, gameWidth + TILE_SIZE, TILE_SIZE);
                backGraphics.drawImage(backBuffer, 0, TILE_SIZE, 20);
                offsetX -= TILE_SIZE;
            }
            backGraphics.setClip(0, 0, gameWidth + TILE_SIZE, gameHeight + TILE_SIZE);
            backGraphics.fillRect(0, 0, gameWidth + TILE_SIZE, TILE_SIZE);
        }
        if(direction == 8)
        {
            firstCol = 0;
            lastCol = gameWidth / TILE_SIZE + 1;
            firstRow = gameHeight / TILE_SIZE;
            lastRow = gameHeight / TILE_SIZE + 1;
            backGraphics.drawImage(backBuffer, 0, -TILE_SIZE, 20);
            backGraphics.fillRect(0, gameHeight, gameWidth + TILE_SIZE, TILE_SIZE);
        }
        if(direction == 4)
        {
            firstCol = 0;
            lastCol = 1;
            firstRow = 0;
            lastRow = gameHeight / TILE_SIZE + 1;
            offsetX = gameWidth;
            // The same strip-by-strip copy, done sideways from the right edge toward the left.
            while(offsetX > 0)
            {
                backGraphics.setClip(offsetX, 0, TILE_SIZE, gameHeight + TILE_SIZE);
                backGraphics.drawImage(backBuffer, TILE_SIZE, 0, 20);
                offsetX -= TILE_SIZE;
            }
            backGraphics.setClip(0, 0, gameWidth + TILE_SIZE, gameHeight + TILE_SIZE);
            backGraphics.fillRect(0, 0, TILE_SIZE, gameHeight + TILE_SIZE);
        }
        if(direction == 6)
        {
            firstCol = gameWidth / TILE_SIZE;
            lastCol = gameWidth / TILE_SIZE + 1;
            firstRow = 0;
            lastRow = gameHeight / TILE_SIZE + 1;
            backGraphics.drawImage(backBuffer, -TILE_SIZE, 0, 20);
            backGraphics.fillRect(gameWidth, 0, TILE_SIZE, gameHeight + TILE_SIZE);
        }
        drawTiles(backGraphics, firstCol, lastCol, firstRow, lastRow);
        backGraphics.setClip(0, 0, gameWidth + TILE_SIZE, gameHeight + TILE_SIZE);
    }

    /**
     * Draws map tiles into buffer columns firstCol to lastCol-1 and rows firstRow to lastRow-1.
     * Buffer row 0 is map row scrollY/16. Tile byte 0 is empty; any other value n uses sheet cell
     * n-1, counted across the sheet's columns. An index out of range ends drawing silently through
     * the catch.
     */
    public void drawTiles(Graphics gfx, int firstCol, int lastCol, int firstRow, int lastRow)
    {
        int colOffset = 0;
        int offsetY = 0;
        int startRow = 0;
        if(scrollY >= 0)
            startRow = scrollY / TILE_SIZE;
        else
            startRow = scrollY / TILE_SIZE - 1;
        directGraphics = DirectUtils.getDirectGraphics(gfx);
        try
        {
            for(int row = firstRow; row < lastRow; row++)
            {
                for(int col = firstCol; col < lastCol; col++)
                {
                    int mapRow = row + startRow;
                    // Rows above the top of the map wrap around to its bottom.
                    if(mapRow < 0)
                        mapRow += mapHeight;
                    // the top bit of a map byte selects a mirrored tile
                    int rotation = ((tileMapA[mapRow * mapWidth + col + colOffset] >> 7) & 1);
                    int tileIndex = (tileMapA[mapRow * mapWidth + col + colOffset] & 127);
                    if(rotation > 0)
                        rotation = 8192;
                    if(tileIndex > 0)
                    {
                        // Worked case on an 8-column (128 px) sheet: byte 10 is cell 9, which is
                        // sheet row 1, column 1. Pixels are read from offset 16 + 16*128 = 2064
                        // with a scan length of 128.
                        tileIndex--;
                        int sheetRow = tileIndex / tileCols;
                        int sheetCol = tileIndex - sheetRow * tileCols;
                        int indexSq = tileCols * TILE_SIZE;
                        directGraphics.drawPixels(pixels, true, sheetCol * TILE_SIZE + sheetRow * TILE_SIZE * indexSq, indexSq, col * TILE_SIZE, row * TILE_SIZE - offsetY, TILE_SIZE, TILE_SIZE, rotation, 444);
                    }
                }
            }
            return;
        }
        catch(Exception exception) { }
    }

    /**
     * Moves the view up the map by scrollDirection pixels. tileRow is scrollY/16, one lower when
     * scrollY is negative, and tileOffsetY is minus the remainder: scrollY 1374 gives row 85 and
     * offset -14. The buffer is shifted and a new top row drawn only when the row changes and
     * mapReady is set.
     */
    public synchronized void scrollMap(int scrollDirection)
    {
        scrollY -= scrollDirection;
        if(scrollY >= 0)
            tileRow = scrollY / TILE_SIZE;
        else
            tileRow = scrollY / TILE_SIZE - 1;
        tileOffsetY = (scrollY - tileRow * TILE_SIZE) * -1;
        if(tileRow != lastTileRow && mapReady)
            drawBackground(2);
        lastTileRow = tileRow;
    }

    /**
     * Prepares the graphics for zero-based levelNum. It reloads the tile sheet only when the group
     * from levelTable changes, loads map levelNum+1, swaps the cannon image when the kind differs,
     * and then redraws the whole buffer. mapReady stays false in the meantime, so scrollMap does
     * not draw from a half-loaded map.
     */
    public void setupLevel(int levelNum)
    {
        mapReady = false;
        int newGroup = 0;
        newGroup = levelTable[levelNum][0] / 100;
        // loadLevelMap counts levels from 1, so the index is raised by one here.
        levelNum++;
        if(newGroup != mapGroup)
        {
            loadLevelImages(newGroup);
            mapGroup = newGroup;
        }
        loadLevelMap(levelNum);
        try
        {
            if(levelTable[levelNum - 1][1] != cannonKind)
            {
                cannonKind = levelTable[levelNum - 1][1];
                cannon.cannonImages[0] = null;
                if(cannonKind == 0)
                    cannon.cannonImages[0] = loadImage(devicePath + "/je");
                else
                    cannon.cannonImages[0] = loadImage(devicePath + "/ir");
            }
        }
        catch(Exception exception) { }
        mapReady = true;
        drawBackground(0);
    }

    /**
     * Draws one frame of play. The background buffer is drawn unless the story is showing; then
     * comes either the mission typewriter, or sprites, pickups, explosions, banners, pickup
     * messages and the HUD. It also drives the level fly-out, the end of the game and the
     * game-over overlay. Any exception ends the frame silently.
     */
    private void drawGame(Graphics g)
    {
        try
        {
            g.setColor(0, 0, 0);
            g.fillRect(0, 0, screenWidth, screenHeight);
            if(!storyActive && backBuffer != null)
                g.drawImage(backBuffer, 0, tileOffsetY, 20);
            if(gameFinished)
            {
                if(textScrolling)
                {
                    drawTextScroll(g, true);
                    return;
                }
                // After the closing text, the game waits 2 s and opens the name form. Moving to
                // state 8 keeps this from running again.
                if(screenState != 14 && screenState != 8)
                {
                    pause(2000L);
                    midlet.showNewGameMenu();
                    nameForm.addCommand(midlet.doneCommand);
                    midlet.display.setCurrent(nameForm);
                    screenState = 8;
                }
            }
            g.setClip(0, 0, gameWidth, gameHeight);
            if(storyActive)
            {
                Font storyFont = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL);
                g.setFont(storyFont);
                // First story frame of a level: the page is reset and this level's mission text,
                // missions[level - 1], is wrapped.
                if(storyCharIndex == 0)
                {
                    listTop = storyCurLine = storyTop = storyOffset = 0;
                    storyWaiting = false;
                    storyCharIndex++;
                    wrapText(textLines, TextResources.missions[level - 1], gameWidth - 6);
                }
                g.setClip(0, 0, gameWidth, gameHeight);
                // The page is full: move on by scrollLines lines and pause 300 ms. The page box is
                // not drawn in this frame.
                if(storyCurLine >= scrollLines)
                {
                    storyTop += scrollLines;
                    storyCurLine -= scrollLines;
                    System.out.println("curline : " + storyCurLine + "  curCharacter : " + storyTop);
                    pause(300L);
                } else
                {
                    fillBox(g, 0, 0, gameWidth, gameHeight, 0, 0xffffff);
                    pause(100L);
                    // While typing, lines up to the current one are drawn; the current line is cut
                    // at storyCharIndex - storyOffset, with a 2 px bar under the next character.
                    // After a key press sets storyWaiting, the whole page is shown.
                    if(!storyWaiting)
                    {
                        // typewriter effect: the current line is drawn up to the current character
                        for(int line = storyTop; line <= storyCurLine + storyTop && line < textLines.size(); line++)
                        {
                            g.setColor(0);
                            String lineText = (String)textLines.elementAt(line);
                            if(line == storyCurLine + storyTop)
                            {
                                if(storyCharIndex < TextResources.missions[level - 1].length() - 1)
                                    g.fillRect(4 + storyFont.stringWidth(lineText.substring(0, storyCharIndex - storyOffset)), textTop + 4 + 14 * ((line - storyTop) + 1), storyFont.charWidth('A'), 2);
                                g.drawString(lineText.substring(0, storyCharIndex - storyOffset), 4, textTop + 8 + 14 * (line - storyTop), 20);
                            } else
                            {
                                g.drawString(lineText, 4, textTop + 8 + 14 * (line - storyTop), 20);
                            }
                        }

                    } else
                    {
                        for(int line = storyTop; line < storyTop + scrollLines && line < textLines.size(); line++)
                        {
                            g.setColor(0);
                            String lineText = (String)textLines.elementAt(line);
                            g.drawString(lineText, 4, textTop + 8 + 14 * (line - storyTop), 20);
                        }

                    }
                }
                String currentLine = (String)textLines.elementAt(storyCurLine + storyTop);
                // The current line is fully typed, so its length is added to storyOffset and
                // typing moves to the next line. With the lines "AB CD" and " EF", once 5
                // characters are typed storyOffset is 5, and the next frame starts typing " EF".
                if(storyCharIndex - storyOffset >= currentLine.length())
                {
                    storyOffset += currentLine.length();
                    storyCurLine++;
                }
                // The story ends one frame after the last character, and play starts after a 2 s
                // pause.
                if(storyCharIndex++ >= TextResources.missions[level - 1].length())
                {
                    storyActive = false;
                    storyCharIndex = 0;
                    pause(2000L);
                }
            } else
            {
                sprites.paint(g);
                cannon.paint(g);
                shots.drawAll(g);
                if(bonusB != null)
                {
                    if(bonusB.state == 1)
                    {
                        bonusB.paint(g);
                        bonusB.move();
                    } else
                    {
                        bonusB = null;
                        System.gc();
                    }
                }
                if(bonusA != null)
                {
                    if(bonusA.state == 1)
                    {
                        bonusA.paint(g);
                        bonusA.move();
                    } else
                    {
                        bonusA = null;
                        System.gc();
                    }
                }
                if(bonusC != null)
                {
                    if(bonusC.state == 1)
                    {
                        bonusC.paint(g);
                        bonusC.move();
                    } else
                    {
                        bonusC = null;
                    }
                }
                // Only slots below explosionCursor are painted. After the pool wraps, higher slots
                // are skipped until the cursor reaches them again.
                for(int idx = 0; idx < explosionCursor; idx++)
                    if(explosions[idx].state == 1)
                        explosions[idx].paint(g);

                // An extra-life drop comes every 400 ticks, at most once per level, because
                // bonusFlag stays set until nextLevel.
                if(tickCount % 400 == 0 && tickCount != 0 && bonusB == null && !bonusFlag)
                {
                    bonusB = new PowerUp(11, 0, 2, this, livesImage, 1);
                    bonusB.state = 1;
                    bonusFlag = true;
                }
                // A super drop comes every 300 ticks at a random x, but only once the previous one
                // is gone.
                if(tickCount % 300 == 0 && tickCount != 0 && bonusC == null)
                {
                    bonusC = new PowerUp(randomInt(0, gameWidth), 0, 2, this, superImage, 2);
                    bonusC.state = 1;
                }
                g.setClip(0, 0, gameWidth, gameHeight);
                if(levelComplete)
                {
                    // Levels 1 to 5 end with the fly-out. Completing level 6 or any later level
                    // shows the mission-complete scroll and ends the game.
                    if(level < 6)
                    {
                        g.setColor(255, 255, 255);
                        g.setFont(font);
                        String doneText = "LEVEL COMPLETED";
                        // Reset on every fly-out frame, so the next level's message boxes animate
                        // from the start.
                        boxProgress = 0;
                        g.drawString(doneText, (screenWidth - font.stringWidth(doneText)) / 2, screenHeight / 2, 20);
                        // The cannon climbs at its own speed. Once it is at y -50 or above, the
                        // next level loads, its story begins and the cannon is placed again.
                        if(cannon.y > -50)
                            cannon.y -= cannon.speed;
                        else
                        {
                            levelComplete = false;
                            nextLevel();
                            storyActive = true;
                            cannon.placeCannon();
                            storyCharIndex = 0;
                        }
                        bossImage = null;
                        System.gc();
                    } else
                    {
                        // Sets up drawTextScroll with boxProgress and listCursor at 0 and
                        // textScrolling on. The gameFinished branch at the top of this method uses
                        // this on later frames.
                        wrapText(textLines, TextResources.missionComplete, gameWidth - 6);
                        boxProgress = listCursor = 0;
                        textScrolling = true;
                        gameFinished = true;
                    }
                }
                if(pendingMenu && !gameFinished)
                {
                    // Game-over overlay, shown only while the game is not finished. A 2 s pause
                    // follows, then the menu is shown and the name form gets its done command.
                    if(deviceType == 1)
                    {
                        if(gameOverImage == null)
                            gameOverImage = loadImage(devicePath + "/ch");
                        g.setClip(0, 0, gameWidth, gameHeight);
                        g.drawImage(gameOverImage, screenWidth / 2 - gameOverImage.getWidth() / 2, screenHeight / 2 - gameOverImage.getHeight() / 2, 20);
                    } else
                    {
                        g.setColor(0, 0, 150);
                        Font oldFont = g.getFont();
                        g.setFont(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_LARGE));
                        g.drawString(TextResources.gameOver, screenWidth / 2, screenHeight / 2, 17);
                        g.setFont(oldFont);
                    }
                    pause(2000L);
                    midlet.showNewGameMenu();
                    nameForm.addCommand(midlet.doneCommand);
                    return;
                }
                // Events 40 to 49 are not cleared from the map, so the banner shows on every tick
                // while that row is the trigger row.
                if(eventCode >= 40 && eventCode < 50)
                {
                    String waveText = "";
                    String lines[] = null;
                    if(textPulse >= 16)
                        textPulse = 0;
                    else
                        textPulse++;
                    switch(eventCode)
                    {
                    case 40:
                        // Blue level (16-textPulse)*10+95: 255 at pulse 0, down to 95 at pulse 16,
                        // then back to 255.
                        g.setColor(0, 0, (16 - textPulse) * 10 + 95);
                        waveText = "WAVE 1";
                        g.setFont(font);
                        g.drawString(waveText, (screenWidth - font.stringWidth(waveText)) / 2, screenHeight / 2, 20);
                        break;

                    case 41:
                        g.setColor(0, 0, (16 - textPulse) * 10 + 95);
                        waveText = "WAVE 2";
                        g.setFont(font);
                        g.drawString(waveText, (screenWidth - font.stringWidth(waveText)) / 2, screenHeight / 2, 20);
                        break;

                    case 42:
                        g.setColor(0, 0, (16 - textPulse) * 10 + 95);
                        waveText = "WAVE 3";
                        g.setFont(font);
                        g.drawString(waveText, (screenWidth - font.stringWidth(waveText)) / 2, screenHeight / 2, 20);
                        break;

                    case 43:
                        g.setColor(0, 0, (16 - textPulse) * 10 + 95);
                        waveText = "WAVE 4";
                        g.setFont(font);
                        g.drawString(waveText, (screenWidth - font.stringWidth(waveText)) / 2, screenHeight / 2, 20);
                        break;

                    case 44:
                        g.setColor(0, 0, (16 - textPulse) * 10 + 95);
                        waveText = "WAVE 5";
                        g.setFont(font);
                        g.drawString(waveText, (screenWidth - font.stringWidth(waveText)) / 2, screenHeight / 2, 20);
                        break;

                    case 45:
                        g.setColor(0xffff40);
                        if(lines == null)
                        {
                            lines = new String[2];
                            lines[0] = "WATCH OUT!";
                            lines[1] = "lots of fighters!!";
                        }
                        drawMessage(g, true, lines);
                        break;

                    case 46:
                        if(lines == null)
                        {
                            lines = new String[2];
                            lines[0] = "CAREFUL!";
                            lines[1] = "Enemy Bomber!!";
                        }
                        drawMessage(g, true, lines);
                        break;

                    case 47:
                        if(lines == null)
                        {
                            lines = new String[2];
                            lines[0] = "WATCH OUT!";
                            lines[1] = "Enemy fleet!!";
                        }
                        drawMessage(g, true, lines);
                        break;

                    case 48:
                        if(lines == null)
                        {
                            lines = new String[2];
                            lines[0] = "CAREFUL!";
                            lines[1] = "AA guns!!";
                        }
                        drawMessage(g, true, lines);
                        break;

                    default:
                        lines = null;
                        break;
                    }
                }
                if(!storyActive)
                {
                    // Each pickup message shows once per game; a later one replaces an earlier one
                    // still on screen.
                    if(doubleFireNew && doubleFireGot)
                    {
                        messageTime = tickCount;
                        doubleFireNew = false;
                        messageText = "Double Fire!";
                    }
                    if(extraLifeNew && extraLifeGot)
                    {
                        messageTime = tickCount;
                        extraLifeNew = false;
                        messageText = "Extra Life";
                    }
                    if(powerNew && powerGot)
                    {
                        messageTime = tickCount;
                        powerNew = false;
                        messageText = "Increased Power";
                    }
                    // Cleared after 20 ticks by assigning the literal "", which is the same
                    // interned object that the != test compares against.
                    if(messageText != null && messageText != "")
                    {
                        if(tickCount - messageTime > 20)
                            messageText = "";
                        g.setColor(0xffffff);
                        g.setFont(font);
                        g.drawString(messageText, (screenWidth - font.stringWidth(messageText)) / 2, screenHeight / 4, 20);
                    }
                }
                if(!storyActive)
                    drawHud(g);
            }
        }
        catch(Exception exception) { }
    }

    /**
     * One game tick. The cannon moves; unless the story or fly-out is showing, the map scrolls,
     * the tick counts, events fire, enemies and their shots update, and cannon shots are tested
     * both before and after they move. The level-end check follows.
     */
    public void updateGame()
    {
        if(!levelComplete)
            cannon.update();
        if(!storyActive && !levelComplete)
        {
            scrollMap(scrollSpeed);
            tickCount++;
            spawnFromEvents();
            sprites.updateTargets();
            shots.updateAll();
            // Testing hits on both sides of the move also counts a target that a shot overlaps
            // before it moves on.
            sprites.checkHits(cannon.shots, cannon.shotCount);
            for(int idx = 0; idx < cannon.shotCount; idx++)
                if(cannon.shots[idx].state != 0)
                    cannon.shots[idx].move();

            sprites.checkHits(cannon.shots, cannon.shotCount);
        }
        // A level ends only after event 60 has passed, every target is gone and Cannon.lives is
        // above zero.
        if(waveCleared && sprites.size() == 0 && Cannon.lives > 0)
        {
            // Ending a level plays the end sound, clears shots and targets, and resets tickCount,
            // so the timed drops restart for the next level.
            playSound(3);
            waitingFinish = false;
            levelComplete = true;
            waveCleared = false;
            tickCount = 0;
            resetShots();
            sprites.reset();
            shots.clear();
        }
    }

    /**
     * Reads the event row at startRow = scrollY/16 - 3, so markers fire 48 px before their row
     * reaches the top of the buffer. Column 0 holds one level-wide code; columns 1 up to the
     * screen width in tiles hold ground targets. Spawn markers are zeroed after use, so each fires
     * only once.
     */
    private void spawnFromEvents()
    {
        try
        {
            // Near the top of the map startRow goes negative, and then nothing is read.
            int startRow = scrollY / TILE_SIZE - 3;
            if(startRow < 0)
                return;
            if(!mapReady)
                return;
            // the first column of the event map holds wave and level events
            eventCode = eventMap[startRow * mapWidth];
            if(eventCode < 40 || eventCode > 49)
                textPulse = 0;
            // Codes 10 to 39 call spawnWave with 0 to 29. Code 60 marks the level end, which
            // updateGame completes once no targets remain.
            if(eventCode >= 10 && eventCode < 40)
            {
                spawnWave(eventCode - 10);
                eventMap[startRow * mapWidth] = 0;
            }
            if(eventCode == 60)
            {
                waveCleared = true;
                eventMap[startRow * mapWidth] = 0;
            }
            for(int col = 1; col < screenWidth / TILE_SIZE; col++)
            {
                byte cell = eventMap[startRow * mapWidth + col];
                // Cells 50 and 51 create a ship from battleshipImage with a type of cell-48 (2 or
                // 3); cells 52 to 59 create a gun using gunImages. Y is startRow*16 - scrollY:
                // scrollY 1376 gives row 83 and y -48, above the visible area.
                if(cell >= 50 && cell < 60)
                    if(cell == 50 || cell == 51)
                    {
                        sprites.addTarget(new Enemy(this, battleshipImage, null, col * TILE_SIZE, startRow * TILE_SIZE - scrollY, 1, cell - 48, cell, 0));
                        eventMap[startRow * mapWidth + col] = 0;
                    } else
                    {
                        sprites.addTarget(new Enemy(this, null, gunImages, col * TILE_SIZE, startRow * TILE_SIZE - scrollY, 1, 2, cell, 0));
                        eventMap[startRow * mapWidth + col] = 0;
                    }
            }

        }
        catch(Exception exception) { }
    }

    /**
     * Builds one formation; waveType is the event code minus 10. Each case sets the count, speed,
     * image and start positions. On deviceType 1 the speeds are fixed; elsewhere they grow with
     * difficulty, so wave 0 in level 6 (difficulty 2) moves at 4. The last Enemy argument is the
     * member's index within the wave.
     */
    private void spawnWave(int waveType)
    {
        int count;
        int speed;
        int enemyX;
        int enemyY;
        int shotPattern;
        switch(waveType)
        {
        case 0:
            count = 6;
            speed = deviceType != 1 ? 2 + difficulty : 3;
            enemyX = 0;
            enemyY = -60;
            // Two diagonals of three enemies, 20 px apart: one from the top left stepping right,
            // one from the top right stepping left.
            for(int n = 0; n < 3; n++)
            {
                sprites.addTarget(new Enemy(this, enemyImages[1], null, enemyX, enemyY, speed, 0, waveType, n));
                enemyY += 20;
                enemyX += 20;
            }

            enemyX = gameWidth - 15;
            enemyY = -60;
            for(int n = 3; n < count; n++)
            {
                sprites.addTarget(new Enemy(this, enemyImages[1], null, enemyX, enemyY, speed, 0, waveType, n));
                enemyY += 20;
                enemyX -= 20;
            }

            break;

        case 1:
            count = 4;
            speed = deviceType != 1 ? 3 + difficulty : 4;
            enemyX = 20;
            enemyY = -40;
            for(int n = 0; n < count; n++)
            {
                // From level 5 on, these enemies are created with shot pattern 1.
                if(level > 4)
                    shotPattern = 1;
                else
                    shotPattern = 0;
                sprites.addTarget(new Enemy(this, enemyImages[2], null, enemyX, enemyY, speed, shotPattern, waveType, n));
                enemyX += 40;
                enemyY -= 40;
            }

            break;

        case 2:
            count = 4;
            speed = deviceType != 1 ? 3 + difficulty : 4;
            enemyX = 20;
            enemyY = -160;
            for(int n = 0; n < count; n++)
            {
                sprites.addTarget(new Enemy(this, enemyImages[3], null, enemyX, enemyY, speed, 0, waveType, n));
                enemyX += 40;
                enemyY += 40;
            }

            break;

        case 3:
        case 8:
            count = 8;
            speed = deviceType != 1 ? 5 + difficulty : 7;
            enemyX = -40;
            if(level > 4)
                shotPattern = 1;
            else
                shotPattern = 0;
            // two groups placed along a parabola
            for(int n = 0; n < 4; n++)
            {
                // Places enemies on the parabola y = h/2 - (x - w/2)^2/20. On a 176 by 208 screen,
                // x -40 gives 104 - 16384/20 = -715 and x -20 gives -479, so the group comes in on
                // a curve.
                enemyY = screenHeight / 2 - ((enemyX - screenWidth / 2) * (enemyX - screenWidth / 2)) / 20;
                sprites.addTarget(new Enemy(this, enemyImages[4], null, enemyX, enemyY, speed, shotPattern, waveType, n));
                enemyX += 20;
            }

            enemyX = screenWidth + 40;
            for(int n = 4; n < count; n++)
            {
                enemyY = screenHeight / 2 - ((enemyX - screenWidth / 2) * (enemyX - screenWidth / 2)) / 20;
                sprites.addTarget(new Enemy(this, enemyImages[4], null, enemyX, enemyY, speed, shotPattern, waveType, n));
                enemyX -= 20;
            }

            break;

        case 4:
            count = 6;
            speed = deviceType != 1 ? 4 + difficulty : 6;
            enemyY = -60;
            for(int n = 0; n < 3; n++)
            {
                if(level > 4)
                    shotPattern = 1;
                else
                    shotPattern = 0;
                sprites.addTarget(new Enemy(this, enemyImages[5], null, 10, enemyY, speed, shotPattern, waveType, n));
                enemyY += 25;
            }

            enemyY = -40;
            for(int n = 3; n < count; n++)
            {
                if(level > 4)
                    shotPattern = 1;
                else
                    shotPattern = 0;
                enemyX = screenWidth - 20;
                sprites.addTarget(new Enemy(this, enemyImages[5], null, enemyX, enemyY, speed, shotPattern, waveType, n));
                enemyY += 25;
            }

            break;

        case 5:
            count = 4;
            speed = deviceType != 1 ? 3 + difficulty : 4;
            enemyX = 20;
            enemyY = -40;
            for(int n = 0; n < count; n++)
            {
                if(level > 4)
                    shotPattern = 1;
                else
                    shotPattern = 0;
                sprites.addTarget(new Enemy(this, enemyImages[6], null, enemyX, enemyY, speed, shotPattern, waveType, n));
                enemyX += 40;
            }

            break;

        case 6:
            count = 4;
            speed = deviceType != 1 ? 2 + difficulty : 3;
            enemyX = screenWidth / 2;
            enemyY = -20;
            for(int n = 0; n < count; n++)
            {
                if(level > 4)
                    shotPattern = 1;
                else
                    shotPattern = 0;
                sprites.addTarget(new Enemy(this, enemyImages[7], null, enemyX, enemyY, speed, shotPattern, waveType, n));
                enemyY -= 30;
            }

            break;

        case 7:
            count = 4;
            speed = deviceType != 1 ? 2 + difficulty : 3;
            enemyX = 20;
            enemyY = -40;
            for(int n = 0; n < count; n++)
            {
                sprites.addTarget(new Enemy(this, enemyImages[1], null, enemyX, enemyY, speed, 0, waveType, n));
                enemyX += 40;
            }

            break;

        case 9:
            count = 4;
            speed = deviceType != 1 ? 2 + difficulty : 3;
            // A random start between -40 and screenWidth-41, raised to at least the middle of the
            // screen. Each following enemy is 30 px higher and 30 px further left.
            enemyX = (random.nextInt() >>> 1) % screenWidth - 40;
            if(enemyX < screenWidth / 2)
                enemyX = screenWidth / 2;
            enemyY = -20;
            for(int n = 0; n < count; n++)
            {
                sprites.addTarget(new Enemy(this, enemyImages[5], null, enemyX, enemyY, speed, 0, waveType, n));
                enemyY -= 30;
                enemyX -= 30;
            }

            break;

        case 10:
            count = 5;
            speed = deviceType != 1 ? 2 + difficulty : 3;
            enemyX = 20;
            enemyY = 0;
            for(int n = 0; n < count; n++)
            {
                sprites.addTarget(new Enemy(this, enemyImages[8], null, enemyX, enemyY, speed, 0, waveType, n));
                // A V shape with the point upward: y goes 0, -30, -60, -30, 0 while x goes 20, 50,
                // 80, 110, 140.
                if(n < 2)
                    enemyY -= 30;
                else
                    enemyY += 30;
                enemyX += 30;
            }

            break;

        case 11:
            count = 5;
            speed = deviceType != 1 ? 2 + difficulty : 3;
            enemyX = 20;
            enemyY = 0;
            for(int n = 0; n < count; n++)
            {
                sprites.addTarget(new Enemy(this, enemyImages[1], null, enemyX, enemyY, speed, 0, waveType, n));
                enemyY -= 15;
                // A zigzag: x goes 20, 40, 20, 40, 20 while each enemy is 15 px higher than the
                // last.
                if(n != 0 && n != 2 && n != 4)
                    enemyX -= 20;
                else
                    enemyX += 20;
            }

            break;

        case 12:
            count = 1;
            speed = 3 + difficulty;
            enemyX = screenWidth / 2 - 20;
            enemyY = -52;
            for(int n = 0; n < count; n++)
            {
                sprites.addTarget(new Enemy(this, enemyImages[0], null, enemyX, enemyY, speed, 0, waveType, waveType));
                enemyY -= 15;
                if(n != 0 && n != 2 && n != 4)
                    enemyX -= 20;
                else
                    enemyX += 20;
            }

            break;

        case 13:
            enemyX = 3;
            enemyY = 0;
            // Two columns at the screen edges, alternating sides, each enemy a quarter of the
            // image height higher than the one before. waveSize is 15, or 9 on deviceType 4.
            for(int n = 0; n < waveSize; n++)
            {
                sprites.addTarget(new Enemy(this, enemyImages[4], null, enemyX, enemyY, 5, 1, 13, 0));
                if(enemyX == 3)
                    enemyX = gameWidth - enemyImages[4].getWidth();
                else
                    enemyX = 3;
                enemyY -= enemyImages[4].getHeight() / 4;
            }

            break;

        case 14:
            enemyX = 3;
            enemyY = 0;
            for(int n = 0; n < waveSize; n++)
            {
                sprites.addTarget(new Enemy(this, enemyImages[3], null, enemyX, enemyY, 3, 1, 13, 0));
                // x steps by a quarter of the width and wraps: on a 176 px screen it runs 3, 47,
                // 91, 135, 3, and so on.
                enemyX = (enemyX + gameWidth / 4) % gameWidth;
                enemyY -= enemyImages[3].getHeight() / 2;
            }

            break;

        case 15:
            enemyX = 5;
            enemyY = 0;
            for(int n = 0; n < waveSize; n++)
            {
                Enemy enemy = new Enemy(this, enemyImages[5], null, enemyX, enemyY, 3, 1, 13, 0);
                sprites.addTarget(enemy);
                enemyX = (enemyX + gameWidth / 3) % gameWidth;
                if(enemyX > gameWidth / 2)
                    enemy.direction *= -1;
                enemyY -= enemyImages[5].getHeight() / 2;
            }

            break;

        case 20:
        case 21:
        case 22:
        case 23:
        case 24:
        case 25:
        case 26:
            {
                speed = 3 + difficulty;
                int radiusX = gameWidth / 4;
                int radiusY = gameHeight / 4;
                int imageIndex = randomInt(1, 6);
                int spread = 0;
                // randomInt(0, 100) exceeds 50 for 49 of its 100 values. In that case the enemies
                // bunch on an arc with angle n*8; otherwise they spread evenly around the whole
                // ellipse with angle n*256/waveSize.
                if(randomInt(0, 100) > 50)
                    spread = 1;
                // enemies start on an ellipse above the screen
                for(int n = 0; n < waveSize; n++)
                {
                    int angle;
                    if(spread != 0)
                        angle = n * 8;
                    else
                        angle = n * 256 / waveSize;
                    // Angles are in 256ths of a turn. With a width of 176 (rx 44) and angle 0, x =
                    // 88 - 44*255/256 = 45 and y = -104 + 0 = -104.
                    enemyX = gameWidth / 2 - radiusX * cosValue(angle) / 256;
                    enemyY = -gameHeight / 2 + radiusY * sinValue(angle) / 256;
                    Enemy enObj = new Enemy(this, enemyImages[imageIndex], null, enemyX, enemyY, speed, 0, waveType, 0);
                    // From level 3 on, enemies in circle waves may shoot.
                    if(level > 2)
                        enObj.canShoot = true;
                    enObj.angle = angle;
                    enObj.originX = enemyX;
                    enObj.originY = enemyY;
                    if(waveType == 16)
                        enObj.dropSpeed = randomInt(0, 8);
                    sprites.addTarget(enObj);
                }

                spawnCenterX = gameWidth / 2;
                spawnCenterY = -gameHeight / 2;
                break;
            }

        case 27:
            // The previous boss image is released before the new one loads, so both are never held
            // at once.
            bossImage = null;
            System.gc();
            try
            {
                bossImage = loadImage(devicePath + "/xk");
            }
            catch(Exception exception) { }
            Enemy boss1 = new Enemy(this, bossImage, null, (gameWidth - bossImage.getWidth()) / 2, -gameHeight / 2, 2, 0, waveType, 0);
            sprites.addTarget(boss1);
            break;

        case 28:
            bossImage = null;
            System.gc();
            try
            {
                bossImage = Image.createImage(devicePath + "/bb2.png");
            }
            catch(Exception exception) { }
            // Three copies of the second boss image, at x 0, two thirds of the width, and one
            // third of the width.
            Enemy boss2 = new Enemy(this, bossImage, null, 0, -gameHeight / 2, 2, 0, waveType, 0);
            sprites.addTarget(boss2);
            boss2 = new Enemy(this, bossImage, null, 2 * gameWidth / 3, -gameHeight / 2, 2, 0, waveType, 0);
            sprites.addTarget(boss2);
            boss2 = new Enemy(this, bossImage, null, gameWidth / 3, -gameHeight / 2, 2, 0, waveType, 0);
            sprites.addTarget(boss2);
            break;

        case 29:
            try
            {
                bossImage = loadImage(devicePath + "/jv");
            }
            catch(Exception exception) { }
            Enemy boss3 = new Enemy(this, bossImage, null, 0, -gameHeight / 2, 2, 0, waveType, 0);
            sprites.addTarget(boss3);
            break;

        case 30:
            try
            {
                bossImage = Image.createImage(devicePath + "/bb2.png");
            }
            catch(Exception exception) { }
            Enemy boss4 = new Enemy(this, bossImage, null, 0, -gameHeight / 2, 2, 0, waveType, 0);
            sprites.addTarget(boss4);
            break;

        case 31:
            try
            {
                bossImage = loadImage(devicePath + "/xk");
            }
            catch(Exception exception) { }
            Enemy boss5 = new Enemy(this, bossImage, null, 2 * gameWidth / 3, -gameHeight / 2, 2, 0, waveType, 0);
            sprites.addTarget(boss5);
            break;

        case 32:
            try
            {
                bossImage = loadImage(devicePath + "/jv");
            }
            catch(Exception exception) { }
            Enemy boss6 = new Enemy(this, bossImage, null, 0, -gameHeight / 2, 2, 0, waveType, 0);
            sprites.addTarget(boss6);
            boss6 = new Enemy(this, bossImage, null, 2 * gameWidth / 3, -gameHeight / 2, 2, 0, waveType, 0);
            sprites.addTarget(boss6);
            boss6 = new Enemy(this, bossImage, null, gameWidth / 3, -gameHeight / 2, 2, 0, waveType, 0);
            sprites.addTarget(boss6);
            break;

        default:
            break;
        }
    }

    /**
     * Returns the table value for a, scaled so that 255 is the peak. The caller must keep a, and
     * a+64 for cosValue, within the table's length.
     */
    public static int sinValue(int a)
    {
        return sineTable[a];
    }

    /**
     * Reads the cosine as the sine a quarter turn (64 steps) further on.
     */
    public static int cosValue(int a)
    {
        return sineTable[a + 64];
    }

    /**
     * Draws the HUD: life icons in the bottom corners, the lives count and health bars, score,
     * level and power along the top, and the rapid-fire gauge. deviceType 4 draws its numbers and
     * letters with the bitmap font in drawText.
     */
    private void drawHud(Graphics g)
    {
        g.setColor(255, 0, 0);
        Font hudFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
        g.setFont(hudFont);
        g.setClip(0, 0, gameWidth, gameHeight);
        if(deviceType != 4)
            g.drawImage(lifeImage, screenWidth - 40, screenHeight - lifeHeight, 20);
        else
            g.drawImage(lifeImage, screenWidth - 28, screenHeight - lifeHeight, 20);
        g.drawImage(lifeImage, 2, screenHeight - lifeHeight, 20);
        if(Cannon.lives > 0)
        {
            if(deviceType != 4)
                g.drawString("  X " + Cannon.lives, screenWidth - 26, (screenHeight - lifeHeight) + 4, 20);
            else
                drawText(g, "X" + Cannon.lives, screenWidth - 10, screenHeight - 5, 0, false);
            // One bar is drawn per 2 units of Cannon.health, so 7 gives 3 bars.
            for(int barIdx = Cannon.health / 2; barIdx > 0; barIdx--)
                g.drawImage(lifeBarImage, 15 + barIdx * (lifeBarImage.getWidth() + 2), (screenHeight - lifeHeight) + lifeBarImage.getHeight() / 2, 20);

        } else
        if(deviceType != 4)
        {
            g.setColor(0xff0000);
            g.drawString("  X 0", screenWidth - 27, (screenHeight - lifeHeight) + 4, 20);
        } else
        {
            drawText(g, "X 0", screenWidth - 20, screenHeight - 5, 0, false);
        }
        if(deviceType != 4)
        {
            g.setColor(0xffff40);
            g.drawString("S:" + score, 5, 5, 20);
            g.setColor(0xffffff);
            String hudLevel = "L:" + String.valueOf(level);
            g.drawString(hudLevel, (gameWidth - hudFont.stringWidth(hudLevel)) - 10, 5, 20);
            String hudPower = "P:" + String.valueOf(Cannon.weaponType + 1);
            g.drawString(hudPower, (gameWidth - hudFont.stringWidth(hudPower)) / 2, 5, 20);
        } else
        {
            drawText(g, "S:" + score + "    L:" + String.valueOf(level) + "    P:" + String.valueOf(Cannon.weaponType + 1), 0, 0, 0, false);
        }
        if(Cannon.rapidFire && Cannon.rapidFireTimer > 0)
        {
            // The gauge draws rapidFrames = timer/10 + 1 pairs of 4 px squares mirrored about the
            // centre, shading from blue at the outside to white in the middle. A timer of 25 gives
            // 3, so squares sit at offsets 12, 8, 4 and 0 px with fills of 0, 85, 170 and 255.
            int rapidFrames = Cannon.rapidFireTimer / 10 + 1;
            for(int rapidIdx = rapidFrames; rapidIdx >= 0; rapidIdx--)
            {
                if(rapidFrames != 0)
                {
                    int rapidFill = ((rapidFrames - rapidIdx) * 255) / rapidFrames;
                    g.setColor(rapidFill, rapidFill, 255);
                } else
                {
                    g.setColor(0xffffff);
                }
                g.fillRect(gameWidth / 2 - 4 * rapidIdx, (screenHeight - lifeHeight) + 3, 4, 4);
                g.fillRect(gameWidth / 2 + 4 * rapidIdx, (screenHeight - lifeHeight) + 3, 4, 4);
            }

            return;
        }
    }

    public void keyReleased(int keyCode)
    {
        // Any key release stops movement, even if a different direction key is still held. On the
        // title screen releases are ignored.
        if(screenState == 15)
            return;
        if(pendingKeyCount == 1)
            pendingKeyCount = 0;
        cannon.moveDir = 0;
        cannon.flashIndex = 1;
    }

    public void keyPressed(int keyCode)
    {
        // Dispatches by state: on the title screen a key opens the story scroll; in story mode
        // keys reveal, turn or end pages; on the scroll screen FIRE goes to the main menu;
        // otherwise keys are remapped, then handled as menu and pause keys, a restart after game
        // over, movement or fire.
        int mappedKey = keyCode;
        int gameAction = getGameAction(keyCode);
        if(screenState == 15 && loadTotal == loadProgress)
        {
            loadDone = true;
            titleImage = null;
            // Wraps the opening story for drawTextScroll, which state 16 uses.
            wrapText(textLines, TextResources.storyText, gameWidth - 6);
            screenState = 16;
            return;
        }
        if(storyActive)
        {
            // The first key shows the full page. Each later FIRE turns a page, and FIRE on the
            // last page ends the story.
            if(storyWaiting)
            {
                if(gameAction == FIRE)
                    if(storyTop + scrollLines < textLines.size())
                        storyTop += scrollLines;
                    else
                        storyActive = storyWaiting = false;
            } else
            {
                storyWaiting = true;
            }
            return;
        }
        if(screenState == 16)
        {
            if(gameAction == FIRE)
            {
                boxProgress = 0;
                midlet.display.setCurrent(midlet.mainMenu);
                screenState = 8;
            }
            return;
        }
        if(is3650)
        {
            // remap the keypad for the Nokia 3650 layout
            for(int idx = 0; idx < keyCodesAlt.length; idx++)
                if(keyCode == keyCodesAlt[idx])
                    mappedKey = keyMapAlt[idx];

            keyCode = mappedKey;
        }
        // The raw code -6 and the # key open the main menu and pause the game.
        if(keyCode == -6 || keyCode == KEY_POUND)
        {
            midlet.showMainMenu();
            pauseGame();
            return;
        }
        int action = getGameAction(keyCode);
        // In state 6, 0 resumes; in state 4, 0 pauses and marks that the pause did not come from
        // the menu key.
        if(screenState == 6 && keyCode == KEY_NUM0)
        {
            fromMenu = false;
            resumeGame();
            return;
        }
        if(screenState == 4)
        {
            if(keyCode == KEY_NUM0)
            {
                fromMenu = true;
                pauseGame();
                return;
            }
            // Any key after game over restarts. resetGame already moves to level 1, and zeroing
            // level before the second nextLevel keeps play at level 1. screenState is then set to
            // 1.
            if(gameOverPending || pendingMenu)
            {
                resetGame();
                level = 0;
                nextLevel();
                screenState = 1;
                return;
            }
            if(cannon.state != 0)
            {
                // moveDir codes: 1 up, 2 down, 4 left, 3 right. Movement keys are only handled
                // while cannon.state is not 0.
                if(action == upAction || keyCode == KEY_NUM2)
                {
                    cannon.moveDir = 1;
                } else
                if(action == downAction || keyCode == KEY_NUM8)
                {
                    cannon.moveDir = 2;
                } else
                if(keyCode == -1 || keyCode == KEY_NUM1 || action == leftAction || keyCode == KEY_NUM4)
                {
                    cannon.moveDir = 4;
                } else
                if(keyCode == -2 || keyCode == KEY_NUM3 || action == rightAction || keyCode == KEY_NUM6)
                {
                    cannon.moveDir = 3;
                } else
                {
                    // With autoFire on, the fire key does nothing here because the game loop fires
                    // instead.
                    if(keyCode == -7 || keyCode == KEY_NUM5 || action == fireAction)
                    {
                        if(!autoFire)
                        {
                            cannon.firing = true;
                            playSound(2);
                        }
                        return;
                    }
                    // The * key switches between automatic fire from the game loop and manual fire
                    // on each press.
                    if(keyCode == KEY_STAR)
                        autoFire = !autoFire;
                }
            }
            if(gameOverPending)
            {
                repaint();
                return;
            }
        }
        if(screenState == 4 && gameOverPending)
            repaint();
    }

    public void pauseGame()
    {
        // previousScreen records the state the pause came from.
        previousScreen = screenState;
        screenState = 6;
    }

    public void resumeGame()
    {
        screenState = 4;
    }

    public void keyRepeated(int keyCode)
    {
        // Repeats are handled like fresh presses, so a held direction keeps moveDir set and manual
        // fire repeats while the key is held.
        keyPressed(keyCode);
    }

    /**
     * Explosions are a fixed pool reused in turn. With 20 slots, the 21st call reuses slot 0.
     */
    public void addExplosion(int px, int py, int kind)
    {
        if(explosionCursor >= explosionLimit)
            explosionCursor = 0;
        // start reuses the slot in place.
        explosions[explosionCursor].start(px, py, kind);
        explosionCursor++;
    }

    /**
     * Feedback for a hit that knocks the fighter out: a short vibration.
     */
    public void onPlayerHit()
    {
        midlet.display.vibrate(200);
    }

    private void clearExplosions()
    {
        // Marks every slot idle. nextLevel resets explosionCursor separately.
        for(int idx = 0; idx < explosionLimit; idx++)
            explosions[idx].state = 0;

    }

    /**
     * Resets every cannon shot slot.
     */
    public void resetShots()
    {
        // Each of the cannon's shot slots is reset in place; the array itself is kept.
        for(int idx = 0; idx < cannon.shotCount; idx++)
            cannon.shots[idx].reset();

    }

    public static final int unsignedByte(byte value)
    {
        // Turns a signed byte into 0 to 255: -1 becomes 255, and 127 stays 127.
        if(value < 0)
            return value + 256;
        else
            return value;
    }

    public static Image loadPackedImage(String name)
    {
        // Looks up name in the archive that loadIndex indexed, then reads its bytes and builds an
        // image. It returns null when the name is not found, the entry has size 0, or anything
        // fails.
        int entryIndex = 0;
        try
        {
            InputStream inputstream = "".getClass().getResourceAsStream(archivePath);
            DataInputStream datainputstream = new DataInputStream(inputstream);
            datainputstream.skip(dataOffset);
            int size = 0;
            int found = 0;
            for(int entry = 0; entry < entryCount && found == 0; entry++)
            {
                String entryName = entryNames[entry];
                int match = 1;
                // Compares characters backward from the end of the shorter name, stopping before
                // position 0. The first entry that passes is taken.
                for(int c = Math.min(entryName.length(), name.length()) - 1; c > 0 && match != 0; c--)
                    if(entryName.charAt(c) != name.charAt(c))
                        match = 0;

                if(match != 0)
                {
                    size = entrySizes[entry];
                    entryIndex = entry;
                    found = 1;
                }
            }

            if(size == 0)
                return null;
            // Entries are stored back to back after the index, so the sizes of all earlier entries
            // are skipped.
            for(int entry = 0; entry < entryIndex; entry++)
                datainputstream.skip(entrySizes[entry]);

            byte data[] = new byte[size];
            int pos = 0;
            // dataOffset leaves out the entry-count byte at the start of the file, and this single
            // read covers it before the payload.
            datainputstream.readByte();
            do
            {
                // Each payload byte is unmasked with the same constant xor that loadIndex applies
                // to names and sizes.
                data[pos] = (byte)(unsignedByte(datainputstream.readByte()) ^ 0xaa);
            } while(++pos < size);
            datainputstream.close();
            return Image.createImage(data, 0, data.length);
        }
        catch(Exception exception)
        {
            return null;
        }
    }

    public static void loadIndex(String filepath)
    {
        // Reads the archive index: an entry count, then for each entry a zero-terminated name and
        // a 4-byte size. dataOffset ends up as the number of bytes read after the count, which
        // loadPackedImage skips. Failures are swallowed and leave the arrays partly filled.
        int entry = 0;
        dataOffset = 0;
        archivePath = filepath;
        try
        {
            InputStream inputstream = "".getClass().getResourceAsStream(filepath);
            DataInputStream datainputstream = new DataInputStream(inputstream);
            entryCount = unsignedByte(datainputstream.readByte());
            entrySizes = new int[entryCount];
            entryNames = new String[entryCount];
            // each entry: a zero-terminated name followed by a 4-byte size, all xor-masked
            do
            {
                String name = "";
                int ch;
                do
                {
                    ch = unsignedByte(datainputstream.readByte()) ^ 0xaa;
                    dataOffset++;
                    // Carriage returns and line feeds in a name are dropped; the loop ends on the
                    // byte that unmasks to 0.
                    if(ch != 0 && ch != 13 && ch != 10)
                        name = name + (char)ch;
                } while(ch != 0);
                entryNames[entry] = name;
                // Little-endian size. Because + binds tighter than ^, the mask is applied to the
                // whole assembled 32-bit value.
                int size = unsignedByte(datainputstream.readByte()) + unsignedByte(datainputstream.readByte()) * 256 + unsignedByte(datainputstream.readByte()) * 256 * 256 + unsignedByte(datainputstream.readByte()) * 256 * 256 * 256 ^ 0xaaaaaaaa;
                entrySizes[entry] = size;
                dataOffset += 4;
                entry++;
            } while(entry < entryCount);
            datainputstream.close();
        }
        catch(Exception exception) { }
    }

    private void loadImages()
    {
        // Loads the index first and then every packed image, raising loadProgress and repainting
        // so the title screen's bar moves. Any failure ends loading silently, with the later
        // images left null.
        try
        {
            loadIndex(devicePath + "/packed");
            loadProgress = 1;
            refresh();
            if(deviceType == 1)
                pauseImage = loadImage(devicePath + "/ry");
            loadProgress = 5;
            battleshipImage = loadPackedImage("battleship.png");
            gunImages = new Image[2];
            gunImages[0] = loadPackedImage("gun0.png");
            gunImages[1] = loadPackedImage("gun1.png");
            enemyImages = new Image[10];
            enemyImages[0] = loadPackedImage("as1.png");
            enemyImages[1] = loadPackedImage("as2.png");
            enemyImages[2] = loadPackedImage("as3.png");
            enemyImages[3] = loadPackedImage("as4.png");
            enemyImages[4] = loadPackedImage("as5.png");
            enemyImages[5] = loadPackedImage("as6.png");
            enemyImages[6] = loadPackedImage("as7.png");
            enemyImages[7] = loadPackedImage("as8.png");
            enemyImages[8] = loadPackedImage("as9.png");
            loadProgress++;
            refresh();
            explosion1 = loadPackedImage("exp1.png");
            loadProgress++;
            explosion2 = loadPackedImage("exp2.png");
            weaponsImage = loadPackedImage("weapons.png");
            loadProgress++;
            wideBulletImage = loadPackedImage("d.png");
            specialBulletImage = loadPackedImage("m4.png");
            loadProgress++;
            lifeImage = loadPackedImage("life.png");
            // The height of the life icon sets the HUD row height that drawHud uses.
            lifeHeight = lifeImage.getHeight();
            powersImage = loadPackedImage("powers.png");
            loadProgress++;
            refresh();
            loadProgress++;
            livesImage = loadPackedImage("lifes.png");
            lifeBarImage = loadPackedImage("lifebar.png");
            superImage = loadPackedImage("super.png");
            Image frames[] = new Image[7];
            frames[0] = loadPackedImage("m0.png");
            frames[1] = loadPackedImage("m1.png");
            frames[2] = loadPackedImage("m2.png");
            frames[3] = loadPackedImage("m3.png");
            frames[4] = loadPackedImage("m4.png");
            frames[5] = loadPackedImage("m5.png");
            frames[6] = loadPackedImage("m6.png");
            refresh();
            // The seven m-frames become the particle animation.
            Particle.setFrames(frames);
            loadProgress++;
            if(deviceType == 4)
                smallFontImage = loadImage(devicePath + "/rj");
            loadProgress++;
            refresh();
        }
        catch(Exception exception) { }
    }

    public static void setOrigin(Graphics g, int ow, int oh)
    {
        // Moves the origin to the absolute point (ow, oh) whatever the current translation is. If
        // the translation is 5,5, this translates by -5,-5 to reach 0,0.
        g.translate(ow - g.getTranslateX(), oh - g.getTranslateY());
    }

    public static Image loadImage(String filename)
    {
        // Reads a scrambled image resource and returns it, or null on any failure. The layout is a
        // 3-byte little-endian payload length, one skipped byte, a 4-byte header, then the
        // payload.
        Image img = null;
        try
        {
            InputStream inputstream = "".getClass().getResourceAsStream(filename);
            DataInputStream datainputstream = new DataInputStream(inputstream);
            int length = unsignedByte(datainputstream.readByte()) + unsignedByte(datainputstream.readByte()) * 256 + unsignedByte(datainputstream.readByte()) * 256 * 256;
            datainputstream.readByte();
            byte data[] = new byte[length];
            int header = unsignedByte(datainputstream.readByte()) + unsignedByte(datainputstream.readByte()) * 256 + unsignedByte(datainputstream.readByte()) * 256 * 256 + unsignedByte(datainputstream.readByte()) * 256 * 256 * 256;
            // the header selects the scrambling mode and its starting key byte
            int mode = header >> 8 & 0xff;
            // The cast keeps the key signed. Mode 1 later replaces it with payload bytes as they
            // are read.
            int key = (byte)(header >> 24);
            datainputstream.readFully(data, 0, length);
            datainputstream.close();
            for(int idx = 0; idx < data.length; idx++)
            {
                // Mode 0 xors each byte with a fixed key.
                if(mode == 0)
                {
                    data[idx] = (byte)((data[idx] ^ key) & 0xff);
                    continue;
                }
                if(mode == 1)
                {
                    // Mode 1 is chained: each byte is xored with the previous scrambled byte, and
                    // the header key is used for the first one. With key 5, the bytes 7 and 9
                    // become 2 and 14.
                    byte previous = data[idx];
                    data[idx] = (byte)(data[idx] ^ key);
                    key = previous;
                    continue;
                }
                if(mode == 2)
                {
                    // Mode 2 rotates each byte right by key mod 8 bits: with key 3, 0x01 becomes
                    // 0x20. Any other mode leaves the bytes unchanged.
                    int shift = unsignedByte((byte)key) % 8;
                    data[idx] = (byte)(unsignedByte(data[idx]) << 8 - shift & 0xff | unsignedByte(data[idx]) >> shift);
                }
            }

            img = null;
            return Image.createImage(data, 0, data.length);
        }
        catch(Exception exception) { }
        return img;
    }

    public void drawScores(Graphics g)
    {
        // Stores any name typed in the form, then draws the high-score table laid out for the
        // device type, with a menu hint at the bottom. Exceptions end the frame silently.
        try
        {
            int headerH = 0;
            int headerY = 0;
            System.gc();
            scoreSaved = 0;
            if(scores != null)
            {
                // Stores the pending score under at most 3 characters of the name, then empties
                // the field, so the repeated paints in state 14 store it only once.
                if(nameField.getString().length() > 0)
                {
                    if(nameField.getString().length() > 3)
                        scores.addScore(score, nameField.getString().substring(0, 3));
                    else
                        scores.addScore(score, nameField.getString());
                    nameField.setString("");
                }
            } else
            {
                scores = new HighScores();
            }
            setOrigin(g, 0, 0);
            g.setFont(font);
            g.setClip(0, 0, gameWidth, gameHeight);
            g.setColor(0xffffff);
            g.fillRect(0, 0, gameWidth, gameHeight);
            if(deviceType == 4)
            {
                try
                {
                    Image headerImage = null;
                    try
                    {
                        headerImage = loadImage(devicePath + "/dw");
                    }
                    catch(Exception exception) { }
                    // If the header image failed to load, the getWidth call on the next line
                    // throws, and the catch draws the text heading instead.
                    if(headerImage != null)
                        headerH = headerImage.getHeight();
                    g.drawImage(headerImage, (gameWidth - headerImage.getWidth()) / 2, 0, 20);
                    g.setColor(0);
                }
                catch(Exception exception)
                {
                    headerH = font.getHeight();
                    g.setColor(255);
                    g.drawString(TextResources.highScores, (gameWidth - font.stringWidth(TextResources.highScores)) / 2, 0, 20);
                }
            } else
            {
                Font headerFont;
                if(deviceType == 1)
                    headerFont = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_LARGE);
                else
                    headerFont = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_LARGE);
                headerH = headerFont.getHeight();
                g.setFont(headerFont);
                g.setColor(255);
                g.drawString(TextResources.highScores, (gameWidth - headerFont.stringWidth(TextResources.highScores)) / 2, headerY, 20);
                g.setFont(font);
            }
            if(deviceType == 2)
            {
                for(int row = 0; row < scores.names.length; row++)
                {
                    int rank = row + 1;
                    // Rows are 1.2 font heights apart: with a font height of 10, row 2 sits 24 px
                    // below the heading plus 10.
                    g.drawString(String.valueOf(rank) + "." + scores.names[row], 10, (6 * row * font.getHeight()) / 5 + headerH + 10, 20);
                    g.drawString(String.valueOf(scores.scores[row]), 70, (6 * row * font.getHeight()) / 5 + headerH + 10, 20);
                }

            } else
            if(deviceType == 4)
            {
                for(int row = 0; row < scores.names.length - 1; row++)
                {
                    int rank = row + 1;
                    g.drawString(String.valueOf(rank) + "." + scores.names[row], 10, row * (font.getHeight() + 1) + headerH, 20);
                    g.drawString(String.valueOf(scores.scores[row]), 45, row * (font.getHeight() + 1) + headerH, 20);
                }

            } else
            if(deviceType == 1)
            {
                for(int row = 0; row < scores.names.length - 1; row++)
                {
                    int rank = row + 1;
                    g.drawString(String.valueOf(rank) + "." + scores.names[row], 10, row * (font.getHeight() + 1) + headerH, 20);
                    g.drawString(String.valueOf(scores.scores[row]), 85, row * (font.getHeight() + 1) + headerH, 20);
                }

            }
            g.drawString(TextResources.menuHint, 5, gameHeight - font.getHeight(), 20);
        }
        catch(Exception exception) { }
    }

    public void pause(long millis)
    {
        // Sleeps the calling thread. When called from paint, this holds up the loop thread, which
        // waits in serviceRepaints.
        try
        {
            Thread.sleep(millis);
        }
        catch(InterruptedException interruptedexception) { }
    }

    public void refresh()
    {
        // Repaints and waits for the paint to finish, so loading progress shows while the loader
        // keeps running on the same thread.
        repaint();
        serviceRepaints();
    }

    // draws text with the 4x5 bitmap font image
    public void drawText(Graphics g, String text, int x, int y, int padding, boolean spacedown)
    {
        try
        {
            int startX = x;
            text = text.toUpperCase();
            // Numbers are left-padded with zeros: padding 5 turns "42" into "00042".
            if(padding > 0 && text.length() < padding)
            {
                while(text.length() < padding)
                    text = "0" + text;

            }
            byte chars[] = text.getBytes();
            for(int idx = 0; idx < chars.length; idx++)
            {
                g.setClip(x, y, 4, 5);
                // For '7' the image is shifted left by 7 cells, so glyph 7 falls under the clip;
                // 'B' uses column 12, and 'K' uses column 2 of the lower strip.
                if(chars[idx] >= 48 && chars[idx] <= 58)
                    g.drawImage(smallFontImage, startX + (idx - chars[idx] + 48) * 4, y, 20);
                else
                if(chars[idx] >= 65 && chars[idx] <= 72)
                    g.drawImage(smallFontImage, startX + (idx - chars[idx] + 54) * 4, y, 20);
                else
                if(chars[idx] >= 73 && chars[idx] <= 90)
                    g.drawImage(smallFontImage, startX + (idx - chars[idx] + 73) * 4, y - 5, 20);
                x += 4;
            }

            g.setClip(0, 0, gameWidth, gameHeight);
            return;
        }
        catch(Exception exception) { }
    }

    public static int randomInt(int low, int high)
    {
        // Clearing the sign bit keeps the remainder non-negative, so the result lies between low
        // and high-1: randomInt(1, 6) gives 1 to 5. Equal bounds return 0, not low.
        if(low != high)
            return (random.nextInt() >>> 1) % (high - low) + low;
        else
            return 0;
    }

    public void loadSounds()
    {
        // Loads the four sounds as Nokia Sound objects. A name ending in wav is read into a buffer
        // sized from soundSizes and created as FORMAT_WAV (5); any other file is read into a
        // 100-byte buffer as FORMAT_TONE (1). Each sound raises loadProgress and repaints.
        sounds = new Sound[SOUND_COUNT];
        String files[] = null;
        if(deviceType == 1)
            files = soundFilesE1;
        else
            files = soundFiles;
        try
        {
            String extension = "";
            for(int idx = 0; idx < SOUND_COUNT; idx++)
            {
                extension = files[idx].substring(files[idx].length() - "wav".length(), files[idx].length());
                // Tests that the last three characters of the file name are w, a, v.
                if(extension.indexOf("w") == 0 && extension.indexOf("a") == 1 && extension.indexOf("v") == 2)
                {
                    byte wavData[] = new byte[soundSizes[idx]];
                    InputStream soundStream = getClass().getResourceAsStream(devicePath + files[idx]);
                    soundStream.read(wavData);
                    soundStream.close();
                    sounds[idx] = new Sound(wavData, 5);
                    sounds[idx].init(wavData, 5);
                    loadProgress++;
                    refresh();
                } else
                {
                    byte toneData[] = new byte[100];
                    InputStream soundStream = getClass().getResourceAsStream(devicePath + soundFiles[idx]);
                    soundStream.read(toneData);
                    soundStream.close();
                    sounds[idx] = new Sound(toneData, 1);
                    sounds[idx].init(toneData, 1);
                    loadProgress++;
                    refresh();
                }
            }

        }
        catch(Exception exception) { }
        System.gc();
    }

    public static void playSound(int idx)
    {
        // Does nothing when sound is off or the index is out of range. Sound 3 first stops all
        // four sounds and then plays.
        if(!soundEnabled)
            return;
        if(idx >= SOUND_COUNT)
            return;
        if(idx == 3 && sounds[idx] != null)
        {
            for(int other = 0; other < SOUND_COUNT; other++)
                sounds[other].stop();

            sounds[idx].play(1);
        }
        // 0 is Sound.SOUND_PLAYING, so a sound that is already playing is not restarted.
        if(sounds[idx].getState() != 0)
            sounds[idx].play(1);
    }
}
