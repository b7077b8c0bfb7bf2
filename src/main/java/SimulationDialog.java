/*
 * Builds a form for choosing two to five warriors, their starting distance and an arena size, then
 * submits these to a server and moves on to a waiting screen. The constructor asks the server for
 * the warrior list with "ls" and fills one combo box per slot. On a connection failure it switches
 * to an error screen and leaves the rest of the form unbuilt. The warriors spinner controls which
 * combo boxes are enabled, through stateChanged. Pressing Fight sends "sim" followed by each value
 * in a fixed order.
 */
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.IOException;
import java.util.Vector;

import javax.swing.JComboBox;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;
import javax.swing.border.LineBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

class SimulationDialog extends Dialog implements ActionListener, ChangeListener
{
	private JPanel mainPanel = new JPanel();
	private JLabel heading = new JLabel("Simulation");
	private JLabel sizeLabel = new JLabel("Arenasize: ");
	private JLabel warriorsLabel = new JLabel("Number of warriors: ");
	private JLabel distanceLabel = new JLabel("Distance between warriors: ");
	private JLabel[] warriorLabel = new JLabel[5];
	private JSpinner warriors = new JSpinner(new SpinnerNumberModel(2, 2, 5, 1));
	private JSpinner distance = new JSpinner(new SpinnerNumberModel(10, 1, 10000, 10));
	private JSpinner size = new JSpinner(new SpinnerNumberModel(200, 2, 32000, 100));
	private JComboBox warrior[] = new JComboBox[5];
	private RoundButton start = new RoundButton("Fight");
	private RoundButton back = new RoundButton("Back");

	//names of the warriors chosen for the last started fight
	public String[] playerList = null;
	/**
	 * Arena size of the last fight, set only after the server has confirmed every value.
	 */
	public int arenaSize;
	
	/**
	 * Enables the first n combo boxes and disables the rest; for example, n = 3 enables slots 0 to
	 * 2. The spinner range of 2 to 5 matches the five slots.
	 */
	private void setWarriorsEnabled(int n)
	{
		for (int i = 0; i < warrior.length; i++)
		{
			if (i + 1 <= n)
				warrior[i].setEnabled(true);
			else
				warrior[i].setEnabled(false);
		}
	}

	public SimulationDialog(Automat master)
	{
		super(master);
		setLayout(null);
		int width;
		setPreferredSize(new Dimension(400, 400));
		setBackground(new Color(150, 150, 150));

		mainPanel.setLayout(null);
		mainPanel.setBackground(new Color(0, 0, 0));
		mainPanel.setBounds(1, 1, 398, 398);
		add(mainPanel);

		heading.setFont(heading.getFont().deriveFont(Font.BOLD).deriveFont(15f));
		heading.setBounds(10, 10, (int) heading.getPreferredSize().getWidth(), (int) heading.getPreferredSize().getHeight());
		heading.setForeground(new Color(255, 255, 255));
		mainPanel.add(heading);

		sizeLabel.setBounds(10, 270, (int) sizeLabel.getPreferredSize().getWidth(), (int) sizeLabel.getPreferredSize().getHeight());
		warriorsLabel.setBounds(10, 70, (int) warriorsLabel.getPreferredSize().getWidth(), (int) warriorsLabel.getPreferredSize().getHeight());
		distanceLabel.setBounds(10, 300, (int) distanceLabel.getPreferredSize().getWidth(), (int) distanceLabel.getPreferredSize().getHeight());
		
		sizeLabel.setForeground(new Color(255, 255, 255));
		warriorsLabel.setForeground(new Color(255, 255, 255));
		distanceLabel.setForeground(new Color(255, 255, 255));
		mainPanel.add(sizeLabel);
		mainPanel.add(warriorsLabel);
		mainPanel.add(distanceLabel);

		// The controls are placed at this label's preferred width plus 20, to the right of the
		// label column.
		width = distanceLabel.getWidth();
		for (int i = 0; i < warriorLabel.length; i++)
		{
			warriorLabel[i] = new JLabel("Warrior " + (i + 1) + ":");
			warriorLabel[i].setBounds(60, 100 + 30 * i, (int) warriorLabel[i].getPreferredSize().getWidth(),
					(int) warriorLabel[i].getPreferredSize().getHeight());
			warriorLabel[i].setForeground(new Color(255, 255, 255));
			mainPanel.add(warriorLabel[i]);
		}

		warriors.setBounds(width + 20, 70, (int) warriors.getPreferredSize().getWidth(), (int) warriors.getPreferredSize().getHeight());
		size.setBounds(width + 20, 270, (int) size.getPreferredSize().getWidth(), (int) size.getPreferredSize().getHeight());
		distance.setBounds(width + 20, 300, (int) distance.getPreferredSize().getWidth(),
				(int) distance.getPreferredSize().getHeight());

		warriors.setBorder(new LineBorder(new Color(255, 145, 0)));
		size.setBorder(new LineBorder(new Color(255, 145, 0)));
		distance.setBorder(new LineBorder(new Color(255, 145, 0)));
		mainPanel.add(size);
		size.addChangeListener(this);
		mainPanel.add(distance);
		distance.addChangeListener(this);

		warriors.getEditor().setForeground(new Color(255, 255, 255));
		warriors.getEditor().setBackground(new Color(0, 0, 0));
		mainPanel.add(warriors);
		warriors.addChangeListener(this);

		try
		{
			//ask the server for the list of warriors
			out.println("ls");
			// init() runs after the request line and before the reply is read. The reply is a
			// zipped container that unpacks to the Vector of names passed to every combo box.
			init();
			Vector warList = (Vector) Zip.unZipObject( (Zip.ZipContainer) in.readObject() );
			for (int i = 0; i < warrior.length; i++)
			{
				warrior[i] = new JComboBox(warList);
				warrior[i].setBounds(width + 20, 100 + 30 * i, 150, (int) warrior[i].getPreferredSize().getHeight());
				warrior[i].setBorder(new LineBorder(new Color(0, 0, 0)));
				mainPanel.add(warrior[i]);
			}
		}
		catch (IOException ex)
		{
			// Returning here leaves the combo boxes, the two buttons and their listeners unset,
			// which the second constructor has to allow for.
			master.changeTo(new ErrorDialog(master, new Status(false, "Connection error."), new LoginDialog(master)));
			return;
		}
		catch (ClassNotFoundException ex)
		{
			master.changeTo(new ErrorDialog(master, new Status(false, "Connection error."), new LoginDialog(master)));
			return;
		}
		
		start.setBounds(300, 360, 80, 30);
		start.setColor(new Color(255,145,0));
		mainPanel.add(start);
		start.addActionListener(this);

		back.setBounds(20, 360, 80, 30);
		mainPanel.add(back);
		back.setColor(new Color(255,145,0));
		back.addActionListener(this);
		
		// Matches the enabled combo boxes to the spinner's initial value of 2.
		stateChanged(new ChangeEvent(warriors));
	}

	public SimulationDialog(Automat master, String name)
	{
		this(master);
		// Null when the first constructor returned early after a connection error.
		if (warrior[0] != null)
			warrior[0].setSelectedItem(name);
	}

	public void actionPerformed(ActionEvent e)
	{
		// RoundButton uses its text as the action command, so these strings must match the button
		// labels.
		if ("Fight".equals(e.getActionCommand()))
		{
			// Stays disabled during the exchange so further clicks on Fight are ignored; every
			// refused-value path enables it again.
			start.setEnabled(false);
			Status confirmation;
			try
			{
				out.println("sim");
				init();
			/*
			 * The server answers every value with a status; a failed status is shown to the user.
			 */
				String value = null, warriorName = null;
		
				// Order sent after "sim": the warrior count, each chosen name, the distance, then
				// the arena size.
				value = warriors.getValue().toString();
				out.println(value);
				confirmation = (Status) in.readObject();
				if (!confirmation.wasSuccessful)
				{
					// A refused value shows the server's own status and passes this dialog on,
					// unlike the connection errors below, which pass a login dialog.
					parent.changeTo(new ErrorDialog(parent, confirmation, this));
					start.setEnabled(true);
					return;
				}
			
				int wcount = Integer.valueOf(value);
				// Only the first count combo boxes are read, the same ones setWarriorsEnabled left
				// enabled. If a name is refused, playerList keeps the names up to and including
				// that one and nulls after it.
				playerList = new String[wcount];
				for (int i = 0; i < wcount; i++)
				{
					warriorName = warrior[i].getSelectedItem().toString();
					out.println(warriorName);
					playerList[i] = warriorName;
					confirmation = (Status) in.readObject();
					if (!confirmation.wasSuccessful)
					{	
						parent.changeTo(new ErrorDialog(parent, confirmation, this));
						start.setEnabled(true);
						return;
					}
				}
			
				value = distance.getValue().toString();
				out.println(value);
				confirmation = (Status) in.readObject();
				if (!confirmation.wasSuccessful)
				{
					parent.changeTo(new ErrorDialog(parent, confirmation, this));
					start.setEnabled(true);
					return;
				}
				
				value = size.getValue().toString();
				out.println(value);
				confirmation = (Status) in.readObject();
				if (!confirmation.wasSuccessful)
				{
					parent.changeTo(new ErrorDialog(parent, confirmation, this));
					start.setEnabled(true);
					return;
				}
				// The spinner model holds Integer values, so the cast unboxes the size just sent.
				arenaSize = (Integer) size.getValue();
			}
			catch (IOException ex)
			{
				parent.changeTo(new ErrorDialog(parent, new Status(false, "Connection error."), new LoginDialog(parent)));
				return;
			}
			catch (ClassNotFoundException ex)
			{
				// readObject throws this when the class of a received object cannot be found
				// locally.
				parent.changeTo(new ErrorDialog(parent, new Status(false, "This Client is probably outdated."), new LoginDialog(parent)));
				return;
			}
			
			// Reached only when every value was confirmed; the waiting screen receives this dialog
			// with playerList and arenaSize filled in.
			parent.changeTo(new WaitingDialog(parent, this));
		}
		else if ("Back".equals(e.getActionCommand()))
		{
			parent.changeTo(new MainMenu(parent));
		}
	}

	public void stateChanged(ChangeEvent e)
	{
		// The size and distance spinners also use this listener, but only the warriors spinner has
		// any effect here.
		if (e.getSource() == warriors)
			setWarriorsEnabled((Integer) warriors.getValue());
	}
}
