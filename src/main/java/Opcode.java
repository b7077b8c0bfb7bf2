import java.io.Serializable;

/**
 * Im enum Opcode sind verschiedene Opcodes gespeichert.
 *
 * @see ExtInstruction, Instruction, Modifier, Operand
 */
enum Opcode implements Serializable {
    DAT,                // Data: Data "do nothing"
    MOV,                // Move: Data A --> Data B
    ADD,				// Add
    SUB,				// Subtract
    JMP,				// Jump
    JMZ,				// Jump if B == 0
    JMN,				// Jump if B != 0
    DJN,				// Decrease B and Jump if B != 0
    SPL,				// Split
    SLT,				// Skip if A < B
    CMP;				// Skip if A == B
}
