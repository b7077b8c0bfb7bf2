/*
 * Builds the login screen and fills an editable server list from text files in a servers
 * directory. Login runs a background thread that checks the host:port text, connects, and performs
 * a line-based handshake. On success the thread stores the writer and socket in Automat and
 * switches to MainMenu. The add button saves a new address in its own numbered file and rebuilds
 * the screen. Each failure shows an ErrorDialog that returns to this same instance, and the inputs
 * are enabled again.
 */
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.net.Socket;
import java.net.UnknownHostException;
import java.util.Vector;

import javax.swing.ComboBoxEditor;
import javax.swing.JComboBox;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;
import javax.swing.border.LineBorder;

/**
 * Im LoginDialog können Username, Passwort und Server eingegeben werden.
 * Der Button "add" bewirkt, dass der angegebene Server im Verzeichnis "servers" gespeichert wird.
 */
class LoginDialog extends Dialog implements ActionListener {
	private RoundButton loginButton;
	private RoundButton exitButton;
	private JTextField username = new JTextField();
	public JPasswordField password = new JPasswordField();
	public JComboBox servers = null;
	private ComboBoxEditor  editor;
	private RoundButton addButton;
	public Vector<String> savedServers = new Vector<String>();
	/**
	 * Reader for the handshake lines; it is set by the Login thread once the socket is open.
	 */
	private BufferedReader myIn = null;
	
	public LoginDialog(Automat parent) {
		super(parent);
		this.setLayout(null);
		
		this.setPreferredSize(new Dimension(450,220));
		
		this.setBackground(new Color(255,255,255));
		
		JPanel mainPanel = new JPanel();
		mainPanel.setLayout(null);
		mainPanel.setBackground(new Color(0,0,0));
		mainPanel.setBounds(1, 1, 448, 218);
		this.add(mainPanel);
		
		// Automat.changeTo gives focus to this component after adding the panel.
		focusComponent = username;
		
		JLabel label = new JLabel("Login");
		
		label.setAA(true);
		label.setFont(label.getFont().deriveFont(Font.BOLD).deriveFont(15f));
		label.setBounds(10, 10, (int)label.getPreferredSize().getWidth(), (int)label.getPreferredSize().getHeight());
		label.setForeground(new Color(255,255,255));
		mainPanel.add(label);
		
		JLabel uLabel  = new JLabel("Username:");
		JLabel pLabel  = new JLabel("Password:");
		JLabel sLabel  = new JLabel("Server:");
		uLabel.setBounds(10, 50, (int)uLabel.getPreferredSize().getWidth(), (int)uLabel.getPreferredSize().getHeight());
		uLabel.setForeground(new Color(255,255,255));
		pLabel.setBounds(10, 80, (int)pLabel.getPreferredSize().getWidth(), (int)pLabel.getPreferredSize().getHeight());
		pLabel.setForeground(new Color(255,255,255));
		sLabel.setBounds(10, 110, (int)sLabel.getPreferredSize().getWidth(), (int)sLabel.getPreferredSize().getHeight());
		sLabel.setForeground(new Color(255,255,255));
		mainPanel.add(uLabel);
		mainPanel.add(pLabel);
		mainPanel.add(sLabel);
		
		// The x position is 10 plus the width of the "Username:" label plus 10; the password
		// field, server box and add button use the same offset so they line up.
		username.setBounds((int)(10+uLabel.getPreferredSize().getWidth()+10), 48, 355, 20);
		username.setBorder(new LineBorder(new Color(100,100,100), 1));
		mainPanel.add(username);
		
		password.setBounds((int)(10+uLabel.getPreferredSize().getWidth()+10), 78, 355, 20);
		password.setBorder(new LineBorder(new Color(100,100,100), 1));
		// Pressing Enter in the password field fires an action handled by the last branch of
		// actionPerformed.
		password.addActionListener(this);
		mainPanel.add(password);
		
		String sep = File.separator;
		
		// Beim ersten Start Standardserver anlegen
		File dir = new File("servers");
		// Runs only when the directory is missing. It writes two default files, Server1.txt and
		// Server2.txt, and a write error is printed and skipped.
		if (!dir.exists()) {
			dir.mkdirs();
			String[] servers = new String[] { "localhost:1111",
									          "corewars.example:55999" };
			int i = 1;
			for (String s : servers) {
				File file = new File("servers" + sep + "Server" + i + ".txt");
				try {
					FileWriter fw = new FileWriter(file);
					fw.write(s);
					fw.close();
				} catch (Exception e) {
					System.out.println("- Error on adding server");
					System.out.println(e);
				}
				i++;
			}
		}
		
		// File.list gives no guaranteed order, so the server list follows whatever order the file
		// system returns.
		String[] serverFiles = dir.list();
		
		String ip = "";
		for (String server : serverFiles) {
			File file = new File("servers" + sep + server);
			try {
				FileReader fr = new FileReader(file);
				StringWriter sw = new StringWriter();
				int c;
				while((c=fr.read())!=-1) {
					sw.write(c);
				}
				// The whole file, trimmed, becomes one entry; a file that cannot be read is
				// skipped by the continue below.
				ip = sw.toString().trim();
				fr.close();
			} catch (IOException e) {
				System.out.println(e);
				continue;
			}
			savedServers.add(ip);
		}
		
		servers = new JComboBox(savedServers);
		servers.setBorder(new LineBorder(new Color(100,100,100), 1));
		editor = servers.getEditor();
		servers.setBounds((int)(10+uLabel.getPreferredSize().getWidth()+10), 108, 285, 20);
		servers.setEditable(true);
		// The editor starts with this address whatever the saved list holds.
		servers.configureEditor(editor, "localhost:1111");
		mainPanel.add(servers);
		
		addButton = new RoundButton("add");
		addButton.setBounds((int)(10+uLabel.getPreferredSize().getWidth()+305), 108,  60, 30);
		addButton.setColor(new Color(255,255,255));
		addButton.addActionListener(this);
		mainPanel.add(addButton);
		
		exitButton = new RoundButton("Exit");
		// mainPanel was sized 218 pixels high above, so y=180 puts the Exit and Login buttons 8
		// pixels above its bottom edge.
		exitButton.setBounds(10, (int)(mainPanel.getSize().getHeight()-38),  100, 30);
		exitButton.setColor(new Color(255,255,255));
		exitButton.addActionListener(this);
		mainPanel.add(exitButton);
		
		loginButton= new RoundButton("Login");
		loginButton.setBounds(338, (int)(mainPanel.getSize().getHeight()-38),  100, 30);
		loginButton.setColor(new Color(255,255,255));
		loginButton.addActionListener(this);
		mainPanel.add(loginButton);
		
		username.requestFocusInWindow();
		username.grabFocus();
		
	}
	
	/**
	 * Exit is left out, so the user can still quit while a login thread is running.
	 */
	private void setEnabledAll(boolean bool) {
		addButton.setEnabled(bool);
		loginButton.setEnabled(bool);
		username.setEnabled(bool);
		password.setEnabled(bool);
		servers.setEnabled(bool);
	}
	
	@Override
	public void actionPerformed(ActionEvent ae) {
		if (ae.getActionCommand().equals("Exit")) {
			System.exit(1);
		} else if ("Login".equals(ae.getActionCommand())) {
			// The check ignores case and surrounding spaces; the error screen returns to this
			// instance.
			if (username.getText().trim().toLowerCase().equals("root")) {
				parent.changeTo(new ErrorDialog(parent, new Status(false, "Cou can not log in as root"), this));
				return;
			}
			// Disabling the inputs before the thread starts stops a second Login click from
			// starting another connection; every failure path in Login enables them again.
			setEnabledAll(false);
			parent.username = username.getText();
			new Login(this);
		} else if (ae.getActionCommand().equals("add")) {
			String ip = (String)editor.getItem();
			// An empty editor text does nothing.
			if (ip.equals("")) return;
			String found = "";
			for (String str : savedServers) {
				if (str.equals(ip)) found = str;
			}
			// found equals ip only if the address is already saved; in that case the screen is
			// only rebuilt and nothing is written.
			if (found.equals(ip)) {
				parent.changeTo(new LoginDialog(parent));
			} else {
				String sep = File.separator;
			    File dir = new File("servers");
				String[] serverFiles = dir.list();
				// Starts at the file count plus one. Example: with Server2.txt and Server3.txt
				// present, it starts at 3, finds that taken, and writes Server4.txt.
				int fileNumber = 1;
				for (String server : serverFiles) {
					fileNumber++;
				}
				File file = new File("servers" + sep + "Server" + fileNumber + ".txt");
				// nach einer gelöschten Datei kann es die Nummer schon geben
				while (file.exists()) file = new File("servers" + sep + "Server" + ++fileNumber + ".txt");
				try {
					FileWriter fw = new FileWriter(file);
					fw.write(ip);
					fw.close();
				} catch (Exception e) {
					System.out.println("- Error on adding server");
					System.out.println(e);
				}
				// A fresh dialog reloads the list from disk, so the new address appears, and its
				// editor is set to that address.
				LoginDialog newLD = new LoginDialog(parent);
				newLD.servers.configureEditor(newLD.servers.getEditor(), ip);
				parent.changeTo(newLD);
			}
		} else {
			if (ae.getSource()==password) {
				// Simulates a Login click, so Enter goes through the same root check and disabling
				// as the button.
				loginButton.click();
			}
		}
	}
	
	/**
	 * Does the network work off the event thread and starts itself in its constructor. Screen
	 * changes are made from this thread through Automat.changeTo.
	 */
	private class Login extends Thread {
		private LoginDialog parent = null;
		
		public Login(LoginDialog parent) {
			this.parent = parent;
			start();
		}
		
		public void run() {			
			String username = parent.username.getText();
			String password = parent.password.getText();
			String ip = (String)parent.servers.getEditor().getItem();
			String host = null;
			String portString = null;
			int port = 1111;
			
			// Requires host characters (letters, digits, dot, hyphen, underscore), one colon, then
			// digits. For example, "localhost:1111" passes and "localhost" fails.
			if (!ip.matches("[0-9a-zA-Z\\.\\-\\_]+:[0-9]+")) {
				parent.parent.changeTo(new ErrorDialog(parent.parent, new Status(false, ip+" is not a valid host adress"), parent));
				parent.setEnabledAll(true);
				return;
			}
			
			String[] parts = ip.split(":");
			if (parts.length!=2) {
				parent.parent.changeTo(new ErrorDialog(parent.parent, new Status(false, ip+" is not a valid host adress"), parent));
				parent.setEnabledAll(true);
				return;
			}
			
			host = parts[0];
			portString = parts[1];
			
			try {
				port = Integer.parseInt(portString);
				// The port holds only digits, so it cannot be negative. A value above 65535, or
				// one too large for an int, gets the same port error.
				if (port > 65535) throw new NumberFormatException();
			} catch (NumberFormatException e) {
				parent.parent.changeTo(new ErrorDialog(parent.parent, new Status(false, portString+" is not a valid port"), parent));
				parent.setEnabledAll(true);
				return;
			}
			
			try {
				Socket socket = new Socket( host, port );				
				// Autoflush makes each println reach the server immediately, which the
				// request-reply handshake below depends on.
				parent.parent.out = new PrintWriter( socket.getOutputStream(), true );
				myIn = new BufferedReader( new InputStreamReader( socket.getInputStream() ) );
				
				// Je eine Serverzeile vor Benutzername und Passwort überspringen
				myIn.readLine();
				// The order matters: read a server line, send the name, read a line, send the
				// password, then read the answer.
				parent.parent.out.println(username);
				myIn.readLine();
				parent.parent.out.println(password);
				// Wenn "+" dann war's gut :) Eine leere Zeile oder eine geschlossene Verbindung nicht
				String answer = myIn.readLine();
				if ( answer == null || !answer.startsWith("+") ) {
					// A rejected login closes the socket before the error screen shows.
					socket.close();
					parent.parent.changeTo(new ErrorDialog(parent.parent, new Status(false, "Username and/or password missmatch."), parent));
					parent.setEnabledAll(true);
					return;
				}
				// Zwei Statuszeilen überspringen
				myIn.readLine();
				myIn.readLine();
				// After the two skipped lines, the client sends "sermenu" on the now-open
				// connection.
				parent.parent.out.println("sermenu");
				// Must come before the MainMenu is built, because the Dialog and MainMenu
				// constructors read Automat's socket.
				parent.parent.socket = socket;
				parent.parent.changeTo(new MainMenu(parent.parent));
			} catch (UnknownHostException e) {
				// Both connection failures give the same message and leave the inputs enabled for
				// another try.
				parent.parent.changeTo(new ErrorDialog(parent.parent, new Status(false, "Can not connect to "+host+" on port "+port), parent));
				parent.setEnabledAll(true);
				return;
			} catch ( IOException e ) {
				parent.parent.changeTo(new ErrorDialog(parent.parent, new Status(false, "Can not connect to "+host+" on port "+port), parent));
				parent.setEnabledAll(true);
				return;
			}
		}
	}
}
