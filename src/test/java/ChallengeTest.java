/*
 * Plays to the summary before level 5 and enters one of two challenges, chosen by the first random
 * pick. Both challenges start with 180 seconds, counted as 15 ticks a second. One test builds the
 * marked centre shape and wins; the other lets the clock run out and loses. In both, play then
 * continues with level 5 and the challenge cleared.
 */
import static org.junit.Assert.*;

import org.junit.BeforeClass;
import org.junit.Test;

public class ChallengeTest {

    @BeforeClass
    public static void start() throws Exception {
        Phone.start();
    }

    /** Plays to the summary before level 5 (the level number is seeded) and picks the challenge. */
    private void reachChallenge(int kind) throws Exception {
        Phone.newGame(0, 0);
        RotateItApp.levelNumber = 4;
        RotateItApp.progress = 100;
        Phone.waitForState(32);
        // The lowest bit of the first pick chooses the challenge, so kind 1 needs bit 0 and kind 2
        // needs bit 1.
        Phone.app.random = Phone.randomWithFirstBit(kind - 1);
        Phone.pressUntilState(Phone.SELECT, 44);
        assertEquals(kind, RotateItApp.challengeMode);
        // 180 seconds at 15 ticks each is 2700.
        assertEquals("triangles get 180 seconds", 180 * 15, RotateItApp.timeLeft);
        Phone.pressUntilState(Phone.SELECT, 29);
    }

    @Test
    public void buildingTheCentreShapeWinsThenTheLevelFollows() throws Exception {
        reachChallenge(1);
        int score = RotateItApp.totalScore;
        int[] starts = Phone.ints("cellStarts");
        int[] slots = Phone.ints("slotCells");
        int[] values = Phone.ints("slotValues");
        // The game thread keeps changing slot values, so the shape is rewritten on every pass.
        // Each negative start, negated, indexes a shape cell's three slots, and writing stops once
        // winTimer shows the win.
        Phone.seedUntil(() -> {
            for (int start : starts) {
                for (int j = 0; start < 0 && j < 3 && RotateItApp.winTimer == 0; j++) {
                    values[slots[-start + j]] = 57;
                }
            }
        }, () -> Phone.app.screenState != 29);
        // State 35 is the win screen, and the win adds exactly 2000 points.
        assertEquals(35, Phone.app.screenState);
        assertEquals(score + 2000, RotateItApp.totalScore);
        Phone.press(Phone.SELECT);
        // the level follows, and the 2000 points unlock the first music track there
        Phone.waitForState(41);
        assertEquals(5, RotateItApp.levelNumber);
        assertEquals(0, RotateItApp.challengeMode);
        Phone.pressUntilState(Phone.SELECT, 29);
        Phone.endGame();
    }

    @Test
    public void oneColourIsLitAndRunningOutOfTimeLoses() throws Exception {
        reachChallenge(2);
        // Lit corners hold 60 plus their colour, so every value of 60 or more must be 60 +
        // hintColor.
        for (int value : Phone.ints("slotValues")) {
            if (value >= 60) {
                assertEquals("only the hinted colour is lit", RotateItApp.hintColor, value - 60);
            }
        }
        // Holding timeLeft at 1 lets it run out on the next tick; state 34 is the loss screen.
        Phone.seedUntil(() -> RotateItApp.timeLeft = 1, () -> Phone.app.screenState != 29);
        assertEquals(34, Phone.app.screenState);
        Phone.pressUntilState(Phone.SELECT, 29);
        // After a loss play still moves on to level 5, with challengeMode cleared once play
        // resumes.
        Phone.waitFor(() -> RotateItApp.challengeMode == 0);
        assertEquals(5, RotateItApp.levelNumber);
        Phone.endGame();
    }
}
