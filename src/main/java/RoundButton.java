/*
 * Draws a rounded, translucent button whose gray rim brightness is animated by a background
 * thread. The mouse listener methods and click() only set flags. The Repainter thread polls those
 * flags every 40 ms, steps the shared brightness toward a target and repaints. A click runs a
 * two-phase flash, and only when it ends is the action event fired on the Swing event thread, with
 * the button text as its action command.
 */
import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.event.ActionEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.geom.RoundRectangle2D;

import javax.swing.AbstractButton;
import javax.swing.SwingUtilities;

class RoundButton extends AbstractButton implements MouseListener
{
	/**
	 * Set while the pointer is over the button; it raises the resting brightness and is required
	 * for a mouse release to count as a click.
	 */
	private volatile boolean activated = false;
	private boolean pressed;
	/**
	 * Request for a flash; the thread clears it when the flash ends, so setting it again during a
	 * flash does not queue a second event.
	 */
	private volatile boolean clicked = false;
	private boolean clickedPhase2 = false;
	private String text = null;

	private volatile int brightness = 100;
	private int roundness = 2;

	/**
	 * The field initializer starts the thread as soon as the button is constructed, before the
	 * constructor body runs.
	 */
	private volatile Repainter repainter = new Repainter();

	/**
	 * Lets code inside the inner thread name the button, not the thread, as the event source.
	 */
	private RoundButton source = this;

	private boolean enabled = true;

	private int fontSize = 13;
	private int fontStyle;

	private Color color1 = new Color(180, 180, 180, 100);
	private Color color2;

	private RoundRectangle2D.Double outer = new RoundRectangle2D.Double(0, 0, 0, 0, 0, 0);
	private RoundRectangle2D.Double inner = new RoundRectangle2D.Double(0, 0, 0, 0, 0, 0);
	
	RoundButton(String text)
	{
		this.setText(text);
		addMouseListener(this);
	}
	//this and following overriden methods allow to disable component
	public void setEnabled(boolean enable)
	{
		this.enabled = enable;
	}

	public boolean isEnabled()
	{
		return this.enabled;
	}

	public void setColor(Color newColor)
	{
		// Only the RGB parts are kept and alpha is forced to 100, so the inner fill stays
		// translucent whatever color is passed.
		this.color1 = new Color(newColor.getRed(), newColor.getGreen(), newColor.getBlue(), 100);
	}

	public Color getColor()
	{
		return this.color1;
	}

	public void setFontSize(int newSize)
	{
		this.fontSize = newSize;
	}

	public int getFontSize()
	{
		return this.fontSize;
	}
	//font style is bold or plain (default, italic not supported in this class)
	public void setBold(boolean isBold)
	{
		if (isBold)
		{
			this.fontStyle = Font.BOLD;
		}
		else
			this.fontStyle = Font.PLAIN;
	}

	public boolean isBold()
	{
		// Any style other than PLAIN counts as bold; the default fontStyle of 0 equals Font.PLAIN.
		if (this.fontStyle == Font.PLAIN)
			return false;
		else
			return true;
	}

	public void paint(Graphics graphics)
	{
		Graphics2D g2 = (Graphics2D) graphics;
		g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);

		g2.setColor(new Color(brightness, brightness, brightness, 255));
		g2.fill(outer);
		g2.setColor(color1);
		g2.fill(inner);
		g2.setFont(new Font(g2.getFont().getName(), fontStyle, fontSize));

		float sw = g2.getFontMetrics().stringWidth(text);
		// The baseline sits half of sh below the vertical centre; for example, height 30 and sh 8
		// give y = 19.
		float sh = g2.getFontMetrics().getMaxAscent() - g2.getFontMetrics().getMaxDescent() - g2.getFontMetrics().getLeading();
		g2.setColor(new Color(0, 0, 0, 150));
		g2.drawString(this.getText(), (getWidth() - sw) / 2, (getHeight() / 2.0F + sh / 2));
	}
	
	/*
	 * Recalculates the outer and inner rounded rectangles from the current size.
	 */
	private void calculateShapes()
	{
		//broadness of empty space
		int gap;
		int inRound;
		int outRound;
		
		//set shape dependably of button dimensions, square or rectangle
		if (getHeight() == getWidth())
		{
			//round button can be a bit different compared to rectangular one
			gap = 7; 
			// Example: a 40x40 button gets outer arc 24 and an inner 26x26 rectangle at (7,7) with
			// arc 16.
			outRound = (int) (getHeight() * 0.6); 
			inRound = (int) (getHeight() * 0.4);
		}
		else
		{
			gap = 5;
			// Example: an 80x30 button gets outer arc 15 and an inner 70x20 rectangle at (5,5)
			// with arc 9.
			outRound = (int) (getHeight() * 0.5);
			inRound = (int) (getHeight() * 0.3);
		}
		
		outer = new RoundRectangle2D.Double(0, 0, getWidth(), getHeight(), outRound, outRound);
		inner = new RoundRectangle2D.Double(gap, gap, getWidth() - 2 * gap, getHeight() - 2 * gap, inRound, inRound);
	}

	//the animation ends when the button leaves its window and starts again when it is added
	public void addNotify()
	{
		super.addNotify();
		// Only true after removeNotify; the first add keeps the thread started at construction.
		if (repainter == null)
			repainter = new Repainter();
	}

	public void removeNotify()
	{
		super.removeNotify();
		repainter.run = false;
		// The interrupt wakes the thread from its sleep so it sees run is false and leaves its
		// loop; the null tells addNotify to start a new thread.
		repainter.interrupt();
		repainter = null;
	}

	public void setSize(int width, int height)
	{
		super.setSize(width, height);
		calculateShapes();
	}

	public void setBounds(int x, int y, int width, int height)
	{
		super.setBounds(x, y, width, height);
		calculateShapes();
	}

	public void setText(String text)
	{
		this.text = text;
	}

	public String getText()
	{
		return this.text;
	}

	public void click()
	{
		if (enabled)
			clicked = true;
	}

	public void mouseExited(MouseEvent event)
	{
		activated = false;
	}

	public void mouseEntered(MouseEvent event)
	{
		activated = true;
	}

	public void mouseReleased(MouseEvent event)
	{
		pressed = false;
		if (activated && enabled)
			clicked = true;
	}

	public void mousePressed(MouseEvent event)
	{
		pressed = true;
	}

	public void mouseClicked(MouseEvent event)
	{
		if (enabled)
			clicked = true;
	}

	//animates the brightness and fires the action event on the event thread once a click animation ends
	private class Repainter extends Thread
	{
		volatile boolean run = true;

		int brightnessAim = 100;
		int roundnessAim = 2;

		int roundnessSpeed = 1;
		int brightnessSpeed = 20;
		
		Repainter()
		{
			this.start();
		}

		public void run()
		{
			while (run)
			{
				// Phase one rises at 50 per tick, for example 180, 230, 255; reaching exactly 255
				// switches to phase two.
				if (clicked && !clickedPhase2)
				{
					brightnessAim = 255;
					brightnessSpeed = 50;
					if (brightness == brightnessAim)
						clickedPhase2 = true;
				}
				else
				{
					if (clicked)
					{
						brightnessAim = 180;
						brightnessSpeed = 20;
						// Phase two falls at 20 per tick: 255, 235, 215, 195, 180. Only then are
						// the flags cleared and the event queued.
						if (brightness == brightnessAim)
						{
							clicked = false;
							clickedPhase2 = false;
							final ActionEvent event = new ActionEvent(source, ActionEvent.ACTION_PERFORMED, getText());
							SwingUtilities.invokeLater(new Runnable()
							{
								public void run()
								{
									fireActionPerformed(event);
								}
							});
						}
					}
					else
					{
						// With no click pending, brightness settles at 180 while hovered and at
						// 100 otherwise, falling slowly at 8 per tick.
						if (!activated)
						{
							brightnessAim = 100;
							brightnessSpeed = 8;
						}
						else
							if (activated)
							{
								brightnessAim = 180;
								brightnessSpeed = 20;
							}
					}
				}
	
				/*
				 * Moves the brightness towards its aim; only the brightness is animated.
				 */
				if (brightness < brightnessAim)
				{
					brightness += brightnessSpeed;
					// Clamping makes brightness reach each aim exactly, which the equality checks
					// above rely on to end each phase.
					if (brightness > brightnessAim)
						brightness = brightnessAim;
				}
				else if (brightness > brightnessAim)
				{
					brightness -= brightnessSpeed;
					if (brightness < brightnessAim)
						brightness = brightnessAim;
				}

				repaint();
				try
				{
					// An interrupt only ends the sleep early; the loop condition then decides
					// whether to stop.
					sleep(40);
				} catch (InterruptedException ex)
				{
				}
			}
		}
	}
}
