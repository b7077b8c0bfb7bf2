/*
 * Builds the fixed-layout menu shown after login: a "Core Wars" title, a line naming the connected
 * host, and four round buttons. Each button switches Automat to another screen: simulation,
 * warrior editing, statistics, or a new login screen. The panel is 440x440 with an inner panel
 * inset by one pixel. Text positions are worked out from font metrics so each label gets exactly
 * its rendered width and height.
 */
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JPanel;

/**
 * Zentrale zum verwalten von Warrior und Simulationen.
 */
public class MainMenu extends Dialog implements ActionListener {
	
	RoundButton[] buttons = null;
	
	private static final int width = 440;
	private static final int height = 440;
	private static final int spacer = 5;
	private static final int[] size = new int[] { 100,80,55,75 };
	
	/**
	 * Konstruktor
	 */
	public MainMenu(Automat parent) {
		super(parent);
		this.setBackground(new Color(0,0,0));
		this.setLayout(null);
		this.setPreferredSize(new Dimension(width,height));
		
		JPanel mainPanel = new JPanel();
		mainPanel.setBounds(1, 1, width-2, height-2);
		mainPanel.setBackground(new Color(0,0,0));
		
		mainPanel.setLayout(null);
		this.add(mainPanel);
		
		String text = "Core Wars";
		
		JLabel title = new JLabel(text);
		title.setFont(title.getFont().deriveFont(28f).deriveFont(Font.BOLD));
		title.setForeground(new Color(255,255,255));
		title.setAA(true);
		
		int tWidth = title.getFontMetrics(title.getFont()).stringWidth(text);
		int tHeight = title.getFontMetrics(title.getFont()).getHeight();
		
		// Centres the title and shifts it 50 pixels left and 30 up. Example: with a text width of
		// 140 and a height of 36, the bounds start at (100, 172).
		title.setBounds((int)(width/2f-tWidth/2f)-50, (int)(height/2f-tHeight/2f)-30, tWidth, tHeight);
		mainPanel.add(title);
		
		// Needs Automat's socket to be set already. LoginDialog stores it just before creating
		// this menu. getHostName may perform a reverse lookup of the address.
		text = "Connected to "+parent.socket.getInetAddress().getHostName();
		
		JLabel hostname = new JLabel(text);
		hostname.setFont(hostname.getFont().deriveFont(10f).deriveFont(Font.PLAIN));
		hostname.setForeground(new Color(255,255,255));
		hostname.setAA(true);
		
		tWidth = hostname.getFontMetrics(hostname.getFont()).stringWidth(text);
		tHeight = hostname.getFontMetrics(hostname.getFont()).getHeight();
		
		// Uses the same 50-pixel left shift as the title and a smaller upward shift, so the host
		// line sits just below the title.
		hostname.setBounds((int)(width/2f-tWidth/2f)-50, (int)(height/2f-tHeight/2f)-8, tWidth, tHeight);
		mainPanel.add(hostname);
		
		buttons = new RoundButton[4];
		buttons[0] = new RoundButton("Fight");
		buttons[0].setColor(new Color(255,145,0));

		buttons[1] = new RoundButton("Edit");
		buttons[1].setColor(new Color(145,255,0));
		
		buttons[2] = new RoundButton("Exit");
		buttons[2].setColor(new Color(180,180,180));
		
		buttons[3] = new RoundButton("Stats");
		buttons[3].setColor(new Color(0,145,255));
		
		// Buttons are placed one by one with shrinking sizes (90, 70, 55, 45) instead of in array
		// order; Exit, at index 2, gets the smallest.
		buttons[0].setBounds(260, 120, 90, 90);
		buttons[1].setBounds(250, 220, 70, 70);
		buttons[3].setBounds(180, 250, 55, 55);
		buttons[2].setBounds(120, 240, 45, 45);
		
		// This menu listens to every button, so actionPerformed tells them apart by their source.
		for (RoundButton b : buttons) {
			b.addActionListener(this);
			mainPanel.add(b);
		}
		
	}
	
	/**
	 * Each click builds a new target screen. Exit only switches to a fresh LoginDialog and does
	 * not end the program.
	 */
	public void actionPerformed(ActionEvent ae) {
		if (ae.getSource().equals(buttons[0])) {
			parent.changeTo(new SimulationDialog(parent));
		} else if (ae.getSource().equals(buttons[1])) {
			parent.changeTo(new WarriorDialog(parent));
		} else if (ae.getSource().equals(buttons[2])) {
			parent.changeTo(new LoginDialog(parent));
		} else if (ae.getSource().equals(buttons[3])) {
			parent.changeTo(new StatisticsDialog(parent));
		}
	}
	
}
