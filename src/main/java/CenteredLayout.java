/*
 * Places a container's children at their preferred sizes: each child except the last is anchored
 * so its bottom-right corner sits 10 pixels in from the container's bottom-right corner, and the
 * last child is centred. Main adds its version label first and Automat adds dialogs after it, so
 * the label stays in the corner and the current dialog is centred.
 */
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.LayoutManager;

public class CenteredLayout implements LayoutManager {
	private Component singleComponent = null;
	
	public CenteredLayout() {}
	
	@Override
	public void addLayoutComponent(String name, Component component) {}
	
	@Override
	public void layoutContainer(Container c) {
		Component[] comp = c.getComponents();
		// Without children there is no last component to centre, and comp[comp.length-1] would
		// index -1.
		if (comp.length == 0) return;
		
		int containerWidth = (int)c.getSize().getWidth();
		int containerHeight = (int)c.getSize().getHeight();
		c.setSize(containerWidth, containerHeight);
		
		// Alle Komponenten außer der letzten unten rechts anordnen
		int i;
		for (i=0; i<comp.length-1; i++) {
			// Example: in an 800x600 container, a child preferring 150x14 gets bounds (640, 576,
			// 150, 14).
			comp[i].setBounds( (int)(containerWidth-10-(comp[i].getPreferredSize().getWidth())), (int)(containerHeight-10-(comp[i].getPreferredSize().getHeight())),
					(int)(comp[i].getPreferredSize().getWidth()), (int)(comp[i].getPreferredSize().getHeight()) );
		}
		
		// Die letzte Komponente wird zentriert
		comp[comp.length-1].setBounds((int)(containerWidth/2 - comp[comp.length-1].getPreferredSize().getWidth()/2), (int)(containerHeight/2 - comp[comp.length-1].getPreferredSize().getHeight()/2),
				(int)(comp[comp.length-1].getPreferredSize().getWidth()), (int)(comp[comp.length-1].getPreferredSize().getHeight()) );
	}
	
	@Override
	public Dimension minimumLayoutSize(Container c) {
		// Both size queries return the container's own preferred size, which Main sets to 800x600.
		return c.getPreferredSize();
	}
	
	@Override
	public Dimension preferredLayoutSize(Container c) {
		return c.getPreferredSize();
	}
	
	@Override
	public void removeLayoutComponent(Component component) {}
	
}
