import java.io.Serializable;

/**
 * Instruction beschreibt eine Instruction im Core Wars.
 * Sie besteht aus einem Opcode und zwei Operanden.
 * 
 * @see ExtInstruction, Modifier, Operand, Opcode
 */
class Instruction implements Serializable {
	public Opcode opcode;
	public Operand opA;
	public Operand opB;
	
	/**
	 * Konstruktor
	 * Erstellt eine Kopie der übergebenen Instruction
	 */
	public Instruction(Instruction other) {
		opA = new Operand(Modifier.DIR, 0);
		opB = new Operand(Modifier.DIR, 0);
		beLike(other);
	}
	
	/**
	 * Konstruktor
	 * Erstellt neue Instruction
	 */
	public Instruction(Opcode opcode, Operand opA, Operand opB) {
		this.opcode = opcode;
		this.opA = opA;
		this.opB = opB;
	}
	
	/**
	 * Erstellt String Repräsentation der Instruction
	 */
	public String toString() {
		return opcode.name() + " ( " + opA.toString() + ", " + opB.toString() + " )";
	}
	
	/**
	 * Macht Instruktionen identisch
	 */
	public void beLike(Instruction in) {
		this.opcode = in.opcode;
		this.opA.modifier = in.opA.modifier;
		this.opA.value = in.opA.value;
		this.opB.modifier = in.opB.modifier;
		this.opB.value = in.opB.value;
	}

}
