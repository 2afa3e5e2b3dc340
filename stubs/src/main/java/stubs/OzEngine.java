/*
 * Stand-in for Mozart's ozengine running the applet's interface functor (interf.ozf), which
 * can't be had here: no registry serves Mozart nor any Oz compiler. It speaks OzStub's protocol
 * and runs a small subset of Oz, enough for the page to show real values.
 *
 * Local mode, as OzStub(false) launches it:  ozengine <interface file> <port>
 *   connects to 127.0.0.1:<port>, reads plain frames and writes each byte of its frames as two
 *   characters, 'a' + high nibble then 'A' + low nibble.
 * Server mode, for OzStub(true):  ozengine -server
 *   listens on 127.0.0.1:1234 and exchanges plain frames, printing the type of each message.
 * A frame is a 4-byte little-endian length, then the message in OzMessage's byte layout.
 *
 * Messages: ["ping", Id] -> ["pong", Id]; ["feed", Code] runs Code; ["askBrowse", Name] browses
 * the variable Name; ["panel", "open"] prints a line on standard output; ["oz", "quit"] ends it.
 * Oz subset: declare X, declare X = V, X = V, {Browse V}, {Show V}; values: integers, atoms,
 * strings, variables, _, l(V ...), l(f:V ...), [V ...], H|T, V#V..., (V).
 */
package stubs;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class OzEngine {

	private static final int INT = 0, STRING = 1, COMPOSITE = 2;
	private static final String KEYS = "oz" + Long.toString(System.currentTimeMillis() % 1000000, 36) + "_";
	private static int lastKey = 0;

	private final DataInputStream in;
	private final OutputStream out;
	private final boolean local;
	private final Map<String, Var> env = new HashMap<String, Var>();

	public static void main(String[] args) throws Exception {
		if (args.length == 1 && args[0].equals("-server")) {
			@SuppressWarnings("resource")
			ServerSocket server = new ServerSocket(1234, 50, InetAddress.getByName("127.0.0.1"));
			System.out.println("ozengine: serveur sur 127.0.0.1:1234");
			while (true) {
				final Socket s = server.accept();
				new Thread(new Runnable() {
					public void run() {
						serve(s, false);
					}
				}).start();
			}
		} else if (args.length == 2) {
			serve(new Socket("127.0.0.1", Integer.parseInt(args[1])), true);
			System.exit(0);
		} else {
			System.err.println("Usage : ozengine <fichier d'interface> <port> | ozengine -server");
			System.exit(2);
		}
	}

	private static void serve(Socket s, boolean local) {
		try {
			new OzEngine(s, local).loop();
			s.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	OzEngine(Socket s, boolean local) throws IOException {
		this.in = new DataInputStream(s.getInputStream());
		this.out = s.getOutputStream();
		this.local = local;
	}

	// ------------------------------------------------------------------ the link

	private void loop() throws IOException {
		while (true) {
			byte[] len = new byte[4];
			try {
				in.readFully(len);
			} catch (EOFException e) {
				return;
			}
			byte[] body = new byte[readInt(len, new int[1])];
			in.readFully(body);
			Object[] msg = (Object[]) decode(body, new int[1]);
			String type = (String) msg[0];
			if (!local) System.out.println("ozengine: " + type);
			if (type.equals("ping")) {
				send("pong", msg[1]);
			} else if (type.equals("feed")) {
				feed((String) msg[1]);
			} else if (type.equals("askBrowse")) {
				feed("{Browse " + msg[1] + "}");
			} else if (type.equals("panel")) {
				System.out.println("ozengine: le panneau Oz s'ouvre");
				System.out.flush();
			} else if (type.equals("oz") && "quit".equals(msg[1])) {
				return;
			} else {
				send("stderr", "ozengine : message inconnu " + type + "\n");
			}
		}
	}

	private static int readInt(byte[] b, int[] pos) {
		int p = pos[0];
		pos[0] += 4;
		return (b[p] & 255) | (b[p + 1] & 255) << 8 | (b[p + 2] & 255) << 16 | (b[p + 3] & 255) << 24;
	}

	/** A message: an Integer, a String or an Object[] of messages. */
	private static Object decode(byte[] b, int[] pos) {
		int kind = readInt(b, pos);
		if (kind == INT) return readInt(b, pos);
		int n = readInt(b, pos);
		if (kind == STRING) {
			pos[0] += n;
			return new String(b, pos[0] - n, n);
		}
		Object[] children = new Object[n];
		for (int i = 0; i < n; i++) children[i] = decode(b, pos);
		return children;
	}

	private static void writeInt(ByteArrayOutputStream b, int i) {
		b.write(i);
		b.write(i >> 8);
		b.write(i >> 16);
		b.write(i >> 24);
	}

	private static void encode(ByteArrayOutputStream b, Object m) {
		if (m instanceof Integer) {
			writeInt(b, INT);
			writeInt(b, (Integer) m);
		} else if (m instanceof String) {
			byte[] s = ((String) m).getBytes();
			writeInt(b, STRING);
			writeInt(b, s.length);
			b.write(s, 0, s.length);
		} else {
			Object[] children = (Object[]) m;
			writeInt(b, COMPOSITE);
			writeInt(b, children.length);
			for (Object c : children) encode(b, c);
		}
	}

	private void send(Object... msg) throws IOException {
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		encode(body, msg);
		ByteArrayOutputStream frame = new ByteArrayOutputStream();
		writeInt(frame, body.size());
		body.writeTo(frame);
		byte[] bytes = frame.toByteArray();
		if (local) {
			byte[] twice = new byte[2 * bytes.length];
			for (int i = 0; i < bytes.length; i++) {
				twice[2 * i] = (byte) ('a' + ((bytes[i] >> 4) & 15));
				twice[2 * i + 1] = (byte) ('A' + (bytes[i] & 15));
			}
			bytes = twice;
		}
		out.write(bytes);
		out.flush();
	}

	private void browser(Object... cmd) throws IOException {
		send("browser", cmd);
	}

	// ------------------------------------------------------------------ Oz values

	/** An integer, atom or string, held as Oz writes it. */
	static class Leaf {
		final String text;

		Leaf(String text) {
			this.text = text;
		}

		static Leaf atom(String name) {
			return new Leaf(name.matches("[a-z][A-Za-z0-9_]*") ? name
					: "'" + name.replace("\\", "\\\\").replace("'", "\\'") + "'");
		}

		boolean isInt() {
			return text.matches("~?[0-9]+");
		}

		public boolean equals(Object o) {
			return o instanceof Leaf && ((Leaf) o).text.equals(text);
		}

		public int hashCode() {
			return text.hashCode();
		}
	}

	/** A record; a tuple when its features are 1..n. */
	static class Rec {
		final Leaf label;
		final TreeMap<Leaf, Object> fields = new TreeMap<Leaf, Object>((a, b) -> a.isInt() != b.isInt() ? (a.isInt() ? -1 : 1)
				: a.isInt() ? new BigInteger(a.text.replace('~', '-')).compareTo(new BigInteger(b.text.replace('~', '-')))
				: a.text.compareTo(b.text));

		Rec(Leaf label) {
			this.label = label;
		}

		boolean isTuple() {
			int i = 0;
			for (Leaf f : fields.keySet())
				if (!f.text.equals(String.valueOf(++i))) return false;
			return true;
		}

		boolean isCons() {
			return label.text.equals("'|'") && isTuple() && fields.size() == 2;
		}

		boolean isPair() {
			return label.text.equals("'#'") && isTuple() && fields.size() >= 2;
		}

		Object get(int i) {
			return fields.get(new Leaf(String.valueOf(i)));
		}
	}

	static class Par {
		final Object inner;

		Par(Object inner) {
			this.inner = inner;
		}
	}

	static class Var {
		Object ref;
		final List<String> browsed = new ArrayList<String>();
	}

	private static Object deref(Object v) {
		while (v instanceof Var && ((Var) v).ref != null) v = ((Var) v).ref;
		return v;
	}

	private static Rec tuple(String label, List<Object> values) {
		Rec r = new Rec(Leaf.atom(label));
		for (int i = 0; i < values.size(); i++) r.fields.put(new Leaf(String.valueOf(i + 1)), values.get(i));
		return r;
	}

	private static Object cons(Object head, Object tail) {
		List<Object> pair = new ArrayList<Object>();
		pair.add(head);
		pair.add(tail);
		return tuple("|", pair);
	}

	private boolean unify(Object a, Object b) throws IOException {
		while ((a = deref(a)) instanceof Par) a = ((Par) a).inner;
		while ((b = deref(b)) instanceof Par) b = ((Par) b).inner;
		if (a == b) return true;
		if (a instanceof Var) return bind((Var) a, b);
		if (b instanceof Var) return bind((Var) b, a);
		if (a instanceof Leaf && b instanceof Leaf) return ((Leaf) a).text.equals(((Leaf) b).text);
		if (!(a instanceof Rec && b instanceof Rec)) return false;
		Rec ra = (Rec) a, rb = (Rec) b;
		if (!ra.label.equals(rb.label) || !ra.fields.keySet().equals(rb.fields.keySet())) return false;
		for (Leaf f : ra.fields.keySet())
			if (!unify(ra.fields.get(f), rb.fields.get(f))) return false;
		return true;
	}

	/** Binds v; where v is browsed, its value is sent and replaces it. */
	private boolean bind(Var v, Object value) throws IOException {
		v.ref = value;
		if (value instanceof Var) {
			((Var) value).browsed.addAll(v.browsed);
		} else {
			for (String key : v.browsed) browser("update", key, show(value));
		}
		v.browsed.clear();
		return true;
	}

	/** Sends the browser commands of v, each part before what holds it, and returns v's key. */
	private String show(Object v) throws IOException {
		v = deref(v);
		String key;
		synchronized (OzEngine.class) {
			key = KEYS + (++lastKey);
		}
		if (v instanceof Var) {
			browser("transient", key, show(new Leaf("_")));
			((Var) v).browsed.add(key);
		} else if (v instanceof Leaf) {
			browser("val", key, ((Leaf) v).text);
		} else if (v instanceof Par) {
			browser("par", key, show(((Par) v).inner));
		} else {
			Rec r = (Rec) v;
			if (r.isCons()) {
				String head = show(r.get(1));
				browser("cons", key, head, show(r.get(2)));
			} else if (r.isTuple()) {
				Object[] keys = new Object[r.fields.size()];
				for (int i = 0; i < keys.length; i++) keys[i] = show(r.get(i + 1));
				if (r.isPair()) browser("nuple", key, keys);
				else browser("tuple", key, r.label.text, keys);
			} else {
				List<Object> keys = new ArrayList<Object>();
				String label = show(r.label);
				for (Map.Entry<Leaf, Object> f : r.fields.entrySet()) {
					keys.add(show(f.getKey()));
					keys.add(show(f.getValue()));
				}
				browser("record", key, label, keys.toArray());
			}
		}
		return key;
	}

	/** v as Oz writes it. */
	private static String text(Object v) {
		v = deref(v);
		if (v instanceof Var) return "_";
		if (v instanceof Leaf) return ((Leaf) v).text;
		if (v instanceof Par) return "(" + text(((Par) v).inner) + ")";
		Rec r = (Rec) v;
		if (r.isCons()) {
			List<Object> items = new ArrayList<Object>();
			Object l = r;
			while (l instanceof Rec && ((Rec) l).isCons()) {
				items.add(((Rec) l).get(1));
				l = deref(((Rec) l).get(2));
			}
			if (new Leaf("nil").equals(l)) return "[" + join(items, " ") + "]";
			return text(r.get(1)) + "|" + text(r.get(2));
		}
		if (r.isPair()) return join(r.fields.values(), "#");
		StringBuilder sb = new StringBuilder();
		int i = 0;
		for (Map.Entry<Leaf, Object> f : r.fields.entrySet()) {
			if (i > 0) sb.append(' ');
			if (!f.getKey().text.equals(String.valueOf(++i))) sb.append(f.getKey().text).append(':');
			sb.append(text(f.getValue()));
		}
		return r.label.text + "(" + sb + ")";
	}

	private static String join(Iterable<Object> values, String separator) {
		StringBuilder sb = new StringBuilder();
		for (Object o : values) sb.append(sb.length() == 0 ? "" : separator).append(text(o));
		return sb.toString();
	}

	// ------------------------------------------------------------------ the Oz subset

	private String src;
	private int pos;
	/** the current token: 'i' integer, 'a' atom, 'v' variable, 's' string, 'p' punctuation, 'e' end */
	private char kind;
	private String tok;
	private boolean label;
	/** where the token and the statement being run start */
	private int tokStart, from;

	private void feed(String code) throws IOException {
		src = code;
		pos = from = 0;
		try {
			next();
			while (kind != 'e') statement();
		} catch (IllegalArgumentException e) {
			send("stderr", "ozengine (remplacement) ne sait pas exécuter : " + e.getMessage() + "\n");
		}
	}

	private IllegalArgumentException cannot() {
		int end = src.indexOf('\n', Math.min(pos, src.length()));
		return new IllegalArgumentException(src.substring(from, end < 0 ? src.length() : end).trim());
	}

	private void skipBlanks() {
		while (pos < src.length() && (Character.isWhitespace(src.charAt(pos)) || src.charAt(pos) == '%')) {
			if (src.charAt(pos) == '%') {
				while (pos < src.length() && src.charAt(pos) != '\n') pos++;
			} else {
				pos++;
			}
		}
	}

	private void next() {
		skipBlanks();
		if (pos >= src.length()) {
			kind = 'e';
			tok = "";
			return;
		}
		tokStart = pos;
		char c = src.charAt(pos);
		// An integer ends at its last digit, so a float such as 1.5 fails at the dot. Oz itself
		// has floats.
		if (Character.isDigit(c) || (c == '~' && pos + 1 < src.length() && Character.isDigit(src.charAt(pos + 1)))) {
			kind = 'i';
			pos++;
			while (pos < src.length() && Character.isDigit(src.charAt(pos))) pos++;
		} else if (Character.isLetter(c) || c == '_') {
			kind = Character.isLowerCase(c) ? 'a' : 'v';
			while (pos < src.length() && (Character.isLetterOrDigit(src.charAt(pos)) || src.charAt(pos) == '_')) pos++;
		} else if (c == '\'' || c == '"') {
			kind = c == '"' ? 's' : 'a';
			pos++;
			while (pos < src.length() && src.charAt(pos) != c) pos += src.charAt(pos) == '\\' ? 2 : 1;
			if (pos++ >= src.length()) throw cannot();
		} else if ("{}()[]=|#:".indexOf(c) >= 0) {
			kind = 'p';
			pos++;
		} else {
			pos++;
			throw cannot();
		}
		tok = src.substring(tokStart, pos);
		label = kind == 'a' && pos < src.length() && src.charAt(pos) == '(';
	}

	private boolean isP(char c) {
		return kind == 'p' && tok.charAt(0) == c;
	}

	private void expect(char c) {
		if (!isP(c)) throw cannot();
		next();
	}

	private void statement() throws IOException {
		from = tokStart;
		if (kind == 'a' && tok.equals("declare")) {
			next();
			Var last = null;
			while (kind == 'v' && !tok.equals("_")) {
				env.put(tok, last = new Var());
				next();
			}
			if (last == null) throw cannot();
			if (isP('=')) {
				next();
				equation(last, value());
			}
		} else if (isP('{')) {
			next();
			String proc = tok;
			if (!proc.equals("Browse") && !proc.equals("Show")) throw cannot();
			next();
			Object v = value();
			expect('}');
			if (proc.equals("Browse")) browser("browse", show(v));
			else send("stdout", text(v) + "\n");
		} else {
			Object left = value();
			expect('=');
			equation(left, value());
		}
	}

	private void equation(Object left, Object right) throws IOException {
		// A failed unification here sends a stderr line, and the rest of the fed code still runs.
		// Oz raises a failure exception instead.
		if (!unify(left, right)) send("stderr", "ozengine : échec de l'unification " + text(left) + " = " + text(right) + "\n");
	}

	private Object value() {
		Object head = pair();
		if (!isP('|')) return head;
		next();
		return cons(head, value());
	}

	private Object pair() {
		Object first = primary();
		if (!isP('#')) return first;
		List<Object> items = new ArrayList<Object>();
		items.add(first);
		while (isP('#')) {
			next();
			items.add(primary());
		}
		return tuple("#", items);
	}

	private Object primary() {
		Object v;
		if (kind == 'i') {
			v = integer();
		} else if (kind == 's') {
			// A string stays one leaf that holds its quoted text, so it is browsed and shown with
			// its quotes. In Oz a string is a list of character codes.
			v = new Leaf(tok);
		} else if (kind == 'v') {
			v = tok.equals("_") ? new Var() : env.get(tok);
			if (v == null) throw new IllegalArgumentException("variable " + tok + " non déclarée");
		} else if (kind == 'a' && label) {
			return record();
		} else if (kind == 'a') {
			v = Leaf.atom(atomName());
		} else if (isP('(')) {
			next();
			v = new Par(value());
			if (!isP(')')) throw cannot();
		} else if (isP('[')) {
			next();
			List<Object> items = new ArrayList<Object>();
			while (!isP(']')) {
				if (kind == 'e') throw cannot();
				items.add(pair());
			}
			Object list = Leaf.atom("nil");
			for (int i = items.size() - 1; i >= 0; i--) list = cons(items.get(i), list);
			v = list;
		} else {
			throw cannot();
		}
		next();
		return v;
	}

	private Leaf integer() {
		return new Leaf(new BigInteger(tok.replace('~', '-')).toString().replace('-', '~'));
	}

	private String atomName() {
		return tok.startsWith("'") ? tok.substring(1, tok.length() - 1).replaceAll("\\\\(.)", "$1") : tok;
	}

	private Rec record() {
		Rec r = new Rec(Leaf.atom(atomName()));
		next();
		expect('(');
		int position = 0;
		while (!isP(')')) {
			Leaf feature;
			skipBlanks();
			if ((kind == 'a' || kind == 'i') && pos < src.length() && src.charAt(pos) == ':') {
				feature = kind == 'a' ? Leaf.atom(atomName()) : integer();
				next();
				expect(':');
			} else {
				feature = new Leaf(String.valueOf(++position));
			}
			if (kind == 'e' || r.fields.put(feature, value()) != null) throw cannot();
		}
		next();
		return r;
	}
}
