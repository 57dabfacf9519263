package cn.valnevel.app;

import java.io.DataInputStream;
import java.io.InputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

import platform.PlatformScreens;
import ui.dpad.DpadLayout;

public final class MainCanvas
extends Canvas {
    public static final int screenWidth = PlatformScreens.screenWidth;
    public static final int screenHeight = PlatformScreens.screenHeight;
    protected static final Font smallFont = Font.getFont((int)0, (int)0, (int)8);
    static byte screenState = -3;
    private static byte previousState = 24;
    private static int menuIndex = 0;
    static byte introShown;
    static byte backgroundIndex;
    static byte deskIndex;
    static boolean freeMode;
    private DoudizhuGame gameState;
    static BackgroundMusic audioPlayer;
    static MainCanvas instance;
    private byte[] mainMenuRows = new byte[]{0, 1, 2, 3, 4, 5};
    private byte[] gameMenuRows = new byte[]{0, 1, 2, 3};
    private static byte scrollDir;
    private static int scrollTimer = 0;
    private static int waveOffset;
    private static int firstVisibleRole = 0;
    private static int roleCursor = 0;
    private static int moveStep = 0;
    private static int subSelect = 0;
    private int[][] nameRegions = new int[][]{{1, 1, 80, 19}, {7, 23, 65, 18}, {3, 44, 77, 18}, {6, 64, 65, 20}};
    private static int moveDir;
    private static int roleIndex;
    private static String[] helpItems = new String[]{"操作说明", "方向键左/数字键4:", "左移", "方向键右/数字键6:", "右移", "方向键上/数字键2:", "选中", "方向键下/数字键8:", "取消", "数字键5:出牌/确认", "数字键0:电脑提示", "左软键:系统菜单", "右软键:查看积分"};
    private int helpPages;
    private static final String[] aboutLines = new String[]{"示例游戏", "工作室", "客服电话：", "4000000000", "客服邮箱：", "support", "@studio.example"};
    private static byte restartChoice;
    private static byte[] stageBosses = new byte[]{1, 2, 3, 4, 5, 6, 7, 8, 9, (byte)12};
    private static byte[] fallbackRoles = new byte[]{0, 10, 11};
    private static String dialogText;
    private static int textOffset;
    private static int textPos;
    private static int dialogIcon;
    private boolean newRoleUnlocked = false;
    private boolean paused = false;

    public MainCanvas() {
        int[][] gridRects = new int[][]{{0, 0, 31, 34}, {31, 0, 31, 34}, {62, 0, 31, 34}, {93, 0, 31, 34}, {124, 0, 31, 34}, {155, 0, 31, 34}};
        String[] itemDescs = new String[]{"遁甲天书:2分/个。 道具效果：使用后该局内积蓄技能槽速度提高一倍。", "幻想面具：2分/个。道具效果：伪装成他人,抢先叫分。", "飞鞋：2分/个。道具效果：使用后可以立刻从牌桌上离开且不扣除任何分数。", "", "两倍分：5分/个。道具效果：使用后该局胜利获得分数*2，但失败扣除分数同样*2。", "禁言令：5分/个。道具效果：使用后该局所有电脑均不能使用技能。"};
        byte[][] modeRects = new byte[][]{{0, 0, 25, 32}, {25, 0, 33, 27}, {58, 0, 26, 29}};
        int[] rowOffsets = new int[]{0, 17, 51, 84, 114, 129, 118, 127, 117, 117, 117, 117, 117, 117};
        String[] roomNames = new String[]{"大堂", "宫殿", "花园"};
        String[] colorNames = new String[]{"枣红", "金黄", "天蓝"};
        this.setFullScreenMode((boolean)true);
        instance = this;
        this.gameState = new DoudizhuGame();
        this.readResourceTable("out.bin");
        Unit.skillMessages = this.readResourceTable("rd.bin");
        this.gameState.loadRecords();
    }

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

    private void drawGameMenu() {
        ImageLibrary.addImage((int)82, (int)0, (int)0, (int)20, (byte)0, (int)200);
        ImageLibrary.addShape((byte)0, (int)(screenWidth / 2 - 35), (int)(48 + 30 * menuIndex), (int)70, (int)20, (int)4, (int)4, (boolean)true, (int)20, (int)16711935, (int)200);
        int i = 0;
        while (i < this.gameMenuRows.length) {
            ImageLibrary.addImageRegion((int)59, (int)(screenWidth / 2), (int)(50 + i * 30), (int)0, (int)(this.gameMenuRows[i] * 13), (int)53, (int)13, (int)17, (byte)0, (int)200);
            ++i;
        }
        ImageLibrary.addImageRegion((int)6, (int)0, (int)(screenHeight - 5), (int)0, (int)0, (int)35, (int)16, (int)36, (byte)0, (int)200);
        ImageLibrary.addImageRegion((int)6, (int)(screenWidth - 35), (int)(screenHeight - 5), (int)0, (int)16, (int)35, (int)16, (int)36, (byte)0, (int)200);
    }

    private static void drawBackground(int secondDeck) {
        ImageLibrary.addRect((byte)1, (int)0, (int)0, (int)screenWidth, (int)screenHeight, (boolean)true, (int)20, (int)0, (int)0);
    }

    private static void drawMenuBackground() {
        ImageLibrary.addImage((int)57, (int)0, (int)0, (int)20, (byte)0, (int)0);
    }

    private static void drawSprite(Graphics g, int x, int y, int imageId, int anchor) {
        ImageLibrary.drawImageRegion((Graphics)g, (int)imageId, (int)x, (int)y, (int)0, (int)0, (int)ImageLibrary.getImage((int)imageId).getWidth(), (int)ImageLibrary.getImage((int)imageId).getHeight(), (int)20, (int)0);
    }

    private void drawModeSelect(Graphics g, int modePage) {
        MainCanvas.drawSprite((Graphics)g, (int)0, (int)0, (int)82, (int)20);
        byte[] xOffsets = new byte[]{0, -12, -27, -12, 33, 45, 51, 33};
        byte[] yOffsets = new byte[]{0, 0, 9, 9, 9, 9, 0, 0};
        int firstImage = menuIndex > 1 && menuIndex < 6 ? 81 : 80;
        int firstLayer = menuIndex > 1 && menuIndex < 6 ? 1 : 2;
        int firstWidth = menuIndex > 1 && menuIndex < 6 ? 66 : 78;
        int firstHeight = menuIndex > 1 && menuIndex < 6 ? 92 : 109;
        ImageLibrary.addImageRegion((int)firstImage, (int)(37 + xOffsets[menuIndex]), (int)(20 + yOffsets[menuIndex]), (int)(firstWidth * (modePage != 0 ? 0 : 2)), (int)0, (int)firstWidth, (int)firstHeight, (int)20, (byte)0, (int)firstLayer);
        int secondImage = menuIndex > 1 && menuIndex < 6 ? 80 : 81;
        int secondLayer = menuIndex > 1 && menuIndex < 6 ? 2 : 1;
        int secondWidth = menuIndex > 1 && menuIndex < 6 ? 78 : 66;
        int secondHeight = menuIndex > 1 && menuIndex < 6 ? 109 : 92;
        ImageLibrary.addImageRegion((int)secondImage, (int)(37 + xOffsets[(menuIndex + 4) % 8]), (int)(20 + yOffsets[(menuIndex + 4) % 8]), (int)(secondWidth * (modePage != 0 ? 1 : 3)), (int)0, (int)secondWidth, (int)secondHeight, (int)20, (byte)0, (int)secondLayer);
        MainCanvas.drawSprite((Graphics)g, (int)24, (int)143, (int)30, (int)20);
        if (scrollDir != 0) {
            if (scrollDir < 0) {
                if (++menuIndex > 7) {
                    menuIndex = 0;
                }
            } else if (--menuIndex < 0) {
                menuIndex = 7;
            }
        }
        if (menuIndex % 4 == 0) {
            scrollDir = 0;
            String text = modePage == 0 ? (menuIndex == 0 ? "一副牌模式下,由3名玩家使用一副牌进行斗地主游戏" : "两副牌模式下,由4名玩家使用两副牌进行斗地主游戏") : (menuIndex == 0 ? "剧情模式下,可使用各种不同的技能和道具辅助游戏" : "自由模式下,进行正常的斗地主游戏");
            String string = text;
            Graphics graphics = g;
            // the description scrolls inside a fixed strip below the mode icons
            g.setClip(32, 159, 132, 17);
            ImageLibrary.drawText((Graphics)graphics, (String)string, (int)(164 - scrollTimer * 3), (int)159, (int)20, (int)0);
            graphics.setClip(0, 0, screenWidth, screenHeight);
            if (++scrollTimer > (132 + string.length() * smallFont.charWidth('字')) / 3) {
                scrollTimer = 0;
            }
        }
        ImageLibrary.addImageRegion((int)6, (int)0, (int)(screenHeight - 5), (int)0, (int)0, (int)35, (int)16, (int)36, (byte)0, (int)secondLayer);
        ImageLibrary.addImageRegion((int)6, (int)(screenWidth - 35), (int)(screenHeight - 5), (int)0, (int)16, (int)35, (int)16, (int)36, (byte)0, (int)secondLayer);
    }

    private void drawRoleSelect(Graphics g) {
        ImageLibrary.addImage((int)82, (int)0, (int)screenHeight, (int)36, (byte)0, (int)0);
        waveOffset = (waveOffset + 4) % 29;
        if (roleCursor == 0) {
            ImageLibrary.addImageRegion((int)87, (int)screenWidth, (int)(screenHeight / 2), (int)0, (int)37, (int)43, (int)37, (int)24, (byte)0, (int)30);
        } else if (roleCursor == 3) {
            ImageLibrary.addImageRegion((int)87, (int)0, (int)(screenHeight / 2), (int)0, (int)0, (int)43, (int)37, (int)20, (byte)0, (int)30);
        } else {
            ImageLibrary.addImageRegion((int)87, (int)screenWidth, (int)(screenHeight / 2), (int)0, (int)37, (int)43, (int)37, (int)24, (byte)0, (int)30);
            ImageLibrary.addImageRegion((int)87, (int)0, (int)(screenHeight / 2), (int)0, (int)0, (int)43, (int)37, (int)20, (byte)0, (int)30);
        }
        switch (roleCursor) {
            case 0: {
                ImageLibrary.addImageFromInts((int)62, (int)(screenWidth / 2 - 40), (int)(screenHeight - 40), (int[])this.nameRegions[roleCursor], (int)36, (byte)0, (int)50);
                break;
            }
            case 1: {
                ImageLibrary.addImageFromInts((int)62, (int)(screenWidth / 2 - 32), (int)(screenHeight - 40), (int[])this.nameRegions[roleCursor], (int)36, (byte)0, (int)50);
                break;
            }
            case 2: {
                ImageLibrary.addImageFromInts((int)62, (int)(screenWidth / 2 - 38), (int)(screenHeight - 40), (int[])this.nameRegions[roleCursor], (int)36, (byte)0, (int)50);
                break;
            }
            case 3: {
                ImageLibrary.addImageFromInts((int)62, (int)(screenWidth / 2 - 32), (int)(screenHeight - 40), (int[])this.nameRegions[roleCursor], (int)36, (byte)0, (int)50);
            }
        }
        if (roleCursor < firstVisibleRole) {
            scrollDir = (byte)1;
        } else if (roleCursor > 3) {
            scrollDir = -1;
        }
        short[] portraits = new short[]{31, 32, 33, 34};
        switch (roleIndex) {
            case 0: {
                ImageLibrary.addImage((int)portraits[roleIndex], (int)(screenWidth / 2 - 75), (int)(screenHeight / 2 - 80), (int)20, (byte)0, (int)1);
                break;
            }
            case 1: {
                ImageLibrary.addImage((int)portraits[roleIndex], (int)(screenWidth / 2 - 42), (int)(screenHeight / 2 - 81), (int)20, (byte)0, (int)1);
                break;
            }
            case 2: {
                ImageLibrary.addImage((int)portraits[roleIndex], (int)(screenWidth / 2 - 62), (int)(screenHeight / 2 - 81), (int)20, (byte)0, (int)1);
                break;
            }
            case 3: {
                ImageLibrary.addImage((int)portraits[roleIndex], (int)(screenWidth / 2 - 67), (int)(screenHeight / 2 - 81), (int)20, (byte)0, (int)1);
            }
        }
        if (moveDir < 0) {
            if (moveStep < 3) {
                ++moveStep;
            }
        } else if (moveDir > 0 && moveStep > 0) {
            --moveStep;
        }
        if (moveStep % 3 == 0) {
            moveDir = 0;
            int n = roleCursor;
            moveDir = (byte)1;
            if (roleIndex != n) {
                roleIndex = n;
                subSelect = 0;
            }
        }
        portraits = freeMode ? (DoudizhuGame.playerCount == 3 ? DoudizhuGame.threePlayerStats[roleIndex] : DoudizhuGame.fourPlayerStats[roleIndex]) : (DoudizhuGame.playerCount == 3 ? DoudizhuGame.threePlayerRecords[roleIndex] : DoudizhuGame.fourPlayerRecords[roleIndex]);
        if (scrollDir != 0 && ++scrollTimer % 3 == 0) {
            if (scrollDir < 0) {
                ++firstVisibleRole;
            } else {
                firstVisibleRole = roleCursor;
            }
            scrollDir = 0;
            scrollTimer = 0;
        }
        ImageLibrary.addImageRegion((int)6, (int)0, (int)(screenHeight - 5), (int)0, (int)0, (int)35, (int)16, (int)36, (byte)0, (int)0);
        ImageLibrary.addImageRegion((int)6, (int)(screenWidth - 35), (int)(screenHeight - 5), (int)0, (int)16, (int)35, (int)16, (int)36, (byte)0, (int)0);
    }

    private static void drawWrappedText(String text, int x, int y, int color, int layer) {
        int sliceEnd;
        int lineIndex = 0;
        int textLen = text.length();
        int start = 0;
        while ((sliceEnd = Math.min(start + 8, textLen)) < textLen) {
            ImageLibrary.addText((byte)4, (String)text.substring(start, sliceEnd), (int)x, (int)(50 + lineIndex * 18), (int)20, (int)4863, (int)100);
            start = sliceEnd;
            ++lineIndex;
        }
        ImageLibrary.addText((byte)4, (String)text.substring(start, textLen), (int)x, (int)(50 + lineIndex * 18), (int)20, (int)4863, (int)100);
    }

    protected final void paint(Graphics g) {
        g.setFont(smallFont);
        switch (screenState) {
            case -6: {
                Graphics graphics = g;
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
                PlatformScreens.paintExitScreen((Graphics)g);
                break;
            }
            case -4: {
                PlatformScreens.paintLinkScreen((Graphics)g);
                break;
            }
            case -3: {
                Graphics graphics = g;
                if (PlatformScreens.paintLogo((Graphics)g)) {
                    MainCanvas.setState((byte)-2);
                }
                break;
            }
            case -2: {
                Graphics graphics = g;
                if (PlatformScreens.paintSplash((Graphics)g)) {
                    audioPlayer = new BackgroundMusic();
                    if (BackgroundMusic.soundEnabled) {
                        audioPlayer.loadMusic();
                    }
                    MainCanvas.setState((byte)-1);
                }
                break;
            }
            case -1: {
                DpadLayout.buildVisible((int)screenWidth, (int)screenHeight, (boolean[])new boolean[]{true, true, false, false});
                MainCanvas.setState((byte)0);
                if (BackgroundMusic.soundEnabled) {
                    BackgroundMusic.playMusic();
                }
                break;
            }
            case 0: {
                MainCanvas clipX = this;
                MainCanvas.drawMenuBackground();
                MainCanvas.setState((byte)2);
                break;
            }
            case 1: {
                MainCanvas clipX = this;
                MainCanvas.drawBackground(0);
                ImageLibrary.addImageRegion((int)48, (int)(screenWidth / 2 - 68), (int)(screenHeight - 40), (int)0, (int)0, (int)136, (int)36, (int)36, (byte)0, (int)0);
                ImageLibrary.addImageRegion((int)48, (int)(screenWidth / 2 - 68), (int)(screenHeight - 40 - 3), (int)0, (int)36, (int)(6 * menuIndex), (int)16, (int)36, (byte)0, (int)0);
                switch (menuIndex) {
                    case 1: {
                        clipX.gameState.loadTable(MainCanvas.freeMode, DoudizhuGame.playerCount, roleIndex);
                        break;
                    }
                    case 24: {
                        if (introShown == 0) {
                            MainCanvas.setState((byte)20);
                            introShown = (byte)1;
                        } else {
                            boolean twoDeck = freeMode;
                            MainCanvas.setState((byte)20);
                        }
                        clipX.drawQueued(g);
                        return;
                    }
                }
                ++menuIndex;
                break;
            }
            case 2: {
                MainCanvas.drawBackground(0);
                MainCanvas clipX = this;
                MainCanvas.drawMenuBackground();
                int centerX = screenWidth / 2;
                int baseY = screenHeight - 36;
                ImageLibrary.addImage((int)56, (int)centerX, (int)baseY, (int)17, (byte)0, (int)1);
                ImageLibrary.addImageRegion((int)58, (int)(centerX - 36 - (GameMIDlet.frameCount % 4 / 2 == 0 ? 3 : 0)), (int)(baseY + 9), (int)16, (int)0, (int)16, (int)19, (int)17, (byte)0, (int)1);
                ImageLibrary.addImageRegion((int)58, (int)(centerX + 36 + (GameMIDlet.frameCount % 4 / 2 == 0 ? 3 : 0)), (int)(baseY + 9), (int)0, (int)0, (int)16, (int)19, (int)17, (byte)0, (int)1);
                ImageLibrary.addImageRegion((int)51, (int)centerX, (int)(baseY + 13), (int)0, (int)(clipX.mainMenuRows[menuIndex] * 11), (int)50, (int)11, (int)17, (byte)0, (int)1);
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
                this.gameState.update();
                this.gameState.render();
                if (this.gameState.showingBombEffect) {
                    this.gameState.drawBombEffect();
                }
                break;
            }
            case 8: {
                MainCanvas clipX = this;
                MainCanvas.drawBackground(0);
                ImageLibrary.addText((byte)4, (String)"恭喜过关", (int)((screenWidth >>> 1) + 1), (int)10, (int)17, (int)16711680, (int)111);
                ImageLibrary.addRect((byte)1, (int)-1, (int)30, (int)(screenWidth + 2), (int)145, (boolean)false, (int)20, (int)16777215, (int)1);
                ImageLibrary.addText((byte)4, (String)"经过一番激烈厮杀", (int)(screenWidth >>> 1), (int)45, (int)17, (int)16777215, (int)1);
                ImageLibrary.addText((byte)4, (String)"最后的胜利者是：", (int)(screenWidth >>> 1), (int)65, (int)17, (int)16777215, (int)1);
                ImageLibrary.addText((byte)4, (String)Unit.roleNames[roleIndex], (int)(screenWidth >>> 1), (int)85, (int)17, (int)16711680, (int)1);
                if (roleIndex < 9 && clipX.newRoleUnlocked && GameMIDlet.frameCount % 4 / 2 == 0) {
                    ImageLibrary.addText((byte)4, (String)("新人物：" + Unit.roleNames[roleIndex + 1]), (int)(screenWidth >>> 1), (int)145, (int)17, (int)65280, (int)1);
                }
                ImageLibrary.addText((byte)4, (String)"退出", (int)2, (int)(screenHeight - 2), (int)36, (int)16777215, (int)1);
                break;
            }
            case 9: {
                ImageLibrary.addText((byte)4, (String)"暂停", (int)(screenWidth / 2), (int)(screenHeight / 2 - 100), (int)17, (int)4863, (int)100);
                this.paused = false;
                break;
            }
            case 10: {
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
                MainCanvas.drawAbout((Graphics)g);
                break;
            }
            case 16: {
                this.drawGameMenu();
                break;
            }
            case 20: {
                this.gameState.render();
                MainCanvas clipX = this;
                if (menuIndex == 0) {
                    ImageLibrary.releaseAllImages();
                    if (!freeMode) {
                        clipX.gameState.loadTable(MainCanvas.freeMode, DoudizhuGame.playerCount, roleIndex);
                    }
                    clipX.gameState.newGame();
                    if (++backgroundIndex >= 3) {
                        backgroundIndex = 0;
                    }
                    if (++deskIndex >= 3) {
                        deskIndex = 0;
                    }
                }
                // curtains open from the top and bottom edges
                if (menuIndex < 12) {
                    ImageLibrary.addRect((byte)1, (int)0, (int)0, (int)screenWidth, (int)(10 * (11 - menuIndex)), (boolean)true, (int)20, (int)0, (int)1000);
                    ImageLibrary.addRect((byte)1, (int)0, (int)0, (int)(screenWidth - 1), (int)(10 * (11 - menuIndex) - 1), (boolean)false, (int)20, (int)0xFFFFFF, (int)1000);
                    ImageLibrary.addRect((byte)1, (int)0, (int)(screenHeight - 10 * (11 - menuIndex)), (int)screenWidth, (int)(10 * (11 - menuIndex)), (boolean)true, (int)20, (int)0, (int)1000);
                    ImageLibrary.addRect((byte)1, (int)0, (int)(screenHeight - 10 * (11 - menuIndex)), (int)(screenWidth - 1), (int)(10 * (11 - menuIndex) - 1), (boolean)false, (int)20, (int)0xFFFFFF, (int)1000);
                } else {
                    MainCanvas.setState((byte)7);
                    menuIndex = -1;
                }
                ++menuIndex;
                break;
            }
            case 21: {
                MainCanvas clipX = this;
                // curtains close, then the round result decides the next screen
                if (menuIndex < 12) {
                    ImageLibrary.addRect((byte)1, (int)0, (int)0, (int)screenWidth, (int)(10 * menuIndex), (boolean)true, (int)20, (int)0, (int)1000);
                    ImageLibrary.addRect((byte)1, (int)0, (int)0, (int)(screenWidth - 1), (int)(10 * menuIndex - 1), (boolean)false, (int)20, (int)0xFFFFFF, (int)1000);
                    ImageLibrary.addRect((byte)1, (int)0, (int)(screenHeight - 10 * menuIndex), (int)screenWidth, (int)(10 * menuIndex), (boolean)true, (int)20, (int)0, (int)1000);
                    ImageLibrary.addRect((byte)1, (int)0, (int)(screenHeight - 10 * menuIndex), (int)(screenWidth - 1), (int)(10 * menuIndex - 1), (boolean)false, (int)20, (int)0xFFFFFF, (int)1000);
                } else {
                    ImageLibrary.releaseAllImages();
                    if (!freeMode && DoudizhuGame.players[0].totalScore >= 0) {
                        if (!(DoudizhuGame.players[2].totalScore > 0 || DoudizhuGame.players[1].totalScore > 0)) {
                            if (DoudizhuGame.storyStage >= 3) {
                                if (roleIndex < 3) {
                                    if (DoudizhuGame.playerCount == 3) {
                                        if (DoudizhuGame.threePlayerRecords[roleIndex + 1][0] == 0) {
                                            DoudizhuGame.threePlayerRecords[roleIndex + 1][0] = 1;
                                            clipX.newRoleUnlocked = true;
                                        }
                                    } else if (DoudizhuGame.fourPlayerRecords[roleIndex + 1][0] == 0) {
                                        DoudizhuGame.fourPlayerRecords[roleIndex + 1][0] = 1;
                                        clipX.newRoleUnlocked = true;
                                    }
                                }
                                MainCanvas.setState((byte)8);
                            } else {
                                clipX.advanceStage();
                                if (!clipX.gameState.quitToMenu) {
                                    MainCanvas.setState((byte)1);
                                } else {
                                    MainCanvas.setState((byte)2);
                                }
                            }
                        } else if (!clipX.gameState.quitToMenu) {
                            MainCanvas.setState((byte)20);
                        } else {
                            MainCanvas.setState((byte)2);
                        }
                    } else {
                        MainCanvas.setState((byte)2);
                    }
                    clipX.gameState.saveRecords();
                    menuIndex = -1;
                }
                ++menuIndex;
                break;
            }
            case 22: {
                MainCanvas clipX = this;
                ImageLibrary.addImage((int)82, (int)0, (int)0, (int)20, (byte)0, (int)0);
                MainCanvas.drawWrappedText((String)"重新游戏将会清空\n该人物相同模式下的记录？", (int)(screenWidth >> 2), (int)50, (int)4863, (int)8);
                ImageLibrary.addText((byte)4, (String)"是否开始新游戏？", (int)(screenWidth / 2), (int)150, (int)17, (int)4863, (int)1);
                ImageLibrary.addText((byte)4, (String)"是", (int)2, (int)(screenHeight - 2), (int)36, (int)4863, (int)1);
                ImageLibrary.addText((byte)4, (String)"否", (int)(screenWidth - 2), (int)(screenHeight - 2), (int)40, (int)4863, (int)1);
                break;
            }
            case 23: {
                this.drawRoleSelect(g);
                MainCanvas.drawContinueMenu();
                break;
            }
            case 24: {
                BackgroundMusic.soundEnabled = true;
                MainCanvas.setState((byte)0);
                break;
            }
        }
        this.drawQueued(g);
        DpadLayout.paint(g);
    }

    private void drawSettings(int n, int n2) {
        String[] labels = new String[]{"音效设置", "理牌方式"};
        ImageLibrary.addImage((int)82, (int)0, (int)0, (int)20, (byte)0, (int)100);
        ImageLibrary.addShape((byte)0, (int)100, (int)(30 + 25 * menuIndex - 2), (int)smallFont.stringWidth(" <样品> "), (int)20, (int)4, (int)4, (boolean)true, (int)20, (int)16711935, (int)100);
        int i = 0;
        while (i < labels.length) {
            ImageLibrary.addText((byte)4, (String)labels[i], (int)30, (int)(30 + i * 25), (int)20, (int)4863, (int)100);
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
            ImageLibrary.addText((byte)4, (String)value, (int)104, (int)(30 + i * 25), (int)20, (int)4863, (int)100);
            ImageLibrary.addImageRegion((int)6, (int)0, (int)(screenHeight - 5), (int)0, (int)0, (int)35, (int)16, (int)36, (byte)0, (int)100);
            ImageLibrary.addImageRegion((int)6, (int)(screenWidth - 35), (int)(screenHeight - 5), (int)0, (int)16, (int)35, (int)16, (int)36, (byte)0, (int)100);
            ++i;
        }
    }

    private void drawHelp() {
        ImageLibrary.addImage((int)82, (int)0, (int)0, (int)20, (byte)0, (int)0);
        this.helpPages = (helpItems.length - 1) / 6 + 1;
        if (menuIndex >= this.helpPages || menuIndex < 0) {
            menuIndex = (menuIndex + this.helpPages) % this.helpPages;
        }
        int n = menuIndex * 6;
        ImageLibrary.addText((byte)4, (String)"游戏帮助", (int)((screenWidth >>> 1) + 1), (int)30, (int)17, (int)4863, (int)111);
        int j = 0;
        while (j < 6 && n + j < helpItems.length) {
            ImageLibrary.addText((byte)4, (String)MainCanvas.helpItems[n + j], (int)(screenWidth >>> 1), (int)(55 + j * 20), (int)17, (int)4863, (int)111);
            ++j;
        }
        if (menuIndex != 0) {
            ImageLibrary.addText((byte)4, (String)"<<", (int)((screenWidth >>> 1) - 1), (int)185, (int)24, (int)4863, (int)111);
        }
        if (menuIndex != this.helpPages - 1) {
            ImageLibrary.addText((byte)4, (String)">>", (int)((screenWidth >>> 1) + 1), (int)185, (int)20, (int)4863, (int)111);
        }
        ImageLibrary.addImageRegion((int)6, (int)0, (int)(screenHeight - 5), (int)0, (int)0, (int)35, (int)16, (int)36, (byte)0, (int)0);
        ImageLibrary.addImageRegion((int)6, (int)(screenWidth - 35), (int)(screenHeight - 5), (int)0, (int)16, (int)35, (int)16, (int)36, (byte)0, (int)0);
    }

    private static void drawAbout(Graphics g) {
        ImageLibrary.addImage((int)82, (int)0, (int)0, (int)20, (byte)0, (int)0);
        ImageLibrary.addText((byte)4, (String)"关      于", (int)(screenWidth >>> 1), (int)20, (int)17, (int)4863, (int)1);
        int i = 0;
        while (i < aboutLines.length) {
            ImageLibrary.addText((byte)4, (String)MainCanvas.aboutLines[i], (int)(screenWidth >>> 1), (int)(45 + i * 20), (int)17, (int)4863, (int)1);
            ++i;
        }
        ImageLibrary.addImageRegion((int)6, (int)0, (int)(screenHeight - 5), (int)0, (int)0, (int)35, (int)16, (int)36, (byte)0, (int)0);
        ImageLibrary.addImageRegion((int)6, (int)(screenWidth - 35), (int)(screenHeight - 5), (int)0, (int)16, (int)35, (int)16, (int)36, (byte)0, (int)0);
    }

    private static boolean isStartStage(int role, int value) {
        return role == 1 ? value == 1 : value == 0;
    }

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
                if (keyCode != -7 && keyCode != -6 || PlatformScreens.handleExitKey(GameMIDlet.getInstance(), (int)keyCode) == 0) {
                    break;
                }
                GameMIDlet.quit();
                return;
            }
            case -4: {
                if (keyCode != -7 && keyCode != -6) {
                    break;
                }
                if (PlatformScreens.handleLinkKey((int)keyCode) != 0) {
                    MainCanvas.setState((byte)-5);
                    return;
                }
                MainCanvas.setState((byte)2);
                return;
            }
            case -3: {
                if (!PlatformScreens.handleLogoKey((int)keyCode)) break;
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
                    case 52: 
                    case -3: {
                        menuIndex = menuIndex - 1 < 0 ? this.mainMenuRows.length - 1 : menuIndex - 1;
                        break stateSwitch;
                    }
                    case -6: 
                    case -5: 
                    case 53: {
                        switch (menuIndex) {
                            case 0: {
                                MainCanvas.freeMode = false;
                                DoudizhuGame.playerCount = 3;
                                MainCanvas.setState((byte)11);
                                ImageLibrary.releaseAllImages();
                                break stateSwitch;
                            }
                            case 1: {
                                PlatformScreens.handleExitKey(GameMIDlet.getInstance(), (int)-6);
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
                    case 54: 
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
                    case 56: {
                        menuIndex = Math.min(1, menuIndex + 1);
                        break stateSwitch;
                    }
                    case -1: 
                    case 50: {
                        menuIndex = Math.max(0, menuIndex - 1);
                        break stateSwitch;
                    }
                    case -6: 
                    case -5: 
                    case -4: 
                    case -3: 
                    case 53: {
                        switch (menuIndex) {
                            case 0: {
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
                                if (MainCanvas.previousState != 16) break;
                                this.gameState.sortHand(DoudizhuGame.players[0]);
                                break;
                            }
                        }
                        break stateSwitch;
                    }
                    case -7: {
                        MainCanvas.setState((byte)previousState);
                    }
                }
                return;
            }
            case 5: {
                switch (keyCode) {
                    case -4: 
                    case 54: {
                        if (menuIndex >= this.helpPages - 1) return;
                        ++menuIndex;
                        break stateSwitch;
                    }
                    case -3: 
                    case 52: {
                        if (menuIndex <= 0) return;
                        --menuIndex;
                        break stateSwitch;
                    }
                    case -7: 
                    case -6: 
                    case -5: 
                    case 53: {
                        MainCanvas.setState((byte)MainCanvas.previousState);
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
                    case 52: 
                    case 54: {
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
                if (scrollDir != 0) {
                    return;
                }
                switch (keyCode) {
                    case 52: 
                    case -3: {
                        scrollDir = (byte)-1;
                        scrollTimer = 0;
                        return;
                    }
                    case 54: 
                    case -4: {
                        scrollDir = (byte)1;
                        scrollTimer = 0;
                        return;
                    }
                    case -6: 
                    case -5: 
                    case 53: {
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
                    case 52: 
                    case -3: {
                        scrollDir = (byte)-1;
                        scrollTimer = 0;
                        return;
                    }
                    case 54: 
                    case -4: {
                        scrollDir = (byte)1;
                        scrollTimer = 0;
                        return;
                    }
                    case -6: 
                    case -5: 
                    case 53: {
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
                    case 56: 
                    case -2: {
                        if (freeMode) return;
                        subSelect = 1;
                        return;
                    }
                    case 50: 
                    case -1: {
                        if (freeMode) return;
                        subSelect = 0;
                        return;
                    }
                    case 54: 
                    case -4: {
                        if (roleCursor == 3) return;
                        ++roleCursor;
                        moveDir = -1;
                        BackgroundMusic.playMusic();
                        return;
                    }
                    case 52: 
                    case -3: {
                        if (roleCursor == 0) return;
                        --roleCursor;
                        moveDir = -1;
                        BackgroundMusic.playMusic();
                        return;
                    }
                    case -6: 
                    case -5: 
                    case 53: {
                        // locked roles cannot be chosen outside the free mode
                        if (!MainCanvas.freeMode) {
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
                    case 53: {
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
                    case 50: {
                        menuIndex = menuIndex - 1 < 0 ? this.gameMenuRows.length - 1 : menuIndex - 1;
                        break stateSwitch;
                    }
                    case -2: 
                    case 56: {
                        menuIndex = menuIndex + 1 > this.gameMenuRows.length - 1 ? 0 : menuIndex + 1;
                        break stateSwitch;
                    }
                    case -6: 
                    case -5: 
                    case 53: {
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
                        DoudizhuGame.resetStats((boolean)MainCanvas.freeMode, (int)DoudizhuGame.playerCount, (int)MainCanvas.roleIndex);
                        MainCanvas.setState((byte)6);
                    }
                }
                return;
            }
            case 23: {
                switch (keyCode) {
                    case 50: 
                    case -1: {
                        restartChoice = (byte)0;
                        return;
                    }
                    case 56: 
                    case -2: {
                        restartChoice = (byte)1;
                        return;
                    }
                    case -6: 
                    case -5: 
                    case 53: {
                        if (restartChoice == 0) {
                            if (!freeMode && (DoudizhuGame.playerCount == 3 && DoudizhuGame.threePlayerRecords[MainCanvas.roleIndex][11] == 1 && MainCanvas.isStartStage((int)MainCanvas.roleIndex, (int)DoudizhuGame.threePlayerRecords[MainCanvas.roleIndex][1]) || DoudizhuGame.playerCount == 4 && DoudizhuGame.fourPlayerRecords[MainCanvas.roleIndex][12] == 1 && MainCanvas.isStartStage((int)MainCanvas.roleIndex, (int)DoudizhuGame.fourPlayerRecords[MainCanvas.roleIndex][1]))) {
                                DoudizhuGame.resetStats((boolean)MainCanvas.freeMode, (int)DoudizhuGame.playerCount, (int)MainCanvas.roleIndex);
                                MainCanvas.setState((byte)6);
                                return;
                            }
                            MainCanvas.setState((byte)1);
                            break stateSwitch;
                        }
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
        if (freeMode) {
            byte count = DoudizhuGame.playerCount;
            byte[] pool = new byte[10];
            for (int i = 0; i < 10; i++) {
                pool[i] = (byte)i;
            }
            for (int i = 0; i < pool.length; i++) {
                if (pool[i] == role) {
                    pool[i] = pool[0];
                    pool[0] = (byte)role;
                }
            }
            for (int i = 1; i < pool.length; i++) {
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
        if (role == DoudizhuGame.storyStage + 1) {
            this.advanceStage();
        }
        byte[] roles;
        if (DoudizhuGame.playerCount == 3) {
            roles = new byte[3];
            roles[0] = (byte)role;
            roles[2] = stageBosses[DoudizhuGame.storyStage];
            roles[1] = MainCanvas.pickRole(role, -1, DoudizhuGame.storyStage, stageBosses, fallbackRoles);
            if (roles[1] == 10) {
                roles[1] = 3;
            }
        } else {
            roles = new byte[4];
            roles[0] = (byte)role;
            roles[2] = stageBosses[DoudizhuGame.storyStage];
            roles[1] = MainCanvas.pickRole(role, -1, DoudizhuGame.storyStage, stageBosses, fallbackRoles);
            roles[3] = MainCanvas.pickRole(role, roles[1], DoudizhuGame.storyStage, stageBosses, fallbackRoles);
        }
        return roles;
    }

    // latest unlocked role other than the excluded ones, else the first fitting fallback
    private static byte pickRole(int exclude, int exclude2, int limit, byte[] ordered, byte[] fallback) {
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
        return (byte)chosen;
    }

    public final void keyReleased(int n) {
    }

    // a tap on a touch soft key acts as that key
    protected final void pointerPressed(int x, int y) {
        int keyCode = DpadLayout.press(x, y);
        if (keyCode != 0) {
            this.keyPressed(keyCode);
        }
    }

    protected final void pointerReleased(int x, int y) {
        DpadLayout.releaseAll();
    }

    private void drawQueued(Graphics g) {
        // insertion sort of the queued slots by layer, then draw them in order
        int i = 1;
        while (i < ImageLibrary.queuedCount) {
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
            ImageLibrary.drawSlot((Graphics)g, (int)ImageLibrary.drawQueue[j]);
            ++j;
        }
        ImageLibrary.queuedCount = 0;
    }

    static void showDialog(String text, int face) {
        MainCanvas.dialogText = text;
        MainCanvas.textOffset = 0;
        MainCanvas.textPos = 0;
        MainCanvas.dialogIcon = face;
        MainCanvas.setState((byte)14);
    }

    private void drawDialogText(int startX, int bottomY) {
        int face = MainCanvas.dialogIcon;
        int boxTop = bottomY - 1;
        int boxRadius = 36;
        int x = 0;
        ImageLibrary.addRect((byte)1, (int)x, (int)boxTop, (int)screenWidth, (int)(boxRadius + 1), (boolean)true, (int)boxRadius, (int)11626764, (int)100);
        ImageLibrary.addRect((byte)1, (int)x, (int)boxTop, (int)(screenWidth - 1), (int)boxRadius, (boolean)false, (int)boxRadius, (int)16773995, (int)100);
        if (face >= 0) {
            ImageLibrary.addImageRegion((int)44, (int)(x + 2), (int)(boxTop - 2), (int)(face * 27), (int)0, (int)27, (int)33, (int)36, (byte)0, (int)100);
        }
        int i = 0;
        int textStart = MainCanvas.textOffset;
        do {
            int sliceEnd = Math.min(textStart + 8, MainCanvas.textPos);
            ImageLibrary.addText((byte)4, (String)MainCanvas.dialogText.substring(textStart, sliceEnd), (int)40, (int)(bottomY - 18 + i * 18 - 1), (int)boxRadius, (int)0xFFFFFF, (int)100);
            textStart = sliceEnd;
            ++i;
        } while (textStart < MainCanvas.textPos);
        // reveal one more character per frame, at most two lines
        if (MainCanvas.textPos < Math.min(MainCanvas.textOffset + 16, MainCanvas.dialogText.length())) {
            ++MainCanvas.textPos;
        }
    }

    private void advanceStage() {
        DoudizhuGame.storyStage++;
        DoudizhuGame.tauntPending = 1;
        if (DoudizhuGame.playerCount == 3) {
            DoudizhuGame.threePlayerRecords[roleIndex][1] = (short)DoudizhuGame.storyStage;
            DoudizhuGame.threePlayerRecords[roleIndex][11] = (short)DoudizhuGame.tauntPending;
            DoudizhuGame.threePlayerRecords[roleIndex][9] = (short)0;
            DoudizhuGame.threePlayerRecords[roleIndex][10] = (short)(DoudizhuGame.storyStage * 10 + 10);
        } else {
            DoudizhuGame.fourPlayerRecords[roleIndex][1] = (short)DoudizhuGame.storyStage;
            DoudizhuGame.fourPlayerRecords[roleIndex][12] = (short)DoudizhuGame.tauntPending;
            DoudizhuGame.fourPlayerRecords[roleIndex][9] = (short)0;
            DoudizhuGame.fourPlayerRecords[roleIndex][11] = (short)0;
            DoudizhuGame.fourPlayerRecords[roleIndex][10] = (short)(DoudizhuGame.storyStage * 10 + 10);
        }
    }

    private static void drawContinueMenu() {
        int anchorX = screenWidth / 2 - 40;
        int anchorY = screenHeight / 2 - 25;
        int i = 0;
        while (i < 2) {
            ImageLibrary.addImage((int)83, (int)(anchorX - (restartChoice == i ? 10 : 0)), (int)(anchorY + i * 25), (int)20, (byte)0, (int)100);
            ImageLibrary.addText((byte)4, (String)(i == 0 ? "继续游戏" : "重新游戏"), (int)(anchorX - (restartChoice == i ? 10 : 0) + 40), (int)(anchorY + i * 25 + 4), (int)17, (int)0xFFFFFF, (int)100);
            if (restartChoice == i) {
                ImageLibrary.addImage((int)16, (int)(anchorX - 10 - 5), (int)(anchorY + i * 25 + 9), (int)20, (byte)0, (int)100);
            }
            ++i;
        }
    }

    public final void showNotify() {
    }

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
