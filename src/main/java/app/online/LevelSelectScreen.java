/*
 * Form for sponsoring a challenge. It has a duration picker over 6, 12, 24 and 48 hours, a level
 * picker when MainCanvas.hasLeaderboardList is set, and confirm and cancel links. Each picker is a
 * pair of arrow links around a text field that the arrows update. The fields are not focusable, so
 * the panel's focusables are the duration arrows, the level arrows when present, then confirm and
 * cancel. onEvent maps these indices to actions and update moves between rows on UP and DOWN.
 * Confirm starts LevelFetchThread or DefaultLevelFetchThread, which read durationField, levelIndex
 * and mode.
 */
package app.online;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;

public final class LevelSelectScreen extends Page {
    /**
     * Static inputs set by other screens before this one is built; returnState is the canvas state
     * that cancel and back lead to.
     */
    public static String opponentUid;
    /**
     * The level list is cached across instances and fetched only while it is null and a list is
     * available.
     */
    public static Vector levelEntries;
    public static int returnState;
    public static String selectedLevelId;
    
    private Panel optionMenu;
    public TextField durationField;
    private TextField levelField;
    /**
     * durationIndex indexes this array and stays within 0..3; its entry is the text shown in
     * durationField.
     */
    private final String[] durationOptions = { "6", "12", "24", "48" };
    
    private int durationIndex = 0;
    public int levelIndex = 0;
    
    /**
     * Passed to sponsorChallenge through getMode; starts at 1.
     */
    private int mode = 1;
    /**
     * Time of the last confirm, used to ignore a repeat confirm within one second.
     */
    private long lastActionTime = 0L;

    public LevelSelectScreen() {
        this.title = "发起挑战";
        this.screenType = 2;
        this.levelIndex = 0;
        
        if (levelEntries == null && MainCanvas.hasLeaderboardList) {
            levelEntries = MainCanvas.getGameLevels();
            System.out.println(new StringBuffer("++++++=======").append(levelEntries.size()).toString());
        }
        
        this.optionMenu = new Panel();
        this.optionMenu.setBounds(this.contentX, this.contentY, this.contentWidth, this.contentHeight);
        this.optionMenu.scrollable = false;
        this.optionMenu.paddingTop = 6;
        this.optionMenu.lineSpacing = 8;
        this.font = Fonts.defaultFont;
        // With innerWidth 200, itemWidth is 160 and the duration field gets a quarter of it, 40
        // pixels.
        int itemWidth = (this.optionMenu.innerWidth << 2) / 5;
        TextItem durationLabel = new TextItem(0, "持续时间：", Fonts.defaultFont);
        this.optionMenu.addItem(durationLabel);
        
        this.optionMenu.addLabel("＜", Panel.LINK_COLOR, Fonts.defaultFont);
        // Each arrow is registered as a focusable right after it is added, which fixes the index
        // order that onEvent relies on.
        this.optionMenu.focusables.addElement(this.optionMenu.allItems.lastElement());

        this.durationField = new TextField(null, this.font, itemWidth >> 2);
        this.durationField.text = this.durationOptions[this.durationIndex];
        this.optionMenu.appendInline(this.durationField);
        
        this.optionMenu.addLabel("＞", Fonts.defaultFont);
        this.optionMenu.focusables.addElement(this.optionMenu.allItems.lastElement());
        this.optionMenu.addLabel("小时", 0, Fonts.defaultFont);
        if (MainCanvas.hasLeaderboardList) {
            TextItem levelLabel = new TextItem(0, "选择关卡：", Fonts.defaultFont);
            this.optionMenu.addItem(levelLabel);
            this.optionMenu.addLabel("＜", Panel.LINK_COLOR, Fonts.defaultFont);
            this.optionMenu.focusables.addElement(this.optionMenu.allItems.lastElement());
            System.out.println(new StringBuffer("+++++++++++")
                    .append(selectedLevelId).toString());
            // Picks the entry whose id equals selectedLevelId, the last one if several match; with
            // no match levelIndex stays 0. selectedLevelId must be non-null and levelEntries
            // non-empty here.
            for (int j = 0; j < levelEntries.size(); j++) {
                if (selectedLevelId.equals(((LeaderboardInfo) levelEntries.elementAt(j)).leaderboardId)) {
                    this.levelIndex = j;
                }
            }
            String levelName = ((LeaderboardInfo) levelEntries.elementAt(this.levelIndex)).title;
            // The field is sized to the width of the starting level's title.
            levelField = new TextField(null, Fonts.defaultFont,
                    Fonts.defaultFont.stringWidth(levelName));
            levelField.setWidth(Fonts.defaultFont.stringWidth(levelName));
            levelField.text = levelName;
            optionMenu.appendInline(levelField);
            optionMenu.addLabel("＞", Fonts.defaultFont);
            optionMenu.focusables.addElement(optionMenu.allItems.lastElement());
        }

        TextItem okItem = new TextItem(Panel.LINK_COLOR, "确定", this.optionMenu.font);
        this.optionMenu.addItem(okItem);
        this.optionMenu.focusables.addElement(this.optionMenu.allItems.lastElement());
        
        TextItem cancelItem = new TextItem(Panel.LINK_COLOR, "取消", this.optionMenu.font);
        this.optionMenu.appendInline(cancelItem);
        // Confirm and cancel share a line, with cancel moved 10 pixels to the right.
        cancelItem.left += 10;
        this.optionMenu.focusables.addElement(this.optionMenu.allItems.lastElement());

        addComponent(this.optionMenu);
        // Selection starts on the left duration arrow.
        this.optionMenu.setSelectedIndex(0);
        addComponent(this.optionMenu);
        this.optionMenu.focused = true;
    }

    public final void onEvent(Object source, int code) {
        super.onEvent(source, code);
        // With a level list the focusable indices are 0 and 1 for duration, 2 and 3 for level, 4
        // for confirm and 5 for cancel; without one they are 0 and 1 for duration, 2 for confirm
        // and 3 for cancel.
        if (MainCanvas.hasLeaderboardList) {
            if (source == this.optionMenu) {
                int mode;
                if (this.optionMenu.selectedIndex == 0) {
                    // Steps down one option unless already at the first: from "12" (index 1) it
                    // goes to "6", and a press at "6" is ignored.
                    mode = this.durationIndex - 1;
                    if (mode >= 0) {
                        this.durationIndex--;
                        this.durationField.text = this.durationOptions[this.durationIndex];
                        return;
                    }
                } else {
                    if (this.optionMenu.selectedIndex == 1) {
                        mode = this.durationIndex + 1;
                        
                        if (mode <= this.durationOptions.length - 1) {
                            this.durationIndex++;
                            this.durationField.text = this.durationOptions[this.durationIndex];
                            return;
                        }
                    } else if (this.optionMenu.selectedIndex == 2) {
                        mode = this.levelIndex - 1;
                        if (mode >= 0) {
                            this.levelIndex--;
                            levelField.text = ((LeaderboardInfo) levelEntries
                                    .elementAt(this.levelIndex)).title;
                            return;
                        }
                    } else if (this.optionMenu.selectedIndex == 3) {
                        mode = this.levelIndex + 1;
                        // Stops at the last level rather than wrapping around.
                        if (mode <= levelEntries.size() - 1) {
                            this.levelIndex++;
                            levelField.text = ((LeaderboardInfo) levelEntries
                                    .elementAt(this.levelIndex)).title;
                            return;
                        }
                    } else if (this.optionMenu.selectedIndex == 4) {
                        // Debounce: a confirm 600 ms after the previous one is ignored, because
                        // less than 1000 ms has passed.
                        if (System.currentTimeMillis() - this.lastActionTime < 1000L) {
                            return;
                        }
                        
                        this.lastActionTime = System.currentTimeMillis();
                        MainCanvas.showLoading();
                        // Loading is shown here and hidden by the thread once the request returns.
                        new LevelFetchThread(this).start();
                        return;
                    } else if (this.optionMenu.selectedIndex == 5) {
                        MainCanvas.mainCanvas.nextState = returnState;
                        return;
                    }
                }
            }
        } else if (source == this.optionMenu) {
            int mode;
            if (this.optionMenu.selectedIndex == 0) {
                mode = this.durationIndex - 1;
                if (mode >= 0) {
                    this.durationIndex--;
                    this.durationField.text = this.durationOptions[this.durationIndex];
                    return;
                }
            } else {
                if (this.optionMenu.selectedIndex == 1) {
                    mode = this.durationIndex + 1;
                    if (mode <= this.durationOptions.length - 1) {
                        this.durationIndex++;
                        this.durationField.text = this.durationOptions[this.durationIndex];
                        return;
                    }
                } else if (this.optionMenu.selectedIndex == 2) {
                    if (System.currentTimeMillis() - this.lastActionTime < 1000L) {
                        return;
                    }
                    
                    this.lastActionTime = System.currentTimeMillis();
                    MainCanvas.showLoading();
                    // Without a level list, the default-level thread is used.
                    new DefaultLevelFetchThread(this).start();
                    return;
                } else if (this.optionMenu.selectedIndex == 3) {
                    MainCanvas.mainCanvas.nextState = returnState;
                    return;
                }
            }
        }
    }

    public final void update() {
        super.update();
        // Indices 0-1 form the duration row, 2-3 the level row (or confirm and cancel without a
        // list) and 4-5 confirm and cancel. DOWN from the duration row goes to 2, UP from 2-3 goes
        // to 0, DOWN from the level row goes to 4 only when a list exists, and UP from 4-5 goes to
        // 2.
        if (this.optionMenu.selectedIndex <= 1
                && InputState.current.pressedKey == Canvas.DOWN) {
            this.optionMenu.setSelectedIndex(2);
        } else if (this.optionMenu.selectedIndex > 1
                && this.optionMenu.selectedIndex <= 3
                && InputState.current.pressedKey == Canvas.UP) {
            this.optionMenu.setSelectedIndex(0);
        } else if (MainCanvas.hasLeaderboardList
                && this.optionMenu.selectedIndex > 1
                && this.optionMenu.selectedIndex <= 3
                && InputState.current.pressedKey == Canvas.DOWN) {
            this.optionMenu.setSelectedIndex(4);
        } else if (this.optionMenu.selectedIndex > 3
                && this.optionMenu.selectedIndex <= 5
                && InputState.current.pressedKey == Canvas.UP) {
            this.optionMenu.setSelectedIndex(2);
        }

        // The panel gets the key after any row jump above.
        this.optionMenu.update();
    }

    public final void onShow() {
        super.onShow();
    }

    public final void onPause() {
        super.onPause();
    }

    public final void handleBack() {
        MainCanvas.mainCanvas.nextState = returnState;
    }

    /**
     * These static accessors let the loader threads read the private mode and open a dialog for
     * this screen.
     */
    static int getMode(LevelSelectScreen screen) {
        return screen.mode;
    }
    
    static void showMessage(LevelSelectScreen screen, String message) {
        ViewDialog dialog = new ViewDialog();
        // The labels are set before setMessage because it builds the buttons from them.
        dialog.okLabel = "查看";
        dialog.cancelLabel = "返回";
        dialog.setMessage(message);
        // Slot 1 of the screen stack puts the dialog over this screen.
        MainCanvas.screenStack[1] = dialog;
    }

}
