/*
 * Challenge hub screen with a start button, the user's win rate and honor points, two tabs, and
 * under them either the user's challenge list (first tab) or the results list (second tab). Keys
 * move focus from the start button to the tabs to the visible list, and update sends input to
 * whichever part holds focus. Both lists are rebuilt from cached Vectors of RankRecord. Paging,
 * and the first load of results, run on PageRefreshThread or DetailRefreshThread, which call the
 * static refresh helpers, rebuild the list and hide the loading indicator. cursorY is a layout
 * cursor shared by the constructor and both builders, which place each list from it down to the
 * bottom.
 */
package app.online;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;

public final class ChallengeMenu extends Page {
    /**
     * The page to request next; loadChallenges overwrites it with the page MainCanvas reports, so
     * later steps of plus or minus one start from the page actually shown.
     */
    private int pageIndex = 1;
    private int pageSize = 10;
    private int totalPages;
    private int currentPage;

    /**
     * Separate paging state for the results tab, so each tab keeps its own page.
     */
    private int detailPageIndex = 1;
    private int detailPageSize = 10;
    private int detailTotalPages;
    private int detailCurrentPage;

    /**
     * Rows of challengeList and detailMenu are built in the order of these Vectors, so a row's
     * selectedIndex is also its index here.
     */
    private Vector challenges;
    private Vector results;
    private String winRate = "";
    private String honorPoints = "";
    public Menu challengeList;
    public Menu detailMenu;

    private Button startButton;
    private Menu tabs;

    /**
     * The running y coordinate: with contentY 30 and 14-pixel labels, the button is at 32, the
     * labels at 55, the tabs at 71 and the lists start at 96.
     */
    private int cursorY;

    public ChallengeMenu() {
        this.title = "挑战";
        this.screenType = 2;

        // Only elements 2 and 3 of the returned array are used, for the win rate and honor point
        // texts.
        String[] ss = MainCanvas.getUserChallenger();
        this.winRate = ss[2];
        this.honorPoints = ss[3];

        loadChallenges();
        this.font = Fonts.defaultFont;
        this.cursorY = this.contentY;
        this.cursorY += 2;
        
        this.startButton = new Button("发起挑战", Fonts.buttonFont, Fonts.buttonFont.stringWidth("发起挑战"));
        this.startButton.align = 1;
        // Centres the button horizontally in the content area.
        this.startButton.left = this.contentX + (this.contentWidth - this.startButton.width) / 2;
        this.startButton.top = this.cursorY;
        this.startButton.height = 21;
        this.startButton.focused = false;
        addComponent(this.startButton);
        this.cursorY += this.startButton.height;
        this.cursorY += 2;

        TextItem winRateItem = new TextItem(0, new StringBuffer("胜率:").append(this.winRate).toString(), Fonts.defaultFont);
        TextItem honorItem = new TextItem(0, new StringBuffer("荣誉点数:").append(this.honorPoints).toString(), Fonts.defaultFont);

        winRateItem.left = this.contentX + 6;
        winRateItem.top = this.cursorY;
        // The honor text is right-aligned with a 6-pixel margin, matching the win rate's 6-pixel
        // left margin.
        honorItem.left = this.contentX + this.contentWidth - honorItem.width - 6;
        honorItem.top = this.cursorY;

        addComponent(winRateItem);
        addComponent(honorItem);
        this.cursorY += winRateItem.height;
        this.cursorY += 2;
        
        // The tabs start with focus, so the first key presses go to them rather than to the start
        // button or a list.
        this.tabs = createTabs("竞技场", "查看战果", this.contentX, this.cursorY, this.contentWidth, 25, 6);
        this.tabs.focused = true;
        this.tabs.focusFirst();
        this.cursorY += 25;

        // Only the challenge list is built at start; detailMenu stays null until the second tab is
        // chosen for the first time.
        buildChallengeList();
        addComponent(this.challengeList);
        this.startButton.focused = false;
        this.challengeList.focused = false;
    }

    private void loadChallenges() {
        this.challenges = MainCanvas.getMyChallengeList(pageIndex, pageSize);
        this.totalPages = MainCanvas.pageCount;
        this.currentPage = MainCanvas.currentPage;
        this.pageIndex = this.currentPage;
    }

    public final void update() {
        super.update();
        // The start button reacts to the held key, while the tabs and lists below react to the
        // pressed key.
        if (this.startButton.focused) {
            switch (InputState.current.heldKey) {
                case Canvas.DOWN:
                    this.startButton.focused = false;
                    this.tabs.focused = true;
                    return;
                // FIRE is passed to the button; DOWN moves focus to the tabs and every other key
                // is swallowed while the button has focus.
                case Canvas.FIRE:
                    this.startButton.update();
                    return;
            }
            
            return;
        }
        
        if (this.tabs.focused) {
            // The tabs see the key first; DOWN then moves focus into the list that belongs to the
            // selected tab, and UP moves it to the start button.
            this.tabs.update();
            switch (InputState.current.pressedKey) {
                case Canvas.DOWN:
                    if (this.tabs.selectedIndex == 0) {
                        this.startButton.focused = false;
                        this.tabs.focused = false;
                        this.challengeList.focused = true;
                        this.challengeList.focusFirst();
                    } else if (this.tabs.selectedIndex == 1) {
                        this.startButton.focused = false;
                        this.tabs.focused = false;
                        this.detailMenu.focused = true;
                        this.detailMenu.focusFirst();
                    }
                    return;
                case Canvas.UP:
                    this.startButton.focused = true;
                    this.tabs.focused = false;
                    return;
            }
            
            return;
        }
        
        if (this.challengeList != null && this.challengeList.focused) {
            switch (InputState.current.pressedKey) {
                case Canvas.UP:
                    // UP on the first row, or on an empty list, hands focus back to the tabs and
                    // clears the row's inner focus and the selection; otherwise control falls
                    // through to default and the list handles the key itself.
                    if (this.challengeList.selectedIndex == 0 || this.challengeList.allItems.size() == 0) {
                        this.tabs.focused = true;
                        this.challengeList.focused = false;
                        ((TextAreaListItem) this.challengeList.getSelectedItem()).textArea.focused = false;
                        this.challengeList.selectedIndex = -1;
                        this.challengeList.refresh();
                        return;
                    }
                default:
                    this.challengeList.update();
                    return;
            }
        }
        
        if (this.detailMenu != null && this.detailMenu.focused) {
            switch (InputState.current.pressedKey) {
                case Canvas.UP:
                    // Uses the same rule as the challenge list for handing focus back to the tabs.
                    if (this.detailMenu.selectedIndex == 0 || this.detailMenu.allItems.size() == 0) {
                        this.tabs.focused = true;
                        this.detailMenu.focused = false;
                        ((TextAreaListItem) this.detailMenu.getSelectedItem()).textArea.focused = false;
                        this.detailMenu.selectedIndex = -1;
                        this.detailMenu.refresh();
                        return;
                    }
                default:
                    this.detailMenu.update();
            }
        }
    }

    public final void onEvent(Object source, int code) {
        super.onEvent(source, code);
        if (source == this.startButton) {
            MainCanvas.mainCanvas.nextState = 1;
            return;
        }
        
        // Switching tabs changes which list is in children; both lists are removed first so
        // neither is added twice.
        if (source == this.tabs) {
            if (this.tabs.selectedIndex == 0) {
                this.children.removeElement(this.detailMenu);
                this.children.removeElement(this.challengeList);
                // The first tab is rebuilt from the cached challenges without a new fetch, and it
                // is left without focus so focus stays on the tabs.
                buildChallengeList();
                this.children.addElement(this.challengeList);
                this.challengeList.focused = false;
                if (this.detailMenu != null) {
                    this.detailMenu.focused = false;
                    return;
                }
            } else if (this.tabs.selectedIndex == 1) {
                // Results are fetched only on the first visit to the second tab; later visits
                // rebuild from the cached results until a pager action loads another page.
                if (this.detailMenu == null) {
                    MainCanvas.showLoading();
                    new DetailRefreshThread(this).start();
                    return;
                }
                
                this.children.removeElement(this.challengeList);
                this.children.removeElement(this.detailMenu);
                buildDetailMenu();
                this.children.addElement(this.detailMenu);
                
                if (this.challengeList != null) {
                    this.challengeList.focused = false;
                }
                
                this.detailMenu.focused = false;
                // A selection of -1 leaves no row highlighted until focus moves down into the
                // list.
                this.detailMenu.setSelectedIndex(-1);
                return;
            }
        } else {
            if (source == this.challengeList) {
                TextItem textItem = null;
                   
                // Rows of kind 0 are records; kind 1 is handled as the pager row.
                switch ((textItem = this.challengeList.getSelectedItem()).kind) {
                    case 0:
                        TextAreaListItem listItem = (TextAreaListItem) this.challengeList.getSelectedItem();
                        // selectedIndex is also the index into challenges, because the rows were
                        // added in that order.
                        RankRecord record = (RankRecord) this.challenges.elementAt(this.challengeList.selectedIndex);
                        // Inner index 0 is the row's left link and 1 its right link, in the order
                        // buildChallengeList registers them.
                        if (listItem.textArea.selectedIndex == 0) {
                            if (record.challengerType == 5) {
                                MainCanvas.exitApp();
                                String levelId = record.leaderboardId;
                                System.out.println(new StringBuffer("....................levelId:").append(levelId).toString());
                            } else if (record.challengerType == 0) {
                                MainCanvas.exitApp();
                                String levelId = record.leaderboardId;
                                System.out.println(new StringBuffer("....................levelId:").append(levelId).toString());
                            }
                            return;
                        }
                        if (listItem.textArea.selectedIndex == 1) {
                            System.out.println("...............xiang xi ye............");
                            
                            if (record.challengerType == 5) {
                                System.out.println("this is  challengerType55555555555555555");
                                // The static is set before the state change because the status
                                // screen reads the record from it when it is constructed.
                                BoardStatusScreen.selectedResult = record;
                                MainCanvas.mainCanvas.nextState = 5;
                            } else if (record.challengerType == 0) {
                                // Both removals use the current selectedIndex, so challenges is
                                // trimmed before removeSelected changes the selection.
                                MainCanvas.deleteChallenger(record.challengerId);
                                this.challenges.removeElementAt(this.challengeList.selectedIndex);
                                this.challengeList.removeSelected();
                                // If the page became empty, steps back one page when past the
                                // first and reloads synchronously; for example, deleting the last
                                // record on page 3 loads page 2.
                                if (this.challenges.size() == 0) {
                                    if (this.pageIndex > 1) {
                                        this.pageIndex--;
                                    }
                                    loadChallenges();
                                    this.children.removeElement(this.challengeList);
                                    buildChallengeList();
                                    addComponent(this.challengeList);
                                    // Focus goes straight to the first row of the reloaded page
                                    // rather than back to the tabs.
                                    this.challengeList.setSelectedIndex(0);
                                    this.challengeList.focused = true;
                                    return;
                                }
                            }
                        }
                        return;
                    case 1:
                        TextAreaListItem pagerItem;
                        // Any pager link whose text is not the previous-page label counts as next
                        // page; on page 2, for example, the previous link requests page 1 on a
                        // loader thread.
                        if (((TextItem) (pagerItem = (TextAreaListItem) textItem).textArea.focusables.elementAt(pagerItem.textArea.selectedIndex)).text.equals("上一页")) {
                            System.out.println("...prePage");
                            this.pageIndex--;
                            startPageLoad();
                            return;
                        }
                   
                        System.out.println("...nextPage");
                        this.pageIndex++;
                        startPageLoad();
                }
            } else if (source == this.detailMenu) {
                TextItem textItem = null;

                switch ((textItem = this.detailMenu.getSelectedItem()).kind) {
                    case 0:
                        textItem = this.detailMenu.getSelectedItem();
                        // Only records of challenger type 5 open the status screen; selecting
                        // other rows does nothing.
                        RankRecord record = (RankRecord) this.results.elementAt(this.detailMenu.selectedIndex);
                        if (record.challengerType == 5) {
                            BoardStatusScreen.selectedResult = record;
                            MainCanvas.mainCanvas.nextState = 5;
                        }
                        break;
                    case 1:

                        TextAreaListItem pagerItem;
                        if (((TextItem) (pagerItem = (TextAreaListItem) textItem).textArea.focusables.elementAt(pagerItem.textArea.selectedIndex)).text.equals("上一页")) {
                            System.out.println("...prePage");
                            this.detailPageIndex--;
                            startDetailLoad();
                            return;
                        }
                   
                        System.out.println("...nextPage");
                        this.detailPageIndex++;
                        startDetailLoad();
                    default:
                        break;
                }
            }
        }
    }

    /**
     * Builds a new ListMenu from challenges and the paging fields and stores it in challengeList.
     * Callers remove the old instance from children first, because the field is replaced here.
     */
    public final void buildChallengeList() {
        this.challengeList = new ListMenu();
        this.challengeList.setWidth(this.contentWidth);
        this.challengeList.scrollable = true;
        this.challengeList.listener = this;
        this.challengeList.focused = false;
        TextAreaListItem listItem;
        RankRecord record;
        Panel textArea;
        TextItem leftItem;
        TextItem rightItem;
        
        for (int i = 0; i < this.challenges.size(); i++) {
            record = (RankRecord) this.challenges.elementAt(i);
            (listItem = new TextAreaListItem()).width = this.challengeList.innerWidth;
            (textArea = new Panel()).paddingRight = 5;
            textArea.paddingBottom = 2;
            textArea.paddingTop = 2;
            textArea.font = Fonts.defaultFont;
            textArea.bordered = false;
            listItem.setTextArea(textArea);
            LayoutHelper.addWrappedText(textArea, record.title, textArea.innerWidth, 0);
            System.out.println(new StringBuffer("challenge.challengerUid").append(record.challengerUid).toString());
            System.out.println(new StringBuffer("GameCommunity.user.UID").append(MainCanvas.currentUser.name).toString());
            // Records of a type other than 0 or 5 get only the title and no link.
            switch (record.challengerType) {
                case 0:
                    String leftText;
                    String rightText;
                    // Challenges that belong to the current user get continue and delete links,
                    // and others get accept and refuse links; both use the same left and right
                    // slots in onEvent.
                    if (record.challengerUid.equals(MainCanvas.currentUser.uid)) {
                        leftText = "继续";
                        rightText = "删除";
                    } else {
                        leftText = "应战";
                        rightText = "拒绝";
                    }
                    leftItem = new TextItem(Panel.LINK_COLOR, leftText, textArea.font);
                    rightItem = new TextItem(Panel.LINK_COLOR, rightText, textArea.font);
                    textArea.addItem(leftItem);
                    leftItem.left += 6;
                    textArea.appendInline(rightItem);
                    rightItem.left += 10;
                    // The links are registered left then right, so the panel's selectedIndex
                    // values 0 and 1 match the checks in onEvent.
                    textArea.focusables.addElement(leftItem);
                    textArea.focusables.addElement(rightItem);
                    break;
                case 5:
                    leftItem = new TextItem(Panel.LINK_COLOR, "参加", textArea.font);
                    rightItem = new TextItem(Panel.LINK_COLOR, "查看", textArea.font);
                    textArea.addItem(leftItem);
                    leftItem.left += 6;
                    textArea.appendInline(rightItem);
                    rightItem.left += 10;
                    textArea.focusables.addElement(leftItem);
                    textArea.focusables.addElement(rightItem);
            }
            textArea.focused = false;
            textArea.setSelectedIndex(0);
            listItem.setTextArea(textArea);
            this.challengeList.addItem(listItem);
            listItem.setTextArea(textArea);
        }

        // An empty page gets a notice row instead of a pager, so pager handling in onEvent only
        // comes up when there are records.
        if (this.challenges.size() == 0) {
            this.challengeList.addItem(LayoutHelper.createEmptyNotice(this.challengeList.innerWidth, (byte) (this.screenWidth / 40)));
        } else {
            LayoutHelper.addPager(this.challengeList, this.screenWidth, this.totalPages, this.currentPage);
        }

        // The list fills from cursorY downward with a height of contentHeight + BAR_HEIGHT -
        // cursorY.
        this.challengeList.setBounds(this.contentX, this.cursorY, this.contentWidth, this.contentHeight + BAR_HEIGHT - this.cursorY);
        this.challengeList.focused = false;
    }

    /**
     * Builds the results list the same way; only records of type 5 get a link, a single view link
     * at focusable index 0.
     */
    public final void buildDetailMenu() {
        this.detailMenu = new ListMenu();
        this.detailMenu.setWidth(this.contentWidth);
        this.detailMenu.scrollable = true;
        this.detailMenu.listener = this;
        this.detailMenu.focused = false;
        
        for (int i = 0; i < this.results.size(); i++) {
            TextAreaListItem listItem;
            RankRecord record = (RankRecord) this.results.elementAt(i);
            (listItem = new TextAreaListItem()).width = this.challengeList.innerWidth;
            Panel textArea;
            (textArea = new Panel()).paddingRight = 5;
            textArea.paddingBottom = 2;
            textArea.paddingTop = 2;
            textArea.font = Fonts.defaultFont;
            textArea.bordered = false;
            listItem.setTextArea(textArea);
            LayoutHelper.addWrappedText(textArea, record.title, textArea.innerWidth, 0);
            
            if (record.challengerType == 5) {
                TextItem textItem = new TextItem(Panel.LINK_COLOR, "查看", textArea.font);
                textItem.left += 6;
                textArea.addItem(textItem);
                textArea.focusables.addElement(textItem);
            }
            
            textArea.focused = false;
            textArea.setSelectedIndex(0);
            listItem.setTextArea(textArea);
            this.detailMenu.addItem(listItem);
            listItem.setTextArea(textArea);
            this.detailMenu.listener = this;
        }
        
        if (this.results.size() == 0) {
            this.detailMenu.addItem(LayoutHelper.createEmptyNotice(this.detailMenu.innerWidth, (byte) (this.screenWidth / 40)));
        } else {
            // The pager uses the results tab's own page fields.
            LayoutHelper.addPager(this.detailMenu, this.screenWidth, this.detailTotalPages, this.detailCurrentPage);
        }
        this.detailMenu.setBounds(this.contentX, this.cursorY, this.contentWidth, this.contentHeight + BAR_HEIGHT - this.cursorY);
        this.detailMenu.focused = false;
    }

    /**
     * The loading indicator is shown before the thread starts, and the thread hides it after the
     * rebuild.
     */
    private void startPageLoad() {
        MainCanvas.showLoading();
        new PageRefreshThread(this).start();
    }

    private void startDetailLoad() {
        MainCanvas.showLoading();
        new DetailRefreshThread(this).start();
    }

    public final void handleBack() {
        // Back sets the canvas's next state to 0.
        MainCanvas.mainCanvas.nextState = 0;
    }

    // Used by the loader threads.
    static void refreshChallenges(ChallengeMenu screen) {
        // Fetches again with the current pageIndex and pageSize and takes over the reported page
        // numbers.
        screen.loadChallenges();
    }

    /**
     * Fetches results page detailPageIndex, stores the total pages and the current page, and sets
     * detailPageIndex to that current page.
     */
    static void refreshDetails(ChallengeMenu screen) {
        screen.results = MainCanvas.getChallengeResultList(screen.detailPageIndex, screen.detailPageSize);
        screen.detailTotalPages = MainCanvas.pageCount;
        screen.detailCurrentPage = MainCanvas.currentPage;
        screen.detailPageIndex = screen.detailCurrentPage;
    }

}
