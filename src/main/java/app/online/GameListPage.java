package app.online;

import java.util.Vector;

import javax.microedition.lcdui.Image;

/**
 * Paged list of recommended games, each with a download link.
 */
public final class GameListPage extends Screen2 {
    private Image placeholderImage = null;
    private static int pageIndex = 1;
    private static int pageSize = 10;
    private static int offsetX, offsetY;

    public Menu menu;
    public Vector entries;

    public GameListPage() {
        this.softKeyMode = 2;
        this.text = "逛逛";
        if (!MainCanvas.showMenuFlag) {
            this.text = "精品推荐";
            this.softKeyLabels = new String[]{"", "返回游戏"};
        }
        loadEntries();
        rebuildPage();
        add(this.menu);
        this.menu.active = true;
        this.menu.setSelectedIndex(0);
    }

    void rebuildPage() {
        this.menu = new ListMenu();
        this.menu.setWidth(this.width);
        this.menu.scrollable = true;
        this.menu.setBounds(this.x, this.y, this.width, this.height);
        int size = this.entries.size();
        for (int i = 0; i < size; i++) {
            GameInfo game = (GameInfo) this.entries.elementAt(i);
            if (i == 0) {
                ContainerRow containerRow = new ContainerRow();
                containerRow.gap = 6;
                containerRow.paddingTop = 0;
                containerRow.paddingBottom = 0;
                containerRow.padding = 0;
                containerRow.selectable = false;
                containerRow.setIcon(LayoutHelper.scaleImage(this.placeholderImage, 40, 40));
                containerRow.maxWidth = this.menu.contentWidth;
                Panel panel = new Panel();
                panel.insetLeft = 0;
                panel.insetTop = 2;
                panel.insetBottom = 2;
                panel.insetRight = 2;
                panel.lineSpacing = 0;
                panel.font = Fonts.defaultFont;
                panel.selectable = false;
                containerRow.add(panel);
                LayoutHelper.addWrappedText(panel, game.name, panel.contentWidth, 5876190);
                panel.addText("有" + game.playerCount + "人在玩", Fonts.defaultFont);
                panel.addButton("下载", 16729344);
                panel.focusables.addElement(panel.elements.lastElement());
                panel.active = false;
                panel.setSelectedIndex(0);
                containerRow.add(panel);
                this.menu.add(containerRow);
                containerRow.add(panel);
            } else {
                TextAreaListItem textAreaListItem = new TextAreaListItem();
                textAreaListItem.padding = 6;
                textAreaListItem.indent = 0;
                textAreaListItem.maxWidth = this.menu.contentWidth;
                Panel panel2 = new Panel();
                panel2.insetTop = 2;
                panel2.insetBottom = 6;
                panel2.insetRight = 6;
                panel2.lineSpacing = 0;
                panel2.font = Fonts.defaultFont;
                panel2.selectable = false;
                textAreaListItem.add(panel2);
                LayoutHelper.addWrappedText(panel2, game.name, panel2.contentWidth, 5876190);
                panel2.addText("有" + game.playerCount + "人在玩", Fonts.defaultFont);
                panel2.addButton("下载", 16729344);
                panel2.focusables.addElement(panel2.elements.lastElement());
                panel2.active = false;
                panel2.setSelectedIndex(0);
                textAreaListItem.add(panel2);
                this.menu.add(textAreaListItem);
                textAreaListItem.left = this.x;
                textAreaListItem.add(panel2);
            }
        }
        if (this.entries.size() == 0) {
            this.menu.add(LayoutHelper.createEmptyNotice(this.menu.contentWidth, (byte) (this.clientHeight / 40)));
            return;
        }
        LayoutHelper.addPager(this.menu, this.clientHeight, offsetX, offsetY);
    }

    private void restart() {
        MainCanvas.showLoading();
        new ReloadThread(this).start();
    }

    void loadEntries() {
        if (MainCanvas.currentUser == null) {
            MainCanvas.retryLogin();
        }
        if (this.entries == null) {
            this.entries = MainCanvas.getRecommendedGames(pageIndex, pageSize);
            offsetX = MainCanvas.pageCount;
            int i = MainCanvas.currentPage;
            offsetY = i;
            pageIndex = i;
            if (this.entries.size() > 0) {
                String str = ((GameInfo) this.entries.elementAt(0)).iconUrl;
                System.out.println(str);
                Image image;
                try {
                    image = MainCanvas.loadImage(str);
                } catch (Exception e) {
                    image = null;
                }
                if (image != null) {
                    this.placeholderImage = image;
                    return;
                }
                this.placeholderImage = MainCanvas.bannerImage;
            }
        }
    }

    @Override
    public final void onShow() {
        super.onShow();
        this.menu.active = true;
        this.menu.onShow();
    }

    @Override
    public final void onEvent(Object obj, int i) {
        super.onEvent(obj, i);
        if (obj == this.menu) {
            TextItem selected = this.menu.getSelected();
            switch (selected.kind) {
                case 0:
                    if (this.menu.selectedIndex == 0) {
                        if (((ContainerRow) this.menu.getSelected()).panel.selectedIndex == 0) {
                            String str = ((GameInfo) this.entries.elementAt(this.menu.selectedIndex)).downloadUrl;
                            LayoutHelper.openUrl(MainCanvas.midlet, str);
                            return;
                        }
                        return;
                    } else if (((TextAreaListItem) this.menu.getSelected()).textArea.selectedIndex == 0) {
                        String str2 = ((GameInfo) this.entries.elementAt(this.menu.selectedIndex)).downloadUrl;
                        LayoutHelper.openUrl(MainCanvas.midlet, str2);
                        return;
                    } else {
                        return;
                    }
                case 1: {
                    TextAreaListItem pager = (TextAreaListItem) selected;
                    if (((TextItem) pager.textArea.focusables.elementAt(pager.textArea.selectedIndex)).text.equals("上一页")) {
                        pageIndex--;
                        restart();
                        return;
                    } else {
                        pageIndex++;
                        restart();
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
        if (MainCanvas.showMenuFlag) {
            MainCanvas.instance.width = 0;
        } else {
            MainCanvas.exitApp();
        }
    }
}
