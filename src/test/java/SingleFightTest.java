import static org.junit.Assert.assertArrayEquals;

import org.junit.Test;

public class SingleFightTest {

    @Test
    public void winsLossesAndDrawsAverageTheLifetimes() {
        SingleFight f = new SingleFight("u", "a", "1", "v", "b", "2");
        f.addWin(100);
        f.addLoss(300);
        f.addDraw();
        assertArrayEquals(new int[] { 1, 1, 1, 20075, 24012 }, new int[] { f.wins, f.draws, f.losses, f.cyclesToDeath, f.reverseCyclesToDeath });
        f.addReverseWin(10);
        f.addReverseLoss(20);
        f.addReverseDraw();
        assertArrayEquals(new Object[] { 0, "u@a", 2, 2, 2, 26510 }, f.toTableArray());
        assertArrayEquals(new int[] { 2, 2, 2, 26510, 23006 }, new int[] { f.wins, f.draws, f.losses, f.cyclesToDeath, f.reverseCyclesToDeath });
    }
}
