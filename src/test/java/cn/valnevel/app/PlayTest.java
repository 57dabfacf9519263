/*
 * End-to-end tests that start a round with start or playRound, then overwrite hands, turn, last
 * play, energy or scores directly so each rule is reached in a few keys instead of by chance.
 * Sound is checked with a Player proxy that records the names of the methods called on it. Saving
 * is checked by ending a game and building a new MainCanvas. Round phases seen here: 0 after the
 * deal, 1 bidding, 2 play, 3 the result, 4 skill target, 5 a message, 6 the score view, and 7
 * ahead of a deal.
 */
package cn.valnevel.app;

import static org.junit.Assert.*;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import javax.microedition.lcdui.Canvas;
import javax.microedition.media.Player;
import javax.microedition.rms.RecordStore;

import org.junit.Test;

/** A game from the role screen to the records: dealing, bidding, play, skills, the in-game menu, sound and saving, through MainCanvas, DoudizhuGame and Unit. */
public class PlayTest extends GameTestBase {

    /**
     * Filled by the proxy's handler; each test gets its own list, because JUnit makes a new
     * instance for each test.
     */
    private final List<String> playerCalls = new ArrayList<String>();

    private Player recordingPlayer() {
        return (Player) Proxy.newProxyInstance(Player.class.getClassLoader(), new Class<?>[]{Player.class}, new InvocationHandler() {
            public Object invoke(Object proxy, Method m, Object[] args) {
                playerCalls.add(m.getName());
                // Returns 0 for long and int results because a proxy may not return null for a
                // primitive; every other method returns null.
                return m.getReturnType() == long.class ? (Object) 0L : m.getReturnType() == int.class ? (Object) 0 : null;
            }
        });
    }

    @Test
    public void roleScreenRefusesLockedRoleAndConfirmWipesTheRecord() throws Exception {
        // State 12 is role select; RIGHT moves to role 1, whose unlock cell [1][0] is still 0.
        MainCanvas.setState((byte) 12);
        keys(-4);
        frames(3);
        keys(-5);
        assertEquals("role 1 is locked in story mode", 12, MainCanvas.screenState);
        assertEquals("looking at it does not unlock it", 0, DoudizhuGame.threePlayerRecords[1][0]);
        keys(-3);
        frames(3);
        // 42 marks the score cell so that the reset to 100 after confirming shows up.
        DoudizhuGame.threePlayerRecords[0][8] = 42;
        // FIRE, DOWN, FIRE opens confirm screen 22, and the right soft key then leads to 23.
        keys(-5, -2, -5);
        assertEquals("confirm screen", 22, MainCanvas.screenState);
        keys(-7);
        assertEquals(23, MainCanvas.screenState);
        keys(-2, -5, -6);
        assertEquals(100, DoudizhuGame.threePlayerRecords[0][8]);
        // Reaching bidding in state 7 shows that the confirm started a game.
        playRound(1);
        assertEquals(7, MainCanvas.screenState);
    }

    @Test
    public void aRoundDealsBidsPlaysAndShowsTheResult() throws Exception {
        start(3, false, 0);
        for (Unit u : DoudizhuGame.players) {
            assertEquals("dealt", 17, u.handSize);
        }
        playRound(2);
        // 17 dealt plus 3 kept makes 20; adding playedCount counts those cards even if the
        // landlord has already played some in phase 2.
        Unit lord = DoudizhuGame.players[Unit.findLandlordSeat()];
        assertEquals("the landlord takes the three kept cards", 20, lord.handSize + lord.playedCount);
        playRound(3);
        int total = 0;
        for (Unit u : DoudizhuGame.players) {
            total += u.roundScore;
        }
        assertEquals("the scores of a round add up to zero", 0, total);
        // FIRE leaves the result, and 13 frames are enough for the curtain to pass.
        keys(-5);
        frames(13);
        assertEquals("after the curtain, the next round", 20, MainCanvas.screenState);
    }

    @Test
    public void cursorSelectDeselectPlayPassHintAndRefusals() throws Exception {
        start(3, false, 2);
        set(game, "currentPlayer", 0);
        // With no last play, FIRE with nothing selected is refused with a dialog in state 14.
        game.lastPlayed = null;
        // Rank is card/4, so cards 0 and 1 are a pair of rank 0, card 4 is rank 1, and cards 20
        // and 21 are a pair of rank 5.
        Unit me = hand(0, 0, 1, 4, 20, 21);
        keys(-5);
        assertEquals(14, MainCanvas.screenState);
        assertEquals("必须出牌", dialog());
        keys(-5, -5);
        // RIGHT, UP, RIGHT, UP selects slots 1 and 2, and DOWN clears slot 2 under the cursor, so
        // only slot 1 stays selected.
        keys(-4, -1, -4, -1, -2);
        assertEquals("cursor moves, UP selects, DOWN deselects", 1, me.hand[1][1] + me.hand[2][1]);
        // Slots 1 and 2 then hold singles of ranks 0 and 1, which form no valid type.
        me.hand[2][1] = 1;
        keys(-5);
        assertEquals("出牌不符合规则", dialog());
        keys(-5, -5);
        DoudizhuGame.clearSelection(me);
        keys(Canvas.KEY_NUM0);
        assertTrue("the hint selects a play", me.hand[0][1] + me.hand[1][1] + me.hand[2][1] + me.hand[3][1] + me.hand[4][1] > 0);
        keys(Canvas.KEY_NUM5);
        assertTrue(me.handSize < 5 && me.acted);
        set(game, "currentPlayer", 0);
        // {1} is the rocket type code (compare identifyHand's [1] in RulesTest), so the hint finds
        // nothing. Since seat 2 led, digit 5 with nothing selected is a pass.
        game.lastPlayed = new byte[]{1};
        game.lastLeader = 2;
        keys(Canvas.KEY_NUM0);
        assertEquals("没有大过上家的牌", dialog());
        keys(-5, -5);
        int cards = me.handSize;
        keys(Canvas.KEY_NUM5);
        assertTrue("nothing selected: pass", me.acted && me.playedCount == 0 && me.handSize == cards && turn() == 1);
    }

    @Test
    public void bombsAndTheRocketRaiseTheStakeAndScoreViewShows() throws Exception {
        start(3, false, 2);
        set(game, "currentPlayer", 0);
        game.lastPlayed = null;
        // Cards 8 to 11 are all four cards of rank 2. Card 30 is left unselected so that seat 0
        // still holds a card afterwards.
        selectAll(hand(0, 8, 9, 10, 11, 30));
        DoudizhuGame.players[0].hand[4][1] = 0;
        keys(Canvas.KEY_NUM5);
        assertEquals(2, stake());
        set(game, "currentPlayer", 0);
        // Cards 52 and 53 are the two jokers, the rocket; card 30 again stays in the hand.
        selectAll(hand(0, 52, 53, 30));
        DoudizhuGame.players[0].hand[2][1] = 0;
        keys(Canvas.KEY_NUM5);
        assertEquals(4, stake());
        set(game, "currentPlayer", 0);
        // The right soft key opens the score view and a second press returns to play.
        keys(-7);
        assertEquals("score view", 6, phase());
        keys(-7);
        assertEquals(2, phase());
    }

    @Test
    public void messagePhaseShowsItsTextInLinesThenReturnsToPlay() throws Exception {
        start(3, false, 2);
        DoudizhuGame.setPhase((byte) 5);
        frames(2);
        assertEquals(5, phase());
        // After 31 more frames the message has timed out.
        frames(31);
        assertEquals("back to play after the timeout", 2, phase());
        set(game, "messageLine1", "一二三四五六七八九");
        DoudizhuGame.setPhase((byte) 5);
        frames(1);
        // Nine characters at seven a line make two lines of 7 and 2, so the last slice is the
        // final two characters.
        assertEquals("seven characters a line, the last line drawn last", "八九", get(DoudizhuGame.class, "messageSlice"));
    }

    @Test
    public void storySkillKeyUsesFullEnergy() throws Exception {
        start(3, false, 2);
        set(game, "currentPlayer", 0);
        Unit me = DoudizhuGame.players[0];
        // With 3 energy the star key does nothing; at 4 it acts, and with no skill it only shows a
        // dialog.
        me.energy = 3;
        keys(Canvas.KEY_STAR);
        assertEquals(7, MainCanvas.screenState);
        me.energy = 4;
        keys(Canvas.KEY_STAR);
        assertEquals(14, MainCanvas.screenState);
        assertEquals("小明：无技能使用", dialog());
        keys(-5, -5);
        // Skill 2 asks for a target in phase 4, and FIRE applies it and spends all the energy.
        me.skillId = 2;
        keys(Canvas.KEY_STAR);
        assertEquals("skill target", 4, phase());
        keys(-5);
        assertEquals(0, me.energy);
        keys(Canvas.KEY_STAR);
        assertEquals(2, phase());
        Unit leader = DoudizhuGame.players[1];
        // {3, 0} is a single of rank 0 (compare [3, 7] for a single 7 in RulesTest), and card 40
        // is rank 10, which beats it.
        game.lastPlayed = new byte[]{3, 0};
        game.lastLeader = 1;
        leader.energy = 0;
        selectAll(hand(0, 40));
        keys(Canvas.KEY_NUM5);
        assertEquals("the beaten leader gains energy", 1, leader.energy);
    }

    @Test
    public void storyStagesLeadToStageClearedAndAnUnlock() throws Exception {
        start(3, false, 1);
        assertEquals(0, DoudizhuGame.storyStage);
        playRound(3);
        // Seat 0 at 50 with the others at 0 counts as a stage won; the stage is stored in record
        // cell [0][1].
        DoudizhuGame.players[0].totalScore = 50;
        DoudizhuGame.players[1].totalScore = DoudizhuGame.players[2].totalScore = 0;
        keys(-5);
        frames(13);
        assertEquals("next stage", 1, DoudizhuGame.storyStage);
        assertEquals(1, DoudizhuGame.threePlayerRecords[0][1]);
        playRound(3);
        // The stage is forced to 3 with the others at -1, so winning it ends the story: state 8,
        // and role 1 unlocked.
        DoudizhuGame.storyStage = 3;
        DoudizhuGame.players[1].totalScore = DoudizhuGame.players[2].totalScore = -1;
        keys(-5);
        frames(13);
        assertEquals("stage cleared", 8, MainCanvas.screenState);
        assertEquals("the next role is unlocked", 1, DoudizhuGame.threePlayerRecords[1][0]);
        keys(-6);
        assertEquals(12, MainCanvas.screenState);
    }

    @Test
    public void inGameMenuResumesSortsHelpsAndSurrenders() throws Exception {
        start(3, false, 2);
        set(game, "currentPlayer", 0);
        // The ranks are 0, 12, 1, 1, 12: pairs of 12 and 1, plus a single 0.
        Unit me = hand(0, 0, 48, 4, 5, 49);
        keys(-6);
        assertEquals("in-game menu", 16, MainCanvas.screenState);
        // DOWN, FIRE, DOWN, FIRE switches the sort to by count, which puts pairs ahead of the
        // single and the higher pair first.
        keys(-2, -5, -2, -5);
        assertEquals("sort by count: the pair of 2s first", 12, DoudizhuGame.cardRank(me.hand[0][0]));
        assertEquals(0, DoudizhuGame.cardRank(me.hand[4][0]));
        // Pressing again sorts by rank from high to low, so card 49 comes first and card 0 last.
        keys(-5);
        assertEquals("sort by rank again", 49, me.hand[0][0]);
        assertEquals(0, me.hand[4][0]);
        keys(-7);
        assertEquals(16, MainCanvas.screenState);
        keys(-2, -2, -5);
        assertEquals("help", 5, MainCanvas.screenState);
        keys(-5, -5);
        assertEquals("resume", 7, MainCanvas.screenState);
        // The left soft key reopens the menu; UP and FIRE pick surrender, and the left soft key
        // confirms it.
        keys(-6, -1, -5, -6);
        assertEquals("surrender to the main menu", 2, MainCanvas.screenState);
    }

    @Test
    public void freeModeRoundsFillTheStatsAndContinueInPlace() throws Exception {
        set(MainCanvas.class, "roleIndex", 2);
        start(3, true, 1);
        // Seat 0's kind follows roleIndex 2 in free mode.
        assertEquals(2, DoudizhuGame.players[0].kind);
        playRound(3);
        // Row 2 is the chosen role's row: cell [1] tracks the running total, and one round adds
        // exactly 1 to the four counters in cells [2] to [5].
        short[] stats = DoudizhuGame.threePlayerStats[2];
        assertEquals(DoudizhuGame.players[0].totalScore, stats[1]);
        assertEquals("one win or loss counted", 1, stats[2] + stats[3] + stats[4] + stats[5]);
        keys(-5);
        assertEquals(7, MainCanvas.screenState);
        assertEquals("a new round in place", 7, phase());
    }

    @Test
    public void fourPlayersPlayTwoDecks() throws Exception {
        start(4, false, 1);
        // Two 54-card decks make 108 cards; dealing 25 to each of four seats uses 100 and keeps 8.
        assertEquals(108, ((byte[]) get(DoudizhuGame.class, "deck")).length);
        for (Unit u : DoudizhuGame.players) {
            assertEquals(25, u.handSize);
        }
        playRound(3);
        // 55 marks a three-player cell so the test can show that a four-player game leaves the
        // three-player table alone.
        DoudizhuGame.threePlayerRecords[0][9] = 55;
        DoudizhuGame.players[0].totalScore = 50;
        DoudizhuGame.players[1].totalScore = DoudizhuGame.players[2].totalScore = DoudizhuGame.players[3].totalScore = 0;
        keys(-5);
        frames(13);
        assertEquals("story stage 1", 1, DoudizhuGame.fourPlayerRecords[0][1]);
        // OR-ing the two cells checks both for zero in one assertion.
        assertEquals(0, DoudizhuGame.fourPlayerRecords[0][9] | DoudizhuGame.fourPlayerRecords[0][11]);
        assertEquals("the 3-player table is left alone", 55, DoudizhuGame.threePlayerRecords[0][9]);
    }

    @Test
    public void pauseOnHideNotifyAndResumeWithOrWithoutPlayer() throws Exception {
        start(3, false, 2);
        // hideNotify pauses into state 9 and the right soft key resumes. The first pass has no
        // player; with the proxy, pausing calls stop and resuming calls start.
        canvas.hideNotify();
        assertEquals("paused without a player", 9, MainCanvas.screenState);
        keys(-7);
        assertEquals(7, MainCanvas.screenState);
        BackgroundMusic.bgmPlayer = recordingPlayer();
        canvas.hideNotify();
        keys(-7);
        assertEquals(7, MainCanvas.screenState);
        assertEquals("[stop, start]", playerCalls.toString());
    }

    @Test
    public void soundOnAndOffWithAndWithoutPlayer() throws Exception {
        // State 4 is settings. The first two FIRE presses toggle sound with no player; with the
        // proxy, each toggle calls stop or start.
        MainCanvas.setState((byte) 4);
        keys(-5, -5);
        assertTrue(BackgroundMusic.soundEnabled);
        BackgroundMusic.bgmPlayer = recordingPlayer();
        keys(-5);
        assertFalse(BackgroundMusic.soundEnabled);
        keys(-5);
        assertTrue(BackgroundMusic.soundEnabled);
        assertEquals("[stop, start]", playerCalls.toString());
    }

    @Test
    public void recordsAreSavedToDdzAndLoadedAtTheNextStart() throws Exception {
        start(3, false, 1);
        playRound(3);
        // Narrowed to short because the record cells are shorts.
        short score = (short) DoudizhuGame.players[0].totalScore;
        // The right soft key after the result leaves the game for the main menu and writes one
        // record store.
        keys(-7);
        frames(13);
        assertEquals(2, MainCanvas.screenState);
        assertEquals(1, RecordStore.listRecordStores().length);
        // Both are cleared so that only a load in the new MainCanvas's constructor can restore
        // them.
        DoudizhuGame.threePlayerRecords[0][8] = 0;
        MainCanvas.introShown = 0;
        new MainCanvas();
        assertEquals(score, DoudizhuGame.threePlayerRecords[0][8]);
        assertEquals(1, MainCanvas.introShown);
    }
}
