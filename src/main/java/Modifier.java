import java.io.Serializable;

/**
 * Modifier lagert verschiedene Modifer
 * 
 * @see Instruction;ExtInstruction
 */
enum Modifier implements Serializable {
	IMM,                // Unmittelbar (#)
	DIR,                // Referenz (direkt) (kein Prefix)
	IND,                // Referenz (indirekt) (@)
	PRE;                // Referenz (indirekt) (<)
}
