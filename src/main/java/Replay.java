/*
 * Plays back a recorded match on a grid of instruction cells: each HistoryElement step is applied
 * to the ReplayElement array, and the old cell state is saved inside the step so the step can be
 * undone. The grid is drawn at the current zoom and pan into an offscreen VolatileImage. paint
 * copies that image, then adds the cycle counter, the ranking, the hovered-cell panel and a fading
 * button menu. ActionTimer eases zoom and pan and re-renders about 25 times a second, while
 * ReplayTimer steps every |speed| milliseconds: forward for positive speed, backward for negative.
 * Both threads share these fields with the event thread, and nothing renders until paint has
 * created the image.
 */
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.geom.Arc2D;
import java.awt.geom.Ellipse2D;
import java.awt.geom.Line2D;
import java.awt.geom.Rectangle2D;
import java.awt.geom.RoundRectangle2D;
import java.awt.image.VolatileImage;
import java.util.Arrays;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;

/**
 * Acts as its own mouse listener; the buttons below are not AWT components but shapes that this
 * class hit-tests and paints by hand.
 */
public class Replay extends Dialog implements MouseListener, MouseMotionListener {

	/**
	 * GLOW marks the hovered cell and pulses until cleared; HIGHLIGHT flashes a just-written cell
	 * once in its new owner's colour; NONE draws plain grey.
	 */
	enum Effect {
		NONE, GLOW, HIGHLIGHT
	}

	/**
	 * Per-player ranking data; sortedPlayerInfo holds the same objects as playerInfo, so updates
	 * through either array show in the ranking after the next sort.
	 */
	private class PlayerInfo implements Comparable<PlayerInfo> {

		/**
		 * 1-based id of the player whose cell killed this one, used directly as an index into
		 * playerColor, or -1 while alive.
		 */
		public int lostAgainst = -1;

		/**
		 * Cycle of this player's latest applied step, or -1 once the last step has been applied
		 * with the player still running.
		 */
		public int acCycle = 0;

		public int id = 0;

		public PlayerInfo(int id) {
			super();
			this.id = id;
		}

		/**
		 * Orders best first: a survivor (negative acCycle) before everyone, then a later acCycle
		 * first, and on equal cycles a player still alive before one who has lost. Example:
		 * acCycle 900 against 700 returns -1, so the 900 player ranks higher. Every other case,
		 * including a smaller cycle, returns 1.
		 */
		public int compareTo(PlayerInfo element) {
			if (acCycle < 0 && element.acCycle >= 0) return -1;
			if (element.acCycle < 0 && acCycle >= 0) return 1;

			if (acCycle > element.acCycle) return -1;

			if (acCycle == element.acCycle) {
				if (lostAgainst != -1 && element.lostAgainst == -1) return 1;
				if (lostAgainst == -1 && element.lostAgainst == -1) return 0;
				if (lostAgainst != -1 && element.lostAgainst != -1) return 0;
				if (lostAgainst == -1 && element.lostAgainst != -1) return -1;
			}

			return 1;
		}

	}

	/**
	 * One arena cell: the instruction shown, its owner, and an animation state that drawTo
	 * advances by one tick per draw, so the animation speed follows the render rate.
	 */
	private static class ReplayElement {

		/**
		 * Created once and then changed in place through beLike, so the object returned by
		 * getInstruction is never replaced.
		 */
		private Instruction instruction = null;

		private Effect effect = Effect.NONE;

		/**
		 * Effect seen at the previous draw; a mismatch tells drawTo to restart the counter.
		 */
		private Effect lastEffect = Effect.NONE;

		/**
		 * Owner whose colour is drawn; it trails actionTaker until a highlight reaches tick 6.
		 */
		private int owner = 0;

		/**
		 * Latest owner set through setOwner; 0 means no player.
		 */
		private int actionTaker = 0;

		private int effectCounter = 0;

		/**
		 * Set by every change and cleared only after a draw with no effect, so render(false) skips
		 * settled cells while cells with an effect keep redrawing every frame.
		 */
		private boolean update = false;

		private Replay parent = null;

		/**
		 * 1-based ids of players whose last process died on this cell; one cross is drawn per
		 * entry.
		 */
		private Vector<Integer> deathOf = new Vector<Integer>();

		public ReplayElement(Replay parent) {
			this.parent = parent;
			instruction = new Instruction(Opcode.DAT, new Operand(Modifier.DIR, 0), new Operand(Modifier.DIR, 0));

			update = true;
		}

		public void setInstructionLike(Instruction instruction) {
			this.instruction.beLike(instruction);

			update = true;
		}

		/**
		 * Records the new owner and starts a highlight. The drawn owner switches only at the
		 * highlight's sixth tick, when the flash is at full colour.
		 */
		public synchronized void setOwner(int actionTaker) {
			this.actionTaker = actionTaker;

			setEffect(Effect.HIGHLIGHT);

			update = true;
		}

		/**
		 * Returns actionTaker, the latest owner set, not the drawn owner field; stepForward saves
		 * this value for undo.
		 */
		public int getOwner() {
			return actionTaker;
		}

		public void setActionTaker(int actionTaker) {
			this.actionTaker = actionTaker;
		}

		public int getActionTaker() {
			return actionTaker;
		}

		/**
		 * Restarts the counter so a new effect always begins at tick 0. It is synchronized with
		 * the counter updates in drawTo, which run on the ActionTimer thread, while this method is
		 * called from the event and replay threads.
		 */
		public synchronized void setEffect(Effect effect) {
			this.effect = Effect.NONE;
			effectCounter = 0;

			this.effect = effect;

			update = true;
		}

		public Effect getEffect() {
			return effect;
		}

		public boolean hasEffect() {
			if (effect.equals(Effect.NONE))
				return false;
			else
				return true;
		}

		public void addDeathOf(int playerId) {
			deathOf.add(playerId);

			update = true;
		}

		/**
		 * Boxing the id selects Vector.remove(Object), which removes one matching entry, instead
		 * of remove(int), which would remove by index.
		 */
		public void removeDeathOf(int playerId) {
			deathOf.remove(new Integer(playerId));

			update = true;
		}

		public void clearDeaths() {
			deathOf.clear();
		}

		public Instruction getInstruction() {
			return instruction;
		}

		/**
		 * Draws the cell as a square of side width at (left, top). It first advances the effect:
		 * GLOW loops through ticks 1 to 40, and HIGHLIGHT runs past tick 40 and then becomes NONE.
		 * It returns at once when nothing changed and no full redraw is forced. The culling test
		 * against the window comes after the advance, so off-screen cells keep animating too.
		 */
		public void drawTo(double left, double top, double width, boolean forceUpdate, Graphics2D gr) {
			if (!update && !forceUpdate) return;

			// Catches an effect that changed since the previous draw, so its first drawn tick is
			// 1.
			if (!effect.equals(lastEffect)) {
				synchronized (this) {
					effectCounter = 0;
				}
			}

			if (!effect.equals(Effect.NONE)) {
				synchronized (this) {
					effectCounter++;

					if (effect.equals(Effect.GLOW) && effectCounter > 40) effectCounter = 0;

					// Past tick 40 the highlight ends, and this draw already uses the plain grey
					// of NONE.
					if (effect.equals(Effect.HIGHLIGHT) && effectCounter > 40) {
						effectCounter = 0;
						effect = Effect.NONE;
					}

					// the new owner's colour takes over once the highlight has peaked
					if (effect.equals(Effect.HIGHLIGHT) && effectCounter % 41 == 6) owner = actionTaker;
				}
			} else
				update = false;
			// Stored after the advance, so a highlight that just ended as NONE is not taken as a
			// new effect at the next draw.
			lastEffect = effect;

			// skip elements outside the visible area
			if (left + width < 0) return;
			if (top + width < 0) return;
			if (left > parent.width) return;
			if (top > parent.height) return;
			
			// A black square goes first, so the corners around the rounded tiles cover old content
			// when render(false) does not clear the image.
			gr.setColor(CreateColor(0, 0, 0));
			gr.fill(new Rectangle2D.Double(left, top, width, width));

			if (effect.equals(Effect.NONE))
				gr.setColor(CreateColor(100, 100, 100));
			else if (effect.equals(Effect.GLOW)) {
				// Grey ramps from 100 up to 255 over ticks 0 to 20 and back down over 21 to 40;
				// tick 10 gives 100 + 155 * 0.5 = 177.
				if (effectCounter % 41 <= 20)
					gr.setColor(CreateColor(
							(int) Math.floor(100 + 155 * (effectCounter / 20.0)),
							(int) Math.floor(100 + 155 * (effectCounter / 20.0)),
							(int) Math.floor(100 + 155 * (effectCounter / 20.0))));
				if (effectCounter % 41 > 20)
					gr.setColor(CreateColor(
							(int) Math.floor(255 - 155 * ((effectCounter - 20) / 20.0)),
							(int) Math.floor(255 - 155 * ((effectCounter - 20) / 20.0)),
							(int) Math.floor(255 - 155 * ((effectCounter - 20) / 20.0))));
			} else if (effect.equals(Effect.HIGHLIGHT)) {
				// Fades from grey 100 to the new owner's colour over ticks 0 to 5, then back to
				// grey over ticks 6 to 40. For colour (255, 145, 0), tick 5 gives the full colour,
				// and tick 23 gives red 255 - 155 * 18 / 35, about 175.
				Color c = parent.getPlayerColor(actionTaker);

				if (effectCounter % 41 <= 5)
					gr.setColor(CreateColor(
							(int) Math.floor(100 + (c.getRed() - 100) * (effectCounter / 5.0)),
							(int) Math.floor(100 + (c.getGreen() - 100) * (effectCounter / 5.0)),
							(int) Math.floor(100 + (c.getBlue() - 100) * (effectCounter / 5.0))));
				if (effectCounter % 41 > 5)
					gr.setColor(CreateColor(
							(int) Math.floor(c.getRed() + (100 - c.getRed()) * ((effectCounter - 5) / 35.0)),
							(int) Math.floor(c.getGreen() + (100 - c.getGreen()) * ((effectCounter - 5) / 35.0)),
							(int) Math.floor(c.getBlue() + (100 - c.getBlue()) * ((effectCounter - 5) / 35.0))));
			}
			
			// Outer tile inset by 10% of the side on every edge, with a corner arc of half the
			// side.
			gr.fill(new RoundRectangle2D.Double(left + 0.1 * width, top + 0.1 * width, width - 2 * (width * 0.1), width - 2 * (width * 0.1), width * 0.5, width * 0.5));
			
			// Owner tint at alpha 100 on a tile inset by 20%; owner 0 takes playerColor[0], which
			// is black.
			Color c = parent.getPlayerColor(owner);
			gr.setColor(CreateColor(c.getRed(), c.getGreen(), c.getBlue(), 100));
			
			gr.fill(new RoundRectangle2D.Double(left + 0.2 * width, top + 0.2 * width, width - 2 * (width * 0.2), width - 2 * (width * 0.2), width * 0.4, width * 0.4));
			
			// Each death marker is a cross of two rounded bars. Every further marker is moved
			// 0.075 of the side to the right and 0.02 down, so several deaths show side by side.
			int acDeath = 0;
			for (int death : deathOf) {
				c = parent.getPlayerColor(death);

				gr.setColor(CreateColor(c.getRed(), c.getGreen(), c.getBlue(), 180));
				gr.fill(new RoundRectangle2D.Double(left + 0.1 * width + 0.075 * width * acDeath, top + 0.1 * width + 0.02 * width * acDeath, 0.16 * width, 0.05 * width, 0.025 * width, 0.025 * width));
				gr.fill(new RoundRectangle2D.Double(left + 0.1 * width + 0.16 * width * 0.5 - 0.05 * width * 0.5 + 0.075 * width * acDeath, top + 0.05 * width + 0.02 * width * acDeath, 0.05 * width, 0.17 * width * 1.6, 0.025 * width, 0.025 * width));
				
				acDeath++;
			}
			
			gr.setColor(CreateColor(0, 0, 0));

			// Text scales with zoom at 8% of the cell side, for example 8 px in a 100 px cell.
			gr.setFont(gr.getFont().deriveFont((float) (width * 0.08)));
			
			// Opcode sits 0.6 line heights above the centre and the operands 0.6 below it.
			drawCentered(instruction.opcode.toString(), left, top, width, -0.6, gr);
			drawCentered(getOpAandB(), left, top, width, 0.6, gr);
		}

		/**
		 * Centres the text horizontally on the cell and puts its baseline half a line below the
		 * centre, shifted by offset line heights. The int divisions round the halves down to whole
		 * pixels.
		 */
		private void drawCentered(String text, double left, double top, double width, double offset, Graphics2D gr) {
			gr.drawString(text, (float) (left + width * 0.5 - gr.getFontMetrics().stringWidth(text) / 2), (float) (top + width * 0.5 + gr.getFontMetrics().getHeight() / 2 + gr.getFontMetrics().getHeight() * offset));
		}

		/**
		 * Builds text such as "#5, @-3" from the modifier prefixes and values; a direct operand
		 * gets a leading space from getModifier.
		 */
		private String getOpAandB() {
			return parent.getModifier(instruction.opA.modifier) + instruction.opA.value + ", " + parent.getModifier(instruction.opB.modifier) + instruction.opB.value;
		}

	}

	/**
	 * Base for the hand-drawn menu controls: bounds in window pixels, hover tracking and an
	 * enabled flag. Replay forwards its own mouse events to the external methods.
	 */
	private abstract class RComponent {

		protected Replay parent = null;

		protected double left, top, width, height = 0.0;

		/**
		 * Whether the pointer was inside at the last move, so enter and exit each fire once per
		 * crossing.
		 */
		protected boolean mouseIn = false;

		protected boolean enabled = true;

		public RComponent(Replay parent) {
			this.parent = parent;
		}

		public void setEnabled(boolean enabled) {
			this.enabled = enabled;
		}

		/**
		 * Calls mouseClicked only for a click inside the bounds, edges included, and only while
		 * enabled.
		 */
		public void externalMouseClicked(MouseEvent e) {
			if (e.getX() < left) return;
			if (e.getY() < top) return;
			if (e.getX() > left + width) return;
			if (e.getY() > top + height) return;

			if (enabled) mouseClicked();
		}

		/**
		 * Fires mouseExited when the pointer leaves on any side and mouseEntered on the first move
		 * inside. Unlike clicks, hover is tracked even while the control is disabled.
		 */
		public void externalMouseMoved(MouseEvent e) {
			if (e.getX() < left) {
				if (mouseIn) {
					mouseExited();
					mouseIn = false;
				}
				return;
			}
			if (e.getY() < top) {
				if (mouseIn) {
					mouseExited();
					mouseIn = false;
				}
				return;
			}
			if (e.getX() > left + width) {
				if (mouseIn) {
					mouseExited();
					mouseIn = false;
				}
				return;
			}
			if (e.getY() > top + height) {
				if (mouseIn) {
					mouseExited();
					mouseIn = false;
				}
				return;
			}

			if (!mouseIn) {
				mouseEntered();
				mouseIn = true;
			}
		}

		/**
		 * Used when the pointer leaves the whole window, where no move event inside the window
		 * reports the exit.
		 */
		public void externalMouseExited(MouseEvent e) {
			if (mouseIn) {
				mouseExited();
				mouseIn = false;
			}
		}

		/**
		 * alpha is the menu's fade level from 0 to 200, and every colour the control draws takes
		 * it over.
		 */
		public abstract void paint(Graphics2D gr, int alpha);

		public abstract void mouseClicked();

		public abstract void mouseEntered();

		public abstract void mouseExited();

	}

	/**
	 * Rounded button made of three parts: a grey frame that pulses while hovered and enabled, an
	 * inner fill in color (black when disabled), and a glyph drawn by the subclass.
	 */
	private abstract class PlainButton extends RComponent {

		protected Color color = CreateColor(255, 0, 0);

		protected int effectCounter = 0;

		public PlainButton(Replay parent) {
			super(parent);
		}

		/**
		 * Hook run at the start of every paint, before color is read, for buttons whose colour
		 * depends on state.
		 */
		public void specialSettings() {
		}

		public abstract void drawGlyph(Graphics2D gr, int alpha);

		public void paint(Graphics2D gr, int alpha) {
			specialSettings();

			// The same 40-tick grey pulse as a glowing cell, advanced once per paint; leaving the
			// button or disabling it resets the pulse so the next hover starts from grey.
			if (mouseIn && enabled) {
				effectCounter++;

				if (effectCounter > 40) effectCounter = 0;

				if (effectCounter % 41 <= 20) gr.setColor(CreateColor((int) Math.floor(100 + 155 * (effectCounter / 20.0)), (int) Math.floor(100 + 155 * (effectCounter / 20.0)), (int) Math.floor(100 + 155 * (effectCounter / 20.0)), alpha));
				if (effectCounter % 41 > 20) gr.setColor(CreateColor((int) Math.floor(255 - 155 * ((effectCounter - 20) / 20.0)), (int) Math.floor(255 - 155 * ((effectCounter - 20) / 20.0)), (int) Math.floor(255 - 155 * ((effectCounter - 20) / 20.0)), alpha));
			} else {
				gr.setColor(CreateColor(100, 100, 100, alpha));
				effectCounter = 0;
			}
			gr.fill(new RoundRectangle2D.Double(left, top, width, height, 0.4 * height, 0.4 * height));
			
			// The fill's own alpha is scaled by the menu fade: colour alpha 100 at menu alpha 200
			// gives 200 * 100 / 255, about 78.
			if (enabled)
				gr.setColor(CreateColor(color.getRed(), color.getGreen(), color.getBlue(), (int) ((alpha / 255.0) * (color.getAlpha() / 255.0) * 255)));
			else
				gr.setColor(CreateColor(0, 0, 0, (int) ((alpha / 255.0) * (color.getAlpha() / 255.0) * 255)));
			
			// Inner fill inset by 14% of the height on every side.
			gr.fill(new RoundRectangle2D.Double(left + 0.14 * height, top + 0.14 * height, width - 2 * (0.14 * height),  height - 2 *(0.14 * height),0.4 * height, 0.4 * height));
			
			drawGlyph(gr, alpha);
		}

	}

	/**
	 * Button whose glyph is a text label centred in its bounds.
	 */
	private abstract class TextButton extends PlainButton {

		private String text = "";

		public TextButton(Replay parent) {
			super(parent);

			color = CreateColor(0, 0, 0, 100);
		}

		public void drawGlyph(Graphics2D gr, int alpha) {
			gr.setFont(gr.getFont().deriveFont(8.0f));

			float x = (float) (width / 2.0 - gr.getFontMetrics().stringWidth(text) / 2.0);
			// Placing the baseline a quarter of the line height below the middle centres the text
			// by eye.
			float y = (float) (height / 2.0 + gr.getFontMetrics().getHeight() / 4.0);

			gr.setColor(CreateColor(0, 0, 0, alpha));
			gr.drawString(text, (float) (x + left), (float) (y + top));
		}

		public void setText(String text) {
			this.text = text;
		}

		public String getText() {
			return text;
		}

	}

	/**
	 * Toggles between paused (speed 0) and the speed kept in savedSpeed. It is green with a
	 * triangle while paused and orange with two bars while playing.
	 */
	private class PlayButton extends PlainButton {

		private boolean isPaused = false;

		/**
		 * Speed to resume with; its sign picks the direction. The start, end and goto buttons and
		 * ReplayTimer flip it or set it, so resuming at either end plays away from that end.
		 */
		private int savedSpeed = 0;

		public PlayButton(Replay parent) {
			super(parent);
		}

		public void specialSettings() {
			if (getSpeed() == 0)
				color = CreateColor(145, 255, 0, 100);
			else
				color = CreateColor(255, 145, 0, 100);
		}

		public void drawGlyph(Graphics2D gr, int alpha) {
			if (getSpeed() == 0) {
				double x = width / 2.0 - 4.0;
				double y = height / 2.0 - 3.0;

				gr.setColor(CreateColor(0, 0, 0, alpha));
				gr.draw(new Line2D.Double(x + left, y + top, x + left + 10.0, y + top + 3.0));
				gr.draw(new Line2D.Double(x + left, y + top + 6.0, x + left + 10.0, y + top + 3.0));
				gr.draw(new Line2D.Double(x + left, y + top, x + left, y + top + 6.0));
			} else {
				double x = width / 2.0 - 2.0;
				double y = height / 2.0 - 3.0;

				gr.setColor(CreateColor(0, 0, 0, alpha));
				gr.draw(new Line2D.Double(x + left, y + top, x + left, y + top + 6.0));
				gr.draw(new Line2D.Double(x + left + 4.0, y + top, x + left + 4.0, y + top + 6.0));
			}
		}

		/**
		 * Pausing stores the current speed and resuming restores it, so both direction and rate
		 * survive a pause.
		 */
		public void mouseClicked() {
			if (getSpeed() == 0)
				setSpeed(savedSpeed);
			else {
				savedSpeed = getSpeed();
				setSpeed(0);
			}
		}

		public void mouseEntered() {
		}

		public void mouseExited() {
		}

	}

	/**
	 * Moves playback toward faster forward; green with a double arrow.
	 */
	private class SpeedUpButton extends PlainButton {

		public SpeedUpButton(Replay parent) {
			super(parent);

			color = CreateColor(142, 205, 51, 100);
		}

		public void drawGlyph(Graphics2D gr, int alpha) {
			// The enabled state is recomputed on every paint: the button is enabled only while
			// playing.
			setEnabled(getSpeed() != 0);

			double x = width / 2.0 - 6.5;
			double y = height / 2.0 - 3.0;

			gr.setColor(CreateColor(0, 0, 0, alpha));
			gr.draw(new Line2D.Double(x + left, y + top, x + left + 8.0, y + top + 3.0));
			gr.draw(new Line2D.Double(x + left, y + top + 6.0, x + left + 8.0, y + top + 3.0));

			gr.draw(new Line2D.Double(x + left + 5.0, y + top, x + left + 13.0, y + top + 3.0));
			gr.draw(new Line2D.Double(x + left + 5.0, y + top + 6.0, x + left + 13.0, y + top + 3.0));
		}

		/**
		 * speed is the delay in ms between steps and its sign is the direction. A positive delay
		 * halves (800 to 400). A negative one doubles (-800 to -1600), and below -1400 playback
		 * switches to forward at 1400. A result of 0, such as half of 1, is not applied, so the
		 * delay never reaches 0 here.
		 */
		public void mouseClicked() {
			if (parent.getSpeed() != 0) {
				int newSpeed;
				if (parent.getSpeed() > 0)
					newSpeed = (int) (parent.getSpeed() * 0.5);
				else
					newSpeed = (int) (parent.getSpeed() * 2);

				if (newSpeed < -1400) newSpeed = 1400;
				
				if (newSpeed != 0) parent.setSpeed(newSpeed);
			}
		}

		public void mouseEntered() {
		}

		public void mouseExited() {
		}

	}

	/**
	 * Mirror of SpeedUpButton, moving playback toward faster backward.
	 */
	private class SpeedDownButton extends PlainButton {

		public SpeedDownButton(Replay parent) {
			super(parent);

			color = CreateColor(142, 205, 51, 100);
		}

		public void drawGlyph(Graphics2D gr, int alpha) {
			setEnabled(getSpeed() != 0);

			double x = width / 2.0 - 6.5;
			double y = height / 2.0 - 3.0;

			gr.setColor(CreateColor(0, 0, 0, alpha));
			gr.draw(new Line2D.Double(x + left + 8.0, y + top, x + left, y + top + 3.0));
			gr.draw(new Line2D.Double(x + left + 8.0, y + top + 6.0, x + left, y + top + 3.0));

			gr.draw(new Line2D.Double(x + left + 13.0, y + top, x + left + 5.0, y + top + 3.0));
			gr.draw(new Line2D.Double(x + left + 13.0, y + top + 6.0, x + left + 5.0, y + top + 3.0));
		}

		/**
		 * A positive delay doubles (800 to 1600, slower). A negative one halves toward faster
		 * backward. Past 1400, playback switches to backward at -1400. A zero result is dropped.
		 */
		public void mouseClicked() {
			if (parent.getSpeed() != 0) {
				int newSpeed;
				if (parent.getSpeed() > 0)
					newSpeed = parent.getSpeed() * 2;
				else
					newSpeed = (int) (parent.getSpeed() * 0.5);

				if (newSpeed > 1400) newSpeed = -1400;
				
				if (newSpeed != 0) parent.setSpeed(newSpeed);
			}
		}

		public void mouseEntered() {
		}

		public void mouseExited() {
		}

	}

	private class StepForwardButton extends PlainButton {

		public StepForwardButton(Replay parent) {
			super(parent);

			color = CreateColor(51, 138, 205, 100);
		}

		public void drawGlyph(Graphics2D gr, int alpha) {
			// Enabled only while paused and with a step left to apply.
			setEnabled(getSpeed() == 0 && historyPosition < history.size());

			double x = width / 2.0 - 4.0;
			double y = height / 2.0 - 3.0;

			gr.setColor(CreateColor(0, 0, 0, alpha));
			gr.draw(new Line2D.Double(x + left, y + top, x + left + 8.0, y + top + 3.0));
			gr.draw(new Line2D.Double(x + left, y + top + 6.0, x + left + 8.0, y + top + 3.0));
		}

		public void mouseClicked() {
			// Checked again at click time because the enabled flag refreshes only on paint.
			if (getSpeed() == 0 && historyPosition < history.size() && historyPosition >= 0) replayTimer.stepForward();
		}

		public void mouseEntered() {
		}

		public void mouseExited() {
		}

	}

	private class StepBackwardButton extends PlainButton {

		public StepBackwardButton(Replay parent) {
			super(parent);

			color = CreateColor(51, 138, 205, 100);
		}

		public void drawGlyph(Graphics2D gr, int alpha) {
			// Enabled only while paused and with an applied step to undo.
			setEnabled(getSpeed() == 0 && historyPosition > 0);

			double x = width / 2.0 - 4.0;
			double y = height / 2.0 - 3.0;

			gr.setColor(CreateColor(0, 0, 0, alpha));
			gr.draw(new Line2D.Double(x + left + 8.0, y + top, x + left, y + top + 3.0));
			gr.draw(new Line2D.Double(x + left + 8.0, y + top + 6.0, x + left, y + top + 3.0));
		}

		public void mouseClicked() {
			if (getSpeed() == 0 && historyPosition <= history.size() && historyPosition > 0) replayTimer.stepBackward();
		}

		public void mouseEntered() {
		}

		public void mouseExited() {
		}

	}

	private class EndButton extends PlainButton {

		public EndButton(Replay parent) {
			super(parent);

			color = CreateColor(135, 146, 90, 100);
		}

		public void drawGlyph(Graphics2D gr, int alpha) {
			double x = width / 2.0 - 4.0;
			double y = height / 2.0 - 3.0;

			gr.setColor(CreateColor(0, 0, 0, alpha));
			gr.draw(new Line2D.Double(x + left, y + top, x + left + 8.0, y + top + 3.0));
			gr.draw(new Line2D.Double(x + left, y + top + 6.0, x + left + 8.0, y + top + 3.0));

			gr.draw(new Line2D.Double(x + left + 8.0, y + top, x + left + 8.0, y + top + 6.0));
		}

		/**
		 * Pauses and sets wait so ActionTimer stops rendering, then disables the controls while
		 * every remaining step is applied on the event thread. Afterwards it makes savedSpeed
		 * negative, since from the end only backward playback can go on.
		 */
		public void mouseClicked() {
			if (getSpeed() != 0) playButton.savedSpeed = getSpeed();
			setSpeed(0);
			wait = true;
			repaint();

			playButton.setEnabled(false);
			speedUpButton.setEnabled(false);
			speedDownButton.setEnabled(false);
			stepForwardButton.setEnabled(false);
			stepBackwardButton.setEnabled(false);
			startButton.setEnabled(false);
			endButton.setEnabled(false);

			// Runs size - historyPosition times: from position 3 of 10 steps, i goes from 4 to 10,
			// which is seven steps ending at position 10.
			for (int i = historyPosition + 1; i <= history.size(); i++) {
				replayTimer.stepForward();
			}

			playButton.setEnabled(true);
			speedUpButton.setEnabled(true);
			speedDownButton.setEnabled(true);
			stepForwardButton.setEnabled(true);
			stepBackwardButton.setEnabled(true);
			startButton.setEnabled(true);
			endButton.setEnabled(true);

			wait = false;

			if (playButton.savedSpeed > 0) playButton.savedSpeed = -playButton.savedSpeed;
		}

		public void mouseEntered() {
		}

		public void mouseExited() {
		}

	}

	private class StartButton extends PlainButton {

		public StartButton(Replay parent) {
			super(parent);

			color = CreateColor(135, 146, 90, 100);
		}

		public void drawGlyph(Graphics2D gr, int alpha) {
			double x = width / 2.0 - 4.0;
			double y = height / 2.0 - 3.0;

			gr.setColor(CreateColor(0, 0, 0, alpha));
			gr.draw(new Line2D.Double(x + left + 8.0, y + top, x + left, y + top + 3.0));
			gr.draw(new Line2D.Double(x + left + 8.0, y + top + 6.0, x + left, y + top + 3.0));

			gr.draw(new Line2D.Double(x + left, y + top, x + left, y + top + 6.0));
		}

		/**
		 * Mirror of EndButton: undoes every applied step, then makes savedSpeed positive so
		 * resuming plays forward.
		 */
		public void mouseClicked() {
			if (getSpeed() != 0) playButton.savedSpeed = getSpeed();
			setSpeed(0);
			wait = true;
			repaint();

			playButton.setEnabled(false);
			speedUpButton.setEnabled(false);
			speedDownButton.setEnabled(false);
			stepForwardButton.setEnabled(false);
			stepBackwardButton.setEnabled(false);
			startButton.setEnabled(false);
			endButton.setEnabled(false);

			// Runs historyPosition times and ends at position 0.
			for (int i = historyPosition - 1; i >= 0; i--) {
				replayTimer.stepBackward();
			}

			playButton.setEnabled(true);
			speedUpButton.setEnabled(true);
			speedDownButton.setEnabled(true);
			stepForwardButton.setEnabled(true);
			stepBackwardButton.setEnabled(true);
			startButton.setEnabled(true);
			endButton.setEnabled(true);

			wait = false;

			if (playButton.savedSpeed < 0) playButton.savedSpeed = -playButton.savedSpeed;
		}

		public void mouseEntered() {
		}

		public void mouseExited() {
		}

	}

	/**
	 * Jumps to a chosen cycle; its glyph method only refreshes the enabled flag, so the button is
	 * drawn as a plain coloured fill.
	 */
	private class GoToButton extends PlainButton {

		public GoToButton(Replay parent) {
			super(parent);

			color = CreateColor(0, 145, 255, 100);
		}

		public void drawGlyph(Graphics2D gr, int alpha) {
			setEnabled(getSpeed() == 0);
		}

		public void mouseClicked() {
			// show blocks until the dialog hides itself, because GoToDialog is modal.
			GoToDialog jumpDialog = new GoToDialog(parent.parent.parent, "Jump", acPosition);

			jumpDialog.show();
			jumpDialog.dispose();

			if (jumpDialog.isOK()) {
				if (getSpeed() != 0) playButton.savedSpeed = getSpeed();
				setSpeed(0);
				wait = true;
				parent.repaint();

				playButton.setEnabled(false);
				speedUpButton.setEnabled(false);
				speedDownButton.setEnabled(false);
				stepForwardButton.setEnabled(false);
				stepBackwardButton.setEnabled(false);
				startButton.setEnabled(false);
				endButton.setEnabled(false);

				// Undoes steps while the last applied one has a cycle above the target. With step
				// cycles 0, 3, 7 all applied and target 2, it undoes two steps and stops at position
				// 1, whose applied step has cycle 0.
				if (jumpDialog.getValue() < acPosition) {
					while (historyPosition > 0 && history.elementAt(historyPosition - 1).cycle > jumpDialog.getValue()) {
						replayTimer.stepBackward();
					}
				} else if (jumpDialog.getValue() > acPosition) {
					// Applies steps while the next one's cycle is at most the target: with cycles
					// 0, 3, 7, starting from position 0 with target 5, it applies two steps and
					// stops at position 2, showing cycle 3.
					while (historyPosition < history.size() && history.elementAt(historyPosition).cycle <= jumpDialog.getValue()) {
						replayTimer.stepForward();
					}
				}

				playButton.setEnabled(true);
				speedUpButton.setEnabled(true);
				speedDownButton.setEnabled(true);
				stepForwardButton.setEnabled(true);
				stepBackwardButton.setEnabled(true);
				startButton.setEnabled(true);
				endButton.setEnabled(true);

				wait = false;

				// Landing on an end points savedSpeed away from that end, as the start and end
				// buttons do.
				if (historyPosition == 0 && playButton.savedSpeed < 0) playButton.savedSpeed = -playButton.savedSpeed;
				if (historyPosition == history.size() && playButton.savedSpeed > 0) playButton.savedSpeed = -playButton.savedSpeed;
			}
		}

		public void mouseEntered() {
		}

		public void mouseExited() {
		}

	}

	/**
	 * Returns to the main menu and ends both threads by clearing their run flags; each thread
	 * leaves its loop at its next check, not at once.
	 */
	public class BackButton extends TextButton {

		public BackButton(Replay parent) {
			super(parent);

			setText("back");
		}

		public void mouseClicked() {
			parent.parent.changeTo(new MainMenu(parent.parent));
			actionTimer.run = false;
			actionTimer = null;
			replayTimer.run = false;
			replayTimer = null;

			System.gc();
		}

		public void mouseEntered() {
		}

		public void mouseExited() {
		}

	}

	/**
	 * Modal cycle picker with a spinner and OK/Cancel buttons, laid out with fixed pixel bounds.
	 */
	private class GoToDialog extends java.awt.Dialog implements ActionListener {

		private JButton ok = new JButton("OK");
		private JButton cancel = new JButton("Cancel");

		private JSpinner round = null;

		private boolean isOK = false;

		public GoToDialog(Frame parent, String title, int cycle) {
			super(parent, title, true);

			String labelText = "Go to cycle:";
			JLabel label = new JLabel(labelText);
			FontMetrics metrics = label.getFontMetrics(label.getFont());
			label.setForeground(CreateColor(255, 255, 255));
			label.setBounds(13, 40, metrics.stringWidth(labelText), metrics.getHeight());

			// The range runs from 0 to the cycle of the last step in steps of 1 and starts at the
			// current cycle. history must not be empty, and the start value must lie in the range,
			// or SpinnerNumberModel throws IllegalArgumentException.
			round = new JSpinner(new SpinnerNumberModel(cycle, 0, history.elementAt(history.size() - 1).cycle, 1));
			round.setBounds(130, 40, 80, 20);

			setLayout(null);
			setSize(new Dimension(220, 110));
			setResizable(false);

			add(label);
			add(round);

			Dimension screen = Toolkit.getDefaultToolkit().getScreenSize();
			// Placed by fixed offsets from the screen centre.
			setLocation(screen.width / 2 - 75, screen.height / 2 - 40);

			setBackground(CreateColor(0, 0, 0));

			ok.addActionListener(this);
			ok.setBounds(150, 75, 60, 25);
			add(ok);

			cancel.addActionListener(this);
			cancel.setBounds(10, 75, 80, 25);
			add(cancel);
		}

		/**
		 * Any source other than OK counts as cancel; hiding the dialog ends the modal show in
		 * GoToButton.
		 */
		public void actionPerformed(ActionEvent e) {
			if (e.getSource() == ok) isOK = true;
			else
				isOK = false;

			setVisible(false);
		}

		public boolean isOK() {
			return isOK;
		}

		/**
		 * The model was built from int arguments, so it holds Integer values.
		 */
		public int getValue() {
			return (Integer) round.getValue();
		}

	}

	/**
	 * Animation thread, started by its own constructor at maximum priority. Each frame it eases
	 * zoom and pan toward their targets, re-renders the offscreen image and requests a repaint,
	 * then sleeps out the rest of a 40 ms frame (25 fps).
	 */
	private class ActionTimer extends Thread {

		private Replay parent = null;

		private static final int FPS = 25, timePerFrame = 1000 / FPS;

		/**
		 * True while a zoom or pan is still moving; ReplayTimer holds back history steps
		 * meanwhile.
		 */
		public boolean inAction = false;

		/**
		 * Cleared by BackButton to end the loop.
		 */
		public boolean run = true;

		public ActionTimer(Replay parent) {
			super();

			this.parent = parent;

			setPriority(Thread.MAX_PRIORITY);

			start();
		}

		public void run() {
			long start, elapsed = 0;

			boolean slow = false;

			while (run) {
				// Loops without sleeping until paint has created the image.
				if (parent.renderImg == null) continue;

				start = System.currentTimeMillis();

				// wait is set while image creation or a jump runs, and frames are skipped then.
				if (!wait) {
					boolean changed = false;

					// ease scale and translation towards their targets, in bigger steps when the last frame ran late
					if (parent.scaleTo < parent.scaleFactor - 0.005 || parent.scaleTo > parent.scaleFactor + 0.005) {
						// Each frame closes 30% of the remaining gap, or 75% after a late frame:
						// from 1.0 toward 3.0 the factor goes to 1.6, then 2.02, and the easing
						// stops once it is within 0.005.
						parent.internalScale(parent.scaleFactor - (parent.scaleFactor - parent.scaleTo) * ((!slow) ? 0.3 : 0.75), parent.scaleToX, parent.scaleToY);

						changed = true;
					}

					if (parent.translateToX < parent.translateX - 0.005 || parent.translateToX > parent.translateX + 0.005 || parent.translateToY < parent.translateY - 0.005
							|| parent.translateToY > parent.translateY + 0.005) {

						parent.translateX = parent.translateX - ((!slow) ? 0.3 : 0.75) * (parent.translateX - parent.translateToX);
						parent.translateY = parent.translateY - ((!slow) ? 0.3 : 0.75) * (parent.translateY - parent.translateToY);

						changed = true;
					}

					// While moving, every cell is redrawn on a cleared image; otherwise only cells
					// flagged for update are drawn, which keeps effect animations running.
					if (changed) {
						parent.render(true);
						inAction = true;
					} else {
						parent.render(false);
						inAction = false;
					}
					parent.repaint();
				}

				// A frame over 40 ms makes the next one slow. The sleep is whatever is left of 40
				// ms: 15 ms of work leaves 25 ms, and an overrun sleeps 0.
				elapsed = System.currentTimeMillis() - start;
				if (elapsed > timePerFrame)
					slow = true;
				else
					slow = false;

				if (elapsed < timePerFrame)
					elapsed = timePerFrame - elapsed;
				else
					elapsed = 0;

				try {
					Thread.sleep(elapsed);
				} catch (InterruptedException error) {
				}
			}
		}

	}

	/**
	 * History thread that applies or undoes one step every |speed| ms. Its stepForward and
	 * stepBackward methods are also called directly from the event thread by the buttons.
	 */
	private class ReplayTimer extends Thread {

		private Replay parent = null;

		/**
		 * Live process count per player, each starting at 1 and indexed by 0-based player id. SPL
		 * adds one, DAT removes one, and a player is out when the count reaches 0. It holds five
		 * players.
		 */
		private int[] processes = new int[5];

		public boolean run = true;

		public ReplayTimer(Replay parent) {
			super();

			this.parent = parent;

			for (int i = 0; i < 5; i++)
				processes[i] = 1;

			this.start();
		}

		/**
		 * Applies the step at historyPosition, then advances the position and re-sorts the
		 * ranking; historyPosition must be below history.size(). Player ids in HistoryElement are
		 * 0-based, while acPlayer and cell owners are 1-based, with 0 meaning no player.
		 */
		public void stepForward() {
			HistoryElement action = history.elementAt(historyPosition);

			Vector<ExtInstruction> changes = action.changes;
			int playerID = action.playerID;
			int sourcePosition = action.sourcePosition;

			acPlayer = playerID + 1;
			acArenaPos = sourcePosition;

			// A negative source position means the step has no executing cell, so process counts
			// stay as they are.
			if (sourcePosition >= 0) {
				Opcode opcode = action.sourceInstruction.opcode;

				if (opcode.equals(Opcode.SPL)) processes[playerID]++;
				if (opcode.equals(Opcode.DAT)) processes[playerID]--;

				// The dying player's cross goes on the cell that ran the DAT, and the killer is
				// taken to be that cell's latest owner.
				if (processes[playerID] == 0) {
					arena[sourcePosition].addDeathOf(playerID + 1);

					playerInfo[acPlayer - 1].lostAgainst = arena[sourcePosition].getActionTaker();
				}
			}

			// Before a cell is overwritten, its current instruction and owner are saved into the
			// change itself, which is what stepBackward restores. The save slot is created only
			// when missing, so repeated passes reuse it.
			for (ExtInstruction i : changes) {
				if (i.instructionBefore == null) i.instructionBefore = new Instruction(Opcode.DAT, new Operand(Modifier.DIR, 0), new Operand(Modifier.DIR, 0));

				i.instructionBefore.beLike(arena[i.pc].getInstruction());
				i.playerIDBefore = arena[i.pc].getOwner();

				arena[i.pc].setInstructionLike(i);

				arena[i.pc].setOwner(playerID + 1);
			}

			acPosition = action.cycle;

			playerInfo[acPlayer - 1].acCycle = action.cycle;

			// players still alive after the last step survived the whole match
			if (historyPosition == history.size() - 1) for (int i = 0; i < playerName.length; i++)
				if (processes[i] > 0) playerInfo[i].acCycle = -1;

			// historyPosition counts applied steps: 0 at the start and history.size() when all are
			// applied.
			historyPosition++;

			calculatePositions();
		}

		/**
		 * Undoes the last applied step. The position drops first so it indexes that step; then
		 * process counts are reversed and the cells are restored. historyPosition must be above 0.
		 */
		public void stepBackward() {
			historyPosition--;

			HistoryElement action = history.elementAt(historyPosition);

			Vector<ExtInstruction> changes = action.changes;
			acPosition = historyPosition > 0 ? history.elementAt(historyPosition - 1).cycle : 0;
			int playerID = action.playerID;
			int sourcePosition = action.sourcePosition;

			acPlayer = playerID + 1;
			acArenaPos = sourcePosition;

			playerInfo[acPlayer - 1].acCycle = action.cycle;

			// undoing the last step takes back the survivors' flag; each had run in its cycle
			if (historyPosition == history.size() - 1) for (int i = 0; i < playerName.length; i++)
				if (playerInfo[i].acCycle < 0) playerInfo[i].acCycle = action.cycle;

			if (sourcePosition >= 0) {
				Opcode opcode = action.sourceInstruction.opcode;

				if (opcode.equals(Opcode.SPL)) processes[playerID]--;
				if (opcode.equals(Opcode.DAT)) {
					processes[playerID]++;

					// A count back at 1 after undoing a DAT means the player was alive before this
					// step, so its cross and lostAgainst are cleared.
					if (processes[playerID] == 1) {
						arena[sourcePosition].removeDeathOf(playerID + 1);
						playerInfo[acPlayer - 1].lostAgainst = -1;
					}
				}
			}

			// Changes are restored in reverse order, so a cell written twice in one step ends at
			// the value saved by the first write.
			for (int i = changes.size() - 1; i >= 0; i--) {
				ExtInstruction e = changes.elementAt(i);

				arena[e.pc].setInstructionLike(e.instructionBefore);
				arena[e.pc].setOwner(e.playerIDBefore);
			}

			calculatePositions();
		}

		/**
		 * Steps only while the mouse is up and no zoom or pan is moving. Reaching an end while
		 * playing toward it pauses and sets savedSpeed to 800 pointing away from that end, so Play
		 * resumes in the other direction. The check and the step hold the arena's lock, as the
		 * buttons do.
		 */
		public void run() {
			while (run) {
				if (!down && !actionTimer.inAction) synchronized (arena) {
					if (parent.historyPosition == parent.history.size() && getSpeed() > 0) {
						setSpeed(0);
						playButton.savedSpeed = -800;
					}
					if (parent.historyPosition == 0 && getSpeed() < 0) {
						setSpeed(0);
						playButton.savedSpeed = 800;
					}

					// Forward needs a step left to apply (position below size); backward needs one
					// to undo (position above 0).
					if (parent.speed != 0 && ((parent.historyPosition < parent.history.size() && parent.speed > 0) || (parent.historyPosition <= parent.history.size() && parent.speed < 0))
							&& ((parent.historyPosition >= 0 && parent.speed > 0) || (parent.historyPosition > 0 && parent.speed < 0))) {
						if (parent.speed > 0)
							stepForward();
						else
							stepBackward();
					}
				}

				try {
					// The magnitude of speed is the delay in ms; while paused the thread sleeps 0
					// and polls again.
					Thread.sleep(Math.abs(parent.speed));
				} catch (InterruptedException error) {
				}
			}
		}

	}

	private int arenaSize = 0;

	private ReplayTimer replayTimer = null;

	private Vector<HistoryElement> history = null;

	/**
	 * Number of history steps applied, from 0 to history.size(); the next step to apply is at this
	 * index.
	 */
	private int historyPosition = 0;
	/**
	 * Cycle of the last applied step; 0 shows "pos.pl." in the counter box.
	 */
	private int acPosition = 0;

	/**
	 * Delay in ms between steps: positive plays forward, negative plays backward, and 0 pauses.
	 * createRenderImg sets it to 800 when the image is first made.
	 */
	private int speed = 0;

	/**
	 * 1-based player of the last step, used for the pointer's colour and number.
	 */
	private int acPlayer = 0;
	/**
	 * Cell the last step executed from, or negative when there is none; paint draws the pointer
	 * only for positions from 0 on.
	 */
	private int acArenaPos = -1;

	private ReplayElement arena[] = null;

	/**
	 * Index 0, black, stands for no owner; index k is player k's colour.
	 */
	private Color[] playerColor = { CreateColor(0, 0, 0), CreateColor(255, 145, 0), CreateColor(145, 255, 0), CreateColor(0, 145, 255), CreateColor(255, 255, 0), CreateColor(255, 0, 255) };

	private String playerName[] = { "Player1", "Player2", "Player3", "Player4", "Player5" };

	/**
	 * playerInfo is indexed by 0-based player id; sortedPlayerInfo holds the same objects in
	 * ranking order.
	 */
	private PlayerInfo playerInfo[] = null;
	private PlayerInfo sortedPlayerInfo[] = null;

	private Vector<RComponent> components = new Vector<RComponent>();

	/**
	 * Offscreen image of the arena grid only; paint draws the overlays on top of it. It stays null
	 * until paint creates it; volatile, so that ActionTimer's waiting loop sees it.
	 */
	private volatile VolatileImage renderImg = null;

	/**
	 * Whether a cell is hovered; markedID is that cell's index, shown in the info panel.
	 */
	private boolean marked = false;

	private int markedID = -1;

	/**
	 * Fade levels from 0 to 10 for the info panel, the menu and the stats, moved one step per
	 * paint; the alpha drawn is level / 10 * 200.
	 */
	private int markedEffectCounter = 0;

	private boolean showMenu = false;

	private int menuEffectCounter = 0;

	private boolean showStats = false;

	private int statsEffectCounter = 0;

	/**
	 * Screen offset of the grid's top-left corner; translateToX and translateToY are where
	 * ActionTimer eases it.
	 */
	private double translateX, translateY = 0.0;

	/**
	 * Zoom factor applied to elementDim; 1.0 fits the whole arena.
	 */
	private double scaleFactor = 1.0;

	private ActionTimer actionTimer = null;

	/**
	 * Zoom target that ActionTimer eases toward, around the fixed screen point (scaleToX,
	 * scaleToY).
	 */
	private double scaleTo = 1.0;

	private int scaleToX, scaleToY = 0;

	private double translateToX, translateToY = 0.0;

	/**
	 * Press position, used to tell a click from a drag on release; lastDragX and lastDragY hold
	 * the last drag position for incremental panning.
	 */
	private int lastMousePressedX, lastMousePressedY = 0;

	private int lastDragX, lastDragY = 0;

	/**
	 * Window size in pixels, kept by the setSize overrides.
	 */
	private int width, height = 0;

	private int rows, cols = 0;

	/**
	 * Cell side at zoom 1, equal to width / cols.
	 */
	private double elementDim = 0;

	/**
	 * Mouse button held down; ReplayTimer does not step meanwhile.
	 */
	private boolean down = false;

	/**
	 * Set during image creation and jumps; ActionTimer neither eases nor renders while it is set.
	 */
	private boolean wait = false;

	private PlayButton playButton = new PlayButton(this);

	private SpeedUpButton speedUpButton = new SpeedUpButton(this);

	private SpeedDownButton speedDownButton = new SpeedDownButton(this);

	private StepForwardButton stepForwardButton = new StepForwardButton(this);

	private StepBackwardButton stepBackwardButton = new StepBackwardButton(this);

	private EndButton endButton = new EndButton(this);

	private StartButton startButton = new StartButton(this);

	private GoToButton goToButton = new GoToButton(this);

	private BackButton backButton = new BackButton(this);

	/**
	 * Half the chord of the 45-degree wedge of radius 15 drawn in paint (15 * sin 22.5 degrees,
	 * about 5.74), so the circle at the wedge's wide end is as wide as the wedge there.
	 */
	private final static double radius = 15.0 * Math.sin(Math.PI / 8.0);

	/**
	 * Builds the cells and the button list, then starts both threads. The player count comes from
	 * the playerName argument, so it must be non-null, and at most five players fit the process
	 * and colour tables.
	 */
	public Replay(Automat parent, int arenaSize, String[] playerName, Vector<HistoryElement> history) {
		super(parent);

		this.arenaSize = arenaSize;

		if (playerName != null) this.playerName = playerName;

		this.history = history;

		addMouseListener(this);
		addMouseMotionListener(this);

		arena = new ReplayElement[arenaSize];
		clearArena(false);

		components.add(playButton);
		components.add(speedUpButton);
		components.add(speedDownButton);
		components.add(stepForwardButton);
		components.add(stepBackwardButton);
		components.add(startButton);
		components.add(endButton);
		components.add(goToButton);
		components.add(backButton);

		playerInfo = new PlayerInfo[playerName.length];
		sortedPlayerInfo = new PlayerInfo[playerName.length];

		for (int i = 0; i < playerName.length; i++) {
			PlayerInfo newPlayer = new PlayerInfo(i);

			playerInfo[i] = newPlayer;
			sortedPlayerInfo[i] = newPlayer;
		}

		// wait is held while the threads start, so ActionTimer skips frames.
		wait = true;

		actionTimer = new ActionTimer(this);

		replayTimer = new ReplayTimer(this);

		wait = false;
	}

	/**
	 * Passing false creates every cell. Passing true resets existing cells to an unowned DAT 0, 0
	 * with no deaths, and each reset cell starts a highlight through setOwner.
	 */
	private void clearArena(boolean reset) {
		for (int i = 0; i < arenaSize; i++) {
			if (!reset)
				arena[i] = new ReplayElement(this);
			else {
				arena[i].setOwner(0);
				arena[i].setInstructionLike(new Instruction(Opcode.DAT, new Operand(Modifier.DIR, 0), new Operand(Modifier.DIR, 0)));
				arena[i].clearDeaths();
			}
		}
	}

	/**
	 * Prefix shown before an operand value: "#", "@" or "<" for IMM, IND and PRE, and a space for
	 * any other modifier.
	 */
	public static String getModifier(Modifier modifier) {
		if (modifier.equals(Modifier.IMM)) return "#";
		if (modifier.equals(Modifier.IND)) return "@";
		if (modifier.equals(Modifier.PRE)) return "<";
		return " ";
	}

	/**
	 * Picks a grid whose shape matches the window: cols = ceil(sqrt(n * w / (h - 1))) and rows =
	 * ceil(n / cols). For 8000 cells in an 800 x 601 window, cols = ceil(103.3) = 104, rows = 77
	 * and a cell is 800 / 104, about 7.69 px, so the rows take 592 px. It also starts playback
	 * forward at 800 ms per step.
	 */
	private synchronized void createRenderImg(Graphics2D gr) {
		if (width > 0 && height > 0) {
			wait = true;

			cols = (int) Math.ceil(Math.sqrt(arenaSize * ((double) width / (height - 1))));
			rows = (int) Math.ceil((double) arenaSize / cols);

			elementDim = (double) width / cols;

			renderImg = gr.getDeviceConfiguration().createCompatibleVolatileImage(width, height);

			setSpeed(800);

			render(true);

			wait = false;
		} else
			renderImg = null;
	}

	/**
	 * Keeps width and height in step with the window for layout and hit tests.
	 */
	public void setSize(Dimension d) {
		super.setSize(d);

		width = (int) d.getWidth();
		height = (int) d.getHeight();

		setupButtons();

		render(true);
	}

	public void setSize(int x, int y) {
		super.setSize(x, y);

		width = x;
		height = y;

		setupButtons();

		render(true);
	}

	/**
	 * Re-sorts the ranking after each step through PlayerInfo.compareTo.
	 */
	private void calculatePositions() {
		Arrays.sort(sortedPlayerInfo);
	}

	/**
	 * All controls sit in the menu box at the bottom left, around x = 82. The speed buttons and
	 * Play are in the upper row, with start and end at its ends; goto and the single-step buttons
	 * are in the lower row.
	 */
	private void setupButtons() {
		playButton.left = 82;
		playButton.top = height - 55;
		playButton.width = 30;
		playButton.height = 18;

		goToButton.left = 82;
		goToButton.top = height - 35;
		goToButton.width = 30;
		goToButton.height = 18;

		speedUpButton.left = 82 + 35;
		speedUpButton.top = height - 55;
		speedUpButton.width = 30;
		speedUpButton.height = 18;

		speedDownButton.left = 82 - 35;
		speedDownButton.top = height - 55;
		speedDownButton.width = 30;
		speedDownButton.height = 18;

		stepForwardButton.left = 82 + 35;
		stepForwardButton.top = height - 35;
		stepForwardButton.width = 30;
		stepForwardButton.height = 18;

		stepBackwardButton.left = 82 - 35;
		stepBackwardButton.top = height - 35;
		stepBackwardButton.width = 30;
		stepBackwardButton.height = 18;

		endButton.left = 70 + 82;
		endButton.top = height - 55;
		endButton.width = 18;
		endButton.height = 18;

		startButton.left = -58 + 82;
		startButton.top = height - 55;
		startButton.width = 18;
		startButton.height = 18;

		backButton.left = 93 + 77;
		backButton.top = height - 28;
		backButton.width = 30;
		backButton.height = 18;
	}

	/**
	 * Copies the offscreen grid, then draws the overlays straight onto the window: the pointer at
	 * the last executed cell, the cycle counter, the ranking, the hovered-cell panel and the menu.
	 * Each fade level moves one step per call, so the fades run at the repaint rate ActionTimer
	 * drives. The image is created on the first call that has a usable size.
	 */
	public synchronized void paint(Graphics g) {
		Graphics2D gr = (Graphics2D) g;

		if (renderImg == null) createRenderImg(gr);
		if (renderImg == null) return;

		gr.drawImage(renderImg, 0, 0, null);
		gr.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);

		double lineHeight = 0.0;
		if (acArenaPos >= 0) {
			// pointer marking the field the current player acted on
			gr.setColor(CreateColor(getPlayerColor(acPlayer).getRed(), getPlayerColor(acPlayer).getGreen(), getPlayerColor(acPlayer).getBlue(), 200));

			// Row and column of the cell from its index: cell 250 with 104 columns is row 2,
			// column 42.
			int y = (int) Math.floor((float) acArenaPos / cols);

			int top = (int) (y * elementDim * scaleFactor + translateY);
			int left = (int) ((acArenaPos - y * cols) * elementDim * scaleFactor + translateX);

			// A cell in the lower half gets a wedge spanning 67.5 to 112.5 degrees, opening upward
			// from a tip just above the cell's middle; a cell in the upper half gets one spanning
			// 247.5 to 292.5 degrees, opening downward.
			if (y > rows / 2)
				gr.fill(new Arc2D.Double(left + 0.5 * elementDim * scaleFactor - 15, top + 0.3 * elementDim * scaleFactor - 15, 30, 30, 270 / 4.0, 360 / 8.0, Arc2D.PIE));
			else
				gr.fill(new Arc2D.Double(left + 0.5 * elementDim * scaleFactor - 15, top + 0.7 * elementDim * scaleFactor - 15, 30, 30, 990 / 4.0, 360 / 8.0, Arc2D.PIE));

			gr.setColor(CreateColor(getPlayerColor(acPlayer).getRed(), getPlayerColor(acPlayer).getGreen(), getPlayerColor(acPlayer).getBlue(), 255));

			// The circle holding the player number sits at the wedge's wide end, 15 px from its
			// tip.
			if (y > rows / 2)
				gr.fill(new Ellipse2D.Double(left + 0.5 * elementDim * scaleFactor - radius, top + 0.3 * elementDim * scaleFactor - 15 - radius, 2 * radius, 2 * radius));
			else
				gr.fill(new Ellipse2D.Double(left + 0.5 * elementDim * scaleFactor - radius, top + 0.7 * elementDim * scaleFactor + 15 - radius, 2 * radius, 2 * radius));

			gr.setFont(g.getFont().deriveFont(8.0f));
			double halfWidth = gr.getFontMetrics().stringWidth(String.valueOf(acPlayer)) / 2;
			double halfHeight = gr.getFontMetrics().getHeight() / 2;

			gr.setColor(CreateColor(0, 0, 0));

			if (y > rows / 2)
				gr.drawString(String.valueOf(acPlayer), (float) (left + 0.5 * elementDim * scaleFactor - halfWidth), (float) (top + 0.3 * elementDim * scaleFactor - 15 + halfHeight - 1.8));
			else
				gr.drawString(String.valueOf(acPlayer), (float) (left + 0.5 * elementDim * scaleFactor - halfWidth), (float) (top + 0.7 * elementDim * scaleFactor + 15 + halfHeight - 1.8));
		}

		gr.setColor(CreateColor(150, 150, 150, 200));
		gr.setFont(gr.getFont().deriveFont(11.0f).deriveFont(Font.PLAIN));
		gr.fill(new RoundRectangle2D.Double(5.0, 5.0, gr.getFontMetrics().stringWidth("000000") + 6.0, 15.0, 10.0, 10.0));

		gr.setColor(CreateColor(0, 0, 0, 200));
		// The counter is zero-padded to six digits: cycle 42 shows 000042.
		if (acPosition == 0)
			gr.drawString("pos.pl.", 8.0f, 17.0f);
		else
			gr.drawString(String.format("%06d", acPosition), 8.0f, 17.0f);

		if (showStats) {
			if (statsEffectCounter < 10) statsEffectCounter++;
		} else if (statsEffectCounter > 0) statsEffectCounter--;

		int i = 0;
		if (statsEffectCounter > 0) {
			gr.setColor(CreateColor(150, 150, 150, (int) ((statsEffectCounter / 10.0) * 200)));
			gr.setFont(gr.getFont().deriveFont(11.0f).deriveFont(Font.BOLD));
			// The panel grows by 20 px per player.
			gr.fill(new RoundRectangle2D.Double(width - 255.0, 5.0, 250.0, 1.0 * playerInfo.length * 20.0 + 25.0, 10.0, 10.0));

			gr.setColor(CreateColor(0, 0, 0, (int) ((statsEffectCounter / 10.0) * 200)));
			gr.drawString("#", width - 255 + 10.0f, 20.0f);
			gr.drawString("name", width - 255 + 35.0f, 20.0f);
			gr.drawString("cycle", width - 255 + 165.0f, 20.0f);
			gr.drawString("kb", width - 255 + 225.0f, 20.0f);

			gr.setFont(gr.getFont().deriveFont(11.0f).deriveFont(Font.PLAIN));

			// Rows in ranking order: the rank, the name in a darkened player colour, the cycle or
			// "infinite" for a survivor, and a dot in the killer's colour.
			for (PlayerInfo pI : sortedPlayerInfo) {
				gr.setColor(CreateColor((int) (playerColor[pI.id + 1].getRed() * 0.3), (int) (playerColor[pI.id + 1].getGreen() * 0.3), (int) (playerColor[pI.id + 1].getBlue() * 0.3), (int) ((statsEffectCounter / 10.0) * 200)));
				gr.drawString(playerName[pI.id], width - 220.0f, (++i) * 20 + 20.0f);
				gr.setColor(CreateColor(0, 0, 0, (int) ((statsEffectCounter / 10.0) * 200)));
				gr.drawString(String.valueOf(i), width - 245.0f, i * 20 + 20.0f);
				
				if (pI.acCycle >= 0)
					gr.drawString(String.format("%06d", pI.acCycle), width - 90.0f, i * 20 + 20.0f);
				else
					gr.drawString("infinite", width - 90.0f, i * 20 + 20.0f);
				
				if (pI.lostAgainst > -1) {
					// lostAgainst is already 1-based, so it indexes playerColor directly, while
					// pI.id needs + 1.
					gr.setColor(CreateColor((int) (playerColor[pI.lostAgainst].getRed() * 0.4), (int) (playerColor[pI.lostAgainst].getGreen() * 0.4), (int) (playerColor[pI.lostAgainst].getBlue() * 0.4), (int) ((statsEffectCounter / 10.0) * 200)));
					gr.fill(new RoundRectangle2D.Double(width - 30.0, i * 20 + 12.0, 10.0, 10.0, 5.0, 5.0));
				}
			}
		}

		// The collapsed strip fades out as the full panel fades in; the two alphas always add up
		// to 200.
		gr.setColor(CreateColor(150, 150, 150, (int) (200 - (statsEffectCounter / 10.0) * 200)));
		gr.fill(new RoundRectangle2D.Double(width - 40.0, 5.0, 35.0, 1.0 * playerInfo.length * 20.0 + 6.0, 10.0, 10.0));

		i = 0;
		gr.setFont(gr.getFont().deriveFont(11.0f).deriveFont(Font.PLAIN));

		for (PlayerInfo pI : sortedPlayerInfo) {
			gr.setColor(CreateColor(0, 0, 0, (int) (200 - (statsEffectCounter / 10.0) * 200)));
			gr.drawString(String.valueOf(++i), width - 32.0f, i * 20 + 2.0f);

			gr.setColor(CreateColor((int) (playerColor[pI.id + 1].getRed() * 0.4), (int) (playerColor[pI.id + 1].getGreen() * 0.4), (int) (playerColor[pI.id + 1].getBlue() * 0.4), (int) (200 - (statsEffectCounter / 10.0) * 200)));
			gr.fill(new RoundRectangle2D.Double(width - 23, i * 20 - 7.0, 10.0, 10.0, 5.0, 5.0));
		}

		if (marked) {
			if (markedEffectCounter < 10) markedEffectCounter++;
		} else if (markedEffectCounter > 0) markedEffectCounter--;
		if (markedEffectCounter > 0) {
			gr.setColor(CreateColor(150, 150, 150, (int) ((markedEffectCounter / 10.0) * 200)));
			gr.fill(new RoundRectangle2D.Double(width - 160.0, height - 70.0, 155.0, 65.0, 10.0, 10.0));

			gr.setFont(g.getFont().deriveFont(11.0f).deriveFont(Font.BOLD));
			lineHeight = gr.getFontMetrics().getHeight();

			gr.setColor(CreateColor(0, 0, 0, (int) ((markedEffectCounter / 10.0) * 200)));
			gr.drawString("Field:", width - 155, (float) (height - 70 + lineHeight));
			gr.drawString("Owner:", width - 155, (float) (height - 54 + lineHeight));
			gr.drawString("Opcode:", width - 155, (float) (height - 39 + lineHeight));
			gr.drawString("OpA&B:", width - 155, (float) (height - 24 + lineHeight));
			
			gr.setFont(g.getFont().deriveFont(11.0f).deriveFont(Font.PLAIN));
			// Values are zero-padded: cell 17 shows 000017, and an immediate operand 5 shows
			// #00005.
			String value = String.format("%06d", markedID);
			gr.drawString(value, width - 10 - gr.getFontMetrics().stringWidth(value), (float) (height - 70 + lineHeight));
			Instruction e = arena[markedID].getInstruction();
			value = e.opcode.toString();
			gr.drawString(value, width - 10 - gr.getFontMetrics().stringWidth(value), (float) (height - 39 + lineHeight));
			value = String.format("%s%05d, %s%05d", getModifier(e.opA.modifier), e.opA.value, getModifier(e.opB.modifier), e.opB.value);
			gr.drawString(value, width - 10 - gr.getFontMetrics().stringWidth(value), (float) (height - 24 + lineHeight));
			// Owner 0 shows "None"; any other owner maps to playerName[owner - 1].
			value = arena[markedID].getOwner() > 0 ? playerName[arena[markedID].getOwner() - 1] : "None";
			gr.setColor(CreateColor((int) (playerColor[arena[markedID].getOwner()].getRed() * 0.3), (int) (playerColor[arena[markedID].getOwner()].getGreen() * 0.3), (int) (playerColor[arena[markedID].getOwner()].getBlue() * 0.3), (int) ((markedEffectCounter / 10.0) * 200)));
			gr.drawString(value, width - 10 - gr.getFontMetrics().stringWidth(value), (float) (height - 54 + lineHeight));
		}

		if (showMenu) {
			if (menuEffectCounter < 10) menuEffectCounter++;
		} else if (menuEffectCounter > 0) menuEffectCounter--;
		if (menuEffectCounter > 0) {
			gr.setColor(CreateColor(150, 150, 150, (int) ((menuEffectCounter / 10.0) * 200)));
			gr.fill(new RoundRectangle2D.Double(5.0, height - 70, 200.0, 65.0, 10.0, 10.0));
		}

		gr.setColor(CreateColor(150, 150, 150, (int) (200 - (menuEffectCounter / 10.0) * 200)));
		gr.fill(new RoundRectangle2D.Double(5.0, height - 20, 30.0, 15.0, 10.0, 10.0));
		gr.setColor(CreateColor(0, 0, 0, (int) (200 - (menuEffectCounter / 10.0) * 200)));
		gr.setFont(g.getFont().deriveFont(8.0f));
		String s = "menu";
		float halfWidth = gr.getFontMetrics().stringWidth(s) / 2.0f;
		float quarterHeight = gr.getFontMetrics().getHeight() / 4.0f;
		gr.drawString(s, 20.0f - halfWidth, height - 12.5f + quarterHeight);
		
		// Buttons are drawn only while the menu is at least partly visible, at the menu's fade
		// alpha.
		if (menuEffectCounter > 0) {
			for (RComponent rC : components) {
				rC.paint(gr, (int) ((menuEffectCounter / 10.0) * 200));
			}
		}

		gr.dispose();
	}

	/**
	 * Draws every cell into the offscreen image at the current zoom and pan. With clear set, it
	 * wipes the image and forces every cell to draw; without it, only cells whose update flag is
	 * set draw. It is synchronized with paint and createRenderImg.
	 */
	public synchronized void render(boolean clear) {
		if (renderImg == null) return;

		Graphics2D gr = renderImg.createGraphics();
		gr.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);

		if (clear) {
			gr.setBackground(CreateColor(0, 0, 0));
			gr.clearRect(0, 0, width, height);
		}

		for (int row = 0; row < rows; row++) {
			for (int col = 0; col < cols; col++) {
				double dx = col * elementDim * scaleFactor + translateX;
				double dy = row * elementDim * scaleFactor + translateY;

				double dw = elementDim * scaleFactor;

				// The last row may be only partly filled, so indexes past arenaSize are skipped.
				if (row * cols + col < arenaSize) arena[row * cols + col].drawTo(dx, dy, dw, clear, gr);
			}
		}

		gr.dispose();
	}

	/**
	 * Applies zoom sf while keeping the screen point (ox, oy) fixed. Below 1.1 it snaps to 1.0 and
	 * retargets, which ends the easing at the fitted view.
	 */
	private void internalScale(double sf, int ox, int oy) {
		double centerX = ox + translateX;
		double centerY = oy + translateY;

		if (sf < 1 + 0.1) {
			sf = 1.0;

			scaleTo = sf;
		}

		// keep the point (ox, oy) fixed while scaling
		translateX = (translateX - ox) * (sf / scaleFactor) + ox;
		// For example, with translateX 0, ox 100 and zoom going from 1 to 2, translateX becomes
		// -100, so grid point 100 stays at screen x 100.
		translateY = (translateY - oy) * (sf / scaleFactor) + oy;

		// The pan targets follow, so the pan easing does not pull the view back.
		translateToX = translateX;
		translateToY = translateY;

		scaleFactor = sf;

		render(true);
	}

	/**
	 * Zooms around the window centre.
	 */
	public void scale(double sf) {
		scaleAt(sf, width / 2, height / 2);
	}

	/**
	 * Sets the zoom target only; ActionTimer applies it over several frames. The target is kept
	 * above 1 (1.01, which internalScale snaps to 1.0) and is capped so one cell is at most half
	 * the window height.
	 */
	public void scaleAt(double sf, int ox, int oy) {
		if (sf < 1) sf = 1.01;
		if (sf * elementDim > 0.5 * height) sf = 0.5 * height / elementDim;

		scaleTo = sf;

		// Where the grid's top-left corner would land at the target zoom; used only to choose the
		// origin below.
		double x = (translateX - ox) * (sf / scaleFactor) + ox;
		double y = (translateY - oy) * (sf / scaleFactor) + oy;

		// at low zoom, move the scaling origin so the arena stays aligned with the window edges
		if (sf < 2) {
			// The origin is solved from (t - o) * k + o = 0 with k = sf / scaleFactor, so the left
			// or top edge lands exactly at 0: o = t * k / (k - 1).
			if (x > 0) ox = (int) Math.round(translateX * (sf / scaleFactor) / (sf / scaleFactor - 1));
			if (y > 0) oy = (int) Math.round(translateY * (sf / scaleFactor) / (sf / scaleFactor - 1));

			// Same solve for the right or bottom edge, placing the grid's far edge exactly at the
			// window edge.
			if (cols * elementDim * sf + x < width) ox = (int) Math.round((translateX * (sf / scaleFactor) - (width - cols * elementDim * sf)) / (sf / scaleFactor - 1));
			if (rows * elementDim * sf + y < height) oy = (int) Math.round((translateY * (sf / scaleFactor) - (height - rows * elementDim * sf)) / (sf / scaleFactor - 1));
		}

		scaleToX = ox;
		scaleToY = oy;
	}

	public void setSpeed(int speed) {
		this.speed = speed;
	}

	public int getSpeed() {
		return speed;
	}

	/**
	 * id 0 gives the no-owner black; other ids are 1-based players.
	 */
	public Color getPlayerColor(int id) {
		if (id > playerColor.length) return null;

		return playerColor[id];
	}

	/**
	 * Clicks reach the buttons only while the menu is open. They hold the arena's lock, so no
	 * step of ReplayTimer runs between the steps a button takes.
	 */
	public void mouseClicked(MouseEvent e) {
		if (showMenu) synchronized (arena) {
			for (RComponent rC : components) {
				rC.externalMouseClicked(e);
			}
		}
	}

	public void mousePressed(MouseEvent e) {
		// A press inside the open menu box neither sets down nor records a press point.
		if (showMenu && e.getX() >= 5 && e.getX() <= 205 && e.getY() >= height - 20 - 50 && e.getY() <= height - 20 + 15) return;

		down = true;

		lastMousePressedX = e.getX();
		lastDragX = lastMousePressedX;

		lastMousePressedY = e.getY();
		lastDragY = lastMousePressedY;
	}

	public void mouseReleased(MouseEvent e) {
		down = false;

		// A release at the exact press point counts as a click: the left button zooms in by 1.8
		// around the pointer, and the right button zooms out by 1.8.
		if (lastMousePressedX == e.getX() && lastMousePressedY == e.getY()) {
			if (e.getButton() == MouseEvent.BUTTON1) scaleAt(scaleFactor + 1.8, e.getX(), e.getY());
			if (e.getButton() == MouseEvent.BUTTON3) scaleAt(scaleFactor - 1.8, e.getX(), e.getY());
		}

		if (showMenu && e.getX() >= 5 && e.getX() <= 205 && e.getY() >= height - 20 - 50 && e.getY() <= height - 20 + 15) return;
	}

	public void mouseEntered(MouseEvent e) {
	}

	/**
	 * Leaving the window closes the menu, ends button hover and clears the hovered cell.
	 */
	public void mouseExited(MouseEvent e) {
		showMenu = false;

		if (menuEffectCounter > 0) {
			for (RComponent rC : components) {
				rC.externalMouseExited(e);
			}
		}

		for (int i = 0; i < arenaSize; i++) {
			if (arena[i].getEffect().equals(Effect.GLOW)) {
				arena[i].setEffect(Effect.NONE);
			}
		}
		marked = false;
	}

	/**
	 * Pans only when zoomed to 1.8 or more. Each event moves the view by the delta since the
	 * previous event, clamped so at least two cells' width of the grid stays in the window on each
	 * side. The targets follow so ActionTimer does not ease the view back.
	 */
	public void mouseDragged(MouseEvent e) {
		if (scaleFactor < 1.8) return;

		double nx = translateX + (e.getX() - lastDragX);
		if (nx > width - 2 * elementDim * scaleFactor) nx = width - 2 * elementDim * scaleFactor;
		if (nx < -((cols - 2) * elementDim * scaleFactor)) nx = -((cols - 2) * elementDim * scaleFactor);
		translateX = nx;
		translateToX = translateX;

		double ny = translateY + (e.getY() - lastDragY);
		if (ny > height - 2 * elementDim * scaleFactor) ny = height - 2 * elementDim * scaleFactor;
		if (ny < -((rows - 2) * elementDim * scaleFactor)) ny = -((rows - 2) * elementDim * scaleFactor);
		translateY = ny;
		translateToY = translateY;

		lastDragX = e.getX();
		lastDragY = e.getY();

		render(true);
	}

	/**
	 * Updates hover state. The menu opens over its small tab and stays open while the pointer is
	 * in the menu box, and the stats panel works the same way. Over an open overlay, or outside
	 * the grid, no cell is hovered.
	 */
	public void mouseMoved(MouseEvent e) {
		double cX = e.getX() - translateX;
		double cY = e.getY() - translateY;

		boolean block = false;

		if (menuEffectCounter > 0) {
			for (RComponent rC : components) {
				rC.externalMouseMoved(e);
			}
		}

		if (e.getX() >= 5 && e.getX() <= 5 + 30 && e.getY() >= height - 20 && e.getY() <= height - 20 + 15) {
			showMenu = true;
			block = true;
		}
		if (e.getX() < 5 || e.getX() > 205 || e.getY() < height - 20 - 50 || e.getY() > height - 20 + 15) {
			if (showMenu) showMenu = false;
		} else {
			if (showMenu) block = true;
		}

		if (e.getX() >= width - 40.0 && e.getX() <= width - 40.0 + 35.0 && e.getY() >= 5 && e.getY() <= 1.0 * playerInfo.length * 20.0 + 6.0) {
			showStats = true;
			block = true;
		}
		if (e.getX() < width - 255.0 || e.getX() > width - 5.0 || e.getY() < 5 || e.getY() > 5 + 1.0 * playerInfo.length * 20.0 + 20.0) {
			if (showStats) showStats = false;
		} else {
			if (showStats) block = true;
		}

		if (e.getX() < translateX || e.getY() < translateY || e.getX() > cols * elementDim * scaleFactor + translateX || e.getY() > rows * elementDim * scaleFactor + translateY || block) {
			for (int i = 0; i < arenaSize; i++) {
				if (arena[i].getEffect().equals(Effect.GLOW)) arena[i].setEffect(Effect.NONE);
			}

			marked = false;

			return;
		}

		// Cell under the pointer from grid coordinates: with cells 20 px wide and cX 45, x is 2.
		int x = (int) Math.floor(cX / (elementDim * scaleFactor));
		int y = (int) Math.floor(cY / (elementDim * scaleFactor));
		
		int sX = (int) (translateX + elementDim * scaleFactor * x + 0.1 * elementDim * scaleFactor);
		int sY = (int) (translateY + elementDim * scaleFactor * y + 0.1 * elementDim * scaleFactor);
		
		int ID = x + y * cols;

		// Only the inner 80% counts, matching the drawn tile with its 10% inset.
		if (ID >= 0 && ID < arenaSize && e.getX() >= sX && e.getX() <= sX + 0.8 * elementDim * scaleFactor && e.getY() >= sY && e.getY() <= sY + 0.8 * elementDim * scaleFactor) {
			// A cell in the middle of a highlight is not switched to glow, so its flash runs to
			// the end.
			if (!arena[ID].getEffect().equals(Effect.GLOW) && arena[ID].getEffect().equals(Effect.NONE)) {
				arena[ID].setEffect(Effect.GLOW);

				markedID = ID;

				marked = true;
			}
		} else {
			ID = -1;

			marked = false;
		}

		// Every other glowing cell is cleared, leaving at most the hovered one.
		for (int i = 0; i < arenaSize; i++) {
			if (i != ID && arena[i].getEffect().equals(Effect.GLOW)) arena[i].setEffect(Effect.NONE);
		}
	}

	public void actionPerformed(ActionEvent e) {
	}

	/**
	 * Clamps each channel and alpha to 0..255 before building the Color, whose constructor throws
	 * on values outside that range; ramp results past either end are cut off, so 300 becomes 255
	 * and -5 becomes 0.
	 */
	public static Color CreateColor(int r, int g, int b, int a) {
		if (r > 255) r = 255;
		if (g > 255) g = 255;
		if (b > 255) b = 255;

		if (r < 0) r = 0;
		if (g < 0) g = 0;
		if (b < 0) b = 0;

		if (a > 255) a = 255;
		if (a < 0) a = 0;

		return new Color(r, g, b, a);
	}

	public static Color CreateColor(int r, int g, int b) {
		return CreateColor(r, g, b, 255);
	}

}
