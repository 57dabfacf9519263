/*
 * Shows one page of recommended games as a scrolling menu, followed by a pager. Each menu row
 * holds the game name, a player count and a download button. The constructor must call loadEntries
 * before rebuildPage, because rebuildPage reads the fetched entries and the first-row image.
 * Choosing a row's button opens that game's detailsUrl. Choosing the pager moves the shared static
 * pageIndex and hands the refetch and rebuild to ReloadThread.
 */
package app.online;

import java.util.Vector;

import javax.microedition.lcdui.Image;

/**
 * Paged list of recommended games, each with a download link.
 */
public final class GameListPage extends Page {
    /**
     * Icon for the first row only. loadEntries sets it from the first game's imageUrl, or to
     * MainCanvas.bannerImage when that load fails, and leaves it unchanged when the page is empty.
     */
    private Image firstGameImage = null;
    /**
     * Static, so the requested page is shared by every instance and survives a rebuild. onEvent
     * moves it by one, and loadEntries replaces it with the page MainCanvas reports.
     */
    private static int pageIndex = 1;
    private static int pageSize = 10;
    /**
     * Copied from MainCanvas after each fetch and passed to the pager.
     */
    private static int totalPages, currentPage;

    public Menu menu;
    /**
     * GameInfo objects in display order, so a game row's menu index is also its index here. Null
     * means loadEntries must fetch again.
     */
    public Vector entries;

    public GameListPage() {
        this.screenType = 2;
        this.title = "逛逛";
        // Without the main menu the page gets a different title and soft keys, matching
        // handleBack, which then exits the app instead of changing state.
        if (!MainCanvas.showMenu) {
            this.title = "精品推荐";
            this.softKeys = new String[]{"", "返回游戏"};
        }
        loadEntries();
        rebuildPage();
        addComponent(this.menu);
        this.menu.focused = true;
        this.menu.setSelectedIndex(0);
    }

    /**
     * Builds a new menu on each call, so a caller must remove the old menu from children before
     * adding this.menu, as ReloadThread does.
     */
    void rebuildPage() {
        this.menu = new ListMenu();
        this.menu.setWidth(this.contentWidth);
        this.menu.scrollable = true;
        this.menu.setBounds(this.contentX, this.contentY, this.contentWidth, this.contentHeight);
        int size = this.entries.size();
        for (int i = 0; i < size; i++) {
            GameInfo game = (GameInfo) this.entries.elementAt(i);
            // Only the first game gets a ContainerRow with a 40x40 icon. onEvent depends on this:
            // it casts row 0 to ContainerRow and every later game row to TextAreaListItem.
            if (i == 0) {
                ContainerRow containerRow = new ContainerRow();
                containerRow.gap = 6;
                containerRow.paddingTop = 0;
                containerRow.paddingBottom = 0;
                containerRow.padding = 0;
                containerRow.selectable = false;
                containerRow.setIcon(LayoutHelper.scaleImage(this.firstGameImage, 40, 40));
                containerRow.width = this.menu.innerWidth;
                Panel panel = new Panel();
                panel.paddingLeft = 0;
                panel.paddingTop = 2;
                panel.paddingBottom = 2;
                panel.paddingRight = 2;
                panel.lineSpacing = 0;
                panel.font = Fonts.defaultFont;
                panel.bordered = false;
                containerRow.setTextArea(panel);
                LayoutHelper.addWrappedText(panel, game.productName, panel.innerWidth, Panel.LINK_COLOR);
                panel.addText("有" + game.userNum + "人在玩", Fonts.defaultFont);
                panel.addButton("下载", 16729344);
                // The download button, the last item added, is registered as focusable. onEvent
                // opens the link when the panel's selectedIndex is 0.
                panel.focusables.addElement(panel.allItems.lastElement());
                panel.focused = false;
                panel.setSelectedIndex(0);
                containerRow.setTextArea(panel);
                this.menu.addItem(containerRow);
                containerRow.setTextArea(panel);
            } else {
                TextAreaListItem textAreaListItem = new TextAreaListItem();
                textAreaListItem.padding = 6;
                textAreaListItem.markerWidth = 0;
                textAreaListItem.width = this.menu.innerWidth;
                Panel rowPanel = new Panel();
                rowPanel.paddingTop = 2;
                rowPanel.paddingBottom = 6;
                rowPanel.paddingRight = 6;
                rowPanel.lineSpacing = 0;
                rowPanel.font = Fonts.defaultFont;
                rowPanel.bordered = false;
                textAreaListItem.setTextArea(rowPanel);
                LayoutHelper.addWrappedText(rowPanel, game.productName, rowPanel.innerWidth, Panel.LINK_COLOR);
                rowPanel.addText("有" + game.userNum + "人在玩", Fonts.defaultFont);
                rowPanel.addButton("下载", 16729344);
                rowPanel.focusables.addElement(rowPanel.allItems.lastElement());
                rowPanel.focused = false;
                rowPanel.setSelectedIndex(0);
                textAreaListItem.setTextArea(rowPanel);
                this.menu.addItem(textAreaListItem);
                textAreaListItem.left = this.contentX;
                textAreaListItem.setTextArea(rowPanel);
            }
        }
        // With no entries the page shows only the empty notice and no pager. The byte argument is
        // screenWidth / 40, for example 6 on a 240-pixel-wide screen.
        if (this.entries.size() == 0) {
            this.menu.addItem(LayoutHelper.createEmptyNotice(this.menu.innerWidth, (byte) (this.screenWidth / 40)));
            return;
        }
        // The pager row is added after all game rows, so game row indexes still match entries.
        LayoutHelper.addPager(this.menu, this.screenWidth, totalPages, currentPage);
    }

    /**
     * Shows the loading indicator first; ReloadThread hides it once the new menu is in place.
     */
    private void reloadPage() {
        MainCanvas.showLoading();
        new ReloadThread(this).start();
    }

    void loadEntries() {
        // Retries login when no user is set; the fetch goes ahead either way.
        if (MainCanvas.currentUser == null) {
            MainCanvas.retryLogin();
        }
        // Fetches only when entries is null, which is why ReloadThread clears it first.
        if (this.entries == null) {
            this.entries = MainCanvas.getRecommendedGames(pageIndex, pageSize);
            totalPages = MainCanvas.pageCount;
            int i = MainCanvas.currentPage;
            currentPage = i;
            // pageIndex takes the page MainCanvas reports rather than the one requested, so later
            // previous and next steps start from that page.
            pageIndex = i;
            if (this.entries.size() > 0) {
                String str = ((GameInfo) this.entries.elementAt(0)).imageUrl;
                System.out.println(str);
                Image image;
                try {
                    // An exception during the load, like a null image, falls back to the banner
                    // image.
                    image = MainCanvas.loadImage(str);
                } catch (Exception e) {
                    image = null;
                }
                if (image != null) {
                    this.firstGameImage = image;
                    return;
                }
                this.firstGameImage = MainCanvas.bannerImage;
            }
        }
    }

    @Override
    public final void update() {
        super.update();
        // The menu is updated only while it holds focus.
        if (this.menu.focused) {
            this.menu.update();
        }
    }

    @Override
    public final void onShow() {
        super.onShow();
        this.menu.focused = true;
        this.menu.focusFirst();
    }

    @Override
    public final void onEvent(Object obj, int i) {
        super.onEvent(obj, i);
        if (obj == this.menu) {
            TextItem selected = this.menu.getSelectedItem();
            // Kind 0 is a game row and kind 1 is the pager; any other kind is ignored.
            switch (selected.kind) {
                case 0:
                    if (this.menu.selectedIndex == 0) {
                        if (((ContainerRow) this.menu.getSelectedItem()).textArea.selectedIndex == 0) {
                            String str = ((GameInfo) this.entries.elementAt(this.menu.selectedIndex)).detailsUrl;
                            LayoutHelper.openUrl(MainCanvas.midlet, str);
                            return;
                        }
                        return;
                    } else if (((TextAreaListItem) this.menu.getSelectedItem()).textArea.selectedIndex == 0) {
                        String str2 = ((GameInfo) this.entries.elementAt(this.menu.selectedIndex)).detailsUrl;
                        LayoutHelper.openUrl(MainCanvas.midlet, str2);
                        return;
                    } else {
                        return;
                    }
                case 1: {
                    TextAreaListItem pager = (TextAreaListItem) selected;
                    // The pager's focused label decides the direction. The previous-page label
                    // steps pageIndex back and any other label steps it forward, then reloadPage
                    // fetches that page.
                    if (((TextItem) pager.textArea.focusables.elementAt(pager.textArea.selectedIndex)).text.equals("上一页")) {
                        pageIndex--;
                        reloadPage();
                        return;
                    } else {
                        pageIndex++;
                        reloadPage();
                        return;
                    }
                }
                default:
                    return;
            }
        }
    }

    @Override
    public final void handleBack() {
        // Mirrors the constructor: when the main menu is shown it sets the canvas's nextState to
        // 0, otherwise it exits the app.
        if (MainCanvas.showMenu) {
            MainCanvas.mainCanvas.nextState = 0;
        } else {
            MainCanvas.exitApp();
        }
    }
}
