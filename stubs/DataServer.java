/*
 * Stand-in for the simulation's data server, for trying and testing the library; it is not that
 * server. It works out every answer from a data file and the request, and writes the binary
 * packets that JxsrCodec and JxsrPacket read.
 *
 *   java stubs/DataServer.java <data file> <port>      (port 0 takes a free one)
 *
 * The data file, read again on every request: '#' starts a comment line;
 *   field <name> <wire type>                           e.g. field side enumSIDE:2
 *   <type> <class number> <index> | <field>=<value> | ...
 * Values are written plainly: numbers, true/false, text; a structure's fields joined by ';', a
 * vector's cells by ',', and a JEDI reference as <class>:<index>, or '-' for none.
 */
package stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class DataServer {

	private static final Pattern CONDITION = Pattern.compile("([^=!<>]+)(!=|>=|<=|=|>|<)(.*)");

	private final Path dataFile;
	private final HttpServer server;
	private final Map<String, Query> queries = new HashMap<String, Query>();
	private final List<String> requests = Collections.synchronizedList(new ArrayList<String>());
	private int lastQueryId = 0;

	public DataServer(Path dataFile, int port) throws IOException {
		this.dataFile = dataFile;
		server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
		server.createContext("/", this::handle);
		server.start();
	}

	public static void main(String[] args) throws IOException {
		DataServer dataServer = new DataServer(Paths.get(args[0]), Integer.parseInt(args[1]));
		System.out.println("Data server stand-in on http://localhost:" + dataServer.getPort() + " serving " + args[0]);
	}

	public int getPort() {
		return server.getAddress().getPort();
	}

	/**
	 * Each request so far as "METHOD path?query", as printed.
	 */
	public List<String> getRequests() {
		return requests;
	}

	public void stop() {
		server.stop(0);
	}

	private synchronized void handle(HttpExchange exchange) throws IOException {
		final String rawQuery = exchange.getRequestURI().getRawQuery();
		final String line = exchange.getRequestMethod() + " " + exchange.getRequestURI().getPath()
				+ (rawQuery == null ? "" : "?" + rawQuery);
		System.out.println(line);
		requests.add(line);

		int status = 200;
		String contentType = "application/octet-stream";
		byte[] answer;
		try {
			final Data data = new Data(Files.readAllLines(dataFile, StandardCharsets.UTF_8));
			if (exchange.getRequestMethod().equals("POST")) {
				answer = download(data, parameters(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)));
			} else {
				final Map<String, String> parameters = parameters(rawQuery);
				if (parameters.containsKey("_update")) {
					answer = update(data, parameters.get("_update"));
				} else {
					contentType = "text/xml";
					answer = options(data, parameters);
				}
			}
		} catch (Refusal refusal) {
			answer = packet(null, null, null, null, null, Arrays.asList(refusal.getMessage()), null);
		} catch (RuntimeException e) {
			status = 500;
			contentType = "text/plain";
			answer = String.valueOf(e).getBytes(StandardCharsets.UTF_8);
		}
		exchange.getResponseHeaders().set("Content-Type", contentType);
		exchange.sendResponseHeaders(status, answer.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(answer);
		}
	}

	/**
	 * Plain parameters by name, in order; a condition ("name!=a,b") is kept whole under its text.
	 */
	private static Map<String, String> parameters(String text) {
		final Map<String, String> parameters = new LinkedHashMap<String, String>();
		if (text != null) {
			for (String part : text.split("&")) {
				final int equals = part.indexOf('=');
				if (part.startsWith("_") && equals > 0) {
					parameters.put(part.substring(0, equals), decode(part.substring(equals + 1)));
				} else if (!part.isEmpty()) {
					parameters.put(part, null);
				}
			}
		}
		return parameters;
	}

	private static String decode(String text) {
		return URLDecoder.decode(text, StandardCharsets.UTF_8);
	}

	private byte[] download(Data data, Map<String, String> parameters) {
		final Query query = new Query();
		query.types = Arrays.asList(parameters.getOrDefault("_types", "").split(","));
		query.fields = Arrays.asList(parameters.getOrDefault("_query", "").split(","));
		for (String type : query.types) {
			if (!data.typeNames.contains(type)) {
				throw new Refusal("unknown type: " + type);
			}
		}
		final List<String> columnTypes = query.columnTypes(data);
		for (Map.Entry<String, String> parameter : parameters.entrySet()) {
			if (!parameter.getKey().startsWith("_")) {
				final Matcher matcher = CONDITION.matcher(parameter.getKey());
				if (!matcher.matches()) {
					throw new Refusal("bad condition: " + parameter.getKey());
				}
				data.fieldType(matcher.group(1));
				final List<String> values = new ArrayList<String>();
				for (String value : matcher.group(3).split(",")) {
					values.add(decode(value));
				}
				query.conditions.add(new Condition(matcher.group(1), matcher.group(2), values));
			}
		}

		query.sent = query.select(data);
		final List<Row> creates = new ArrayList<Row>();
		for (Map.Entry<String, String[]> entry : query.sent.entrySet()) {
			creates.add(new Row(entry.getKey(), entry.getValue()));
		}
		final List<String> warnings = new ArrayList<String>();
		for (int column = 0; column < query.fields.size(); column++) {
			boolean sent = false;
			for (String[] values : query.sent.values()) {
				sent |= values[column] != null;
			}
			if (!sent && !creates.isEmpty()) {
				warnings.add("no object sent has field " + query.fields.get(column));
			}
		}
		final String queryId = "q" + (++lastQueryId);
		queries.put(queryId, query);
		return packet(queryId, columnTypes, creates, null, null, null, warnings);
	}

	/**
	 * Creates, changed columns and removes against what the query last got; then that is kept.
	 */
	private byte[] update(Data data, String queryId) {
		final Query query = queries.get(queryId);
		if (query == null) {
			throw new Refusal("unknown query id: " + queryId);
		}
		final List<String> columnTypes = query.columnTypes(data);
		final Map<String, String[]> now = query.select(data);
		final List<Row> creates = new ArrayList<Row>();
		final List<Row> updates = new ArrayList<Row>();
		for (Map.Entry<String, String[]> entry : now.entrySet()) {
			final String[] before = query.sent.get(entry.getKey());
			if (before == null) {
				creates.add(new Row(entry.getKey(), entry.getValue()));
			} else {
				final String[] changed = new String[before.length];
				boolean anyChanged = false;
				for (int column = 0; column < changed.length; column++) {
					if (!Objects.equals(before[column], entry.getValue()[column])) {
						changed[column] = entry.getValue()[column];
						anyChanged |= changed[column] != null;
					}
				}
				if (anyChanged) {
					updates.add(new Row(entry.getKey(), changed));
				}
			}
		}
		final List<String> removes = new ArrayList<String>(query.sent.keySet());
		removes.removeAll(now.keySet());
		query.sent = now;
		return packet(null, columnTypes, creates, updates, removes, null, null);
	}

	/**
	 * The distinct values of the fill field, over the objects whose restrict field, if one is
	 * given, has the value asked for.
	 */
	private static byte[] options(Data data, Map<String, String> parameters) {
		final String fill = parameters.get("_fill");
		String restrictField = null;
		String restrictValue = null;
		for (String name : parameters.keySet()) {
			if (!name.startsWith("_") && name.indexOf('=') > 0) {
				restrictField = name.substring(0, name.indexOf('='));
				restrictValue = decode(name.substring(name.indexOf('=') + 1));
			}
		}
		final Set<String> values = new LinkedHashSet<String>();
		for (DataObject object : data.objects) {
			if (object.values.containsKey(fill)
					&& (restrictField == null || restrictValue.equals(object.values.get(restrictField)))) {
				values.add(object.values.get(fill));
			}
		}
		final StringBuilder xml = new StringBuilder("<?xml version=\"1.0\"?>\n<options>\n");
		for (String value : values) {
			xml.append("<o>").append(value.replace("&", "&amp;").replace("<", "&lt;")).append("</o>\n");
		}
		xml.append("</options>\n");
		return xml.toString().getBytes(StandardCharsets.UTF_8);
	}

	/**
	 * One packet; a section is left out (its flag clear) when its list is null or empty, and the
	 * types section when queryId is null.
	 */
	private static byte[] packet(String queryId, List<String> columnTypes, List<Row> creates, List<Row> updates,
			List<String> removes, List<String> errors, List<String> warnings) {
		final BitWriter out = new BitWriter();
		out.bits(queryId != null ? 1 : 0, 1);
		out.bits(present(creates) ? 1 : 0, 1);
		out.bits(present(updates) ? 1 : 0, 1);
		out.bits(present(removes) ? 1 : 0, 1);
		out.bits(present(errors) ? 1 : 0, 1);
		out.bits(present(warnings) ? 1 : 0, 1);
		if (present(errors)) {
			out.strings(errors);
		}
		if (queryId != null) {
			out.string(queryId);
			out.bits(columnTypes.size(), 8);
			for (String type : columnTypes) {
				out.string(type);
			}
		}
		for (List<Row> rows : Arrays.asList(creates, updates)) {
			if (present(rows)) {
				for (Row row : rows) {
					out.value("jedi", row.jedi);
					for (String value : row.values) {
						out.bits(value != null ? 1 : 0, 1);
					}
					for (int column = 0; column < row.values.length; column++) {
						if (row.values[column] != null) {
							out.value(columnTypes.get(column), row.values[column]);
						}
					}
				}
				out.bits(0, 8);
			}
		}
		if (present(removes)) {
			for (String jedi : removes) {
				out.value("jedi", jedi);
			}
			out.bits(0, 8);
		}
		if (present(warnings)) {
			out.strings(warnings);
		}
		return out.toPacket();
	}

	private static boolean present(List<?> list) {
		return list != null && !list.isEmpty();
	}

	/**
	 * Bits go into each byte lowest first, and a value's bits lowest first, so values of several
	 * bytes come out little-endian at any bit position. The tests write their bit streams with it.
	 */
	public static final class BitWriter {
		private final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		private int current = 0;
		private int used = 0;

		public void bits(long value, int count) {
			for (int bit = 0; bit < count; bit++) {
				if (((value >>> bit) & 1) != 0) {
					current |= 1 << used;
				}
				if (++used == 8) {
					bytes.write(current);
					current = 0;
					used = 0;
				}
			}
		}

		void string(String text) {
			for (char c : text.toCharArray()) {
				bits(c > 0 && c < 128 ? c : '?', 7);
			}
			bits(0, 7);
		}

		void strings(List<String> texts) {
			bits(texts.size(), 8);
			for (String text : texts) {
				string(text);
			}
		}

		/**
		 * A value of a wire type, from its written form in the data file.
		 */
		public void value(String type, String text) {
			if (type.startsWith("vectorOf")) {
				final String[] cells = text.isEmpty() ? new String[0] : text.split(",");
				bits(cells.length, 16);
				for (String cell : cells) {
					value(type.substring(8), cell.trim());
				}
			} else if (type.startsWith("struct")) {
				final String[] fieldTypes = type.substring(type.indexOf('|') + 1).split(";");
				final String[] fields = text.split(";");
				if (fields.length != fieldTypes.length) {
					throw new IllegalStateException("structure " + type + " needs " + fieldTypes.length + " fields: " + text);
				}
				for (int field = 0; field < fields.length; field++) {
					value(fieldTypes[field], fields[field].trim());
				}
			} else if (type.startsWith("enum")) {
				bits(Long.parseLong(text), Integer.parseInt(type.substring(type.indexOf(':') + 1)));
			} else if (type.equals("jedi") || type.isEmpty()) {
				if (text.equals("-")) {
					bits(0, 8);
				} else {
					final String[] parts = text.split(":");
					bits(Integer.parseInt(parts[0]), 8);
					bits(Integer.parseInt(parts[1]), 32);
				}
			} else {
				switch (type) {
				case "boolean":
					bits(Boolean.parseBoolean(text) ? 1 : 0, 1);
					break;
				case "char":
				case "uchar":
					bits(Long.parseLong(text), 8);
					break;
				case "short":
				case "ushort":
					bits(Long.parseLong(text), 16);
					break;
				case "int":
				case "uint":
					bits(Long.parseLong(text), 32);
					break;
				case "float":
					bits(Float.floatToIntBits(Float.parseFloat(text)), 32);
					break;
				case "double":
					bits(Double.doubleToLongBits(Double.parseDouble(text)), 64);
					break;
				case "string":
					string(text);
					break;
				default:
					throw new IllegalStateException("unknown wire type " + type);
				}
			}
		}

		/**
		 * The bits written, the last byte filled up with zeros.
		 */
		public byte[] toBytes() {
			if (used > 0) {
				bytes.write(current);
				current = 0;
				used = 0;
			}
			return bytes.toByteArray();
		}

		/**
		 * The bits written, behind the int32 length of them in bytes.
		 */
		public byte[] toPacket() {
			final byte[] body = toBytes();
			final BitWriter packet = new BitWriter();
			packet.bits(body.length, 32);
			packet.bytes.write(body, 0, body.length);
			return packet.bytes.toByteArray();
		}
	}

	/**
	 * The data file as read.
	 */
	private static final class Data {
		final Map<String, String> fieldTypes = new HashMap<String, String>();
		final Set<String> typeNames = new LinkedHashSet<String>();
		final List<DataObject> objects = new ArrayList<DataObject>();

		Data(List<String> lines) {
			for (String line : lines) {
				line = line.trim();
				if (line.isEmpty() || line.startsWith("#")) {
					continue;
				}
				final String[] parts = line.split("\\|");
				final String[] head = parts[0].trim().split("\\s+");
				final String[] field = line.split("\\s+");
				if (field[0].equals("field") && field.length == 3) {
					fieldTypes.put(field[1], field[2]);
				} else if (head.length == 3) {
					final DataObject object = new DataObject();
					object.type = head[0];
					object.jedi = Integer.parseInt(head[1]) + ":" + Integer.parseInt(head[2]);
					for (int i = 1; i < parts.length; i++) {
						final int equals = parts[i].indexOf('=');
						object.values.put(parts[i].substring(0, equals).trim(), parts[i].substring(equals + 1).trim());
					}
					typeNames.add(object.type);
					objects.add(object);
				} else {
					throw new IllegalStateException("data file line not understood: " + line);
				}
			}
		}

		String fieldType(String field) {
			final String type = fieldTypes.get(field);
			if (type == null) {
				throw new Refusal("unknown field: " + field);
			}
			return type;
		}
	}

	private static final class DataObject {
		String type;
		String jedi;
		final Map<String, String> values = new HashMap<String, String>();
	}

	private static final class Query {
		List<String> types;
		List<String> fields;
		final List<Condition> conditions = new ArrayList<Condition>();
		/** What the query last got: by JEDI, the value of each field, null where absent. */
		Map<String, String[]> sent;

		List<String> columnTypes(Data data) {
			final List<String> columnTypes = new ArrayList<String>();
			for (String field : fields) {
				columnTypes.add(data.fieldType(field));
			}
			return columnTypes;
		}

		Map<String, String[]> select(Data data) {
			final Map<String, String[]> selected = new LinkedHashMap<String, String[]>();
			for (DataObject object : data.objects) {
				boolean matches = types.contains(object.type);
				for (Condition condition : conditions) {
					matches &= condition.test(object.values.get(condition.field));
				}
				if (matches) {
					final String[] values = new String[fields.size()];
					for (int column = 0; column < values.length; column++) {
						values[column] = object.values.get(fields.get(column));
					}
					selected.put(object.jedi, values);
				}
			}
			return selected;
		}
	}

	private static final class Condition {
		final String field;
		final String operator;
		final List<String> values;

		Condition(String field, String operator, List<String> values) {
			this.field = field;
			this.operator = operator;
			this.values = values;
		}

		/**
		 * '=' holds when the value is one of the values; every other operator must hold against
		 * each of them. An object without the field meets no condition on it.
		 */
		boolean test(String value) {
			if (value == null) {
				return false;
			}
			if (operator.equals("=")) {
				for (String wanted : values) {
					if (compare(value, wanted) == 0) {
						return true;
					}
				}
				return false;
			}
			for (String wanted : values) {
				final int order = compare(value, wanted);
				final boolean holds;
				switch (operator) {
				case "!=": holds = order != 0; break;
				case ">": holds = order > 0; break;
				case "<": holds = order < 0; break;
				case ">=": holds = order >= 0; break;
				default: holds = order <= 0; break;
				}
				if (!holds) {
					return false;
				}
			}
			return true;
		}

		private static int compare(String value, String wanted) {
			try {
				return Double.compare(Double.parseDouble(value), Double.parseDouble(wanted));
			} catch (NumberFormatException e) {
				return value.compareTo(wanted);
			}
		}
	}

	private static final class Row {
		final String jedi;
		final String[] values;

		Row(String jedi, String[] values) {
			this.jedi = jedi;
			this.values = values;
		}
	}

	private static final class Refusal extends RuntimeException {
		private static final long serialVersionUID = 1L;

		Refusal(String message) {
			super(message);
		}
	}
}
