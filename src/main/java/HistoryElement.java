import java.io.Serializable;
import java.util.ListIterator;
import java.util.Vector;

/**
 * In der Klasse HistoryElement werden verschiedene History-Objekte gespeichert.
 * Diese Objekte enthalten die veränderten Speicherblöcke nach einer Cycle.
 * 
 * @see ExtInstruction
 */
class HistoryElement implements Serializable {
    
    public int playerID;
    public int sourcePosition;
    public int cycle;
    public Instruction sourceInstruction = null;
    public Vector<ExtInstruction> changes = null;                // Veränderte Speicherzellen
    
    /**
     * Konstruktor
     */
    public HistoryElement(int player, int pc, int cycle, Instruction instr) {
        playerID = player;
        sourcePosition = pc;
        this.cycle = cycle;
        sourceInstruction = new Instruction(instr);
        changes = new Vector<ExtInstruction>();
    }
    
    /**
     * Fügt zu changes eine Instruktion hinzu.
     */
    public void addChange(ExtInstruction instr) {
        changes.add(instr);
    }
    
    // DEBUG: Erstellt String Repräsentation
    public String toString() {
        String str = "Player " + playerID + "\t->[" + sourcePosition + "]\t" + sourceInstruction;
        ListIterator<ExtInstruction> iter = changes.listIterator();
        while(iter.hasNext()) {
            str += "\n\t\t  " + iter.next();
        }
        return str;
    }
}
