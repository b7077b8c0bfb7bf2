import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;

/**
 * Label mit optionaler Kantenglättung.
 * Wird für die Anzeige der Texte aus Spiel und der Menüs verwendet.
 */
public class JLabel extends javax.swing.JLabel {
	
	private boolean antiAlias = false;
	
	/**
	 * Konstruktor
	 */
	public JLabel() {
		super();
	}
	
	/**
	 * Konstruktor
	 * @param text	Der Text der angezeigt werden soll
	 */
	public JLabel(String text) {
		super(text);
	}
	
	/**
	 * Konstruktor
	 * @param text	Der Text der angezeigt werden soll
	 * @param horizontalAlignment	Horizontale Ausrichtung
	 */
	public JLabel(String text, int horizontalAlignment) {
		super(text, horizontalAlignment);
	}
	
	/**
	 * Legt fest ob Kantenglättung verwendet werden soll
	 * @param antialias	Kantenglättung wird aktiviert/deaktiviert
	 */
	public void setAA(boolean antialias) {
		antiAlias = antialias;
	}
	
	public void paint(Graphics g) {
		if (antiAlias) {
			Graphics2D g2d = (Graphics2D)g;
			g2d.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
		}
		super.paint(g);
	}

}
