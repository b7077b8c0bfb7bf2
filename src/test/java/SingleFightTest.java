/*
 * Checks how a SingleFight record counts wins, draws and losses in both directions and averages
 * lifetimes: its own lifetime counts 32000 on a win or draw and the given cycles on a loss, and
 * the opponent's the other way round.
 */
import static org.junit.Assert.assertArrayEquals;

import org.junit.Test;

public class SingleFightTest {

    @Test
    public void winsLossesAndDrawsAverageTheLifetimes() {
        SingleFight f = new SingleFight("u", "a", "1", "v", "b", "2");
        f.addWin(100);
        f.addLoss(300);
        f.addDraw();
        // (32000 + 300 + 32000) / 3 and (100 + 32000 + 32000) / 3
        assertArrayEquals(new int[] { 1, 1, 1, 21433, 21366 }, new int[] { f.wins, f.draws, f.losses, f.cyclesToDeath, f.reverseCyclesToDeath });
        f.addReverseWin(10);
        f.addReverseLoss(20);
        f.addReverseDraw();
        assertArrayEquals(new Object[] { 0, "u@a", 2, 2, 2, 21384 }, f.toTableArray());
        assertArrayEquals(new int[] { 2, 2, 2, 21384, 21352 }, new int[] { f.wins, f.draws, f.losses, f.cyclesToDeath, f.reverseCyclesToDeath });
    }
}
