/*
 * A Swing component that draws an animated wait bar: a gray rounded frame, a black inner track and
 * a translucent rounded square that steps along the track. A background thread repaints every 500
 * ms and then moves the square forward. That thread keeps running only while it is the one stored
 * in the volatile field, so removeNotify clears the field and interrupts it, and addNotify starts
 * a fresh one. setBounds rebuilds the shapes that paint draws.
 */
import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.geom.RoundRectangle2D;

import javax.swing.JComponent;

class Wartebalken extends JComponent implements Runnable {
	volatile Thread ani;
	private Color color = new Color(0, 180, 180, 100);
	private RoundRectangle2D.Double outer = new RoundRectangle2D.Double(0, 0, 0, 0,
			0, 0);
	private RoundRectangle2D.Double inner = new RoundRectangle2D.Double(0, 0, 0, 0,
			0, 0);
	private RoundRectangle2D.Double quadrat = new RoundRectangle2D.Double(0, 0, 0,
			0, 0, 0);

	private int now = 0;
	private int border;
	private int innerRound;
	private int outerRound;

	Wartebalken() {
		this.ani = new Thread(this);
		ani.start();
	}
	
	// Nach removeNotify läuft die Animation erst mit dem nächsten addNotify wieder
	public void addNotify() {
		super.addNotify();
		if (ani == null) {
			ani = new Thread(this);
			ani.start();
		}
	}

	public void removeNotify() {
		super.removeNotify();
		Thread old = ani;
		ani = null;
		old.interrupt();
	}

	public void setBounds(int x, int y, int width, int height){
		super.setBounds(x, y, width, height);
		calculateShapes();
	}

	public void setColor(Color color) {
		// The alpha is always set to 100 and the argument's own alpha is dropped, so the square
		// stays translucent.
		this.color = new Color(color.getRed(), color.getGreen(),
				color.getBlue(), 100);
	}

	private void calculateShapes() {
		// Square components get fixed corner radii. Other sizes get radii scaled to the height,
		// e.g. height 60 gives border 10, outer radius 30 and inner radius 18.
		if(getHeight() == getWidth()){
			border = getHeight() / 6;
			outerRound = 20;
			innerRound = 10;
		} else {
			// Nicht quadratisch
			border = getHeight() / 6;
			outerRound = (int) (0.5 * getHeight());
			innerRound = (int) (0.3 * getHeight());
		}

		outer = new RoundRectangle2D.Double(0, 0, getWidth(), getHeight(),
				outerRound, outerRound);
		inner = new RoundRectangle2D.Double(border, border, getWidth() - 2 * border, getHeight() - 2 * border,
				innerRound, innerRound);
	}

	public void run() {
		// Animation, solange dieser Thread die Animation des Balkens ist
		while (ani == Thread.currentThread()) {
			repaint();
			try {
				Thread.sleep(500);
			} catch (InterruptedException ie) {
				return;
			}
			// Each step moves the square by its own side length, e.g. 40 px at height 60. Once the
			// offset passes the width it goes back to the left edge.
			if (now > getWidth()) {
				now = 0;
			} else {
				now += getHeight() - 2 * border;
			}
		}
	}

	public void paint(Graphics g) {
		Graphics2D g2 = (Graphics2D) g;
		g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
				RenderingHints.VALUE_ANTIALIAS_ON);
		g2.setColor(new Color(100, 100, 100, 255));
		g2.fill(outer);
		g2.setColor(new Color(0, 0, 0));
		g2.fill(inner);
		
		g2.setColor(color);
		// The square's side equals the inner track's height, and its left edge sits now pixels
		// past the border.
		g2.fill(new RoundRectangle2D.Double(border + now, border, getHeight()
				- 2 * border, getHeight() - 2 * border, innerRound,
				innerRound));
	}
}
