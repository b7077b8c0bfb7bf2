/*
 * Checks that a new Main opens visible with a title, an 800 by 600 content area, a version label
 * first and the login screen as the shown screen.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Dimension;

import javax.swing.JLabel;

import org.junit.Test;

public class StartTest extends ClientDriver {

    @Test
    public void mainOpensTheWindowWithTheLoginScreen() {
        assertFalse(main.getTitle().isEmpty());
        assertEquals(new Dimension(800, 600), main.getContentPane().getSize());
        assertTrue(main.isVisible());
        assertTrue(((JLabel) main.getContentPane().getComponent(0)).getText().endsWith(" 1.1"));
        assertTrue(screen() instanceof LoginDialog);
    }
}
