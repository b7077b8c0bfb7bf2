/*
 * Stand-in for the game server, which is not part of this project. It speaks the
 * protocol that the client in src/main/java uses: the login lines, then one command a line,
 * each answered on a new ObjectOutputStream. Users, warriors and fight statistics are kept in
 * memory; the fights are run by Simulator.
 * Start: java -cp target/classes:target/test-classes GameServer [port]   (port 1111 by default)
 */
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.ObjectOutputStream;
import java.io.PrintWriter;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

class GameServer extends Thread {

	private static final Map<String, String> passwords = new HashMap<String, String>();
	/**
	 * Warriors of each user by name; a user's warriors stand together.
	 */
	private static final Map<String, Map<String, Warrior>> warriors = new LinkedHashMap<String, Map<String, Warrior>>();
	private static final Vector<SingleFight> fights = new Vector<SingleFight>();

	private Socket socket = null;
	private BufferedReader in = null;
	private ObjectOutputStream out = null;
	private String user = null;

	public static void main(String[] args) throws IOException {
		int port = start(args.length > 0 ? Integer.parseInt(args[0]) : 1111);
		System.out.println("Stand-in game server listening on port " + port);
	}

	/**
	 * Accepts connections on the port (0 for a free one) in a thread of its own.
	 * @return the port listened on.
	 */
	static int start(int port) throws IOException {
		final ServerSocket server = new ServerSocket(port);
		new Thread() {
			public void run() {
				try {
					for (;;) {
						new GameServer(server.accept()).start();
					}
				} catch (IOException e) {
					System.err.println(e);
				}
			}
		}.start();
		return server.getLocalPort();
	}

	private GameServer(Socket socket) {
		this.socket = socket;
	}

	public void run() {
		try {
			in = new BufferedReader(new InputStreamReader(socket.getInputStream()));
			PrintWriter lines = new PrintWriter(socket.getOutputStream(), true);
			lines.println("Username:");
			String name = in.readLine();
			lines.println("Password:");
			String password = in.readLine();
			if (password == null) {
				return;
			}
			synchronized (passwords) {
				if (!passwords.containsKey(name)) {
					passwords.put(name, password);
				}
				if (!passwords.get(name).equals(password)) {
					lines.println("- Wrong password.");
					return;
				}
			}
			user = name;
			lines.println("+ Logged in as " + user + ".");
			lines.println("Stand-in game server.");
			lines.println("Send sermenu for the command mode.");
			if (!"sermenu".equals(in.readLine())) {
				return;
			}
			String command;
			while ((command = in.readLine()) != null) {
				out = new ObjectOutputStream(socket.getOutputStream());
				out.flush();
				answer(command.trim());
			}
		} catch (Exception e) {
			System.err.println("Stand-in game server: " + e);
		} finally {
			try {
				socket.close();
			} catch (IOException e) {
			}
		}
	}

	private void answer(String command) throws IOException {
		if (command.equals("ls")) {
			Vector<String> list = new Vector<String>();
			synchronized (warriors) {
				for (String owner : warriors.keySet()) {
					for (String warrior : warriors.get(owner).keySet()) {
						list.add(owner + "@" + warrior);
					}
				}
			}
			send(Zip.zipObject(list));
		} else if (command.equals("warriorlist")) {
			String owner = in.readLine();
			synchronized (warriors) {
				send(Zip.zipObject(new Vector<String>(warriorsOf(owner).keySet())));
			}
		} else if (command.equals("view")) {
			String name = in.readLine();
			Warrior warrior;
			synchronized (warriors) {
				warrior = warriorsOf(user).get(name);
			}
			send(warrior == null ? new Status(false, "You have no warrior " + name + ".") : new Status(true, warrior.source));
		} else if (command.equals("add")) {
			Vector<String> source = new Vector<String>();
			String line;
			while ((line = in.readLine()) != null && !line.equals(".")) {
				source.add(line);
			}
			try {
				Warrior warrior = new Warrior(user, source);
				synchronized (warriors) {
					warriorsOf(user).put(warrior.name, warrior);
				}
				send(new Status(true, "Warrior " + warrior.name + " saved."));
			} catch (ParserError e) {
				send(new Status(false, e.toString(), e));
			}
		} else if (command.equals("rm")) {
			String name = in.readLine();
			Warrior removed;
			synchronized (warriors) {
				removed = warriorsOf(user).remove(name);
			}
			send(removed != null ? new Status(true) : new Status(false, "You have no warrior " + name + "."));
		} else if (command.equals("stats")) {
			synchronized (fights) {
				send(new Vector<SingleFight>(fights));
			}
		} else if (command.equals("sim")) {
			simulate();
		}
	}

	/**
	 * Reads the fight's values, answering each with a Status, then runs the fight and sends its
	 * history.
	 */
	private void simulate() throws IOException {
		int count = number(in.readLine());
		if (count < 2 || count > 5) {
			send(new Status(false, "A fight takes 2 to 5 warriors."));
			return;
		}
		send(new Status(true));
		Warrior[] fighters = new Warrior[count];
		int length = 0;
		for (int i = 0; i < count; i++) {
			String name = in.readLine();
			int at = name.indexOf("@");
			synchronized (warriors) {
				fighters[i] = at < 0 ? null : warriorsOf(name.substring(0, at)).get(name.substring(at + 1));
			}
			if (fighters[i] == null) {
				send(new Status(false, "Unknown warrior " + name + "."));
				return;
			}
			length += fighters[i].code.size();
			send(new Status(true));
		}
		int distance = number(in.readLine());
		if (distance < 0) {
			send(new Status(false, "The distance must be a whole number of at least 0."));
			return;
		}
		send(new Status(true));
		int size = number(in.readLine());
		if (length + count * distance > size) {
			send(new Status(false, "The warriors and their distances do not fit into the arena."));
			return;
		}
		send(new Status(true));

		Vector<Instruction>[] code = new Vector[count];
		for (int i = 0; i < count; i++) {
			code[i] = fighters[i].code;
		}
		Simulator fight = new Simulator(code, distance, size);
		send(Zip.zipObject(fight.history));
		record(fighters, fight.death);
	}

	/**
	 * Adds the result of each pair of fighters to their record: a survivor beats a dead one, two
	 * survivors draw, of two dead ones the later death wins.
	 * @param death cycle of each fighter's death, 0 for a survivor.
	 */
	private static void record(Warrior[] fighters, int[] death) {
		synchronized (fights) {
			for (int i = 0; i < fighters.length; i++) {
				for (int j = i + 1; j < fighters.length; j++) {
					SingleFight fight = null;
					for (SingleFight s : fights) {
						if (s.hashCode.equals(fighters[i].hash) && s.againstHashCode.equals(fighters[j].hash)
								|| s.hashCode.equals(fighters[j].hash) && s.againstHashCode.equals(fighters[i].hash)) {
							fight = s;
						}
					}
					if (fight == null) {
						fight = new SingleFight(fighters[i].user, fighters[i].name, fighters[i].hash, fighters[j].user, fighters[j].name, fighters[j].hash);
						fights.add(fight);
					}
					// a is the fighter the record is kept for, b its opponent
					int a = fight.hashCode.equals(fighters[i].hash) ? i : j;
					int b = i + j - a;
					int lifeA = death[a] == 0 ? Integer.MAX_VALUE : death[a];
					int lifeB = death[b] == 0 ? Integer.MAX_VALUE : death[b];
					if (lifeA == lifeB) {
						fight.addDraw();
					} else if (lifeA > lifeB) {
						fight.addWin(death[b]);
					} else {
						fight.addLoss(death[a]);
					}
				}
			}
		}
	}

	/**
	 * The warriors of a user; call it holding the lock of warriors.
	 */
	private static Map<String, Warrior> warriorsOf(String owner) {
		if (!warriors.containsKey(owner)) {
			warriors.put(owner, new LinkedHashMap<String, Warrior>());
		}
		return warriors.get(owner);
	}

	private static int number(String text) {
		try {
			return Integer.parseInt(text.trim());
		} catch (NumberFormatException e) {
			return -1;
		}
	}

	private void send(Object object) throws IOException {
		out.writeObject(object);
		out.flush();
	}

	/**
	 * A parsed warrior: one instruction a line, an opcode and up to two operands separated by a
	 * comma; text after ";" is a comment and ";name X" names the warrior.
	 */
	private static class Warrior {

		private static final Pattern NAME = Pattern.compile(";name ([A-Za-z][A-Za-z0-9]*)");
		private static final Pattern OPERAND = Pattern.compile("([#@<]?)\\s*([+-]?\\d{1,9})");
		private static final Modifier[] MODES = { Modifier.IMM, Modifier.IND, Modifier.PRE };

		String user;
		String name = null;
		String source;
		/**
		 * Tells users' warriors and their versions apart.
		 */
		String hash;
		Vector<Instruction> code = new Vector<Instruction>();

		Warrior(String user, Vector<String> lines) throws ParserError {
			this.user = user;
			source = String.join("\n", lines);
			hash = Integer.toHexString((user + "\n" + source).hashCode());
			for (int nr = 1; nr <= lines.size(); nr++) {
				String line = lines.get(nr - 1);
				Matcher named = NAME.matcher(line);
				if (name == null && named.find()) {
					name = named.group(1);
				}
				String text = line.split(";", 2)[0].trim();
				if (text.isEmpty()) {
					continue;
				}
				String[] parts = text.split("\\s+", 2);
				Opcode opcode;
				try {
					opcode = Opcode.valueOf(parts[0].toUpperCase());
				} catch (IllegalArgumentException e) {
					throw new ParserError("Unknown opcode " + parts[0], line, nr);
				}
				String[] operands = parts.length > 1 ? parts[1].split(",", -1) : new String[0];
				if (operands.length > 2) {
					throw new ParserError("More than two operands", line, nr);
				}
				Operand[] op = { new Operand(Modifier.DIR, 0), new Operand(Modifier.DIR, 0) };
				for (int i = 0; i < operands.length; i++) {
					Matcher m = OPERAND.matcher(operands[i].trim());
					if (!m.matches()) {
						throw new ParserError("Bad operand " + operands[i].trim(), line, nr);
					}
					op[i] = new Operand(m.group(1).isEmpty() ? Modifier.DIR : MODES["#@<".indexOf(m.group(1))], Integer.parseInt(m.group(2)));
				}
				code.add(new Instruction(opcode, op[0], op[1]));
			}
			if (name == null) {
				throw new ParserError("No ;name line", "", 0);
			}
			if (code.isEmpty()) {
				throw new ParserError("No instruction", "", 0);
			}
		}
	}
}
