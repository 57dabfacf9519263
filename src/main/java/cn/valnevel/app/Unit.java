/*
 * Holds one seat's state in a card-shedding game: its hand, the cards it last played, energy, bid
 * and screen positions, plus the computer player's move logic. Hands are turned into 15-entry
 * per-rank count arrays (tallies). findMeld peels one meld off a tally at a time, applyMeld
 * returns the tally minus that meld, and enumerateMelds or countMelds count how many melds a hand
 * splits into; findMelds, findMoveOf and findBestMove search for plays that beat game.lastPlayed.
 * chooseMove picks a lead or response by camp, and play() or the hint key in handleKey moves its
 * cards from hand to played. The private count field is shared scratch for meld counting, so it
 * must be zeroed before enumerateMelds and read before any later call that counts again.
 */
package cn.valnevel.app;

import javax.microedition.lcdui.Canvas;

public final class Unit {

    /** 座位号 */
    byte seat;
    /** 阵营 */
    byte camp;
    /** 本轮是否已出牌或不出 */
    boolean acted;
    /** 技能ID */
    byte skillId;
    /** 角色类型 */
    byte kind;
    boolean active;
    /**
     * Read only by play(), where it gates every computer skill; no code in this class sets it to
     * false.
     */
    private boolean canUseSkill = true;
    /** AI 本回合已跳过或用过技能，接下来出牌 */
    boolean skillUsed;
    /** 怒气 0~4 */
    byte energy;
    /** 被压牌时增加的怒气（kind 12 为 2，其余为 1） */
    byte energyGain = 1;
    /** 叫分 0~3 */
    int bid;
    /** 名称表（按 kind 索引） */
    static String[] roleNames = {"小明", "老爷", "酒鬼", "莽汉", "美女", "书生", "独眼", "帅哥", "老大", "高手", "路人", "KK", "魂"};
    /** 各技能的对话气泡文字 [首出, 压牌, 被压] */
    static String[][] skillMessages;

    /** 本局累计出牌次数 */
    byte turnCount = 0;
    byte dealtCount;
    /** 手牌列表 [牌值, 是否选中] */
    byte[][] hand = new byte[33][2];
    /** 手牌张数 */
    byte handSize;
    /** 本次打出的牌 */
    byte[] played = new byte[33];
    /**
     * Number of valid entries at the front of played; 0 after a pass, and handleKey reads 0 as a
     * rejected selection.
     */
    byte playedCount;

    int handX = 0, panelSlide = 0;
    int panelShown, panelRequested;
    int countRequested, countShown;
    int totalScore, roundScore;
    /** 手牌区域 */
    int cardLeft, cardTop;
    /**
     * Per-card step between hand cards, set by layoutCards; cardDy is assigned only for the side
     * layouts, so the bottom and top layouts keep whatever value it already had (0 at first).
     */
    int cardDx, cardDy;
    /** 手牌超过 20 张时第二行的位置 */
    int secondRowX, secondRowY;
    /** 出牌区域 */
    int playedLeft, playedTop;
    /**
     * playedDx is the step between played cards; the second-row fields are set only when more than
     * 17 cards were played.
     */
    int playedDx, playedSecondRowX, playedSecondRowY;

    /**
     * Owning game, used for turn flow, lastPlayed, lastLeader and hand identification.
     */
    private DoudizhuGame game;

    /** 玩家人数 */
    static byte playerCount;
    /** 已打出的各点数牌数（记牌器） */
    static byte[] playedTally;

    /** 各人数下各座位的布局类型（0=底家, 1=左家, 2=上家, 3=右家） */
    static byte[][] layouts = {{0, 3, 1}, {0, 3, 2, 1}};

    /** enumerateMelds 的计数结果 */
    private int count = 0;

    /** 光标所在的手牌下标 */
    int cursor = 0;
    /**
     * Indexed [skillId][frame] and passed as is to ImageLibrary.addImageFromShorts; the 10 rows
     * cover skillId 0..9 (kinds 10 to 12 map to 0) and the 3 entries cover animation frames 0..2.
     */
    private static short[][][] sprites = {
            {{0, 0, 40, 50}, {40, 0, 40, 50}, {80, 0, 40, 50}},
            {{0, 0, 40, 50}, {40, 0, 40, 50}, {80, 0, 40, 50}},
            {{0, 0, 40, 50}, {40, 0, 40, 50}, {80, 0, 40, 50}},
            {{0, 0, 40, 50}, {40, 0, 40, 50}, {80, 0, 40, 50}},
            {{0, 0, 40, 50}, {40, 0, 40, 50}, {80, 0, 40, 50}},
            {{0, 0, 40, 50}, {40, 0, 40, 50}, {80, 0, 40, 50}},
            {{0, 0, 40, 50}, {40, 0, 40, 50}, {80, 0, 40, 50}},
            {{0, 0, 40, 50}, {40, 0, 40, 50}, {80, 0, 40, 50}},
            {{0, 0, 40, 50}, {40, 0, 40, 50}, {80, 0, 40, 50}},
            {{0, 0, 40, 50}, {40, 0, 40, 50}, {80, 0, 40, 50}}};
    /**
     * Indexed like sprites; draw uses entries 0 and 2 for the horizontal offset and entry 3 for
     * the vertical one.
     */
    private static byte[][][] spriteOffsets = {
            {{40, 50, 20, 0}, {40, 50, 20, 0}, {40, 50, 20, 0}},
            {{40, 50, 20, 0}, {40, 50, 20, 0}, {40, 50, 20, 0}},
            {{40, 50, 20, 0}, {40, 50, 20, 0}, {40, 50, 20, 0}},
            {{40, 50, 20, 0}, {40, 50, 20, 0}, {40, 50, 20, 0}},
            {{40, 50, 20, 0}, {40, 50, 20, 0}, {40, 50, 20, 0}},
            {{40, 50, 20, 0}, {40, 50, 20, 0}, {40, 50, 20, 0}},
            {{40, 50, 20, 0}, {40, 50, 20, 0}, {40, 50, 20, 0}},
            {{40, 50, 20, 0}, {40, 50, 20, 0}, {40, 50, 20, 0}},
            {{40, 50, 20, 0}, {40, 50, 20, 0}, {40, 50, 20, 0}},
            {{40, 50, 20, 0}, {40, 50, 20, 0}, {40, 50, 20, 0}}};
    /** 绘制坐标 X */
    public int drawX;
    /** 绘制坐标 Y */
    public int drawY;
    /** 动画状态 */
    private byte animState;
    /**
     * State asked for by setState; updateAnimation copies it into animState at its next call and
     * restarts the frame count.
     */
    private byte nextState;
    /** 动画帧 */
    private byte frame, frameCount;
    /** 角色图片资源 */
    private static short[] spriteIds = {68, 69, 70, 71, 72, 73, 74, 75, 76, 77};
    /** 是否水平翻转绘制 */
    private boolean flipped;

    /**
     * kind 12 falls through into the 10/11 branch, so it gets energyGain 2 and skillId 0; kinds 10
     * and 11 get skillId 0, and every other kind uses its own value as skillId, which also selects
     * the sprite row.
     */
    public Unit(DoudizhuGame game, int seatIndex, int role) {
        this.game = game;
        seat = (byte) seatIndex;
        kind = (byte) role;
        switch (kind) {
            case 12:
                energyGain = 2;
            case 10:
            case 11:
                skillId = 0;
                break;
            default:
                skillId = (byte) role;
                break;
        }
        // The layout row comes from DoudizhuGame.playerCount here, not from this class's own
        // playerCount; a seat laid out as type 1 (left side) is drawn mirrored.
        if (layouts[DoudizhuGame.playerCount - 3][seat] == 1) {
            flipped = true;
        }
    }

    /** 按布局类型计算手牌排列位置 */
    public final void layoutCards(int cardCount) {
        // Opponent hands are drawn face down with a capped fan: seat 2 shows at most 25 cards and
        // other non-zero seats at most 20; seat 0 keeps the full count for its two-row layout.
        if (seat != 0) {
            cardCount = (byte) Math.min(seat == 2 ? 25 : 20, cardCount);
        }
        switch (layouts[playerCount - 3][seat]) {
            case 0:
                // Bottom row is centred on x 88 with 8 pixels per card plus a 20-pixel card width;
                // for 17 cards cardLeft = 88 - ((16 << 3) + 20) / 2 = 88 - 74 = 14, and 25 cards
                // are capped at 20 here, giving 2.
                cardLeft = 88 - ((Math.min(20, cardCount) - 1 << 3) + 20) / 2;
                cardTop = MainCanvas.screenHeight - 16;
                cardDx = 8;
                if (cardCount > 20) {
                    // Cards beyond the 20th go to a second row that ends at x 174; with 25 cards
                    // secondRowX = 174 - ((25 - 21) << 3) - 20 = 122. Shift binds looser than
                    // minus, so the subtraction runs first.
                    secondRowX = 174 - (cardCount - 20 - 1 << 3) - 20;
                    secondRowY = MainCanvas.screenHeight - 30;
                }
                break;
            case 1:
                cardDx = -1;
                cardDy = 2;
                // Side columns start half the cards above and beside the anchor so the fan is
                // centred; for 17 cards on the left, cardLeft = 15 - 8 * (-1) = 23 and cardTop =
                // screenHeight - 65 - 16.
                cardLeft = 15 - cardCount / 2 * cardDx;
                cardTop = MainCanvas.screenHeight - 65 - cardCount / 2 * cardDy;
                break;
            case 2:
                // Top seat packs cards 3 pixels apart around x 81, so 25 cards start at 81 - 12 *
                // 3 = 45.
                cardLeft = 81 - cardCount / 2 * 3;
                cardTop = MainCanvas.screenHeight - 100;
                cardDx = 3;
                break;
            case 3:
                cardDx = 1;
                cardDy = 2;
                cardLeft = 129 - cardCount / 2 * cardDx;
                cardTop = MainCanvas.screenHeight - 65 - cardCount / 2 * cardDy;
                break;
        }
    }

    /** 按布局类型计算出牌排列位置 */
    private void layoutPlayed(int cardCount) {
        // At most 17 played cards go in the first row; for 5 cards at the bottom, playedLeft = 88
        // - ((4 << 3) + 20) / 2 = 62.
        byte limit = (byte) Math.min(17, cardCount);
        switch (layouts[playerCount - 3][seat]) {
            case 0:
                playedLeft = 88 - ((limit - 1 << 3) + 20) / 2;
                playedTop = MainCanvas.screenHeight - 45;
                playedDx = 8;
                break;
            case 1:
                playedLeft = 30;
                playedTop = MainCanvas.screenHeight - 89;
                playedDx = 8;
                break;
            case 2:
                playedLeft = 88 - ((limit - 1 << 3) + 20) / 2;
                playedTop = MainCanvas.screenHeight - 111;
                playedDx = 8;
                break;
            case 3:
                // Right-seat plays are right-aligned so the last card ends at x 152; for 5 cards
                // playedLeft = 152 - 52 = 100.
                playedLeft = 152 - ((limit - 1 << 3) + 20);
                playedTop = MainCanvas.screenHeight - 67;
                playedDx = 8;
                break;
        }
        // Extra cards start a second row 11 pixels lower at the same left edge.
        if (cardCount > 17) {
            playedSecondRowX = playedLeft;
            playedSecondRowY = playedTop + 11;
        }
    }

    /** 电脑玩家的回合：先判断是否使用技能，再出牌或不出 */
    public final void play() {
        // Only computer seats act here; seat 0 is driven by handleKey.
        if (seat != 0) {
            // kind 12 draws a random skill from 1 to 8 each call: nextInt() >>> 1 is never
            // negative, so % 8 + 1 stays in 1..8.
            int skillToUse = kind == 12 ? (DoudizhuGame.random.nextInt() >>> 1) % 8 + 1 : skillId;
            // skillUsed set to true means the skill is skipped this turn. Below 4 energy, with
            // canUseSkill off, or with no skill, it is skipped. Skill 4 is also skipped when
            // nobody has led yet (lastLeader -1), or when this seat and the last leader are both
            // outside camp 0.
            if (canUseSkill && energy >= 4 && skillToUse != 0) {
                if (skillToUse == 4 && (game.lastLeader == -1
                        || camp != 0 && DoudizhuGame.players[game.lastLeader].camp != 0)) {
                    skillUsed = true;
                }
            } else {
                skillUsed = true;
            }
            // Reached only when a skill fires: energy is spent, skill 4 also passes the turn, and
            // the method returns. The next call then sees skillUsed true and goes on to play
            // cards.
            if (!skillUsed) {
                energy = 0;
                if (skillToUse == 4) {
                    game.advanceTurn();
                }
                skillUsed = true;
                return;
            }
            // The hand's card values become a per-rank tally for chooseMove; a null result means
            // pass.
            byte[] cards = new byte[handSize];
            for (int n = 0; n < handSize; n++) {
                cards[n] = hand[n][0];
            }
            byte[] chosenMove = chooseMove(DoudizhuGame.countRanks(cards, handSize));
            if (chosenMove != null) {
                // Move type 1 (rocket) and 2 (bomb) each trigger their own overlay before the
                // cards are moved.
                switch (chosenMove[0]) {
                    case 1:
                        game.showOverlay(6);
                        break;
                    case 2:
                        game.showOverlay(5);
                        break;
                }
                if (game.lastPlayed == null) {
                    switch (chosenMove[0]) {
                        case 1:
                            DoudizhuGame.showBubble("", this);
                            break;
                        case 2:
                            DoudizhuGame.showBubble("", this);
                            break;
                        case 5:
                            DoudizhuGame.showBubble("", this);
                            break;
                        case 8:
                            DoudizhuGame.showBubble("", this);
                            break;
                        case 9:
                        case 11:
                            DoudizhuGame.showBubble("", this);
                            break;
                        case 13:
                        case 14:
                            DoudizhuGame.showBubble("", this);
                            break;
                        default:
                            if (chosenMove[1] > 7) {
                                DoudizhuGame.showBubble(skillMessages[skillId][0], this);
                            }
                            break;
                    }
                } else {
                    switch (chosenMove[0]) {
                        case 1:
                            DoudizhuGame.showBubble("", this);
                            break;
                        case 2:
                            switch (game.lastPlayed[0]) {
                                case 2:
                                    DoudizhuGame.showBubble("", this);
                                    break;
                                case 13:
                                case 14:
                                    DoudizhuGame.showBubble("", this);
                                    break;
                                default:
                                    DoudizhuGame.showBubble("", this);
                                    break;
                            }
                            break;
                        default:
                            if (chosenMove[1] > 7) {
                                DoudizhuGame.showBubble(skillMessages[skillId][1], this);
                            }
                            break;
                    }
                    // Win and lose animations play only across camps: when this seat is in camp 0,
                    // or when the beaten leader is the camp-0 seat.
                    if (camp == 0) {
                        setState(1);
                        DoudizhuGame.players[game.lastLeader].setState(2);
                        if (game.lastPlayed[1] > 7) {
                            DoudizhuGame.showBubble(skillMessages[DoudizhuGame.players[game.lastLeader].skillId][2], DoudizhuGame.players[game.lastLeader]);
                        }
                    } else if (game.lastLeader == findLandlordSeat()) {
                        setState(1);
                        DoudizhuGame.players[game.lastLeader].setState(2);
                        if (game.lastPlayed[1] > 7) {
                            DoudizhuGame.showBubble(skillMessages[DoudizhuGame.players[game.lastLeader].skillId][2], DoudizhuGame.players[game.lastLeader]);
                        }
                    }

                    // Outside free mode, the seat whose play was just beaten gains its energyGain,
                    // capped at 4; a kind-12 seat with 3 energy therefore ends at 4, not 5.
                    if (!MainCanvas.freeMode) {
                        DoudizhuGame.players[game.lastLeader].energy += DoudizhuGame.players[game.lastLeader].energyGain;
                        if (DoudizhuGame.players[game.lastLeader].energy > 4) {
                            DoudizhuGame.players[game.lastLeader].energy = 4;
                        }
                    }
                }
                byte[] cardCounts;
                // The move is expanded to per-rank counts, added to the shared played tally, and
                // then used as a countdown while cards are pulled from the hand.
                addToTally(cardCounts = expandCombo(chosenMove));
                turnCount++;
                playedCount = 0;
                // Each hand card whose rank still has a count left moves to played and leaves -1
                // behind. For move {4, 5}, cardCounts[5] is 2, so the first two rank-5 cards are
                // taken and later rank-5 cards stay.
                for (int n = 0; n < handSize; n++) {
                    for (int rank = 0; rank < cardCounts.length; rank++) {
                        if (cardCounts[rank] > 0 && DoudizhuGame.cardRank(hand[n][0]) == rank) {
                            played[playedCount] = hand[n][0];
                            ++playedCount;
                            hand[n][0] = -1;
                            --cardCounts[rank];
                        }
                    }
                }
                // Compacts the hand by shifting each card left over any -1 slots before it, so the
                // remaining handSize cards end up at the front in their old order.
                for (int n = 0; n < handSize; ++n) {
                    if (n > 0) {
                        for (int m = n; m > 0 && hand[m - 1][0] == -1; --m) {
                            hand[m - 1][0] = hand[m][0];
                            hand[m][0] = -1;
                        }
                    }
                }
                // lastPlayed is rebuilt from the cards actually moved, not from chosenMove, so it
                // has the same encoding identifyHand produces for the human seat.
                handSize -= playedCount;
                game.lastPlayed = game.identifyHand(DoudizhuGame.countRanks(played, playedCount));
                played = DoudizhuGame.sortCards(played, playedCount);
                layoutCards(handSize);
                layoutPlayed(playedCount);
                acted = true;
                game.setLeader(seat);
                game.updateStake(chosenMove);
                game.sortHand(this);
            } else {
                // Passing clears played, so the board shows no cards for this seat; the lose
                // animation again plays only across camps.
                DoudizhuGame.showBubble("", this);
                playedCount = 0;
                acted = true;
                if (camp == 0) {
                    setState(2);
                } else if (game.lastLeader == findLandlordSeat()) {
                    setState(2);
                }
            }

            // Both the play and the pass paths end the turn here; the skill path above returns
            // early and only skill 4 advances the turn.
            game.advanceTurn();
        }
    }

    /** 判断该点数的对子是否不属于任何连对 */
    private static boolean isLonePair(byte[] tally, int rank) {
        // A pair is lone when no run of three consecutive pairs passes through its rank. With
        // tally[4], tally[5] and tally[6] all 2, rank 5 is not lone.
        if (tally[rank] != 2) {
            return false;
        }
        // Ranks 0, 1, 10 and 11 check only the windows that stay in range; pairs of rank 12 or
        // higher are never lone, so they are never used as kickers by findMeld.
        switch (rank) {
            case 0:
                if (tally[1] == 2 && tally[2] == 2) {
                    return false;
                }
                break;
            case 1:
                if (tally[0] == 2 && tally[2] == 2 || tally[2] == 2 && tally[3] == 2) {
                    return false;
                }
                break;
            case 10:
                if (tally[9] == 2 && tally[11] == 2 || tally[8] == 2 && tally[9] == 2) {
                    return false;
                }
                break;
            case 11:
                if (tally[9] == 2 && tally[10] == 2) {
                    return false;
                }
                break;
            case 12:
            case 13:
            case 14:
                return false;
            default:
                // For ranks 2..9 all three windows are checked: two below, one on each side, or
                // two above.
                if (tally[rank - 1] == 2 && tally[rank - 2] == 2 ||
                        tally[rank - 1] == 2 && tally[rank + 1] == 2 ||
                        tally[rank + 1] == 2 && tally[rank + 2] == 2) {
                    return false;
                }
                break;
        }
        return true;

    }

    /*
     * 走法编码：[牌型, 最高点数, 张数或长度, 带牌...]
     * 牌型：1 王炸, 2 炸弹, 3 单张, 4 对子, 5 连对, 6 三张, 7 三带二, 8 飞机,
     * 9 飞机带对, 10 三带一, 11 飞机带单, 12 顺子, 13 四带两单, 14 四带两对
     */

    /** 把走法编码展开为 15 长度的各点数张数 */
    private static byte[] expandCombo(byte[] move) {
        // Rebuilds per-rank counts from a move; the rocket takes one of each joker rank (13 and
        // 14) with three players and two of each otherwise.
        byte[] cardCounts = new byte[15];
        switch (move[0]) {
            case 1:
                if (playerCount == 3) {
                    cardCounts[13] = 1;
                    cardCounts[14] = 1;
                    break;
                } else {
                    cardCounts[13] = 2;
                    cardCounts[14] = 2;
                    break;
                }
            case 2:
                cardCounts[move[1]] = move[2];
                break;
            case 3:
                cardCounts[move[1]] = 1;
                break;
            case 4:
                cardCounts[move[1]] = 2;
                break;
            case 5:
                // Chains count down from the top rank; {12, 7, 5} marks ranks 7, 6, 5, 4 and 3
                // with one card each.
                for (int n = move[1]; n > move[1] - move[2]; --n) {
                    cardCounts[n] = 2;
                }
                break;
            case 6:
                cardCounts[move[1]] = 3;
                break;
            case 7:
                cardCounts[move[1]] = 3;
                cardCounts[move[2]] = 2;
                break;
            case 8:
                for (int n = move[1]; n > move[1] - move[2]; --n) {
                    cardCounts[n] = 3;
                }
                break;
            case 9:
                for (int n = move[1]; n > move[1] - move[2]; --n) {
                    cardCounts[n] = 3;
                }
                // Kickers start at index 3, one entry per kicker rank, so a move's length decides
                // how many kicker ranks are added.
                for (int n = 3; n < move.length; ++n) {
                    cardCounts[move[n]] = 2;
                }
                break;
            case 10:
                cardCounts[move[1]] = 3;
                cardCounts[move[2]] = 1;
                break;
            case 11:
                for (int n = move[1]; n > move[1] - move[2]; --n) {
                    cardCounts[n] = 3;
                }
                for (int n = 3; n < move.length; ++n) {
                    cardCounts[move[n]] = 1;
                }
                break;
            case 12:
                for (int n = move[1]; n > move[1] - move[2]; --n) {
                    cardCounts[n] = 1;
                }
                break;
            case 13:
                cardCounts[move[1]] = 4;
                for (int n = 3; n < move.length; ++n) {
                    cardCounts[move[n]] = 1;
                }
                break;
            case 14:
                cardCounts[move[1]] = 4;
                for (int n = 3; n < move.length; ++n) {
                    cardCounts[move[n]] = 2;
                }
                break;
        }
        return cardCounts;
    }

    /** 按 findMeld 逐步拆分手牌，把拆出的手数累加到 count */
    private void enumerateMelds(byte[] tally) {
        // Adds to count without resetting it; callers zero count first, as countMelds and
        // chooseBid do.
        byte[] move;
        // Each found meld is subtracted from a fresh copy, and every meld removes at least one
        // card, so the loop ends once findMeld returns null on an empty tally.
        for (byte[] rest = tally; (move = findMeld(rest)) != null; rest = applyMeld(rest, move)) {
            count++;
        }
    }

    /** 按优先级从手牌中找出下一手要拆出的牌 */
    private byte[] findMeld(byte[] tally) {
        // Melds are tried in a fixed priority order: rocket, four with two (three players only),
        // bombs, straights (three players), planes with singles (three players), planes with
        // pairs, bare planes, pair chains, three with one (three players), three with two,
        // triples, pairs, then singles.
        if (playerCount == 3) {
            if (tally[13] == 1 && tally[14] == 1) {
                return new byte[]{1};
            }
        } else if (tally[13] == 2 && tally[14] == 2) {
            return new byte[]{1};
        }

        if (playerCount == 3) {
            // 四带二：先以单张作带牌，再以单独的对子作带牌
            byte bombRank = -1;
            for (int n = 0; n < tally.length; n++) {
                if (tally[n] == 4) {
                    bombRank = (byte) n;
                    break;
                }
            }
            if (bombRank >= 0) {
                // The two lowest single ranks are taken first. For a bomb of rank 3 and singles at
                // 0, 5 and 9, the result is {13, 3, 4, 0, 5}.
                byte[] kickers = new byte[15];
                byte kickerCount = 0;
                for (int n = 0; n < tally.length; n++) {
                    if (tally[n] == 1) {
                        kickers[kickerCount] = (byte) n;
                        kickerCount++;
                    }
                }
                if (kickerCount >= 2) {
                    byte[] move = new byte[5];
                    move[0] = 13;
                    move[1] = bombRank;
                    // Index 2 holds the card count 4, matching the bomb encoding, so findGreater
                    // can compare it.
                    move[2] = 4;
                    for (int n = 0; n < 2; n++) {
                        move[n + 3] = kickers[n];
                    }
                    return move;
                }
                kickers = new byte[15];
                kickerCount = 0;
                for (int n = 0; n < tally.length; n++) {
                    if (isLonePair(tally, n)) {
                        kickers[kickerCount] = (byte) n;
                        kickerCount++;
                    }
                }
                if (kickerCount >= 2) {
                    byte[] move = new byte[5];
                    move[0] = 14;
                    move[1] = bombRank;
                    move[2] = 4;
                    for (int n = 0; n < 2; n++) {
                        move[n + 3] = kickers[n];
                    }
                    return move;
                }
            }
        }
        // Any rank with four or more cards is a bomb; its count is kept in index 2 so bigger bombs
        // rank higher.
        for (int n = 0; n < tally.length; n++) {
            if (tally[n] >= 4) {
                return new byte[]{2, (byte) n, tally[n]};
            }
        }
        if (playerCount == 3) {
            // 顺子
            byte startRank = 0;
            byte length = 0;
            // Scans ranks 0..11 for a run of singles or lone pairs. startRank ends up as the top
            // rank of the run, and the scan stops at the first break after a run longer than 4.
            // Singles at 2..7 followed by a triple at 8 give {12, 7, 6}.
            for (int n = 0; n < 12; ++n) {
                if (tally[n] != 1 && !isLonePair(tally, n)) {
                    if (length > 4) {
                        break;
                    }
                    if (length > 0) {
                        length = 0;
                    }
                } else {
                    startRank = (byte) n;
                    ++length;
                }
            }
            if (length >= 5) {
                return new byte[]{12, startRank, length};
            }
        }
        if (playerCount == 3) {
            // 飞机带单
            byte topRank = 0;
            byte length = 0;
            byte[] wings = new byte[15];
            byte wingCount = 0;
            // Finds the first run of at least two consecutive triples below rank 12; a one-triple
            // run is discarded and the scan goes on.
            for (int n = 0; n < 12; ++n) {
                if (tally[n] == 3) {
                    topRank = (byte) n;
                    ++length;
                } else {
                    if (length > 1) {
                        break;
                    }
                    if (length > 0) {
                        length = 0;
                    }
                }
            }
            if (length != 0 && length != 1) {
                for (int n = 0; n < tally.length; ++n) {
                    // Wings are the lowest singles below rank 12; the plane is used only if there
                    // is one wing per triple.
                    if (tally[n] == 1 && n < 12) {
                        wings[wingCount] = (byte) n;
                        wingCount++;
                    }
                }
                if (wingCount >= length) {
                    byte[] move = new byte[length + 3];
                    move[0] = 11;
                    move[1] = topRank;
                    move[2] = length;
                    for (int n = 0; n < length; ++n) {
                        move[n + 3] = wings[n];
                    }
                    return move;
                }
            }
        }
        // 飞机带对
        byte topRank = 0;
        // Same triple-run scan as above, with lone pairs as wings; this part runs for every player
        // count.
        byte length = 0;
        byte[] wings = new byte[15];
        byte wingCount = 0;
        for (int n = 0; n < 12; ++n) {
            if (tally[n] == 3) {
                topRank = (byte) n;
                ++length;
            } else {
                if (length > 1) {
                    break;
                }
                if (length > 0) {
                    length = 0;
                }
            }
        }
        if (length != 0 && length != 1) {
            for (int n = 0; n < tally.length; ++n) {
                if (isLonePair(tally, n)) {
                    wings[wingCount] = (byte) n;
                    wingCount++;
                }
            }
            if (wingCount >= length) {
                byte[] move = new byte[length + 3];
                move[0] = 9;
                move[1] = topRank;
                move[2] = length;
                for (int n = 0; n < length; ++n) {
                    move[n + 3] = wings[n];
                }
                return move;
            }
        }
        // 飞机
        byte planeTop = 0;
        byte planeLength = 0;
        // A bare plane needs at least two consecutive triples; a shorter run is reset and the scan
        // continues.
        for (int n = 0; n < 12; ++n) {
            if (tally[n] == 3) {
                planeTop = (byte) n;
                ++planeLength;
            } else {
                if (planeLength > 1) {
                    break;
                }
                planeLength = 0;
            }
        }
        if (planeLength > 1) {
            return new byte[]{8, planeTop, planeLength};
        }
        // 连对
        byte pairTop = 0;
        byte pairLength = 0;
        // Pair chains need exactly two cards per rank and at least three ranks in a row below rank
        // 12.
        for (int n = 0; n < 12; ++n) {
            if (tally[n] == 2) {
                pairTop = (byte) n;
                ++pairLength;
            } else {
                if (pairLength > 2) {
                    break;
                }
                if (pairLength > 0) {
                    pairLength = 0;
                }
            }
        }
        if (pairLength >= 3) {
            return new byte[]{5, pairTop, pairLength};
        }
        if (playerCount == 3) {
            // 三带一
            byte tripleRank = -1;
            // With three players, the lowest triple takes the lowest single below rank 12 as its
            // kicker.
            for (int n = 0; n < tally.length; ++n) {
                if (tally[n] == 3) {
                    tripleRank = (byte) n;
                    break;
                }
            }
            if (tripleRank >= 0) {
                byte singleRank = -1;
                for (int n = 0; n < tally.length; ++n) {
                    if (tally[n] == 1 && n < 12) {
                        singleRank = (byte) n;
                        break;
                    }
                }
                if (singleRank >= 0) {
                    return new byte[]{10, tripleRank, singleRank};
                }
            }
        }
        // 三带二
        byte tripleRank = -1;
        // The lowest triple takes the lowest lone pair, so pairs that sit inside a pair chain are
        // not broken up.
        for (int n = 0; n < tally.length; ++n) {
            if (tally[n] == 3) {
                tripleRank = (byte) n;
                break;
            }
        }
        if (tripleRank >= 0) {
            byte pairRank = -1;
            for (int n = 0; n < tally.length; ++n) {
                if (isLonePair(tally, n)) {
                    pairRank = (byte) n;
                    break;
                }
            }
            if (pairRank >= 0) {
                return new byte[]{7, tripleRank, pairRank};
            }
        }
        // The last fallbacks take the lowest triple, then the lowest pair, then the lowest single;
        // null is returned only once no rank holds a card.
        for (int n = 0; n < tally.length; ++n) {
            if (tally[n] == 3) {
                return new byte[]{6, (byte) n};
            }
        }
        for (int n = 0; n < tally.length; ++n) {
            if (tally[n] == 2) {
                return new byte[]{4, (byte) n};
            }
        }
        for (int n = 0; n < tally.length; ++n) {
            if (tally[n] == 1) {
                return new byte[]{3, (byte) n};
            }
        }
        return null;
    }

    /** 返回从手牌中去掉该走法所用牌后的副本 */
    private static byte[] applyMeld(byte[] tally, byte[] move) {
        // Works on a copy so the caller's tally is never changed; a null move returns the copy
        // unchanged, which callers use when findMoveOf finds nothing.
        byte[] copy = new byte[tally.length];

        for (int n = 0; n < tally.length; ++n) {
            copy[n] = tally[n];
        }

        if (move == null) {
            return copy;
        } else {
            switch (move[0]) {
                case 1:
                    // Removing a rocket empties both joker ranks whatever their counts.
                    copy[13] = 0;
                    copy[14] = 0;
                    break;
                case 2:
                    copy[move[1]] -= move[2];
                    break;
                case 3:
                    --copy[move[1]];
                    break;
                case 4:
                    copy[move[1]] -= 2;
                    break;
                case 5:
                    for (int n = move[1]; n > move[1] - move[2]; --n) {
                        copy[n] -= 2;
                    }
                    break;
                case 6:
                    copy[move[1]] -= 3;
                    break;
                case 7:
                    copy[move[1]] -= 3;
                    copy[move[2]] -= 2;
                    break;
                case 8:
                    for (int n = move[1]; n > move[1] - move[2]; --n) {
                        copy[n] -= 3;
                    }
                    break;
                case 9:
                    for (int n = move[1]; n > move[1] - move[2]; --n) {
                        copy[n] -= 3;
                    }

                    for (int n = 3; n < move.length; ++n) {
                        copy[move[n]] -= 2;
                    }
                    break;
                case 10:
                    copy[move[1]] -= 3;
                    copy[move[2]] -= 1;
                    break;
                case 11:
                    for (int n = move[1]; n > move[1] - move[2]; --n) {
                        copy[n] -= 3;
                    }
                    for (int n = 3; n < move.length; ++n) {
                        copy[move[n]] -= 1;
                    }
                    break;
                case 12:
                    for (int n = move[1]; n > move[1] - move[2]; --n) {
                        --copy[n];
                    }
                    break;
                case 13:
                    copy[move[1]] -= 4;
                    for (int n = 3; n < move.length; ++n) {
                        copy[move[n]] -= 1;
                    }
                    break;
                case 14:
                    copy[move[1]] -= 4;
                    for (int n = 3; n < move.length; ++n) {
                        copy[move[n]] -= 2;
                    }
                    break;
            }

            return copy;
        }
    }


    /**
     * Input for the human seat; every branch works on this seat's hand, selection flags and
     * cursor.
     */
    public final void handleKey(int key) {
        switch (key) {
            case -7:
                DoudizhuGame.setPhase((byte) 6);
                return;
            case -6:
                MainCanvas.setState((byte) 16);
                ImageLibrary.releaseAllImages();
                return;
            case -5:
            case Canvas.KEY_NUM5:
                // With nothing selected, confirm means pass, which is allowed only when there is a
                // play to follow; a leading player must select cards.
                if (allUnselected()) {
                    if (game.lastPlayed != null) {
                        acted = true;
                        playedCount = 0;
                        DoudizhuGame.clearSelection(this);
                        game.advanceTurn();
                        return;
                    }
                    MainCanvas.showDialog("必须出牌", skillId);
                    return;
                } else {
                    playedCount = 0;
                    byte[] cardCounts = new byte[15];

                    // Sums the selection flags per rank across all 33 slots, so only selected
                    // cards count toward the identified hand.
                    for (int n = 0; n < hand.length; ++n) {
                        cardCounts[DoudizhuGame.cardRank(hand[n][0])] += hand[n][1];
                    }

                    byte[] selectedMove = game.identifyHand(cardCounts);
                    boolean canBeat = false;
                    // When leading, any recognised hand (type other than 0) is allowed. Nothing
                    // beats a rocket. Against a bomb, only a rocket or a bomb with more cards, or
                    // the same number of cards and a higher rank, wins.
                    if (game.lastPlayed == null) {
                        if (selectedMove[0] != 0) {
                            canBeat = true;
                        }
                    } else {
                        switch (game.lastPlayed[0]) {
                            case 1:
                                break;
                            case 2:
                                switch (selectedMove[0]) {
                                    case 1:
                                        canBeat = true;
                                        break;
                                    case 2:
                                        // Against {2, 5, 4}, a four-card bomb of rank 9 wins, a
                                        // five-card bomb of rank 2 wins, and a four-card bomb of
                                        // rank 3 loses.
                                        canBeat = selectedMove[2] >= game.lastPlayed[2]
                                                && (selectedMove[2] != game.lastPlayed[2] || selectedMove[1] > game.lastPlayed[1]);
                                        break;
                                    default:
                                        break;
                                }
                                break;
                            default:
                                switch (selectedMove[0]) {
                                    case 1:
                                    case 2:
                                        canBeat = true;
                                        break;
                                    case 5:
                                    case 8:
                                    case 9:
                                    case 11:
                                    case 12:
                                        // Chains and planes must match type and length and have a
                                        // higher top rank: against {12, 7, 5}, {12, 8, 5} wins but
                                        // {12, 9, 6} does not.
                                        canBeat = selectedMove[0] == game.lastPlayed[0] && selectedMove[2] == game.lastPlayed[2] && selectedMove[1] > game.lastPlayed[1];
                                        break;
                                    default:
                                        canBeat = selectedMove[0] == game.lastPlayed[0] && selectedMove[1] > game.lastPlayed[1];
                                        break;
                                }
                                break;
                        }
                    }

                    if (canBeat) {
                        // Moves selected cards to played and compacts the rest in one pass; each
                        // unselected card slides left over the -1 gaps opened so far.
                        for (int n = 0; n < hand.length; ++n) {
                            if (hand[n][1] == 1) {
                                played[playedCount] = hand[n][0];
                                hand[n][0] = -1;
                                hand[n][1] = 0;
                                ++playedCount;
                            } else if (n > 0) {
                                for (int m = n; m > 0 && hand[m - 1][0] == -1; --m) {
                                    hand[m - 1][0] = hand[m][0];
                                    hand[m][0] = -1;
                                }
                            }
                        }
                        if (game.lastPlayed != null) {
                            if (camp == 0) {
                                DoudizhuGame.players[game.lastLeader].setState(2);
                                if (game.lastPlayed[1] > 7) {
                                    DoudizhuGame.showBubble(skillMessages[DoudizhuGame.players[game.lastLeader].skillId][2], DoudizhuGame.players[game.lastLeader]);
                                }
                            } else if (game.lastLeader == findLandlordSeat()) {
                                DoudizhuGame.players[game.lastLeader].setState(2);
                                if (game.lastPlayed[1] > 7) {
                                    DoudizhuGame.showBubble(skillMessages[DoudizhuGame.players[game.lastLeader].skillId][2], DoudizhuGame.players[game.lastLeader]);
                                }
                            }

                            if (!MainCanvas.freeMode) {
                                DoudizhuGame.players[game.lastLeader].energy += DoudizhuGame.players[game.lastLeader].energyGain;
                                if (DoudizhuGame.players[game.lastLeader].energy > 4) {
                                    DoudizhuGame.players[game.lastLeader].energy = 4;
                                }
                            }
                        }

                        // cardCounts is still the selection tally, so lastPlayed becomes the
                        // identified hand just played; a rocket or bomb shows its overlay, and
                        // anything else starts the music.
                        game.lastPlayed = game.identifyHand(cardCounts);
                        switch (game.lastPlayed[0]) {
                            case 1:
                                game.showOverlay(6);
                                break;
                            case 2:
                                game.showOverlay(5);
                                break;
                            default:
                                BackgroundMusic.playMusic();
                                break;
                        }
                        played = DoudizhuGame.sortCards(played, playedCount);
                        // handSize shrinks by the cards moved before the layouts are recomputed
                        // for both the hand and the played row.
                        handSize -= playedCount;
                        layoutCards(handSize);
                        layoutPlayed(playedCount);
                        acted = true;
                        addToTally(cardCounts);
                        game.setLeader(seat);
                        game.advanceTurn();
                        game.sortHand(this);
                        cursor = 0;
                        ++turnCount;
                        game.updateStake(game.lastPlayed);
                    }
                    // playedCount stays 0 only when the selection could not beat the table, so the
                    // dialog explains the rejection and nothing else changes.
                    if (playedCount == 0) {
                        MainCanvas.showDialog("出牌不符合规则", skillId);
                        return;
                    }
                    break;
                }
            case -4:
            case Canvas.KEY_NUM6:
                // The cursor wraps around the live cards: with 17 cards, moving right from 16 goes
                // to 0 and moving left from 0 goes to 16.
                ++cursor;
                if (cursor >= handSize) {
                    cursor = 0;
                }
                return;
            case -3:
            case Canvas.KEY_NUM4:
                --cursor;
                if (cursor < 0) {
                    cursor = handSize - 1;
                }
                return;
            case -2:
            case Canvas.KEY_NUM8:
                // Lowering clears and raising sets the selection flag of the card under the
                // cursor.
                hand[cursor][1] = 0;
                return;
            case -1:
            case Canvas.KEY_NUM2:
                hand[cursor][1] = 1;
                return;
            case Canvas.KEY_STAR:
                // Skills need 4 energy and are unavailable in free mode; skills 1, 7 and 9 only
                // spend the energy here, and skills 2, 3, 5, 6 and 8 switch the game to phase 4.
                if (MainCanvas.freeMode) {
                    return;
                }
                if (energy < 4) {
                    return;
                }
                switch (skillId) {
                    case 0:
                        MainCanvas.showDialog(roleNames[kind] + "：无技能使用", skillId);
                        return;
                    case 1:
                    case 7:
                    case 9:
                        energy = 0;
                        return;
                    case 2:
                    case 3:
                    case 5:
                    case 6:
                    case 8:
                        DoudizhuGame.setPhase((byte) 4);
                        return;
                    case 4:
                        // Skill 4 passes the turn, so it is refused while nobody has led
                        // (lastLeader -1); otherwise it spends the energy, clears the selection
                        // and ends the turn.
                        if (game.lastLeader == -1) {
                            MainCanvas.showDialog(roleNames[kind] + "：此技能不能于出牌时使用", skillId);
                            return;
                        }
                        energy = 0;
                        DoudizhuGame.clearSelection(this);
                        game.advanceTurn();
                        return;
                    default:
                        return;
                }
            case Canvas.KEY_NUM0:
                // The hint asks chooseMove for the same move a computer seat would make and
                // selects matching cards; if cards are already selected, this key clears them
                // instead.
                if (allUnselected()) {
                    // 提示：自动选中建议出的牌
                    byte[] cards = new byte[handSize];

                    for (int n = 0; n < handSize; n++) {
                        cards[n] = hand[n][0];
                    }

                    byte[] hint;
                    if ((hint = chooseMove(DoudizhuGame.countRanks(cards, handSize))) == null) {
                        MainCanvas.showDialog("没有大过上家的牌", skillId);
                        break;
                    }

                    byte[] hintCounts = expandCombo(hint);

                    // Each rank count in the hint selects that many hand cards of that rank,
                    // earliest first; for a hint of {4, 5}, the first two rank-5 cards are
                    // flagged.
                    for (int m = 0; m < handSize; ++m) {
                        for (int rank = 0; rank < hintCounts.length; ++rank) {
                            if (hintCounts[rank] > 0 && DoudizhuGame.cardRank(hand[m][0]) == rank) {
                                hand[m][1] = 1;
                                --hintCounts[rank];
                            }
                        }
                    }
                    return;
                }
                DoudizhuGame.clearSelection(this);
                return;
            default:
                break;
        }
    }

    /**
     * Only the first handSize slots are checked, since slots past that are empty after compaction.
     */
    private boolean allUnselected() {
        for (int n = 0; n < handSize; ++n) {
            if (hand[n][1] == 1) {
                return false;
            }
        }

        return true;
    }

    /** 以 n% 的概率返回 true */
    private static boolean chance(int n) {
        // Clamps n to 0..100; nextInt() >>> 1 is non-negative, so the remainder is 0..99,
        // chance(100) is always true and chance(0) is never true.
        if (n > 100) {
            n = 100;
        }
        if (n < 0) {
            n = 0;
        }

        return (DoudizhuGame.random.nextInt() >>> 1) % 100 < n;
    }

    /** 电脑玩家叫分 */
    public final void chooseBid() {
        // Computer bidding; seat 0 bids elsewhere.
        if (seat == 0) {
            return;
        }
        byte[] cards = new byte[handSize];

        for (int n = 0; n < handSize; ++n) {
            cards[n] = hand[n][0];
        }

        byte[] tally = DoudizhuGame.countRanks(cards, handSize);
        // With three players, fewer melds means a stronger hand. Under 7 melds bids 3. From 7 to 9
        // it bids 2, or matches a 2 with a coin flip for 3. From 10 to 13 it bids 1 on an open
        // table, or flips for 2 over a 1. At 14 or more it passes.
        if (playerCount == 3) {
            count = 0;
            enumerateMelds(tally);
            if (count < 7) {
                game.makeBid(seat, 3);
            } else if (count >= 7 && count < 10) {
                if (DoudizhuGame.highestBid == 2) {
                    if (chance(50)) {
                        game.makeBid(seat, 3);
                    } else {
                        game.makeBid(seat, 0);
                    }
                } else {
                    game.makeBid(seat, 2);
                }
            } else if (count >= 10 && count < 14) {
                if (DoudizhuGame.highestBid == 1) {
                    if (chance(50)) {
                        game.makeBid(seat, 2);
                    } else {
                        game.makeBid(seat, 0);
                    }
                } else if (DoudizhuGame.highestBid == 0) {
                    game.makeBid(seat, 1);
                } else {
                    game.makeBid(seat, 0);
                }
            } else {
                game.makeBid(seat, 0);
            }
        } else {
            // With four players, only bombs count: none bids 1 or one above the highest bid 25% of
            // the time, one bomb bids at least 2 half the time, and two or more bombs always bid
            // at least 3.
            byte[][] bombs;
            if ((bombs = findBombs(tally)) == null) {
                if (chance(25)) {
                    game.makeBid(seat, Math.max(1, DoudizhuGame.highestBid + 1));
                } else {
                    game.makeBid(seat, 0);
                }
            } else if (bombs.length == 1) {
                if (chance(50)) {
                    game.makeBid(seat, Math.max(2, DoudizhuGame.highestBid + 1));
                } else {
                    game.makeBid(seat, 0);
                }
            } else if (bombs.length >= 2) {
                if (chance(100)) {
                    game.makeBid(seat, Math.max(3, DoudizhuGame.highestBid + 1));
                } else {
                    game.makeBid(seat, 0);
                }
            } else {
                game.makeBid(seat, 0);
            }
        }
    }

    /** 清空怒气 */
    public final void resetEnergy() {
        energy = 0;
    }

    /** 将某次出牌加入记牌器 */
    private static void addToTally(byte[] cardCounts) {
        // Adds a 15-entry rank count into the shared played tally; cardCounts must be at least as
        // long as playedTally.
        for (int n = 0; n < playedTally.length; ++n) {
            playedTally[n] = (byte) (playedTally[n] + cardCounts[n]);
        }
    }

    /** 对手只剩 1 或 2 张时返回首出应避开的牌型（单张 3 / 对子 4），否则 0 */
    private static byte typeToAvoid(int index) {
        // Maps an opponent's remaining card count to the lead type to avoid: 1 card means avoid
        // singles (type 3), 2 means avoid pairs (type 4), and anything else returns 0 for no
        // restriction.
        switch (index) {
            case 1:
                return 3;
            case 2:
                return 4;
            default:
                return 0;
        }
    }

    /** 返回阵营为 0 的玩家下标，找不到返回 -1 */
    public static byte findLandlordSeat() {
        // Returns the first seat in camp 0; callers index players with the result directly, so a
        // table without a camp-0 seat would fail there.
        for (int n = 0; n < DoudizhuGame.players.length; ++n) {
            if (DoudizhuGame.players[n].camp == 0) {
                return (byte) n;
            }
        }
        return -1;
    }

    /** 手牌按 findMeld 拆分所需的手数 */
    private int countMelds(byte[] cardCounts) {
        // Resets the shared count before counting, so the result reflects only this tally.
        count = 0;
        enumerateMelds(cardCounts);
        return count;

    }

    /** 上一手不是该玩家出的，且是王炸、炸弹或点数较大的牌 */
    private boolean isStrongPlayByOther(int seat) {
        // Needs game.lastPlayed to be non-null; true when someone other than the given seat led a
        // rocket, a bomb or a hand whose top rank is above 7.
        return game.lastLeader != seat && (game.lastPlayed[0] == 1
                || game.lastPlayed[0] == 2
                || game.lastPlayed[1] > 7);

    }

    /** 返回第一个张数大于 0 的点数 */
    private static byte firstPositive(byte[] cardCounts) {
        // Returns the lowest rank held, or -1 for an empty tally; chooseMove uses it to lead the
        // smallest single.
        for (int n = 0; n < cardCounts.length; ++n) {
            if (cardCounts[n] > 0) {
                return (byte) n;
            }
        }

        return -1;
    }

    /** 判断该玩家是否接不住上一手牌 */
    private boolean cannotBeatLast(int playerIndex) {
        // Estimates whether the given seat cannot answer the table. A single is unbeatable only at
        // rank 14. A pair is answerable if the seat has more than one card and the rank is 12 or
        // lower. A triple needs at least 3 cards and a rank other than 12. Every other type counts
        // as unbeatable.
        byte handSize = DoudizhuGame.players[playerIndex].handSize;
        switch (game.lastPlayed[0]) {
            case 3:
                if (game.lastPlayed[1] == 14) {
                    return true;
                }
                return false;
            case 4:
                if (handSize != 1 && game.lastPlayed[1] <= 12) {
                    return false;
                }
                return true;
            case 6:
                if (handSize >= 3 && game.lastPlayed[1] != 12) {
                    return false;
                }
                return true;
            default:
                return true;
        }
    }

    /** 根据当前牌面和阵营决定出牌，null 表示不出 */
    private byte[] chooseMove(byte[] cardCounts) {
        // Returns the move to play, or null to pass. avoidType and rankFloor shape leads; when
        // following, camp decides how eagerly to beat, bomb or save cards.
        byte[] move = null;
        byte avoidType = 0;
        int rankFloor = 0;
        if (game.lastPlayed == null) {
            switch (camp) {
                case 0: {
                    // Camp 0 leads against the smallest opponent hand: if the other seats hold 5
                    // and 2 cards, minRemaining is 2 and pairs are avoided.
                    byte minRemaining = 100;
                    for (int n = 0; n < DoudizhuGame.players.length; ++n) {
                        if (n != seat && DoudizhuGame.players[n].handSize < minRemaining) {
                            minRemaining = DoudizhuGame.players[n].handSize;
                        }
                    }
                    avoidType = typeToAvoid(minRemaining);
                    rankFloor = -1;
                    break;
                }
                case 1:
                    // Camps 1 and 2 feed the next seat the lowest single when that seat holds
                    // under 3 cards and this hand still splits into more than one meld.
                    if (DoudizhuGame.players[(seat + 1) % playerCount].handSize < 3 && countMelds(cardCounts) > 1) {
                        return new byte[]{3, firstPositive(cardCounts)};
                    }
                    avoidType = typeToAvoid(DoudizhuGame.players[findLandlordSeat()].handSize);
                    rankFloor = -1;
                    break;
                case 2:
                    if (DoudizhuGame.players[(seat + 1) % playerCount].handSize < 3 && countMelds(cardCounts) > 1) {
                        return new byte[]{3, firstPositive(cardCounts)};
                    }
                    avoidType = typeToAvoid(DoudizhuGame.players[findLandlordSeat()].handSize);
                    rankFloor = -1;
                    break;
                case 3:
                    avoidType = typeToAvoid(DoudizhuGame.players[findLandlordSeat()].handSize);
                    // Camp 3 looks two seats ahead and will not feed a single when singles must be
                    // avoided; its rankFloor of 4 (three players) or 7 (four) keeps low leads
                    // below that floor in reserve.
                    if (DoudizhuGame.players[(seat + 2) % playerCount].handSize < 3
                            && countMelds(cardCounts) > 1 && avoidType != 3) {
                        return new byte[]{3, firstPositive(cardCounts)};
                    }
                    rankFloor = playerCount == 3 ? 4 : 7;
                    break;
            }

            // count is read to size melds before isSafeToPlay below can overwrite it through
            // findMelds; the second loop repeats the same split, so it fills exactly count
            // entries.
            count = 0;
            enumerateMelds(cardCounts);
            byte[][] melds = new byte[count][];
            byte found = 0;
            byte[] meld;
            for (byte[] rest = applyMeld(cardCounts, null); (meld = findMeld(rest)) != null; rest = applyMeld(rest, meld)) {
                melds[found] = meld;
                found++;
            }
            // 把拆出的各手按大小排序
            for (int i = 1; i < melds.length; i++) {
                for (int j = i - 1; j >= 0; j--) {
                    byte[] first = melds[j];
                    byte[] second = melds[j + 1];
                    int inOrder;
                    switch (first[0]) {
                        case 1:
                            inOrder = 0;
                            break;
                        case 2:
                            switch (second[0]) {
                                case 1:
                                    inOrder = 1;
                                    break;
                                case 2:
                                    inOrder = first[2] >= second[2] && (first[2] != second[2] || first[1] >= second[1]) ? 0 : 1;
                                    break;
                                default:
                                    inOrder = 0;
                                    break;
                            }
                            break;
                        case 13:
                        case 14:
                            switch (second[0]) {
                                case 1:
                                case 2:
                                    inOrder = 1;
                                    break;
                                case 13:
                                case 14:
                                    inOrder = first[1] < second[1] ? 1 : 0;
                                    break;
                                default:
                                    inOrder = 0;
                                    break;
                            }
                            break;
                        default:
                            switch (second[0]) {
                                case 1:
                                case 2:
                                    inOrder = 1;
                                    break;
                                default:
                                    inOrder = first[1] < second[1] ? 1 : 0;
                                    break;
                            }
                            break;
                    }
                    if (inOrder == 0) {
                        byte[] swap = melds[j + 1];
                        melds[j + 1] = melds[j];
                        melds[j] = swap;
                    }
                }
            }

            byte[] chosen = null;
            // With three players and at most two melds, it leads the last, strongest meld when
            // nothing unseen can beat it; otherwise it picks through the fallbacks below.
            if (playerCount != 3 || count >= 3 || !isSafeToPlay(melds[melds.length - 1])) {
                for (int n = 0; n < melds.length; n++) {
                    // When a type must be avoided, the first meld of any other type wins.
                    if (avoidType != 0 && melds[n][0] != avoidType) {
                        chosen = melds[n];
                        break;
                    }
                }
                if (chosen == null) {
                    for (int n = 0; n < melds.length; n++) {
                        // Next comes the first plain meld with top rank above rankFloor and below
                        // 11, so bombs, rockets and four-with-twos are kept back.
                        if (melds[n][0] != 2 && melds[n][0] != 1 && melds[n][0] != 13 && melds[n][0] != 14
                                && melds[n][1] > rankFloor && melds[n][1] < 11) {
                            chosen = melds[n];
                            break;
                        }
                    }
                }
                if (chosen == null) {
                    // Then the highest plain meld at or below rankFloor, and as a last resort the
                    // first meld in sorted order.
                    for (int n = melds.length - 1; n >= 0; n--) {
                        if (melds[n][0] != 2 && melds[n][0] != 1 && melds[n][0] != 13 && melds[n][0] != 14
                                && melds[n][1] <= rankFloor) {
                            chosen = melds[n];
                            break;
                        }
                    }
                }
                if (chosen == null) {
                    chosen = melds[0];
                }
            } else {
                chosen = melds[melds.length - 1];
            }
            move = chosen;
            // If singles must be avoided but a single was chosen, the highest card held is led
            // instead, so a one-card opponent cannot undercut it cheaply.
            if (avoidType == 3 && move[0] == 3) {
                for (int n = cardCounts.length - 1; n >= 0; --n) {
                    if (cardCounts[n] > 0) {
                        return new byte[]{3, (byte) n};
                    }
                }
                return null;
            }
        } else {
            // minCount is the current meld count; a response that does not lower it is treated as
            // not worth breaking cards for.
            int minCount = countMelds(cardCounts);
            switch (camp) {
                case 0: {
                    byte minRemaining = 100;

                    for (int n = 0; n < DoudizhuGame.players.length; ++n) {
                        if (n != seat && DoudizhuGame.players[n].handSize < minRemaining) {
                            minRemaining = DoudizhuGame.players[n].handSize;
                        }
                    }

                    byte[] bestMove;
                    // Camp 0 plays any winning response that leaves at most one meld.
                    if ((bestMove = findBestMove(cardCounts, game.lastPlayed, 0)) != null
                            && countMelds(applyMeld(cardCounts, bestMove)) <= 1) {
                        return bestMove;
                    }
                    // If findMoveOf finds nothing, applyMeld returns the hand unchanged, the count
                    // equals minCount, and the seat passes while every other hand holds more than
                    // 10 cards (three players) or 15 (four).
                    if (countMelds(applyMeld(cardCounts, findMoveOf(cardCounts, game.lastPlayed, 0))) >= minCount
                            && minRemaining > (playerCount == 3 ? 10 : 15)) {
                        move = null;
                        break;
                    }
                    // Level 13 makes single and pair responses jump to the highest candidate when
                    // the next seat is nearly out.
                    move = findBestMove(cardCounts, game.lastPlayed, DoudizhuGame.players[(seat + 1) % playerCount].handSize < 3 ? 13 : 0);
                    break;
                }
                case 1: {
                    byte[] bestMove = findBestMove(cardCounts, game.lastPlayed, 0);
                    byte num = findLandlordSeat();
                    byte leaderCamp;
                    // A camp-1 seat does not beat a camp-2 or camp-3 leader who has one card left,
                    // and returns null at the end of this case.
                    if ((leaderCamp = DoudizhuGame.players[game.lastLeader].camp) != 2 && leaderCamp != 3
                            || DoudizhuGame.players[game.lastLeader].handSize != 1) {
                        // With three players, when camp 0 led and the next seat holds one card,
                        // camp 1 tries a safe top response and then any bomb, using the pattern
                        // {2, -1, 0} that every bomb beats.
                        if (playerCount == 3 && leaderCamp == 0
                                && DoudizhuGame.players[(seat + 1) % playerCount].handSize == 1) {
                            byte[] bombMove;
                            if ((bombMove = findBestMove(cardCounts, game.lastPlayed, 13)) != null && isSafeToPlay(bombMove)) {
                                return bombMove;
                            }
                            if ((bombMove = findBestMove(cardCounts, new byte[]{2, -1, 0}, 0)) != null) {
                                return bombMove;
                            }
                        }

                        // A response that empties the hand is always played; one that leaves a
                        // single meld is played if safe with three players, or if it is a rocket
                        // or a bomb of more than 5 cards with four.
                        if (bestMove != null) {
                            int after;
                            if ((after = countMelds(applyMeld(cardCounts, bestMove))) == 0) {
                                return bestMove;
                            }
                            if (after == 1) {
                                if (playerCount == 3) {
                                    if (isSafeToPlay(bestMove)) {
                                        return bestMove;
                                    }
                                } else if (bestMove[0] == 1 || bestMove[0] == 2 && bestMove[2] > 5) {
                                    return bestMove;
                                }
                            }
                        }

                        // A strong play from a seat other than camp 0 is left to stand unless
                        // answering it would empty this hand.
                        if (isStrongPlayByOther(num) && findMeld(applyMeld(cardCounts, bestMove)) != null) {
                            return null;
                        }
                        // Non-winning responses that keep the meld count are skipped while the
                        // camp-0 seat still holds more than 15 cards (three players) or 20 (four).
                        if (countMelds(applyMeld(cardCounts, findMoveOf(cardCounts, game.lastPlayed, 0))) >= minCount
                                && DoudizhuGame.players[num].handSize > (playerCount == 3 ? 15 : 20)) {
                            move = null;
                            break;
                        }
                        // When the camp-0 seat is almost out, camp 1 passes on a play from another
                        // seat that the camp-0 seat cannot beat anyway, and otherwise fights with
                        // its best response.
                        if (DoudizhuGame.players[num].handSize < 4) {
                            if (game.lastLeader != num && cannotBeatLast(num)) {
                                return null;
                            }
                            move = findBestMove(cardCounts, game.lastPlayed, 0);
                            break;
                        }
                        move = findBestMove(cardCounts, game.lastPlayed, 0);
                        break;
                    }
                    return null;
                }
                case 2: {
                    byte[] bestMove = findBestMove(cardCounts, game.lastPlayed, 0);
                    byte num = findLandlordSeat();
                    // Camp 2 does not beat a camp-3 leader with one card left; its other checks
                    // match camp 1, but its threshold for holding back is 10 cards.
                    if (DoudizhuGame.players[game.lastLeader].camp == 3 && DoudizhuGame.players[game.lastLeader].handSize == 1) {
                        return null;
                    }
                    if (bestMove != null) {
                        int after;
                        if ((after = countMelds(applyMeld(cardCounts, bestMove))) == 0) {
                            return bestMove;
                        }
                        if (after == 1) {
                            if (playerCount == 3) {
                                if (isSafeToPlay(bestMove)) {
                                    return bestMove;
                                }
                            } else if (bestMove[0] == 1 || bestMove[0] == 2 && bestMove[2] > 5) {
                                return bestMove;
                            }
                        }
                    }

                    if (isStrongPlayByOther(num) && findMeld(applyMeld(cardCounts, bestMove)) != null) {
                        return null;
                    }
                    if (countMelds(applyMeld(cardCounts, findMoveOf(cardCounts, game.lastPlayed, 0))) >= minCount
                            && DoudizhuGame.players[num].handSize > 10) {
                        move = null;
                        break;
                    }
                    if (DoudizhuGame.players[num].handSize < 4) {
                        if (game.lastLeader != num && cannotBeatLast(num)) {
                            return null;
                        }
                        move = findBestMove(cardCounts, game.lastPlayed, 0);
                        break;
                    }
                    move = findBestMove(cardCounts, game.lastPlayed, 0);
                    break;
                }
                case 3: {
                    byte[] bestMove;
                    // Camp 3 responds at level 7 with four players and 4 with three, so single and
                    // pair answers stay above those ranks where possible.
                    if ((bestMove = findBestMove(cardCounts, game.lastPlayed, DoudizhuGame.playerCount == 4 ? 7 : 4)) != null) {
                        int after;
                        if ((after = countMelds(applyMeld(cardCounts, bestMove))) == 0) {
                            return bestMove;
                        }
                        if (after == 1) {
                            if (playerCount == 3) {
                                if (isSafeToPlay(bestMove)) {
                                    return bestMove;
                                }
                            } else if (bestMove[0] == 1 || bestMove[0] == 2 && bestMove[2] > 5) {
                                return bestMove;
                            }
                        }
                    }

                    byte num = findLandlordSeat();
                    // A one-card leader outside camp 0 is not contested unless that leader's last
                    // play size equals the camp-0 seat's hand size.
                    if (DoudizhuGame.players[game.lastLeader].camp != 0 && DoudizhuGame.players[game.lastLeader].handSize == 1
                            && DoudizhuGame.players[game.lastLeader].playedCount != DoudizhuGame.players[findLandlordSeat()].handSize) {
                        return null;
                    }
                    if (DoudizhuGame.players[num].handSize < 4) {
                        if (game.lastLeader != num && cannotBeatLast(num)) {
                            return null;
                        }
                        move = findBestMove(cardCounts, game.lastPlayed, DoudizhuGame.playerCount == 4 ? 7 : 4);
                    } else {
                        if (isStrongPlayByOther(num) && findMeld(applyMeld(cardCounts, bestMove)) != null) {
                            return null;
                        }
                        // Bombs are allowed (findBestMove) only against the camp-0 seat's own play
                        // while it holds fewer than 15 cards; otherwise only same-type answers are
                        // used.
                        if (DoudizhuGame.players[num].handSize < 15 && game.lastLeader == num) {
                            move = findBestMove(cardCounts, game.lastPlayed, DoudizhuGame.playerCount == 4 ? 7 : 4);
                        } else {
                            move = findMoveOf(cardCounts, game.lastPlayed, DoudizhuGame.playerCount == 4 ? 7 : 4);
                        }
                    }

                    // Against a one-card camp-0 seat, a single response is replaced by the
                    // top-level search, which may return null and turn the play into a pass.
                    if (move != null && DoudizhuGame.players[num].handSize == 1 && move[0] == 3) {
                        move = findBestMove(cardCounts, game.lastPlayed, 13);
                    }
                    break;
                }
            }
        }

        return move;
    }


    /** 判断其余未出的牌中已无可压过该走法的牌 */
    private boolean isSafeToPlay(byte[] move) {
        // Chains, planes, bombs, rockets and four-with-twos count as safe at once; singles, pairs,
        // triples and three-with-kickers are checked against the cards still unseen.
        switch (move[0]) {
            case 1:
            case 2:
            case 5:
            case 8:
            case 9:
            case 11:
            case 12:
            case 13:
            case 14:
                return true;
            case 3:
            case 4:
            case 6:
            case 7:
            case 10:
                byte[] cards = new byte[handSize];

                for (int n = 0; n < handSize; ++n) {
                    cards[n] = hand[n][0];
                }

                byte[] own = DoudizhuGame.countRanks(cards, handSize);
                byte[] unseen = new byte[playedTally.length];

                for (int n = 0; n < playedTally.length; ++n) {
                    // Unseen count per rank is the deck total minus played and own cards: 4 for
                    // ranks 0..12 and 1 for each joker rank. Holding two rank-12 cards with one
                    // played leaves 1 unseen.
                    unseen[n] = (byte) ((n < 13 ? 4 : 1) - playedTally[n] - own[n]);
                }

                if (findMoveOf(unseen, move, 0) == null) {
                    return true;
                }
                break;
            default:
                break;
        }
        return false;
    }

    /** 按张数、再按点数从小到大排序 */
    private static byte[][] sortMelds(byte[][] moves) {
        // Orders by card count, then by top rank, ascending, so findGreater meets the weakest
        // qualifying move first.
        for (int i = 1; i < moves.length; ++i) {
            for (int j = i - 1; j >= 0; --j) {
                if (moves[j + 1][2] < moves[j][2] || moves[j + 1][2] == moves[j][2] && moves[j + 1][1] < moves[j][1]) {
                    byte[] swap = moves[j + 1];
                    moves[j + 1] = moves[j];
                    moves[j] = swap;
                }
            }
        }

        return moves;
    }

    /** 从有序列表中找第一个大于上家的解 */
    private static byte[] findGreater(byte[][] moves, byte[] last) {
        for (int n = 0; n < moves.length; ++n) {
            // Compares index 2 first, then the top rank; against {2, -1, 0}, any bomb qualifies
            // because its count is above 0.
            if (moves[n][2] > last[2] || moves[n][2] == last[2] && moves[n][1] > last[1]) {
                return moves[n];
            }
        }

        return null;
    }

    /** 找能压过上家的走法，找不到时依次改用其他牌型、王炸 */
    private byte[] findBestMove(byte[] cards, byte[] last, int level) {
        byte[] move;
        // Nothing answers a rocket. A bomb is answered by a bigger bomb or else a rocket. Any
        // other play falls back from the same type to any bomb, then to a rocket.
        switch (last[0]) {
            case 1:
                return null;
            case 2:
                if ((move = findMoveOf(cards, last, level)) == null && findRockets(cards) != null) {
                    move = findRockets(cards)[0];
                }

                return move;
            default:
                if ((move = findMoveOf(cards, last, level)) == null) {
                    move = findMoveOf(cards, new byte[]{2, -1, 0}, level);
                }

                if (move == null && findRockets(cards) != null) {
                    move = findRockets(cards)[0];
                }

                return move;
        }
    }


    /** 找同牌型且能压过上家的走法 */
    private byte[] findMoveOf(byte[] cards, byte[] last, int level) {
        switch (last[0]) {
            case 2: {
                byte[][] moves;
                if ((moves = findMeldsOfType(cards, last[0])) == null) {
                    return null;
                }
                return findGreater(sortMelds(moves), last);
            }
            case 7: {
                byte[][] moves;
                // Three-with-two takes the first higher triple that leaves the fewest melds, then
                // a pair of rank 11 or lower from what remains.
                if ((moves = findMelds(cards, new byte[]{6, last[1]})) == null) {
                    return null;
                }
                byte[] triple = moves[0];
                byte[][] pairs;
                if ((pairs = findMelds(applyMeld(cards, triple), new byte[]{4, -1})) != null && pairs[0][1] <= 11) {
                    return new byte[]{7, triple[1], pairs[0][1]};
                }
                return null;
            }
            case 9: {
                byte[][] moves;
                // Planes with pairs must match the plane length; one pair per triple is drawn from
                // what remains, each chosen by findMelds to leave the fewest melds.
                if ((moves = findMelds(cards, new byte[]{8, last[1], last[2]})) == null) {
                    return null;
                }
                byte[] plane = moves[0];
                byte[] wings = new byte[last[2]];
                byte[] rest = applyMeld(cards, plane);
                for (int n = 0; n < last[2]; n++) {
                    byte[][] extra;
                    if ((extra = findMelds(rest, new byte[]{4, -1})) == null) {
                        return null;
                    }
                    wings[n] = extra[0][1];
                    rest = applyMeld(rest, extra[0]);
                }
                byte[] result = new byte[3 + last[2]];
                result[0] = 9;
                result[1] = plane[1];
                result[2] = plane[2];
                for (int n = 0; n < last[2]; n++) {
                    result[n + 3] = wings[n];
                }
                return result;
            }
            case 10: {
                byte[][] moves;
                if ((moves = findMelds(cards, new byte[]{6, last[1]})) == null) {
                    return null;
                }
                byte[] triple = moves[0];
                byte[][] singles;
                // Three-with-one takes one single of rank 11 or lower after removing the triple.
                if ((singles = findMelds(applyMeld(cards, triple), new byte[]{3, -1})) != null && singles[0][1] <= 11) {
                    return new byte[]{10, triple[1], singles[0][1]};
                }
                return null;
            }
            case 11: {
                byte[][] moves;
                if ((moves = findMelds(cards, new byte[]{8, last[1], last[2]})) == null) {
                    return null;
                }
                byte[] plane = moves[0];
                byte[] wings = new byte[last[2]];
                byte[] rest = applyMeld(cards, plane);
                for (int n = 0; n < last[2]; n++) {
                    byte[][] extra;
                    if ((extra = findMelds(rest, new byte[]{3, -1})) == null) {
                        return null;
                    }
                    wings[n] = extra[0][1];
                    rest = applyMeld(rest, extra[0]);
                }
                byte[] result = new byte[3 + last[2]];
                result[0] = 11;
                result[1] = plane[1];
                result[2] = plane[2];
                for (int n = 0; n < last[2]; n++) {
                    result[n + 3] = wings[n];
                }
                return result;
            }
            case 13: {
                byte[][] moves;
                if ((moves = findMeldsOfType(cards, last[0])) == null) {
                    return null;
                }
                byte[] four;
                if ((four = findGreater(sortMelds(moves), last)) == null) {
                    return null;
                }
                byte[] kickers = new byte[2];
                byte[] rest = applyMeld(cards, four);
                for (int n = 0; n < last[2]; n++) {
                    byte[][] extra;
                    if ((extra = findMelds(rest, new byte[]{3, -1})) == null) {
                        return null;
                    }
                    kickers[n] = extra[0][1];
                    rest = applyMeld(rest, extra[0]);
                }
                byte[] result = new byte[5];
                result[0] = 13;
                result[1] = four[1];
                result[2] = four[2];
                for (int n = 0; n < 2; n++) {
                    result[n + 3] = kickers[n];
                }
                return result;
            }
            case 14: {
                byte[][] moves;
                if ((moves = findMeldsOfType(cards, last[0])) == null) {
                    return null;
                }
                byte[] four;
                if ((four = findGreater(sortMelds(moves), last)) == null) {
                    return null;
                }
                byte[] kickers = new byte[2];
                byte[] rest = applyMeld(cards, four);
                for (int n = 0; n < last[2]; n++) {
                    byte[][] extra;
                    if ((extra = findMelds(rest, new byte[]{4, -1})) == null) {
                        return null;
                    }
                    kickers[n] = extra[0][1];
                    rest = applyMeld(rest, extra[0]);
                }
                byte[] result = new byte[5];
                result[0] = 14;
                result[1] = four[1];
                result[2] = four[2];
                for (int n = 0; n < 2; n++) {
                    result[n + 3] = kickers[n];
                }
                return result;
            }
            default: {
                byte[][] moves;
                if ((moves = findMelds(cards, last)) == null) {
                    return null;
                }
                switch (last[0]) {
                    case 3:
                    case 4:
                        // For singles and pairs, a positive level picks the first candidate above
                        // it, or else the highest one; with level 13, singles at 2, 9 and 14 give
                        // 14, and singles at 2 and 9 give 9.
                        if (level > 0) {
                            for (int n = 0; n < moves.length; ++n) {
                                if (moves[n][1] > level) {
                                    return moves[n];
                                }
                            }
                            return moves[moves.length - 1];
                        }
                        return moves[0];
                    default:
                        return moves[0];
                }
            }
        }
    }

    /** 找出同牌型、点数更大，且打出后剩余手数最少的所有走法 */
    private byte[][] findMelds(byte[] cards, byte[] pattern) {
        byte[][] found = findMeldsOfType(cards, pattern[0]);
        // Longer chains are split into every window of the led length: a straight {12, 9, 7}
        // against a 5-card straight yields windows topped at 7, 8 and 9.
        if (pattern[0] == 12 || pattern[0] == 5 || pattern[0] == 8) {
            // 把较长的连牌拆成与上家等长的各段
            byte length = pattern[2];
            byte[][] expanded;
            if (found == null) {
                expanded = null;
            } else {
                int total = 0;

                for (int n = 0; n < found.length; ++n) {
                    if (found[n][2] >= length) {
                        total += 1 + found[n][2] - length;
                    }
                }

                if (total == 0) {
                    expanded = null;
                } else {
                    expanded = new byte[total][];
                    int index = 0;

                    for (int n = 0; n < found.length; ++n) {
                        for (int m = 0; m < 1 + found[n][2] - length; ++m) {
                            expanded[index] = new byte[]{found[n][0], (byte) (found[n][1] - found[n][2] + length + m), length};
                            ++index;
                        }
                    }
                }
            }

            found = expanded;
        }

        if (found == null) {
            return null;
        }
        // Keeps only candidates whose top rank beats the led rank; a pattern rank of -1 lets every
        // candidate through.
        byte minRank = pattern[1];
        int higher = 0;

        for (int n = 0; n < found.length; ++n) {
            if (found[n][1] > minRank) {
                ++higher;
            }
        }

        if (higher == 0) {
            return null;
        }
        byte[][] candidates = new byte[higher][];
        int index = 0;

        for (int n = 0; n < found.length; ++n) {
            if (found[n][1] > minRank) {
                candidates[index] = found[n];
                ++index;
            }
        }

        // Scores each candidate by how many melds the hand splits into after playing it, and
        // returns all candidates with the lowest score, in their original order.
        int fewest = 100;
        byte[] leftMelds = new byte[candidates.length];

        for (int n = 0; n < candidates.length; ++n) {
            count = 0;
            enumerateMelds(applyMeld(cards, candidates[n]));
            leftMelds[n] = (byte) count;
            if (count < fewest) {
                fewest = count;
            }
        }

        byte matched = 0;

        for (int n = 0; n < leftMelds.length; ++n) {
            if (leftMelds[n] == fewest) {
                ++matched;
            }
        }

        byte[][] result = new byte[matched][];
        byte resultIndex = 0;

        for (int n = 0; n < leftMelds.length; ++n) {
            if (leftMelds[n] == fewest) {
                result[resultIndex] = candidates[n];
                ++resultIndex;
            }
        }
        return result;
    }

    /** 列出手牌中某一牌型的所有组合 */
    private byte[][] findMeldsOfType(byte[] cards, int type) {
        switch (type) {
            case 1:
                return findRockets(cards);
            case 2:
                return findBombs(cards);
            case 3: {
                int total = 0;
                for (int n = 0; n < cards.length; ++n) {
                    // Singles and pairs are offered only from ranks holding fewer than 4 cards, so
                    // bombs are not broken.
                    if (cards[n] > 0 && cards[n] < 4) {
                        ++total;
                    }
                }
                if (total == 0) {
                    return null;
                }
                byte[][] result = new byte[total][];
                int index = 0;
                for (int n = 0; n < cards.length; ++n) {
                    if (cards[n] > 0 && cards[n] < 4) {
                        result[index] = new byte[]{3, (byte) n};
                        ++index;
                    }
                }
                return result;
            }
            case 4: {
                int total = 0;
                for (int n = 0; n < cards.length; ++n) {
                    if (cards[n] > 1 && cards[n] < 4) {
                        ++total;
                    }
                }
                if (total == 0) {
                    return null;
                }
                byte[][] result = new byte[total][];
                int index = 0;
                for (int n = 0; n < cards.length; ++n) {
                    if (cards[n] > 1 && cards[n] < 4) {
                        result[index] = new byte[]{4, (byte) n};
                        ++index;
                    }
                }
                return result;
            }
            case 5: {
                byte total = 0;
                byte topRank = 0;
                byte length = 0;
                // Chains scan ranks 0..12, but rank 12 always breaks a run, so runs stop at rank
                // 11 and a run ending there is still recorded when rank 12 is reached.
                for (int n = 0; n < 13; ++n) {
                    if (cards[n] >= 2 && cards[n] < 4 && n < 12) {
                        ++length;
                    } else {
                        if (length > 2) {
                            ++total;
                        }
                        length = 0;
                    }
                }
                if (total == 0) {
                    return null;
                }
                byte[][] result = new byte[total][];
                byte index = 0;
                length = 0;
                for (int n = 0; n < 13; ++n) {
                    if (cards[n] >= 2 && cards[n] < 4 && n < 12) {
                        topRank = (byte) n;
                        ++length;
                    } else {
                        if (length > 2) {
                            result[index] = new byte[]{5, topRank, length};
                            ++index;
                        }
                        length = 0;
                    }
                }
                return result;
            }
            case 6: {
                int total = 0;
                for (int n = 0; n < cards.length; ++n) {
                    if (cards[n] == 3) {
                        ++total;
                    }
                }
                if (total == 0) {
                    return null;
                }
                byte[][] result = new byte[total][];
                int index = 0;
                for (int n = 0; n < cards.length; ++n) {
                    if (cards[n] == 3) {
                        result[index] = new byte[]{6, (byte) n};
                        ++index;
                    }
                }
                return result;
            }
            case 8: {
                byte total = 0;
                byte topRank = 0;
                byte length = 0;
                for (int n = 0; n < 13; ++n) {
                    if (cards[n] == 3 && n < 12) {
                        ++length;
                    } else {
                        if (length > 1) {
                            ++total;
                        }
                        length = 0;
                    }
                }
                if (total == 0) {
                    return null;
                }
                byte[][] result = new byte[total][];
                byte index = 0;
                length = 0;
                for (int n = 0; n < 13; ++n) {
                    if (cards[n] == 3 && n < 12) {
                        topRank = (byte) n;
                        ++length;
                    } else {
                        if (length > 1) {
                            result[index] = new byte[]{8, topRank, length};
                            ++index;
                        }
                        length = 0;
                    }
                }
                return result;
            }
            case 12: {
                byte total = 0;
                byte topRank = 0;
                byte length = 0;
                for (int n = 0; n < 13; ++n) {
                    if (cards[n] > 0 && cards[n] < 4 && n < 12) {
                        ++length;
                    } else {
                        if (length > 4) {
                            ++total;
                        }
                        length = 0;
                    }
                }
                if (total == 0) {
                    return null;
                }
                byte[][] result = new byte[total][];
                byte index = 0;
                length = 0;
                for (int n = 0; n < 13; ++n) {
                    if (cards[n] > 0 && cards[n] < 4 && n < 12) {
                        topRank = (byte) n;
                        ++length;
                    } else {
                        if (length > 4) {
                            result[index] = new byte[]{12, topRank, length};
                            ++index;
                        }
                        length = 0;
                    }
                }
                return result;
            }
            default:
                return null;
        }
    }

    /** 查找所有炸弹（手牌中 >3 张的点数） */
    private static byte[][] findBombs(byte[] cards) {
        // Every rank with 4 or more cards becomes {2, rank, count}; null when there are none.
        int total = 0;

        for (int n = 0; n < cards.length; ++n) {
            if (cards[n] > 3) {
                ++total;
            }
        }

        if (total == 0) {
            return null;
        }
        byte[][] bombs = new byte[total][];
        int index = 0;

        for (int n = 0; n < cards.length; ++n) {
            if (cards[n] > 3) {
                bombs[index] = new byte[]{2, (byte) n, cards[n]};
                ++index;
            }
        }

        return bombs;
    }

    /** 查找王炸（三人局大小王各 1 张，否则各 2 张） */
    private static byte[][] findRockets(byte[] cards) {
        // A rocket needs exactly one of each joker rank with three players, or exactly two of each
        // otherwise.
        if (playerCount == 3) {
            if (cards[13] == 1 && cards[14] == 1) {
                return new byte[][]{{1}};
            }
        } else if (cards[13] == 2 && cards[14] == 2) {
            return new byte[][]{{1}};
        }

        return null;

    }

    /** 根据座位布局计算角色绘制坐标 */
    public final void setDrawPosition() {
        // Picks the character anchor by layout type: bottom centre, left edge, top centre or right
        // edge.
        switch (layouts[playerCount - 3][seat]) {
            case 0:
                drawX = MainCanvas.screenWidth / 2;
                drawY = MainCanvas.screenHeight;
                break;
            case 1:
                drawX = 16;
                drawY = MainCanvas.screenHeight - 70;
                break;
            case 2:
                drawX = MainCanvas.screenWidth / 2;
                drawY = MainCanvas.screenHeight - 122;
                break;
            case 3:
                drawX = MainCanvas.screenWidth - 16;
                drawY = MainCanvas.screenHeight - 70;
                break;
        }

    }

    /** 每帧更新动画；状态 1、2 播放 9 帧后回到 0 */
    public final void updateAnimation() {
        // States 1 and 2 show frame 1 or 2 for 9 calls; on the 9th call setState(0) is requested,
        // and the next call switches back to frame 0.
        if (animState != nextState) {
            animState = nextState;
            frameCount = 0;
        }
        switch (animState) {
            case 0:
                frame = 0;
                break;
            case 1:
                frame = 1;
                if (++frameCount >= 9) {
                    setState(0);
                }
                break;
            case 2:
                frame = 2;
                if (++frameCount >= 9) {
                    setState(0);
                }
                break;
        }

    }

    private void setState(int state) {
        // Only records the request; the switch happens in updateAnimation, so repeated calls
        // within one frame keep the last state.
        nextState = (byte) state;
        frameCount = 0;
    }

    /**
     * 绘制角色图像
     */
    public final void draw() {
        // With the current offset table, both branches give -20: unflipped 20 - 40, and flipped
        // -(40 + 20 - 40); the sprite is then drawn 29 pixels above drawY.
        int offsetX = flipped ? -(spriteOffsets[skillId][frame][0] + spriteOffsets[skillId][frame][2] - 20 - 20) : spriteOffsets[skillId][frame][2] - 20 - 20;
        int y = drawY + spriteOffsets[skillId][frame][3];
        ImageLibrary.addImageFromShorts(spriteIds[skillId], drawX + offsetX, y - 29, sprites[skillId][frame], 36, flipped ? (byte) 1 : (byte) 0, 20);
    }
}
