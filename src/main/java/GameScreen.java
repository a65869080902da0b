/*
 * Plays one stage as a frame-driven state machine held in the static state: update advances it
 * once per frame, paint draws the matching view, and onKey routes keys by the same number. A stage
 * starts in state 0, loads its assets one step per frame in state 1, waits for a key, deploys the
 * fighters, plays the stage dialog and then runs play in state 9. In play, updateWave moves
 * fighters, monsters and effects, and spawns monsters and scenery from per-column map bytes as the
 * view moves. handleKey collects three-key sequences, counts hits for keys 350 to 500 ms apart,
 * and turns each full sequence into fighter actions, formation changes or energy-costing skills.
 * Play ends in the battle state 15, whose own state number is copied back, in defeat state 12, or
 * through nextStage in the clear panel 11 or the ending roll 14.
 */
import java.io.DataInputStream;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Per-stage play screen. The static state selects what update, paint and onKey do. stage is also
 * static, so it carries into the next GameScreen.
 */
public final class GameScreen extends BaseScreen implements Runnable {

    /**
     * Three fighters, created one per frame in load steps 3 to 5; play states index 0 to 2
     * directly and assume all three exist.
     */
    public Fighter[] fighters = null;

    /**
     * Live Monster objects; updateWave appends one per spawn code and getMonster reads them by
     * position.
     */
    public Vector monsters = null;

    private Image mapImage;
    private Image clearBgImage;
    private Image clearTextImage;

    public Image fireImage;
    public Image num5Image;
    private Image tipImage;

    /**
     * Images per template slot, filled in the same slots as monsterTemplates.
     */
    public Image[] monsterImages;

    /**
     * Spawn templates by slot; updateWave builds each new Monster from the slot its spawn code
     * selects.
     */
    private Monster[] monsterTemplates;

    /**
     * Horizontal offset of the map image in drawGameplay; in the text roll states it rises by 1
     * per frame and is held at 175.
     */
    public int scrollX;
    /**
     * Has two uses: in states 10 and 14 it is the revealed width of the current 18-pixel text row,
     * growing by 4 per frame; in drawGameplay it is the map's vertical offset.
     */
    private int textX;

    private Image[] unitImages;

    /**
     * Fighter with the highest priority, kept by updateFighters; ties keep the current one because
     * the test is strictly greater.
     */
    public int leadIndex;

    /**
     * World x added to screenWidth when placing newly spawned monsters, particles and scenery;
     * reset to 0 on load step 1.
     */
    public int scrollBase;

    /**
     * Distance the view has moved, read by updateWave to find the map column at the right edge;
     * reset to 0 on load step 1.
     */
    public int playerX;

    public boolean running;
    public boolean active;

    /**
     * Fighter picked by the formation sequences, 0 to 2; decides which skill the 221 and 122
     * sequences fire, and starts at 2.
     */
    public int selectedFighter = 2;

    /**
     * Time of the last accepted sequence key from Projectile.currentTime; 0 means the next key
     * opens a sequence without a timing test.
     */
    private long comboTime;

    /**
     * Next loading step of state 1, 0 to 32; painted as a progress bar and set back to 0 when
     * loading ends.
     */
    private int loadStep;

    /**
     * One byte per 40-pixel map column; a value v above 0 places unitImages[v - 1] as scenery, and
     * the byte is then zeroed so it appears once.
     */
    private byte[] mapData;

    /**
     * Combo hit count in play, raised by on-time keys and drained by decay; the intro and ending
     * rolls reuse it as the current text page number.
     */
    public int hitCount;

    /**
     * Shared by every GameScreen; in state 15 the battle's own state number is copied into it.
     */
    public static int state;

    public static int stage;

    private int speakerIndex;

    /**
     * Dialog entries of the current event file, split on |; each has the n@f@lines form that
     * showDialog parses.
     */
    private String[] dialogLines;

    private int dialogIndex;

    /**
     * Tactic menu created when loading ends; states 5 and 17 hand it update, paint and keys.
     */
    private TacticScreen menu;

    /**
     * Static so the static enterBattle can reach it; created when loading ends and nulled by
     * releaseResources.
     */
    private static Battle battle;

    /**
     * Width of mapImage, used to place the map's second copy so the scrolled view shows no gap.
     */
    public int mapWidth;

    public Image hitImage;

    public Image dialogBorderImage;

    private Image bgImage;

    private Image bgImage2;

    private Image textImage;

    private Image bottomImage;

    public Image ui2Image;

    public Image ui3Image;

    public Image ui4Image;

    private Image ui5Image;

    private Image ui6Image;

    private Image ui7Image;

    private Image ui8Image;

    private Image addPowImage;

    public Image actImage;

    public Image defImage;

    public Image num1Image;

    public Image num2Image;

    public Image num3Image;

    public Image numFireImage;

    private Image pendingImage;

    public Image[] itemIcons;

    /** Scenery of the map data and the key flashes, drawn over the fighters. */
    private Vector foreground;

    /**
     * Shot projectiles, updated in updateWave and drawn above the key icons.
     */
    public Vector fighterShots;

    /**
     * Energy and hit flashes, updated in updateWave and drawn over the energy bar and hit counter.
     */
    private Vector auraEffects;

    /**
     * Particle effects drawn after the monsters; updateWave adds one whenever a spawn code is 25.
     */
    public Vector particles;

    private int scrollSpeed;

    /**
     * Number of fully shown 18-pixel rows on the current text page; 8 rows make a page.
     */
    private int textRow;

    /**
     * Frames since the last sequence key; updateWave applies the idle rules.
     */
    private int idleTicks;

    /**
     * Skill energy, 0 to 20; starts full at 20 when loading ends, rises through spawnAuraIfReady
     * and spawnEnergyEffect, and is spent by the 221 and 122 sequences.
     */
    private int energy;

    /**
     * Y of the clear text on the clear panel; starts below the panel, rises 1 pixel per frame and
     * then settles at -24.
     */
    private int clearY;

    /**
     * Frame counter for the clear and defeat waits; static, so each of those states zeroes it when
     * its wait is over.
     */
    public static int timer;

    private boolean skipIntro;

    private Image formationImage;

    /**
     * Spawn code per 40-pixel map column, replaced by the stage file on load step 1; each code is
     * zeroed once used.
     */
    private byte[] monsterSpawns;

    /**
     * Counts frames while decay is active; every third one takes one hit off hitCount.
     */
    private int decayTicks;

    private boolean decayActive;

    /**
     * Set when the stage dialog ends and cleared by nextStage; while set, a touch device's frame
     * delay grows with hitCount.
     */
    private boolean readyToAdvance;

    /**
     * Current frame of the 9-frame formation strip; the end of update keeps it inside the
     * three-frame group of formationMode.
     */
    private int barFrame;

    /**
     * Frames left of the formation animation: 20 after a formation change, lowered every update;
     * at 0 or below a resting frame is drawn.
     */
    private int barTimer;

    private Image item6Image;

    /**
     * Frames painted in state 13; exactly 20 may trigger the stage 1 tutorial dialog.
     */
    private int tipTicks;

    private Image tempImage;

    /**
     * Formation 0, 1 or 2, set by the 222, 212 and 211 sequences; picks the frame group of the
     * formation strip.
     */
    private int formationMode;

    /**
     * Characters of the keys pressed in the battle state, checked for the stage skip sequence;
     * nulled by every key in state 9.
     */
    private StringBuffer keyBuffer;

    /**
     * Up to three '1' or '2' digits of the sequence being entered; drawn as key icons.
     */
    private StringBuffer inputBuffer;

    /**
     * 按键组合，"1" 与 "2" 分别对应两个方向键
     */
    private String[] comboCodes;

    private int comboCount;

    public static boolean[] keysDown = new boolean[3];

    /**
     * Sets up the sequence table and effect lists, then starts the intro roll when stage is 0 or
     * goes straight to loading state 0 with the static stage kept.
     */
    public GameScreen() {
        // Default spawn codes until load step 1 replaces them; code 36 at column 7 would select
        // template (36 - 1) / 4 + 1 = 9.
        monsterSpawns = new byte[]{0, 0, 0, 0, 0, 0, 0, 36, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
        barFrame = 0;
        tipTicks = 0;
        formationMode = 2;
        inputBuffer = new StringBuffer();
        // All eight three-digit strings of 1 and 2 appear once, so every full sequence matches
        // exactly one entry, and handleKey acts on its index.
        comboCodes = new String[8];
        comboCodes[0] = "111";
        comboCodes[1] = "112";
        comboCodes[2] = "121";
        comboCodes[3] = "222";
        comboCodes[4] = "212";
        comboCodes[5] = "211";
        comboCodes[6] = "221";
        comboCodes[7] = "122";
        dialogBorderImage = BaseScreen.loadImage("dailogBorder");
        fighterShots = new Vector();
        auraEffects = new Vector();
        monsters = new Vector();
        // Stage 0 means the intro: state 10 rolls startText pages 1 to 5, with hitCount as the
        // page number.
        if (stage == 0) {
            hitCount = 1;
            textRow = 0;
            bgImage = BaseScreen.loadImage("startBg");
            bgImage2 = BaseScreen.loadImage("startBg2");
            textImage = BaseScreen.loadImage("startText" + hitCount);
            // Starting above 175 makes the first state 10 frame clamp it to 175.
            scrollX = 179;
            comboCount = 0;
            scrollSpeed = 30;
            state = 10;
            playTrack("2");
            // Touch devices get a 50 ms frame delay and others none; the same choice is made again
            // when play starts.
            if (hasTouch) {
                BaseScreen.setDelay(50);
            } else {
                BaseScreen.setDelay(0);
            }
        } else {
            state = 0;
        }
    }


    /**
     * Reads a length-prefixed byte array from path plus .txt: the first signed byte is the count,
     * so at most 127 entries, and a negative count throws. Returns null when
     * Projectile.isDisabled() is true or on any read error, after printing the trace.
     */
    private byte[] loadBytes(String path) {
        if (Projectile.isDisabled()) {
            return null;
        }
        try {
            DataInputStream in = new DataInputStream(ResourceLoader.openResource(getClass(), path + ".txt"));
            byte[] bytes = new byte[in.readByte()];
            for (int i = 0; i < bytes.length; i++) {
                bytes[i] = in.readByte();
            }
            in.close();
            return bytes;
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return null;
    }

    /**
     * Runs one frame of the current state, then steps the formation strip animation; the defeat
     * check in state 9 returns before that last step.
     */
    public final void update() {
        switch (state) {
            case 1:
                // Step 32 comes after the last loading step: menu and battle are created, play
                // values reset, and state 2 waits for a key.
                if (loadStep == 32) {
                    menu = new TacticScreen(true);
                    battle = new Battle();
                    energy = 20;
                    decayActive = false;
                    selectedFighter = 2;
                    dialogIndex = 0;
                    hitCount = 0;
                    skipIntro = false;
                    running = true;
                    active = true;
                    state = 2;
                    loadStep = 0;
                } else {
                    // 每帧加载一步资源
                    switch (loadStep) {
                        // Step 0: the lead starts as the selected fighter, and comboTime 0 lets
                        // the first sequence key open a sequence.
                        case 0:
                            formationImage = loadImage("formation");
                            foreground = new Vector();
                            particles = new Vector();
                            fireImage = loadImage("fire");
                            leadIndex = selectedFighter;
                            comboTime = 0;
                            break;
                        case 1:
                            try {
                                // 剧情对话
                                DataInputStream in = new DataInputStream(ResourceLoader.openResource(getClass(), "/event/event_" + stage + ".txt"));
                                // The event file holds a 4-byte length read by readLength, then
                                // that many UTF-8 bytes with entries split on |; a throw here also
                                // skips the two map loads below.
                                byte[] buf = new byte[4];
                                in.read(buf);
                                int len = BaseScreen.readLength(buf);
                                buf = new byte[len];
                                in.read(buf);
                                dialogLines = BaseScreen.split(new String(buf, "UTF-8"), "|");
                                in.close();

                                // Both map arrays are indexed by 40-pixel column and zeroed as
                                // they are used, so each load starts the stage's spawns afresh.
                                mapData = loadBytes("/mapArray/mapBg_" + stage);

                                // 背景自动生成怪物的数组
                                monsterSpawns = loadBytes("/mapArray/mapRun_" + stage);

                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                            scrollBase = 0;
                            playerX = 0;
                            break;
                        case 2:
                            // Scenery images per stage; the slots are sparse and must match that
                            // stage's map bytes, since a byte v uses slot v - 1.
                            switch (stage) {
                                case 1:
                                    unitImages = new Image[4];
                                    unitImages[0] = loadNumberedImage("image", 2);
                                    unitImages[1] = loadNumberedImage("image", 3);
                                    unitImages[3] = loadNumberedImage("image", 4);
                                    break;
                                case 2:
                                    unitImages = new Image[5];
                                    unitImages[1] = loadNumberedImage("image", 5);
                                    unitImages[2] = loadNumberedImage("image", 6);
                                    unitImages[3] = loadNumberedImage("image", 3);
                                    unitImages[4] = loadNumberedImage("image", 13);
                                    break;
                                case 3:
                                    unitImages = new Image[6];
                                    unitImages[0] = loadNumberedImage("image", 10);
                                    unitImages[3] = loadNumberedImage("image", 7);
                                    unitImages[5] = loadNumberedImage("image", 9);
                                    break;
                                case 4:
                                    unitImages = new Image[2];
                                    unitImages[1] = loadNumberedImage("image", 11);
                                    break;
                                case 5:
                                    unitImages = new Image[3];
                                    unitImages[0] = loadNumberedImage("image", 12);
                                    unitImages[1] = loadNumberedImage("image", 13);
                                    unitImages[2] = loadNumberedImage("image", 14);
                                    break;
                            }
                            break;
                        case 3: {
                            // The first six columns, x 0 to 200, are placed now and zeroed so
                            // updateWave does not place them again.
                            for (int i = 0; i < 6; i++) {
                                if (mapData[i] > 0) {
                                    foreground.addElement(new Projectile(unitImages[mapData[i] - 1], i * 40, 180, 1, 1, foreground, 0, this));
                                    mapData[i] = 0;
                                }
                            }
                            monsters = new Vector();
                            fighters = new Fighter[3];
                            // Fighters start off-screen left at x -60, -90 and -20, one per step,
                            // all at y 175.
                            fighters[0] = new Fighter(0, -60, 175, 0, this);
                            break;
                        }
                        case 4:
                            fighters[1] = new Fighter(1, -90, 175, 1, this);
                            break;
                        case 5:
                            fighters[2] = new Fighter(2, -20, 175, 2, this);
                            break;
                        case 6:
                            hitImage = BaseScreen.loadImage("hit3");
                            break;
                        case 7:
                            item6Image = BaseScreen.loadImage("item_6");
                            break;
                        case 8:
                            itemIcons = new Image[7];
                            for (int i = 0; i < itemIcons.length; i++) {
                                itemIcons[i] = BaseScreen.loadImage("item_" + (i + 1));
                            }
                            break;
                        case 10:
                            bottomImage = BaseScreen.loadImage("bottonUI");
                            break;
                        case 11:
                            ui2Image = BaseScreen.loadImage("ui2");
                            break;
                        case 12:
                            ui3Image = BaseScreen.loadImage("ui3");
                            // mapWidth is read here for drawGameplay's second copy of the map.
                            mapImage = loadImage("map_" + stage);
                            mapWidth = mapImage.getWidth();
                            System.out.println(mapImage.getHeight() + " bgnheight");
                            // Emptying inputBuffer keeps keys from before the stage out of the
                            // first sequence.
                            inputBuffer = new StringBuffer();
                            break;
                        case 14:
                            ui4Image = BaseScreen.loadImage("ui4");
                            break;
                        case 15:
                            ui5Image = BaseScreen.loadImage("ui5");
                            break;
                        case 16:
                            ui6Image = BaseScreen.loadImage("ui6");
                            break;
                        case 17:
                            num1Image = BaseScreen.loadImage("num1");
                            break;
                        case 18:
                            num2Image = BaseScreen.loadImage("num2");
                            break;
                        case 19:
                            num3Image = BaseScreen.loadImage("num3");
                            break;
                        case 20:
                            numFireImage = BaseScreen.loadImage("numFire");
                            break;
                        case 21:
                            addPowImage = BaseScreen.loadImage("addPow");
                            break;
                        case 22:
                            num5Image = BaseScreen.loadImage("num5");
                            break;
                        case 23:
                            ui7Image = BaseScreen.loadImage("ui7");
                            break;
                        case 24:
                            ui8Image = BaseScreen.loadImage("ui8");
                            loadNumberedImage("image", 48);
                            break;
                        case 25:
                            clearBgImage = BaseScreen.loadImage("clearBg");
                            break;
                        case 26:
                            // Only stages 1 to 4 need clear text: after stage 5, nextStage starts
                            // the ending roll instead of the clear panel.
                            if (stage < 5) {
                                switch (stage) {
                                    case 1:
                                        clearTextImage = loadNumberedImage("image", 16);
                                        break;
                                    case 2:
                                        clearTextImage = loadNumberedImage("image", 17);
                                        break;
                                    case 3:
                                        clearTextImage = BaseScreen.loadImage("clearText3");
                                        break;
                                    case 4:
                                        clearTextImage = BaseScreen.loadImage("clearText4");
                                        break;
                                }
                            }
                            break;
                        case 27:
                            defImage = BaseScreen.loadImage("def");
                            break;
                        case 28:
                            actImage = BaseScreen.loadImage("act");
                            break;
                        case 29:
                            // Each template sits at slot (code - 1) / 4 + 1 of the spawn codes it
                            // serves, so codes 17 to 20 use slot 5 and code 77 slot 20;
                            // monsterImages uses the same slots.
                            monsterTemplates = new Monster[25];
                            monsterImages = new Image[25];
                            switch (stage) {
                                case 1:
                                    monsterTemplates[2] = new Monster(5, this);
                                    monsterImages[2] = loadNumberedImage("image", 26);
                                    monsterTemplates[3] = new Monster(9, this);
                                    monsterImages[3] = loadNumberedImage("image", 28);
                                    monsterTemplates[4] = new Monster(13, this);
                                    monsterImages[4] = loadNumberedImage("image", 29);
                                    monsterTemplates[5] = new Monster(17, this);
                                    monsterImages[5] = loadNumberedImage("image", 30);
                                    monsterTemplates[20] = new Monster(77, this);
                                    monsterImages[20] = loadNumberedImage("image", 27);
                                    break;
                                case 2:
                                    monsterTemplates[5] = new Monster(17, this);
                                    monsterImages[5] = loadNumberedImage("image", 30);

                                    monsterTemplates[4] = new Monster(13, this);
                                    monsterImages[4] = loadNumberedImage("image", 29);

                                    monsterTemplates[11] = new Monster(41, this);
                                    monsterImages[11] = loadNumberedImage("image", 19);

                                    monsterTemplates[6] = new Monster(22, this);
                                    monsterImages[6] = loadNumberedImage("image", 31);

                                    monsterTemplates[13] = new Monster(50, this);
                                    monsterImages[13] = loadNumberedImage("image", 21);

                                    monsterTemplates[12] = new Monster(48, this);
                                    monsterImages[12] = loadNumberedImage("image", 20);
                                    break;
                                case 3:
                                    monsterTemplates[2] = new Monster(5, this);
                                    monsterImages[2] = loadNumberedImage("image", 26);

                                    monsterTemplates[4] = new Monster(13, this);
                                    monsterImages[4] = loadNumberedImage("image", 29);

                                    monsterTemplates[5] = new Monster(17, this);
                                    monsterImages[5] = loadNumberedImage("image", 30);

                                    monsterTemplates[8] = new Monster(29, this);
                                    monsterImages[8] = loadNumberedImage("image", 32);

                                    monsterTemplates[9] = new Monster(36, this);
                                    monsterImages[9] = loadNumberedImage("image", 33);

                                    monsterTemplates[6] = new Monster(22, this);
                                    monsterImages[6] = loadNumberedImage("image", 31);

                                    break;
                                case 4:
                                    monsterTemplates[11] = new Monster(41, this);
                                    monsterImages[11] = loadNumberedImage("image", 19);

                                    monsterTemplates[16] = new Monster(61, this);
                                    monsterImages[16] = loadNumberedImage("image", 23);

                                    monsterTemplates[4] = new Monster(13, this);
                                    monsterImages[4] = loadNumberedImage("image", 29);

                                    monsterTemplates[5] = new Monster(17, this);
                                    monsterImages[5] = loadNumberedImage("image", 30);

                                    monsterTemplates[13] = new Monster(50, this);
                                    monsterImages[13] = loadNumberedImage("image", 21);

                                    monsterTemplates[15] = new Monster(57, this);
                                    monsterImages[15] = loadNumberedImage("image", 22);
                                    break;
                                case 5:
                                    monsterTemplates[4] = new Monster(13, this);
                                    monsterImages[4] = loadNumberedImage("image", 29);

                                    monsterTemplates[5] = new Monster(17, this);
                                    monsterImages[5] = loadNumberedImage("image", 30);

                                    monsterTemplates[13] = new Monster(50, this);
                                    monsterImages[13] = loadNumberedImage("image", 21);

                                    monsterTemplates[17] = new Monster(66, this);
                                    monsterImages[17] = loadNumberedImage("image", 24);

                                    monsterTemplates[18] = new Monster(69, this);
                                    monsterImages[18] = loadNumberedImage("image", 25);
                                    break;
                            }
                            break;
                        default:
                            break;
                    }
                    // Steps with no case, 9, 13, 30 and 31, just pass a frame, so loading takes 33
                    // update calls in all.
                    loadStep++;
                }
                break;
            // Loads the tip shown while loading and stops the music; the clear panel and
            // resetStage come back here to load a stage.
            case 0:
                tipImage = loadImage("tip" + stage);
                stopSound();
                state = 1;
                break;
            case 2:
                break;
            case 3:
                // Deployment gives each fighter action 10, and state 4 waits on it.
                startDeployment();
                updateFighters();
                break;
            case 4:
                // Waits until fighter 0's getState() is no longer 10, then shows the first dialog
                // entry; stage 1 first goes through the menu tutorial in state 6.
                if (fighters[0].getState() != 10) {
                    if (stage != 1) {
                        state = 8;
                    } else {
                        state = 6;
                    }
                    showDialog(dialogLines[0], 60);
                }
                updateFighters();
                break;
            case 5:
                menu.update();
                break;
            case 6:
                updateFighters();
                // Once fighter 2 is idle the tactic menu opens on its detail view; closing it with
                // -7 on an odd press count leads to state 8.
                if (!fighters[2].isBusy()) {
                    menu.showingDetail = true;    // 显示详细信息界面
                    menu.pressCount = 1;
                    state = 5;
                }
                break;
            case 8:
                updateFighters();
                // Each entry waits until its speaker is no longer busy; any key in this state
                // calls advance on every fighter.
                if (!fighters[speakerIndex].isBusy()) {
                    dialogIndex++;
                    if (stage == 1) {
                        // Stage 1, like every stage, shows every entry of dialogLines.
                        if (dialogIndex >= dialogLines.length) {
                            state = 9;
                            playTrack("3");
                            if (hasTouch) {
                                BaseScreen.setDelay(50);
                            } else {
                                BaseScreen.setDelay(0);
                            }
                            // comboTime is set 500 ms ahead, so the first sequence key counts as
                            // on time only if pressed 850 to 1000 ms after the dialog ends.
                            comboTime = Projectile.currentTime() + 500;
                            readyToAdvance = true;
                        } else {
                            showDialog(dialogLines[dialogIndex], 100);
                        }
                    } else if (dialogIndex >= dialogLines.length) {
                        // Play from stage 2 on is bought: the offer shows until two messages went out.
                        state = retryCount < 2 ? 18 : 9;
                        playTrack("3");
                        if (hasTouch) {
                            BaseScreen.setDelay(50);
                        } else {
                            BaseScreen.setDelay(0);
                        }
                        comboTime = Projectile.currentTime() + 500;
                        readyToAdvance = true;
                    } else {
                        showDialog(dialogLines[dialogIndex], 100);
                    }
                }
                break;
            case 16:
                // Plays the stage 1 tutorial dialog, loaded by paint in state 13, while updateWave
                // keeps the stage running.
                if (!fighters[speakerIndex].isBusy()) {
                    dialogIndex++;
                    if (dialogIndex >= dialogLines.length) {
                        state = 9;
                    } else {
                        showDialog(dialogLines[dialogIndex], 100);
                    }
                }
                updateWave();
                break;
            case 9:
                updateWave();
                // Any fighter at 0 hp or less ends the stage in defeat.
                for (int i = 0; i < fighters.length; i++) {
                    if (fighters[i].hp <= 0) {
                        state = 12;
                        return;
                    }
                }
                break;
            case 10:
                // Intro roll: each frame reveals 4 more pixels of the current 18-pixel row; after
                // 8 rows the next startText page loads, and after page 5 resetStage starts stage
                // 1.
                scrollX++;
                scrollSpeed--;
                textX += 4;
                if (textX >= textImage.getWidth()) {
                    textX = 0;
                    textRow++;
                    if (textRow == 8) {
                        textRow = 0;
                        scrollX = 0;
                        hitCount++;
                        if (hitCount == 6) {
                            resetStage();
                        } else {
                            textImage = BaseScreen.loadImage("startText" + hitCount);
                        }
                    }
                }
                if (scrollX >= 175) {
                    scrollX = 175;
                    scrollSpeed++;
                }
                break;
            case 11:
                updateWave();
                // The clear text rises 1 pixel per frame; at -25 it is stepped back, so it holds
                // at -24 while timer counts 50 frames, then state 0 loads the stage that nextStage
                // chose.
                clearY--;
                if (clearY == -25) {
                    clearY++;
                    timer++;
                    if (timer >= 50) {
                        timer = 0;
                        state = 0;
                    }
                }
                break;
            case 12:
                updateWave();
                // timer is static, so it is set back to 0 as the defeat leaves.
                timer++;
                // After 70 frames the defeat drops this screen's assets and hands over to the menu
                // screen with code 11.
                if (timer >= 70) {
                    timer = 0;
                    stopSound();
                    releaseResources();
                    Launcher.currentScreen = new MenuScreen(11);
                }
                break;
            case 13:
                // Only the foreground animates here; paint shows pendingImage and counts tipTicks.
                for (int i = 0; i < foreground.size(); i++) {
                    ((Projectile) foreground.elementAt(i)).update();
                }
                break;
            case 14:
                // Ending roll: like state 10 but with endText pages 1 and 2; when hitCount reaches
                // 3 the assets are dropped and the menu screen takes over.
                scrollX++;
                scrollSpeed--;
                textX += 4;
                if (textX >= textImage.getWidth()) {
                    textX = 0;
                    textRow++;
                    if (textRow == 8) {
                        textRow = 0;
                        scrollX = 0;
                        hitCount++;
                        if (hitCount == 3) {
                            textX = 0;
                            hitCount = 0;
                            textRow = 0;
                            bgImage = null;
                            bgImage2 = null;
                            textImage = null;
                            stopSound();
                            releaseResources();
                            Launcher.currentScreen = new MenuScreen(11);
                        } else {
                            textImage = BaseScreen.loadImage("endText" + hitCount);
                        }
                    }
                }
                if (scrollX >= 175) {
                    scrollX = 175;
                    scrollSpeed++;
                }
                break;
            case 15:
                // The battle runs its own frame and its state number replaces this screen's, so
                // the value it returns picks the next GameScreen state; 4 ends the application.
                battle.update();
                for (int i = 0; i < foreground.size(); i++) {
                    ((Projectile) foreground.elementAt(i)).update();
                }
                state = battle.getState();
                if (state == 4) {
                    state = 999;
                    stopSound();
                    releaseResources();
                    MMORPGMidlet.exit();
                    return;
                }
                break;
            case 17:
                // In-play tactic menu: fighters and monsters are not updated, only the foreground
                // animates, until -7 closes it on an odd press count.
                menu.update();
                for (int i = 0; i < foreground.size(); i++) {
                    ((Projectile) foreground.elementAt(i)).update();
                }
                break;
            case 22:
                enterBattle();
                break;
        }
        // barTimer keeps falling below 0; drawGameplay only tests whether it is above 0.
        barTimer--;
        // Moves barFrame within the formation's group: mode 0 cycles 6, 7, 8, mode 1 3, 4, 5, mode
        // 2 0, 1, 2. From another group one step lands in the right one, for example mode 0 at
        // frame 1 gives 2 % 3 + 6 = 8.
        switch (formationMode) {
            case 0:
                barFrame = (barFrame + 1) % 3 + 6;
                return;
            case 1:
                barFrame = (barFrame + 1) % 3 + 3;
                return;
            case 2:
                barFrame = (barFrame + 1) % 3;
                return;
        }
    }

    /**
     * Moves the static stage on: after stage 5 it starts the two-page ending roll in state 14,
     * otherwise the clear panel in state 11, which later reloads through state 0. The battle
     * state's skip sequence calls it.
     */
    final void nextStage() {
        stage++;
        releaseImage();
        readyToAdvance = false;
        if (stage >= 6) {
            stopSound();
            playTrack("2");
            hitCount = 1;
            textRow = 0;
            bgImage = BaseScreen.loadImage("startBg");
            bgImage2 = BaseScreen.loadImage("startBg2");
            textImage = BaseScreen.loadImage("endText" + hitCount);
            scrollX = 179;
            scrollSpeed = 30;
            state = 14;
        } else {
            stopSound();
            playTrack("6");
            // clearY starts 20 pixels below the bottom of the centred panel; for a 320-pixel
            // screen and a 100-pixel panel that is 110 + 100 + 20 = 230.
            clearY = (screenHeight - clearBgImage.getHeight()) / 2 + clearBgImage.getHeight() + 20;
            state = 11;
        }
    }

    /**
     * Ends the intro roll, after page 5 or on key -7, and sends state 0 to load stage 1.
     */
    private void resetStage() {
        scrollX = 0;
        textX = 0;
        hitCount = 0;
        textRow = 0;
        bgImage = null;
        bgImage2 = null;
        textImage = null;
        stage = 1;
        state = 0;
    }

    /**
     * Gives every fighter action 10 once, then moves at once to state 4, which waits for it.
     */
    private void startDeployment() {
        for (int i = 0; i < fighters.length; i++) {
            fighters[i].performAction(10);
        }
        state = 4;
    }

    /**
     * An entry is "n@f@line1@...@linen": n line count, f fighter index, then the lines. For
     * example, "2@1@Hi@Go" makes fighter 1 say Hi, then Go. speakerIndex is kept so states 8 and 16
     * wait for that fighter. A bad count or index throws.
     */
    private void showDialog(String content, int duration) {
        String[] parts = BaseScreen.split(content, "@");//分割出行数
        String[] lines = new String[Integer.parseInt(parts[0])];

        speakerIndex = Integer.parseInt(parts[1]);
        for (int i = 0; i < lines.length; i++) {
            lines[i] = parts[i + 2];
        }
        fighters[speakerIndex].speak(lines, duration);
    }

    /**
     * Updates each fighter in order and moves leadIndex to any fighter whose priority, read after
     * its own update, is strictly higher than the current lead's.
     */
    private void updateFighters() {
        for (int i = 0; i < fighters.length; i++) {
            fighters[i].update();
            if (fighters[i].priority > fighters[leadIndex].priority) {
                leadIndex = i;
            }
        }
    }

    /**
     * Runs one frame of play: fighters, monsters, spawns for the right-edge column, the
     * foreground, aura and shot lists, then idle and decay bookkeeping and the frame delay.
     */
    private void updateWave() {
        updateFighters();//* 更新战斗者的状态。
        for (int i = 0; i < monsters.size(); i++) {
            ((Monster) monsters.elementAt(i)).update();
        }
        // map column at the right edge of the screen, 40 pixels per column
        int monsterSpawnIndex = playerX / 40 + screenWidth / 40;
        // Past the end of the spawn array nothing more spawns; mapData is read at the same index
        // inside this check.
        if (monsterSpawnIndex < monsterSpawns.length) {
            if (monsterSpawns[monsterSpawnIndex] > 0) {

                // Code 25 adds particle kind 7 at the right edge instead of a monster.
                if (monsterSpawns[monsterSpawnIndex] == 25) {
                    particles.addElement(new Particle(7, this, screenWidth + scrollBase, 175, 0));
                } else {
                    int templateIndex;
                    // Codes 1 to 4 give 0 + 1 = 1; larger codes use (code - 1) / 4 + 1, so 13
                    // gives 4 and 22 gives 6. The Monster is built from that template and the raw
                    // code.
                    if (monsterSpawns[monsterSpawnIndex] <= 4) {

                        templateIndex = monsterSpawns[monsterSpawnIndex] / 5 + 1;
                    } else {

                        templateIndex = (monsterSpawns[monsterSpawnIndex] - 1) / 4 + 1;
                    }
                    Monster m = new Monster(monsterTemplates[templateIndex], monsterSpawns[monsterSpawnIndex]);
                    m.setPosition(screenWidth + scrollBase);
                    monsters.addElement(m);
                }
                // The same column is checked on every frame while the view stays there, so zeroing
                // its byte makes it spawn once.
                monsterSpawns[monsterSpawnIndex] = 0;
            }
            if (mapData[monsterSpawnIndex] > 0) {
                foreground.addElement(new Projectile(unitImages[mapData[monsterSpawnIndex] - 1], screenWidth + scrollBase, 180, 1, 1, foreground, 0, this));
                mapData[monsterSpawnIndex] = 0;
            }
        }
        for (int i = 0; i < foreground.size(); i++) {
            ((Projectile) foreground.elementAt(i)).update();
        }
        for (int i = 0; i < auraEffects.size(); i++) {
            ((Projectile) auraEffects.elementAt(i)).update();
        }
        for (int i = 0; i < fighterShots.size(); i++) {
            ((Projectile) fighterShots.elementAt(i)).update();
        }

        // idleTicks is reset by every combo key. At 15 idle ticks an unfinished key sequence is
        // dropped. From 150 on it stays at 150 and decay starts: hitCount falls by 1 every 3
        // ticks, down to 0. decayActive goes back to false once a key resets idleTicks.
        idleTicks++;
        if (idleTicks == 15) {
            inputBuffer = new StringBuffer();
        } else if (idleTicks >= 150) {
            idleTicks = 150;
            decayActive = true;
        } else {
            decayActive = false;
        }
        if (decayActive) {
            decayTicks++;
            if (decayTicks >= 3) {
                decayTicks = 0;
                hitCount--;
                if (hitCount < 0) {
                    hitCount = 0;
                }
            }
        }

        // On touch devices with hits after the dialog, the delay is 50 + 2 * hitCount ms, so 10
        // hits give 70; with no hits the delay is left as it was.
        if (hasTouch) {
            if (hitCount > 0 && readyToAdvance) {
                BaseScreen.setDelay(50 + (hitCount << 1));
            }
        } else {
            BaseScreen.setDelay(0);
        }
    }


    /**
     * Draws the stage tip at x 50, 90 pixels above the bottom, unless Projectile.isDisabled() is
     * true.
     */
    private void drawTip(Graphics g) {
        if (Projectile.isDisabled()) {
            return;
        }
        g.drawImage(tipImage, 50, screenHeight - 90, Graphics.TOP | Graphics.LEFT);
    }

    /**
     * Draws play in layers from back to front: map, monsters, particles, bottom panel, key icons,
     * shots, formation strip, item icon, hit count, top frame and energy, aura, fighter panels,
     * fighters, and the foreground list on top.
     */
    private void drawGameplay(Graphics g) {
        // The second copy sits mapWidth to the right, so scrolling past the map's end shows no
        // gap.
        g.drawImage(mapImage, -scrollX, textX, 0);
        g.drawImage(mapImage, mapWidth - scrollX, textX, 0);
        for (int i = 0; i < monsters.size(); i++) {
            ((Monster) monsters.elementAt(i)).draw(g);
        }
        for (int i = 0; i < particles.size(); i++) {
            ((Particle) particles.elementAt(i)).draw(g);
        }

        g.drawImage(bottomImage, 0, mapImage.getHeight(), 0);

        // Each entered key shows an icon at x 40, 120 or 200 for slots 0 to 2: ui2 for '1', ui3
        // otherwise, both the left half of their image.
        for (int i = 0; i < inputBuffer.length(); i++) {
            if (inputBuffer.charAt(i) == '1') {
                BaseScreen.drawFrame(ui2Image, 0, 40 + i * 80, 180, ui2Image.getWidth() / 2, ui2Image.getHeight(), 0, g);
            } else {
                BaseScreen.drawFrame(ui3Image, 0, 40 + i * 80, 180, ui3Image.getWidth() / 2, ui3Image.getHeight(), 0, g);
            }
        }

        for (int i = 0; i < fighterShots.size(); i++) {
            ((Projectile) fighterShots.elementAt(i)).draw(g);
        }
        // With no animation running the strip shows the formation's resting frame: 8, 5 or 0.
        if (barTimer <= 0) {
            switch (formationMode) {
                case 0:
                    drawFrame(formationImage, 0, 150, 10, formationImage.getWidth(), formationImage.getHeight() / 9, 8, g);
                    break;
                case 1:
                    drawFrame(formationImage, 0, 150, 10, formationImage.getWidth(), formationImage.getHeight() / 9, 5, g);
                    break;
                case 2:
                    drawFrame(formationImage, 0, 150, 10, formationImage.getWidth(), formationImage.getHeight() / 9, 0, g);
                    break;
            }
        } else {
            drawFrame(formationImage, 0, 150, 10, formationImage.getWidth(), formationImage.getHeight() / 9, barFrame, g);
        }
        g.drawImage(item6Image, 5, screenHeight - item6Image.getHeight() - 5, Graphics.TOP | Graphics.LEFT);

        // Two-digit counts start 8 pixels further left; a count of 0 draws nothing.
        if (hitCount > 0) {
            if (hitCount < 10) {
                drawNumber(g, hitCount, 180, 52, num2Image.getWidth() / 10, num2Image.getHeight(), num2Image);
            } else {
                drawNumber(g, hitCount, 172, 52, num2Image.getWidth() / 10, num2Image.getHeight(), num2Image);
            }
        }
        g.drawImage(ui5Image, 0, 0, 0);
        // The energy bar is 5 pixels per point, 100 pixels at full energy 20.
        drawFrame(ui6Image, 0, 8, 13, 5 * energy, 5, 0, g);
        for (int i = 0; i < auraEffects.size(); i++) {
            ((Projectile) auraEffects.elementAt(i)).draw(g);
        }
        // Each fighter's panel row is 33 pixels below the last: portrait frame i, the full gauge
        // background, the gauge cut to 43 - getGauge() pixels, at most 43, and the hp number;
        // gauge 10 leaves 33 pixels.
        for (int i = 0; i < 3; i++) {
            drawFrame(ui7Image, i, 5, 40 + i * 33, ui7Image.getWidth() / 3, ui7Image.getHeight(), 0, g);
            drawFrame(ui8Image, 1, 37, 60 + i * 33, ui8Image.getWidth() / 2, ui8Image.getHeight(), 0, g);
            if (43 - fighters[i].getGauge() >= 43) {
                drawFrame(ui8Image, 0, 37, 60 + i * 33, 43, ui8Image.getHeight(), 0, g);
            } else {
                drawFrame(ui8Image, 0, 37, 60 + i * 33, 43 - fighters[i].getGauge(), ui8Image.getHeight(), 0, g);
            }
            drawNumber(g, fighters[i].hp, 43, 50 + i * 33, num5Image.getWidth() / 10, num5Image.getHeight(), num5Image);
        }
        for (int i = 0; i < fighters.length; i++) {
            fighters[i].draw(g);
        }
        for (int i = 0; i < foreground.size(); i++) {
            ((Projectile) foreground.elementAt(i)).draw(g);
        }
    }

    /**
     * Returns the monster at position index in the live list; Vector throws for an index out of
     * range.
     */
    final Monster getMonster(int index) {
        return (Monster) monsters.elementAt(index);
    }

    /**
     * Clears to black and draws the current state's view; in state 13 painting also counts
     * tipTicks and can load a dialog and switch to state 16.
     */
    public final void paint(Graphics g) {
        g.setColor(0);
        g.fillRect(0, 0, screenWidth, screenHeight);
        switch (state) {
            case 0:
                break;
            case 1:
                g.setColor(0xffffff);
                // The progress bar grows 5 pixels per loading step from x 80.
                g.fillRect(80, screenHeight - 20, loadStep * 5, 5);
                drawTip(g);
                break;
            case 2:
                g.setColor(0xffffff);
                drawTip(g);
                g.drawString("按任意键进入游戏", 100, screenHeight - 20, 0);
                break;
            case 3:
            case 9:
            case 6:
            case 4:
            case 8:
            case 16:
                drawGameplay(g);
                break;
            case 5:
                menu.paint(g);
                break;
            case 10:
                drawSkipText(g);
                break;
            case 11:
                drawGameplay(g);
                // The panel is centred and the clip is set to it, so the rising clear text shows
                // only inside the panel.
                g.drawImage(clearBgImage, (screenWidth - clearBgImage.getWidth()) / 2, (screenHeight - clearBgImage.getHeight()) / 2, 0);
                g.setClip((screenWidth - clearBgImage.getWidth()) / 2, (screenHeight - clearBgImage.getHeight()) / 2, clearBgImage.getWidth(), clearBgImage.getHeight());
                g.drawImage(clearTextImage, (screenWidth - clearBgImage.getWidth()) / 2 + 10, clearY, 0);
                break;
            case 12:
                drawGameplay(g);
                break;
            case 15:
                drawGameplay(g);
                battle.paint(g);
                break;
            case 13:
                drawGameplay(g);
                g.drawImage(pendingImage, (screenWidth - pendingImage.getWidth()) / 2, (screenHeight - pendingImage.getHeight()) / 2, 0);
                tipTicks++;
                // In stage 1, 20 painted frames into state 13 and with unlocked[8] still 0, event
                // file 102 is read in the stage event format, its first entry shown for 150, and
                // state 16 plays the rest.
                if (stage == 1 && tipTicks == 20 && TacticScreen.unlocked[8] == 0) {
                    try {
                        DataInputStream in = new DataInputStream(ResourceLoader.openResource(getClass(), "/event/event_102.txt"));
                        byte[] buf = new byte[4];
                        in.read(buf);
                        int len = BaseScreen.readLength(buf);
                        buf = new byte[len];
                        in.read(buf);
                        dialogLines = BaseScreen.split(new String(buf, "UTF-8"), "|");
                        showDialog(dialogLines[0], 150);
                        dialogIndex = 0;
                        state = 16;
                        in.close();
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
                break;
            case 22:
                break;
            case 14:
                g.drawImage(bgImage, 0, 0, 0);
                g.setClip(29, 79, 176, 77);
                g.drawImage(bgImage2, 30, 81, 0);
                g.setClip(0, 0, screenWidth, screenHeight);
                // Ending page: finished rows come from 18-pixel strips of textImage, row i at y
                // 184 + 18 * i; the current row is clipped to textX pixels, so textRow 2 and textX
                // 40 give a 40-wide clip at y 220.
                for (int i = 0; i < textRow; i++) {
                    drawFrame(textImage, 0, 27, 184 + (i * 18), textImage.getWidth(), 18, i, g);
                }
                g.setClip(27, 184 + (18 * textRow), textX, 18);
                g.drawImage(textImage, 27, 184, 0);
                break;
            case 17:
                menu.paint(g);
                break;
            case 18:
                // The offer image loads on the first paint of state 18 and is kept; retryCount is
                // drawn over it.
                if (tempImage == null) {
                    tempImage = loadImage("temp");
                }
                g.drawImage(tempImage, 0, 0, 0);
                g.drawString(retryCount + "", 135, screenHeight - 25, 0);
                break;
            case 19:
                g.setColor(0xffffff);
                drawWrappedText(g, "购买成功，祝您游戏愉快！", 8, 50, 13);
                g.drawString("确定", 10, screenHeight - 30, 0);
                break;
            case 20:
                g.setColor(0xffffff);
                drawWrappedText(g, "购买失败，是否重试？", 8, 50, 13);
                g.drawString("是", 10, screenHeight - 30, 0);
                g.drawString("否", screenWidth - 25, screenHeight - 30, 0);
                break;
            case 21:
                drawWrappedText(g, "正在发送信息，请稍等。", 8, 50, 13);
                break;
        }
    }

    /**
     * Draws the intro page like the ending roll, but at x 60 and y 20, with the skip label that
     * key -7 acts on in state 10.
     */
    private void drawSkipText(Graphics g) {
        g.setClip(0, 0, screenWidth, screenHeight);

        for (int i = 0; i < textRow; i++) {
            drawFrame(textImage, 0, 60, 20 + (i * 18), textImage.getWidth(), 18, i, g);
        }
        g.setClip(60, 20 + (18 * textRow), textX, 18);
        g.drawImage(textImage, 60, 20, 0);
        g.setClip(0, 0, screenWidth, screenHeight);
        g.setColor(0xffffff);
        g.drawString("跳过", screenWidth - 50, screenHeight - 30, 0);
    }

    /**
     * Makes fighterIndex the selected fighter, first giving it the old selection's priority and
     * then setting the others' priorities from fighters 0, 1 or 2 as each case lists; choosing the
     * fighter already selected changes nothing. updateFighters then follows these priorities for
     * leadIndex.
     */
    private void switchFighter(int fighterIndex) {
        switch (fighterIndex) {
            case 0: {
                if (selectedFighter != 0) {
                    fighters[0].setPriority(fighters[selectedFighter].priority);
                    if (selectedFighter == 1) {
                        fighters[1].setPriority(fighters[0].priority);
                    } else if (selectedFighter == 2) {
                        fighters[2].setPriority(fighters[0].priority);
                    }
                    selectedFighter = fighterIndex;
                }
                break;
            }
            case 1: {
                if (selectedFighter != 1) {
                    fighters[1].setPriority(fighters[selectedFighter].priority);
                    if (selectedFighter == 0) {
                        fighters[0].setPriority(fighters[1].priority);
                    } else if (selectedFighter == 2) {
                        fighters[2].setPriority(fighters[0].priority);
                        fighters[0].setPriority(fighters[1].priority);
                    }
                    selectedFighter = fighterIndex;
                }
                break;
            }
            case 2: {
                if (selectedFighter != 2) {
                    fighters[2].setPriority(fighters[selectedFighter].priority);
                    if (selectedFighter == 0) {
                        fighters[0].setPriority(fighters[2].priority);
                    } else if (selectedFighter == 1) {
                        fighters[1].setPriority(fighters[0].priority);
                        fighters[0].setPriority(fighters[2].priority);
                    }
                    selectedFighter = fighterIndex;
                }
                break;
            }
        }
    }

    /**
     * Rewards a matched sequence with one energy point only when hitCount is at least 3; at full
     * energy it stays 20 with no flash, otherwise a flash marks the segment just filled at x
     * energy * 5 - 5, so energy 7 puts it at 30.
     */
    private void spawnAuraIfReady() {
        if (hitCount >= 3) {
            energy++;
            if (energy > 20) {
                energy = 20;
            } else {
                auraEffects.addElement(new Projectile(addPowImage, energy * 5 - 5, 9, 7, 2, auraEffects, hitCount, this));
            }
        }
    }

    /**
     * Same energy gain as spawnAuraIfReady without the hit requirement, and skipped entirely when
     * Projectile.isDisabled() is true.
     */
    final void spawnEnergyEffect() {
        if (Projectile.isDisabled()) {
            return;
        }
        energy++;
        if (energy > 20) {
            energy = 20;
        } else {
            auraEffects.addElement(new Projectile(addPowImage, energy * 5 - 5, 9, 7, 2, auraEffects, hitCount, this));
        }
    }

    /**
     * Has the first fighter that is not busy say text for 40; if all are busy the message is
     * dropped.
     */
    private void showMessage(String text) {
        for (int i = 0; i < fighters.length; i++) {
            if (!fighters[i].isBusy()) {
                fighters[i].speak(new String[]{text}, 40);
                break;
            }
        }
    }

    /**
     * Turns keys -3 and -4 into digits 2 and 1 and keeps the beat: within a sequence, a key 350 to
     * 500 ms after the last accepted one adds a hit, any other gap sets hitCount to 0 without
     * moving comboTime. After the third key the sequence is matched against comboCodes and
     * cleared; all other keys are ignored.
     */
    private void handleKey(int key) {
        if (key == -3 || key == -4) {
            if (key == -3) {
                idleTicks = 0;
                inputBuffer.append("2");
                // Each key flashes its slot, numbered by buffer position; with hits already
                // counted, another flash goes to the hit counter at 180, 50.
                foreground.addElement(new Projectile(null, 40, 180, 5, 2, foreground, inputBuffer.length() - 1, this));
                if (hitCount > 0) {
                    auraEffects.addElement(new Projectile(null, 180, 50, 6, 2, auraEffects, hitCount, this));
                }
            } else if (key == -4) {
                idleTicks = 0;
                inputBuffer.append("1");
                foreground.addElement(new Projectile(null, 40, 180, 5, 1, foreground, inputBuffer.length() - 1, this));
                if (hitCount > 0) {
                    auraEffects.addElement(new Projectile(null, 180, 50, 6, 2, auraEffects, hitCount, this));
                }
            }
            // On the third key the first two slots flash again with their own digits.
            if (inputBuffer.length() == 3) {
                foreground.addElement(new Projectile(null, 40, 180, 5, Integer.parseInt(inputBuffer.charAt(0) + ""), foreground, 0, this));
                foreground.addElement(new Projectile(null, 40, 180, 5, Integer.parseInt(inputBuffer.charAt(1) + ""), foreground, 1, this));
            }
        }
        if (key == -3 || key == -4) {
            // comboTime 0 opens a sequence: the key counts as a hit without a timing test and no
            // match is tried; if this key filled the buffer it is cleared unmatched.
            if (comboTime == 0) {
                comboTime = Projectile.currentTime();
                if (inputBuffer.length() == 3) {
                    comboCount = 0;
                    inputBuffer = new StringBuffer();
                }
                idleTicks = 0;
                hitCount++;
                comboCount++;
                return;
            } else {
                long timeElapsed = Projectile.currentTime() - comboTime;

                // a key pressed 350 to 500 ms after the previous one keeps the combo going
                if (timeElapsed <= 500 && timeElapsed >= 350) {
                    idleTicks = 0;
                    hitCount++;
                    comboTime = Projectile.currentTime();
                } else {
                    // An off-beat key still stays in the sequence; only the hit count is lost.
                    hitCount = 0;
                }
            }

            // Matching sets comboTime back to 0, so the first key of the next sequence never fails
            // the timing test.
            if (inputBuffer.length() >= 3) {
                comboTime = 0;
                for (int i = 0; i < comboCodes.length; i++) {
                    if (inputBuffer.toString().equals(comboCodes[i])) {
                        // Codes 0 to 2 give all fighters actions 2, 3 and 6; codes 3 to 5 change
                        // formation and selected fighter when the matching unlocked flag is 1;
                        // codes 6 and 7 fire the selected fighter's skills for 12 to 20 energy.
                        // Only codes 0 to 5 can earn energy.
                        switch (i) {
                            case 0:
                                for (int j = 0; j < fighters.length; j++) {
                                    fighters[j].performAction(2);
                                }
                                spawnAuraIfReady();
                                break;
                            case 1: {
                                for (int j = 0; j < fighters.length; j++) {
                                    fighters[j].performAction(3);
                                }
                                spawnAuraIfReady();
                                break;
                            }
                            case 2:
                                for (int j = 0; j < fighters.length; j++) {
                                    fighters[j].performAction(6);
                                }
                                spawnAuraIfReady();
                                break;
                            case 3:
                                // A locked formation does nothing and earns no energy.
                                if (TacticScreen.unlocked[5] == 1) {
                                    switchFighter(0);
                                    formationMode = 0;
                                    barTimer = 20;
                                    spawnAuraIfReady();
                                }
                                break;
                            case 4:
                                if (TacticScreen.unlocked[4] == 1) {
                                    switchFighter(1);
                                    formationMode = 1;
                                    barTimer = 20;
                                    spawnAuraIfReady();
                                }
                                break;
                            case 5:
                                if (TacticScreen.unlocked[3] == 1) {
                                    switchFighter(2);
                                    formationMode = 2;
                                    barTimer = 20;
                                    spawnAuraIfReady();
                                }
                                break;
                            case 6:
                                // Costs depend on the selected fighter; with fighter 1 selected,
                                // 221 makes fighters 0 and 2 perform action 12 for 16 energy. A
                                // locked skill does nothing, and too little energy shows a message
                                // through an idle fighter.
                                switch (selectedFighter) {
                                    case 0:
                                        if (TacticScreen.unlocked[6] == 1) {
                                            if (energy >= 12) {
                                                fighters[0].performAction(9);
                                                energy -= 12;
                                            } else {
                                                showMessage("气力不够！");
                                            }
                                        }
                                        break;
                                    case 1:
                                        if (TacticScreen.unlocked[10] == 1) {
                                            if (energy >= 16) {
                                                fighters[0].performAction(12);
                                                fighters[2].performAction(12);
                                                energy -= 16;
                                            } else {
                                                showMessage("气力不够！");
                                            }
                                        }
                                        break;
                                    case 2:
                                        if (TacticScreen.unlocked[8] == 1) {
                                            if (energy >= 12) {
                                                fighters[2].performAction(9);
                                                energy -= 12;
                                            } else {
                                                showMessage("气力不够！");
                                            }
                                        }
                                        break;
                                }
                                break;
                            case 7:
                                switch (selectedFighter) {
                                    case 0:
                                        if (TacticScreen.unlocked[7] == 1) {
                                            if (energy >= 16) {
                                                fighters[0].performAction(12);
                                                energy -= 16;
                                            } else {
                                                showMessage("气力不够！");
                                            }
                                        }
                                        break;
                                    case 1:
                                        if (TacticScreen.unlocked[11] == 1) {
                                            if (energy >= 20) {
                                                fighters[1].performAction(12);
                                                energy -= 20;
                                            } else {
                                                showMessage("气力不够！");
                                            }
                                        }
                                        break;
                                    case 2:
                                        if (TacticScreen.unlocked[9] == 1) {
                                            if (energy >= 16) {
                                                fighters[2].performAction(12);
                                                energy -= 16;
                                            } else {
                                                showMessage("气力不够！");
                                            }
                                        }
                                        break;
                                }
                                break;
                        }
                    }
                }
                // Every complete sequence ends with an empty buffer, matched or not.
                comboCount = 0;
                inputBuffer = new StringBuffer();
            }
        }
    }

    /**
     * Marks skill skillId unlocked in the shared table and opens the tactic menu in state 17 with
     * its press count at 0.
     */
    final void unlockSkill(int skillId) {
        TacticScreen.unlocked[skillId] = 1;
        menu.pressCount = 0;
        state = 17;
    }

    /**
     * Runs on a new thread from states 18 and 20. When sendSms returns true, retryCount rises and
     * images are freed through releaseImage; the second success starts play in state 9, the first
     * leaves the offer showing the new count. When it returns false, state 20 offers a retry.
     */
    public final void run() {
        if (sendSms("106000000", "YOUR_PAYMENT_CODE")) {
            retryCount++;
            releaseImage();
            if (retryCount == 2) {
                state = 9;
            }
        } else {
            state = 20;
        }
    }


    /**
     * Starts the battle state, on key -7 in state 9 or from state 22, with a countdown of 15 and
     * Battle.maxLevel 10; it uses the static battle made when loading ended.
     */
    public static void enterBattle() {

        battle.countdown = 15;
        Battle.maxLevel = 10;
        state = 15;
    }


    /**
     * Maps the raw key through toGameKey and acts by state; states 1, 3, 11 and 12 ignore keys,
     * and any key in state 2 starts deployment.
     */
    public final void onKey(int key) {
        int gameKey = toGameKey(key);
        switch (state) {
            case 1:
                break;
            case 2:
                state = 3;
                break;
            case 11:
                break;
            case 3:
                break;
            case 19:
                if (gameKey == -6) {
                    state = 9;
                }
                break;
            case 13:
                if (gameKey == -5 || gameKey == -6 || gameKey == -7) {
                    pendingImage = null;
                    state = 9;
                }
                break;
            case 10:
                if (gameKey == -7) {
                    resetStage();
                }
                break;
            case 9:
                // Each key in play clears keyBuffer, so the skip sequence starts empty on each
                // visit to the battle state.
                keyBuffer = null;
                // -7 enters battle and -6 opens the tactic menu; the key still goes on to
                // handleKey, which only uses -3 and -4.
                if (gameKey == -7) {
                    enterBattle();
                } else if (gameKey == -6) {
                    menu.pressCount = 0;
                    state = 17;
                }
                handleKey(gameKey);
                break;
            case 15:

                battle.handleKey(gameKey);
                if (keyBuffer == null) {
                    keyBuffer = new StringBuffer();//不然会出现空指针异常，第一次添加的时候为空
                }
                // The buffer only grows in this state, so the skip works only when *#*#*# are the
                // first six keys after entering it.
                keyBuffer.append((char) gameKey);
                if (keyBuffer.toString().equals("*#*#*#")) {
                    nextStage();
                    keyBuffer = null;
                }
                break;
            case 17:
                menu.handleKey(gameKey);
                // Returns to play only on -7 when the menu's press count is odd.
                if (gameKey == -7 && menu.getPressCount() % 2 != 0) {
                    state = 9;
                }
                break;
            case 14:
                if (gameKey == -7) {
                    stopSound();
                    releaseResources();
                    Launcher.currentScreen = new MenuScreen(11);
                }
                break;
            case 12:
                break;
            case 6:
            case 8:
            case 16:
                // Any key advances the dialog of every fighter.
                for (int i = 0; i < fighters.length; i++) {
                    fighters[i].advance();
                }
                break;
            case 5:
                menu.handleKey(gameKey);
                if (gameKey == -7 && menu.getPressCount() % 2 != 0) {
                    state = 8;
                }
                break;
            case 18:
                // -6 sends the purchase message on a new thread and -7 leaves for the menu screen;
                // state 20 behaves the same.
                if (gameKey == -6) {
                    new Thread(this).start();
                }
                if (gameKey == -7) {
                    releaseResources();
                    stopSound();
                    Launcher.currentScreen = new MenuScreen(11);
                }
                break;
            case 20:
                if (gameKey == -6) {
                    new Thread(this).start();
                }
                if (gameKey == -7) {
                    releaseResources();
                    stopSound();
                    Launcher.currentScreen = new MenuScreen(11);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Drops this screen's references to its images, effect lists, menu and the static battle
     * before the screen is left.
     */
    private void releaseResources() {
        formationImage = null;
        mapImage = null;
        clearBgImage = null;
        clearTextImage = null;
        fireImage = null;
        num5Image = null;
        monsterImages = null;
        hitImage = null;
        dialogBorderImage = null;
        bgImage = null;
        bgImage2 = null;
        textImage = null;
        bottomImage = null;
        ui2Image = null;
        ui3Image = null;
        ui4Image = null;
        ui5Image = null;
        ui6Image = null;
        ui7Image = null;
        ui8Image = null;
        addPowImage = null;
        actImage = null;
        defImage = null;
        num1Image = null;
        num2Image = null;
        num3Image = null;
        numFireImage = null;
        pendingImage = null;
        foreground = null;
        fighterShots = null;
        auraEffects = null;
        particles = null;
        menu = null;
        battle = null;
    }
}
