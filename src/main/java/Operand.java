import java.io.Serializable;

/**
 * Operand wird verwendet um die Operanden der Instruction zu beschreiben
 *
 * @see Instruction, ExtInstruction, Modifier, Opcode
 */
public class Operand implements Serializable {
    Modifier modifier;		// Adressierungsmodus
    int value;		// Wert für Adressierung.
    
    /**
     * Konstruktor
     */
    Operand(Modifier modifier, int value) {
        this.modifier = modifier;
        this.value = value;
    }
    
    /**
     * Erstellt String Repräsentation der Operanden
     */
    public String toString() {
        String prefix = "";
        if (modifier.equals(Modifier.DIR))
            prefix = " ";
        else if (modifier.equals(Modifier.IND))
            prefix = "@";
        else if (modifier.equals(Modifier.PRE))
            prefix = "<";
        else
            prefix = "#";
        return String.format("%s %5d", prefix, value);
    }
    
}
