/*
 * Shared JUnit base that resets the game's static state before every test, then drives a fresh
 * MainCanvas by calling its paint and keyPressed directly. freshGame snapshots the four record and
 * stats tables the first time it runs and copies that snapshot back on every later run, so scores
 * written by one test do not reach the next. Tests read or force private fields through the
 * reflective get and set helpers, advance the canvas with frames and keys, and use start or
 * playRound to play the human seat up to a chosen round phase.
 */
package cn.valnevel.app;

import java.lang.reflect.Field;
import java.util.Random;

import javax.microedition.lcdui.Canvas;

import org.junit.Before;

import support.Emulator;

/** Drives the real MainCanvas frame by frame, as GameMIDlet's repaint loop does. */
public abstract class GameTestBase {
    /**
     * Static so it survives between tests, since JUnit makes a new instance for each test; filled
     * once, from the tables as they were before any test wrote to them.
     */
    private static short[][][] defaults;
    MainCanvas canvas;
    DoudizhuGame game;

    @Before
    public void freshGame() throws Exception {
        Emulator.boot();
        // The order in this array fixes the index t used in defaults, and both the snapshot loop
        // and the restore loop rely on it.
        short[][][] tables = {DoudizhuGame.threePlayerRecords, DoudizhuGame.fourPlayerRecords, DoudizhuGame.threePlayerStats, DoudizhuGame.fourPlayerStats};
        if (defaults == null) {
            defaults = new short[tables.length][][];
            for (int t = 0; t < tables.length; t++) {
                defaults[t] = new short[tables[t].length][];
                for (int r = 0; r < tables[t].length; r++) {
                    // Each row is cloned, so later writes into the live tables leave the snapshot
                    // unchanged.
                    defaults[t][r] = tables[t][r].clone();
                }
            }
        }
        for (int t = 0; t < tables.length; t++) {
            for (int r = 0; r < tables[t].length; r++) {
                // Values are copied into the existing rows, so the table and row arrays stay the
                // same objects that DoudizhuGame's static fields point to.
                System.arraycopy(defaults[t][r], 0, tables[t][r], 0, tables[t][r].length);
            }
        }
        Emulator.clearRecordStores();
        // Created only when there is no instance, which is the first test and any test run after
        // one that quits the MIDlet.
        if (GameMIDlet.getInstance() == null) {
            Emulator.create(GameMIDlet.class);
        }
        // Seed 3 makes every number drawn from this Random repeat from run to run.
        DoudizhuGame.random = new Random(3);
        BackgroundMusic.soundEnabled = true;
        BackgroundMusic.bgmPlayer = null;
        MainCanvas.audioPlayer = new BackgroundMusic();
        MainCanvas.freeMode = false;
        MainCanvas.introShown = 0;
        DoudizhuGame.playerCount = 3;
        set(DoudizhuGame.class, "phase", 7);
        set(DoudizhuGame.class, "nextPhase", 7);
        ImageLibrary.queuedCount = 0;
        set(MainCanvas.class, "roleIndex", 0);
        set(MainCanvas.class, "roleCursor", 0);
        // Constructed only after all the statics above have been reset.
        canvas = new MainCanvas();
        game = (DoudizhuGame) get(canvas, "gameState");
    }

    /**
     * A Class argument reads a static field and any other object reads that instance's field; only
     * fields declared directly on that class are found.
     */
    static Object get(Object owner, String name) throws Exception {
        Class<?> c = owner instanceof Class ? (Class<?>) owner : owner.getClass();
        Field f = c.getDeclaredField(name);
        f.setAccessible(true);
        return f.get(owner instanceof Class ? null : owner);
    }

    static void set(Object owner, String name, Object value) throws Exception {
        Class<?> c = owner instanceof Class ? (Class<?>) owner : owner.getClass();
        Field f = c.getDeclaredField(name);
        f.setAccessible(true);
        Class<?> t = f.getType();
        Number n = value instanceof Number ? (Number) value : null;
        // Field.set does not narrow, so an Integer such as 7 is converted to the field's own byte,
        // short or int type first; for those field types the value must be a Number.
        Object v = t == byte.class ? (Object) n.byteValue() : t == short.class ? (Object) n.shortValue() : t == int.class ? (Object) n.intValue() : value;
        f.set(owner instanceof Class ? null : owner, v);
    }

    void frames(int n) throws Exception {
        for (int i = 0; i < n; i++) {
            Emulator.paint(canvas);
        }
    }

    /**
     * Only keyPressed is sent, and each key gets one paint before the next key.
     */
    void keys(int... codes) throws Exception {
        for (int code : codes) {
            canvas.keyPressed(code);
            Emulator.paint(canvas);
        }
    }

    int phase() throws Exception {
        return ((Number) get(DoudizhuGame.class, "phase")).intValue();
    }

    int turn() throws Exception {
        return ((Number) get(game, "currentPlayer")).intValue();
    }

    int stake() throws Exception {
        return ((Number) get(DoudizhuGame.class, "baseStake")).intValue();
    }

    String dialog() throws Exception {
        return (String) get(MainCanvas.class, "dialogText");
    }

    /** From the loading screen (state 1) of the chosen mode to the given round phase; as playRound gets there. */
    void start(int players, boolean free, int untilPhase) throws Exception {
        DoudizhuGame.playerCount = (byte) players;
        MainCanvas.freeMode = free;
        // State 1 is the loading screen, and playRound paints onward from there.
        MainCanvas.setState((byte) 1);
        playRound(untilPhase);
    }

    /** Plays as the human, one key a frame, until the round phase is reached: bids, hint then play, pass when the hint finds nothing. */
    void playRound(int untilPhase) throws Exception {
        boolean hinted = false;
        // Capped at 5000 frames; the loop then just returns, so it is the caller's next assertion
        // that fails if the phase was never reached.
        for (int i = 0; i < 5000; i++) {
            Emulator.paint(canvas);
            // Checked right after each paint, so no key is sent once the phase has been reached.
            if (MainCanvas.screenState == 7 && phase() == untilPhase) {
                return;
            }
            int key = 0;
            // Digit 5 confirms: it closes a dialog in state 14, and in state 7 it acts in phase 0
            // and on seat 0's turn in phase 1.
            if (MainCanvas.screenState == 14 || MainCanvas.screenState == 7 && (phase() == 0 || phase() == 1 && turn() == 0)) {
                key = Canvas.KEY_NUM5;
            } else if (MainCanvas.screenState == 7 && phase() == 2 && turn() == 0) {
                // On seat 0's turns in phase 2 this alternates 0 (hint) and 5 (play). When the
                // hint selects nothing, the following 5 plays an empty selection.
                key = hinted ? Canvas.KEY_NUM5 : Canvas.KEY_NUM0;
                hinted = !hinted;
            }
            if (key != 0) {
                canvas.keyPressed(key);
            }
        }
    }

    /** Gives the seat these cards (0..51: rank card/4, 52 small joker, 53 big joker), none selected. */
    static Unit hand(int seat, int... cards) {
        Unit u = DoudizhuGame.players[seat];
        // Row i holds a card in column 0 and a selected flag in column 1, all zero to start; more
        // than 33 cards would not fit.
        u.hand = new byte[33][2];
        for (int i = 0; i < cards.length; i++) {
            u.hand[i][0] = (byte) cards[i];
        }
        u.handSize = (byte) cards.length;
        u.cursor = 0;
        return u;
    }

    static void selectAll(Unit u) {
        for (int i = 0; i < u.handSize; i++) {
            u.hand[i][1] = 1;
        }
    }
}
