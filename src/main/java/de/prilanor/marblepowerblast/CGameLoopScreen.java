/*
 * Runs one level of a marble-shooting game: it loads art, sounds and HUD layouts once in
 * LoadContent, prepares a level in reset, then advances the game in update and paints it in draw.
 * Marbles on the track form linked chains through frontMarble and backMarble, and lastMarble keeps
 * the back end of each chain. A cannon at the level's player position fires shotMarble at those
 * chains, while nextShotMarble waits as the following shot. A hit either inserts the marble into a
 * chain or triggers a bought special. checkConnections then scores runs of three or more, grows
 * chainCounter and joins chains that touch.
 */
package de.prilanor.marblepowerblast;

import com.prilanor.engine.BlendState;
import com.prilanor.engine.CLayoutObj;
import com.prilanor.engine.CRectangle;
import com.prilanor.engine.CSound;
import com.prilanor.engine.Color;
import com.prilanor.engine.ContentManager;
import com.prilanor.engine.GameActivity;
import com.prilanor.engine.GameScreen;
import com.prilanor.engine.InputState;
import com.prilanor.engine.MathHelper;
import com.prilanor.engine.MiscHelper;
import com.prilanor.engine.SpriteEffects;
import com.prilanor.engine.SpriteSortMode;
import com.prilanor.engine.Texture2D;
import com.prilanor.engine.Vector2;

import java.util.Iterator;
import java.util.Vector;

public class CGameLoopScreen extends GameScreen {

    /**
     * Destroys all marbles of the hit marble's type
     */
    final int marbleType_Item1 = 100;
    /**
     * Destroys the hit marble and its direct neighbours
     */
    final int marbleType_Item2 = 200;
    /**
     * Pause for 10 seconds
     */
    final int marbleType_Item3 = 300;
    /**
     * Counts specials bought with coins; at 10 or more, each further purchase calls
     * mainGame.unlock10Specials again.
     */
    public int specialsActivated = 0;
    /**
     * One entry per marble chain, holding the chain's back marble; walking frontMarble from it
     * reaches the chain's head. A null entry is appended when a new wave begins.
     */
    public Vector<CMarble> lastMarble;
    public Vector<CMarble> removeMarbles;
    /**
     * Staging list that update moves into mostFrontParticles at the start of each step, so
     * particles can be queued without adding to mostFrontParticles while it is being iterated.
     */
    public Vector<CParticle> newMostFrontParticles = new Vector<CParticle>();
    /**
     * Seconds that the third special freezes marble spawning.
     */
    float pauseTimerStartValue = 10f;
    /**
     * Countdown between glow particles left as a trail behind a marble in flight.
     */
    float nextMarbleGlowTimer = 0;
    Texture2D chainIndicator;
    Texture2D impactGlowParticle;
    Texture2D bubbleGlowParticle;
    Vector2 bubbleGlowParticleOrigin;
    Texture2D[] playerNextCoinIndicator;
    Texture2D playerNextCoinIndicatorGlow;
    Texture2D warnIndicatorParticle;
    Texture2D coinsItemParticle;
    Texture2D coinsItemTexture;
    CSound coinsCollected;
    Vector<CSound> crushSounds = new Vector<CSound>();
    Vector<CParticle> backParticles = new Vector<CParticle>();
    Vector<CParticle> mostFrontParticles = new Vector<CParticle>();
    /**
     * Coins picked up from coin items during this level; they are passed to the game-over panel.
     */
    int currentCoins = 0;
    int wayIndicatorIndex = 0;
    /**
     * Countdown between way indicators in the intro run that traces the track before play begins.
     */
    float nextWayIndicatorTimer = 0;
    /**
     * Moving position of the next intro way indicator; pushInPath advances it in place along the
     * track.
     */
    Vector2 nextWayPointIndicatorPos = new Vector2();
    boolean levelStarted = false;
    int warningIndicatorIndex = 0;
    /**
     * Countdown between warning indicators; it also holds the 1 s pause before a warning run
     * restarts.
     */
    float nextWarningIndicatorTimer = 0;
    Vector2 nextWarningIndicatorPos = new Vector2();
    CTimedSound warningLoop;
    boolean warning = false;
    /**
     * True while the warning run must restart from the front marble's current position.
     */
    boolean newStart = true;
    CLevel currentLevel = null;
    Texture2D coinDot;
    Vector2 coindDotOrigin;
    /**
     * Gamepad aiming speed in radians per second; update ramps it from 0.5 up to 2 while the stick
     * is held.
     */
    float rotateSpeed = .5f;
    Texture2D playerMiddleTexture;
    Texture2D playerBottomTexture;
    Texture2D playerTopTexture;
    Texture2D playerAimTexture;
    Vector2 playerMiddleOrigin;
    Vector2 playerBottomOrigin;
    Vector2 playerTopOrigin;
    Vector2 playerAimOrigin;
    Vector2 marbleOrigin;
    /**
     * Marble drawn shrinking into the level's end point; it is cleared once fallDownSize reaches
     * 0.
     */
    CMarble fallDownMarble = null;
    /**
     * Number of marble textures loaded as gfx/bubble1 to gfx/bubble9.
     */
    int marbleColors = 9;
    Texture2D[] marbleTexture = new Texture2D[marbleColors];
    CLayoutObj hudLayout;
    CLayoutObj scoreLayout = null;
    CLayoutObj specialPanelLayout = null;// slide in/out
    CLayoutObj coinsLayout = null;
    /**
     * active while purchase a item
     */
    CLayoutObj specialTextLayout = null;
    CButton specialButtonBuy = null;
    /**
     * price of item for specialBuyPanel
     */
    CLayoutObj specialItemPriceLayout = null;
    CButton buttonItem1 = null;
    CButton buttonItem2 = null;
    CButton buttonItem3 = null;
    Texture2D item1TextTexture = null;
    Texture2D item2TextTexture = null;
    Texture2D item3TextTexture = null;
    Texture2D item1Texture;
    Texture2D item2Texture;
    Texture2D item3Texture;
    Texture2D buttonItem1Texture;
    Texture2D buttonItem2Texture;
    Texture2D buttonItem3Texture;
    CLayoutObj item1BackLayout = null;
    CLayoutObj item2BackLayout = null;
    CLayoutObj item3BackLayout = null;
    CLayoutObj liveLayout = null;
    CButton buttonPause = null;
    Vector2 levelStartOrigin;
    Vector2 levelEndOrigin;
    /**
     * Slide state of the special panel, from -1 (fully above its rest position and hidden) to 0
     * (fully shown).
     */
    float specialPanelHub = -1;
    Texture2D[] buttonBuyTexture;
    CSound item1Snd;
    CSound item2Snd;
    CSound item3Snd;
    /**
     * Points gathered toward the next coin item; addScore keeps it below nextCoinsScore.
     */
    int spawnNextCoint = 0;
    /**
     * Points needed for each coin item to spawn.
     */
    int nextCoinsScore = 1000;
    Vector<CCoinsItem> coinsItems = new Vector<CCoinsItem>();
    boolean item1IsPurchased = false;
    boolean item2IsPurchased = false;
    boolean item3IsPurchased = false;
    Color tmpColor = new Color();
    /**
     * Scale and alpha of fallDownMarble, counted down from 1 to 0.
     */
    float fallDownSize = 1;
    Texture2D levelStartTexture;
    Texture2D levelEndTexture;
    /**
     * Cannon aim angle in radians; the firing direction is this angle plus π/2.
     */
    float startAngleRotation = 0;
    float bottomAngleRotation = 0;
    float realBottomAngleRotation = 0;
    /**
     * Fixed 2048 × 1536 area into which the background is stretched.
     */
    CRectangle screenSize = new CRectangle(0, 0, 2048, 1536);
    boolean bGameOver = false;
    float gameOverAlpha = 0;
    /**
     * Seconds until the next marble spawns; it counts down with pause-aware time.
     */
    float nextM = 0.0f;
    Vector2 tmpVec = new Vector2();
    Vector2 tmpVec2 = new Vector2();
    /**
     * Marble shown behind the cannon as the following shot.
     */
    CMarble nextShotMarble = null;
    /**
     * True while shotMarble is in flight; while false, its position follows the cannon.
     */
    boolean shotMarbleReleased = false;
    /**
     * Spin direction of the cannon base while shotTimer runs, chosen at random.
     */
    boolean addAngle = false;
    /**
     * Seconds left for the cannon base to spin after aiming or firing.
     */
    float shotTimer = 0;
    /**
     * Speed of a fired marble in pixels per second.
     */
    float shootSpeed = 1200;
    /**
     * Countdown before a new wave's chain starts; it is measured in pause-aware seconds.
     */
    float spawnNewWaveTimer = 0;
    int lives = 0;
    boolean pause = false;
    boolean bshowSpecialPanel = false;
    /**
     * Seconds left of the third special's freeze; spawning stops while it is positive.
     */
    float pauseTimer = 0;
    /**
     * Blocks touch aiming and firing while a touch is on the fast-forward corner, and for one
     * further frame after it ends.
     */
    boolean dontHandlInput = false;
    /**
     * Number of game steps run per update call: 8 while fast-forward is held, else 1.
     */
    int frameSkip = 1;
    /**
     * Chain multiplier: 1 normally, doubled by each crush that makes the chain close its gap, and
     * back to 1 on any other hit.
     */
    int chainCounter = 1;
    CLayoutObj levelStringLayout = null;
    /**
     * Shots fired this level; gameOver uses it to set the star thresholds.
     */
    int shotsPerformed = 0;
    /**
     * Total marbles in all of the level's waves, summed in reset.
     */
    int marbleStartCount = 0;
    /**
     * Actual achieved points
     */
    int score = 0;
    /**
     * Scratch copy of lastMarble, so marble updates can change lastMarble without breaking the
     * loop over it.
     */
    Vector<CMarble> lastMarbleBuffer;
    CButtonContainer pauseMenu;
    CLayoutObj pauseMenuLayout;
    CButton buttonPlay;
    CButton buttonMenu;
    CButtonContainer specialButtons;
    CMarble shotMarble;
    Texture2D background;
    /**
     * Prices of the three specials, taken from mainGame.coins rather than from the coins collected
     * in this level.
     */
    final int item1Cost = 400;
    final int item2Cost = 200;
    final int item3Cost = 100;
    MainActivity mainGame;

    /**
     * Registers the screen in mainGame.gameScreens; content is loaded later in LoadContent and a
     * level is set up in reset.
     */
    public CGameLoopScreen(MainActivity mainGame) {
        super(mainGame);
        lastMarbleBuffer = new Vector<CMarble>();
        lastMarble = new Vector<CMarble>();
        removeMarbles = new Vector<CMarble>();
        this.mainGame = mainGame;

        mainGame.gameScreens.add(this);
    }

    /**
     * Shows a warning when the front marble of the first chain is less than 400 px of track from
     * the end. Indicator particles then run from that marble to the end, 64 px apart and 0.04 s
     * apart. After reaching the end, the run waits 1 s and starts again from the marble's new
     * position, and the warning sound loops meanwhile.
     */
    void updateWarnIndicator(float deltaTime) {
        if (lastMarble.size() == 0) {
            return;
        }
        // The first entry is the oldest chain, so its head is the marble nearest the end of the
        // track.
        CMarble marble = lastMarble.firstElement();
        if (marble == null)
            return;
        while (marble.frontMarble != null) {
            marble = marble.frontMarble;
        }

        // Measured from the head's current waypoint rather than its exact position, so the
        // distance is a whole-segment figure.
        warning = getLenghtTillEnd(marble.currentWayPointIndex) < 400;

        if (nextWarningIndicatorTimer <= 0) {

            // A new run starts only while warning is true; the timer is not counted down during
            // this return.
            if (newStart) {
                if (!warning)
                    return;
            }

            // pushInPath returns an index past lastWayPointIndex once the position has reached the
            // final waypoint, and that ends the run.
            int lastWayPointIndex = currentLevel.wayPoints.size() - 1;
            if (warningIndicatorIndex <= lastWayPointIndex)
            {

                // A fresh run begins at the head marble itself.
                if (newStart) {
                    nextWarningIndicatorPos.copyFromVector(marble.pos);
                    warningIndicatorIndex = marble.currentWayPointIndex;
                }

                new CWayIndicator(backParticles, mainGame,
                        nextWarningIndicatorPos.X, nextWarningIndicatorPos.Y, warnIndicatorParticle, true);
                // Moves the indicator position 64 px further along the track and keeps the segment
                // index it lands on.
                warningIndicatorIndex = pushInPath(64, warningIndicatorIndex, nextWarningIndicatorPos);
                nextWarningIndicatorTimer = .04f;
                newStart = false;

            } else if (warning) {
                // Reached only after a run has passed the end while warning still holds: it waits
                // 1 s and then restarts from the marble.
                nextWarningIndicatorTimer = 1f;
                warningIndicatorIndex = 0;
                newStart = true;
            }
        }
        if (nextWarningIndicatorTimer > 0)
            nextWarningIndicatorTimer -= deltaTime;


        // The sound is updated and played only while warning, with CTimedSound's minTime set to 1
        // in LoadContent.
        if (warning && warningLoop != null) {
            warningLoop.update(deltaTime);
            warningLoop.play();
        }

    }

    /**
     * Resets all per-level state before a new level begins. Score and lives are set to 0 and 10
     * and then pushed to the HUD through addScore(0) and addLives(0). The background is reloaded
     * from the level and a fresh pair of shot marbles is drawn. currentLevel must be assigned
     * before setLevelString and createNewShotMarbleType, because both read it.
     */
    void reset(CLevel level) {
        rotateSpeed = .5f;
        nextCoinIndicatorAlpha = 0f;
        nextCoinIndicatorIndex = -1;
        coinsItems.clear();
        backParticles.clear();
        mostFrontParticles.clear();
        newMostFrontParticles.clear();
        spawnNextCoint = 0;
        pauseTimer = 0;
        warningIndicatorIndex = 0;
        nextWarningIndicatorTimer = 0;
        levelStarted = false;
        bshowSpecialPanel = false;
        // Hides the special panel at once, without the slide.
        specialPanelHub = -1;
        if (specialPanelLayout != null) {
            specialPanelLayout.visible = false;
        }
        updateSpecialPanelHub();

        shotsPerformed = 0;
        spawnNewWaveTimer = 0;
        chainCounter = 1;
        pause = false;
        score = 0;
        // With score and spawnNextCoint both 0, this sets the coin indicator to alpha 0 and index
        // -1 and shows 0 on the HUD.
        addScore(0);
        bGameOver = false;
        gameOverAlpha = 0.f;
        currentCoins = 0;

        lives = 10;

        startAngleRotation = 0.0f;
        bottomAngleRotation = 0.0f;
        realBottomAngleRotation = 0.0f;
        fallDownSize = 1;
        fallDownMarble = null;
        lastMarble.clear();
        nextM = 0.0f;
        addLives(0);
        currentLevel = level;

        currentLevel.start();

        wayIndicatorIndex = 0;
        nextWayPointIndicatorPos.copyFromVector(level.wayPoints.firstElement());
        setLevelString();

        marbleStartCount = 0;
        // marbleStartCount counts every marble the level will spawn; gameOver uses it for the star
        // thresholds.
        for (CLevel.CWave wave : level.waves) {
            marbleStartCount += wave.marbles;
        }
        if (background != null) {
            mainGame.Content.deleteTexture(background);
        }
        if (background != null) {
            mainGame.Content.deleteTexture(background);
        }

        background = mainGame.Content.LoadManagedTexture2D("level/" + level.levelBackground);

        // Dropping the old next marble makes createNewShotMarbleType draw both shot marbles from
        // the new level.
        if (nextShotMarble != null) {
            nextShotMarble = null;
        }
        createNewShotMarbleType();


        // Loads a full-screen ad once mainGame.adTimer has run out and the level at index 2 of
        // mainGame.level is unlocked.
        if (mainGame.adTimer <= 0 && !mainGame.level.get(2).locked) {
            mainGame.loadFullScreenAd();
        }

    }

    /**
     * Tells whether a marble type is present on the track; the three special types always count as
     * present.
     */
    boolean typeExists(int type) {

        if (type == marbleType_Item1 || type == marbleType_Item2 || type == marbleType_Item3) {
            return true;
        }


        for (CMarble marble : lastMarble) {
            while (marble != null) {
                if (marble.type == type) {
                    return true;
                }
                marble = marble.frontMarble;
            }
        }
        return false;
    }

    /**
     * Picks a random type from every marble on the track, one entry per marble, so common colours
     * are picked more often. For example, 3 marbles of one type and 1 of another give odds of 3/4
     * and 1/4. With an empty track, it uses the current wave's types that are still to spawn,
     * after currentMarbleIndex. It returns -1 when neither source gives a type.
     */
    int getRandomMarbleTypeFromExistingTypes() {
        Vector<Integer> types = new Vector<Integer>();
        for (CMarble marble : lastMarble) {
            while (marble != null) {
                types.add(marble.type);
                marble = marble.frontMarble;
            }
        }
        if (types.size() < 1) {
            //search in marbleTypes
            for (int i = currentLevel.currentMarbleIndex + 1; i < currentLevel.currentWave.marbles; i++) {
                types.add(currentLevel.marbleTypes.elementAt(i));
            }
        }
        if (types.size() < 1) {
            return -1;
        }
        int randNewType = MainActivity.randomNext(types.size());

        return types.elementAt(randNewType);
    }

    /**
     * Loads nextShotMarble into the cannon as shotMarble and draws a new next marble. On the first
     * call, nextShotMarble is null, so one marble is created and promoted and then a second is
     * made. If no type is found, the old nextShotMarble stays, so both fields then point to the
     * same marble.
     */
    void createNewShotMarbleType() {
        // Clearing the flag puts the new shot marble back onto the cannon, where draw and
        // setShotMarbleDirection move it.
        shotMarbleReleased = false;
        int newType;

        if (nextShotMarble == null) {
            newType = getRandomMarbleTypeFromExistingTypes();
            if (newType != -1)
                nextShotMarble = new CMarble(mainGame, newType, true);
        }

        shotMarble = nextShotMarble;

        newType = getRandomMarbleTypeFromExistingTypes();
        if (newType != -1)
            nextShotMarble = new CMarble(mainGame, newType, true);
    }

    /**
     * Loads every texture, sound and layout the screen uses, and links HUD objects to the fields
     * that update and draw read. It must run before reset and draw, which use these textures and
     * layouts without null checks.
     */
    @Override
    public void LoadContent(ContentManager Content) {
        chainIndicator = Content.LoadManagedTexture2D("gfx/chainIndikator");

        impactGlowParticle = Content.LoadManagedTexture2D("gfx/impactGlow");

        //bubbleGlowParticle
        bubbleGlowParticle = Content.LoadManagedTexture2D("gfx/bubbleGlow");
        bubbleGlowParticleOrigin = new Vector2(bubbleGlowParticle.halfWidth, bubbleGlowParticle.halfHeight);

        playerNextCoinIndicator = new Texture2D[3];
        playerNextCoinIndicator[0] = Content.LoadManagedTexture2D("gfx/playerLight1");
        playerNextCoinIndicator[1] = Content.LoadManagedTexture2D("gfx/playerLight2");
        playerNextCoinIndicator[2] = Content.LoadManagedTexture2D("gfx/playerLight3");
        playerNextCoinIndicatorGlow = Content.LoadManagedTexture2D("gfx/playerGlow");


        warnIndicatorParticle = Content.LoadManagedTexture2D("gfx/warningIndicator");
        coinsItemParticle = Content.LoadManagedTexture2D("gfx/coinsItemParticle");
        coinsItemTexture = Content.LoadManagedTexture2D("gfx/coinsItem");
        coinsCollected = new CSound(mainGame, "snd/coinsCollected");

        item1Snd = new CSound(mainGame, "snd/item1");
        item2Snd = new CSound(mainGame, "snd/item2");
        item3Snd = new CSound(mainGame, "snd/item3");

        // The warning sound is wrapped in CTimedSound, and updateWarnIndicator plays it each step
        // while warning.
        warningLoop = new CTimedSound(new CSound(mainGame, "snd/warningloop"));
        warningLoop.minTime = 1;

        item1TextTexture = Content.LoadManagedTexture2D("gfx/item1_text");
        item2TextTexture = Content.LoadManagedTexture2D("gfx/item2_text");
        item3TextTexture = Content.LoadManagedTexture2D("gfx/item3_text");

        item1Texture = Content.LoadManagedTexture2D("gfx/item1");
        item2Texture = Content.LoadManagedTexture2D("gfx/item2");
        item3Texture = Content.LoadManagedTexture2D("gfx/item3");


        pauseMenuLayout = new CLayoutObj(mainGame);
        pauseMenuLayout.load("pauseMenu.xml", 0, 0, 1, 1);

        pauseMenu = new CButtonContainer(mainGame);
        buttonPlay = pauseMenu.addButtonFromLayout(pauseMenuLayout, "buttonPlay");
        buttonMenu = pauseMenu.addButtonFromLayout(pauseMenuLayout, "buttonMenu");

        // The two pause-menu buttons point to each other in all four gamepad directions, so any
        // move toggles between them.
        buttonPlay.setButtonTree(buttonMenu, buttonMenu, buttonMenu, buttonMenu);
        buttonMenu.setButtonTree(buttonPlay, buttonPlay, buttonPlay, buttonPlay);
        pauseMenu.setButtonActive(buttonPlay);


        hudLayout = new CLayoutObj(mainGame);
        hudLayout.load("hud.xml", 0, 0, 1, 1);


        if (hudLayout != null) {
            specialButtons = new CButtonContainer(mainGame);

            // The itemNBack objects are the highlights behind the special buttons; which one is
            // visible tells selectSpecialButton which item is chosen.
            item1BackLayout = hudLayout.getObjByName("item1Back");
            item2BackLayout = hudLayout.getObjByName("item2Back");
            item3BackLayout = hudLayout.getObjByName("item3Back");

            buttonItem1 = specialButtons.addButtonFromLayout(hudLayout, "item1");
            buttonItem2 = specialButtons.addButtonFromLayout(hudLayout, "item2");
            buttonItem3 = specialButtons.addButtonFromLayout(hudLayout, "item3");

            buttonItem1Texture = Content.LoadManagedTexture2D("gfx/gui/special1_0");
            buttonItem2Texture = Content.LoadManagedTexture2D("gfx/gui/special2_0");
            buttonItem3Texture = Content.LoadManagedTexture2D("gfx/gui/special3_0");

            buttonBuyTexture = new Texture2D[2];
            buttonBuyTexture[0] = Content.LoadManagedTexture2D("gfx/gui/buttonBuy0");
            buttonBuyTexture[1] = Content.LoadManagedTexture2D("gfx/gui/buttonBuy1");
            updateSpecialButtons();
            specialPanelLayout = hudLayout.getObjByName("specialPanel");

            if (specialPanelLayout != null) {
                coinsLayout = specialPanelLayout.getObjByName("coins");
                specialItemPriceLayout = specialPanelLayout.getObjByName("itemPrice");
                specialTextLayout = specialPanelLayout.getObjByName("specialText");
                specialButtonBuy = specialButtons.addButtonFromLayout(specialPanelLayout, "buttonBuy");

            }
            scoreLayout = hudLayout.getObjByName("score");
            levelStringLayout = hudLayout.getObjByName("level");
            liveLayout = hudLayout.getObjByName("miss");
            buttonPause = CButton.createButtonFromLayoutObject(hudLayout.getObjByName("buttonPause"));

            // TV builds have no touch, so the pause and fast-forward buttons are hidden there.
            if (mainGame.isTV) {
                if (buttonPause != null)
                    buttonPause.visible = false;
                CLayoutObj obj = hudLayout.getObjByName("buttonMaxSpeed");
                if (obj != null) {
                    obj.visible = false;
                }
            }
        }
        marbleTick = new CSound(mainGame, "snd/marbleTick");
        for (int i = 0; i < 4; i++) {
            String name = "snd/crush" + Integer.toString(i + 1);
            CSound sound = new CSound(mainGame, name);
            crushSounds.add(sound);
        }
        wrongSnd = new CSound(mainGame, "snd/wrong");

        coinDot = Content.LoadManagedTexture2D("gfx/bubbleCoin");
        // Origin at the texture centre, so coin stars are drawn centred on their position.
        coindDotOrigin = new Vector2(coinDot.Width / 2, coinDot.Height / 2);

        playerMiddleTexture = Content.LoadManagedTexture2D("gfx/playerMiddle");
        playerMiddleOrigin = new Vector2(playerMiddleTexture.halfWidth, playerMiddleTexture.halfHeight);

        playerBottomTexture = Content.LoadManagedTexture2D("gfx/playerBottom");
        playerBottomOrigin = new Vector2(playerBottomTexture.halfWidth, playerBottomTexture.halfHeight);

        playerTopTexture = Content.LoadManagedTexture2D("gfx/playerTop");
        playerTopOrigin = new Vector2(playerTopTexture.halfWidth, playerTopTexture.halfHeight);

        playerAimTexture = Content.LoadManagedTexture2D("gfx/aim");
        // The aim texture rotates about the middle of its top edge, so it extends out from the
        // cannon centre.
        playerAimOrigin = new Vector2(playerAimTexture.halfWidth, 0);

        levelStartTexture = Content.LoadManagedTexture2D("gfx/levelStart");
        levelStartOrigin = new Vector2(levelStartTexture.halfWidth, levelStartTexture.halfHeight);
        levelEndTexture = Content.LoadManagedTexture2D("gfx/levelEnd");
        levelEndOrigin = new Vector2(levelEndTexture.halfWidth, levelEndTexture.halfHeight);

        for (int i = 0; i < marbleColors; i++) {
            marbleTexture[i] = Content.LoadManagedTexture2D("gfx/bubble" + Integer.toString(i + 1));
        }
        // The origin of the first marble texture is kept as marbleOrigin.
        marbleOrigin = new Vector2(marbleTexture[0].halfWidth, marbleTexture[0].halfHeight);
        // Applies the current safe-area offset to the freshly loaded HUD.
        changeTileSafe();

    }

    /**
     * Places the special panel at its height times specialPanelHub, below the safe-area top. For
     * example, a 200 px panel at hub -1 sits at -200 + tileSafeArea.Y, just above the visible
     * area, and at hub 0 it sits at tileSafeArea.Y.
     */
    @SuppressWarnings("SuspiciousNameCombination")
    private void updateSpecialPanelHub() {
        if (specialPanelLayout != null) {
            specialPanelLayout.setOffsetIgnoreSpeed(specialPanelLayout, 0,
                    (specialPanelLayout.Height * specialPanelHub) + mainGame.tileSafeArea.Y);
        }
    }

    /**
     * Clears all item highlights and restores the default textures of the three special buttons.
     */
    private void updateSpecialButtons() {


        if (item1BackLayout != null) {
            item1BackLayout.visible = false;
        }
        if (item2BackLayout != null) {
            item2BackLayout.visible = false;
        }
        if (item3BackLayout != null) {
            item3BackLayout.visible = false;
        }
        if (buttonItem1 != null) {
            buttonItem1.changeTexture(buttonItem1Texture);
        }
        if (buttonItem2 != null) {
            buttonItem2.changeTexture(buttonItem2Texture);
        }
        if (buttonItem3 != null) {
            buttonItem3.changeTexture(buttonItem3Texture);
        }
    }

    /**
     * Paints the level from back to front: background, track ends, cannon base, aim line, back
     * particles, chains, cannon, shot marbles, coins, HUD, game-over panel, front particles and
     * pause menu. Glow sprites need additive blending, so the sprite batch is ended and restarted
     * around each glow and then restarted with default settings.
     */
    @Override
    public void draw(Color alpha) {

        spriteBatch.Begin();
        spriteBatch.Draw(background, screenSize, alpha);
        spriteBatch.Draw(levelStartTexture, currentLevel.startPos, null,
                alpha, 0, levelStartOrigin, 1, SpriteEffects.None, 0);
        spriteBatch.Draw(levelEndTexture, currentLevel.endPos, null,
                alpha, 0, levelEndOrigin, 1, SpriteEffects.None, 0);

        if (fallDownMarble != null) {

            // The falling marble fades with the same factor it shrinks by.
            MiscHelper.getNewColorFromAlpha(alpha, tmpColor, fallDownSize);
            MainActivity.spriteBatch.Draw(fallDownMarble.texture, currentLevel.endPos,
                    null, tmpColor, 0, fallDownMarble.origin, fallDownSize, SpriteEffects.None, 0);
        }

        spriteBatch.Draw(playerBottomTexture, currentLevel.playerPos,
                null, alpha, bottomAngleRotation, playerBottomOrigin, 1, SpriteEffects.None, 0);

        // The aim line is shown only while a gamepad is active.
        if (GameActivity.isGamePadActive) {

            spriteBatch.Draw(playerAimTexture, currentLevel.playerPos, null,
                    alpha, startAngleRotation, playerAimOrigin, 1, SpriteEffects.None, 0);
        }
        for (CParticle particle : backParticles) {
            particle.draw(alpha);
        }
        for (CMarble marble : lastMarble) {
            while (marble != null) {
                marble.draw(alpha);
                marble = marble.frontMarble;
            }
        }

        tmpVec.copyFromVector(currentLevel.playerPos);
        // 1.5707964 is π/2, which turns the cannon angle into its firing direction; -58 puts the
        // next marble 58 px behind the cannon centre.
        MathHelper.getSinCos(startAngleRotation + 1.5707964f, -58, tmpVec);
        tmpVec.X += currentLevel.playerPos.X;
        tmpVec.Y += currentLevel.playerPos.Y;


        spriteBatch.Draw(playerMiddleTexture, currentLevel.playerPos, null,
                alpha, startAngleRotation, playerMiddleOrigin, 1, SpriteEffects.None, 0);

        // Drawn without a null check, so reset or createNewShotMarbleType must have produced a
        // next marble first.
        spriteBatch.Draw(nextShotMarble.texture, tmpVec, null,
                alpha, 0, nextShotMarble.origin, 1, SpriteEffects.None, 0);

        if (!shotMarbleReleased) {
            // While loaded, the shot marble sits 92 px out along the firing direction, and this
            // position is the launch point that shotMarble copies into visualPos.
            MathHelper.getSinCos(startAngleRotation + 1.5707964f, 92, shotMarble.pos);
            shotMarble.pos.X += currentLevel.playerPos.X;
            shotMarble.pos.Y += currentLevel.playerPos.Y;

            spriteBatch.Draw(shotMarble.texture, shotMarble.pos, null,
                    alpha, 0, shotMarble.origin, 1, SpriteEffects.None, 0);
        } else {
            spriteBatch.End();
            spriteBatch.Begin(SpriteSortMode.Deferred, BlendState.Additive);
            spriteBatch.Draw(bubbleGlowParticle, shotMarble.visualPos, null,
                    alpha, 0, bubbleGlowParticleOrigin, 1, SpriteEffects.None, 0);
            spriteBatch.End();
            spriteBatch.Begin();

            spriteBatch.Draw(shotMarble.texture, shotMarble.visualPos, null,
                    alpha, 0, shotMarble.origin, 1, SpriteEffects.None, 0);
        }

        spriteBatch.Draw(playerTopTexture, currentLevel.playerPos, null,
                alpha, startAngleRotation, playerTopOrigin, 1,
                SpriteEffects.None, 0);
        // Index -1 means no indicator; 0 to 2 pick one of the three cannon lights that show
        // progress toward the next coin item.
        if (nextCoinIndicatorIndex > -1)
            spriteBatch.Draw(playerNextCoinIndicator[nextCoinIndicatorIndex], currentLevel.playerPos, null,
                    alpha, startAngleRotation, playerTopOrigin, 1, SpriteEffects.None, 0);
        // An additive glow whose strength is the fraction of points gathered toward the next coin
        // item.
        if (nextCoinIndicatorAlpha > 0) {
            spriteBatch.End();
            spriteBatch.Begin(SpriteSortMode.Deferred, BlendState.Additive);
            MiscHelper.getNewColorFromAlpha(alpha, tmpColor, nextCoinIndicatorAlpha);
            spriteBatch.Draw(playerNextCoinIndicatorGlow, currentLevel.playerPos, null,
                    tmpColor, startAngleRotation, playerTopOrigin, 1, SpriteEffects.None, 0);
            spriteBatch.End();
            spriteBatch.Begin();

        }

        for (CCoinsItem item : coinsItems) {
            item.draw(alpha);
        }

        if (hudLayout != null) {
            hudLayout.drawAll(alpha);
        }

        // The game-over panel is drawn over the level but under the front particles.
        if (bGameOver) {
            MiscHelper.getNewColorFromAlpha(alpha, tmpColor, gameOverAlpha);
            mainGame.gameOverPanel.drawGameOverPanel(alpha);
        }

        for (CParticle particle : mostFrontParticles) {
            particle.draw(alpha);
        }

        if (pause && pauseMenuLayout != null) {
            pauseMenuLayout.drawAll(alpha);
        }

        spriteBatch.End();
    }

    /**
     * True when pos is within 128 px of the cannon centre; it overwrites tmpVec.
     */
    boolean isInPlayerArea(Vector2 pos) {
        Vector2.Sub(pos, currentLevel.playerPos, tmpVec);
        return tmpVec.Length() < 128;
    }

    /**
     * atan2 gives the angle from the cannon to pos, and adding 3π/2 stores it as cannon rotation.
     * setShotMarbleDirection later adds π/2, for 2π in total, so the velocity points straight at
     * pos.
     */
    void calcShotMarbleDirection(Vector2 pos) {
        Vector2.Sub(pos, currentLevel.playerPos, tmpVec);
        float angleInRad = (float) (Math.atan2(tmpVec.Y, tmpVec.X) + (3 * Math.PI / 2));
        setShotMarbleDirection(angleInRad);
    }

    /**
     * Stores a new aim angle and, only while the marble is still loaded, sets its velocity to
     * shootSpeed along that angle. Each change restarts the 2 s base spin, and a new spin
     * direction is chosen only when the previous spin has run out.
     */
    void setShotMarbleDirection(float angleInRad) {
        if (angleInRad != startAngleRotation) {
            startAngleRotation = angleInRad;
            if (shotTimer <= 0)
                addAngle = MainActivity.randomNext(100) > 50;
            shotTimer = 2;
        }
        if (!shotMarbleReleased)
            MathHelper.getSinCos(startAngleRotation + 1.5707964f, shootSpeed, shotMarble.shotMarbleDirection);
    }

    /**
     * Fires at a touch position. The direction is computed before shotMarbleReleased is set,
     * because setShotMarbleDirection writes the velocity only while the marble is loaded.
     */
    void shotMarble(Vector2 pos) {
        shotTimer = 2;
        addAngle = MainActivity.randomNext(100) > 50;
        levelStarted = true;
        calcShotMarbleDirection(pos);
        shotMarbleReleased = true;

        shotsPerformed++;
        shotMarble.visualPos.copyFromVector(shotMarble.pos);
    }

    /**
     * Fires along the current gamepad aim; again the velocity is set before the release flag.
     */
    void shotMarble() {
        shotTimer = 2;
        addAngle = MainActivity.randomNext(100) > 50;
        setShotMarbleDirection(startAngleRotation);
        levelStarted = true;
        shotMarbleReleased = true;

        shotsPerformed++;
        shotMarble.visualPos.copyFromVector(shotMarble.pos);
    }

    /**
     * Opens or closes the special panel state; the slide itself is done in update. Closing also
     * clears all item highlights and gamepad focus.
     */
    void showSpecialPanel(boolean bShow) {
        if (bShow) {
            bshowSpecialPanel = true;
            specialButtons.setButtonActive(buttonItem1);
        } else {
            bshowSpecialPanel = false;
            selectSpecialButton(null);
            specialButtons.setButtonActive(null);
        }
    }

    /**
     * Spawn speed of the last marble spawned; it also sets the gap before the next wave.
     */
    float marbleSpeed;

    /**
     * Advances one frame. Menus are handled first: the special panel's slide and input, the pause
     * menu and the pause button, and each of these may end the frame early. Then it runs frameSkip
     * game steps with the same deltaTime. Each step updates particles, the intro indicator run,
     * coins, aiming and firing, the shot in flight, spawning, waves, all chains, and collisions of
     * the shot with coins and marbles.
     */
    @Override
    public void update(float deltaTime) {
        InputState gamepadButtons = mainGame.getGamePadInputState(deltaTime);
        InputState inputState = mainGame.getInGameGamePadInputState(deltaTime);

        // position of a touch released in this frame
        Vector2 pos = null;
        if (!mainGame.currentToucheState.AnyTouch() && mainGame.previousToucheState.AnyTouch()) {
            pos = mainGame.previousToucheState.Position(0);
        }

        // Slides the panel out at 4 units per second, so a full slide from 0 to -1 takes 0.25 s,
        // and hides it at -1.
        if (!bshowSpecialPanel && specialPanelHub > -1) {
            specialPanelHub -= 4 * deltaTime;
            if (specialPanelHub <= -1) {
                specialPanelHub = -1;
                specialPanelLayout.visible = false;
            } else {
                specialPanelLayout.visible = true;
            }
            updateSpecialPanelHub();
        }

        if (!bshowSpecialPanel) {
            if (gamepadButtons != null) {
                // Gamepad button 4 opens the panel with the first item selected and ends the
                // frame.
                if (gamepadButtons.gamepadButton4) {
                    showSpecialPanel(true);
                    selectSpecialButton(buttonItem1);
                    return;
                }
            }
        } else {
            // Slides the panel in at the same rate, showing it when it starts from -1 and stopping
            // at 0.
            if (specialPanelHub < 0) {
                if (specialPanelHub == -1)
                    specialPanelLayout.visible = true;
                specialPanelHub += 4 * deltaTime;
                if (specialPanelHub > 0) {
                    specialPanelHub = 0;
                }
                updateSpecialPanelHub();

            }
            if (gamepadButtons != null) {
                if (gamepadButtons.gamepadButton4 || gamepadButtons.gamepadButton2) {
                    showSpecialPanel(false);
                    return;
                }
            }
        }

        // While paused, only the pause menu runs; Play, Back or gamepad button 2 resume, and Menu
        // leaves to the menu screen.
        if (pause) {
            CButton button = pauseMenu.update(deltaTime, gamepadButtons);
            if (button == buttonPlay || mainGame.isPressedBack() ||
                    (gamepadButtons != null && gamepadButtons.gamepadButton2)) {
                pause = false;
            } else if (button == buttonMenu) {
                mainGame.switchGameMode(mainGame.menuScreen);
            }
            return;
        }
        {

            CButton button = specialButtons.update(deltaTime, gamepadButtons);
            //noinspection SimplifiableIfStatement
            if (specialPanelLayout != null) {
                // While the panel is visible, it takes all input and the frame ends without a game
                // step. A touch released outside it, or Back, closes it.
                if (specialPanelLayout.visible) {
                    if (gamepadButtons == null) {
                        if (button != null) {
                            selectSpecialButton(button);
                        } else if (pos != null) {
                            if (!specialPanelLayout.pointInObj(pos.X, pos.Y)) {
                                showSpecialPanel(false);
                            }
                        } else if (mainGame.isPressedBack()) {
                            showSpecialPanel(false);
                        }
                    } else {
                        // With a gamepad, left and right cycle through the items in the order 1,
                        // 2, 3 and back, and the main button buys the highlighted item.
                        if (item1BackLayout.visible) {
                            if (gamepadButtons.xaxis < 0) {
                                selectSpecialButton(buttonItem3);
                            } else if (gamepadButtons.xaxis > 0) {
                                selectSpecialButton(buttonItem2);
                            }
                            if (gamepadButtons.gamepadButton) {
                                selectSpecialButton(specialButtonBuy);
                            }
                        } else if (item2BackLayout.visible) {
                            if (gamepadButtons.xaxis < 0) {
                                selectSpecialButton(buttonItem1);
                            } else if (gamepadButtons.xaxis > 0) {
                                selectSpecialButton(buttonItem3);
                            }
                            if (gamepadButtons.gamepadButton) {
                                selectSpecialButton(specialButtonBuy);
                            }
                        } else if (item3BackLayout.visible) {
                            if (gamepadButtons.xaxis < 0) {
                                selectSpecialButton(buttonItem2);
                            } else if (gamepadButtons.xaxis > 0) {
                                selectSpecialButton(buttonItem1);
                            }
                            if (gamepadButtons.gamepadButton) {
                                selectSpecialButton(specialButtonBuy);
                            }
                        }
                    }
                    return;
                } else {
                    // A touch on a special button while the panel is hidden opens the panel on
                    // that item.
                    if (gamepadButtons == null && button != null) {
                        showSpecialPanel(true);
                        selectSpecialButton(button);
                        return;
                    }
                }
            }
        }


        // Back toggles pause, but this frame's steps still run; the pause takes effect from the
        // next update.
        if (mainGame.isPressedBack()) {
            pause ^= true;
        }

        if (buttonPause != null &&
                pos != null && buttonPause.Intersects(pos)) {
            pause ^= true;
            return;
        }

        boolean touchIsMaxSpeed = false;
        // A touch in the top-right corner (x above 1850, y within 128 px below the safe-area top)
        // fast-forwards the game.
        if (!mainGame.isTV && mainGame.currentToucheState.AnyTouch()) {
            Vector2 markerPos = mainGame.currentToucheState.Position(0);
            if (markerPos.X > 1850 &&
                    markerPos.Y < (128 + mainGame.tileSafeArea.Y)) {
                touchIsMaxSpeed = true;
                dontHandlInput = true;
            }
        }
        if (touchIsMaxSpeed) {
            frameSkip = 8;
            dontHandlInput = true;
        } else {
            // dontHandlInput is cleared only when the previous frame already ran at normal speed.
            // This keeps the release of the fast-forward touch from being read as a shot.
            if (frameSkip == 1) {
                dontHandlInput = false;
            }
            frameSkip = 1;
        }

        // Each pass is a full game step with the same deltaTime, so fast-forward runs the game 8
        // times faster. Any return inside the loop also skips the remaining passes.
        for (int skip = 0; skip < frameSkip; skip++) {


            for (Iterator<CParticle> iterator = backParticles.iterator(); iterator.hasNext(); ) {
                CParticle particle = iterator.next();
                particle.update(deltaTime);
                if (!particle.isThere) {

                    iterator.remove();
                    // Remove current entry
                }
            }

            for (CParticle particle : newMostFrontParticles) {
                mostFrontParticles.add(particle);
            }
            newMostFrontParticles.clear();

            for (Iterator<CParticle> iterator = mostFrontParticles.iterator(); iterator.hasNext(); ) {
                CParticle particle = iterator.next();
                particle.update(deltaTime);
                if (!particle.isThere) {

                    iterator.remove();
                    // Remove current entry
                }
            }

            // After game over, only the panel runs; it fades in at 4 per second, from 0 to 1 in
            // 0.25 s.
            if (bGameOver) {
                if (gameOverAlpha < 1) {
                    gameOverAlpha += deltaTime * 4;
                    if (gameOverAlpha >= 1)
                        gameOverAlpha = 1;
                }
                mainGame.gameOverPanel.update(deltaTime, gamepadButtons);
                return;
            }
            if (pauseTimer > 0)
                pauseTimer -= deltaTime;

            // Before the first shot, an indicator run traces the track from its first waypoint,
            // one particle every 0.03 s and 64 px apart. levelStarted becomes true once the run
            // reaches the last segment.
            if (!levelStarted) {
                if (nextWayIndicatorTimer <= 0) {
                    if (wayIndicatorIndex < (currentLevel.wayPoints.size() - 1))
                    {

                        new CWayIndicator(mostFrontParticles, mainGame,
                                nextWayPointIndicatorPos.X, nextWayPointIndicatorPos.Y, warnIndicatorParticle, true);
                        calcNextWayIndicatorPos();
                        nextWayIndicatorTimer = .03f;
                    } else {
                        levelStarted = true;
                    }
                }
                if (nextWayIndicatorTimer > 0)
                    nextWayIndicatorTimer -= deltaTime;
            }

            for (Iterator<CCoinsItem> iterator = coinsItems.iterator(); iterator.hasNext(); ) {
                CCoinsItem item = iterator.next();
                if (!item.update(deltaTime)) {
                    // Remove current entry
                    iterator.remove();
                }
            }


            // The cannon base spins at 0.25 rad/s for as long as shotTimer runs.
            if (shotTimer > 0) {
                if (addAngle) {
                    bottomAngleRotation += 0.25f * deltaTime;
                } else {
                    bottomAngleRotation -= 0.25f * deltaTime;
                }
                shotTimer -= deltaTime;
            }

            updateWarnIndicator(deltaTime);


            if (inputState != null) {
                if (inputState.xaxis != 0) {
                    // The stick turns the aim at rotateSpeed, which grows by 5 per second from 0.5
                    // to its cap of 2 in 0.3 s and drops back to 0.5 when the stick is released.
                    setShotMarbleDirection(startAngleRotation + inputState.xaxis * deltaTime * rotateSpeed);
                    if (rotateSpeed < 2) {
                        rotateSpeed += deltaTime * 5;
                        if (rotateSpeed > 2)
                            rotateSpeed = 2;
                    }
                } else {
                    rotateSpeed = .5f;
                }
                if (!shotMarbleReleased && gamepadButtons != null) {
                    if (gamepadButtons.gamepadButton) {
                        shotMarble();
                    }
                    // Up, down or buttons 2 and 3 swap the loaded and next marbles.
                    if (gamepadButtons.yaxis != 0 || gamepadButtons.gamepadButton2 || gamepadButtons.gamepadButton3) {
                        switchNextShotAndShotMarble();
                    }
                }
            } else {
                rotateSpeed = .5f;
            }

            if (mainGame.currentToucheState.AnyTouch() && !dontHandlInput) {
                Vector2 vec = mainGame.currentToucheState.Position(0);
                // Dragging outside the 128 px player area only aims. Releasing inside that area
                // swaps the two marbles, while no shot is in flight, instead of shooting.
                if (!isInPlayerArea(vec)) {
                    if (!shotMarbleReleased) {

                        calcShotMarbleDirection(vec);
                    }
                }
            } else if (!mainGame.currentToucheState.AnyTouch() && mainGame.previousToucheState.AnyTouch()) {
                if (!dontHandlInput) {


                    Vector2 vec = mainGame.previousToucheState.Position(0);
                    if (isInPlayerArea(vec)) {
                        if (!shotMarbleReleased)
                            switchNextShotAndShotMarble();
                        // Returns from the whole update, so a swap ends this frame's steps.
                        return;
                    }
                    if (!shotMarbleReleased) {
                        shotMarble(vec);
                    }
                }
            }


            if (shotMarbleReleased) {
                // Moves the shot by its velocity for this step and keeps the drawn position in
                // step with it.
                tmpVec.copyFromVector(shotMarble.shotMarbleDirection);
                tmpVec.Mul(deltaTime);
                shotMarble.pos.Add(tmpVec);
                shotMarble.visualPos.copyFromVector(shotMarble.pos);


                nextMarbleGlowTimer -= deltaTime;
                if (nextMarbleGlowTimer < 0) {
                    new CAlphaPingPongParticle(mostFrontParticles, mainGame,
                            shotMarble.pos.X, shotMarble.pos.Y, bubbleGlowParticle, 0f, 0.5f, true, 15f, 2);
                    nextMarbleGlowTimer = .03f;

                }

                // A shot that leaves the screen by more than its own origin is lost, and the next
                // marble is loaded without any penalty.
                if (shotMarble.pos.X > mainGame.screenSize.Width + shotMarble.origin.X ||
                        shotMarble.pos.Y > mainGame.screenSize.Height + shotMarble.origin.Y ||
                        shotMarble.pos.X < -shotMarble.origin.X || shotMarble.pos.Y < -shotMarble.origin.Y) {

                    createNewShotMarbleType();
                }
            }

            if (fallDownMarble != null) {
                // Shrinks at 5 per second, so the falling marble disappears after 0.2 s.
                fallDownSize -= 5 * deltaTime;
                if (fallDownSize <= 0)
                    fallDownMarble = null;
            }
            // Zero while the freeze special runs, which stops spawn timers but not the marbles'
            // own updates below.
            float pauseSpeed = getPauseTimerSpeed(deltaTime);
            if (spawnNewWaveTimer > 0) {
                spawnNewWaveTimer -= pauseSpeed;
                // The null entry starts a new chain for the wave that comes next.
                if (spawnNewWaveTimer <= 0) {
                    mainGame.gameLoop.lastMarble.add(null);// begin a new wave
                }
            } else
            {
                if (!currentLevel.isAllSpawned())
                {
                    // Spawns one marble each time a marble's width of track has passed at the
                    // current speed. For example, at 800 px/s the wait is CMarble.marbleSize / 800
                    // s.
                    if (nextM <= 0) {
                        new CMarble(mainGame, currentLevel.getNextMarbleType(), false);

                        currentLevel.currentMarbleIndex++;
                        // Fast spawning stops after the wave's startMarbles, at its second-to-last
                        // marble, or whenever more than one chain exists.
                        if (currentLevel.currentMarbleIndex > currentLevel.currentWave.startMarbles ||
                                (currentLevel.currentWave.marbles - 1) == currentLevel.currentMarbleIndex)
                            currentLevel.fullSpeed = false;
                        else if (mainGame.gameLoop.lastMarble.size() > 1)
                            currentLevel.fullSpeed = false;
                        marbleSpeed = currentLevel.fullSpeed ? 800 : currentLevel.marbleSpeed;

                        nextM = CMarble.marbleSize / marbleSpeed;
                    }
                    nextM -= pauseSpeed;
                } else if (!currentLevel.isLastWave()) {
                    // Once a wave has fully spawned, the next one is prepared, and its chain
                    // starts after nextWaveIn marble widths of pause-aware time.
                    int nextWave = currentLevel.currentWave.nextWaveIn;
                    currentLevel.currentWaveIndex++;
                    currentLevel.createCurrentMarbleWave();
                    spawnNewWaveTimer = (CMarble.marbleSize / marbleSpeed) * nextWave;
                    nextM = 0;
                }

            }

            //updateMarbles
            lastMarbleBuffer.clear();
            for (CMarble marble :
                    lastMarble) {
                lastMarbleBuffer.add(marble);
            }
            for (CMarble marble : lastMarbleBuffer) {

                while (marble != null) {
                    // The front link is read before the update, so a marble that is removed or
                    // relinked during its own update does not break the walk.
                    CMarble frontMarble = marble.frontMarble;
                    marble.update(deltaTime);
                    marble = frontMarble;
                }
            }


            if (shotMarbleReleased) {

                // A shot touching a coin item collects it and ends the frame: it bursts 8 stars at
                // π/4 steps, adds 10 coins and loads the next marble.
                for (Iterator<CCoinsItem> iterator = coinsItems.iterator(); iterator.hasNext(); ) {

                    CCoinsItem coinsItem = iterator.next();

                    if (coinsItem.intersect(shotMarble)) {
                        for (int i = 0; i < 8; i++) {
                            new CStar(mostFrontParticles, mainGame,
                                    coinsItem.pos.X, coinsItem.pos.Y, coinDot,
                                    i * 0.7853982f, 200, false);
                        }

                        new CTextParticle(mostFrontParticles, mainGame, "+10 Coins", coinsItem.pos.X, coinsItem.pos.Y);

                        currentCoins += 10;
                        iterator.remove();

                        if (coinsCollected != null)
                            coinsCollected.play();

                        createNewShotMarbleType();
                        return;
                    }
                }

                CMarble shotIntersection = null;
                // Checks every marble in every chain; if several touch the shot, the last one
                // found is used.
                for (CMarble centralMarble : lastMarble) {
                    while (centralMarble != null) {
                        if (centralMarble.intersect(shotMarble.pos, CMarble.marbleSize)) {
                            shotIntersection = centralMarble;
                        }
                        centralMarble = centralMarble.frontMarble;
                    }
                }

                if (shotIntersection != null) {

                    // Special 1: every marble of the hit marble's type, in all chains, is
                    // collected first and then removed, because removal changes the frontMarble
                    // links being walked. Each one scores 10.
                    if (shotMarble.type == marbleType_Item1) {
                        Vector<CMarble> markblesToDestroy = new Vector<CMarble>();
                        for (CMarble marble : lastMarble) {
                            while (marble != null) {
                                if (marble.type == shotIntersection.type)
                                    markblesToDestroy.add(marble);
                                marble = marble.frontMarble;
                            }
                        }
                        for (CMarble marble : markblesToDestroy) {

                            addScore(10);
                            new CTextParticle(mostFrontParticles,
                                    mainGame, "+10", marble.pos.X, marble.pos.Y);
                            createPopParticle(marble.pos);
                            marble.remove();
                        }

                        if (item1Snd != null)
                            item1Snd.play();
                    } else if (shotMarble.type == marbleType_Item2) {
                        Vector<CMarble> markblesToDestroy = new Vector<CMarble>();
                        markblesToDestroy.add(shotIntersection);
                        // Special 2: the hit marble, plus each neighbour within marbleSize + 2 of
                        // it, is removed for 10 points each.
                        if (shotIntersection.backMarble != null)
                            if (shotIntersection.intersect(shotIntersection.backMarble.pos, CMarble.marbleSize + 2)) {
                                markblesToDestroy.add(shotIntersection.backMarble);
                            }
                        if (shotIntersection.frontMarble != null)
                            if (shotIntersection.intersect(shotIntersection.frontMarble.pos, CMarble.marbleSize + 2)) {
                                markblesToDestroy.add(shotIntersection.frontMarble);
                            }
                        for (CMarble marble : markblesToDestroy) {
                            addScore(10);
                            new CTextParticle(mostFrontParticles,
                                    mainGame, "+10", marble.pos.X, marble.pos.Y);
                            createPopParticle(marble.pos);
                            marble.remove();
                        }

                        if (item2Snd != null)
                            item2Snd.play();
                    } else if (shotMarble.type == marbleType_Item3) {
                        // Special 3: starts the 10 s freeze. The shot marble is not inserted for
                        // any special.
                        pauseTimer = pauseTimerStartValue;
                        if (item3Snd != null)
                            item3Snd.play();
                    } else if (shotIntersection.currentWayPointIndex == 0) {
                        shotIntersection.push_front(shotMarble);
                    } else if (shotIntersection.currentWayPointIndex >= shotIntersection.wayPoints.size() - 1) {
                        shotIntersection.push_back(shotMarble);
                    } else {
                        Vector2 pos1 = shotIntersection.wayPoints.get(shotIntersection.currentWayPointIndex);
                        Vector2 pos2 = shotIntersection.wayPoints.get(shotIntersection.currentWayPointIndex + 1);
                        Vector2.Sub(shotMarble.pos, pos1, tmpVec);
                        Vector2.Sub(shotMarble.pos, pos2, tmpVec2);
                        // Otherwise the shot goes to the side it landed on: nearer the segment's
                        // start waypoint, it is added with push_back; nearer the next waypoint,
                        // with push_front.
                        if (tmpVec.Length() < tmpVec2.Length()) {
                            shotIntersection.push_back(shotMarble);
                        } else {
                            shotIntersection.push_front(shotMarble);
                        }
                    }
                    createNewShotMarbleType();
                }
            }

            // Grows by 600 per second until it passes 1500; checkConnections sets it back to 100
            // on a crush without a chain bonus.
            if (rollBackSpeed < 1500)
            {
                rollBackSpeed += 600 * deltaTime;
            }

            for (CMarble marble : removeMarbles) {
            }
            removeMarbles.clear();


        }
    }

    /**
     * Spawns the effects of a removed marble. A chain indicator on the cannon scales with
     * chainCounter / 2 using integer division: 0.5 at chain 1, 0.6 at 2, 0.7 at 4, 0.9 at 8 and
     * 1.3 at 16. It also adds an impact glow of random alpha between 0.5 and 1 and five stars at
     * random angles up to 6.283 rad.
     */
    private void createPopParticle(Vector2 pos) {
        int multi;
        for (multi = 0; multi <= (chainCounter / 2) && multi <= 6; multi++)
            ;
        new CScaleAlphaParticle(backParticles, mainGame, currentLevel.playerPos, chainIndicator,
                1, .5f + ((chainCounter / 2) * .1f), .5f, true);

        float glowAlpha = mainGame.randomNext(500, 1000) / 1000f;
        new CAlphaParticle(mostFrontParticles, mainGame, pos.X, pos.Y, impactGlowParticle, glowAlpha, true, 2f);
        for (int i = 0; i < 5; i++) {

            float star3Angle = MainActivity.randomNext(6283) / 1000.0f;
            new CStar(mostFrontParticles, mainGame, pos.X, pos.Y, warnIndicatorParticle,
                    star3Angle, mainGame.randomNext(30, 100), true, 1.5f);
        }
    }

    /**
     * Returns deltaTime, or 0 while the freeze special runs, for timers that must stop during the
     * freeze.
     */
    float getPauseTimerSpeed(float deltaTime) {
        return mainGame.gameLoop.pauseTimer > 0 ? 0 : deltaTime;
    }

    /**
     * Sums the segment lengths from a waypoint to the last one. For example, waypoints (0,0),
     * (300,0) and (300,400) give 700 from index 0, 400 from index 1 and 0 from index 2 or higher.
     */
    float getLenghtTillEnd(int wayPointIndex) {
        int lastWayPointIndex = currentLevel.wayPoints.size() - 1;
        float v = 0;
        if (wayPointIndex >= lastWayPointIndex)
            return 0;
        while (wayPointIndex < lastWayPointIndex) {
            Vector2 pos1 = currentLevel.wayPoints.elementAt(wayPointIndex);
            Vector2 pos2 = currentLevel.wayPoints.elementAt(wayPointIndex + 1);
            Vector2.Sub(pos2, pos1, tmpVec);
            v += tmpVec.Length();
            wayPointIndex++;
        }
        return v;
    }

    /**
     * Moves startPos in place by distance along the track and returns the index of the segment it
     * ends on, crossing corners by recursion. For example, from (80,0) on the segment
     * (0,0)-(100,0) that turns to (100,100), a 64 px move reaches the corner after 20 px,
     * continues 44 px to (100,44) and returns 1.
     */
    int pushInPath(float distance, int nextPointInPath, Vector2 startPos) {
        // On the last segment or beyond, the position is left as is and the returned index goes
        // past the last waypoint, which callers read as the end of the track.
        if (nextPointInPath > currentLevel.wayPoints.size() - 2) {
            return nextPointInPath + 1;
        }
        Vector2 fromWayPoint = currentLevel.wayPoints.elementAt(nextPointInPath);
        Vector2 toWayPoint = currentLevel.wayPoints.elementAt(nextPointInPath + 1);
        Vector2 wayDir = new Vector2();
        Vector2.Sub(toWayPoint, fromWayPoint, wayDir);
        wayDir.Normalize();
        wayDir.Mul(distance);
        Vector2 posToCorner = new Vector2();
        Vector2.Sub(toWayPoint, startPos, posToCorner);
        float lengthTillCorner = posToCorner.Length();
        if (lengthTillCorner > distance) {
            posToCorner.Normalize();
            posToCorner.Mul(distance);
            startPos.Add(posToCorner);

        } else {
            startPos.X = currentLevel.wayPoints.elementAt(nextPointInPath + 1).X;
            startPos.Y = currentLevel.wayPoints.elementAt(nextPointInPath + 1).Y;
            distance -= lengthTillCorner;
            // Landing exactly on a corner moves on to the next segment without recursing.
            if (distance != 0) {
                return pushInPath(distance, nextPointInPath + 1, startPos);
            } else {
                nextPointInPath++;
            }
        }
        return nextPointInPath;
    }

    /**
     * Advances the intro indicator 64 px along the track.
     */
    private void calcNextWayIndicatorPos() {

        wayIndicatorIndex = pushInPath(64, wayIndicatorIndex, nextWayPointIndicatorPos);
    }

    /**
     * Either selects an item or buys the selected one. With the buy button, the visible highlight
     * names the item; if mainGame.coins covers its price, the price is deducted and the item is
     * loaded into the cannon, otherwise the purchase panel opens. Any other button, including
     * null, first clears all highlights and then shows the chosen item's highlight, price, text
     * and buy-button state.
     */
    private void selectSpecialButton(CButton button) {
        if (button == specialButtonBuy) {
            if (item1BackLayout != null && item1BackLayout.visible) {
                if (item1Cost <= mainGame.coins) {

                    mainGame.addCoins(-item1Cost);
                    activateItem(1);
                    showSpecialPanel(false);
                } else {
                    mainGame.purchasePanel.showPanel();

                }
            } else if (item2BackLayout != null && item2BackLayout.visible) {
                if (item2Cost <= mainGame.coins) {

                    mainGame.addCoins(-item2Cost);
                    showSpecialPanel(false);
                    activateItem(2);
                } else {
                    mainGame.purchasePanel.showPanel();

                }
            } else if (item3BackLayout != null && item3BackLayout.visible) {
                if (item3Cost <= mainGame.coins) {

                    mainGame.addCoins(-item3Cost);
                    showSpecialPanel(false);
                    activateItem(3);
                } else {
                    mainGame.purchasePanel.showPanel();

                }
            }
            return;
        }
        if (item1BackLayout != null) {
            item1BackLayout.visible = false;
        }
        if (item2BackLayout != null) {
            item2BackLayout.visible = false;
        }
        if (item3BackLayout != null) {
            item3BackLayout.visible = false;
        }

        if (button == buttonItem1) {
            if (item1BackLayout != null) {
                item1BackLayout.visible = true;
            }
            // Buy texture 1 marks an item the player can afford, and texture 0 one they cannot.
            specialButtonBuy.changeTexture(buttonBuyTexture[item1Cost <= mainGame.coins ? 1 : 0]);
            specialItemPriceLayout.setText(Integer.toString(item1Cost));
            specialTextLayout.setImage(item1TextTexture);
        }
        if (button == buttonItem2) {
            if (item2BackLayout != null) {
                item2BackLayout.visible = true;
            }
            specialButtonBuy.changeTexture(buttonBuyTexture[item2Cost <= mainGame.coins ? 1 : 0]);
            specialItemPriceLayout.setText(Integer.toString(item2Cost));
            specialTextLayout.setImage(item2TextTexture);
        }
        if (button == buttonItem3) {
            if (item3BackLayout != null) {
                item3BackLayout.visible = true;
            }

            specialButtonBuy.changeTexture(buttonBuyTexture[item3Cost <= mainGame.coins ? 1 : 0]);
            specialItemPriceLayout.setText(Integer.toString(item3Cost));
            specialTextLayout.setImage(item3TextTexture);
        }
    }

    /**
     * Turns the loaded shot marble into the bought special, so the special takes effect when that
     * marble hits.
     */
    private void activateItem(int index) {
        switch (index) {
            case 1:
                shotMarble.changeMarbleType(marbleType_Item1);
                break;
            case 2:
                shotMarble.changeMarbleType(marbleType_Item2);
                break;
            case 3:
                shotMarble.changeMarbleType(marbleType_Item3);
                break;
        }

        specialsActivated++;
        if (specialsActivated >= 10) {

            mainGame.unlock10Specials();
        }
    }

    /**
     * Swaps the loaded marble with the next one; callers do this only while no shot is in flight.
     */
    private void switchNextShotAndShotMarble() {
        final CMarble tmp = shotMarble;
        shotMarble = nextShotMarble;
        nextShotMarble = tmp;
    }

    /**
     * Handles a marble that has joined a chain: a same-type run of three or more is removed and
     * scored, and its chain may be pulled back to close the gap. chainCounter doubles each time
     * the gap can close and resets to 1 otherwise, including on hits that remove nothing. Finally,
     * it tries to join chains that now touch.
     */
    void checkConnections(CMarble marble) {
        Vector<CMarble> marbleCluster = marble.getConnectedMarblesWithSameType();
        CMarble startChainLink = null;
        CMarble endChainLink = null;
        if (marbleCluster.size() >= 3) {


            if (crushSounds.size() > 0) {
                // Stronger crush sounds for longer chains: the index chainCounter / 2 is capped at
                // the last sound, so chains 1, 2, 4, 8 and 16 give indices 0, 1, 2, 3 and 3.
                int choose = (int) MathHelper.Clamp(chainCounter / 2, 0, crushSounds.size() - 1);
                crushSounds.elementAt(choose).play();
            }

            // Each removed marble scores 10 × chainCounter more than the one before. For example,
            // three marbles at chain 2 score 20, 40 and 60, which is 120.
            int marbleScore = 10 * chainCounter;
            if (chainCounter > 1) {
                tmpVec.copyFromVector(Vector2.Zero);
            } else {
                rollBackSpeed = 100;
            }
            // The smallest Y of the cluster. 5000 starts it beyond the 1536-high screen, so any
            // marble replaces it.
            float minClusterY = 5000;
            CMarble deleteCandidate = null;
            for (CMarble followMarble : marbleCluster) {
                if (chainCounter > 1) {
                    tmpVec.Add(followMarble.pos);
                    if (followMarble.pos.Y < minClusterY) {
                        minClusterY = followMarble.pos.Y;
                    }
                }
                // The first cluster member whose front neighbour is outside the cluster is the
                // run's front end, where deletion starts.
                if (deleteCandidate == null && !marbleCluster.contains(followMarble.frontMarble)) {
                    deleteCandidate = followMarble;
                }
            }
            if (chainCounter > 1) {
                tmpVec.Mul(1.0f / marbleCluster.size());
                String text = "Chainbonus " + Integer.toString(chainCounter) + " * score";
                new CTextParticle(mostFrontParticles, mainGame, text, tmpVec.X, minClusterY - CMarble.marbleSize);
            }


            // Rebuilds the cluster in chain order, from the front end back through backMarble, so
            // the marbles are removed front to back.
            int size = marbleCluster.size();
            marbleCluster.clear();
            for (int i = 0; i < size; i++) {
                marbleCluster.add(deleteCandidate);
                deleteCandidate = deleteCandidate.backMarble;
            }
            for (CMarble deleteMarble : marbleCluster) {
                addScore(marbleScore);
                new CTextParticle(mostFrontParticles, mainGame, "+" + Integer.toString(marbleScore), deleteMarble.pos.X,
                        deleteMarble.pos.Y);
                createPopParticle(deleteMarble.pos);
                marbleScore += 10 * chainCounter;
                deleteMarble.remove();
            }


            // the gap closes if the marbles on both sides of it have the same type
            endChainLink = marbleCluster.firstElement().frontMarble;
            if (endChainLink != null && endChainLink.backMarble != null
                    && endChainLink.backMarble.type == endChainLink.type) {
                if (endChainLink.frontMarble != null) {
                    CMarble startCandidate = endChainLink.frontMarble;
                    // Walks forward while marbles touch within marbleSize + 2. The group's front
                    // becomes the marble behind the first gap, or the chain's head if there is no
                    // gap.
                    while (startCandidate != null) {
                        if (!startCandidate.backMarble.intersect(startCandidate.pos, CMarble.marbleSize + 2)) {
                            startChainLink = startCandidate.backMarble;
                            break;
                        }
                        if (startCandidate.frontMarble == null) {
                            startChainLink = startCandidate;
                            break;
                        }
                        startCandidate = startCandidate.frontMarble;
                    }
                } else {
                    startChainLink = endChainLink;
                }
            }
        } else {
            marbleTick.play();
        }
        if (startChainLink != null && endChainLink != null) {

            // Both ends of the group from startChainLink to endChainLink are marked with that
            // range for moving back.
            startChainLink.moveBackFirstMarble = startChainLink;
            startChainLink.moveBackLastMarble = endChainLink;
            endChainLink.moveBackFirstMarble = startChainLink;
            endChainLink.moveBackLastMarble = endChainLink;
            chainCounter *= 2;
            // Reaching a multiplier of 16 (four doublings) unlocks the chain achievement.
            if (chainCounter == 16) {
                mainGame.unlock4Chains();
            }
        } else {
            chainCounter = 1;
        }

        if (lastMarble.size() > 1) {
            tryConnectWaves();
        }
    }

    /**
     * Adds points and spawns one coin item per 1000 points gathered, keeping the remainder. For
     * example, 900 + 250 gives one coin and leaves 150. The indicator then shows alpha 0.15 and
     * index round(0.45) - 1 = -1, so no light; at 500, the index is round(1.5) - 1 = 1. Because
     * the remainder stays below 1000, the index never exceeds 2.
     */
    private void addScore(int score) {
        spawnNextCoint += score;
        while (spawnNextCoint >= nextCoinsScore) {
            spawnNextCoint -= nextCoinsScore;
            spawnCoinItem();
        }
        nextCoinIndicatorAlpha = ((float) spawnNextCoint) / nextCoinsScore;
        nextCoinIndicatorIndex = Math.round(nextCoinIndicatorAlpha * 3.0f) - 1;

        this.score += score;

        if (scoreLayout != null) {
            scoreLayout.setText(Integer.toString(this.score));
        }
    }

    /**
     * Places a coin item at random, at least 50 px inside the safe area on every side.
     */
    private void spawnCoinItem() {
        int x = (int) ((MainActivity.randomNext((int) (mainGame.tileSafeArea.Width - 100))) + mainGame.tileSafeArea.X + 50);
        int y = (int) ((MainActivity.randomNext((int) (mainGame.tileSafeArea.Height - 100))) + mainGame.tileSafeArea.Y + 50);
        coinsItems.add(new CCoinsItem(mainGame, x, y));

    }

    private void setLevelString() {
        if (levelStringLayout != null) {
            // The random level shows "Random"; other levels show their 0-based index plus one.
            String strLevel = (currentLevel == mainGame.randomLevel)
                    ? "Random" : "Level " + Integer.toString(currentLevel.index + 1);
            levelStringLayout.setText(strLevel);
        }
    }

    /**
     * Joins chains that have caught up with each other, checking from the newest entry down to
     * index 1. When the head of chain i touches the back marble of the older chain at i - 1, the
     * older chain is attached with push_front and its entry removed. The method then starts over,
     * because the removal shifts later indices.
     */
    void tryConnectWaves() {
        for (int i = lastMarble.size() - 1; i > 0; i--) {
            CMarble marble = lastMarble.elementAt(i);

            if (marble != null) {
                while (marble.frontMarble != null)
                    marble = marble.frontMarble;
                CMarble nextWaveLastMarble = lastMarble.elementAt(i - 1);

                if (nextWaveLastMarble.intersect(marble.pos, CMarble.marbleSize)) {
                    marble.push_front(nextWaveLastMarble);

                    lastMarble.remove(i - 1);
                    tryConnectWaves();
                    return;
                }
            }
        }
    }

    /**
     * Starts the shrinking animation of a marble that reached the track's end.
     */
    public void setFallDownMarble(CMarble checkMarble) {
        fallDownSize = 1;
        fallDownMarble = checkMarble;
    }

    /**
     * Ends the level. A false argument marks it won: stars are given against minimumScore =
     * (shotsPerformed + marbleStartCount) × 20. For example, 20 shots and 100 marbles give 2400,
     * so three stars need more than 3168, two more than 2880 and one more than 2640. Best score
     * and stars only ever rise.
     */
    public void gameOver(boolean bGameOverRoutine) {
        bGameOver = true;
        // needToComplete is counted before completed can be set below, so the attempt that first
        // completes the level is counted too.
        if (!currentLevel.completed)
            currentLevel.needToComplete++;
        int stars = 0;
        if (!bGameOverRoutine) {
            int minimumScore = (shotsPerformed + marbleStartCount) * 20;
            if (score > (1.32f * minimumScore)) {
                stars = 3;
            } else if (score > (1.2f * minimumScore)) {
                stars = 2;
            } else if (score > (1.1f * minimumScore)) {
                stars = 1;
            }
            currentLevel.completed = true;
            mainGame.checkLevelLock();
        }

        if (currentLevel.score < score) {
            currentLevel.score = score;
        }

        if (currentLevel.stars < stars) {
            currentLevel.stars = stars;
        }

        mainGame.gameOverPanel.showGameOverPanel(bGameOverRoutine, currentCoins, stars, score, currentLevel.score);
    }


    CSound marbleTick;
    CSound wrongSnd;
    /**
     * Fraction from 0 to 1 of the points gathered toward the next coin item, set by addScore.
     */
    float nextCoinIndicatorAlpha;
    int nextCoinIndicatorIndex;
    /**
     * Pull-back speed used with the moveBack marks set in checkConnections; update grows it over
     * time.
     */
    float rollBackSpeed;

    /**
     * Moves on when the track is empty: it starts the next wave at once, or ends the level as won
     * once the last wave has fully spawned. Setting both spawn timers to 0 makes the next wave's
     * marbles appear without a delay.
     */
    public void allClear() {
        if (bGameOver)
            return;
        if (!currentLevel.isLastWave()) {
            currentLevel.currentWaveIndex++;
            currentLevel.createCurrentMarbleWave();

        } else if (currentLevel.isAllSpawned()) {
            gameOver(false);
        }
        nextM = 0;
        spawnNewWaveTimer = 0;
    }

    /**
     * Moves the whole HUD down by the safe area's top inset.
     */
    public void changeTileSafe() {
        if (hudLayout != null)
            hudLayout.setOffsetIgnoreSpeedAll(hudLayout, 0, mainGame.tileSafeArea.Y);
    }

    /**
     * Changes the lives shown on the HUD, never below 0; addLives(0) just refreshes the text.
     */
    public void addLives(int i) {
        lives += i;
        if (lives < 0) {
            lives = 0;
        }
        if (liveLayout != null) {
            liveLayout.setText(Integer.toString(lives));
        }

    }

    @Override
    public void startMode() {
    }

}
