import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Dimension;

import org.junit.Test;

public class StartTest extends ClientDriver {

    @Test
    public void mainOpensTheWindowWithTheLoginScreen() {
        assertEquals("::CoreWars:.", main.getTitle());
        assertEquals(new Dimension(800, 600), main.getContentPane().getSize());
        assertTrue(main.isVisible());
        assertTrue(shows(main.getContentPane(), "CoreWars Client Team 11 1.1"));
        assertTrue(screen() instanceof LoginDialog);
    }
}
