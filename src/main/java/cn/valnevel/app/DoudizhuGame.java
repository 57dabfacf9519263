/*
 * Runs one table of the Dou Dizhu card game for three or four seats, from shuffle and deal through
 * bidding, trick play and scoring, and keeps per-role records in the device record store. A host
 * calls update() once per tick to advance a phase state machine, render() to queue the frame's
 * draw calls with ImageLibrary, and handleKey() for input; all three branch on the static phase.
 * setPhase only stores nextPhase, and update copies it into phase at the start of its next call,
 * so a switch takes effect one tick later. Round state lives in static fields and in the Unit
 * objects held in players, whose fields this class sets directly. loadTable must run before
 * newGame so that players exists.
 */
package cn.valnevel.app;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.rms.RecordStore;

/**
 * Holds both the static round state and the per-instance screen state; several statics are
 * assigned in the static block although they are declared further down, which Java allows for
 * plain assignments.
 */
public final class DoudizhuGame {
    /**
     * Shared generator for the shuffle in newGame and the first-bidder roll; nextInt() results are
     * shifted right by one before use so the modulo never sees a negative value.
     */
    static Random random = new Random();
    /**
     * One Unit per seat, indexed by seat number; seat 0 is the local player, whose keys handleKey
     * forwards and who never gets a speech bubble. Rebuilt by createPlayers.
     */
    static Unit[] players;
    /**
     * Story-mode rows: entry 1 is read as storyStage, entries 2..7 are copied to scoreBuffer,
     * entries 8..10 hold each seat's total score and entry 11 is the taunt flag. The four-seat
     * table below uses entries 8..11 for totals and 12 for the flag.
     */
    static short[][] threePlayerRecords = new short[4][12];
    static short[][] fourPlayerRecords = new short[4][13];
    /**
     * Free-mode rows: entry 1 holds seat 0's running total, and entries 2..5 count finished rounds
     * by seat 0's camp and by the sign of its round score, as update fills them at the end of a
     * round.
     */
    static short[][] threePlayerStats = new short[4][6];
    static short[][] fourPlayerStats = new short[4][6];

    /**
     * Receives entries 2..7 of the story record row in loadTable.
     */
    private static short[] scoreBuffer = new short[6];
    /**
     * Cleared for each new round by newGame.
     */
    private static short[] presetValues = new short[6];

    /**
     * 1 while the story-mode taunt dialog for this table still has to be shown; setup step 1
     * clears it and writes the 0 back into the record row.
     */
    static byte tauntPending;
    /**
     * 3 or 4; picks the deck size (54 or 108), the cards held back for the landlord (3 or 8) and
     * row playerCount - 3 of Unit.layouts.
     */
    static byte playerCount;
    /**
     * Phase acted on: 7 setup, 0 deal animation, 1 bidding, 2 trick play, 3 round result, 4
     * opponent list, 5 timed message box, 6 a result view that returns to play.
     */
    private static byte phase;
    /**
     * Phase requested by setPhase; update copies it into phase at the start of the next tick.
     */
    private static byte nextPhase;
    /**
     * Bids made this round; bidding is over when it reaches playerCount or highestBid reaches 3.
     */
    private static byte bidCount;
    static byte storyStage;
    /**
     * Highest bid so far, 0..3; shown at the top right and a factor of the round score.
     */
    static byte highestBid;
    /**
     * Stake multiplier for the round: starts at 1, raised by bombs and rockets in updateStake and
     * doubled by the end-of-round checks in update.
     */
    private static short baseStake;
    /**
     * Stake value drawn on screen; it lags baseStake until the stake animation in render finishes,
     * except where update sets both at once.
     */
    private static short shownStake;
    /**
     * Seat holding the highest bid; startBidding sets it to the first bidder, and only a strictly
     * higher bid replaces it.
     */
    private static byte highBidder;
    /**
     * Shuffled card codes 0..53; the four-seat deck holds every code twice. The last 3 or 8
     * entries are the landlord's extra cards.
     */
    private static byte[] deck;

    /**
     * Points for the flying deal card, indexed by layout position 0..3, plus entry 4 for the
     * central pile; y is measured up from the screen bottom.
     */
    private static short[][] deckPositions;

    /**
     * Cards animated so far in the dealing phase; render adds one card per frame.
     */
    private int dealTicks = 0;
    /**
     * Random roll fixed at shuffle time: 10..39 for three seats, 25..74 for four; startBidding
     * takes it modulo playerCount to choose who bids first.
     */
    private int firstBidRoll;

    /**
     * Panel anchor per layout position; only the x value is read, and drawSeatPanels offsets it
     * for sliding.
     */
    private static short[][] seatPositions;

    /**
     * Rows of {x, y, bid value} for the bid buttons; rebuilt by updateBidOptions and indexed by
     * selectedIndex.
     */
    private short[][] bidOptions;
    /**
     * Cursor shared by several phases: the bid button in phase 1, the opponent row in phase 4 and
     * the setup step in phase 7; setPhase resets it to 0.
     */
    private static byte selectedIndex;

    /**
     * Set by the confirm key on the free-mode result screen; the next update rebuilds the players,
     * keeps their totals and starts a new round.
     */
    private static boolean pendingReload;

    /**
     * Records which key left the result screen: true for the exit key, false for confirm outside
     * free mode.
     */
    boolean quitToMenu;
    private boolean showBubbles;
    /**
     * Where the pass marker is drawn for a seat that acted without playing cards, by layout
     * position, y from the bottom.
     */
    private static short[][] passLabelPositions;
    /**
     * Source rectangles {x, y, w, h} for the top seat's card backs, nine steps of the fan chosen
     * in drawHands.
     */
    private static short[][] topBackFrames;
    /**
     * Back rectangles for side seats: entry 0 for layout position 1, entry 1 for position 3.
     */
    private static short[][] sideBackFrames;

    static {
        // Defaults that stand until loadRecords overwrites them; only row 1 of each record table
        // starts with a story stage of 1.
        threePlayerRecords[0][0] = 1;
        fourPlayerRecords[0][0] = 1;
        threePlayerStats[0][0] = 1;
        fourPlayerStats[0][0] = 1;
        threePlayerRecords[1][1] = 1;
        fourPlayerRecords[1][1] = 1;
        // Each record row starts with 100 at entries 8 and 10 (200 at entry 10 in row 1) and with
        // the taunt flag set.
        for (int i = 0; i < threePlayerRecords.length; i++) {
            threePlayerRecords[i][8] = 100;
            threePlayerRecords[i][10] = (short) (i == 1 ? 200 : 100);
            threePlayerRecords[i][11] = 1;
        }
        for (int i = 0; i < fourPlayerRecords.length; i++) {
            fourPlayerRecords[i][8] = 100;
            fourPlayerRecords[i][10] = (short) (i == 1 ? 200 : 100);
            fourPlayerRecords[i][12] = 1;
        }
        // Entry 0 of every stats row is set to 1; resetStats never clears entry 0.
        for (int i = 0; i < threePlayerStats.length; i++) {
            threePlayerStats[i][0] = 1;
        }
        for (int i = 0; i < fourPlayerStats.length; i++) {
            fourPlayerStats[i][0] = 1;
        }
        // Starts in setup phase 7 with four seats; newGame sets phase 7 again for each round.
        tauntPending = 1;
        playerCount = 4;
        phase = 7;
        nextPhase = 7;
        highestBid = 0;
        baseStake = 1;
        shownStake = 1;
        final byte[][] initArr = { { 9, 6, 9, 6, 9 }, { 4, 6, 4 }, { 2, 5, 2, 5 }, { 8, 4, 8 }, { 2, 8 }, { 1, 9 }, { 8, 6 }, { 6, 3 } };
        deckPositions = new short[][] { { 77, 52 }, { 49, 73 }, { 77, 86 }, { 105, 73 }, { 77, 73 } };
        seatPositions = new short[][] { { 49, 154 }, { 0, 33 }, { 108, 0 }, { 229, 29 } };
        selectedIndex = 0;
        pendingReload = false;
        passLabelPositions = new short[][] { { 84, 45 }, { 50, 70 }, { 84, 85 }, { 119, 70 } };
        topBackFrames = new short[][] { { 0, 0, 18, 14 }, { 18, 0, 17, 14 }, { 35, 0, 16, 14 }, { 51, 0, 15, 14 }, { 66, 0, 14, 14 }, { 80, 0, 15, 14 }, { 95, 0, 16, 14 }, { 111, 0, 17, 14 }, { 128, 0, 18, 14 } };
        sideBackFrames = new short[][] { { 0, 0, 32, 16 }, { 32, 0, 32, 16 } };
        stakeAnimating = false;
        stakeFrame = 0;
        // Three puff frames drawn on stake animation frames 6..8.
        fogFrames = new byte[][] { { 0, 0, 12, 11 }, { 12, 0, 25, 19 }, { 0, 19, 24, 19 } };
        // Sprite rectangles from image 23 used by the overlay part tables in render.
        effectFrames = new short[][] { { 0, 0, 40, 40 }, { 54, 27, 36, 36 }, { 41, 0, 24, 24 }, { 66, 2, 24, 24 }, { 82, 18, 8, 8 }, { 0, 41, 22, 22 }, { 23, 41, 16, 16 }, { 40, 41, 8, 8 } };
        // Bubble tail rectangles, indexed by bubbleAlign - 1.
        bubbleTailFrames = new byte[][] { { 0, 0, 5, 5 }, { 5, 0, 7, 5 }, { 12, 0, 5, 5 } };
        // Four slots, enough for the largest table; update uses them to carry totals across a
        // player rebuild.
        savedScores = new int[4];
    }

    /**
     * True sorts hands by card code, false groups equal ranks; read by sortHand.
     */
    boolean sortByRank;
    /**
     * Vertical position of the falling bomb sprites; also the y used for the burst frames.
     */
    private int bombY;
    /**
     * Set by identifyHand when it recognises a bomb or a four-seat rocket; drawBombEffect clears
     * it when its frames run out.
     */
    boolean showingBombEffect;
    private int bombFrame;
    /**
     * Seat whose turn it is; advanceTurn moves it round the table.
     */
    private byte currentPlayer;
    /**
     * Together with stakeFrame, drives the 9-frame stake change effect in render.
     */
    private static boolean stakeAnimating;
    private static byte stakeFrame;
    private static byte[][] fogFrames;
    /**
     * Ticks since the last action; update acts for the current seat once it reaches 5, and
     * handleKey resets it on input.
     */
    private int idleTicks;
    /**
     * Set once the bottom cards are handed out; render then shows their faces in three-seat games.
     */
    private boolean landlordChosen;

    /**
     * Taunt lines indexed by storyStage in setup step 1.
     */
    private String[] taunts;

    /**
     * Frames spent in phase 5; on the 31st the message box returns to play.
     */
    private int timeoutTicks;
    /**
     * Only type 2 has drawing code in render, and showOverlay always sets 2.
     */
    private int overlayType;
    private boolean overlayActive;
    private byte overlayFrame;

    private static short[][] effectFrames;

    /**
     * Text shown in the phase 5 box, wrapped seven characters per line.
     */
    private String messageLine1 = "";
    private int endCounter;
    private boolean gameOver;

    /**
     * Speech bubble state set by showBubble and drawn by render while messageTimer is above 0.
     */
    private static String currentMessage;
    private static int messageLength;
    private static int messageTimer;
    private static int bubbleWidth;
    private static int bubbleHeight;
    private static int lineHeight;
    private static int bubbleAlign;
    private static int bubbleX;
    private static int bubbleY;

    /**
     * Scratch for the current line of wrapped text.
     */
    private static String messageSlice;
    private static byte[][] bubbleTailFrames;

    /**
     * Role ids chosen by pickTableRoles in loadTable; kept so a reload can rebuild the same table.
     */
    private byte[] tableRoles;
    /**
     * Cards that must be beaten in the current trick; null when the next play is a free lead.
     */
    byte[] lastPlayed;
    /**
     * Seat that made lastPlayed, or -1; when the turn comes back to it the trick is cleared.
     */
    byte lastLeader;
    private static int[] savedScores;

    /**
     * Store named DDZ, reopened by each load and save.
     */
    private RecordStore recordStore;

    /**
     * Canvas captured at construction, so MainCanvas.instance must be set before this object is
     * built.
     */
    private MainCanvas screen;

    /**
     * Sets per-instance defaults; the static tables and round state come from the static block and
     * later from loadRecords and loadTable.
     */
    public DoudizhuGame() {
        final short[][] buttonRects = { { 95, 159, 41, 21 }, { 145, 159, 41, 21 } };
        showBubbles = true;
        sortByRank = true;
        bombY = 0;
        showingBombEffect = false;
        bombFrame = 0;
        idleTicks = 0;
        taunts = new String[] { "\u60f3\u6b7b\u554a\uff0c\u7adf\u7136\u6562\u53cd\u6211\uff01\uff01", "\u522b\u4ee5\u4e3a\u6211\u559d\u591a\u4e86\uff0c\u5176\u5b9e\u6211\u5f88\u6e05\u9192\uff01", "\u6253\u4e0d\u6253\uff1f\u4e0d\u6253\u95ea\u8fdc\u70b9\uff01\uff01", "\u522b\u4e71\u770b\uff0c\u6ca1\u770b\u8fc7\u7f8e\u5973\u554a\uff01", "\u5176\u5b9e\u6211\u8981\u662f\u5973\u7684\u8bdd\u4e00\u6837\u98ce\u60c5\u4e07\u79cd\uff01", "\u522b\u6b3a\u8d1f\u6211\u4e00\u53ea\u773c\u775b\u770b\u4e0d\u89c1\uff01", "\u522b\u4ee5\u4e3a\u4f60\u5f20\u7684\u5e05\u6211\u5c31\u6015\u4f60\uff01", "\u60f3\u8d62\u6211\uff1f\u770b\u6765\u4f60\u662f\u4e0d\u60f3\u5728\u6211\u8fd9\u6df7\u4e86\uff01", "\u4e0d\u9519\uff0c\u8ba9\u6211\u770b\u770b\u4f60\u7684\u5b9e\u529b\u5427~", "\u9b42\uff1a\u770b\u5230\u6211\u522b\u5413\u7684\u5c3f\u88e4\u5b50\u554a\uff01" };
        endCounter = 0;
        screen = MainCanvas.instance;
    }

    /**
     * Resets one row of a table: b picks the free-mode stats (entries 1 onward cleared, entry 0
     * kept) or the story records, n picks the three- or four-seat table and n2 the row. Story rows
     * get stage 0, except row 1 which restarts at stage 1, and seat totals go back to their
     * starting values.
     */
    public static void resetStats(final boolean b, final int n, final int n2) {
        if (b) {
            if (n == 3) {
                for (int i = 1; i < DoudizhuGame.threePlayerStats[n2].length; ++i) {
                    DoudizhuGame.threePlayerStats[n2][i] = 0;
                }
            }
            else {
                for (int j = 1; j < DoudizhuGame.fourPlayerStats[n2].length; ++j) {
                    DoudizhuGame.fourPlayerStats[n2][j] = 0;
                }
            }
        }
        else if (n == 3) {
            // Entries 1..7 cover the story stage and the six values loadTable copies to
            // scoreBuffer; the taunt flag at the end of the row is left as it is.
            for (int k = 1; k < 8; ++k) {
                if (n2 == 1 && k == 1) {
                    DoudizhuGame.threePlayerRecords[n2][k] = 1;
                }
                else {
                    DoudizhuGame.threePlayerRecords[n2][k] = 0;
                }
            }
            DoudizhuGame.threePlayerRecords[n2][8] = 100;
            DoudizhuGame.threePlayerRecords[n2][9] = 100;
            if (n2 == 1) {
                DoudizhuGame.threePlayerRecords[n2][10] = 200;
            }
            else {
                DoudizhuGame.threePlayerRecords[n2][10] = 100;
            }
        }
        else {
            for (int l = 1; l < 8; ++l) {
                if (n2 == 1 && l == 1) {
                    DoudizhuGame.fourPlayerRecords[n2][l] = 1;
                }
                else {
                    DoudizhuGame.fourPlayerRecords[n2][l] = 0;
                }
            }
            DoudizhuGame.fourPlayerRecords[n2][8] = 100;
            DoudizhuGame.fourPlayerRecords[n2][9] = 100;
            // Row 1 gives seat 2 a starting total of 200, as in the static defaults; the four-seat
            // row also resets seat 3 at entry 11.
            DoudizhuGame.fourPlayerRecords[n2][10] = (short) (n2 == 1 ? 200 : 100);
            DoudizhuGame.fourPlayerRecords[n2][11] = 100;
        }
    }

    /**
     * Builds one Unit per seat from the role ids in array, which must hold at least playerCount
     * entries, and copies the seat count into Unit so both classes agree.
     */
    private void createPlayers(final byte[] array) {
        DoudizhuGame.players = new Unit[DoudizhuGame.playerCount];
        for (int i = 0; i < DoudizhuGame.players.length; ++i) {
            DoudizhuGame.players[i] = new Unit(this, i, array[i]);
        }
        Unit.playerCount = DoudizhuGame.playerCount;
    }

    /**
     * Starts a round for the existing players: shuffles a fresh deck, clears every seat's hand and
     * round fields, and puts the game in setup phase 7 step 0 so update deals on the following
     * ticks. Phase is written directly, not through setPhase, so the change is immediate.
     */
    public final void newGame() {
        this.landlordChosen = false;
        DoudizhuGame.messageTimer = 0;
        // One counter per rank, 15 ranks as returned by cardRank.
        Unit.playedTally = new byte[15];
        DoudizhuGame.deck = new byte[(DoudizhuGame.playerCount == 3) ? 54 : 108];
        for (int i = 0; i < DoudizhuGame.players.length; ++i) {
            // 33 slots fit the largest hand: 25 dealt plus 8 extra cards in a four-seat game
            // (three seats need 17 + 3).
            DoudizhuGame.players[i].hand = new byte[33][2];
            DoudizhuGame.players[i].handSize = 0;
        }
        for (int j = 0; j < DoudizhuGame.deck.length; ++j) {
            // j % 54 fills the 108-entry deck with each code 0..53 twice.
            DoudizhuGame.deck[j] = (byte) (j % 54);
        }
        // Swaps each position with a random position anywhere in the deck.
        for (int k = 0; k < DoudizhuGame.deck.length; ++k) {
            final int nextInt = (DoudizhuGame.random.nextInt() >>> 1) % DoudizhuGame.deck.length;
            final byte b = DoudizhuGame.deck[k];
            DoudizhuGame.deck[k] = DoudizhuGame.deck[nextInt];
            DoudizhuGame.deck[nextInt] = b;
        }
        if (DoudizhuGame.playerCount == 3) {
            // Example: a raw value with remainder 27 yields 37, and with three seats 37 % 3 makes
            // seat 1 the first bidder.
            this.firstBidRoll = (DoudizhuGame.random.nextInt() >>> 1) % 30 + 10;
        }
        else {
            this.firstBidRoll = (DoudizhuGame.random.nextInt() >>> 1) % 50 + 25;
        }
        // Stake and shown stake restart at 1 for each round.
        DoudizhuGame.baseStake = 1;
        DoudizhuGame.shownStake = 1;
        // No cards on the table and no leader, so the first play is a free lead.
        this.lastPlayed = null;
        this.lastLeader = -1;
        for (int l = 0; l < DoudizhuGame.players.length; ++l) {
            DoudizhuGame.players[l].setDrawPosition();
            DoudizhuGame.players[l].acted = false;
            DoudizhuGame.players[l].active = false;
            DoudizhuGame.players[l].playedCount = 0;
            DoudizhuGame.players[l].turnCount = 0;
            DoudizhuGame.players[l].roundScore = 0;
            DoudizhuGame.players[l].dealtCount = 0;
            DoudizhuGame.players[l].camp = -1;
            // 3 is the fully slid-out position; setSeatPanel then asks for the panel to come back
            // showing the card count.
            DoudizhuGame.players[l].panelSlide = 3;
            setSeatPanel(l, 1, 1);
            DoudizhuGame.players[l].energyGain = 1;
            DoudizhuGame.players[l].energy = 0;
        }
        for (int n = 0; n < DoudizhuGame.presetValues.length; ++n) {
            DoudizhuGame.presetValues[n] = 0;
        }
        // Step 0 of setup in phase 7; selectedIndex is the step counter there.
        DoudizhuGame.phase = 7;
        DoudizhuGame.nextPhase = 7;
        DoudizhuGame.selectedIndex = 0;
        this.dealTicks = 0;
        this.gameOver = false;
        this.endCounter = 0;
    }

    /**
     * Records a bid (0 = pass, 1..3 points) for a seat, moves the turn on and refreshes the
     * display. Only a strictly higher bid takes highBidder, so equal bids leave the earlier seat
     * in front.
     */
    public final void makeBid(final int bidder, final int bidPoints) {
        if (bidPoints > DoudizhuGame.highestBid) {
            DoudizhuGame.highBidder = (byte) bidder;
            DoudizhuGame.highestBid = (byte) bidPoints;
        }
        DoudizhuGame.players[bidder].bid = bidPoints;
        DoudizhuGame.players[bidder].acted = true;
        ++DoudizhuGame.bidCount;
        // advanceTurn leaves currentPlayer in place once bidding is over, so update can settle the
        // landlord from the same state.
        advanceTurn();
        // Asks the panel to slide in showing the bid label (count flag 0).
        setSeatPanel(bidder, 1, 0);
        // When the turn reaches seat 0 its buttons are rebuilt so they offer only values above the
        // new highest bid.
        if (this.currentPlayer == 0) {
            this.updateBidOptions();
        }
        if (bidder != 0) {
            // Labels are indexed by bidPoints, so bidPoints must be in 0..3; the bidder != 0 guard
            // skips seat 0, which showBubble would ignore anyway.
            final String[] array = { "\u4e0d\u53eb", "1\u5206", "2\u5206", "3\u5206\uff01" };
            showBubble(array[bidPoints], DoudizhuGame.players[bidder]);
        }
    }

    /**
     * Builds the button row for seat 0: pass plus every value above highestBid, 38 px apart and
     * centred. Example: highestBid 1 gives pass, 2 and 3. There is no case for 3, since no button
     * is drawn or read once a 3 is bid; bidOptions then keeps its previous rows.
     */
    private void updateBidOptions() {
        switch (DoudizhuGame.highestBid) {
            case 0: {
                this.bidOptions = new short[][] { { 48, 230, 0 }, { 86, 230, 1 }, { 124, 230, 2 }, { 160, 230, 3 } };
                break;
            }
            case 1: {
                this.bidOptions = new short[][] { { 67, 230, 0 }, { 105, 230, 2 }, { 143, 230, 3 } };
                break;
            }
            case 2: {
                this.bidOptions = new short[][] { { 86, 230, 0 }, { 124, 230, 3 } };
                break;
            }
        }
    }

    /**
     * Draws the landlord marker and the opponents' info panels; b true means the deal is in
     * progress, so panels show cards dealt so far rather than the hand size. Each call also moves
     * every opponent panel one 8 px step toward hidden (3) or shown (0).
     */
    private void drawSeatPanels(final boolean b) {
        for (int i = 0; i < DoudizhuGame.players.length; ++i) {
            int n = DoudizhuGame.seatPositions[Unit.layouts[DoudizhuGame.playerCount - 3][i]][0];
            if (DoudizhuGame.players[i].camp == 0) {
                // Marks the landlord (camp 0) at its draw point; the source x moves to the second
                // 19-px frame on every 20th frame, giving a short blink.
                ImageLibrary.addImageRegion(50, DoudizhuGame.players[i].drawX - 9, DoudizhuGame.players[i].drawY, 19 * ((GameMIDlet.frameCount % 20 == 0) ? 1 : 0), 0, 19, 20, 36, (byte) 0, 30);
            }
            if (i != 0) {
                // Only the side positions slide: at step 3 the left panel sits 24 px left of its
                // base x and the right one 12 px right of it; at step 0 the left one is at its
                // base and the right one 12 px left of it.
                switch (Unit.layouts[DoudizhuGame.playerCount - 3][i]) {
                    case 1: {
                        n += -8 * DoudizhuGame.players[i].panelSlide;
                        break;
                    }
                    case 3: {
                        n += -12 + 8 * DoudizhuGame.players[i].panelSlide;
                        break;
                    }
                }
                ImageLibrary.addImage(64, n, 70, 20, (byte) 0, 100);
                // countShown 0 shows the seat's bid, otherwise the number of cards it holds.
                if (DoudizhuGame.players[i].countShown == 0) {
                    drawBidLabel(n, 74, DoudizhuGame.players[i].bid, 100);
                }
                else {
                    int shownCount;
                    if (b) {
                        shownCount = DoudizhuGame.players[i].dealtCount;
                    }
                    else {
                        shownCount = DoudizhuGame.players[i].handSize;
                    }
                    drawNumber((byte) 63, shownCount, n + 4, 74, 1, 100, 20);
                }
                // panelShown 0 moves the panel out, any other value brings it in; the result is
                // clamped to 0..3.
                DoudizhuGame.players[i].panelSlide += ((DoudizhuGame.players[i].panelShown == 0) ? 1 : -1);
                DoudizhuGame.players[i].panelSlide = Math.min(3, DoudizhuGame.players[i].panelSlide);
                DoudizhuGame.players[i].panelSlide = Math.max(0, DoudizhuGame.players[i].panelSlide);
            }
        }
    }

    /**
     * Requests a panel state: n2 is whether the panel should be shown and n3 whether it shows the
     * card count instead of the bid. update applies these only when the panel is at an end of its
     * travel, so content changes while it is hidden.
     */
    private static void setSeatPanel(final int n, final int n2, final int n3) {
        DoudizhuGame.players[n].panelRequested = n2;
        DoudizhuGame.players[n].countRequested = n3;
    }

    /**
     * Draws one 23x9 cell of the bid label strip; n3 is the bid value 0..3 used as the cell index.
     */
    private static void drawBidLabel(final int n, final int n2, final int n3, final int n4) {
        ImageLibrary.addImageRegion(8, n, n2, n3 * 23, 0, 23, 9, 20, (byte) 0, n4);
    }

    /**
     * Moves from dealing to bidding: lays out and sorts every hand, resets the bid, picks the
     * first bidder from firstBidRoll and hides all panels with the bid label selected. Render
     * calls it when the deal animation finishes, and a key press in phase 0 calls it to skip the
     * animation.
     */
    private void startBidding() {
        for (int i = 0; i < DoudizhuGame.players.length; ++i) {
            DoudizhuGame.players[i].layoutCards(DoudizhuGame.players[i].handSize);
            sortHand(DoudizhuGame.players[i]);
        }
        DoudizhuGame.highestBid = 0;
        // The first bidder also starts as highBidder, so if everyone passes highestBid stays 0 and
        // update redeals.
        DoudizhuGame.highBidder = (byte) (this.firstBidRoll % DoudizhuGame.playerCount);
        this.currentPlayer = DoudizhuGame.highBidder;
        DoudizhuGame.bidCount = 0;
        // Bidding begins on the next update; setPhase also puts the button cursor back on pass.
        setPhase((byte) 1);
        this.updateBidOptions();
        for (int j = 0; j < DoudizhuGame.players.length; ++j) {
            setSeatPanel(j, 0, 0);
        }
    }

    /**
     * Routes one key code by phase. Negative codes are paired with the keypad keys 2, 8, 4, 6 and
     * 5 so both key sets work. In phases 1 and 2 only seat 0's turn accepts input, and input that
     * gets past the turn check resets idleTicks so the auto-action countdown restarts.
     */
    public final void handleKey(final int n) {
        switch (DoudizhuGame.phase) {
            case 0: {
                // Any key skips the rest of the deal animation.
                startBidding();
                break;
            }
            case 1: {
                // Ignored unless it is seat 0's turn and bidding is still open.
                if (this.currentPlayer != 0 || DoudizhuGame.bidCount == DoudizhuGame.playerCount || DoudizhuGame.highestBid == 3) {
                    break;
                }
                switch (n) {
                    case -6:
                    case -5:
                    case Canvas.KEY_NUM5: {
                        // Bids the value on the selected button, not its index.
                        makeBid(0, this.bidOptions[DoudizhuGame.selectedIndex][2]);
                        break;
                    }
                    case -4:
                    case Canvas.KEY_NUM6: {
                        // Cursor moves are clamped to the current button row.
                        DoudizhuGame.selectedIndex = (byte) Math.min(DoudizhuGame.selectedIndex + 1, this.bidOptions.length - 1);
                        break;
                    }
                    case -3:
                    case Canvas.KEY_NUM4: {
                        DoudizhuGame.selectedIndex = (byte) Math.max(DoudizhuGame.selectedIndex - 1, 0);
                        break;
                    }
                }
                this.idleTicks = 0;
                break;
            }
            case 2: {
                // Input is ignored once any hand is empty, while update settles the round.
                if (this.currentPlayer != 0 || findWinnerSeat() != -1) {
                    break;
                }
                DoudizhuGame.players[0].handleKey(n);
                this.idleTicks = 0;
                break;
            }
            case 3: {
                switch (n) {
                    // Exit key: leaves to canvas state 21 with quitToMenu true.
                    case -7: {
                        MainCanvas.setState((byte) 21);
                        this.quitToMenu = true;
                        break;
                    }
                    case -6:
                    case -5:
                    case Canvas.KEY_NUM5: {
                        // In free mode confirm starts another round at the same table on the next
                        // update; otherwise it leaves like the exit key but with quitToMenu false.
                        if (MainCanvas.freeMode) {
                            DoudizhuGame.pendingReload = true;
                            break;
                        }
                        MainCanvas.setState((byte) 21);
                        this.quitToMenu = false;
                        break;
                    }
                }
                break;
            }
            case 4: {
                switch (n) {
                    case -7:
                    case Canvas.KEY_STAR: {
                        // Back to trick play.
                        setPhase((byte) 2);
                        break;
                    }
                    case -6:
                    case -5:
                    case Canvas.KEY_NUM5: {
                        // Confirm resets seat 0's energy through Unit and then zeroes it.
                        DoudizhuGame.players[0].resetEnergy();
                        DoudizhuGame.players[0].energy = 0;
                        break;
                    }
                    case -1:
                    case Canvas.KEY_NUM2: {
                        DoudizhuGame.selectedIndex = (byte) Math.max(DoudizhuGame.selectedIndex - 1, 0);
                        break;
                    }
                    case -2:
                    case Canvas.KEY_NUM8: {
                        // One row per opponent, so the cursor stops at players.length - 2.
                        DoudizhuGame.selectedIndex = (byte) Math.min(DoudizhuGame.selectedIndex + 1, DoudizhuGame.players.length - 2);
                        break;
                    }
                }
                break;
            }
            case 5: {
                switch (n) {
                    case -7:
                    case -6:
                    case -5:
                    case Canvas.KEY_NUM5: {
                        // Any of these keys closes the message early; render also closes it after
                        // 31 frames.
                        setPhase((byte) 2);
                        break;
                    }
                }
                break;
            }
            case 6: {
                switch (n) {
                    case -7: {
                        setPhase((byte) 2);
                        // Leaving this view also frees image 78, the panel that drawResultScreen
                        // draws.
                        ImageLibrary.releaseImage(78);
                        break;
                    }
                }
                break;
            }
            case 7: {
                break;
            }
        }
    }

    /**
     * Queues one frame of draw calls: table background, bid and stake readout, the three-seat
     * bottom cards, the stake effect, the speech bubble, the overlay, the opponents and then the
     * layers for the current phase. It also advances several animations (stake, bubble timer,
     * overlay, deal and the phase 5 timeout), so it must be called once per frame.
     */
    public final void render() {
        // Background and desk images are picked by the canvas settings.
        final short[] array = { 2, 3, 4 };
        ImageLibrary.addImage(array[MainCanvas.backgroundIndex], 0, 0, 20, (byte) 0, 0);
        final short[] array2 = { 17, 18, 19 };
        ImageLibrary.addImage(array2[MainCanvas.deskIndex], 0, MainCanvas.screenHeight, 36, (byte) 0, 0);
        ImageLibrary.addImage(86, MainCanvas.screenWidth - 48, 0, 20, (byte) 0, 100);
        // The top-right panel shows highestBid and the shown stake, which may lag baseStake.
        drawNumber((byte) 63, DoudizhuGame.highestBid, MainCanvas.screenWidth - 20, 3, 0, 100, 20);
        drawNumber((byte) 63, DoudizhuGame.shownStake, MainCanvas.screenWidth - 20, 16, 0, 100, 20);
        // Only three-seat games show the bottom cards: faces of deck[51..53] once the landlord has
        // them, card backs before.
        if (DoudizhuGame.playerCount == 3) {
            ImageLibrary.addImage(42, 99, 0, 20, (byte) 0, 100);
            for (int i = 0; i < 3; ++i) {
                if (this.landlordChosen) {
                    drawCard(68 + i * 21, 1, DoudizhuGame.deck[i + 51], 100, 20);
                }
                else {
                    ImageLibrary.addImageRegion(13, 68 + i * 21 + 32, 1, 40, 0, 20, 28, 20, (byte) 0, 100);
                }
            }
        }
        final int n = MainCanvas.screenWidth - 22;
        final int n2 = 16;
        // Stake change effect: 9 frames, with puffs on frames 6..8 at small offsets; on the 9th
        // the shown stake catches up with baseStake.
        if (DoudizhuGame.stakeAnimating) {
            if (DoudizhuGame.stakeFrame > 5 && DoudizhuGame.stakeFrame < 9) {
                final byte[] array3 = { 0, -5, -4 };
                final byte[] array4 = { 0, -4, -5 };
                ImageLibrary.addImageFromBytes(28, n + array3[DoudizhuGame.stakeFrame - 6], n2 + array4[DoudizhuGame.stakeFrame - 6], DoudizhuGame.fogFrames[DoudizhuGame.stakeFrame - 6], 20, (byte) 0, 101);
            }
            if (++DoudizhuGame.stakeFrame == 9) {
                DoudizhuGame.stakeAnimating = false;
                DoudizhuGame.stakeFrame = 0;
                DoudizhuGame.shownStake = DoudizhuGame.baseStake;
            }
        }
        // The bubble is hidden while phase 5 is current or pending; messageTimer counts down once
        // per frame from the 10 set by showBubble.
        if (this.showBubbles && DoudizhuGame.phase != 5 && DoudizhuGame.nextPhase != 5 && DoudizhuGame.messageTimer > 0) {
            --DoudizhuGame.messageTimer;
            // Filled body first, then its outline on the same rectangle.
            ImageLibrary.addShape((byte) 0, DoudizhuGame.bubbleX, DoudizhuGame.bubbleY, DoudizhuGame.bubbleWidth, DoudizhuGame.bubbleHeight, 10, 10, true, 20, 11626764, 100);
            ImageLibrary.addShape((byte) 0, DoudizhuGame.bubbleX, DoudizhuGame.bubbleY, DoudizhuGame.bubbleWidth, DoudizhuGame.bubbleHeight, 10, 10, false, 20, 16773995, 100);
            int n5 = 0;
            int n6 = 0;
            // Tail placement by layout position: at the left edge for 1, above the middle for 2,
            // at the right edge for 3; bubbleAlign - 1 then indexes the three tail frames.
            switch (DoudizhuGame.bubbleAlign) {
                case 1: {
                    n5 = -4;
                    n6 = 5;
                    break;
                }
                case 2: {
                    n5 = DoudizhuGame.bubbleWidth / 2 - 4;
                    n6 = -4;
                    break;
                }
                case 3: {
                    n5 = DoudizhuGame.bubbleWidth;
                    n6 = 5;
                    break;
                }
            }
            ImageLibrary.addImageFromBytes(29, DoudizhuGame.bubbleX + n5, DoudizhuGame.bubbleY + n6, DoudizhuGame.bubbleTailFrames[DoudizhuGame.bubbleAlign - 1], 20, (byte) 0, 100);
            int n7 = 0;
            int n8 = 0;
            int min;
            // Wraps the message five characters per line; the do-while draws at least one line.
            // Example: a 7-character message draws characters 0..4 then 5..6, matching the two
            // lines showBubble sized.
            do {
                min = Math.min(n7 + 5, DoudizhuGame.messageLength);
                DoudizhuGame.messageSlice = DoudizhuGame.currentMessage.substring(n7, min);
                ImageLibrary.addText((byte) 4, DoudizhuGame.messageSlice, DoudizhuGame.bubbleX + 2, DoudizhuGame.bubbleY + n8 * DoudizhuGame.lineHeight + 2, 20, 16777215, 100);
                n7 = min;
                ++n8;
            } while (min < DoudizhuGame.messageLength);
        }
        // Plays the overlay, one frame per render call.
        if (this.overlayActive) {
            byte[] frameSeq = null;
            switch (this.overlayType) {
                case 2: {
                    frameSeq = new byte[] { 0, 1, 2 };
                    final byte[] frameDx = { 0, -4, 3 };
                    final byte[] frameDy = { 0, 13, 4 };
                    // Each frame is drawn around a point below the screen centre, nudged by
                    // frameDx and frameDy.
                    final byte b = frameSeq[this.overlayFrame];
                    final int n9 = MainCanvas.screenWidth / 2 - 33 + frameDx[this.overlayFrame];
                    final int n10 = MainCanvas.screenHeight / 2 + 40 + frameDy[this.overlayFrame];
                    // five bytes per part: frame index, x offset, y offset, (unused), transform
                    byte[] parts = null;
                    switch (b) {
                        case 0: {
                            parts = new byte[] { 1, 0, -36, 38, 0, 1, 36, -36, 2, 1, 1, 0, 0, 38, 2, 1, 36, 0, 2, 3, 5, 26, -67, 26, 1, 5, 4, -67, 48, 0, 5, 4, -45, 48, 2, 5, 26, -45, 26, 3, 6, 42, -51, 16, 0, 6, 58, -51, 0, 1, 6, 42, -35, 16, 2, 6, 58, -35, 0, 3 };
                            break;
                        }
                        case 1: {
                            parts = new byte[] { 0, 0, -40, 46, 0, 0, 40, -40, 6, 1, 0, 0, 0, 46, 2, 0, 40, 0, 6, 3, 2, 38, -65, 24, 0, 2, 62, -65, 0, 1, 2, 38, -41, 24, 2, 2, 62, -41, 0, 3, 3, 30, -81, 32, 1, 3, 6, -81, 56, 0, 3, 30, -57, 32, 3, 3, 6, -57, 56, 2, 7, 38, -33, 40, 0, 7, 46, -33, 32, 1, 7, 38, -25, 40, 2, 7, 46, -25, 32, 3 };
                            break;
                        }
                        case 2: {
                            parts = new byte[] { 7, 0, -40, 72, 0, 7, 8, -40, 64, 1, 7, 0, -32, 72, 2, 7, 8, -32, 64, 3, 2, 16, -24, 40, 0, 2, 40, -24, 16, 1, 2, 16, 0, 40, 2, 2, 40, 0, 16, 3, 4, 23, -13, 49, 1, 4, 15, -5, 57, 2, 4, 15, -13, 57, 0, 4, 23, -5, 49, 3, 3, 56, -32, 0, 3, 3, 56, -56, 0, 1, 3, 32, -56, 24, 0, 3, 32, -32, 24, 2 };
                            break;
                        }
                    }
                    // The loop steps by five, so each table's length must be a multiple of five;
                    // offsets are relative to the frame's anchor point n9, n10.
                    for (int k = 0; k < parts.length; k += 5) {
                        ImageLibrary.addImageFromShorts(23, n9 + parts[k + 1], n10 + parts[k + 2], DoudizhuGame.effectFrames[parts[k]], 36, parts[k + 4], 200);
                    }
                    break;
                }
            }
            // After the third frame the overlay switches itself off.
            if (++this.overlayFrame >= frameSeq.length) {
                this.overlayFrame = 0;
                this.overlayActive = false;
            }
        }
        // Opponents are drawn through Unit; seat 0's cards come from drawHands.
        for (int i = 1; i < DoudizhuGame.players.length; ++i) {
            DoudizhuGame.players[i].draw();
        }
        switch (DoudizhuGame.phase) {
            case 0: {
                drawSeatPanels(true);
                drawHands(true);
                // Cards shown in the deal: 51 for three seats (17 each), 100 for four (25 each);
                // the rest stay in the deck for the landlord.
                final int cardsToDeal = (DoudizhuGame.playerCount == 3) ? 51 : 100;
                // The pile shrinks as cards go out: one icon per 20 cards left, at least one,
                // stacked 2 px apart. Example: four seats at the start give 100 / 20 = 5 icons.
                for (int j = 0; j < Math.max(1, (cardsToDeal - this.dealTicks) / 20); ++j) {
                    drawDeckIcon(DoudizhuGame.deckPositions[4][0], MainCanvas.screenHeight - DoudizhuGame.deckPositions[4][1] - j * 2, 20);
                }
                // One card per frame flies to seat dealTicks % playerCount, the same round-robin
                // that setup step 3 used to fill the hands, so dealtCount ends equal to each
                // handSize.
                drawDeckIcon(DoudizhuGame.deckPositions[Unit.layouts[DoudizhuGame.playerCount - 3][this.dealTicks % DoudizhuGame.playerCount]][0], MainCanvas.screenHeight - DoudizhuGame.deckPositions[Unit.layouts[DoudizhuGame.playerCount - 3][this.dealTicks % DoudizhuGame.playerCount]][1], 10);
                ++DoudizhuGame.players[this.dealTicks % DoudizhuGame.playerCount].dealtCount;
                DoudizhuGame.players[this.dealTicks % DoudizhuGame.playerCount].layoutCards(DoudizhuGame.players[this.dealTicks % DoudizhuGame.playerCount].dealtCount);
                // When the last card is shown, bidding starts.
                if (++this.dealTicks >= cardsToDeal) {
                    this.startBidding();
                }
                break;
            }
            case 1: {
                drawSeatPanels(false);
                // Hands are not drawn while a switch to the dealing phase is pending.
                if (DoudizhuGame.nextPhase != 0) {
                    drawHands(false);
                }
                drawDeckIcon(DoudizhuGame.deckPositions[4][0], MainCanvas.screenHeight - DoudizhuGame.deckPositions[4][1], 20);
                // Buttons appear only on seat 0's turn, with no phase change pending, while
                // bidding is open; the marker goes under the button whose value matches the
                // selected one.
                if (this.currentPlayer == 0 && DoudizhuGame.nextPhase == 1 && DoudizhuGame.highestBid != 3 && DoudizhuGame.bidCount != DoudizhuGame.playerCount) {
                    for (int j = 0; j < this.bidOptions.length; ++j) {
                        final short buttonX = this.bidOptions[j][0];
                        final short buttonY = this.bidOptions[j][1];
                        final short optionBid = this.bidOptions[j][2];
                        final short selectedBid = this.bidOptions[DoudizhuGame.selectedIndex][2];
                        ImageLibrary.addImageRegion(7, buttonX, buttonY, 0, 0, 30, 19, 20, (byte) 0, 40);
                        drawBidLabel(buttonX + 5, buttonY + 4, optionBid, 40);
                        if (selectedBid == optionBid) {
                            ImageLibrary.addImage(16, buttonX, buttonY + 10, 20, (byte) 0, 40);
                        }
                    }
                }
                break;
            }
            case 2: {
                drawSeatPanels(false);
                drawHands(false);
                drawPlayedCards();
                break;
            }
            case 3: {
                drawSeatPanels(false);
                drawHands(false);
                drawPlayedCards();
                drawResultScreen(32, 91);
                break;
            }
            case 4: {
                drawSeatPanels(false);
                drawHands(false);
                drawPlayedCards();
                final int skillListX = MainCanvas.screenWidth / 2 - 40;
                final int skillListY = MainCanvas.screenHeight / 2 - 25;
                // One row per opponent, with the selected row pulled 10 px left; names come from
                // Unit.roleNames by each opponent's kind.
                for (int j = 0; j < DoudizhuGame.players.length - 1; ++j) {
                    ImageLibrary.addImage(83, skillListX - ((DoudizhuGame.selectedIndex == j) ? 10 : 0), skillListY + j * 25, 20, (byte) 0, 100);
                    ImageLibrary.addText((byte) 4, Unit.roleNames[DoudizhuGame.players[j + 1].kind], skillListX - ((DoudizhuGame.selectedIndex == j) ? 10 : 0) + 40, skillListY + j * 25 + 4, 17, 16777215, 100);
                }
                // Labels at the two bottom corners.
                ImageLibrary.addText((byte) 4, "\u4f7f\u7528", 2, MainCanvas.screenHeight - 2, 36, 0, 1);
                ImageLibrary.addText((byte) 4, "\u8fd4\u56de", MainCanvas.screenWidth - 2, MainCanvas.screenHeight - 2, 40, 0, 1);
                break;
            }
            case 5: {
                drawSeatPanels(false);
                drawHands(false);
                drawPlayedCards();
                final int n38 = MainCanvas.screenWidth / 2 - 65;
                final int n39 = MainCanvas.screenHeight / 2 - 28;
                ImageLibrary.addImage(84, n38, n39, 20, (byte) 0, 100);
                int n40 = 0;
                int n41 = 0;
                int min2;
                do {
                    // Wraps messageLine1 seven characters per line, 29 px apart.
                    min2 = Math.min(n40 + 7, this.messageLine1.length());
                    DoudizhuGame.messageSlice = this.messageLine1.substring(n40, min2);
                    ImageLibrary.addText((byte) 4, DoudizhuGame.messageSlice, n38 + 8, n39 + n41 * 29 + 29, 36, 16777215, 100);
                    n40 = min2;
                    ++n41;
                } while (min2 < this.messageLine1.length());
                drawCard(n38 + 60, n39 + 58, 0, 100, 36);
                // Returns to play on the 31st frame in this phase.
                if (++this.timeoutTicks > 30) {
                    this.timeoutTicks = 0;
                    setPhase((byte) 2);
                }
                break;
            }
            case 6: {
                drawSeatPanels(false);
                drawHands(false);
                drawPlayedCards();
                drawResultScreen(32, 91);
                break;
            }
            case 7: {
                // During setup only the pile is drawn.
                drawDeckIcon(DoudizhuGame.deckPositions[4][0], MainCanvas.screenHeight - DoudizhuGame.deckPositions[4][1], 20);
                break;
            }
        }
    }

    /**
     * Maps a card code to its rank index: codes 0..51 give code / 4, so each rank spans four
     * consecutive codes, 52 gives 13 and 53 gives 14. Example: code 17 has rank 4.
     */
    public static byte cardRank(final int n) {
        return (byte) ((n != 52) ? ((n == 53) ? 14 : (n / 4)) : 13);
    }

    /**
     * Draws every seat's cards; b true draws only the cards dealt so far. Seat 0's cards are
     * faces, raised 5 px when selected, and wrap to a second row after 20; other seats show backs
     * whose frame depends on their layout position, capped at 25 for seat 2 and 20 for the others.
     */
    private void drawHands(final boolean b) {
        for (int i = 0; i < DoudizhuGame.players.length; ++i) {
            byte b2 = b ? DoudizhuGame.players[i].dealtCount : DoudizhuGame.players[i].handSize;
            if (i != 0) {
                b2 = (byte) Math.min((i == 2) ? 25 : 20, b2);
            }
            for (int j = 0; j < b2; ++j) {
                if (i == 0) {
                    int n;
                    int n2;
                    int n3;
                    // Cards 20 and up use the second row origin and layer 14 instead of 15.
                    if (j >= 20) {
                        n = DoudizhuGame.players[i].secondRowX + DoudizhuGame.players[i].cardDx * (j - 20);
                        n2 = DoudizhuGame.players[i].secondRowY + DoudizhuGame.players[i].cardDy * (j - 20) - DoudizhuGame.players[i].hand[j][1] * 5;
                        n3 = 9 + ((i == 0) ? 5 : 0);
                    }
                    else {
                        n = DoudizhuGame.players[i].cardLeft + DoudizhuGame.players[i].cardDx * j;
                        n2 = DoudizhuGame.players[i].cardTop + DoudizhuGame.players[i].cardDy * j - DoudizhuGame.players[i].hand[j][1] * 5;
                        n3 = 10 + ((i == 0) ? 5 : 0);
                    }
                    drawCard(n, n2, DoudizhuGame.players[i].hand[j][0], n3, 36);
                    // The cursor arrow bobs 1 or 2 px, switching every two frames.
                    if (j == DoudizhuGame.players[i].cursor) {
                        ImageLibrary.addImage(79, n - 1 + 32, n2 - 28 - ((GameMIDlet.frameCount % 4 / 2 == 0) ? 1 : 2), 36, (byte) 0, n3);
                    }
                }
                else {
                    int n7 = 0;
                    switch (Unit.layouts[DoudizhuGame.playerCount - 3][i]) {
                        case 1: {
                            n7 = 0;
                            break;
                        }
                        case 2: {
                            // fan the top player's cards around the middle of the hand
                            final int n9 = j - b2 / 2;
                            // Buckets of three distances from the middle card pick frames 0..8,
                            // with frame 4 only for the middle card itself. Example: 17 cards put
                            // card 0 at -8 (frame 1), card 8 at 0 (frame 4) and card 16 at 8
                            // (frame 7). With the cap of 25 cards above, the distance stays within
                            // -12..12.
                            if (n9 >= -12 && n9 <= -10) {
                                n7 = 0;
                            }
                            else if (n9 >= -9 && n9 <= -7) {
                                n7 = 1;
                            }
                            else if (n9 >= -6 && n9 <= -4) {
                                n7 = 2;
                            }
                            else if (n9 >= -3 && n9 < 0) {
                                n7 = 3;
                            }
                            else if (n9 == 0) {
                                n7 = 4;
                            }
                            else if (n9 > 0 && n9 <= 3) {
                                n7 = 5;
                            }
                            else if (n9 >= 4 && n9 <= 6) {
                                n7 = 6;
                            }
                            else if (n9 >= 7 && n9 <= 9) {
                                n7 = 7;
                            }
                            else if (n9 >= 10 && n9 <= 12) {
                                n7 = 8;
                            }
                            else {
                                n7 = -1;
                            }
                            break;
                        }
                        case 3: {
                            n7 = 1;
                            break;
                        }
                    }
                    // Backs follow the seat's layout step; image 11 holds side backs and image 10
                    // the top fan.
                    final int n10 = DoudizhuGame.players[i].cardLeft + DoudizhuGame.players[i].cardDx * j;
                    final int n11 = DoudizhuGame.players[i].cardTop + DoudizhuGame.players[i].cardDy * j;
                    int b7 = 0;
                    short[] array = null;
                    switch (Unit.layouts[DoudizhuGame.playerCount - 3][i]) {
                        case 1:
                        case 3: {
                            b7 = 11;
                            array = DoudizhuGame.sideBackFrames[n7];
                            break;
                        }
                        case 2: {
                            b7 = 10;
                            array = DoudizhuGame.topBackFrames[n7];
                            break;
                        }
                    }
                    // The +32 is the same horizontal shift that drawCard and drawDeckIcon add.
                    ImageLibrary.addImageFromShorts(b7, n10 + 32, n11, array, 36, (byte) 0, 10);
                }
            }
        }
    }

    /**
     * Shows each acted seat's last play, or the pass marker when it played nothing; cards past the
     * 17th continue on a second row with a layer value one higher. The base layer per seat comes
     * from the table indexed by layout position.
     */
    private void drawPlayedCards() {
        final byte[] array = { 46, 42, 40, 44 };
        for (int i = 0; i < DoudizhuGame.players.length; ++i) {
            if (DoudizhuGame.players[i].acted) {
                final byte b = array[Unit.layouts[DoudizhuGame.playerCount - 3][i]];
                if (DoudizhuGame.players[i].playedCount != 0) {
                    for (int j = 0; j < DoudizhuGame.players[i].playedCount; ++j) {
                        int n2;
                        int n3;
                        int n4;
                        if (j >= 17) {
                            n2 = DoudizhuGame.players[i].playedSecondRowX + DoudizhuGame.players[i].playedDx * (j - 17);
                            n3 = DoudizhuGame.players[i].playedSecondRowY + 0 * (j - 17);
                            n4 = b + 1;
                        }
                        else {
                            n2 = DoudizhuGame.players[i].playedLeft + DoudizhuGame.players[i].playedDx * j;
                            n3 = DoudizhuGame.players[i].playedTop + j * 0;
                            n4 = b;
                        }
                        drawCard(n2, n3, DoudizhuGame.players[i].played[j], n4, 36);
                    }
                }
                else {
                    ImageLibrary.addImage(65, DoudizhuGame.passLabelPositions[Unit.layouts[DoudizhuGame.playerCount - 3][i]][0], MainCanvas.screenHeight - DoudizhuGame.passLabelPositions[Unit.layouts[DoudizhuGame.playerCount - 3][i]][1], 36, (byte) 0, b);
                }
            }
        }
    }

    /**
     * Deck back icon, shifted 32 px like the cards.
     */
    private static void drawDeckIcon(final int n, final int n2, final int n3) {
        ImageLibrary.addImage(12, n + 32, n2, 36, (byte) 0, n3);
    }

    /**
     * Draws card code n3 at (n, n2) on layer n4 with anchor n5. Jokers come from image 13 (53 at x
     * 0, 52 at x 20); other codes from the 20x28 grid in image 9, with column rank and row code %
     * 4. Example: code 17 uses x 80, y 28.
     */
    private static void drawCard(final int n, final int n2, final int n3, final int n4, final int n5) {
        switch (n3) {
            case 52:
            case 53: {
                ImageLibrary.addImageRegion(13, n + 32, n2, (53 - n3) * 20, 0, 20, 28, n5, (byte) 0, n4);
                break;
            }
            default: {
                ImageLibrary.addImageRegion(9, n + 32, n2, n3 / 4 * 20, n3 % 4 * 28, 20, 28, n5, (byte) 0, n4);
                break;
            }
        }
    }

    /**
     * Clears the raised flag of every held card.
     */
    public static void clearSelection(final Unit unit) {
        for (int i = 0; i < unit.handSize; ++i) {
            unit.hand[i][1] = 0;
        }
    }

    /**
     * Reorders a hand in place and then clears all selections, since only card codes are moved and
     * old flags would sit on the wrong cards. By code: an insertion sort, highest first, so ranks
     * descend with 53 and 52 in front. By groups: larger groups of one rank first, ties broken by
     * higher rank. Example: ranks 2, 5, 9, 5, 9, 5 become 5, 5, 5, 9, 9, 2.
     */
    public final void sortHand(final Unit unit) {
        if (this.sortByRank) {
            for (int i = 1; i < unit.handSize; ++i) {
                if (unit.hand[i][0] > unit.hand[i - 1][0]) {
                    final byte b = unit.hand[i][0];
                    int n;
                    for (n = i - 1; n >= 0 && b > unit.hand[n][0]; --n) {
                        unit.hand[n + 1][0] = unit.hand[n][0];
                    }
                    unit.hand[n + 1][0] = b;
                }
            }
        }
        else {
            // group cards by rank, larger groups first
            final byte[][] array = new byte[15][2];
            for (int j = 0; j < unit.handSize; ++j) {
                final byte rank = cardRank(unit.hand[j][0]);
                array[rank][0] = rank;
                ++array[rank][1];
            }
            // Insertion sort on the 15 bins by count, then rank; empty bins sink to the end and
            // are skipped below.
            for (int k = 1; k < array.length; ++k) {
                if (array[k][1] > array[k - 1][1] || (array[k][1] == array[k - 1][1] && array[k][0] > array[k - 1][0])) {
                    final byte[] array3 = array[k];
                    int n3;
                    for (n3 = k - 1; n3 >= 0 && (array3[1] > array[n3][1] || (array3[1] == array[n3][1] && array3[0] > array[n3][0])); --n3) {
                        array[n3 + 1] = array[n3];
                    }
                    array[n3 + 1] = array3;
                }
            }
            // Rebuilt into a fresh 33-slot array; rows past handSize stay zero.
            final byte[][] array4 = new byte[33][2];
            byte b2 = 0;
            for (int l = 0; l < array.length; ++l) {
                if (array[l][1] > 0) {
                    for (int n4 = 0; n4 < unit.handSize; ++n4) {
                        if (cardRank(unit.hand[n4][0]) == array[l][0]) {
                            array4[b2][0] = unit.hand[n4][0];
                            ++b2;
                        }
                    }
                }
            }
            unit.hand = array4;
        }
        clearSelection(unit);
    }

    /**
     * Returns the first n codes of array regrouped the way sortHand groups them, in a new 33-entry
     * array. Entries from n onward are 0, which is also a card code, so callers must keep using n.
     */
    public static byte[] sortCards(final byte[] array, final int n) {
        final byte[][] array2 = new byte[15][2];
        for (int i = 0; i < n; ++i) {
            final byte rank = cardRank(array[i]);
            array2[rank][0] = rank;
            ++array2[rank][1];
        }
        for (int j = 1; j < array2.length; ++j) {
            if (array2[j][1] > array2[j - 1][1] || (array2[j][1] == array2[j - 1][1] && array2[j][0] > array2[j - 1][0])) {
                final byte[] array4 = array2[j];
                int n3;
                for (n3 = j - 1; n3 >= 0 && (array4[1] > array2[n3][1] || (array4[1] == array2[n3][1] && array4[0] > array2[n3][0])); --n3) {
                    array2[n3 + 1] = array2[n3];
                }
                array2[n3 + 1] = array4;
            }
        }
        final byte[] sortedCards = new byte[33];
        byte b = 0;
        for (int k = 0; k < array2.length; ++k) {
            if (array2[k][1] > 0) {
                for (int l = 0; l < n; ++l) {
                    if (cardRank(array[l]) == array2[k][0]) {
                        sortedCards[b] = array[l];
                        ++b;
                    }
                }
            }
        }
        return sortedCards;
    }

    /**
     * Classifies a play from its per-rank counts (15 bins, as countRanks builds them) and returns
     * {type, key rank}, {2, rank, count} for a bomb, or {type, highest rank of the run, run
     * length} for runs; type 0 means not a valid play. Bombs are tested before any pattern that
     * the same cards could also fit. Types 10..14 exist only with three seats; a four-seat rocket
     * or any bomb sets showingBombEffect.
     */
    public final byte[] identifyHand(final byte[] array) {
        // The total is kept in a byte; the largest hand, 33 cards, fits.
        byte b = 0;
        for (int i = 0; i < array.length; ++i) {
            b += array[i];
        }
        final byte b2 = b;
        if (b2 == 0) {
            return new byte[] { 0 };
        }
        // Type 3: one card, keyed by its rank.
        if (b2 == 1) {
            int soloRank = 0;
            for (int j = 0; j < array.length; ++j) {
                if (array[j] == 1) {
                    soloRank = j;
                    break;
                }
            }
            return new byte[] { 3, (byte) soloRank };
        }
        // With three seats the two jokers together form a rocket (type 1) before the pair check;
        // otherwise type 4 needs both cards in one rank.
        if (b2 == 2) {
            if (DoudizhuGame.playerCount == 3) {
                final byte[] rocket = isRocket(array);
                if (rocket[0] == 1) {
                    return rocket;
                }
            }
            for (int k = 0; k < array.length; ++k) {
                if (array[k] == 2) {
                    return new byte[] { 4, (byte)k };
                }
            }
            return new byte[] { 0, 0 };
        }
        // Type 6: three cards of one rank.
        if (b2 == 3) {
            for (int l = 0; l < array.length; ++l) {
                if (array[l] == 3) {
                    return new byte[] { 6, (byte)l };
                }
            }
            return new byte[] { 0, 0 };
        }
        // With four seats a rocket takes all four jokers, each joker twice.
        if (b2 == 4 && DoudizhuGame.playerCount == 4) {
            final byte[] rocket = isRocket(array);
            if (rocket[0] == 1) {
                this.showingBombEffect = true;
                return rocket;
            }
        }
        byte[] array2;
        // Type 2: every card in one rank, at least four. Example: four cards of rank 6 give {2, 6,
        // 4}; with four seats up to eight of a rank are possible.
        if (b2 >= 4) {
            byte[] array3 = { 0, 0, 0 };
            for (int n = 0; n < array.length; ++n) {
                if (array[n] >= 4) {
                    array3 = new byte[] { 2, (byte)n, array[n] };
                    break;
                }
            }
            array2 = array3;
            if (array3[0] == 2 && array2[2] == b2) {
                this.showingBombEffect = true;
                return array2;
            }
        }
        byte n4;
        // Type 7: five cards as three of one rank (0..12) and two of another; the key is the
        // triple's rank.
        if (b2 == 5) {
            byte n2 = -1;
            byte n3 = -1;
            for (int n = 0; n < 13; ++n) {
                if (array[n] == 3) {
                    n2 = (byte)n;
                }
            }
            byte[] array3;
            if (n2 < 0) {
                array3 = new byte[] { 0, 0 };
            }
            else {
                for (n4 = 0; n4 < array.length; ++n4) {
                    if (array[n4] == 2) {
                        n3 = n4;
                    }
                }
                if (n3 < 0) {
                    array3 = new byte[] { 0, 0 };
                }
                else {
                    array3 = new byte[] { 7, n2 };
                }
            }
            array2 = array3;
            if (array3[0] == 7) {
                return array2;
            }
        }
        // Type 5: an even total of at least 6 as a run of at least three adjacent ranks below 12
        // holding exactly two each, with nothing else. Example: pairs of ranks 3, 4 and 5 give {5,
        // 5, 3}.
        if (b2 >= 6 && b2 % 2 == 0) {
            byte n5 = 0;
            byte n6 = 0;
            for (int n = 0; n < 12; ++n) {
                if (array[n] == 2) {
                    n6 = (byte)n;
                    ++n5;
                }
                else {
                    // The scan stops at the first gap after a run of three or more; a shorter run
                    // is dropped and counting restarts.
                    if (n5 >= 3) {
                        break;
                    }
                    if (n5 > 0) {
                        n5 = 0;
                    }
                }
            }
            byte[] array3;
            if (n5 >= 3) {
                array3 = new byte[] { 5, n6, n5 };
            }
            else {
                array3 = new byte[] { 0, n6, n5 };
            }
            array2 = array3;
            if (array3[0] == 5 && array2[2] << 1 == b2) {
                return array2;
            }
        }
        // Type 8: at least two adjacent triples below rank 12 and nothing else. Example: three
        // each of ranks 7 and 8 give {8, 8, 2}.
        if (b2 >= 6 && b2 % 3 == 0) {
            byte n7 = 0;
            byte n8 = 0;
            for (int n = 0; n < 12; ++n) {
                if (array[n] == 3) {
                    n8 = (byte)n;
                    ++n7;
                }
                else {
                    if (n7 >= 2) {
                        break;
                    }
                    if (n7 > 0) {
                        n7 = 0;
                    }
                }
            }
            byte[] array3;
            if (n7 >= 2) {
                array3 = new byte[] { 8, n8, n7 };
            }
            else {
                array3 = new byte[] { 0, n8, n7 };
            }
            array2 = array3;
            if (array3[0] == 8 && array2[2] * 3 == b2) {
                return array2;
            }
        }
        // Type 9: a run of at least two adjacent triples plus as many ranks holding exactly two,
        // five cards per triple. Example: triples at 4 and 5 with two pairs make 10 cards and give
        // {9, 5, 2}.
        if (b2 >= 10 && b2 % 5 == 0) {
            byte n9 = 0;
            byte n10 = 0;
            byte pairCount = 0;
            for (int n = 0; n < 12; ++n) {
                if (array[n] == 3) {
                    n10 = (byte)n;
                    ++n9;
                }
                else if (n9 > 1 || n9 > 0) {
                    break;
                }
            }
            byte[] array3;
            if (n9 == 0 || n9 == 1) {
                array3 = new byte[] { 0, 0, 0 };
            }
            else {
                for (n4 = 0; n4 < array.length; ++n4) {
                    if (array[n4] == 2) {
                        ++pairCount;
                    }
                }
                if (pairCount != n9) {
                    array3 = new byte[] { 0, 0, 0 };
                }
                else {
                    array3 = new byte[] { 9, n10, n9 };
                }
            }
            array2 = array3;
            if (array3[0] == 9 && array2[2] * 5 == b2) {
                return array2;
            }
        }
        // The remaining types are checked only with three seats.
        if (DoudizhuGame.playerCount == 3) {
            // Type 10: three of one rank plus one single card.
            if (b2 == 4) {
                byte b4 = -1;
                byte b5 = -1;
                for (int n = 0; n < 13; ++n) {
                    if (array[n] == 3) {
                        b4 = (byte)n;
                    }
                }
                byte[] array3;
                if (b4 < 0) {
                    array3 = new byte[] { 0, 0 };
                }
                else {
                    for (n4 = 0; n4 < array.length; ++n4) {
                        if (array[n4] == 1) {
                            b5 = n4;
                        }
                    }
                    if (b5 < 0) {
                        array3 = new byte[] { 0, 0 };
                    }
                    else {
                        array3 = new byte[] { 10, b4 };
                    }
                }
                array2 = array3;
                if (array3[0] == 10) {
                    return array2;
                }
            }
            // Type 11: a run of at least two adjacent triples plus as many single cards, four
            // cards per triple.
            if (b2 >= 8 && b2 % 4 == 0) {
                byte n11 = 0;
                byte n12 = 0;
                byte singleCount = 0;
                for (int n = 0; n < 12; ++n) {
                    if (array[n] == 3) {
                        n12 = (byte)n;
                        ++n11;
                    }
                    else if (n11 > 1 || n11 > 0) {
                        break;
                    }
                }
                byte[] array3;
                if (n11 == 0 || n11 == 1) {
                    array3 = new byte[] { 0, 0, 0 };
                }
                else {
                    for (n4 = 0; n4 < array.length; ++n4) {
                        if (array[n4] == 1) {
                            ++singleCount;
                        }
                    }
                    if (singleCount != n11) {
                        array3 = new byte[] { 0, 0, 0 };
                    }
                    else {
                        array3 = new byte[] { 11, n12, n11 };
                    }
                }
                array2 = array3;
                if (array3[0] == 11 && array2[2] << 2 == b2) {
                    return array2;
                }
            }
            // Type 12: at least five adjacent ranks below 12 with one card each and nothing else.
            // Example: one card each of ranks 0..4 gives {12, 4, 5}.
            if (b2 >= 5) {
                byte n13 = 0;
                byte n14 = 0;
                for (int n = 0; n < 12; ++n) {
                    if (array[n] == 1) {
                        n14 = (byte)n;
                        ++n13;
                    }
                    else {
                        if (n13 >= 5) {
                            break;
                        }
                        if (n13 > 0) {
                            n13 = 0;
                        }
                    }
                }
                byte[] array3;
                if (n13 >= 5) {
                    array3 = new byte[] { 12, n14, n13 };
                }
                else {
                    array3 = new byte[] { 0, n14, n13 };
                }
                array2 = array3;
                if (array3[0] == 12 && array2[2] == b2) {
                    return array2;
                }
            }
            // Type 13: four of a rank plus exactly two single cards.
            if (b2 == 6) {
                byte b6 = -1;
                byte n15 = 0;
                for (int n = 0; n < 13; ++n) {
                    if (array[n] == 4) {
                        b6 = (byte)n;
                    }
                }
                byte[] array3;
                if (b6 < 0) {
                    array3 = new byte[] { 0, 0 };
                }
                else {
                    for (n4 = 0; n4 < array.length; ++n4) {
                        if (array[n4] == 1) {
                            ++n15;
                        }
                    }
                    if (n15 != 2) {
                        array3 = new byte[] { 0, 0 };
                    }
                    else {
                        array3 = new byte[] { 13, b6 };
                    }
                }
                array2 = array3;
                if (array3[0] == 13) {
                    return array2;
                }
            }
            // Type 14: four of a rank plus exactly two ranks holding two each.
            if (b2 == 8) {
                byte b7 = -1;
                byte n16 = 0;
                for (int n = 0; n < 13; ++n) {
                    if (array[n] == 4) {
                        b7 = (byte)n;
                    }
                }
                byte[] array3;
                if (b7 < 0) {
                    array3 = new byte[] { 0, 0 };
                }
                else {
                    for (n4 = 0; n4 < array.length; ++n4) {
                        if (array[n4] == 2) {
                            ++n16;
                        }
                    }
                    if (n16 != 2) {
                        array3 = new byte[] { 0, 0 };
                    }
                    else {
                        array3 = new byte[] { 14, b7 };
                    }
                }
                array2 = array3;
                if (array3[0] == 14) {
                    return array2;
                }
            }
        }
        // Any other shape is not a valid play.
        return new byte[] { 0 };
    }

    /**
     * Counts the first b codes of array into 15 rank bins, with the same mapping as cardRank; the
     * result is the input identifyHand expects.
     */
    public static byte[] countRanks(final byte[] array, final byte b) {
        final byte[] array2 = new byte[15];
        for (int i = 0; i < b; ++i) {
            switch (array[i]) {
                case 52: {
                    ++array2[13];
                    break;
                }
                case 53: {
                    ++array2[14];
                    break;
                }
                default: {
                    ++array2[array[i] / 4];
                    break;
                }
            }
        }
        return array2;
    }

    /**
     * Tests the joker bins: one of each joker with three seats, two of each with four.
     * identifyHand calls it only at totals 2 and 4, so the jokers must be the whole play.
     */
    private static byte[] isRocket(final byte[] array) {
        if (DoudizhuGame.playerCount == 3) {
            if (array[13] == 1 && array[14] == 1) {
                return new byte[] { 1 };
            }
        }
        else if (array[13] == 2 && array[14] == 2) {
            return new byte[] { 1 };
        }
        return new byte[] { 0 };
    }

    /**
     * Plays the bomb animation, one step per call, until it clears showingBombEffect. Three
     * sprites at a quarter, half and three quarters of the width fall 15 px per call while bombY
     * is at most half the screen width; then the seven frames of array play at that height, and
     * the state resets and image 5 is released. Example: a width of 176 gives falling steps at y 0
     * to 75 and the frames at y 90.
     */
    public final void drawBombEffect() {
        final int[][] array = { { 102, 140, 30, 39 }, { 0, 0, 52, 37 }, { 52, 0, 80, 62 }, { 0, 37, 54, 66 }, { 54, 62, 62, 68 }, { 2, 104, 51, 52 }, { 53, 132, 47, 47 } };
        if (this.bombY <= MainCanvas.screenWidth / 2) {
            ImageLibrary.addImageFromInts(5, MainCanvas.screenWidth / 2, 0 + this.bombY, array[0], 3, (byte) 0, 200);
            ImageLibrary.addImageFromInts(5, MainCanvas.screenWidth / 2 / 2, 0 + this.bombY, array[0], 3, (byte) 0, 200);
            ImageLibrary.addImageFromInts(5, MainCanvas.screenWidth / 2 + MainCanvas.screenWidth / 2 / 2, 0 + this.bombY, array[0], 3, (byte) 0, 200);
            this.bombY += 15;
            return;
        }
        ImageLibrary.addImageFromInts(5, MainCanvas.screenWidth / 2, 0 + this.bombY, array[this.bombFrame], 3, (byte) 0, 200);
        ImageLibrary.addImageFromInts(5, MainCanvas.screenWidth / 2 / 2, 0 + this.bombY, array[this.bombFrame], 3, (byte) 0, 200);
        ImageLibrary.addImageFromInts(5, MainCanvas.screenWidth / 2 + MainCanvas.screenWidth / 2 / 2, 0 + this.bombY, array[this.bombFrame], 3, (byte) 0, 200);
        if (++this.bombFrame > array.length - 1) {
            this.bombY = 0;
            this.bombFrame = 0;
            ImageLibrary.releaseImage(5);
            this.showingBombEffect = false;
        }
    }

    /**
     * Marks seat n as the owner of the cards to beat; when the turn returns to it with no hand
     * empty, update clears the trick.
     */
    public final void setLeader(final int n) {
        this.lastLeader = (byte) n;
    }

    /**
     * Passes the turn to the next seat, wrapping to 0, and clears that seat's acted flag, cursor
     * and skill flag. It does nothing once bidding is over in phase 1, or once a hand is empty in
     * phase 2, so currentPlayer still points at the last seat to act while update settles things.
     */
    public final void advanceTurn() {
        switch (DoudizhuGame.phase) {
            case 1: {
                if (DoudizhuGame.bidCount != DoudizhuGame.playerCount && DoudizhuGame.highestBid != 3) {
                    break;
                }
                return;
            }
            case 2: {
                if (findWinnerSeat() != -1) {
                    return;
                }
                break;
            }
        }
        ++this.currentPlayer;
        if (this.currentPlayer >= DoudizhuGame.playerCount) {
            this.currentPlayer = 0;
        }
        DoudizhuGame.players[this.currentPlayer].acted = false;
        DoudizhuGame.players[this.currentPlayer].cursor = 0;
        DoudizhuGame.players[this.currentPlayer].skillUsed = false;
    }

    /**
     * Raises baseStake for a play classified by identifyHand. Bombs double it with three seats;
     * with four, bombs of 6 or 7 cards double it, 8 triple it and 4 or 5 leave it alone. Rockets
     * double it with three seats and triple it with four. Example: three seats, stake 2, a bomb
     * makes 4. Any change restarts the stake animation, after which render updates shownStake.
     */
    public final void updateStake(final byte[] array) {
        final short baseStake = DoudizhuGame.baseStake;
        if (array[0] == 2) {
            if (DoudizhuGame.playerCount == 3) {
                DoudizhuGame.baseStake <<= 1;
            }
            else {
                switch (array[2]) {
                    case 6:
                    case 7: {
                        DoudizhuGame.baseStake <<= 1;
                        break;
                    }
                    case 8: {
                        DoudizhuGame.baseStake *= 3;
                        break;
                    }
                }
            }
        }
        else if (array[0] == 1) {
            if (DoudizhuGame.playerCount == 3) {
                DoudizhuGame.baseStake <<= 1;
            }
            else {
                DoudizhuGame.baseStake *= 3;
            }
        }
        if (baseStake != DoudizhuGame.baseStake) {
            DoudizhuGame.stakeAnimating = true;
            DoudizhuGame.stakeFrame = 0;
        }
    }

    /**
     * One game tick: applies a pending reload and phase change, lets opponent panels take their
     * requested state, runs the current phase's logic and steps the opponents' animations. Bidding
     * and play act only when idleTicks reaches 5 and then reset it, so actions are at least five
     * ticks apart.
     */
    public final void update() {
        if (DoudizhuGame.pendingReload) {
            // Totals are carried across the rebuild through savedScores; tableRoles must have been
            // set by loadTable.
            for (int i = 0; i < DoudizhuGame.players.length; ++i) {
                DoudizhuGame.savedScores[i] = DoudizhuGame.players[i].totalScore;
            }
            DoudizhuGame.players = null;
            createPlayers(this.tableRoles);
            for (int j = 0; j < DoudizhuGame.players.length; ++j) {
                DoudizhuGame.players[j].totalScore = DoudizhuGame.savedScores[j];
            }
            newGame();
            DoudizhuGame.pendingReload = false;
        }
        // The phase switch requested by setPhase lands here, before any phase logic runs.
        if (DoudizhuGame.phase != DoudizhuGame.nextPhase) {
            DoudizhuGame.phase = DoudizhuGame.nextPhase;
        }
        for (int k = 1; k < DoudizhuGame.players.length; ++k) {
            // Panel content changes only when fully out (3), and shown or hidden only at either
            // end, so a panel never changes content while visible.
            if (DoudizhuGame.players[k].panelSlide == 3) {
                DoudizhuGame.players[k].countShown = DoudizhuGame.players[k].countRequested;
            }
            if (DoudizhuGame.players[k].panelSlide == 3 || DoudizhuGame.players[k].panelSlide == 0) {
                DoudizhuGame.players[k].panelShown = DoudizhuGame.players[k].panelRequested;
            }
        }
        switch (DoudizhuGame.phase) {
            case 1: {
                // After 5 idle ticks either the bidding is settled or the current seat's Unit
                // chooses a bid.
                if (this.idleTicks >= 5) {
                    boolean b;
                    if (DoudizhuGame.bidCount != DoudizhuGame.playerCount && DoudizhuGame.highestBid != 3) {
                        b = false;
                    }
                    else if (DoudizhuGame.highestBid == 0) {
                        newGame();
                        b = true;
                    }
                    else {
                        DoudizhuGame.highestBid = (byte) Math.max(1, DoudizhuGame.highestBid);
                        final byte highBidder = DoudizhuGame.highBidder;
                        // Camps follow seating from the landlord: the high bidder gets camp 0 and
                        // the next seats 1, 2 (and 3); with three seats the seat two after the
                        // landlord gets 3 instead of 2. Example: three seats, high bidder 1: seat
                        // 1 camp 0, seat 2 camp 1, seat 0 camp 3.
                        for (int l = 0; l < DoudizhuGame.playerCount; ++l) {
                            DoudizhuGame.players[(highBidder + l) % DoudizhuGame.playerCount].camp = (byte) l;
                        }
                        if (DoudizhuGame.playerCount == 3) {
                            DoudizhuGame.players[(highBidder + 2) % DoudizhuGame.playerCount].camp = 3;
                        }
                        // the landlord takes the bottom cards
                        final byte n = DoudizhuGame.highBidder;
                        // The extra cards follow the dealt ones in the deck: 3 from index 51 into
                        // hand slots 17..19 with three seats, 8 from index 100 into slots 25..32
                        // with four.
                        final int n2 = (DoudizhuGame.playerCount == 3) ? 3 : 8;
                        final int n3 = (DoudizhuGame.playerCount == 3) ? 17 : 25;
                        for (int n4 = 0; n4 < n2; ++n4) {
                            DoudizhuGame.players[n].hand[n3 + n4][0] = DoudizhuGame.deck[n3 * DoudizhuGame.playerCount + n4];
                            ++DoudizhuGame.players[n].handSize;
                        }
                        sortHand(DoudizhuGame.players[n]);
                        DoudizhuGame.players[DoudizhuGame.highBidder].layoutCards(DoudizhuGame.players[DoudizhuGame.highBidder].handSize);
                        // The landlord leads the first trick.
                        this.currentPlayer = DoudizhuGame.highBidder;
                        for (int n6 = 0; n6 < DoudizhuGame.players.length; ++n6) {
                            DoudizhuGame.players[n6].acted = false;
                            // Panels are asked to hide and switch to the card count; phase 2
                            // brings them back once all are out.
                            setSeatPanel(n6, 0, 1);
                        }
                        this.landlordChosen = true;
                        setPhase((byte) 2);
                        b = true;
                    }
                    if (b) {
                        return;
                    }
                    this.idleTicks = 0;
                    // chooseBid is called on the current seat's Unit, seat 0 included when no key
                    // has reset idleTicks.
                    DoudizhuGame.players[this.currentPlayer].chooseBid();
                    break;
                }
                ++this.idleTicks;
                break;
            }
            case 2: {
                boolean b = true;
                // When every opponent panel is fully out, all of them are asked to come back
                // showing card counts.
                for (int n7 = 0; n7 < DoudizhuGame.players.length; ++n7) {
                    if (n7 != 0 && DoudizhuGame.players[n7].panelSlide != 3) {
                        b = false;
                        break;
                    }
                }
                if (b) {
                    for (int n8 = 1; n8 < DoudizhuGame.players.length; ++n8) {
                        setSeatPanel(n8, 1, 1);
                    }
                }
                byte winnerSeat;
                // The turn is back with the seat that made the last play, so nobody beat it: the
                // table is cleared for a free lead.
                if ((winnerSeat = findWinnerSeat()) == -1 && this.currentPlayer == this.lastLeader) {
                    this.lastPlayed = null;
                    this.lastLeader = -1;
                    for (int n9 = 0; n9 < DoudizhuGame.players.length; ++n9) {
                        DoudizhuGame.players[n9].acted = false;
                        DoudizhuGame.players[n9].active = false;
                    }
                }
                if (this.idleTicks >= 5) {
                    // A hand is empty: settle the round.
                    if (winnerSeat != -1) {
                        // spring: the landlord won before anyone else played
                        b = true;
                        // Checked as: camp 0 holds no cards and every other seat's turnCount is 0;
                        // the stake then doubles and is shown at once, skipping the animation.
                        for (int n10 = 0; n10 < DoudizhuGame.players.length; ++n10) {
                            if (DoudizhuGame.players[n10].camp == 0) {
                                if (DoudizhuGame.players[n10].handSize != 0) {
                                    b = false;
                                    break;
                                }
                            }
                            else if (DoudizhuGame.players[n10].turnCount > 0) {
                                b = false;
                                break;
                            }
                        }
                        if (b) {
                            DoudizhuGame.shownStake = DoudizhuGame.baseStake <<= 1;
                        }
                        b = false;
                        // Second doubling: the landlord still holds cards after a single turn and
                        // some other seat has emptied its hand.
                        final byte free = Unit.findLandlordSeat();
                        if (DoudizhuGame.players[free].handSize > 0 && DoudizhuGame.players[free].turnCount == 1) {
                            for (int n13 = 1; n13 < DoudizhuGame.playerCount; ++n13) {
                                if (DoudizhuGame.players[(free + n13) % DoudizhuGame.playerCount].handSize == 0) {
                                    b = true;
                                    break;
                                }
                            }
                        }
                        if (b) {
                            DoudizhuGame.shownStake = DoudizhuGame.baseStake <<= 1;
                        }
                        final byte winner = winnerSeat;
                        final byte landlord = Unit.findLandlordSeat();
                        // Zero-sum scoring from baseStake times highestBid: each other seat gets
                        // or pays that amount and the landlord takes the opposite times
                        // playerCount - 1. Example: three seats, stake 2, bid 3: the landlord wins
                        // 12 and each other seat loses 6.
                        if (winner == landlord) {
                            DoudizhuGame.players[landlord].roundScore = DoudizhuGame.baseStake * DoudizhuGame.highestBid * (DoudizhuGame.playerCount - 1);
                            DoudizhuGame.players[landlord].totalScore += DoudizhuGame.players[landlord].roundScore;
                            for (int n16 = 1; n16 < DoudizhuGame.playerCount; ++n16) {
                                DoudizhuGame.players[(landlord + n16) % DoudizhuGame.playerCount].roundScore = -DoudizhuGame.baseStake * DoudizhuGame.highestBid;
                                DoudizhuGame.players[(landlord + n16) % DoudizhuGame.playerCount].totalScore += DoudizhuGame.players[(landlord + n16) % DoudizhuGame.playerCount].roundScore;
                            }
                        }
                        else {
                            DoudizhuGame.players[landlord].roundScore = -DoudizhuGame.baseStake * DoudizhuGame.highestBid * (DoudizhuGame.playerCount - 1);
                            DoudizhuGame.players[landlord].totalScore += DoudizhuGame.players[landlord].roundScore;
                            for (int n17 = 1; n17 < DoudizhuGame.playerCount; ++n17) {
                                DoudizhuGame.players[(landlord + n17) % DoudizhuGame.playerCount].roundScore = DoudizhuGame.baseStake * DoudizhuGame.highestBid;
                                DoudizhuGame.players[(landlord + n17) % DoudizhuGame.playerCount].totalScore += DoudizhuGame.players[(landlord + n17) % DoudizhuGame.playerCount].roundScore;
                            }
                        }
                        // Free mode saves only seat 0: its total into entry 1 and one of entries
                        // 2..5 by camp 0 or not and positive round score or not, in the row for
                        // its kind.
                        if (MainCanvas.freeMode) {
                            if (DoudizhuGame.playerCount == 3) {
                                DoudizhuGame.threePlayerStats[DoudizhuGame.players[0].kind][1] = (short) DoudizhuGame.players[0].totalScore;
                                if (DoudizhuGame.players[0].camp == 0) {
                                    if (DoudizhuGame.players[0].roundScore > 0) {
                                        ++DoudizhuGame.threePlayerStats[DoudizhuGame.players[0].kind][2];
                                    }
                                    else {
                                        ++DoudizhuGame.threePlayerStats[DoudizhuGame.players[0].kind][3];
                                    }
                                }
                                else if (DoudizhuGame.players[0].roundScore > 0) {
                                    ++DoudizhuGame.threePlayerStats[DoudizhuGame.players[0].kind][4];
                                }
                                else {
                                    ++DoudizhuGame.threePlayerStats[DoudizhuGame.players[0].kind][5];
                                }
                            }
                            else {
                                DoudizhuGame.fourPlayerStats[DoudizhuGame.players[0].kind][1] = (short) DoudizhuGame.players[0].totalScore;
                                if (DoudizhuGame.players[0].camp == 0) {
                                    if (DoudizhuGame.players[0].roundScore > 0) {
                                        ++DoudizhuGame.fourPlayerStats[DoudizhuGame.players[0].kind][2];
                                    }
                                    else {
                                        ++DoudizhuGame.fourPlayerStats[DoudizhuGame.players[0].kind][3];
                                    }
                                }
                                else if (DoudizhuGame.players[0].roundScore > 0) {
                                    ++DoudizhuGame.fourPlayerStats[DoudizhuGame.players[0].kind][4];
                                }
                                else {
                                    ++DoudizhuGame.fourPlayerStats[DoudizhuGame.players[0].kind][5];
                                }
                            }
                        }
                        else if (DoudizhuGame.playerCount == 3) {
                            for (int n18 = 0; n18 < DoudizhuGame.players.length; ++n18) {
                                DoudizhuGame.threePlayerRecords[DoudizhuGame.players[0].kind][n18 + 8] = (short) DoudizhuGame.players[n18].totalScore;
                            }
                        }
                        else {
                            for (int n19 = 0; n19 < DoudizhuGame.players.length; ++n19) {
                                DoudizhuGame.fourPlayerRecords[DoudizhuGame.players[0].kind][n19 + 8] = (short) DoudizhuGame.players[n19].totalScore;
                            }
                        }
                        // Shows the result; handleKey decides what follows.
                        setPhase((byte) 3);
                        return;
                    }
                    this.idleTicks = 0;
                    // The current seat plays through its Unit; as in bidding, this includes seat 0
                    // when idleTicks was not reset.
                    DoudizhuGame.players[this.currentPlayer].play();
                    break;
                }
                ++this.idleTicks;
                break;
            }
            case 7: {
                // Setup runs one step per tick, using selectedIndex as the step counter.
                switch (DoudizhuGame.selectedIndex) {
                    case 0: {
                        int pending;
                        // Every branch below sets pending to 0, so step 0 moves to step 1 on its
                        // first tick.
                        if (!MainCanvas.freeMode && DoudizhuGame.tauntPending != 0) {
                            switch (DoudizhuGame.players[0].skillId) {
                                case 0:
                                    pending = 0;
                                    break;
                                case 1:
                                    switch (DoudizhuGame.players[2].skillId) {
                                        case 9:
                                            pending = 0;
                                            break;
                                        default:
                                            pending = 0;
                                            break;
                                    }
                                    break;
                                case 2:
                                    switch (DoudizhuGame.players[2].skillId) {
                                        case 5:
                                            pending = 0;
                                            break;
                                        case 8:
                                            pending = 0;
                                            break;
                                        default:
                                            pending = 0;
                                            break;
                                    }
                                    break;
                                case 3:
                                    switch (DoudizhuGame.players[2].skillId) {
                                        case 6:
                                            pending = 0;
                                            break;
                                        default:
                                            pending = 0;
                                            break;
                                    }
                                    break;
                                case 4:
                                    switch (DoudizhuGame.players[2].skillId) {
                                        case 6:
                                            pending = 0;
                                            break;
                                        case 8:
                                            pending = 0;
                                            break;
                                        default:
                                            pending = 0;
                                            break;
                                    }
                                    break;
                                case 5:
                                    switch (DoudizhuGame.players[2].skillId) {
                                        case 2:
                                            pending = 0;
                                            break;
                                        default:
                                            pending = 0;
                                            break;
                                    }
                                    break;
                                case 6:
                                    switch (DoudizhuGame.players[2].skillId) {
                                        case 3:
                                            pending = 0;
                                            break;
                                        case 4:
                                            pending = 0;
                                            break;
                                        case 8:
                                            pending = 0;
                                            break;
                                        case 9:
                                            pending = 0;
                                            break;
                                        default:
                                            pending = 0;
                                            break;
                                    }
                                    break;
                                case 7:
                                    pending = 0;
                                    break;
                                case 8:
                                    switch (DoudizhuGame.players[2].skillId) {
                                        case 2:
                                            pending = 0;
                                            break;
                                        case 4:
                                            pending = 0;
                                            break;
                                        case 6:
                                            pending = 0;
                                            break;
                                        default:
                                            pending = 0;
                                            break;
                                    }
                                    break;
                                case 9:
                                    switch (DoudizhuGame.players[2].skillId) {
                                        case 1:
                                            pending = 0;
                                            break;
                                        case 6:
                                            pending = 0;
                                            break;
                                        default:
                                            pending = 0;
                                            break;
                                    }
                                    break;
                                default:
                                    pending = 0;
                                    break;
                            }
                        }
                        else {
                            pending = 0;
                        }
                        if (pending == 0) {
                            DoudizhuGame.selectedIndex = 1;
                        }
                        break;
                    }
                    case 1: {
                        // Story mode shows the taunt for storyStage once per table (storyStage
                        // must be below 10), then clears the flag in the record row indexed by
                        // seat 0's skillId.
                        if (!MainCanvas.freeMode && DoudizhuGame.tauntPending == 1) {
                            MainCanvas.showDialog(this.taunts[DoudizhuGame.storyStage], DoudizhuGame.players[2].skillId);
                            DoudizhuGame.tauntPending = 0;
                            if (DoudizhuGame.playerCount == 3) {
                                DoudizhuGame.threePlayerRecords[DoudizhuGame.players[0].skillId][11] = DoudizhuGame.tauntPending;
                            }
                            else {
                                DoudizhuGame.fourPlayerRecords[DoudizhuGame.players[0].skillId][12] = DoudizhuGame.tauntPending;
                            }
                        }
                        DoudizhuGame.selectedIndex = 2;
                        break;
                    }
                    case 2: {
                        DoudizhuGame.selectedIndex = 3;
                        break;
                    }
                    case 3: {
                        // deal everything except the landlord's extra cards
                        final int keptCount = (DoudizhuGame.playerCount == 3) ? 3 : 8;
                        // Round-robin: card i goes to seat i % playerCount at slot i /
                        // playerCount. Example: with four seats card 9 goes to seat 1, slot 2.
                        // Hands are full before phase 0 animates dealtCount up to the same counts.
                        for (int cardIndex = 0; cardIndex < DoudizhuGame.deck.length - keptCount; ++cardIndex) {
                            DoudizhuGame.players[cardIndex % DoudizhuGame.playerCount].hand[cardIndex / DoudizhuGame.playerCount][0] = DoudizhuGame.deck[cardIndex];
                            ++DoudizhuGame.players[cardIndex % DoudizhuGame.playerCount].handSize;
                        }
                        // The deal animation starts next tick.
                        setPhase((byte) 0);
                        break;
                    }
                }
                break;
            }
        }
        // Opponent animations advance every tick, whatever the phase.
        for (int n23 = 1; n23 < DoudizhuGame.players.length; ++n23) {
            DoudizhuGame.players[n23].updateAnimation();
        }
    }

    /**
     * Draws the results panel at fixed coordinates: a row per seat, 21 px apart, with role name,
     * round score and total, both numbers right-aligned. Seat 0 and, outside free mode, seat 2 get
     * their own name colour. The left label appears only in phase 3, where confirm works; the
     * right one in both result phases.
     */
    private static void drawResultScreen(final int n, final int n2) {
        ImageLibrary.addImage(78, 32, 91, 20, (byte) 0, 200);
        for (int i = 0; i < DoudizhuGame.players.length; ++i) {
            int n3 = 0;
            if (i == 0) {
                n3 = 255;
            }
            else if (i == 2 && !MainCanvas.freeMode) {
                n3 = 16711680;
            }
            ImageLibrary.addText((byte) 4, Unit.roleNames[DoudizhuGame.players[i].kind], 38, 139 + i * 21, 20, n3, 200);
            drawNumber((byte) 63, DoudizhuGame.players[i].roundScore, 137, 141 + i * 21, 1, 200, 24);
            drawNumber((byte) 63, DoudizhuGame.players[i].totalScore, 197, 141 + i * 21, 1, 200, 24);
        }
        if (DoudizhuGame.phase == 3) {
            ImageLibrary.addText((byte) 4, "\u7ee7\u7eed", 2, MainCanvas.screenHeight - 2, 36, 0, 200);
        }
        ImageLibrary.addText((byte) 4, "\u9000\u51fa", MainCanvas.screenWidth - 2, MainCanvas.screenHeight - 2, 40, 0, 200);
    }

    /**
     * First seat with an empty hand, lowest seat first, or -1 while every seat holds cards.
     */
    private static byte findWinnerSeat() {
        for (int i = 0; i < DoudizhuGame.players.length; ++i) {
            if (DoudizhuGame.players[i].handSize == 0) {
                return (byte) i;
            }
        }
        return -1;
    }

    /**
     * Schedules a phase change for the next update and resets the shared cursor, so no index from
     * the old phase carries into the new one.
     */
    public static void setPhase(final byte nextPhase) {
        DoudizhuGame.nextPhase = nextPhase;
        DoudizhuGame.selectedIndex = 0;
    }

    /**
     * Draws integer n with the digit strip of image 63 at (n2, n3), n4 px between digits, on layer
     * n5. Anchor 20 draws left to right from n2 with the minus one cell left of it; anchor 24
     * draws right to left ending at n2 with the minus after the last digit; other anchors draw
     * nothing. Example: -35 with anchor 20 puts the minus one cell left of n2, then 3 and 5.
     */
    private static void drawNumber(final byte b, int n, int n2, final int n3, final int n4, final int n5, final int n6) {
        int i = 1;
        if (n < 0) {
            i = 0;
            n = Math.abs(n);
        }
        int n8 = 0;
        final int[] array = new int[10];
        // Digits are stored least significant first; the do-while gives 0 one digit.
        do {
            array[n8] = n % 10;
            n /= 10;
            n8++;
        } while (n > 0);
        // the strip holds ten digits followed by a minus sign
        final int n9 = ImageLibrary.getImage(63).getWidth() / 11;
        final int height = ImageLibrary.getImage(63).getHeight();
        switch (n6) {
            case 20: {
                if (i == 0) {
                    ImageLibrary.addImageRegion(63, n2 - n9, n3, n9 * 10, 0, n9, height, n6, (byte) 0, n5);
                }
                for (int k = n8 - 1; k >= 0; --k) {
                    ImageLibrary.addImageRegion(63, n2, n3, array[k] * n9, 0, n9, height, n6, (byte) 0, n5);
                    n2 += n4 + n9;
                }
                return;
            }
            case 24: {
                for (int k = 0; k <= n8 - 1; ++k) {
                    ImageLibrary.addImageRegion(63, n2, n3, array[k] * n9, 0, n9, height, n6, (byte) 0, n5);
                    n2 -= n4 + n9;
                }
                if (i == 0) {
                    ImageLibrary.addImageRegion(63, n2, n3, n9 * 10, 0, n9, height, n6, (byte) 0, n5);
                }
                break;
            }
        }
    }

    /**
     * Starts the three-frame overlay from frame 0 for any argument except -1 and starts music;
     * every branch of the switch makes the same call.
     */
    public final void showOverlay(final int overlayType) {
        if (overlayType != -1) {
            this.overlayActive = true;
            this.overlayFrame = 0;
            this.overlayType = 2;
            switch (overlayType) {
                case 5: {
                    BackgroundMusic.playMusic();
                    break;
                }
                case 6: {
                    BackgroundMusic.playMusic();
                    break;
                }
                default: {
                    BackgroundMusic.playMusic();
                    break;
                }
            }
        }
    }

    /**
     * Opens a speech bubble for an opponent for 10 frames, sized for five characters per line and
     * placed by the seat's layout position; seat 0 is ignored. Example: 7 characters give (7 + 4)
     * / 5 = 2 lines.
     */
    static void showBubble(final String currentMessage, final Unit unit) {
        if (unit.seat == 0) {
            return;
        }
        DoudizhuGame.currentMessage = currentMessage;
        DoudizhuGame.messageLength = currentMessage.length();
        DoudizhuGame.messageTimer = 10;
        DoudizhuGame.lineHeight = MainCanvas.smallFont.getHeight() + 1;
        // Width uses a fixed reference character's width for up to five characters, plus 4 px
        // padding.
        DoudizhuGame.bubbleWidth = Math.min(DoudizhuGame.messageLength, 5) * MainCanvas.smallFont.charWidth('\u5b57') + 4;
        DoudizhuGame.bubbleHeight = (DoudizhuGame.messageLength + 5 - 1) / 5 * DoudizhuGame.lineHeight + 2;
        DoudizhuGame.bubbleAlign = Unit.layouts[DoudizhuGame.playerCount - 3][unit.seat];
        switch (DoudizhuGame.bubbleAlign) {
            case 1: {
                DoudizhuGame.bubbleX = 40;
                DoudizhuGame.bubbleY = MainCanvas.screenHeight - 95;
                break;
            }
            case 2: {
                // The top bubble is centred on x 88; the right one ends at x 130.
                DoudizhuGame.bubbleX = 88 - DoudizhuGame.bubbleWidth / 2;
                DoudizhuGame.bubbleY = MainCanvas.screenHeight - 135;
                break;
            }
            case 3: {
                DoudizhuGame.bubbleX = 130 - DoudizhuGame.bubbleWidth;
                DoudizhuGame.bubbleY = MainCanvas.screenHeight - 95;
                break;
            }
        }
    }

    /**
     * Loads table n2 for n seats into live state: b picks the free-mode stats row, otherwise the
     * story record row, which also sets storyStage, tauntPending and scoreBuffer. It then picks
     * roles through the canvas and builds players, so playerCount must already equal n. Totals
     * come from entry 1 for seat 0 alone in free mode, or from entries 8 onward per seat in story
     * mode.
     */
    public final void loadTable(final boolean b, final int n, final int n2) {
        short[] array2;
        if (b) {
            if (n == 3) {
                array2 = DoudizhuGame.threePlayerStats[n2];
            }
            else {
                array2 = DoudizhuGame.fourPlayerStats[n2];
            }
        }
        else {
            short[] array;
            if (n == 3) {
                array = DoudizhuGame.threePlayerRecords[n2];
            }
            else {
                array = DoudizhuGame.fourPlayerRecords[n2];
            }
            array2 = array;
            DoudizhuGame.storyStage = (byte) array[1];
            DoudizhuGame.tauntPending = (byte) array[(n == 3) ? 11 : 12];
            for (int i = 0; i < 6; ++i) {
                DoudizhuGame.scoreBuffer[i] = array[i + 2];
            }
        }
        this.tableRoles = this.screen.pickTableRoles(n2);
        createPlayers(this.tableRoles);
        if (b) {
            DoudizhuGame.players[0].totalScore = array2[1];
        }
        else {
            for (int j = 0; j < DoudizhuGame.players.length; ++j) {
                DoudizhuGame.players[j].totalScore = array2[j + 8];
            }
        }
    }

    /**
     * Opens or creates the DDZ store; on failure the exception is printed and recordStore keeps
     * its old value.
     */
    private void loadRecordsStore() {
        try {
            this.recordStore = RecordStore.openRecordStore("DDZ", true);
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Rewrites the store as one record: closes and deletes it, reopens it empty and adds the four
     * tables as shorts in row order followed by the introShown byte, 148 shorts plus one byte, 297
     * bytes. As the first record of a new store it gets id 1, which loadRecords reads. Each step
     * catches and prints its own exceptions.
     */
    public final void saveRecords() {
        try {
            this.recordStore.closeRecordStore();
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
        try {
            RecordStore.deleteRecordStore("DDZ");
        }
        catch (Exception ex2) {
            ex2.printStackTrace();
        }
        this.loadRecordsStore();
        try {
            final ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
            final DataOutputStream dataOutputStream = new DataOutputStream(byteArrayOutputStream);
            for (int i = 0; i < DoudizhuGame.threePlayerRecords.length; ++i) {
                for (int j = 0; j < DoudizhuGame.threePlayerRecords[i].length; ++j) {
                    dataOutputStream.writeShort(DoudizhuGame.threePlayerRecords[i][j]);
                }
            }
            for (int k = 0; k < DoudizhuGame.fourPlayerRecords.length; ++k) {
                for (int l = 0; l < DoudizhuGame.fourPlayerRecords[k].length; ++l) {
                    dataOutputStream.writeShort(DoudizhuGame.fourPlayerRecords[k][l]);
                }
            }
            for (int n = 0; n < DoudizhuGame.threePlayerStats.length; ++n) {
                for (int n2 = 0; n2 < DoudizhuGame.threePlayerStats[n].length; ++n2) {
                    dataOutputStream.writeShort(DoudizhuGame.threePlayerStats[n][n2]);
                }
            }
            for (int n3 = 0; n3 < DoudizhuGame.fourPlayerStats.length; ++n3) {
                for (int n4 = 0; n4 < DoudizhuGame.fourPlayerStats[n3].length; ++n4) {
                    dataOutputStream.writeShort(DoudizhuGame.fourPlayerStats[n3][n4]);
                }
            }
            dataOutputStream.writeByte(MainCanvas.introShown);
            final byte[] byteArray = byteArrayOutputStream.toByteArray();
            byteArrayOutputStream.close();
            dataOutputStream.close();
            this.recordStore.addRecord(byteArray, 0, byteArray.length);
            this.recordStore.closeRecordStore();
        }
        catch (Exception ex3) {
            ex3.printStackTrace();
        }
    }

    /**
     * Reads record 1 back in the order saveRecords wrote it and returns true. Any failure, such as
     * a store with no record yet, closes the store and returns false; tables read before the
     * failure keep the values already read.
     */
    public final boolean loadRecords() {
        this.loadRecordsStore();
        try {
            final ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(this.recordStore.getRecord(1));
            final DataInputStream dataInputStream = new DataInputStream(byteArrayInputStream);
            for (int i = 0; i < DoudizhuGame.threePlayerRecords.length; ++i) {
                for (int j = 0; j < DoudizhuGame.threePlayerRecords[i].length; ++j) {
                    DoudizhuGame.threePlayerRecords[i][j] = dataInputStream.readShort();
                }
            }
            for (int k = 0; k < DoudizhuGame.fourPlayerRecords.length; ++k) {
                for (int l = 0; l < DoudizhuGame.fourPlayerRecords[k].length; ++l) {
                    DoudizhuGame.fourPlayerRecords[k][l] = dataInputStream.readShort();
                }
            }
            for (int n = 0; n < DoudizhuGame.threePlayerStats.length; ++n) {
                for (int n2 = 0; n2 < DoudizhuGame.threePlayerStats[n].length; ++n2) {
                    DoudizhuGame.threePlayerStats[n][n2] = dataInputStream.readShort();
                }
            }
            for (int n3 = 0; n3 < DoudizhuGame.fourPlayerStats.length; ++n3) {
                for (int n4 = 0; n4 < DoudizhuGame.fourPlayerStats[n3].length; ++n4) {
                    DoudizhuGame.fourPlayerStats[n3][n4] = dataInputStream.readShort();
                }
            }
            MainCanvas.introShown = dataInputStream.readByte();
            byteArrayInputStream.close();
            dataInputStream.close();
            this.recordStore.closeRecordStore();
            return true;
        }
        catch (Exception ex) {
            try {
                this.recordStore.closeRecordStore();
            }
            catch (Exception ex2) {}
            ex.printStackTrace();
            return false;
        }
    }
}
