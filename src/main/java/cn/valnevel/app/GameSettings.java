/*
 * Holds one shared instance of the screen size, full-screen flag and soft-key codes.
 */
package cn.valnevel.app;

public final class GameSettings {
    static final GameSettings settings = new GameSettings();
    int screenWidth;
    int screenHeight;
    boolean fullScreen;
    int[] softKeyCodes;
}
