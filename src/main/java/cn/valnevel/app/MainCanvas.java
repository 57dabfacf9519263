/*
 * Runs the game's whole screen flow as a state machine keyed on the static byte screenState. paint
 * draws what the current state needs, and some states move straight on to the next one.
 * keyPressed, and pointerPressed through DpadLayout, react to keys according to the same state.
 * Every transition goes through setState, which records the outgoing state and zeroes the shared
 * cursors and timers. Most drawing is queued in ImageLibrary with a layer number, and drawQueued
 * at the end of paint sorts the queue by layer and draws it. Play itself is handed to a
 * DoudizhuGame, and after each round the closing-curtain state reads the scores to advance the
 * story, unlock a role or return to the menu.
 */
package cn.valnevel.app;

import java.io.DataInputStream;
import java.io.InputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

import platform.PlatformScreens;
import ui.dpad.DpadLayout;

/**
 * Nearly all screen state is static, so static entry points such as setState and showDialog can
 * change the screen from other classes. The constructor also stores the canvas in the static
 * instance field.
 */
public final class MainCanvas
extends Canvas {
    /**
     * Both sizes are fixed at class load from PlatformScreens rather than read from getWidth or
     * getHeight, and every layout offset below is computed from them.
     */
    public static final int screenWidth = PlatformScreens.screenWidth;
    public static final int screenHeight = PlatformScreens.screenHeight;
    protected static final Font smallFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
    /**
     * Starts at -3 so the first paint shows the PlatformScreens logo. Negative states are the
     * startup, exit, link and resign-confirm screens; the others are menus, curtains and play.
     */
    static byte screenState = -3;
    /**
     * Written only by setState. Settings and help return to it when closed, and settings compares
     * it with 16 to tell whether it was opened from the in-game menu.
     */
    private static byte previousState = 24;
    /**
     * A shared cursor that each state reads in its own way: the main menu item, the help page, the
     * carousel position 0..7, or a frame counter in the loading and curtain states. setState
     * zeroes it on every transition.
     */
    private static int menuIndex = 0;
    /**
     * Set to 1 the first time the loading counter reaches 24. Both branches there go on to the
     * opening curtain.
     */
    static byte introShown;
    /**
     * backgroundIndex and deskIndex each step through 0, 1, 2 and wrap, once per new game started
     * by the opening curtain.
     */
    static byte backgroundIndex;
    static byte deskIndex;
    /**
     * False means story mode, where role locks, stage progress and record resets apply. It becomes
     * true when the second entry is chosen on mode page 10.
     */
    static boolean freeMode;
    private DoudizhuGame gameState;
    static BackgroundMusic audioPlayer;
    static MainCanvas instance;
    /**
     * Row numbers into image strips: main menu label i is cut at y = mainMenuRows[i] * 11, and
     * game menu label i at y = gameMenuRows[i] * 13. Each array's length sets where its cursor
     * wraps.
     */
    private byte[] mainMenuRows = new byte[]{0, 1, 2, 3, 4, 5};
    private byte[] gameMenuRows = new byte[]{0, 1, 2, 3};
    /**
     * Nonzero while the carousel or the role strip is moving. States 10, 11 and 12 ignore every
     * key until it returns to 0.
     */
    private static byte scrollDir;
    private static int scrollTimer = 0;
    /**
     * Advances by 4 modulo 29 on each role-select frame, so the sequence runs 0, 4, ..., 28, then
     * 3.
     */
    private static int waveOffset;
    private static int firstVisibleRole = 0;
    /**
     * roleCursor is the role the player points at, kept in 0..3 by the key handler. roleIndex
     * follows it once the slide animation reaches its turning point.
     */
    private static int roleCursor = 0;
    /**
     * moveStep counts 0..3 through a slide. moveDir is its direction: -1 climbs and 1 falls back.
     */
    private static int moveStep = 0;
    /**
     * Set to 0 or 1 by up and down on role select, only outside free mode. It is cleared whenever
     * roleIndex catches up with a new cursor.
     */
    private static int subSelect = 0;
    /**
     * One four-int region of image 62 per cursor position. It holds the name plate drawn under the
     * role strip.
     */
    private int[][] nameRegions = new int[][]{{1, 1, 80, 19}, {7, 23, 65, 18}, {3, 44, 77, 18}, {6, 64, 65, 20}};
    private static int moveDir;
    /**
     * The role actually shown and played. It is also the row index into the three- and four-player
     * record tables.
     */
    private static int roleIndex;
    /**
     * Thirteen entries shown six per page, which makes three help pages.
     */
    private static String[] helpItems = new String[]{"操作说明", "方向键左/数字键4:", "左移", "方向键右/数字键6:", "右移", "方向键上/数字键2:", "选中", "方向键下/数字键8:", "取消", "数字键5:出牌/确认", "数字键0:电脑提示", "左软键:系统菜单", "右软键:查看积分"};
    private int helpPages;
    private static final String[] aboutLines = new String[]{"示例游戏", "工作室", "客服电话：", "4000000000", "客服邮箱：", "support", "@studio.example"};
    /**
     * 0 selects continue and 1 selects restart in the menu drawn over role select (state 23).
     */
    private static byte restartChoice;
    /**
     * Indexed by storyStage. The entry is the role seated at position 2 for that stage, so
     * storyStage must stay within 0..9.
     */
    private static byte[] stageBosses = new byte[]{1, 2, 3, 4, 5, 6, 7, 8, 9, 12};
    /**
     * pickRole takes these in order when no earlier stage boss qualifies.
     */
    private static byte[] fallbackRoles = new byte[]{0, 10, 11};
    private static String dialogText;
    /**
     * textOffset is where the visible two lines of the dialog start. textPos is how far the text
     * has been revealed so far.
     */
    private static int textOffset;
    private static int textPos;
    private static int dialogIcon;
    /**
     * Set when finishing the story unlocks the next role. It makes the victory screen show the new
     * role, and it is cleared when that screen is left.
     */
    private boolean newRoleUnlocked = false;
    private boolean paused = false;

    /**
     * Switches to full screen and registers itself as instance, then creates the game. Next it
     * reads two packaged string tables, giving the second to Unit.skillMessages. It loads saved
     * records last, after the game object exists to receive them.
     */
    public MainCanvas() {
        int[][] gridRects = new int[][]{{0, 0, 31, 34}, {31, 0, 31, 34}, {62, 0, 31, 34}, {93, 0, 31, 34}, {124, 0, 31, 34}, {155, 0, 31, 34}};
        String[] itemDescs = new String[]{"遁甲天书:2分/个。 道具效果：使用后该局内积蓄技能槽速度提高一倍。", "幻想面具：2分/个。道具效果：伪装成他人,抢先叫分。", "飞鞋：2分/个。道具效果：使用后可以立刻从牌桌上离开且不扣除任何分数。", "", "两倍分：5分/个。道具效果：使用后该局胜利获得分数*2，但失败扣除分数同样*2。", "禁言令：5分/个。道具效果：使用后该局所有电脑均不能使用技能。"};
        byte[][] modeRects = new byte[][]{{0, 0, 25, 32}, {25, 0, 33, 27}, {58, 0, 26, 29}};
        int[] rowOffsets = new int[]{0, 17, 51, 84, 114, 129, 118, 127, 117, 117, 117, 117, 117, 117};
        String[] roomNames = new String[]{"大堂", "宫殿", "花园"};
        String[] colorNames = new String[]{"枣红", "金黄", "天蓝"};
        this.setFullScreenMode(true);
        instance = this;
        this.gameState = new DoudizhuGame();
        this.readResourceTable("out.bin");
        // readResourceTable catches its own errors, so a failed read leaves skillMessages null or
        // with null rows rather than throwing here.
        Unit.skillMessages = this.readResourceTable("rd.bin");
        this.gameState.loadRecords();
    }

    /**
     * Callers that need a nonzero cursor must set it after this call, because this zeroes it. The
     * curtain states do so by setting menuIndex to -1, which their trailing increment turns into
     * 0. roleCursor, roleIndex, moveDir and the dialog fields are not reset and survive a
     * transition.
     */
    public static void setState(byte state) {
        menuIndex = 0;
        MainCanvas.previousState = MainCanvas.screenState;
        MainCanvas.screenState = state;
        scrollDir = 0;
        scrollTimer = 0;
        moveStep = 0;
        subSelect = 0;
        restartChoice = 0;
    }

    /**
     * The highlight bar sits 2 px above the label row it marks. For example, menuIndex 2 puts the
     * bar at y 108 behind the third label at y 110. The last two regions are the corner key labels
     * reused by most screens.
     */
    private void drawGameMenu() {
        ImageLibrary.addImage(82, 0, 0, 20, (byte)0, 200);
        ImageLibrary.addShape((byte)0, screenWidth / 2 - 35, 48 + 30 * menuIndex, 70, 20, 4, 4, true, 20, 16711935, 200);
        int i = 0;
        while (i < this.gameMenuRows.length) {
            ImageLibrary.addImageRegion(59, screenWidth / 2, 50 + i * 30, 0, this.gameMenuRows[i] * 13, 53, 13, 17, (byte)0, 200);
            ++i;
        }
        ImageLibrary.addImageRegion(6, 0, screenHeight - 5, 0, 0, 35, 16, 36, (byte)0, 200);
        ImageLibrary.addImageRegion(6, screenWidth - 35, screenHeight - 5, 0, 16, 35, 16, 36, (byte)0, 200);
    }

    /**
     * Fills the whole screen with colour 0 at layer 0, queued like every other shape.
     */
    private static void drawBackground(int secondDeck) {
        ImageLibrary.addRect((byte)1, 0, 0, screenWidth, screenHeight, true, 20, 0, 0);
    }

    private static void drawMenuBackground() {
        ImageLibrary.addImage(57, 0, 0, 20, (byte)0, 0);
    }

    /**
     * Draws through g directly with the image's full width and height as the region, so only
     * imageId, x and y affect the result.
     */
    private static void drawSprite(Graphics g, int x, int y, int imageId, int anchor) {
        ImageLibrary.drawImageRegion(g, imageId, x, y, 0, 0, ImageLibrary.getImage(imageId).getWidth(), ImageLibrary.getImage(imageId).getHeight(), 20, 0);
    }

    /**
     * Turns two mode images around eight positions. The first image uses offset menuIndex and the
     * second the opposite slot (menuIndex + 4) % 8. For menuIndex 2..5 the first uses the smaller
     * 66x92 frame on layer 1 and the second the larger 78x109 frame on layer 2; otherwise they
     * swap. modePage picks frame columns 2 and 3 for page 0 and columns 0 and 1 for page 1. At
     * menuIndex 0 the first image sits at (37, 20) and the second at (70, 29).
     */
    private void drawModeSelect(Graphics g, int modePage) {
        MainCanvas.drawSprite(g, 0, 0, 82, 20);
        byte[] xOffsets = new byte[]{0, -12, -27, -12, 33, 45, 51, 33};
        byte[] yOffsets = new byte[]{0, 0, 9, 9, 9, 9, 0, 0};
        int firstImage = menuIndex > 1 && menuIndex < 6 ? 81 : 80;
        int firstLayer = menuIndex > 1 && menuIndex < 6 ? 1 : 2;
        int firstWidth = menuIndex > 1 && menuIndex < 6 ? 66 : 78;
        int firstHeight = menuIndex > 1 && menuIndex < 6 ? 92 : 109;
        ImageLibrary.addImageRegion(firstImage, 37 + xOffsets[menuIndex], 20 + yOffsets[menuIndex], firstWidth * (modePage != 0 ? 0 : 2), 0, firstWidth, firstHeight, 20, (byte)0, firstLayer);
        int secondImage = menuIndex > 1 && menuIndex < 6 ? 80 : 81;
        int secondLayer = menuIndex > 1 && menuIndex < 6 ? 2 : 1;
        int secondWidth = menuIndex > 1 && menuIndex < 6 ? 78 : 66;
        int secondHeight = menuIndex > 1 && menuIndex < 6 ? 109 : 92;
        ImageLibrary.addImageRegion(secondImage, 37 + xOffsets[(menuIndex + 4) % 8], 20 + yOffsets[(menuIndex + 4) % 8], secondWidth * (modePage != 0 ? 1 : 3), 0, secondWidth, secondHeight, 20, (byte)0, secondLayer);
        MainCanvas.drawSprite(g, 24, 143, 30, 20);
        // Each frame of a turn moves one position: scrollDir -1 counts up and wraps 7 to 0, and +1
        // counts down and wraps 0 to 7. The turn stops once menuIndex is a multiple of 4, so one
        // key press takes four frames, for example 0, 1, 2, 3, 4.
        if (scrollDir != 0) {
            if (scrollDir < 0) {
                if (++menuIndex > 7) {
                    menuIndex = 0;
                }
            } else if (--menuIndex < 0) {
                menuIndex = 7;
            }
        }
        // Only at rest, on position 0 or 4, is the description shown. Position 0 picks the first
        // text of the page and position 4 the second, matching what the key handlers store for
        // that position.
        if (menuIndex % 4 == 0) {
            scrollDir = 0;
            String text = modePage == 0 ? (menuIndex == 0 ? "一副牌模式下,由3名玩家使用一副牌进行斗地主游戏" : "两副牌模式下,由4名玩家使用两副牌进行斗地主游戏") : (menuIndex == 0 ? "剧情模式下,可使用各种不同的技能和道具辅助游戏" : "自由模式下,进行正常的斗地主游戏");
            // the description scrolls inside a fixed strip below the mode icons
            g.setClip(32, 159, 132, 17);
            // The text starts at x 164, the right edge of the clip (32 + 132), and moves 3 px left
            // per frame.
            ImageLibrary.drawText(g, text, 164 - scrollTimer * 3, 159, 20, 0);
            g.setClip(0, 0, screenWidth, screenHeight);
            // The timer restarts after the whole text has crossed the strip. If charWidth returns
            // 12, a 20-character text gives (132 + 240) / 3 = 124 frames.
            if (++scrollTimer > (132 + text.length() * smallFont.charWidth('字')) / 3) {
                scrollTimer = 0;
            }
        }
        ImageLibrary.addImageRegion(6, 0, screenHeight - 5, 0, 0, 35, 16, 36, (byte)0, secondLayer);
        ImageLibrary.addImageRegion(6, screenWidth - 35, screenHeight - 5, 0, 16, 35, 16, 36, (byte)0, secondLayer);
    }

    /**
     * Draws the role strip, the name plate, the portrait of roleIndex and the corner labels, and
     * moves the slide and scroll animations on by one frame. At cursor 0 only the arrow copy at
     * the right edge is drawn, at cursor 3 only the one at the left edge, and in between both.
     */
    private void drawRoleSelect(Graphics g) {
        ImageLibrary.addImage(82, 0, screenHeight, 36, (byte)0, 0);
        waveOffset = (waveOffset + 4) % 29;
        if (roleCursor == 0) {
            ImageLibrary.addImageRegion(87, screenWidth, screenHeight / 2, 0, 37, 43, 37, 24, (byte)0, 30);
        } else if (roleCursor == 3) {
            ImageLibrary.addImageRegion(87, 0, screenHeight / 2, 0, 0, 43, 37, 20, (byte)0, 30);
        } else {
            ImageLibrary.addImageRegion(87, screenWidth, screenHeight / 2, 0, 37, 43, 37, 24, (byte)0, 30);
            ImageLibrary.addImageRegion(87, 0, screenHeight / 2, 0, 0, 43, 37, 20, (byte)0, 30);
        }
        switch (roleCursor) {
            case 0: {
                ImageLibrary.addImageFromInts(62, screenWidth / 2 - 40, screenHeight - 40, this.nameRegions[roleCursor], 36, (byte)0, 50);
                break;
            }
            case 1: {
                ImageLibrary.addImageFromInts(62, screenWidth / 2 - 32, screenHeight - 40, this.nameRegions[roleCursor], 36, (byte)0, 50);
                break;
            }
            case 2: {
                ImageLibrary.addImageFromInts(62, screenWidth / 2 - 38, screenHeight - 40, this.nameRegions[roleCursor], 36, (byte)0, 50);
                break;
            }
            case 3: {
                ImageLibrary.addImageFromInts(62, screenWidth / 2 - 32, screenHeight - 40, this.nameRegions[roleCursor], 36, (byte)0, 50);
            }
        }
        // A cursor left of firstVisibleRole requests a scroll. A few frames later that scroll sets
        // firstVisibleRole to the cursor.
        if (roleCursor < firstVisibleRole) {
            scrollDir = 1;
        } else if (roleCursor > 3) {
            scrollDir = -1;
        }
        // The portrait follows roleIndex, not roleCursor, so it changes only at the slide's
        // turning point.
        short[] portraits = new short[]{31, 32, 33, 34};
        switch (roleIndex) {
            case 0: {
                ImageLibrary.addImage(portraits[roleIndex], screenWidth / 2 - 75, screenHeight / 2 - 80, 20, (byte)0, 1);
                break;
            }
            case 1: {
                ImageLibrary.addImage(portraits[roleIndex], screenWidth / 2 - 42, screenHeight / 2 - 81, 20, (byte)0, 1);
                break;
            }
            case 2: {
                ImageLibrary.addImage(portraits[roleIndex], screenWidth / 2 - 62, screenHeight / 2 - 81, 20, (byte)0, 1);
                break;
            }
            case 3: {
                ImageLibrary.addImage(portraits[roleIndex], screenWidth / 2 - 67, screenHeight / 2 - 81, 20, (byte)0, 1);
            }
        }
        // A cursor move sets moveDir to -1, which raises moveStep 0, 1, 2, 3 over three frames. At
        // 3, which is a multiple of 3, moveDir flips to 1, roleIndex takes the cursor and
        // subSelect clears. moveStep then falls back to 0, where the same test keeps roleIndex in
        // step while at rest.
        if (moveDir < 0) {
            if (moveStep < 3) {
                ++moveStep;
            }
        } else if (moveDir > 0 && moveStep > 0) {
            --moveStep;
        }
        if (moveStep % 3 == 0) {
            moveDir = 1;
            if (roleIndex != roleCursor) {
                roleIndex = roleCursor;
                subSelect = 0;
            }
        }
        // A scroll takes effect on every third counted frame, and then both the direction and the
        // timer are cleared.
        if (scrollDir != 0 && ++scrollTimer % 3 == 0) {
            if (scrollDir < 0) {
                ++firstVisibleRole;
            } else {
                firstVisibleRole = roleCursor;
            }
            scrollDir = 0;
            scrollTimer = 0;
        }
        ImageLibrary.addImageRegion(6, 0, screenHeight - 5, 0, 0, 35, 16, 36, (byte)0, 0);
        ImageLibrary.addImageRegion(6, screenWidth - 35, screenHeight - 5, 0, 16, 35, 16, 36, (byte)0, 0);
    }

    /**
     * Splits text into 8-character slices, one per 18 px line starting at y 50, always in colour
     * 4863 on layer 100. For 20 characters the loop draws 0..8 and 8..16, and the trailing call
     * draws 16..20 at y 86. An empty string skips the loop and draws one empty slice. A newline
     * counts as an ordinary character in a slice.
     */
    private static void drawWrappedText(String text, int x, int y, int color, int layer) {
        int sliceEnd;
        int lineIndex = 0;
        int textLen = text.length();
        int start = 0;
        while ((sliceEnd = Math.min(start + 8, textLen)) < textLen) {
            ImageLibrary.addText((byte)4, text.substring(start, sliceEnd), x, 50 + lineIndex * 18, 20, 4863, 100);
            start = sliceEnd;
            ++lineIndex;
        }
        ImageLibrary.addText((byte)4, text.substring(start, textLen), x, 50 + lineIndex * 18, 20, 4863, 100);
    }

    /**
     * Dispatches on screenState, then always flushes the queue and paints the touch keys. The one
     * exception is the loading screen's final frame, which flushes early and returns, skipping
     * DpadLayout.paint for that frame.
     */
    protected final void paint(Graphics g) {
        g.setFont(smallFont);
        switch (screenState) {
            // Drawn straight through Graphics rather than the queue. Anchor 33 is HCENTER|BOTTOM,
            // 36 is LEFT|BOTTOM and 40 is RIGHT|BOTTOM. The second line is lowered by the width of
            // a two-character string, which serves as the line step.
            case -6: {
                g.setClip(0, 0, screenWidth, screenHeight);
                g.setColor(0);
                g.fillRect(0, 0, screenWidth, screenHeight);
                g.setColor(0xFFFFFF);
                g.drawString("确定认输", screenWidth >> 1, screenHeight >> 1, 33);
                g.drawString("返回主菜单?", screenWidth >> 1, (screenHeight >> 1) + smallFont.stringWidth("确认"), 33);
                g.drawString("确定", 5, screenHeight - 5, 36);
                g.drawString("返回", screenWidth - 5, screenHeight - 5, 40);
                break;
            }
            case -5: {
                PlatformScreens.paintExitScreen(g);
                break;
            }
            case -4: {
                PlatformScreens.paintLinkScreen(g);
                break;
            }
            case -3: {
                // The logo repeats until paintLogo reports true, then the splash follows.
                if (PlatformScreens.paintLogo(g)) {
                    MainCanvas.setState((byte)-2);
                }
                break;
            }
            case -2: {
                if (PlatformScreens.paintSplash(g)) {
                    // The music object is created once the splash finishes. Its track is loaded
                    // only when sound is already enabled.
                    audioPlayer = new BackgroundMusic();
                    if (BackgroundMusic.soundEnabled) {
                        audioPlayer.loadMusic();
                    }
                    MainCanvas.setState((byte)-1);
                }
                break;
            }
            case -1: {
                // The touch key layout is built here, once, before the first menu frame, and music
                // starts if sound is on.
                DpadLayout.buildVisible(screenWidth, screenHeight, new boolean[]{true, true, false, false});
                MainCanvas.setState((byte)0);
                if (BackgroundMusic.soundEnabled) {
                    BackgroundMusic.playMusic();
                }
                break;
            }
            case 0: {
                // Draws the menu background once and moves on to the menu at once, on the same
                // frame.
                MainCanvas.drawMenuBackground();
                MainCanvas.setState((byte)2);
                break;
            }
            // A loading screen where menuIndex counts frames and the bar grows 6 px per frame, 60
            // px at frame 10. The table is loaded on frame 1, and frame 24 leaves for the opening
            // curtain.
            case 1: {
                MainCanvas.drawBackground(0);
                ImageLibrary.addImageRegion(48, screenWidth / 2 - 68, screenHeight - 40, 0, 0, 136, 36, 36, (byte)0, 0);
                ImageLibrary.addImageRegion(48, screenWidth / 2 - 68, screenHeight - 40 - 3, 0, 36, 6 * menuIndex, 16, 36, (byte)0, 0);
                switch (menuIndex) {
                    case 1: {
                        this.gameState.loadTable(MainCanvas.freeMode, DoudizhuGame.playerCount, roleIndex);
                        break;
                    }
                    case 24: {
                        if (introShown == 0) {
                            MainCanvas.setState((byte)20);
                            introShown = 1;
                        } else {
                            MainCanvas.setState((byte)20);
                        }
                        // Returns early because falling through would increment menuIndex after
                        // setState has zeroed it. The queue is flushed here instead.
                        this.drawQueued(g);
                        return;
                    }
                }
                ++menuIndex;
                break;
            }
            case 2: {
                MainCanvas.drawBackground(0);
                MainCanvas.drawMenuBackground();
                int centerX = screenWidth / 2;
                int baseY = screenHeight - 36;
                ImageLibrary.addImage(56, centerX, baseY, 17, (byte)0, 1);
                // frameCount % 4 / 2 is 0 for remainders 0 and 1, so both arrows sit 3 px further
                // out for two frames out of every four.
                ImageLibrary.addImageRegion(58, centerX - 36 - (GameMIDlet.frameCount % 4 / 2 == 0 ? 3 : 0), baseY + 9, 16, 0, 16, 19, 17, (byte)0, 1);
                ImageLibrary.addImageRegion(58, centerX + 36 + (GameMIDlet.frameCount % 4 / 2 == 0 ? 3 : 0), baseY + 9, 0, 0, 16, 19, 17, (byte)0, 1);
                ImageLibrary.addImageRegion(51, centerX, baseY + 13, 0, this.mainMenuRows[menuIndex] * 11, 50, 11, 17, (byte)0, 1);
                break;
            }
            case 4: {
                this.drawSettings(0, 0);
                break;
            }
            case 5: {
                this.drawHelp();
                break;
            }
            case 6: {
                MainCanvas.setState((byte)1);
                break;
            }
            case 7: {
                // The game advances one step per paint, so its speed follows the paint rate.
                this.gameState.update();
                this.gameState.render();
                if (this.gameState.showingBombEffect) {
                    this.gameState.drawBombEffect();
                }
                break;
            }
            case 8: {
                MainCanvas.drawBackground(0);
                ImageLibrary.addText((byte)4, "恭喜过关", (screenWidth >>> 1) + 1, 10, 17, 16711680, 111);
                ImageLibrary.addRect((byte)1, -1, 30, screenWidth + 2, 145, false, 20, 16777215, 1);
                ImageLibrary.addText((byte)4, "经过一番激烈厮杀", screenWidth >>> 1, 45, 17, 16777215, 1);
                ImageLibrary.addText((byte)4, "最后的胜利者是：", screenWidth >>> 1, 65, 17, 16777215, 1);
                ImageLibrary.addText((byte)4, Unit.roleNames[roleIndex], screenWidth >>> 1, 85, 17, 16711680, 1);
                // The new role line blinks using the same two-on, two-off frame test as the menu
                // arrows.
                if (roleIndex < 9 && this.newRoleUnlocked && GameMIDlet.frameCount % 4 / 2 == 0) {
                    ImageLibrary.addText((byte)4, "新人物：" + Unit.roleNames[roleIndex + 1], screenWidth >>> 1, 145, 17, 65280, 1);
                }
                ImageLibrary.addText((byte)4, "退出", 2, screenHeight - 2, 36, 16777215, 1);
                break;
            }
            case 9: {
                ImageLibrary.addText((byte)4, "暂停", screenWidth / 2, screenHeight / 2 - 100, 17, 4863, 100);
                this.paused = false;
                break;
            }
            case 10: {
                // Page 1 offers story or free play, and page 0 offers one or two decks. Both are
                // drawn by the same carousel code.
                this.drawModeSelect(g, 1);
                break;
            }
            case 11: {
                this.drawModeSelect(g, 0);
                break;
            }
            case 12: {
                this.drawRoleSelect(g);
                break;
            }
            case 14: {
                this.drawDialogText(0, screenHeight);
                break;
            }
            case 15: {
                MainCanvas.drawAbout(g);
                break;
            }
            case 16: {
                this.drawGameMenu();
                break;
            }
            case 20: {
                this.gameState.render();
                // Frame 0 releases images, reloads the table in story mode, starts a new game and
                // moves the background and desk indices on.
                if (menuIndex == 0) {
                    ImageLibrary.releaseAllImages();
                    if (!freeMode) {
                        this.gameState.loadTable(MainCanvas.freeMode, DoudizhuGame.playerCount, roleIndex);
                    }
                    this.gameState.newGame();
                    if (++backgroundIndex >= 3) {
                        backgroundIndex = 0;
                    }
                    if (++deskIndex >= 3) {
                        deskIndex = 0;
                    }
                }
                // curtains open from the top and bottom edges
                if (menuIndex < 12) {
                    // Each band is 10 * (11 - menuIndex) px tall: 110 on frame 0 and 0 on frame
                    // 11. A white outline 1 px smaller is drawn over each black band.
                    ImageLibrary.addRect((byte)1, 0, 0, screenWidth, 10 * (11 - menuIndex), true, 20, 0, 1000);
                    ImageLibrary.addRect((byte)1, 0, 0, screenWidth - 1, 10 * (11 - menuIndex) - 1, false, 20, 0xFFFFFF, 1000);
                    ImageLibrary.addRect((byte)1, 0, screenHeight - 10 * (11 - menuIndex), screenWidth, 10 * (11 - menuIndex), true, 20, 0, 1000);
                    ImageLibrary.addRect((byte)1, 0, screenHeight - 10 * (11 - menuIndex), screenWidth - 1, 10 * (11 - menuIndex) - 1, false, 20, 0xFFFFFF, 1000);
                } else {
                    // After setState to play, -1 plus the trailing increment leaves menuIndex at
                    // 0.
                    MainCanvas.setState((byte)7);
                    menuIndex = -1;
                }
                ++menuIndex;
                break;
            }
            case 21: {
                // curtains close, then the round result decides the next screen
                if (menuIndex < 12) {
                    ImageLibrary.addRect((byte)1, 0, 0, screenWidth, 10 * menuIndex, true, 20, 0, 1000);
                    ImageLibrary.addRect((byte)1, 0, 0, screenWidth - 1, 10 * menuIndex - 1, false, 20, 0xFFFFFF, 1000);
                    ImageLibrary.addRect((byte)1, 0, screenHeight - 10 * menuIndex, screenWidth, 10 * menuIndex, true, 20, 0, 1000);
                    ImageLibrary.addRect((byte)1, 0, screenHeight - 10 * menuIndex, screenWidth - 1, 10 * menuIndex - 1, false, 20, 0xFFFFFF, 1000);
                } else {
                    ImageLibrary.releaseAllImages();
                    // Progress needs story mode, a non-negative score for player 0, and no
                    // positive score for players 1 or 2. If either of them is positive the same
                    // stage replays through the opening curtain. Free mode and a negative score go
                    // back to the menu.
                    if (!freeMode && DoudizhuGame.players[0].totalScore >= 0) {
                        if (!(DoudizhuGame.players[2].totalScore > 0 || DoudizhuGame.players[1].totalScore > 0)) {
                            // From stage 3 on a win ends the story. For roles 0..2 this unlocks
                            // the next role in the record table for the current player count, if
                            // it is still locked (column 0 is 0).
                            if (DoudizhuGame.storyStage >= 3) {
                                if (roleIndex < 3) {
                                    if (DoudizhuGame.playerCount == 3) {
                                        if (DoudizhuGame.threePlayerRecords[roleIndex + 1][0] == 0) {
                                            DoudizhuGame.threePlayerRecords[roleIndex + 1][0] = 1;
                                            this.newRoleUnlocked = true;
                                        }
                                    } else if (DoudizhuGame.fourPlayerRecords[roleIndex + 1][0] == 0) {
                                        DoudizhuGame.fourPlayerRecords[roleIndex + 1][0] = 1;
                                        this.newRoleUnlocked = true;
                                    }
                                }
                                MainCanvas.setState((byte)8);
                            } else {
                                // Below stage 3 a win advances the stage and loads the next table,
                                // unless the game asked to quit to the menu.
                                this.advanceStage();
                                if (!this.gameState.quitToMenu) {
                                    MainCanvas.setState((byte)1);
                                } else {
                                    MainCanvas.setState((byte)2);
                                }
                            }
                        } else if (!this.gameState.quitToMenu) {
                            MainCanvas.setState((byte)20);
                        } else {
                            MainCanvas.setState((byte)2);
                        }
                    } else {
                        MainCanvas.setState((byte)2);
                    }
                    // Records are saved after every outcome, including return to the menu.
                    this.gameState.saveRecords();
                    menuIndex = -1;
                }
                ++menuIndex;
                break;
            }
            case 22: {
                ImageLibrary.addImage(82, 0, 0, 20, (byte)0, 0);
                MainCanvas.drawWrappedText("重新游戏将会清空\n该人物相同模式下的记录？", screenWidth >> 2, 50, 4863, 8);
                ImageLibrary.addText((byte)4, "是否开始新游戏？", screenWidth / 2, 150, 17, 4863, 1);
                ImageLibrary.addText((byte)4, "是", 2, screenHeight - 2, 36, 4863, 1);
                ImageLibrary.addText((byte)4, "否", screenWidth - 2, screenHeight - 2, 40, 4863, 1);
                break;
            }
            // Role select keeps drawing beneath the continue and restart menu.
            case 23: {
                this.drawRoleSelect(g);
                MainCanvas.drawContinueMenu();
                break;
            }
            // The initial value of previousState. Reaching it turns sound on and reopens the menu.
            case 24: {
                BackgroundMusic.soundEnabled = true;
                MainCanvas.setState((byte)0);
                break;
            }
        }
        this.drawQueued(g);
        DpadLayout.paint(g);
    }

    /**
     * Two rows 25 px apart. The highlight width is the width of the sample label, and both values
     * are read live from the sound flag and the game's sort setting on every frame.
     */
    private void drawSettings(int n, int n2) {
        String[] labels = new String[]{"音效设置", "理牌方式"};
        ImageLibrary.addImage(82, 0, 0, 20, (byte)0, 100);
        ImageLibrary.addShape((byte)0, 100, 30 + 25 * menuIndex - 2, smallFont.stringWidth(" <样品> "), 20, 4, 4, true, 20, 16711935, 100);
        int i = 0;
        while (i < labels.length) {
            ImageLibrary.addText((byte)4, labels[i], 30, 30 + i * 25, 20, 4863, 100);
            String value = null;
            switch (i) {
                case 0: {
                    value = BackgroundMusic.soundEnabled ? "<打开>" : "<关闭>";
                    break;
                }
                case 1: {
                    value = this.gameState.sortByRank ? "<大小>" : "<多少>";
                }
            }
            ImageLibrary.addText((byte)4, value, 104, 30 + i * 25, 20, 4863, 100);
            ImageLibrary.addImageRegion(6, 0, screenHeight - 5, 0, 0, 35, 16, 36, (byte)0, 100);
            ImageLibrary.addImageRegion(6, screenWidth - 35, screenHeight - 5, 0, 16, 35, 16, 36, (byte)0, 100);
            ++i;
        }
    }

    /**
     * pages = (13 - 1) / 6 + 1 = 3. An out-of-range cursor wraps, so -1 becomes (-1 + 3) % 3 = 2.
     * Page p shows items 6p..6p+5, which leaves only item 12 on the last page. An arrow is shown
     * on each side that has a further page.
     */
    private void drawHelp() {
        ImageLibrary.addImage(82, 0, 0, 20, (byte)0, 0);
        this.helpPages = (helpItems.length - 1) / 6 + 1;
        if (menuIndex >= this.helpPages || menuIndex < 0) {
            menuIndex = (menuIndex + this.helpPages) % this.helpPages;
        }
        int n = menuIndex * 6;
        ImageLibrary.addText((byte)4, "游戏帮助", (screenWidth >>> 1) + 1, 30, 17, 4863, 111);
        int j = 0;
        while (j < 6 && n + j < helpItems.length) {
            ImageLibrary.addText((byte)4, MainCanvas.helpItems[n + j], screenWidth >>> 1, 55 + j * 20, 17, 4863, 111);
            ++j;
        }
        if (menuIndex != 0) {
            ImageLibrary.addText((byte)4, "<<", (screenWidth >>> 1) - 1, 185, 24, 4863, 111);
        }
        if (menuIndex != this.helpPages - 1) {
            ImageLibrary.addText((byte)4, ">>", (screenWidth >>> 1) + 1, 185, 20, 4863, 111);
        }
        ImageLibrary.addImageRegion(6, 0, screenHeight - 5, 0, 0, 35, 16, 36, (byte)0, 0);
        ImageLibrary.addImageRegion(6, screenWidth - 35, screenHeight - 5, 0, 16, 35, 16, 36, (byte)0, 0);
    }

    /**
     * The title is followed by one line per entry, 20 px apart from y 45.
     */
    private static void drawAbout(Graphics g) {
        ImageLibrary.addImage(82, 0, 0, 20, (byte)0, 0);
        ImageLibrary.addText((byte)4, "关      于", screenWidth >>> 1, 20, 17, 4863, 1);
        int i = 0;
        while (i < aboutLines.length) {
            ImageLibrary.addText((byte)4, MainCanvas.aboutLines[i], screenWidth >>> 1, 45 + i * 20, 17, 4863, 1);
            ++i;
        }
        ImageLibrary.addImageRegion(6, 0, screenHeight - 5, 0, 0, 35, 16, 36, (byte)0, 0);
        ImageLibrary.addImageRegion(6, screenWidth - 35, screenHeight - 5, 0, 16, 35, 16, 36, (byte)0, 0);
    }

    /**
     * Role 1 treats stage 1 as its starting stage, and every other role treats stage 0. The
     * continue menu uses this to decide whether a record must be reset before continuing.
     */
    private static boolean isStartStage(int role, int value) {
        return role == 1 ? value == 1 : value == 0;
    }

    /**
     * Dispatches on screenState. break stateSwitch and return do the same thing here, because
     * nothing follows the outer switch. Keys are handled by the values the platform delivers, with
     * the Canvas KEY_NUM constants alongside raw codes.
     */
    public final void keyPressed(int keyCode) {
        int n;
        stateSwitch : switch (screenState) {
            case -6: {
                switch (keyCode) {
                    case -7: {
                        MainCanvas.setState((byte)16);
                        return;
                    }
                    case -6: {
                        MainCanvas.setState((byte)2);
                        ImageLibrary.releaseAllImages();
                        return;
                    }
                }
                return;
            }
            case -5: {
                // Only key codes -7 and -6 reach handleExitKey, and a nonzero result quits the
                // MIDlet.
                if (keyCode != -7 && keyCode != -6 || PlatformScreens.handleExitKey(GameMIDlet.getInstance(), keyCode) == 0) {
                    break;
                }
                GameMIDlet.quit();
                return;
            }
            case -4: {
                if (keyCode != -7 && keyCode != -6) {
                    break;
                }
                // A nonzero result leads to the exit screen, and anything else returns to the
                // menu.
                if (PlatformScreens.handleLinkKey(keyCode) != 0) {
                    MainCanvas.setState((byte)-5);
                    return;
                }
                MainCanvas.setState((byte)2);
                return;
            }
            case -3: {
                if (!PlatformScreens.handleLogoKey(keyCode)) break;
                MainCanvas.setState((byte)-2);
                return;
            }
            case -2: {
                return;
            }
            case -1: {
                return;
            }
            case 0: {
                return;
            }
            case 2: {
                switch (keyCode) {
                    case KEY_NUM4:
                    case -3: {
                        // Left and right wrap over the six entries, so left from 0 goes to 5 and
                        // right from 5 goes to 0.
                        menuIndex = menuIndex - 1 < 0 ? this.mainMenuRows.length - 1 : menuIndex - 1;
                        break stateSwitch;
                    }
                    case -6: 
                    case -5: 
                    case KEY_NUM5: {
                        switch (menuIndex) {
                            // Starting a game defaults to story mode with three players, then
                            // opens the deck carousel with images released.
                            case 0: {
                                MainCanvas.freeMode = false;
                                DoudizhuGame.playerCount = 3;
                                MainCanvas.setState((byte)11);
                                ImageLibrary.releaseAllImages();
                                break stateSwitch;
                            }
                            case 1: {
                                PlatformScreens.handleExitKey(GameMIDlet.getInstance(), -6);
                                GameMIDlet.quit();
                                return;
                            }
                            case 2: {
                                MainCanvas.setState((byte)4);
                                break stateSwitch;
                            }
                            case 3: {
                                MainCanvas.setState((byte)5);
                                break stateSwitch;
                            }
                            case 4: {
                                MainCanvas.setState((byte)15);
                                break stateSwitch;
                            }
                            case 5: {
                                MainCanvas.setState((byte)-4);
                                return;
                            }
                        }
                        return;
                    }
                    case KEY_NUM6:
                    case -4: {
                        menuIndex = menuIndex + 1 > this.mainMenuRows.length - 1 ? 0 : menuIndex + 1;
                        break stateSwitch;
                    }
                }
                return;
            }
            case 4: {
                switch (keyCode) {
                    case -2: 
                    case KEY_NUM8: {
                        // Up and down clamp the settings cursor to rows 0 and 1 without wrapping.
                        menuIndex = Math.min(1, menuIndex + 1);
                        break stateSwitch;
                    }
                    case -1: 
                    case KEY_NUM2: {
                        menuIndex = Math.max(0, menuIndex - 1);
                        break stateSwitch;
                    }
                    case -6: 
                    case -5: 
                    case -4: 
                    case -3: 
                    case KEY_NUM5: {
                        switch (menuIndex) {
                            case 0: {
                                // The assignment toggles the flag and tests its new value. Turning
                                // sound on starts music, and turning it off stops the player,
                                // ignoring any failure.
                                if (BackgroundMusic.soundEnabled = !BackgroundMusic.soundEnabled) {
                                    BackgroundMusic.playMusic();
                                    return;
                                }
                                try {
                                    BackgroundMusic.bgmPlayer.stop();
                                } catch (Exception ignored) {
                                }
                                return;
                            }
                            case 1: {
                                this.gameState.sortByRank = !this.gameState.sortByRank;
                                // The human hand is re-sorted only when settings was opened from
                                // the in-game menu, where a hand exists.
                                if (MainCanvas.previousState != 16) break;
                                this.gameState.sortHand(DoudizhuGame.players[0]);
                                break;
                            }
                        }
                        break stateSwitch;
                    }
                    case -7: {
                        // Returns to whichever screen opened settings: the main menu or the
                        // in-game menu.
                        MainCanvas.setState(previousState);
                    }
                }
                return;
            }
            case 5: {
                switch (keyCode) {
                    case -4: 
                    case KEY_NUM6: {
                        // Paging clamps at both ends, so keys never push the help cursor out of
                        // range.
                        if (menuIndex >= this.helpPages - 1) return;
                        ++menuIndex;
                        break stateSwitch;
                    }
                    case -3: 
                    case KEY_NUM4: {
                        if (menuIndex <= 0) return;
                        --menuIndex;
                        break stateSwitch;
                    }
                    case -7: 
                    case -6: 
                    case -5: 
                    case KEY_NUM5: {
                        MainCanvas.setState(MainCanvas.previousState);
                    }
                }
                return;
            }
            case 6: {
                switch (keyCode) {
                    case -7: {
                        MainCanvas.setState((byte)1);
                    }
                }
                return;
            }
            case 7: {
                // The game sees every key first. Some movement keys also call playMusic
                // afterwards.
                this.gameState.handleKey(keyCode);
                switch (keyCode) {
                    case -3: {
                        BackgroundMusic.playMusic();
                        break stateSwitch;
                    }
                    case -4: {
                        BackgroundMusic.playMusic();
                        break stateSwitch;
                    }
                    case KEY_NUM4:
                    case KEY_NUM6: {
                        BackgroundMusic.playMusic();
                    }
                }
                return;
            }
            case 8: {
                switch (keyCode) {
                    case -6: {
                        MainCanvas.setState((byte)12);
                        this.newRoleUnlocked = false;
                    }
                }
                return;
            }
            case 9: {
                switch (keyCode) {
                    case -7: {
                        // Resuming reloads and restarts music if sound is on, since hideNotify
                        // stopped the player.
                        if (BackgroundMusic.soundEnabled) {
                            audioPlayer.loadMusic();
                            BackgroundMusic.playMusic();
                        }
                        MainCanvas.setState((byte)7);
                        return;
                    }
                }
                return;
            }
            case 10: {
                // Keys are ignored while the carousel turns, so each turn completes its four
                // frames.
                if (scrollDir != 0) {
                    return;
                }
                switch (keyCode) {
                    case KEY_NUM4:
                    case -3: {
                        scrollDir = -1;
                        scrollTimer = 0;
                        return;
                    }
                    case KEY_NUM6:
                    case -4: {
                        scrollDir = 1;
                        scrollTimer = 0;
                        return;
                    }
                    case -6: 
                    case -5: 
                    case KEY_NUM5: {
                        // Position 0 chooses story mode and position 4 free mode, and role select
                        // follows with images released.
                        MainCanvas.freeMode = menuIndex != 0;
                        MainCanvas.setState((byte)12);
                        ImageLibrary.releaseAllImages();
                        break stateSwitch;
                    }
                    case -7: {
                        MainCanvas.setState((byte)2);
                    }
                }
                return;
            }
            case 11: {
                if (scrollDir != 0) {
                    return;
                }
                switch (keyCode) {
                    case KEY_NUM4:
                    case -3: {
                        scrollDir = -1;
                        scrollTimer = 0;
                        return;
                    }
                    case KEY_NUM6:
                    case -4: {
                        scrollDir = 1;
                        scrollTimer = 0;
                        return;
                    }
                    case -6: 
                    case -5: 
                    case KEY_NUM5: {
                        // Position 0 means three players and position 4 four, and then the story
                        // or free page follows.
                        n = menuIndex == 0 ? 3 : 4;
                        DoudizhuGame.playerCount = (byte)n;
                        MainCanvas.setState((byte)10);
                        return;
                    }
                    case -7: {
                        MainCanvas.setState((byte)2);
                        ImageLibrary.releaseAllImages();
                        return;
                    }
                }
                return;
            }
            case 12: {
                if (scrollDir != 0) {
                    return;
                }
                switch (keyCode) {
                    case KEY_NUM8:
                    case -2: {
                        // Up and down only change subSelect outside free mode.
                        if (freeMode) return;
                        subSelect = 1;
                        return;
                    }
                    case KEY_NUM2:
                    case -1: {
                        if (freeMode) return;
                        subSelect = 0;
                        return;
                    }
                    case KEY_NUM6:
                    case -4: {
                        // The cursor stays within 0..3, and each move starts a slide and plays
                        // music.
                        if (roleCursor == 3) return;
                        ++roleCursor;
                        moveDir = -1;
                        BackgroundMusic.playMusic();
                        return;
                    }
                    case KEY_NUM4:
                    case -3: {
                        if (roleCursor == 0) return;
                        --roleCursor;
                        moveDir = -1;
                        BackgroundMusic.playMusic();
                        return;
                    }
                    case -6: 
                    case -5: 
                    case KEY_NUM5: {
                        // locked roles cannot be chosen outside the free mode
                        if (!MainCanvas.freeMode) {
                            // The lock test uses roleIndex, the role whose portrait is shown.
                            // During a slide's first three frames it therefore checks the previous
                            // role. Column 0 of the record row is 0 while the role is locked.
                            n = DoudizhuGame.playerCount == 3 ? (DoudizhuGame.threePlayerRecords[MainCanvas.roleIndex][0] == 0 ? 1 : 0) : (DoudizhuGame.fourPlayerRecords[MainCanvas.roleIndex][0] == 0 ? 1 : 0);
                            if (n != 0) {
                                return;
                            }
                        }
                        MainCanvas.setState((byte)23);
                        return;
                    }
                    case -7: {
                        MainCanvas.setState((byte)2);
                        return;
                    }
                }
                return;
            }
            case 14: {
                switch (keyCode) {
                    case -5: 
                    case KEY_NUM5: {
                        // With a 40-character text, a press at textPos 5 reveals up to 16. The
                        // next press moves textOffset to 16, later presses reveal to 32 and then
                        // 40, and a press at 40 returns to play.
                        n = dialogText.length();
                        if (textPos >= n) {
                            MainCanvas.setState((byte)7);
                            return;
                        }
                        if (textPos < textOffset + 16) {
                            textPos = Math.min(textOffset + 16, n);
                            return;
                        }
                        textOffset = textPos;
                    }
                }
                return;
            }
            case 15: {
                switch (keyCode) {
                    case -7: {
                        MainCanvas.setState((byte)2);
                        return;
                    }
                    case -6: {
                        MainCanvas.setState((byte)2);
                    }
                }
                return;
            }
            case 16: {
                switch (keyCode) {
                    case -1: 
                    case KEY_NUM2: {
                        // Up and down wrap over the four in-game menu entries.
                        menuIndex = menuIndex - 1 < 0 ? this.gameMenuRows.length - 1 : menuIndex - 1;
                        break stateSwitch;
                    }
                    case -2: 
                    case KEY_NUM8: {
                        menuIndex = menuIndex + 1 > this.gameMenuRows.length - 1 ? 0 : menuIndex + 1;
                        break stateSwitch;
                    }
                    case -6: 
                    case -5: 
                    case KEY_NUM5: {
                        // The entries resume play with images released, open settings, open help,
                        // or ask to resign.
                        switch (menuIndex) {
                            case 0: {
                                MainCanvas.setState((byte)7);
                                ImageLibrary.releaseAllImages();
                                return;
                            }
                            case 1: {
                                MainCanvas.setState((byte)4);
                                return;
                            }
                            case 2: {
                                MainCanvas.setState((byte)5);
                                return;
                            }
                            case 3: {
                                MainCanvas.setState((byte)-6);
                                break stateSwitch;
                            }
                        }
                        return;
                    }
                    case -7: {
                        MainCanvas.setState((byte)7);
                    }
                }
                return;
            }
            case 22: {
                switch (keyCode) {
                    case -7: {
                        MainCanvas.setState((byte)23);
                        return;
                    }
                    case -6: {
                        // Confirming a restart resets this role's record for the mode and player
                        // count, then loads through state 6.
                        DoudizhuGame.resetStats(MainCanvas.freeMode, DoudizhuGame.playerCount, MainCanvas.roleIndex);
                        MainCanvas.setState((byte)6);
                    }
                }
                return;
            }
            case 23: {
                switch (keyCode) {
                    case KEY_NUM2:
                    case -1: {
                        restartChoice = 0;
                        return;
                    }
                    case KEY_NUM8:
                    case -2: {
                        restartChoice = 1;
                        return;
                    }
                    case -6: 
                    case -5: 
                    case KEY_NUM5: {
                        if (restartChoice == 0) {
                            // Continuing in story mode checks the record's flag column, 11 for
                            // three players and 12 for four, which advanceStage sets. If it is 1
                            // and the stage is still the role's start, the record is reset first.
                            // Otherwise loading begins directly.
                            if (!freeMode && (DoudizhuGame.playerCount == 3 && DoudizhuGame.threePlayerRecords[MainCanvas.roleIndex][11] == 1 && MainCanvas.isStartStage(MainCanvas.roleIndex, DoudizhuGame.threePlayerRecords[MainCanvas.roleIndex][1]) || DoudizhuGame.playerCount == 4 && DoudizhuGame.fourPlayerRecords[MainCanvas.roleIndex][12] == 1 && MainCanvas.isStartStage(MainCanvas.roleIndex, DoudizhuGame.fourPlayerRecords[MainCanvas.roleIndex][1]))) {
                                DoudizhuGame.resetStats(MainCanvas.freeMode, DoudizhuGame.playerCount, MainCanvas.roleIndex);
                                MainCanvas.setState((byte)6);
                                return;
                            }
                            MainCanvas.setState((byte)1);
                            break stateSwitch;
                        }
                        // Choosing restart asks for confirmation first.
                        MainCanvas.setState((byte)22);
                        break stateSwitch;
                    }
                    case -7: {
                        MainCanvas.setState((byte)2);
                    }
                }
                return;
            }
        }
    }

    /**
     * Returns the roles seated at the table, the given role first. In free mode the
     * others are drawn at random; otherwise they follow the story progress.
     */
    public final byte[] pickTableRoles(int role) {
        // Free mode: the pool holds roles 0..9, the chosen role is swapped into slot 0, then slots
        // 1..9 are shuffled with partners drawn from 1..9. For role 4, slot 4 takes the old slot 0
        // value, 0, and slot 0 becomes 4. The first playerCount entries come out distinct because
        // the pool stays a permutation.
        if (freeMode) {
            byte count = DoudizhuGame.playerCount;
            byte[] pool = new byte[10];
            for (int i = 0; i < pool.length; i++) {
                pool[i] = (byte)i;
            }
            for (int i = 0; i < pool.length; i++) {
                if (pool[i] == role) {
                    pool[i] = pool[0];
                    pool[0] = (byte)role;
                }
            }
            for (int i = 1; i < pool.length; i++) {
                // >>> 1 clears the sign bit, so the modulo is non-negative and j falls in 1..9.
                int j = (DoudizhuGame.random.nextInt() >>> 1) % 9 + 1;
                byte tmp = pool[i];
                pool[i] = pool[j];
                pool[j] = tmp;
            }
            byte[] result = new byte[count];
            for (int i = 0; i < count; i++) {
                result[i] = pool[i];
            }
            return result;
        }
        // When the role matches the next stage, the stage and its saved record advance before
        // opponents are chosen.
        if (role == DoudizhuGame.storyStage + 1) {
            this.advanceStage();
        }
        byte[] roles;
        if (DoudizhuGame.playerCount == 3) {
            roles = new byte[3];
            roles[0] = (byte)role;
            roles[2] = stageBosses[DoudizhuGame.storyStage];
            roles[1] = MainCanvas.pickRole(role, -1, DoudizhuGame.storyStage, stageBosses, fallbackRoles);
            // In three-player tables a pick of role 10 is replaced by role 3.
            if (roles[1] == 10) {
                roles[1] = 3;
            }
        } else {
            roles = new byte[4];
            roles[0] = (byte)role;
            roles[2] = stageBosses[DoudizhuGame.storyStage];
            roles[1] = MainCanvas.pickRole(role, -1, DoudizhuGame.storyStage, stageBosses, fallbackRoles);
            // Seat 3 excludes the seat 1 pick as well as the player's role, so the two picks
            // differ.
            roles[3] = MainCanvas.pickRole(role, roles[1], DoudizhuGame.storyStage, stageBosses, fallbackRoles);
        }
        return roles;
    }

    // latest unlocked role other than the excluded ones, else the first fitting fallback
    private static byte pickRole(int exclude, int exclude2, int limit, byte[] ordered, byte[] fallback) {
        // The scan runs from the end and accepts only indices below limit. With limit 3 and role 2
        // excluded, index 2 holds 3, which is accepted. With limit 0 the fallback list is used,
        // and 0 is returned if every fallback is excluded.
        byte chosen = 0;
        int found = 0;
        for (int i = ordered.length - 1; i >= 0; i--) {
            if (i < limit && ordered[i] != exclude && ordered[i] != exclude2) {
                chosen = ordered[i];
                found = 1;
                break;
            }
        }
        if (found == 0) {
            for (int i = 0; i < fallback.length; i++) {
                if (fallback[i] != exclude && fallback[i] != exclude2) {
                    chosen = fallback[i];
                    break;
                }
            }
        }
        return chosen;
    }

    public final void keyReleased(int n) {
    }

    // a tap on a touch soft key acts as that key
    protected final void pointerPressed(int x, int y) {
        // A result of 0 means the tap hit no key and is ignored.
        int keyCode = DpadLayout.press(x, y);
        if (keyCode != 0) {
            this.keyPressed(keyCode);
        }
    }

    protected final void pointerReleased(int x, int y) {
        // Releasing anywhere releases every touch key, whatever was pressed.
        DpadLayout.releaseAll();
    }

    private void drawQueued(Graphics g) {
        // insertion sort of the queued slots by layer, then draw them in order
        int i = 1;
        while (i < ImageLibrary.queuedCount) {
            // The comparison is strict, so entries on the same layer keep their queued order.
            // Layers [100, 0, 100] become [0, 100, 100], with the two 100s still in their original
            // order.
            if (ImageLibrary.slotLayer[ImageLibrary.drawQueue[i]] < ImageLibrary.slotLayer[ImageLibrary.drawQueue[i - 1]]) {
                int tmp = ImageLibrary.drawQueue[i];
                int j = i - 1;
                do {
                    ImageLibrary.drawQueue[j + 1] = ImageLibrary.drawQueue[j];
                } while (--j >= 0 && ImageLibrary.slotLayer[tmp] < ImageLibrary.slotLayer[ImageLibrary.drawQueue[j]]);
                ImageLibrary.drawQueue[j + 1] = tmp;
            }
            ++i;
        }
        int j = 0;
        while (j < ImageLibrary.queuedCount) {
            ImageLibrary.drawSlot(g, ImageLibrary.drawQueue[j]);
            ++j;
        }
        // Clearing the count empties the queue, so the next paint queues from nothing.
        ImageLibrary.queuedCount = 0;
    }

    /**
     * Lets game code open a dialog from any state. The text is revealed from the start, and the
     * last key press returns to play.
     */
    static void showDialog(String text, int face) {
        MainCanvas.dialogText = text;
        MainCanvas.textOffset = 0;
        MainCanvas.textPos = 0;
        MainCanvas.dialogIcon = face;
        MainCanvas.setState((byte)14);
    }

    /**
     * Draws the dialog box at the bottom of the screen, with an optional face cut from image 44 at
     * column face * 27, and the revealed text in 8-character lines. A negative face draws no
     * portrait. The do-while always draws at least one slice, which is empty before any character
     * is revealed.
     */
    private void drawDialogText(int startX, int bottomY) {
        int face = MainCanvas.dialogIcon;
        int boxTop = bottomY - 1;
        int boxRadius = 36;
        ImageLibrary.addRect((byte)1, 0, boxTop, screenWidth, boxRadius + 1, true, boxRadius, 11626764, 100);
        ImageLibrary.addRect((byte)1, 0, boxTop, screenWidth - 1, boxRadius, false, boxRadius, 16773995, 100);
        if (face >= 0) {
            ImageLibrary.addImageRegion(44, 2, boxTop - 2, face * 27, 0, 27, 33, 36, (byte)0, 100);
        }
        int i = 0;
        int textStart = MainCanvas.textOffset;
        do {
            int sliceEnd = Math.min(textStart + 8, MainCanvas.textPos);
            ImageLibrary.addText((byte)4, MainCanvas.dialogText.substring(textStart, sliceEnd), 40, bottomY - 18 + i * 18 - 1, boxRadius, 0xFFFFFF, 100);
            textStart = sliceEnd;
            ++i;
        } while (textStart < MainCanvas.textPos);
        // reveal one more character per frame, at most two lines
        if (MainCanvas.textPos < Math.min(MainCanvas.textOffset + 16, MainCanvas.dialogText.length())) {
            ++MainCanvas.textPos;
        }
    }

    /**
     * Increments the stage and sets tauntPending, then writes both into the current role's record.
     * Column 1 takes the stage, and the flag goes to column 11 for three players or 12 for four.
     * Column 9 is zeroed, and column 10 becomes stage * 10 + 10, for example 30 at stage 2.
     * Four-player records also zero column 11.
     */
    private void advanceStage() {
        DoudizhuGame.storyStage++;
        DoudizhuGame.tauntPending = 1;
        if (DoudizhuGame.playerCount == 3) {
            DoudizhuGame.threePlayerRecords[roleIndex][1] = DoudizhuGame.storyStage;
            DoudizhuGame.threePlayerRecords[roleIndex][11] = DoudizhuGame.tauntPending;
            DoudizhuGame.threePlayerRecords[roleIndex][9] = 0;
            DoudizhuGame.threePlayerRecords[roleIndex][10] = (short)(DoudizhuGame.storyStage * 10 + 10);
        } else {
            DoudizhuGame.fourPlayerRecords[roleIndex][1] = DoudizhuGame.storyStage;
            DoudizhuGame.fourPlayerRecords[roleIndex][12] = DoudizhuGame.tauntPending;
            DoudizhuGame.fourPlayerRecords[roleIndex][9] = 0;
            DoudizhuGame.fourPlayerRecords[roleIndex][11] = 0;
            DoudizhuGame.fourPlayerRecords[roleIndex][10] = (short)(DoudizhuGame.storyStage * 10 + 10);
        }
    }

    /**
     * Two buttons 25 px apart. The selected one shifts 10 px left and gets marker image 16 beside
     * it.
     */
    private static void drawContinueMenu() {
        int anchorX = screenWidth / 2 - 40;
        int anchorY = screenHeight / 2 - 25;
        int i = 0;
        while (i < 2) {
            ImageLibrary.addImage(83, anchorX - (restartChoice == i ? 10 : 0), anchorY + i * 25, 20, (byte)0, 100);
            ImageLibrary.addText((byte)4, i == 0 ? "继续游戏" : "重新游戏", anchorX - (restartChoice == i ? 10 : 0) + 40, anchorY + i * 25 + 4, 17, 0xFFFFFF, 100);
            if (restartChoice == i) {
                ImageLibrary.addImage(16, anchorX - 10 - 5, anchorY + i * 25 + 9, 20, (byte)0, 100);
            }
            ++i;
        }
    }

    public final void showNotify() {
    }

    /**
     * Stops music when sound is on, ignoring failures. Only play and the opening curtain switch to
     * the pause screen, and resuming from there always enters play.
     */
    public final void hideNotify() {
        if (BackgroundMusic.soundEnabled) {
            try {
                BackgroundMusic.bgmPlayer.stop();
            } catch (Exception ignored) {
            }
        }
        if (MainCanvas.screenState == 7 || MainCanvas.screenState == 20) {
            MainCanvas.setState((byte)9);
            return;
        }
    }

    /**
     * Reads a table of big-endian shorts: a row count, then for each row a string count, then for
     * each string a byte length followed by that many UTF-8 bytes. Any exception, including a
     * missing resource, is printed. The result is then null, or a table whose unread rows are
     * null.
     */
    private String[][] readResourceTable(String fileName) {
        String[][] table = null;
        InputStream is = this.getClass().getResourceAsStream("/" + fileName);
        DataInputStream dis = new DataInputStream(is);
        try {
            int row = 0;
            int count = dis.readShort();
            table = new String[count][];
            while (row < count) {
                int len = dis.readShort();
                table[row] = new String[len];
                int col = 0;
                while (col < len) {
                    int strLen = dis.readShort();
                    byte[] data = new byte[strLen];
                    dis.readFully(data);
                    table[row][col] = new String(data, "UTF-8");
                    ++col;
                }
                ++row;
            }
            dis.close();
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        return table;
    }
}
