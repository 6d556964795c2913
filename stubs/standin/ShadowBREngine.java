package standin;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.fenlavo.brengine.BREngine;
import com.fenlavo.brengine.T1Status;
import com.fenlavo.brengine.channellist.DVBTChannelKey;
import com.fenlavo.brengine.channellist.T1ChannelInfo;
import com.fenlavo.brengine.channellist.T1ChannelListRetriever;
import com.fenlavo.brengine.epg.T1EpgListRetriever;
import com.fenlavo.brengine.epg.T1EventInfo;
import com.fenlavo.brengine.receiver.AndroidUsbSonyReceiver;
import com.fenlavo.brengine.scanlist.T1ScanDataInfo;
import com.fenlavo.brengine.scanlist.T1ScanDataProperty;
import com.fenlavo.brengine.scanlist.T1ScanListRetriever;

import org.robolectric.annotation.ClassName;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * Stand-in, not app code: the native TV engine (libbrengine with its receivers and decoders) and
 * the DVB-T receiver box it talks to, as a Robolectric shadow of {@link BREngine}'s ndk* methods.
 * It answers from what is on air as {@link Broadcast} reads it from the input file (system property
 * {@code broadcast}, default {@code stubs/broadcast.txt}), keeps the channel lists of the scans in
 * the engine's storage file (the init string's storage-filepath), and reports back on the main
 * looper through BREngine.onEvent with the codes of T1Message. Video and audio output are not rebuilt.
 */
@Implements(value = BREngine.class, isInAndroidSdk = false)
public class ShadowBREngine {
	private static final String MUTABLE_INTEGER = "com.fenlavo.brengine.BREngine$MutableInteger";
	private static final String MUTABLE_BOOLEAN = "com.fenlavo.brengine.BREngine$MutableBoolean";
	/** Time the tuner spends on one frequency of a scan. */
	static final long SCAN_STEP_MILLIS = 200;

	@RealObject
	private BREngine engine;

	private Broadcast air;
	private Handler main;
	private boolean connected;
	private String storagePath;

	/** A channel as the engine stores it. */
	static class Channel {
		long frequency, bandwidth;
		int serviceId, lcn, sequenceNo, signalStrength;
		boolean audioOnly, hidden, hd;
		String name;

		Channel copy() {
			Channel c = new Channel();
			c.frequency = frequency; c.bandwidth = bandwidth; c.serviceId = serviceId; c.lcn = lcn;
			c.sequenceNo = sequenceNo; c.signalStrength = signalStrength;
			c.audioOnly = audioOnly; c.hidden = hidden; c.hd = hd; c.name = name;
			return c;
		}
	}

	/** One scan's data: its channel list and what the app named it. */
	static class ScanData {
		int id;
		String name, langCode = "";
		long dateUsed;
		List<Channel> channels = new ArrayList<>();

		ScanData copy() {
			ScanData s = new ScanData();
			s.id = id; s.name = name; s.langCode = langCode; s.dateUsed = dateUsed;
			for (Channel c : channels) s.channels.add(c.copy());
			return s;
		}
	}

	/** The scans, the one in use first. */
	private List<ScanData> scans = new ArrayList<>();
	/** The scans as they were before the last scan began, for rollback. */
	private List<ScanData> backup;
	private int nextScanId = 1;

	// scan in progress
	private boolean scanning, scanPaused;
	private long scanStart, scanBandwidth;
	private int scanCount, scanIndex, scanFound;
	private ScanData scanTarget;
	private final Runnable scanStep = this::scanStep;

	// tuner and player
	private Broadcast.Service tuned;
	private boolean playing;
	private boolean hasVideoView;

	private final Map<Integer, byte[]> setParams = new HashMap<>();
	private int exclusiveMode;
	private int finderFound = -1, finderIndex;
	private long epgClearedBefore;
	private final Map<Object, List<?>> pages = new IdentityHashMap<>();

	// ---- engine life cycle ----

	@Implementation
	protected int ndkCreate() {
		return 1;
	}

	@Implementation
	protected String ndkGetEngineVersion() {
		return "BREngine stand-in 1.0";
	}

	@Implementation
	protected String ndkGetPlayerVersion() {
		return "Player stand-in 1.0";
	}

	@Implementation
	protected synchronized int ndkInitialize(int engineObject, String initString) {
		stopScanning();
		main = null;
		air = Broadcast.read();
		connected = false;
		tuned = null;
		playing = false;
		hasVideoView = false;
		scanFound = 0;
		setParams.clear();
		exclusiveMode = 0;
		epgClearedBefore = 0;
		pages.clear();
		storagePath = params(initString).get("storage-filepath");
		load();
		return loadReceiver(params(initString).get("receiver")) ? BREngine.BRE_RET_SUCCESS : BREngine.BRE_RET_FAIL;
	}

	@Implementation
	protected synchronized int ndkFinalize(int engineObject) {
		stopScanning();
		releaseReceiver();
		connected = false;
		tuned = null;
		playing = false;
		return BREngine.BRE_RET_SUCCESS;
	}

	@Implementation
	protected int ndkDestroy(int engineObject) {
		return ndkFinalize(engineObject);
	}

	@Implementation
	protected int ndkOpenLog(String path, int alwaysCreate) {
		return BREngine.BRE_RET_SUCCESS;
	}

	@Implementation
	protected int ndkCloseLog() {
		return BREngine.BRE_RET_SUCCESS;
	}

	@Implementation
	protected synchronized int ndkSetVideoView(int engineObject, View view) {
		hasVideoView = view != null;
		return BREngine.BRE_RET_SUCCESS;
	}

	@Implementation
	protected int ndkSetView(int engineObject, View view, int viewType, Object tag) {
		return BREngine.BRE_RET_SUCCESS;
	}

	@Implementation
	protected int ndkSubscribeMessage(int engineObject, long msgInterest) {
		return BREngine.BRE_RET_SUCCESS;
	}

	@Implementation
	protected int ndkUnsubscribeMessage(int engineObject, long msgInterest) {
		return BREngine.BRE_RET_SUCCESS;
	}

	@Implementation
	protected int ndkSwitchStreamMode(int engineObject, int targetMode) {
		return BREngine.BRE_RET_SUCCESS;
	}

	/** Connects to the box of the input: "deviceUrl=http://address:port/...", "serverIp=address", or (USB) none. */
	@Implementation
	protected synchronized int ndkConnect(int engineObject, String connectString) {
		air();
		if (usb != null) { // the receiver reports the connection
			usb.connect(connectString);
			return BREngine.BRE_RET_SUCCESS;
		}
		Map<String, String> p = params(connectString);
		String url = p.get("deviceUrl"), ip = p.get("serverIp");
		Broadcast.Record box = air.box;
		connected = box != null;
		if (connected && url != null) {
			String hostPort = url.replaceFirst("^[a-z]+://", "").replaceFirst("/.*$", "");
			connected = hostPort.equals(box.string("address") + ":" + box.string("port"));
		} else if (connected && ip != null) {
			connected = ip.equals(box.string("address"));
		}
		if (connected) event(1000, 2, 0);
		else event(1000, 1, 2);
		return BREngine.BRE_RET_SUCCESS;
	}

	// ---- params ----

	@Implementation
	protected synchronized int ndkGetParam(int engineObject, int param, byte[] returnValue,
			@ClassName(MUTABLE_INTEGER) Object returnLength) {
		Object answer = answer(param);
		if (answer == null) return BREngine.BRE_RET_FAIL;
		byte[] bytes;
		if (answer instanceof Integer) {
			bytes = le32((Integer) answer);
		} else {
			byte[] s = ((String) answer).getBytes();
			bytes = new byte[s.length + 1];
			System.arraycopy(s, 0, bytes, 0, s.length);
		}
		if (bytes.length > returnValue.length) return BREngine.BRE_RET_FAIL;
		System.arraycopy(bytes, 0, returnValue, 0, bytes.length);
		ReflectionHelpers.setField(returnLength, "value", bytes.length);
		return BREngine.BRE_RET_SUCCESS;
	}

	@Implementation
	protected synchronized int ndkSetParam(int engineObject, int param, byte[] value,
			@ClassName(MUTABLE_BOOLEAN) Object returnValue) {
		setParams.put(param, value.clone());
		switch (param) {
		case BREngine.BRE_SET_DEVICE_FINDER_START:
			air = Broadcast.read(); // what is on the network now
			finderFound = air.box != null ? 1 : 0;
			break;
		case BREngine.BRE_SET_DEVICE_FINDER_DEVICE_INDEX:
			finderIndex = le32(value);
			break;
		case BREngine.RCV_SET_BEGIN_EXCLUSIVE_MODE:
			exclusiveMode = le32(value);
			break;
		case BREngine.RCV_SET_END_EXCLUSIVE_MODE:
			exclusiveMode = 0;
			break;
		}
		ReflectionHelpers.setField(returnValue, "value", true);
		return BREngine.BRE_RET_SUCCESS;
	}

	/** A GET param's answer: an Integer, a String, or null when the engine has none. */
	private Object answer(int param) {
		if (usb != null && RECEIVER_PARAMS.containsKey(param)) return receiverParam(RECEIVER_PARAMS.get(param));
		Broadcast.Record box = connected && usb == null ? air.box : null;
		Broadcast.Record finder = finderFound > 0 && finderIndex == 0 ? air.box : null;
		switch (param) {
		case BREngine.BRE_GET_NUM_OF_SCAN_CHANNEL: return scanFound;
		case BREngine.BRE_GET_DEVICE_FINDER_SEARCHED_COUNT: return Math.max(finderFound, 0);
		case BREngine.BRE_GET_DEVICE_FINDER_IS_SEARCH_COMPLETED: return finderFound >= 0 ? 1 : 0;
		case BREngine.BRE_GET_DEVICE_FINDER_DEVICE_IP_ADDRESS: return finder == null ? null : finder.string("address");
		case BREngine.BRE_GET_DEVICE_FINDER_DEVICE_TYPE: return finder == null ? null : finder.integer("type");
		case BREngine.BRE_GET_DEVICE_FINDER_DEVICE_NAME: return finder == null ? null : finder.string("name");
		case BREngine.BRE_GET_DEVICE_FINDER_DEVICE_PORTNUMBER: return finder == null ? null : finder.integer("port");
		case BREngine.RCV_GET_FIRMWARE_VERSION: return box == null ? null : box.string("firmware");
		case BREngine.RCV_GET_HARDWARE_VERSION: return box == null ? null : box.string("hardware");
		case BREngine.RCV_GET_FACTORY_SSID: return box == null ? null : box.string("ssid");
		case BREngine.RCV_GET_SERIAL_NUMBER: return box == null ? null : box.string("serial");
		case BREngine.RCV_GET_PLATFORM_ID: return box == null ? null : box.integer("platform");
		case BREngine.RCV_GET_HAS_BATTERY: return box == null ? null : box.values.containsKey("battery") ? 1 : 0;
		case BREngine.RCV_GET_BATTERY_LEVEL: return box == null ? null : box.integer("battery");
		case BREngine.RCV_GET_BATTERY_IS_CHARGING: return box == null ? null : box.integer("charging");
		case BREngine.RCV_GET_CONNECTION_COUNT: return connected ? 1 : 0;
		case BREngine.RCV_GET_EXCLUSIVE_MODE: return exclusiveMode;
		case BREngine.RCV_GET_TIME: return (int) (System.currentTimeMillis() / 1000);
		case BREngine.RCV_IS_STREAMING: return playing ? 1 : 0;
		case BREngine.RCV_GET_SIGNAL_STRENGTH: return tuned == null ? 0 : tuned.mux.integer("signal");
		case BREngine.RCV_GET_HW_SNR: return tuned == null ? null : tuned.mux.integer("snr");
		case BREngine.RCV_GET_HW_INBANDPOWER: return tuned == null ? null : tuned.mux.integer("power");
		case BREngine.RCV_GET_HW_BER: return tuned == null ? null : tuned.mux.integer("ber");
		case BREngine.RCV_GET_SHARED_FREQUENCY: return tuned == null ? null : tuned.mux.frequencyKHz * 1000;
		case BREngine.RCV_GET_SHARED_BANDWIDTH: return tuned == null ? null : tuned.mux.bandwidthKHz * 1000;
		case BREngine.RCV_GET_SHARED_PROGRAM_NUMBER: return tuned == null ? null : tuned.id;
		}
		// else what the app set through the matching SET param (X_GET_Y answers what X_SET_Y stored)
		String name = PARAM_NAMES.get(param);
		Integer set = name == null ? null : PARAM_CODES.get(name.replaceFirst("_GET_", "_SET_"));
		byte[] stored = set == null ? null : setParams.get(set);
		return stored == null || stored.length != 4 ? null : le32(stored);
	}

	private static final Map<Integer, String> PARAM_NAMES = new HashMap<>();
	private static final Map<String, Integer> PARAM_CODES = new HashMap<>();
	static {
		for (Field f : BREngine.class.getFields()) {
			if (f.getType() == int.class && Modifier.isStatic(f.getModifiers())
					&& (f.getName().contains("_GET_") || f.getName().contains("_SET_"))) {
				int code = ReflectionHelpers.getStaticField(f);
				PARAM_NAMES.put(code, f.getName());
				PARAM_CODES.put(f.getName(), code);
			}
		}
	}

	@Implementation
	protected synchronized long ndkGetAirTime(int engineObject) {
		return System.currentTimeMillis() / 1000;
	}

	// ---- scan ----

	/** "start=<Hz>; bandwidth=<Hz>; count=<n>; clearstorage=<0: add to the scan in use, 1: new scan, 2: new scan keeping the channels>" */
	@Implementation
	protected synchronized int ndkStartScan(int engineObject, String scanParam) {
		air();
		stopScanning();
		Map<String, String> p = params(scanParam);
		int clear = Integer.parseInt(p.getOrDefault("clearstorage", "0"));
		scanStart = Long.parseLong(p.getOrDefault("start", "0"));
		scanBandwidth = Long.parseLong(p.getOrDefault("bandwidth", "0"));
		scanCount = Integer.parseInt(p.getOrDefault("count", "0"));
		scanIndex = 0;
		if (clear != 0) {
			backup = copy(scans);
			scanFound = 0;
		}
		if (clear == 1 || scans.isEmpty()) {
			ScanData s = new ScanData();
			s.id = nextScanId++;
			scans.add(0, s);
		}
		scanTarget = scans.get(0);
		scanTarget.dateUsed = System.currentTimeMillis();
		scanning = true;
		scanPaused = false;
		save();
		main().postDelayed(scanStep, SCAN_STEP_MILLIS);
		return BREngine.BRE_RET_SUCCESS;
	}

	/** Tunes to the next frequency: reports the probe, the services found there, or the end of the scan. */
	private synchronized void scanStep() {
		if (!scanning || scanPaused) return;
		if (scanIndex >= scanCount) {
			scanning = false;
			engine.onEvent(3001, 0, 0);
			return;
		}
		long frequency = scanStart + scanIndex * scanBandwidth;
		engine.onEvent(3002, (int) (frequency / 1000), 0);
		int status = 0, added = 0;
		for (Broadcast.Mux mux : air.muxes) {
			if (mux.frequencyKHz * 1000L != frequency || mux.bandwidthKHz * 1000L != scanBandwidth) continue;
			status = 1;
			for (Broadcast.Service s : mux.services) {
				if (find(scanTarget.channels, frequency, s.id) != null) continue;
				scanTarget.channels.add(channelOf(s));
				added++;
			}
		}
		scanFound += added;
		scanIndex++;
		save();
		engine.onEvent(3000, (scanIndex << 16) | (scanCount & 0xffff), (status << 16) | (added & 0xffff));
		main().postDelayed(scanStep, SCAN_STEP_MILLIS);
	}

	@Implementation
	protected synchronized int ndkStopScan(int engineObject, int force) {
		if (scanning) {
			stopScanning();
			event(3001, 1, 0);
		}
		return BREngine.BRE_RET_SUCCESS;
	}

	@Implementation
	protected synchronized int ndkPauseScan(int engineObject) {
		scanPaused = true;
		main().removeCallbacks(scanStep);
		return BREngine.BRE_RET_SUCCESS;
	}

	@Implementation
	protected synchronized int ndkResumeScan(int engineObject) {
		if (scanning && scanPaused) {
			scanPaused = false;
			main().postDelayed(scanStep, SCAN_STEP_MILLIS);
		}
		return BREngine.BRE_RET_SUCCESS;
	}

	private void stopScanning() {
		scanning = false;
		scanPaused = false;
		if (main != null) main.removeCallbacks(scanStep);
	}

	@Implementation
	protected synchronized int ndkRollbackDataStorage(int engineObject) {
		stopScanning();
		if (backup != null) {
			scans = backup;
			backup = null;
			save();
		}
		return BREngine.BRE_RET_SUCCESS;
	}

	// ---- scan data list ----

	@Implementation
	protected synchronized int ndkGetScanDataList(int engineObject, T1ScanListRetriever retriever) {
		for (ScanData s : scans) {
			T1ScanDataInfo info = new T1ScanDataInfo();
			fill(s, info);
			retriever.AddScanData(info);
		}
		return BREngine.BRE_RET_SUCCESS;
	}

	@Implementation
	protected synchronized int ndkGetNumOfScanData(int engineObject, @ClassName(MUTABLE_INTEGER) Object numOfData) {
		ReflectionHelpers.setField(numOfData, "value", scans.size());
		return BREngine.BRE_RET_SUCCESS;
	}

	@Implementation
	protected synchronized int ndkGetScanData(int engineObject, int scanDataId, T1ScanDataInfo info) {
		ScanData s = scan(scanDataId);
		if (s == null) return BREngine.BRE_RET_FAIL;
		fill(s, info);
		return BREngine.BRE_RET_SUCCESS;
	}

	@Implementation
	protected synchronized int ndkSetScanDataProperty(int engineObject, int scanDataId, T1ScanDataProperty property) {
		ScanData s = scan(scanDataId);
		if (s == null) return BREngine.BRE_RET_FAIL;
		s.name = property.mName;
		s.langCode = new String(property.mLangCode).replace("\0", "");
		save();
		return BREngine.BRE_RET_SUCCESS;
	}

	/** Puts a scan's channel list in use. */
	@Implementation
	protected synchronized int ndkSelectScan(int engineObject, int scanDataId) {
		ScanData s = scan(scanDataId);
		if (s == null) return BREngine.BRE_RET_FAIL;
		scans.remove(s);
		scans.add(0, s);
		s.dateUsed = System.currentTimeMillis();
		save();
		return BREngine.BRE_RET_SUCCESS;
	}

	private ScanData scan(int id) {
		for (ScanData s : scans) if (s.id == id) return s;
		return null;
	}

	private static void fill(ScanData s, T1ScanDataInfo info) {
		info.mID = s.id;
		info.mName = s.name;
		info.mNumOfChannels = s.channels.size();
		GregorianCalendar c = new GregorianCalendar(TimeZone.getTimeZone("GMT"));
		c.setTimeInMillis(s.dateUsed);
		info.setDateTime(c.get(Calendar.YEAR), c.get(Calendar.MONTH) + 1, c.get(Calendar.DAY_OF_MONTH),
				c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE), c.get(Calendar.SECOND));
		char[] code = (s.langCode + "\0\0\0\0").toCharArray();
		info.setLangCode(code[0], code[1], code[2], code[3]);
	}

	// ---- channel list ----

	@Implementation
	protected synchronized int ndkGetChannelListFirst(int engineObject, T1ChannelListRetriever retriever) {
		List<T1ChannelInfo> list = new ArrayList<>();
		if (!scans.isEmpty())
			for (Channel c : scans.get(0).channels) list.add(infoOf(c));
		pages.put(retriever, list);
		return ndkGetChannelListNext(engineObject, retriever);
	}

	@Implementation
	protected synchronized int ndkGetChannelListNext(int engineObject, T1ChannelListRetriever retriever) {
		@SuppressWarnings("unchecked")
		List<T1ChannelInfo> rest = (List<T1ChannelInfo>) pages.get(retriever);
		if (rest == null) return BREngine.BRE_RET_FAIL;
		int n = Math.min(retriever.count, rest.size());
		for (int i = 0; i < n; i++) retriever.addChannelInfo(rest.remove(0));
		retriever.remain = rest.size();
		return BREngine.BRE_RET_SUCCESS;
	}

	@Implementation
	protected synchronized int ndkGetChannelListEnd(int engineObject, T1ChannelListRetriever retriever) {
		pages.remove(retriever);
		return BREngine.BRE_RET_SUCCESS;
	}

	/** Stores the app's (edited) list as the channel list of the scan in use. */
	@Implementation
	protected synchronized int ndkSetChannelList(int engineObject, int standard, T1ChannelListRetriever retriever) {
		if (scans.isEmpty()) {
			ScanData s = new ScanData();
			s.id = nextScanId++;
			s.dateUsed = System.currentTimeMillis();
			scans.add(s);
		}
		List<Channel> list = new ArrayList<>();
		for (T1ChannelInfo info : retriever.getChannelList()) list.add(channelOf(info));
		scans.get(0).channels = list;
		save();
		return BREngine.BRE_RET_SUCCESS;
	}

	private static Channel find(List<Channel> list, long frequency, int serviceId) {
		for (Channel c : list) if (c.frequency == frequency && c.serviceId == serviceId) return c;
		return null;
	}

	private static Channel channelOf(Broadcast.Service s) {
		Channel c = new Channel();
		c.frequency = s.mux.frequencyKHz * 1000L;
		c.bandwidth = s.mux.bandwidthKHz * 1000L;
		c.serviceId = s.id;
		c.name = s.name;
		c.lcn = s.lcn;
		c.audioOnly = s.radio;
		c.hd = s.hd;
		Integer signal = s.mux.integer("signal");
		c.signalStrength = signal == null ? 0 : signal;
		return c;
	}

	private static Channel channelOf(T1ChannelInfo info) {
		DVBTChannelKey key = (DVBTChannelKey) info.key;
		Channel c = new Channel();
		c.frequency = key.frequency;
		c.bandwidth = key.bandwidth;
		c.serviceId = key.programNumber;
		c.name = info.name;
		c.lcn = info.logicalChannelNumber;
		c.sequenceNo = info.sequenceNo;
		c.signalStrength = info.signalStrength;
		c.audioOnly = info.isAudioOnly;
		c.hidden = info.isHidden;
		c.hd = info.isHDChannel;
		return c;
	}

	private static T1ChannelInfo infoOf(Channel c) {
		DVBTChannelKey key = new DVBTChannelKey();
		key.frequency = (int) c.frequency;
		key.bandwidth = (int) c.bandwidth;
		key.programNumber = c.serviceId;
		T1ChannelInfo info = T1ChannelInfo.createChannelInfo(key, c.name);
		info.logicalChannelNumber = c.lcn;
		info.sequenceNo = c.sequenceNo;
		info.signalStrength = c.signalStrength;
		info.isAudioOnly = c.audioOnly;
		info.isHidden = c.hidden;
		info.isHDChannel = c.hd;
		return info;
	}

	// ---- EPG ----

	/** Pages through the events of the service that the tune string names. */
	@Implementation
	protected synchronized int ndkGetEpgListFirst(int engineObject, String loc, T1EpgListRetriever retriever) {
		Broadcast.Service s = service(loc);
		List<T1EventInfo> list = new ArrayList<>();
		if (s != null) {
			for (Broadcast.Event e : s.events) {
				if (e.startMillis + e.durationSec * 1000L <= epgClearedBefore) continue;
				T1EventInfo info = new T1EventInfo();
				info.eventId = e.id;
				info.programName = e.name;
				info.programDescription = e.text;
				info.startTime = new java.util.Date(e.startMillis);
				info.duration = e.durationSec;
				list.add(info);
			}
		}
		pages.put(retriever, list);
		return ndkGetEpgListNext(engineObject, retriever);
	}

	@Implementation
	protected synchronized int ndkGetEpgListNext(int engineObject, T1EpgListRetriever retriever) {
		@SuppressWarnings("unchecked")
		List<T1EventInfo> rest = (List<T1EventInfo>) pages.get(retriever);
		if (rest == null) return BREngine.BRE_RET_FAIL;
		int n = Math.min(retriever.count, rest.size());
		for (int i = 0; i < n; i++) retriever.addEventInfo(rest.remove(0));
		retriever.remain = rest.size();
		return BREngine.BRE_RET_SUCCESS;
	}

	@Implementation
	protected synchronized int ndkGetEpgListEnd(int engineObject, T1EpgListRetriever retriever) {
		pages.remove(retriever);
		return BREngine.BRE_RET_SUCCESS;
	}

	/** Drops the events that ended before the given day (UTC). */
	@Implementation
	protected synchronized int ndkClearPastEpgInfo(int engineObject, int year, int month, int day) {
		GregorianCalendar c = new GregorianCalendar(TimeZone.getTimeZone("GMT"));
		c.clear();
		c.set(year, month - 1, day);
		epgClearedBefore = Math.max(epgClearedBefore, c.getTimeInMillis());
		return BREngine.BRE_RET_SUCCESS;
	}

	// ---- tune and play ----

	@Implementation
	protected synchronized int ndkTune(int engineObject, String streamInfo) {
		tuned = service(streamInfo);
		playing = false;
		if (usb != null) { // the receiver tunes and reports
			ReflectionHelpers.callInstanceMethod(usb, "tune", ClassParameter.from(String.class, streamInfo));
			return BREngine.BRE_RET_SUCCESS;
		}
		if (tuned != null) event(1001, 1, 0);
		else event(1001, 0, -603);
		return BREngine.BRE_RET_SUCCESS;
	}

	/** Plays the tuned service: data comes in, the decoder starts video (TV) or audio (radio). */
	@Implementation
	protected synchronized int ndkPlay(int engineObject) {
		if (tuned == null) return BREngine.BRE_RET_FAIL;
		playing = true;
		if (usb != null) { // the decoder starts when the service shows in the receiver's stream
			awaitedProgram = tuned.id;
			if (!usb.status.bIsInReceive) {
				streamBegun = new CountDownLatch(1);
				usb.start();
				awaitStream();
			}
			return BREngine.BRE_RET_SUCCESS;
		}
		decoderStarts();
		return BREngine.BRE_RET_SUCCESS;
	}

	/** Data of the tuned service comes in: the decoder starts video (TV) or audio (radio). */
	private void decoderStarts() {
		event(1002, 1, 0);
		if (tuned.radio) {
			event(1201, 0, 0);
		} else {
			event(1200, tuned.hd ? 1920 : 720, tuned.hd ? 1080 : 576);
			if (hasVideoView) event(1205, 0, 0);
			event(1203, 0, 0);
		}
	}

	@Implementation
	protected synchronized int ndkStop(int engineObject) {
		awaitedProgram = -1;
		if (tuned != null && usb != null) usb.stop(); // it reports the stop
		else if (tuned != null) event(1001, 0, 0);
		tuned = null;
		playing = false;
		return BREngine.BRE_RET_SUCCESS;
	}

	@Implementation
	protected synchronized int ndkGetStatus(int engineObject, T1Status status) {
		status.isPlaying = playing;
		return BREngine.BRE_RET_SUCCESS;
	}

	/** The service a tune string ("frequency=<Hz>; ...; programNumber=<service id>; ...") names. */
	private Broadcast.Service service(String tuneString) {
		Map<String, String> p = params(tuneString);
		try {
			return air().service(Long.parseLong(p.get("frequency")), Integer.parseInt(p.get("programNumber")));
		} catch (RuntimeException e) {
			return null;
		}
	}

	// ---- storage: the scans and their channel lists, kept in the storage-filepath ----

	private void load() {
		scans = new ArrayList<>();
		backup = null;
		nextScanId = 1;
		if (storagePath == null || !new File(storagePath).exists()) return;
		try {
			List<ScanData> into = scans;
			ScanData scan = null;
			for (String line : Files.readAllLines(new File(storagePath).toPath(), StandardCharsets.UTF_8)) {
				String[] f = line.split("\t", -1);
				switch (f[0]) {
				case "next":
					nextScanId = Integer.parseInt(f[1]);
					break;
				case "backup":
					into = backup = new ArrayList<>();
					break;
				case "scan":
					scan = new ScanData();
					scan.id = Integer.parseInt(f[1]);
					scan.dateUsed = Long.parseLong(f[2]);
					scan.langCode = f[3];
					scan.name = f[4].isEmpty() ? null : f[4];
					into.add(scan);
					break;
				case "channel":
					Channel c = new Channel();
					c.frequency = Long.parseLong(f[1]);
					c.bandwidth = Long.parseLong(f[2]);
					c.serviceId = Integer.parseInt(f[3]);
					c.lcn = Integer.parseInt(f[4]);
					c.sequenceNo = Integer.parseInt(f[5]);
					c.signalStrength = Integer.parseInt(f[6]);
					c.audioOnly = f[7].equals("1");
					c.hidden = f[8].equals("1");
					c.hd = f[9].equals("1");
					c.name = f[10];
					scan.channels.add(c);
					break;
				}
			}
		} catch (IOException e) {
			throw new IllegalStateException("cannot read the engine storage " + storagePath, e);
		}
	}

	private void save() {
		if (storagePath == null) return;
		try (PrintWriter w = new PrintWriter(storagePath, "UTF-8")) {
			w.println("next\t" + nextScanId);
			write(w, scans);
			if (backup != null) {
				w.println("backup");
				write(w, backup);
			}
		} catch (IOException e) {
			throw new IllegalStateException("cannot write the engine storage " + storagePath, e);
		}
	}

	private static void write(PrintWriter w, List<ScanData> list) {
		for (ScanData s : list) {
			w.println("scan\t" + s.id + "\t" + s.dateUsed + "\t" + s.langCode + "\t" + (s.name == null ? "" : s.name));
			for (Channel c : s.channels)
				w.println("channel\t" + c.frequency + "\t" + c.bandwidth + "\t" + c.serviceId + "\t" + c.lcn + "\t"
						+ c.sequenceNo + "\t" + c.signalStrength + "\t" + (c.audioOnly ? 1 : 0) + "\t"
						+ (c.hidden ? 1 : 0) + "\t" + (c.hd ? 1 : 0) + "\t" + c.name);
		}
	}

	private static List<ScanData> copy(List<ScanData> list) {
		List<ScanData> copy = new ArrayList<>();
		for (ScanData s : list) copy.add(s.copy());
		return copy;
	}

	// ---- USB dongle receiver (issue 19) ----
	// With "receiver=android-usb-sony" in the init string the native engine loads the Java receiver
	// AndroidUsbSonyReceiver and drives it: initialize(context), connect, tune with the channel's tune
	// string, start/stop, finalize. The receiver pushes back (through ShadowSonyTuner) its events,
	// passed on to the app (1000 connect, 1001 tune, 1005 device attach/detach), and the transport
	// stream it receives, which the demuxer searches for the tuned service.

	private Context context;
	private AndroidUsbSonyReceiver usb;
	/** The service whose data the decoder waits for, -1 for none. */
	private volatile int awaitedProgram = -1;
	private volatile CountDownLatch streamBegun = new CountDownLatch(0);
	/** The engine's signal params and the receiver's (AndroidUsbSonyReceiver.GET_*) that answer them. */
	private static final Map<Integer, Integer> RECEIVER_PARAMS = Map.of(
			BREngine.RCV_GET_SIGNAL_STRENGTH, AndroidUsbSonyReceiver.GET_SIGNAL_STRENGTH,
			BREngine.RCV_GET_HW_INBANDPOWER, AndroidUsbSonyReceiver.GET_HW_INBANDPOWER,
			BREngine.RCV_GET_HW_SNR, AndroidUsbSonyReceiver.GET_HW_SNR,
			BREngine.RCV_GET_HW_BER, AndroidUsbSonyReceiver.GET_HW_BER);

	@Implementation
	protected int ndkSetApplicationContext(Object context) {
		this.context = (Context) context;
		return BREngine.BRE_RET_SUCCESS;
	}

	/** Loads the Java receiver the init string names (the box's receiver is this stand-in's own); false when it fails to initialize. */
	private boolean loadReceiver(String name) {
		releaseReceiver();
		if (!"android-usb-sony".equals(name)) return true;
		usb = new AndroidUsbSonyReceiver();
		return usb.initialize(context);
	}

	private void releaseReceiver() {
		if (usb == null) return;
		if (usb.status.bIsInReceive) usb.stop();
		usb.finalize(0);
		usb = null;
	}

	/** The receiver the engine loaded (null for the Wi-Fi box): for tests to see what the engine had it do. */
	public static AndroidUsbSonyReceiver receiver() {
		return ((ShadowBREngine) Shadow.extract(BREngine.getInstance())).usb;
	}

	private Integer receiverParam(int receiverParam) {
		byte[] value = new byte[4];
		AndroidUsbSonyReceiver.MutableInteger length = usb.new MutableInteger(0);
		return usb.getParam(receiverParam, value, length) ? le32(value) : null;
	}

	/** An event the receiver pushes (from its threads): passed on to the app on the main looper. */
	void receiverEvent(int what, int arg1, int arg2) {
		main().post(() -> {
			if (what == 1000) connected = arg1 == 2;
			else if (what == 1005 && arg1 == 2) connected = false; // detached
			engine.onEvent(what, arg1, arg2);
		});
	}

	/**
	 * The receiver streams on its own threads in real time, while the host runs the app's clock ahead
	 * whenever the main looper is idle: play returns once the stream has begun (at most 5 s), so the
	 * app's tune timeout counts from there, as on a device.
	 */
	private void awaitStream() {
		try {
			streamBegun.await(5, TimeUnit.SECONDS);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}

	/** Transport stream the receiver pushes: once the awaited service shows in a PAT, its decoder starts. */
	void receiverData(byte[] ts, int offset, int length) {
		streamBegun.countDown();
		int program = awaitedProgram;
		if (program < 0 || !patPrograms(ts, offset, length).contains(program)) return;
		awaitedProgram = -1;
		main().post(() -> {
			synchronized (this) {
				if (playing && tuned != null && tuned.id == program) decoderStarts();
			}
		});
	}

	/** The program numbers in the PATs (PID 0) of whole 188-byte TS packets. */
	static List<Integer> patPrograms(byte[] ts, int offset, int length) {
		List<Integer> programs = new ArrayList<>();
		for (int p = offset; p + 188 <= offset + length; p += 188) {
			boolean patStart = ts[p] == 0x47 && (ts[p + 1] & 0x5f) == 0x40 && ts[p + 2] == 0 && (ts[p + 3] & 0x30) == 0x10;
			int s = p + 5 + (ts[p + 4] & 0xff); // the section, after the pointer field
			if (!patStart || s + 8 > p + 188 || ts[s] != 0) continue;
			int end = Math.min(s + 3 + (((ts[s + 1] & 0x0f) << 8) | (ts[s + 2] & 0xff)) - 4, p + 188); // before the CRC
			for (int e = s + 8; e + 4 <= end; e += 4) {
				int number = (ts[e] & 0xff) << 8 | (ts[e + 1] & 0xff);
				if (number != 0) programs.add(number); // 0: the network PID
			}
		}
		return programs;
	}

	// ---- helpers ----

	private Broadcast air() {
		if (air == null) air = Broadcast.read();
		return air;
	}

	private Handler main() {
		if (main == null) main = new Handler(Looper.getMainLooper());
		return main;
	}

	/** Reports to the app's handlers on the main looper, as the engine's callback thread does. */
	private void event(int what, int arg1, int arg2) {
		main().post(() -> engine.onEvent(what, arg1, arg2));
	}

	/** "key=value; key=value; ..." as the engine's init, connect, scan and tune strings are. */
	private static Map<String, String> params(String s) {
		Map<String, String> p = new HashMap<>();
		if (s == null) return p;
		for (String pair : s.split(";")) {
			int eq = pair.indexOf('=');
			if (eq > 0) p.put(pair.substring(0, eq).trim(), pair.substring(eq + 1).trim());
		}
		return p;
	}

	private static byte[] le32(int v) {
		return new byte[] { (byte) v, (byte) (v >> 8), (byte) (v >> 16), (byte) (v >> 24) };
	}

	private static int le32(byte[] b) {
		return (b[0] & 0xff) | (b[1] & 0xff) << 8 | (b[2] & 0xff) << 16 | (b[3] & 0xff) << 24;
	}
}
