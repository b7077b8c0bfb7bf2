/*
 * Creates the fixed 800x600 black main window with a small version label under CenteredLayout,
 * shows it, and then hands control to Automat, which adds the login screen. Because the label is
 * added first, it stays in the bottom-right corner while each later dialog is centred.
 */
import java.awt.Color;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Toolkit;

import javax.swing.JFrame;
import javax.swing.UIManager;

/**
 * Das Hauptprogramm
 */
class Main extends JFrame {
	
	private static final String version = "1.1";
	private static final String info = "CoreWars Client Team 11 "+version;
	
	/**
	 * Konstruktor.
	 * Erstellt das Hauptfenster und startet den Automaten.
	 * 
	 */
	public Main() {
		Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
		setTitle("::CoreWars:.");
		setResizable(false);
		setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		setPreferredSize(new Dimension(800,600));
		// Centres the 800-wide window horizontally and places it 30 pixels above vertical centre.
		// On a 1920x1080 screen this gives (560, 210).
		setLocation(screenSize.width/2-400, screenSize.height/2-330);
		setBackground(new Color(0,0,0));
		
		Container cp = getContentPane();
		cp.setPreferredSize(new Dimension(800,600));
		cp.setLayout(new CenteredLayout());
		cp.setBackground(new Color(0,0,0));
		
		JLabel versionLabel = new JLabel(info);
		versionLabel.setFont(versionLabel.getFont().deriveFont(10f));
		versionLabel.setForeground(new Color(255,255,255));
		cp.add(versionLabel);
		
		this.pack();
		setVisible(true);
		
		// Automat is created after the window is visible, so its first dialog is added to a shown
		// frame.
		new Automat(this);
	}
	
	public static void main(String[] args) {
		// Any command-line argument keeps the default look and feel; without arguments the system
		// look is tried and failures are ignored.
		if (args.length==0) {
			try {
				UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
			} catch (Exception e) {
				// Bei Fehler bleibt das Standard-Look-and-Feel
			}
		}
		new Main();
	}
}
