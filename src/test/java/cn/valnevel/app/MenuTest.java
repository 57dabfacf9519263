/*
 * Screen-level tests that put MainCanvas in a screen state, send key codes or taps, and check
 * screenState and the menu statics after each step. Key codes follow the emulator's mapping: -1 to
 * -4 are the arrows, -5 is FIRE, and -6 and -7 are the left and right soft keys.
 */
package cn.valnevel.app;

import static org.junit.Assert.*;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Image;

import org.junit.Test;

import support.Emulator;

/** What the start and the main menu do, each through MainCanvas as GameMIDlet shows it. */
public class MenuTest extends GameTestBase {

    private void toMainMenu() throws Exception {
        // State -3 is the logo. Up to 100 frames are painted until the main menu, state 2,
        // appears; if it never does, the caller's assertion fails.
        MainCanvas.setState((byte) -3);
        for (int i = 0; i < 100 && MainCanvas.screenState != 2; i++) {
            Emulator.paint(canvas);
        }
    }

    @Test
    public void startShowsLogoThenSplashThenMainMenu() throws Exception {
        MainCanvas.setState((byte) -3);
        frames(1);
        assertEquals(-3, MainCanvas.screenState);
        keys(-5);
        assertEquals("a key skips the logo", -2, MainCanvas.screenState);
        toMainMenu();
        assertEquals(2, MainCanvas.screenState);
        assertNotNull("the menu background is a placeholder image", ImageLibrary.getImage(57));
    }

    @Test
    public void mainMenuCursorSettingsHelpAboutAndMoreGames() throws Exception {
        toMainMenu();
        // LEFT gives index 5 and three RIGHT presses then give 2, so the cursor wraps from 5 back
        // to 0.
        keys(-3);
        assertEquals(5, get(MainCanvas.class, "menuIndex"));
        keys(-4, -4, -4);
        assertEquals(2, get(MainCanvas.class, "menuIndex"));
        keys(-5);
        assertEquals("settings", 4, MainCanvas.screenState);
        // FIRE on the settings screen turns sound off, and digit 5 turns it back on.
        keys(-5);
        assertFalse(BackgroundMusic.soundEnabled);
        keys(Canvas.KEY_NUM5);
        assertTrue(BackgroundMusic.soundEnabled);
        // The right soft key leaves settings, three digit-6 presses move the cursor, and digit 5
        // opens the help entry.
        keys(-7, Canvas.KEY_NUM6, Canvas.KEY_NUM6, Canvas.KEY_NUM6, Canvas.KEY_NUM5);
        assertEquals("help", 5, MainCanvas.screenState);
        keys(-4, -4, -4);
        assertEquals("three help pages", 2, get(MainCanvas.class, "menuIndex"));
        keys(-5, -4, -4, -4, -4, -5);
        assertEquals("about", 15, MainCanvas.screenState);
        keys(-7, -3, -5);
        assertEquals("more games", -4, MainCanvas.screenState);
        keys(-7);
        assertEquals(2, MainCanvas.screenState);
        // The left soft key on the main menu leads to the exit screen, state -5.
        keys(-3, -5, -6);
        assertEquals("exit screen", -5, MainCanvas.screenState);
    }

    @Test
    public void exitQuitsTheMidlet() throws Exception {
        toMainMenu();
        // RIGHT then FIRE on the main menu quits, which leaves GameMIDlet.getInstance() null.
        keys(-4, -5);
        assertNull(GameMIDlet.getInstance());
    }

    @Test
    public void touchSoftKeysAreDrawnAndActAsSoftKeys() throws Exception {
        toMainMenu();
        keys(-3, -3, -5);
        assertEquals(15, MainCanvas.screenState);
        Image frame = Emulator.paint(canvas);
        int[] inside = new int[1];
        int[] outside = new int[1];
        // Reads single pixels of the 240x320 frame: (15,318) is in the bottom-left corner and
        // (15,250) is well above it.
        frame.getRGB(inside, 0, 1, 15, 318, 1, 1);
        frame.getRGB(outside, 0, 1, 15, 250, 1, 1);
        assertNotEquals("a part is drawn over the bottom left corner", outside[0], inside[0]);
        // x 225 is near the right edge and x 120 is mid-screen, both on the bottom strip at y 310.
        Emulator.tap(canvas, 225, 310);
        assertEquals("a tap on the right soft key leaves About", 2, MainCanvas.screenState);
        Emulator.tap(canvas, 120, 310);
        assertEquals("a tap beside the parts does nothing", 2, MainCanvas.screenState);
    }

    @Test
    public void startGoesThroughDeckAndModeSelectionToTheRoles() throws Exception {
        toMainMenu();
        keys(-5);
        assertEquals("one deck / two decks", 11, MainCanvas.screenState);
        // RIGHT picks the second option and five frames are painted before FIRE confirms; here
        // that gives two decks, so playerCount becomes 4.
        keys(-4);
        frames(5);
        keys(-5);
        assertEquals("story / free", 10, MainCanvas.screenState);
        assertEquals(4, DoudizhuGame.playerCount);
        keys(-4);
        frames(5);
        keys(-5);
        assertEquals("role select", 12, MainCanvas.screenState);
        assertTrue("free mode", MainCanvas.freeMode);
    }
}
