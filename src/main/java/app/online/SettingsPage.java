/*
 * A settings page that shows each SettingInfo as a row with its name and two options, 允许 and 拒绝.
 * Only the option opposite the current value ("1" or "0") is focusable, and the current option is
 * greyed out. Choosing an option sends the new value through MainCanvas.updateUserSetting, then
 * starts SettingsReloader. That thread refetches the list and rebuilds the view through the static
 * helpers at the bottom.
 */
package app.online;

import java.util.Vector;

public final class SettingsPage extends Page {

	private int listTop;
	private Vector settingsItems;
	Menu settingsList;
	/**
	 * It is reassigned for every row during a build, so afterwards it refers to the last row's
	 * panel.
	 */
	private Panel itemView;
	private SettingInfo selectedItem;

	public SettingsPage() {
		selectedItem=null;
		listTop = contentY;
		title = "个人设置";
		screenType = 2;
		settingsItems = MainCanvas.getSettingList();
		this.buildSettingsView();
		addComponent(settingsList);
		settingsList.focused = true;
		settingsList.focusFirst();
	}

	private void buildSettingsView() {
		settingsList = new ListMenu();
		settingsList.setWidth(screenWidth);
		settingsList.scrollable=true;
		// The height is contentHeight plus BAR_HEIGHT minus listTop, and the constructor sets
		// listTop to contentY.
		settingsList.setBounds(contentX, contentY, contentWidth,
				contentHeight + BAR_HEIGHT - listTop);
		for (int i = 0; i < settingsItems.size(); i++) {
			SettingInfo item = (SettingInfo) settingsItems.elementAt(i);
			TextAreaListItem listItem = new TextAreaListItem();
			listItem.width = settingsList.innerWidth;
			listItem.top = contentY;
			listItem.font = Fonts.medium;
			itemView = new Panel();
			itemView.paddingLeft = 2;
			itemView.paddingRight = (byte) (screenWidth / 60);
			itemView.paddingBottom = 2;
			itemView.paddingTop = 2;
			itemView.font = Fonts.medium;
			itemView.bordered = false;
			itemView.focused = false;
			itemView.setSelectedIndex(0);
			// The wrap width is the row width minus the panel's side padding and the item's gap
			// and marker. For example, with width 200 and a 240-pixel screen, the padding right is
			// 4, giving 200-2-4-4-9 = 181.
			LayoutHelper.addWrappedText(itemView, item.configName, listItem.width
					- itemView.paddingLeft
					- itemView.paddingRight
					- listItem.gapWidth
					- listItem.markerWidth, 0);
			TextItem accept =new TextItem(Panel.LINK_COLOR, "允许",
					Fonts.medium);
			accept.left=itemView.paddingLeft;
			itemView.addItem(accept);
			TextItem refuse =new TextItem(Panel.LINK_COLOR, "拒绝",
					Fonts.medium);
			itemView.appendInline(refuse);
			// The offset is added after appendInline has placed the item, so 20 pixels go on top
			// of that position.
			refuse.left=refuse.left+20;
			// A value of "1" makes only 拒绝 focusable and "0" makes only 允许 focusable; any other
			// value leaves the row with no focusables.
			if(item.configValue.equals("1")){
				itemView.focusables.addElement(refuse);
				accept.color=0xADADAD;
			}
			else if(item.configValue.equals("0")){
				itemView.focusables.addElement(accept);
				refuse.color=0xADADAD;
			}

			listItem.setTextArea(itemView);
			settingsList.addItem(listItem);

		}
	}

	private void reloadSettings() {
		MainCanvas.showLoading();
		new SettingsReloader(this).start();
	}

	public void update() {
		super.update();
		if (settingsList.focused) {
			settingsList.update();
		}
	}

	public void onEvent(Object src, int event) {
		super.onEvent(src, event);
		if (src == settingsList) {
			TextAreaListItem listItem = ((TextAreaListItem) settingsList.getSelectedItem());
			// One row is added per item in order, so the row index maps straight into
			// settingsItems.
			selectedItem = (SettingInfo) settingsItems.elementAt(settingsList.selectedIndex);
			// Returns early when no option in the row is selected.
			if(listItem.textArea.selectedIndex==-1){
				return;
			}
			TextItem titem=(TextItem) listItem.textArea.focusables.elementAt(listItem.textArea.selectedIndex);
			String s=titem.text;
			// The match is on label text, so these strings must equal the labels built in
			// buildSettingsView.
			if("允许".equals(s)){
				MainCanvas.updateUserSetting(
						selectedItem.configId,"1");
				reloadSettings();
				return;
			}
			if ("拒绝".equals(s)) {
				MainCanvas.updateUserSetting(
						selectedItem.configId,"0");
				reloadSettings();
				return;
				
			}
		}
	}

	public void handleBack() {
		MainCanvas.mainCanvas.nextState = 0;
	}

	// 以下供后台加载线程调用
	static void reloadSettingsItems(SettingsPage page) {
		page.settingsItems = MainCanvas.getSettingList();
	}

	static void rebuildSettingsView(SettingsPage page) {
		page.buildSettingsView();
	}
}
