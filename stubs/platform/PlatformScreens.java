/*
 * Stand-in for the operator SDK's screens (platform.PlatformScreens), which cannot be had here.
 * It paints plain logo, splash, "more games" link and exit screens and answers their keys the way
 * MainCanvas expects: logo and splash end after about a second, the left soft key leaves the link
 * screen for the exit screen, the right one goes back, and the exit screen always lets the game quit.
 * Only the members MainCanvas calls are here.
 */
package platform;

import javax.microedition.lcdui.Graphics;
import javax.microedition.midlet.MIDlet;

public final class PlatformScreens {
    public static final int screenWidth = 240;
    public static final int screenHeight = 320;

    private static final long SHOW_MILLIS = 1000;
    private static long shownSince;

    private PlatformScreens() {
    }

    /** Paints the logo; true once it has been shown for about a second. */
    public static boolean paintLogo(Graphics g) {
        return paintTimed(g, "LOGO");
    }

    /** Paints the splash; true once it has been shown for about a second. */
    public static boolean paintSplash(Graphics g) {
        return paintTimed(g, "SPLASH");
    }

    /** Any key skips the logo. */
    public static boolean handleLogoKey(int keyCode) {
        shownSince = 0;
        return true;
    }

    public static void paintLinkScreen(Graphics g) {
        paintPrompt(g, "更多游戏", "进入", "返回");
    }

    /** Non-zero when the link is taken (left soft key), 0 to go back. */
    public static int handleLinkKey(int keyCode) {
        return keyCode == -6 ? 1 : 0;
    }

    public static void paintExitScreen(Graphics g) {
        paintPrompt(g, "感谢游玩", "退出", "退出");
    }

    /** Non-zero: the game may quit. */
    public static int handleExitKey(MIDlet midlet, int keyCode) {
        return 1;
    }

    private static boolean paintTimed(Graphics g, String caption) {
        long now = System.currentTimeMillis();
        if (shownSince == 0) {
            shownSince = now;
        }
        clear(g);
        g.drawString(caption, screenWidth / 2, screenHeight / 2, Graphics.HCENTER | Graphics.BASELINE);
        if (now - shownSince < SHOW_MILLIS) {
            return false;
        }
        shownSince = 0;
        return true;
    }

    private static void paintPrompt(Graphics g, String title, String left, String right) {
        clear(g);
        g.drawString(title, screenWidth / 2, screenHeight / 2, Graphics.HCENTER | Graphics.BASELINE);
        g.drawString(left, 2, screenHeight - 2, Graphics.LEFT | Graphics.BOTTOM);
        g.drawString(right, screenWidth - 2, screenHeight - 2, Graphics.RIGHT | Graphics.BOTTOM);
    }

    private static void clear(Graphics g) {
        g.setClip(0, 0, screenWidth, screenHeight);
        g.setColor(0);
        g.fillRect(0, 0, screenWidth, screenHeight);
        g.setColor(0xFFFFFF);
    }
}
