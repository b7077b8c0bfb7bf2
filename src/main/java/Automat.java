/*
 * Holds the state shared by every screen (the window, the server writer and socket, the user name)
 * and swaps which single Dialog panel is shown in the window.
 */
import java.io.PrintWriter;
import java.net.Socket;

import javax.swing.JFrame;

public class Automat {
	
	public JFrame parent = null;
	
	private Dialog acDialog = null;
	public PrintWriter out = null;
	public Socket socket = null;
	
	public String username = null;
	
	public Automat(JFrame owner) {
		this.parent = owner;
		changeTo(new LoginDialog(this));
	}
	
	/**
	 * Removes the current dialog before adding the next, so earlier screens never pile up; pack
	 * and repaint then resize and redraw the window for the new panel.
	 */
	public synchronized void changeTo(Dialog nextDialog) {
		if (acDialog != null)
			parent.getContentPane().remove(acDialog);
		parent.getContentPane().add(nextDialog);
		acDialog = nextDialog;
		parent.pack();
		parent.repaint();
		if (nextDialog.focusComponent!=null)
			nextDialog.focusComponent.grabFocus();
	}
	
}
