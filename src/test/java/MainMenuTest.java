import org.junit.Test;

public class MainMenuTest extends ClientDriver {

    @Test
    public void menuButtonsOpenTheirScreens() throws Exception {
        login();
        press("Fight");
        await(SimulationDialog.class);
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
