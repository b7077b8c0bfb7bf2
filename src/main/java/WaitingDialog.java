/*
 * Shows a small black loading panel while a background thread reads compressed game data from the
 * stream it shares with the simulation dialog, then switches the parent to a Replay screen built
 * from that data. The constructor first allocates the square array, then builds WaitAnimation,
 * which fills that array, sets the outline, shrinks the dialog to the square height and starts a
 * thread. That thread lights one square at a time, fades all of them every 30 ms and calls
 * repaint, which paint answers by drawing the squares and the status text. Transfer starts its own
 * thread at once; if reading fails, it shows an error dialog that leads back to login.
 */
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.event.ActionEvent;
import java.awt.geom.RoundRectangle2D;
import java.io.IOException;
import java.util.Vector;
import javax.swing.JLabel;

class WaitingDialog extends Dialog {
	private JLabel heading = new JLabel("Loading gamedata...");
	private SimulationDialog simDiag;
	private LightRectangle[] square;
	private RoundRectangle2D.Double outer;
	private final int squareCount = 10;
	private String text = "loading gamedata...";
	private WaitAnimation animation;

	public WaitingDialog(Automat parent, SimulationDialog simDiag) {
		super(parent);
		this.simDiag = simDiag;
		in = this.simDiag.in;
		this.setSize(new Dimension(400, 100));
		this.setPreferredSize(new Dimension(400, 100));
		this.setBackground(new Color(0, 0, 0));
		heading.setFont(heading.getFont().deriveFont(Font.BOLD).deriveFont(15f));
		heading.setBounds(10, 10, (int) heading.getPreferredSize().getWidth(),
				(int) heading.getPreferredSize().getHeight());
		this.add(heading);
		// The array must exist before WaitAnimation is built, because that constructor fills every
		// slot and sets outer, and paint dereferences both.
		square = new LightRectangle[squareCount];
		animation = new WaitAnimation();
		new Transfer();

	}

	public void paint(Graphics g) {
		Graphics2D g2 = (Graphics2D) g;
		g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		for (LightRectangle aSquare : square) {
			g2.setColor(aSquare.getColor());
			g2.fill(aSquare.rect);
		}
		g2.setColor(new Color(255, 255, 255));
		g2.draw(outer);
		g2.setColor(new Color(0, 0, 0));
		g2.setFont(new Font(g2.getFont().getName(), Font.PLAIN, 15));
		float width = g2.getFontMetrics().stringWidth(text);
		// The status text is right-aligned 20 px from the right edge, and its baseline sits 5 px
		// above the bottom of the squares.
		g2.drawString(text, this.getWidth() - width - 20, (int) square[0].rect.getHeight() - 5);
	}

	public void actionPerformed(ActionEvent e) {
	}

	// the animation ends when the next screen replaces this one
	public void removeNotify() {
		super.removeNotify();
		animation.interrupt();
	}

	private class LightRectangle {
		public boolean fired = false;
		public int up = 50;
		public int down = 10;
		public int from = 0;
		public int to = 255;
		public int brightness = from;
		public RoundRectangle2D.Double rect;
		LightRectangle(int x, int y, int w, int h, int aw, int ah) {
			super();
			rect = new RoundRectangle2D.Double(x, y, w, h, aw, ah);
		}

		public Color getColor() {
			int r = brightness;
			int g = brightness;
			int b = brightness;
			if (r > 255) {
				r = 255;
			}
			if (g > 255) {
				g = 255;
			}
			if (b > 255) {
				b = 255;
			}
			return new Color(r, g, b, 100);
		}

		public void fire() {
			fired = true;
		}

		/**
		 * While fired, brightness climbs 50 per tick from 0 (50, 100, 150, 200, 250), clamps to
		 * 255 on the sixth tick and clears fired. It then falls 10 per tick back to 0, giving each
		 * lit square a fading trail.
		 */
		public void process() {
			if (fired) {
				if (brightness + up <= to) {
					brightness += up;
				} else {
					brightness = to;
					fired = false;
				}
			} else {
				if (brightness - down >= from) {
					brightness -= down;
				} else {
					brightness = from;
				}
			}
		}
	}

	private class WaitAnimation extends Thread {
		/**
		 * Starting at 8 makes the first tick reach the threshold, so a square fires at once.
		 */
		int animationCounter = 8;
		int squareID = 0;
		int dir = 1;

		WaitAnimation() {
			// With a width of 400 this gives sqWidth 72 and corner arcs of 43. Squares are placed
			// every 36 px (0 to 324), so each overlaps half of its neighbour, and the outline is
			// 72*11/2 = 396 wide and 72 high.
			int sqWidth = (int) (WaitingDialog.this.getWidth() / (double) (squareCount + 1) * 2);
			int sqRound = (int) (0.6 * sqWidth);
			for (int i = 0; i < WaitingDialog.this.square.length; i++) {
				WaitingDialog.this.square[i] = new LightRectangle(
						((i * sqWidth) / 2), 0,
						sqWidth, sqWidth, sqRound, sqRound);
			}
			int height = (int) WaitingDialog.this.square[0].rect.getHeight();
			WaitingDialog.this.outer = new RoundRectangle2D.Double(
					0,
					0,
					(sqWidth * (squareCount + 1)) / 2,
					height,
					0.6 * height,
					0.6 * height);
			// The dialog shrinks to the square height plus one pixel, here 400 by 73.
			WaitingDialog.this.setSize(new Dimension(WaitingDialog.this.getWidth(),
					height + 1));
			WaitingDialog.this.setPreferredSize(new Dimension(WaitingDialog.this.getWidth(),
					height + 1));
			this.start();

		}

		public void run() {
			while (!isInterrupted()) {
				animationCounter++;
				if (animationCounter >= 5) {
					// move the lit square back and forth between both ends
					squareID += dir;
					// Direction flips only at the ends, so after index 9 the next lit square is 8,
					// and after 0 it is 1.
					if (squareID == WaitingDialog.this.square.length - 1) {
						dir = -1;
					} else if (squareID == 0) {
						dir = 1;
					}
					WaitingDialog.this.square[squareID].fire();
					animationCounter = 0;
				}
				for (LightRectangle aSquare : WaitingDialog.this.square) {
					aSquare.process();
				}
				WaitingDialog.this.repaint();
				try {
					Thread.sleep(30);
				} catch (InterruptedException e) {
					// Sleep clears the interrupt flag when it throws, so the loop test would miss
					// it; returning here ends the thread.
					return;
				}
			}

		}
	}

	private class Transfer extends Thread {
		Transfer() {
			this.start();
		}

		public void run() {

			Vector graphicdata = new Vector();
			try {
				// readObject blocks until the server sends the zipped container, which is then
				// unpacked into the replay's frame data.
				graphicdata = (Vector) Zip.unZipObject((Zip.ZipContainer) in.readObject());
			} catch (IOException e) {
				parent.changeTo(new ErrorDialog(parent, new Status(false, "Connection error."),
						new LoginDialog(parent)));
				return;
			} catch (ClassNotFoundException e) {
				parent.changeTo(new ErrorDialog(
						parent,
						new Status(false, "This Client is probably outdated."),
						new LoginDialog(parent)));
				return;
			}
			System.out.println("Transfer complete");
			long startMillis = System.currentTimeMillis();
			// The new text shows on the animation thread's next repaint.
			text = "initializing graphics engine...";
			Replay replay = new Replay(parent, simDiag.arenaSize, simDiag.playerList,
					graphicdata);
			replay.setPreferredSize(new Dimension(766, 518));
			replay.setSize(new Dimension(766, 518));
			parent.changeTo(replay);
			long endMillis = System.currentTimeMillis();
			// Measures only the Replay construction and the screen switch, not the download.
			double seconds = (endMillis - startMillis) / 1000.0;
			System.out.println("graphic took: " + seconds + " sec.");
		}
	}

}
