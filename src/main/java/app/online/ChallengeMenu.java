package app.online;

import java.util.Vector;

public final class ChallengeMenu extends Screen2 {
    private int pageIndex = 1;
    private int pageSize = 10;
    private int startOffset;
    private int pageCount;

    private int detailPageIndex = 1;
    private int detailPageSize = 10;
    private int detailStartOffset;
    private int detailPageCount;

    private Vector levels;
    private Vector detailLevels;
    private String winRate = "";
    private String honorPoints = "";
    public Menu levelMenu;
    public Menu detailMenu;

    private Button startButton;
    private Menu actionMenu;

    private int cursorY;

    public ChallengeMenu() {
        this.title = "挑战";
        this.screenType = 2;

        String[] ss = MainCanvas.getUserChallenger();
        this.winRate = ss[2];
        this.honorPoints = ss[3];

        loadLevels();
        this.font = Fonts.defaultFont;
        this.cursorY = this.y;
        this.cursorY += 2;
        
        this.startButton = new Button("发起挑战", Fonts.buttonFont, Fonts.buttonFont.stringWidth("发起挑战"));
        this.startButton.align = 1;
        this.startButton.x = this.x + (this.width - this.startButton.width) / 2;
        this.startButton.y = this.cursorY;
        this.startButton.height = 21;
        this.startButton.enabled = false;
        addComponent(this.startButton);
        this.cursorY += this.startButton.height;
        this.cursorY += 2;

        TextItem winRateItem = new TextItem(0, new StringBuffer("胜率:").append(this.winRate).toString(), Fonts.defaultFont);
        TextItem honorItem = new TextItem(0, new StringBuffer("荣誉点数:").append(this.honorPoints).toString(), Fonts.defaultFont);

        winRateItem.x = this.x + 6;
        winRateItem.y = this.cursorY;
        honorItem.x = this.x + this.width - honorItem.width - 6;
        honorItem.y = this.cursorY;

        addComponent(winRateItem);
        addComponent(honorItem);
        this.cursorY += winRateItem.height;
        this.cursorY += 2;
        
        this.actionMenu = createMenu("竞技场", "查看战果", this.x, this.cursorY, this.width, 25, 6);
        this.actionMenu.active = true;
        this.actionMenu.show();
        this.cursorY += 25;

        buildLevelMenu();
        addComponent(this.levelMenu);
        this.startButton.enabled = false;
        this.levelMenu.active = false;
    }

    private void loadLevels() {
        this.levels = MainCanvas.getMyChallengeList(pageIndex, pageSize);
        this.startOffset = MainCanvas.pageCount;
        this.pageCount = MainCanvas.currentPage;
        this.pageIndex = this.pageCount;
    }

    public final void update() {
        super.update();
        if (this.startButton.enabled) {
            switch (InputState.current.heldKey) {
                case 6:
                    this.startButton.enabled = false;
                    this.actionMenu.active = true;
                    return;
                case 8:
                    this.startButton.update();
                    return;
            }
            
            return;
        }
        
        if (this.actionMenu.active) {
            this.actionMenu.update();
            switch (InputState.current.pressedKey) {
                case 6:
                    if (this.actionMenu.selectedIndex == 0) {
                        this.startButton.enabled = false;
                        this.actionMenu.active = false;
                        this.levelMenu.active = true;
                        this.levelMenu.show();
                    } else if (this.actionMenu.selectedIndex == 1) {
                        this.startButton.enabled = false;
                        this.actionMenu.active = false;
                        this.detailMenu.active = true;
                        this.detailMenu.show();
                    }
                    return;
                case 1:
                    this.startButton.enabled = true;
                    this.actionMenu.active = false;
                    return;
            }
            
            return;
        }
        
        if (this.levelMenu != null && this.levelMenu.active) {
            switch (InputState.current.pressedKey) {
                case 1:
                    if (this.levelMenu.selectedIndex == 0 || this.levelMenu.allItems.size() == 0) {
                        this.actionMenu.active = true;
                        this.levelMenu.active = false;
                        ((TextAreaListItem) this.levelMenu.getSelectedItem()).textArea.active = false;
                        this.levelMenu.selectedIndex = -1;
                        this.levelMenu.refresh();
                        return;
                    }
                default:
                    this.levelMenu.update();
                    return;
            }
        }
        
        if (this.detailMenu != null && this.detailMenu.active) {
            switch (InputState.current.pressedKey) {
                case 1:
                    if (this.detailMenu.selectedIndex == 0 || this.detailMenu.allItems.size() == 0) {
                        this.actionMenu.active = true;
                        this.detailMenu.active = false;
                        ((TextAreaListItem) this.detailMenu.getSelectedItem()).textArea.active = false;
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
            MainCanvas.instance.nextScreen = 1;
            return;
        }
        
        if (source == this.actionMenu) {
            if (this.actionMenu.selectedIndex == 0) {
                this.screens.removeElement(this.detailMenu);
                this.screens.removeElement(this.levelMenu);
                buildLevelMenu();
                this.screens.addElement(this.levelMenu);
                this.levelMenu.active = false;
                if (this.detailMenu != null) {
                    this.detailMenu.active = false;
                    return;
                }
            } else if (this.actionMenu.selectedIndex == 1) {
                if (this.detailMenu == null) {
                    MainCanvas.showLoading();
                    new DetailRefreshThread(this).start();
                    return;
                }
                
                this.screens.removeElement(this.levelMenu);
                this.screens.removeElement(this.detailMenu);
                buildDetailMenu();
                this.screens.addElement(this.detailMenu);
                
                if (this.levelMenu != null) {
                    this.levelMenu.active = false;
                }
                
                this.detailMenu.active = false;
                this.detailMenu.setState(-1);
                return;
            }
        } else {
            if (source == this.levelMenu) {
                TextItem textItem = null;
                   
                switch ((textItem = this.levelMenu.getSelectedItem()).type) {
                    case 0:
                        TextAreaListItem listItem = (TextAreaListItem) this.levelMenu.getSelectedItem();
                        RankRecord record = (RankRecord) this.levels.elementAt(this.levelMenu.selectedIndex);
                        if (listItem.textArea.selectedIndex == 0) {
                            if (record.rank == 5) {
                                MainCanvas.exitApp();
                                String levelId = record.type;
                                System.out.println(new StringBuffer("....................levelId:").append(levelId).toString());
                            } else if (record.rank == 0) {
                                MainCanvas.exitApp();
                                String levelId = record.type;
                                System.out.println(new StringBuffer("....................levelId:").append(levelId).toString());
                            }
                            return;
                        }
                        if (listItem.textArea.selectedIndex == 1) {
                            System.out.println("...............xiang xi ye............");
                            
                            if (record.rank == 5) {
                                System.out.println("this is  challengerType55555555555555555");
                                BoardStatusScreen.selectedResult = record;
                                MainCanvas.instance.nextScreen = 112;
                            } else if (record.rank == 0) {
                                MainCanvas.deleteChallenger(record.name);
                                this.levels.removeElementAt(this.levelMenu.selectedIndex);
                                this.levelMenu.removeSelected();
                                if (this.levels.size() == 0) {
                                    if (this.pageIndex > 1) {
                                        this.pageIndex--;
                                    }
                                    loadLevels();
                                    this.screens.removeElement(this.levelMenu);
                                    buildLevelMenu();
                                    addComponent(this.levelMenu);
                                    this.levelMenu.setState(0);
                                    this.levelMenu.active = true;
                                    return;
                                }
                            }
                        }
                        return;
                    case 1:
                        TextAreaListItem pagerItem;
                        if (((TextItem) (pagerItem = (TextAreaListItem) textItem).textArea.buttons.elementAt(pagerItem.textArea.selectedIndex)).text.equals("上一页")) {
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

                switch ((textItem = this.detailMenu.getSelectedItem()).type) {
                    case 0:
                        textItem = this.detailMenu.getSelectedItem();
                        RankRecord record = (RankRecord) this.detailLevels.elementAt(this.detailMenu.selectedIndex);
                        if (record.rank == 5) {
                            BoardStatusScreen.selectedResult = record;
                            MainCanvas.instance.nextScreen = 112;
                        }
                        break;
                    case 1:

                        TextAreaListItem pagerItem;
                        if (((TextItem) (pagerItem = (TextAreaListItem) textItem).textArea.buttons.elementAt(pagerItem.textArea.selectedIndex)).text.equals("上一页")) {
                            System.out.println("...prePage");
                            this.pageIndex--;
                            startPageLoad();
                            return;
                        }
                   
                        System.out.println("...nextPage");
                        this.pageIndex++;
                        startPageLoad();
                    default:
                        break;
                }
            }
        }
    }

    public final void buildLevelMenu() {
        this.levelMenu = new ListMenu();
        this.levelMenu.setWidth(this.width);
        this.levelMenu.enabled = true;
        this.levelMenu.owner = this;
        this.levelMenu.active = false;
        TextAreaListItem listItem;
        RankRecord record;
        Panel textArea;
        TextItem leftItem;
        TextItem rightItem;
        
        for (int i = 0; i < this.levels.size(); i++) {
            record = (RankRecord) this.levels.elementAt(i);
            (listItem = new TextAreaListItem()).width = this.levelMenu.contentWidth;
            (textArea = new Panel()).layout = 5;
            textArea.gapX = 2;
            textArea.gapY = 2;
            textArea.font = Fonts.defaultFont;
            textArea.wrapAround = false;
            listItem.setTextArea(textArea);
            LayoutHelper.addRowText(textArea, record.title, textArea.contentWidth, 0);
            System.out.println(new StringBuffer("challenge.challengerUid").append(record.key).toString());
            System.out.println(new StringBuffer("GameCommunity.user.UID").append(MainCanvas.currentUser.name).toString());
            switch (record.rank) {
                case 0:
                    String leftText;
                    String rightText;
                    if (record.key.equals(MainCanvas.currentUser.name)) {
                        leftText = "继续";
                        rightText = "删除";
                    } else {
                        leftText = "应战";
                        rightText = "拒绝";
                    }
                    leftItem = new TextItem(5876190, leftText, textArea.font);
                    rightItem = new TextItem(5876190, rightText, textArea.font);
                    textArea.addItem(leftItem);
                    leftItem.x += 6;
                    textArea.addRightItem(rightItem);
                    rightItem.x += 10;
                    textArea.buttons.addElement(leftItem);
                    textArea.buttons.addElement(rightItem);
                    break;
                case 5:
                    leftItem = new TextItem(5876190, "参加", textArea.font);
                    rightItem = new TextItem(5876190, "查看", textArea.font);
                    textArea.addItem(leftItem);
                    leftItem.x += 6;
                    textArea.addRightItem(rightItem);
                    rightItem.x += 10;
                    textArea.buttons.addElement(leftItem);
                    textArea.buttons.addElement(rightItem);
            }
            textArea.active = false;
            textArea.setState(0);
            listItem.setTextArea(textArea);
            this.levelMenu.addItem(listItem);
            listItem.setTextArea(textArea);
        }

        if (this.levels.size() == 0) {
            this.levelMenu.addItem(LayoutHelper.createPlaceholder(this.levelMenu.contentWidth, (byte) (this.screenWidth / 40)));
        } else {
            LayoutHelper.layoutPanel(this.levelMenu, this.screenWidth, this.startOffset, this.pageCount);
        }

        this.levelMenu.setBounds(this.x, this.cursorY, this.width, this.height + 25 - this.cursorY);
        this.levelMenu.active = false;
    }

    public final void buildDetailMenu() {
        this.detailMenu = new ListMenu();
        this.detailMenu.setWidth(this.width);
        this.detailMenu.enabled = true;
        this.detailMenu.owner = this;
        this.detailMenu.active = false;
        
        for (int i = 0; i < this.detailLevels.size(); i++) {
            TextAreaListItem listItem;
            RankRecord record = (RankRecord) this.detailLevels.elementAt(i);
            (listItem = new TextAreaListItem()).width = this.levelMenu.contentWidth;
            Panel textArea;
            (textArea = new Panel()).layout = 5;
            textArea.gapX = 2;
            textArea.gapY = 2;
            textArea.font = Fonts.defaultFont;
            textArea.wrapAround = false;
            listItem.setTextArea(textArea);
            LayoutHelper.addRowText(textArea, record.title, textArea.contentWidth, 0);
            
            if (record.rank == 5) {
                TextItem textItem = new TextItem(5876190, "查看", textArea.font);
                textItem.x += 6;
                textArea.addItem(textItem);
                textArea.buttons.addElement(textItem);
            }
            
            textArea.active = false;
            textArea.setState(0);
            listItem.setTextArea(textArea);
            this.detailMenu.addItem(listItem);
            listItem.setTextArea(textArea);
            this.detailMenu.owner = this;
        }
        
        if (this.detailLevels.size() == 0) {
            this.detailMenu.addItem(LayoutHelper.createPlaceholder(this.detailMenu.contentWidth, (byte) (this.screenWidth / 40)));
        } else {
            LayoutHelper.layoutPanel(this.detailMenu, this.screenWidth, this.detailStartOffset, this.detailPageCount);
        }
        this.detailMenu.setBounds(this.x, this.cursorY, this.width, this.height + 25 - this.cursorY);
        this.detailMenu.active = false;
    }

    private void startPageLoad() {
        MainCanvas.showLoading();
        new PageRefreshThread(this).start();
    }

    public final void goBack() {
        MainCanvas.instance.nextScreen = 0;
    }

    // Used by the loader threads.
    static void refreshLevels(ChallengeMenu screen) {
        screen.loadLevels();
    }

    static void refreshDetails(ChallengeMenu screen) {
        screen.detailLevels = MainCanvas.getChallengeResultList(screen.detailPageIndex, screen.detailPageSize);
        screen.detailStartOffset = MainCanvas.pageCount;
        screen.detailPageCount = MainCanvas.currentPage;
        screen.detailPageIndex = screen.detailPageCount;
    }

}
