package standin;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in input, not app code: what is on air and the receiver box, as read from the plain text
 * file that {@link ShadowBREngine} (the stand-in for the native TV engine and the box) answers from.
 * The file is the system property {@code broadcast}, default {@code stubs/broadcast.txt}; its
 * header describes the format. Event start times are minutes from the moment the file is read.
 */
public class Broadcast {
	public static final String DEFAULT_FILE = "stubs/broadcast.txt";

	/** The first box of the input (the one a USB flow or a single-box world uses). */
	public Record box;
	/** Every box of the input, the Wi-Fi access points around, and the phone's Wi-Fi at start. */
	public final List<Record> boxes = new ArrayList<>();
	public final List<Record> aps = new ArrayList<>();
	public Record phone;
	/** The USB DVB-T dongle plugged into the phone, null when none is. */
	public Record dongle;
	public final List<Mux> muxes = new ArrayList<>();

	/** A line's key=value pairs. */
	public static class Record {
		public final Map<String, String> values = new LinkedHashMap<>();

		public String string(String key) {
			return values.get(key);
		}

		public Integer integer(String key) {
			String v = values.get(key);
			return v == null ? null : Integer.valueOf(v);
		}
	}

	public static class Mux extends Record {
		public int frequencyKHz, bandwidthKHz;
		public final List<Service> services = new ArrayList<>();
	}

	public static class Service {
		public Mux mux;
		public int id, lcn;
		public boolean radio, hd;
		public String name;
		public final List<Event> events = new ArrayList<>();
		/** All of the service line's keys. */
		public Record record;
	}

	public static class Event {
		public int id;
		public long startMillis;
		public int durationSec;
		public String name, text;
	}

	public static String file() {
		return System.getProperty("broadcast", DEFAULT_FILE);
	}

	public static Broadcast read() {
		Path path = Paths.get(file());
		try {
			return parse(Files.readAllLines(path, StandardCharsets.UTF_8), System.currentTimeMillis() / 60000 * 60000);
		} catch (IOException e) {
			throw new IllegalStateException("cannot read the broadcast input " + path.toAbsolutePath(), e);
		}
	}

	static Broadcast parse(List<String> lines, long now) {
		Broadcast b = new Broadcast();
		Mux mux = null;
		Service service = null;
		int eventId = 0;
		for (int n = 0; n < lines.size(); n++) {
			String line = lines.get(n).trim();
			if (line.isEmpty() || line.startsWith("#")) continue;
			int colon = line.indexOf(':');
			String kind = colon < 0 ? line : line.substring(0, colon).trim();
			Record r = kind.equals("mux") ? new Mux() : new Record();
			for (String pair : line.substring(colon + 1).split(";")) {
				int eq = pair.indexOf('=');
				if (eq > 0) r.values.put(pair.substring(0, eq).trim(), pair.substring(eq + 1).trim());
			}
			try {
				switch (kind) {
				case "box":
					if (b.box == null) b.box = r;
					b.boxes.add(r);
					break;
				case "ap":
					b.aps.add(r);
					break;
				case "phone":
					b.phone = r;
					break;
				case "dongle":
					b.dongle = r;
					break;
				case "mux":
					mux = (Mux) r;
					mux.frequencyKHz = r.integer("frequency");
					mux.bandwidthKHz = r.integer("bandwidth");
					b.muxes.add(mux);
					service = null;
					break;
				case "service":
					service = new Service();
					service.mux = mux;
					service.id = r.integer("id");
					service.lcn = r.values.containsKey("lcn") ? r.integer("lcn") : 99999;
					service.radio = "radio".equals(r.string("type"));
					service.hd = "1".equals(r.string("hd"));
					service.name = r.string("name");
					service.record = r;
					mux.services.add(service);
					break;
				case "event":
					Event e = new Event();
					e.id = ++eventId;
					e.startMillis = now + r.integer("start") * 60000L;
					e.durationSec = r.integer("duration") * 60;
					e.name = r.string("name");
					e.text = r.string("text");
					service.events.add(e);
					break;
				default:
					throw new IllegalArgumentException("unknown kind '" + kind + "'");
				}
			} catch (RuntimeException ex) {
				throw new IllegalArgumentException(file() + " line " + (n + 1) + ": " + ex, ex);
			}
		}
		return b;
	}

	/** The Wi-Fi network a box is on: the home network it joined (network=), else its own (ssid=). */
	public static String networkOf(Record box) {
		String home = box.string("network");
		return home != null && !home.isEmpty() ? home : box.string("ssid");
	}

	/** The network the phone's Wi-Fi is joined to at start: the phone line's wifi= when it has one, else the first box's network. */
	public String phoneWifi() {
		if (phone != null && phone.values.containsKey("wifi")) return phone.values.get("wifi");
		return box == null ? "" : networkOf(box);
	}

	public Service service(long frequencyHz, int serviceId) {
		for (Mux m : muxes)
			for (Service s : m.services)
				if (m.frequencyKHz * 1000L == frequencyHz && s.id == serviceId) return s;
		return null;
	}
}
