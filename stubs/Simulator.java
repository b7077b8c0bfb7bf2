/*
 * Stand-in for the game server's fight (see GameServer): loads the warriors into an arena of
 * DAT 0, 0 cells, runs them in turns and records every step as the HistoryElement list that the
 * client's Replay plays back.
 */
import java.util.LinkedList;
import java.util.Vector;

class Simulator {

	/**
	 * The last cycle of a fight, the lifetime of a survivor.
	 */
	static final int MAX_CYCLES = 32000;

	/**
	 * One step per warrior loaded, then one per instruction run, with the cells it wrote.
	 */
	Vector<HistoryElement> history = new Vector<HistoryElement>();
	/**
	 * Cycle in which each warrior's last process died, 0 for a survivor.
	 */
	int[] death;

	private Instruction[] arena;
	private int size;
	private HistoryElement step = null;

	/**
	 * Runs the fight: warrior 0 is loaded at address 0, each next one distance cells after the
	 * end of the one before.
	 */
	Simulator(Vector<Instruction>[] code, int distance, int size) {
		this.size = size;
		arena = new Instruction[size];
		for (int i = 0; i < size; i++) {
			arena[i] = new Instruction(Opcode.DAT, new Operand(Modifier.DIR, 0), new Operand(Modifier.DIR, 0));
		}
		death = new int[code.length];
		LinkedList<Integer>[] processes = new LinkedList[code.length];
		int start = 0;
		for (int k = 0; k < code.length; k++) {
			step = new HistoryElement(k, -1, 0, code[k].get(0));
			history.add(step);
			for (int i = 0; i < code[k].size(); i++) {
				arena[start + i].beLike(code[k].get(i));
				written(start + i);
			}
			processes[k] = new LinkedList<Integer>();
			processes[k].add(start);
			start += code[k].size() + distance;
		}

		int alive = code.length;
		for (int cycle = 1; cycle <= MAX_CYCLES && alive > 1; cycle++) {
			for (int k = 0; k < code.length; k++) {
				if (processes[k].isEmpty()) {
					continue;
				}
				int pc = processes[k].removeFirst();
				step = new HistoryElement(k, pc, cycle, arena[pc]);
				history.add(step);
				execute(pc, processes[k]);
				if (processes[k].isEmpty()) {
					death[k] = cycle;
					alive--;
				}
			}
		}
	}

	/**
	 * Runs the instruction at pc and queues the process's next address, none after DAT.
	 */
	private void execute(int pc, LinkedList<Integer> processes) {
		Instruction in = new Instruction(arena[pc]);
		boolean immediate = in.opA.modifier == Modifier.IMM;
		int a = address(pc, in.opA);
		int b = address(pc, in.opB);
		int valueA = immediate ? in.opA.value : arena[a].opB.value;
		int next = pc + 1;
		switch (in.opcode) {
		case DAT:
			return;
		case MOV:
			if (immediate) {
				arena[b].opB.value = valueA;
			} else {
				arena[b].beLike(arena[a]);
			}
			written(b);
			break;
		case ADD:
		case SUB:
			int sign = in.opcode == Opcode.ADD ? 1 : -1;
			if (!immediate) {
				arena[b].opA.value = wrap(arena[b].opA.value + sign * arena[a].opA.value);
			}
			arena[b].opB.value = wrap(arena[b].opB.value + sign * valueA);
			written(b);
			break;
		case JMP:
			next = a;
			break;
		case JMZ:
			if (arena[b].opB.value == 0) {
				next = a;
			}
			break;
		case JMN:
			if (arena[b].opB.value != 0) {
				next = a;
			}
			break;
		case DJN:
			arena[b].opB.value = wrap(arena[b].opB.value - 1);
			written(b);
			if (arena[b].opB.value != 0) {
				next = a;
			}
			break;
		case SPL:
			break;
		case SLT:
			if (valueA < arena[b].opB.value) {
				next = pc + 2;
			}
			break;
		case CMP:
			if (immediate || in.opB.modifier == Modifier.IMM ? valueA == arena[b].opB.value : arena[a].toString().equals(arena[b].toString())) {
				next = pc + 2;
			}
			break;
		}
		processes.add(wrap(next));
		if (in.opcode == Opcode.SPL) {
			processes.add(a);
		}
	}

	/**
	 * The cell an operand points to: IMM the running cell itself, DIR relative to it, IND and
	 * PRE through the B-field of that cell, which PRE decrements first.
	 */
	private int address(int pc, Operand op) {
		if (op.modifier == Modifier.IMM) {
			return pc;
		}
		int address = wrap(pc + op.value);
		if (op.modifier == Modifier.PRE) {
			arena[address].opB.value = wrap(arena[address].opB.value - 1);
			written(address);
		}
		if (op.modifier != Modifier.DIR) {
			address = wrap(address + arena[address].opB.value);
		}
		return address;
	}

	private void written(int address) {
		step.addChange(new ExtInstruction(address, arena[address]));
	}

	private int wrap(int value) {
		return Math.floorMod(value, size);
	}
}
