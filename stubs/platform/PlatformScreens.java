/*
 * Stand-in for the operator SDK's screens (platform.PlatformScreens), which cannot be had here.
 * It paints plain logo, splash, "more games" link and exit screens and answers their keys the way
 * MainCanvas expects: logo and splash end after about a second of frames (the game paints the logo every
 * 100 ms, the splash every 40 ms), the left soft key leaves the link
 * screen for the exit screen, the right one goes back, and the exit screen always lets the game quit.
 * Only the members MainCanvas calls are here.
 */
package platform;

import javax.microedition.lcdui.Graphics;
import javax.microedition.midlet.MIDlet;

public final class PlatformScreens {
    public static final int screenWidth = 240;
    public static final int screenHeight = 320;

    private static final int LOGO_FRAMES = 10;
    private static final int SPLASH_FRAMES = 25;
    private static int frames;

    private PlatformScreens() {
    }

    /** Paints the logo; true once it has been painted for about a second. */
    public static boolean paintLogo(Graphics g) {
        return paintCounted(g, "LOGO", LOGO_FRAMES);
    }

    /** Paints the splash; true once it has been painted for about a second. */
    public static boolean paintSplash(Graphics g) {
        return paintCounted(g, "SPLASH", SPLASH_FRAMES);
    }

    /** Any key skips the logo. */
    public static boolean handleLogoKey(int keyCode) {
        frames = 0;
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

    private static boolean paintCounted(Graphics g, String caption, int count) {
        clear(g);
        g.drawString(caption, screenWidth / 2, screenHeight / 2, Graphics.HCENTER | Graphics.BASELINE);
        if (++frames < count) {
            return false;
        }
        frames = 0;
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
