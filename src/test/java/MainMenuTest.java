/*
 * Walks the main menu: each of Fight, Edit and Stats opens its screen and Back returns, Exit leads
 * to login, and a real button click runs the listeners on the event thread.
 */
import static org.junit.Assert.assertTrue;

import javax.swing.SwingUtilities;

import org.junit.Test;

public class MainMenuTest extends ClientDriver {

    @Test
    public void menuButtonsOpenTheirScreens() throws Exception {
        login();
        // a click runs the listeners on the event thread when the button's animation ends
        boolean[] onEventThread = { false };
        RoundButton fight = button(screen(), "Fight");
        fight.addActionListener(e -> onEventThread[0] = SwingUtilities.isEventDispatchThread());
        // click runs the button's animation, unlike press, which calls the listeners directly.
        fight.click();
        await(SimulationDialog.class);
        assertTrue(onEventThread[0]);
        press("Back");
        await(MainMenu.class);
        press("Edit");
        await(WarriorDialog.class);
        press("Back");
        await(MainMenu.class);
        press("Stats");
        await(StatisticsDialog.class);
        press("Back");
        await(MainMenu.class);
        press("Exit");
        await(LoginDialog.class);
    }
}
