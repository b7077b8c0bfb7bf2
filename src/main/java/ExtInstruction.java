/**
 * ExtInstruction ist eine Instruktion mit zusätzlichen Informationen.
 * Diese werden im Kampf dazu verwendet, um eine History zu erstellen.
 * 
 * @see Instruction, HistoryElement
 */
public class ExtInstruction extends Instruction {
    int pc;                             // Program Counter
    public Instruction instructionBefore = null;        // ORIGINAL Instruction
    public int playerIDBefore = 0;                      // ORIGINAL player
    
    
    /**
     * Konstruktor
     */
    public ExtInstruction(int pc, Instruction instr) {
        super(instr);
        this.pc = pc;
    }
    
    /**
     * String Repräsentation mit Position.
     */
    public String toString() { return "[" + pc + "]\t" + super.toString(); }
    
    /**
     * String Repräsentation ohne Position.
     */
    public String justInstructionToString() { return super.toString(); }
}
