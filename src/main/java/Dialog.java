/*
 * Base panel for each screen Automat shows. It copies Automat's writer and socket when
 * constructed, so a subclass sees those fields as they were at that moment. init wraps the socket
 * input in an object stream; if that fails it switches to an error screen that leads back to
 * login.
 */
import java.awt.event.ActionListener;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.PrintWriter;
import java.net.Socket;

import javax.swing.JComponent;
import javax.swing.JPanel;

/**
 * Beschreibt ein Panel, das im Hauptfenster angezeigt wird.
 * @see LoginDialog, MainMenu, ErrorDialog
 */
public abstract class Dialog extends JPanel implements ActionListener {
	
	protected PrintWriter out = null;
	private Socket socket = null;
	protected ObjectInputStream in = null;
	
	protected Automat parent = null;
	
	public JComponent focusComponent = null;
	
	public Dialog(Automat parent) {
		this.out = parent.out;
		this.socket = parent.socket;
		this.parent = parent;
	}
	
	protected void init() {
		try {
			in = new ObjectInputStream(socket.getInputStream());
		} catch (IOException e) {
			System.out.println(e);
			parent.changeTo(new ErrorDialog(parent, new Status(false, "Connection lost."), new LoginDialog(parent)));
		}
	}
	
}
