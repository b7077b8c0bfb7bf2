/*
 * Drives the login screen: a good login reaches the main menu, every refused login shows its
 * message in an error screen whose OK leads back to login, and add stores a new server address in
 * a numbered file only once.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;

import org.junit.Test;

public class LoginTest extends ClientDriver {

    @Test
    public void loginShowsTheMainMenu() throws Exception {
        login();
        assertTrue(shows(screen(), "Connected to localhost"));
    }

    /**
     * Each refusal must end on the login screen again, so the next call can fill it in.
     */
    private void assertRefused(String user, String password, String server, String message) throws Exception {
        login(user, password, server);
        ErrorDialog error = await(ErrorDialog.class);
        assertTrue(message, shows(error, message));
        press("OK");
        await(LoginDialog.class);
    }

    @Test
    public void loginErrorsAreShownAndLeadBackToTheLoginScreen() throws Exception {
        assertRefused("Root", "x", "localhost:" + port, "Cou can not log in as root");
        assertRefused("a", "x", "localhost", "localhost is not a valid host adress");
        assertRefused("a", "x", "localhost:99999999999", "99999999999 is not a valid port");
        // The try closes the socket, leaving a port that was just free and now has no listener to
        // connect to.
        int closed;
        try (ServerSocket s = new ServerSocket(0)) {
            closed = s.getLocalPort();
        }
        assertRefused("a", "x", "localhost:" + closed, "Can not connect to localhost on port " + closed);
        try (ServerSocket closing = new ServerSocket(0)) {
            // a server that closes the connection after the password
            new Thread(() -> {
                try (Socket s = closing.accept()) {
                    PrintWriter w = new PrintWriter(s.getOutputStream(), true);
                    BufferedReader r = new BufferedReader(new InputStreamReader(s.getInputStream()));
                    w.println("user:");
                    // Reads each answer so the client gets through both prompts before the socket
                    // closes with no reply.
                    r.readLine();
                    w.println("password:");
                    r.readLine();
                } catch (IOException e) {
                    throw new RuntimeException(e);
                }
            }).start();
            assertRefused("a", "x", "localhost:" + closing.getLocalPort(), "Username and/or password missmatch.");
        }
        // A freshly created user, logged out again, leaves the wrong password as the only reason
        // for the refusal.
        String user = login();
        press("Exit");
        await(LoginDialog.class);
        assertRefused(user, "wrong", "localhost:" + port, "Username and/or password missmatch.");
    }

    @Test
    public void addStoresANewServerOnce() throws Exception {
        String server = "host" + System.nanoTime() + ":1234";
        File dir = new File("servers");
        // Counts the files already in the servers directory, which must exist, so each step
        // compares against that count.
        int files = dir.list().length;
        LoginDialog login = (LoginDialog) screen();

        login.servers.getEditor().setItem("");
        press("add");
        assertEquals(files, dir.list().length);

        login.servers.getEditor().setItem(server);
        press("add");
        login = (LoginDialog) screen();
        assertEquals(files + 1, dir.list().length);
        assertTrue(login.savedServers.contains(server));
        // The new file is numbered after the count, e.g. Server4.txt when three files were there,
        // and holds just the address.
        assertEquals(server, new String(Files.readAllBytes(new File(dir, "Server" + (files + 1) + ".txt").toPath())));

        // Pressing add again with the same address adds no file.
        press("add");
        assertEquals(files + 1, dir.list().length);
    }
}
