/*
 * Shows a message above an OK button on a panel sized to the text, and switches back to the given
 * dialog when OK is pressed.
 */
import java.awt.Color;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JPanel;

/**
 * Zeigt eine Fehlermeldung an.
 */
class ErrorDialog extends Dialog implements ActionListener {
	private Dialog returnTo = null;
	private RoundButton ok = new RoundButton("OK");
	
	public ErrorDialog(Automat parent, Status status, Dialog returnTo) {
		super(parent);
		this.returnTo = returnTo;
		
		JLabel message = new JLabel(status.message);
		int mWidth = message.getFontMetrics(message.getFont()).stringWidth(status.message);
		// Breite des Dialogs auf 500 bis 780 begrenzen
		int pWidth = mWidth;
		// Clamps the width: a 320-pixel message gives a 500-wide dialog, and a 900-pixel message
		// gives 780.
		if (mWidth<500) pWidth = 500;
		if (mWidth>780) pWidth = 780;
		
		int mHeight = message.getFontMetrics(message.getFont()).getHeight();
		
		this.setLayout(null);
		
		this.setPreferredSize(new Dimension(pWidth, 120));
		
		this.setBackground(new Color(255,255,255));
		
		JPanel mainPanel = new JPanel();
		mainPanel.setLayout(null);
		mainPanel.setBackground(new Color(132,71,0));
		// The inner panel is inset by 1 pixel on every side, so the white background shows as a
		// one-pixel frame.
		mainPanel.setBounds(1, 1, pWidth-2, 118);
		this.add(mainPanel);
		
		// Centres the text horizontally and puts its bottom at y=60, above the OK button that
		// starts at y=80.
		message.setBounds(pWidth/2 - mWidth/2, 60-mHeight, mWidth, mHeight);
		message.setForeground(new Color(255,255,255));
		mainPanel.add(message);
		
		ok.addActionListener(this);
		ok.setColor(new Color(33,77,95));
		ok.setBounds(pWidth/2 - 32, 80, 64, 30);
		mainPanel.add(ok);
	}
	
	@Override
	public void actionPerformed(ActionEvent ae) {
		// Returns to the exact instance passed in, so a LoginDialog passed as this keeps its typed
		// fields.
		parent.changeTo(returnTo);
	}

}
