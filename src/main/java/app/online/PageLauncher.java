/*
 * A thread that builds the page for a numeric page type and makes it the current screen through
 * MainCanvas.setScreen. The constructor shows the loading indicator and starts the thread itself,
 * so creating an instance is all a caller does.
 */
package app.online;

final class PageLauncher extends Thread
{
    private MainCanvas owner;
    private byte pageType;

    public PageLauncher(MainCanvas owner, byte pageType)
    {
        this.owner = owner;
        this.pageType = pageType;
        MainCanvas.showLoading();
        // start is called last so both fields are assigned before run reads them.
        start();
    }

    public void run()
    {
        try
        {
            switch (pageType)
            {
				case 0:
					MainCanvas.setScreen(new MainPage());
					break;
				case 1:
					MainCanvas.setScreen(new RankMenuPage());
					break;
				case 2:
					MainCanvas.setScreen(new FunctionsMenuPage());
					break;
                case 3:
                	MainCanvas.setScreen(new ChallengeMenu());
                    break;
                case 5:
                	MainCanvas.setScreen(new BoardStatusScreen());
                	break;
                case 6:
                	MainCanvas.setScreen(new SendChallengeScreen());
                	break;
                case 7:
                    MainCanvas.setScreen(new GameListPage());
                    break;
                case 8:
                    MainCanvas.setScreen(new SettingsPage());
                    break;
                case 11:
                	MainCanvas.setScreen(new SinglePageRankPage());
                    break;
                case 12:
                	MainCanvas.setScreen(new RankPage());
                    break;
                case 32:
                	MainCanvas.setScreen(new LevelSelectScreen());
                    break;
                case 53:
                	MainCanvas.setScreen(new PushSettingsScreen());
                	break;
                case 111:
                	MainCanvas.setScreen(new LoadingScreen());
                	break;
				// Type 112 builds the same ChallengeMenu as type 3.
				case 112:
					MainCanvas.setScreen(new ChallengeMenu());
					break;
				// Unlisted types, such as 4, leave the current screen unchanged.
				default:
					break;
            }
        }
        catch (Exception e)
        {
        	// An exception from any page constructor is reported to the user here, and the
        	// previous screen stays.
        	MainCanvas.showMessage("页面加载失败,请重试");
            e.printStackTrace();
        }
        // This sits after the try, so it runs on success, on an unmatched type and after a caught
        // exception.
        MainCanvas.hideLoading();
    }
}
