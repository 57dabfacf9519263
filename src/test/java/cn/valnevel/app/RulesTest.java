/*
 * Rule tests that call DoudizhuGame and Unit directly: identifyHand on rank tallies, plays against
 * a forced last play, the end of bidding and of a round through update(), AI meld choice, and a
 * save and reload of the records. identifyHand returns the type code first and then type-specific
 * values; for example a single 7 gives [3, 7] and four 5s give [2, 5, 4], so whole arrays are
 * compared as strings. Each test calls start first because the results differ between three and
 * four players.
 */
package cn.valnevel.app;

import static org.junit.Assert.*;

import java.lang.reflect.Method;
import java.util.Arrays;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

/** The rules of play: hand types, which play beats which, the end of bidding, spring doubling, records. */
public class RulesTest extends GameTestBase {

    /** Rank tally of the given ranks (0 = 3 ... 12 = 2, 13 small joker, 14 big joker). */
    private static byte[] ranks(int... r) {
        // There are 15 counters, one per rank including both jokers; a repeated rank adds to its
        // counter, so ranks(5,5,5,5) has 4 at index 5.
        byte[] t = new byte[15];
        for (int x : r) {
            t[x]++;
        }
        return t;
    }

    private String type(int... r) {
        return Arrays.toString(game.identifyHand(ranks(r)));
    }

    @Test
    public void identifyHandNamesEachTypeWithThreePlayers() throws Exception {
        start(3, false, 2);
        assertEquals("[1]", type(13, 14));
        assertEquals("[2, 5, 4]", type(5, 5, 5, 5));
        assertEquals("[3, 7]", type(7));
        assertEquals("[4, 2]", type(2, 2));
        // A pair chain of ranks 2 to 4 gives its top rank 4 and its length 3; the plane types
        // further down likewise give top rank 4 and 2 triples.
        assertEquals("[5, 4, 3]", type(2, 2, 3, 3, 4, 4));
        assertEquals("[6, 9]", type(9, 9, 9));
        assertEquals("[7, 9]", type(9, 9, 9, 1, 1));
        assertEquals("[8, 4, 2]", type(3, 3, 3, 4, 4, 4));
        assertEquals("[9, 4, 2]", type(3, 3, 3, 4, 4, 4, 0, 0, 8, 8));
        assertEquals("[10, 9]", type(9, 9, 9, 1));
        assertEquals("[11, 4, 2]", type(3, 3, 3, 4, 4, 4, 0, 8));
        // A straight of ranks 2 to 6 gives its top rank 6 and its length 5.
        assertEquals("[12, 6, 5]", type(2, 3, 4, 5, 6));
        assertEquals("[13, 6]", type(6, 6, 6, 6, 0, 9));
        assertEquals("[14, 6]", type(6, 6, 6, 6, 0, 0, 9, 9));
    }

    @Test
    public void identifyHandRefusesInvalidHands() throws Exception {
        start(3, false, 2);
        // The rejected sets are: two different singles, a pair with a single, a four-card run, a
        // run that reaches rank 12, four with one kicker, a chain of only two pairs, and triples
        // that are not consecutive.
        for (int[] bad : new int[][]{{2, 3}, {2, 2, 3}, {1, 2, 3, 4}, {8, 9, 10, 11, 12}, {5, 5, 5, 5, 7}, {2, 2, 3, 3}, {3, 3, 3, 5, 5, 5}}) {
            assertEquals(Arrays.toString(bad), 0, game.identifyHand(ranks(bad))[0]);
        }
    }

    @Test
    public void identifyHandWithFourPlayersAndTwoDecks() throws Exception {
        start(4, false, 2);
        // With two decks, only all four jokers form the rocket.
        assertEquals("[1]", type(13, 13, 14, 14));
        assertEquals("two jokers are no rocket", 0, game.identifyHand(ranks(13, 14))[0]);
        // Seven cards of rank 4 form one bomb, reported with count 7.
        assertEquals("[2, 4, 7]", type(4, 4, 4, 4, 4, 4, 4));
        assertEquals("no straights", 0, game.identifyHand(ranks(2, 3, 4, 5, 6))[0]);
    }

    /** The human plays these cards over the last play; true when accepted. */
    private boolean beats(byte[] last, int... cards) throws Exception {
        set(game, "currentPlayer", 0);
        game.lastPlayed = last;
        game.lastLeader = 2;
        // Card 51 (rank 12) is added unselected, so the hand never empties and a handSize of 1
        // afterwards means every chosen card was played.
        int[] hand = Arrays.copyOf(cards, cards.length + 1);
        hand[cards.length] = 51;
        selectAll(hand(0, hand));
        DoudizhuGame.players[0].hand[cards.length][1] = 0;
        // Keys go to the Unit directly; afterwards setState(7) returns to play in case a refusal
        // opened a dialog.
        DoudizhuGame.players[0].handleKey(Canvas.KEY_NUM5);
        boolean played = DoudizhuGame.players[0].handSize == 1;
        MainCanvas.setState((byte) 7);
        return played;
    }

    @Test
    public void whichPlayBeatsWhich() throws Exception {
        start(3, false, 2);
        // {4, 3} is a pair of rank 3, and cards 16 and 17 are a pair of rank 4.
        assertTrue("higher pair", beats(new byte[]{4, 3}, 16, 17));
        assertFalse("lower pair", beats(new byte[]{4, 5}, 16, 17));
        assertFalse("other type", beats(new byte[]{3, 3}, 16, 17));
        // Cards 12 to 21 give pairs of ranks 3, 4 and 5 (top rank 5, length 3), which does not
        // match a chain of length 4.
        assertFalse("pair chain of another length", beats(new byte[]{5, 3, 4}, 12, 13, 16, 17, 20, 21));
        assertTrue("higher pair chain", beats(new byte[]{5, 3, 3}, 12, 13, 16, 17, 20, 21));
        // Cards 4, 8, 12, 16, 20 are ranks 1 to 5, a straight with top rank 5 and length 5.
        assertTrue("higher straight", beats(new byte[]{12, 3, 5}, 4, 8, 12, 16, 20));
        assertFalse("straight of another length", beats(new byte[]{12, 4, 5}, 4, 8, 12, 16, 20, 24));
        // Three triples of ranks 5 to 7 with three singles make length 3, against a last play of
        // length 2.
        assertFalse("plane with singles of another length", beats(new byte[]{11, 4, 2}, 20, 21, 22, 24, 25, 26, 28, 29, 30, 0, 4, 36));
        assertTrue("bomb over a single", beats(new byte[]{3, 12}, 0, 1, 2, 3));
        // Cards 4 to 7 are a rank-1 bomb, which beats rank 0 but not rank 5.
        assertTrue("higher bomb", beats(new byte[]{2, 0, 4}, 4, 5, 6, 7));
        assertFalse("lower bomb", beats(new byte[]{2, 5, 4}, 4, 5, 6, 7));
        assertTrue("rocket over a bomb", beats(new byte[]{2, 12, 4}, 52, 53));
        // Three cards of rank 12 cannot answer the rocket.
        assertFalse("nothing over the rocket", beats(new byte[]{1}, 48, 49, 50));
        start(4, false, 2);
        // With two decks, cards 0,1,2,3,0 are five of rank 0, and they beat a four-card bomb of
        // rank 11.
        assertTrue("a bomb of more cards", beats(new byte[]{2, 11, 4}, 0, 1, 2, 3, 0));
    }

    @Test
    public void biddingEnds() throws Exception {
        start(3, false, 1);
        set(game, "idleTicks", 5);
        set(game, "currentPlayer", 1);
        // After seat 1 bids 3, with idleTicks at 5, one update() sets nextPhase to 2 and gives
        // seat 1 camp 0 and the kept cards, taking its hand from 17 to 20.
        game.makeBid(1, 3);
        game.update();
        assertEquals("a bid of 3 ends the bidding at once", 2, ((Number) get(DoudizhuGame.class, "nextPhase")).intValue());
        assertEquals(0, DoudizhuGame.players[1].camp);
        assertEquals(20, DoudizhuGame.players[1].handSize);
        start(3, false, 1);
        DoudizhuGame.highestBid = 0;
        set(DoudizhuGame.class, "bidCount", 0);
        set(game, "currentPlayer", 0);
        // Seats 0 to 2 bid 1, 2 and 0; the highest bid, 2, makes seat 1 the landlord.
        game.makeBid(0, 1);
        game.makeBid(1, 2);
        game.makeBid(2, 0);
        set(game, "idleTicks", 5);
        game.update();
        assertEquals("all bid: the highest bidder is the landlord", 0, DoudizhuGame.players[1].camp);
        assertEquals(2, DoudizhuGame.highestBid);
        start(3, false, 1);
        // bidCount is 3 but highestBid is 0, so every seat has had its turn without a bid, and
        // nextPhase 7 starts a new deal.
        DoudizhuGame.highestBid = 0;
        set(DoudizhuGame.class, "bidCount", 3);
        set(game, "idleTicks", 5);
        game.update();
        assertEquals("nobody bid: a new deal", 7, ((Number) get(DoudizhuGame.class, "nextPhase")).intValue());
    }

    /** Seat 0 is the landlord at bid 1; the given seat has just emptied its hand; returns the landlord's gain. */
    private int finish(int winner, int landlordTurns, int farmerTurns) throws Exception {
        start(3, false, 2);
        DoudizhuGame.highestBid = 1;
        set(DoudizhuGame.class, "baseStake", 1);
        for (Unit u : DoudizhuGame.players) {
            // camp = seat makes seat 0 the only seat in camp 0, the landlord's; turnCount gives
            // each side's number of turns.
            u.camp = u.seat;
            u.turnCount = (byte) (u.seat == 0 ? landlordTurns : farmerTurns);
            u.totalScore = 0;
        }
        // The empty hand is what update() takes as the end of the round.
        DoudizhuGame.players[winner].handSize = 0;
        set(game, "idleTicks", 5);
        game.update();
        return DoudizhuGame.players[0].roundScore;
    }

    @Test
    public void springAndAntiSpringDoubleTheStake() throws Exception {
        // At bid 1 and stake 1, a plain landlord win pays 2. A spring (farmers with 0 turns) or an
        // anti-spring (landlord with 1 turn) doubles it to 4 or -4.
        assertEquals("landlord wins", 2, finish(0, 5, 2));
        assertEquals("spring: the farmers never played", 4, finish(0, 5, 0));
        assertEquals("farmers win", -2, finish(1, 3, 2));
        assertEquals("anti-spring: the landlord played once", -4, finish(1, 1, 2));
    }

    @Test
    public void aiSplitsFourWithKickersAndKeepsPairChains() throws Exception {
        start(3, false, 2);
        // findMeld is private, so it is called by reflection on an AI seat.
        Method findMeld = Unit.class.getDeclaredMethod("findMeld", byte[].class);
        findMeld.setAccessible(true);
        Unit ai = DoudizhuGame.players[1];
        // The two singles 0 and 2 come after the four 6s as kickers at the end of the result.
        assertEquals("four with two singles", "[13, 6, 4, 0, 2]", Arrays.toString((byte[]) findMeld.invoke(ai, ranks(6, 6, 6, 6, 0, 2))));
        // Pairs of ranks 0 to 2 stay together as a chain, so only the bomb of four 6s is returned.
        assertEquals("the pair of rank 1 in the chain 0,1,2 is no kicker", "[2, 6, 4]",
                Arrays.toString((byte[]) findMeld.invoke(ai, ranks(6, 6, 6, 6, 0, 0, 1, 1, 2, 2, 9, 9))));
    }

    @Test
    public void recordsRoundTrip() throws Exception {
        // Test values cover all four tables, including a negative and a zero, plus introShown.
        DoudizhuGame.threePlayerRecords[2][10] = -7;
        DoudizhuGame.fourPlayerRecords[3][12] = 0;
        DoudizhuGame.threePlayerStats[1][4] = 300;
        DoudizhuGame.fourPlayerStats[0][5] = 9;
        MainCanvas.introShown = 1;
        game.saveRecords();
        // These are cleared after saving so that only the reload can bring the values back.
        DoudizhuGame.threePlayerRecords[2][10] = DoudizhuGame.fourPlayerRecords[3][12] = DoudizhuGame.threePlayerStats[1][4] = DoudizhuGame.fourPlayerStats[0][5] = 0;
        MainCanvas.introShown = 0;
        // A new DoudizhuGame loads from the store that was just saved.
        assertTrue(new DoudizhuGame().loadRecords());
        assertEquals(-7, DoudizhuGame.threePlayerRecords[2][10]);
        assertEquals(0, DoudizhuGame.fourPlayerRecords[3][12]);
        assertEquals(300, DoudizhuGame.threePlayerStats[1][4]);
        assertEquals(9, DoudizhuGame.fourPlayerStats[0][5]);
        assertEquals(1, MainCanvas.introShown);
    }
}
