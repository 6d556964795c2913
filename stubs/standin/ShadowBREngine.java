package standin;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;

import com.fenlavo.brengine.BREngine;
import com.fenlavo.brengine.T1Error;
import com.fenlavo.brengine.T1Status;
import com.fenlavo.brengine.TvnbAPInfo;
import com.fenlavo.brengine.TvnbAPList;
import com.fenlavo.brengine.channellist.DVBTChannelKey;
import com.fenlavo.brengine.channellist.T1ChannelInfo;
import com.fenlavo.brengine.channellist.T1ChannelListRetriever;
import com.fenlavo.brengine.epg.T1EpgListRetriever;
import com.fenlavo.brengine.epg.T1EventInfo;
import com.fenlavo.brengine.multisound.MultiSoundLangInfo;
import com.fenlavo.brengine.receiver.AndroidUsbSonyReceiver;
import com.fenlavo.brengine.scanlist.T1ScanDataInfo;
import com.fenlavo.brengine.scanlist.T1ScanDataProperty;
import com.fenlavo.brengine.scanlist.T1ScanListRetriever;
import com.fenlavo.brengine.subtitle.SubtitleSelection;
import com.fenlavo.brengine.timeshift.TimeShiftState;
import com.fenlavo.brengine.scheduledrecording.RecordingInfo;

import org.robolectric.RuntimeEnvironment;
import kr.co.brivivex.mgffmpegdvbtdecoder.MGFFmpegDVBTDecoder;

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
import java.util.Comparator;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import host.ShadowWifi;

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
		resetRecording();
		main = null;
		air = Broadcast.read();
		connected = false;
		tuned = null;
		playing = false;
		stopDecoder();
		hasVideoView = false;
		videoView = null;
		scanFound = 0;
		setParams.clear();
		exclusiveMode = 0;
		epgClearedBefore = 0;
		pages.clear();
		resetTracksAndTimeShift();
		recordingEvents.clear();
		resetBoxRecordings();
		connectedBox = null;
		found = new ArrayList<>();
		apScans.clear();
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
		stopDecoder();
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
		videoView = view;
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
		streamMode = targetMode;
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
		connectedBox = url == null && ip == null ? air.box : null; // without an address: the receiver itself (USB)
		String hostPort = url == null ? null : url.replaceFirst("^[a-z]+://", "").replaceFirst("/.*$", "");
		for (Broadcast.Record box : url == null && ip == null ? new ArrayList<Broadcast.Record>() : reachable()) {
			if (url != null ? hostPort.equals(box.string("address") + ":" + box.string("port")) : ip.equals(box.string("address")))
				connectedBox = box;
		}
		connected = connectedBox != null;
		if (connected) {
			if (url != null || ip != null) watchWifi();
			event(1000, 2, 0);
		} else {
			event(1000, 1, 2);
		}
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
			found = reachable();
			finderFound = found.size();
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
		case BREngine.RCV_SET_SCAN_AP_LIST:
			scanAccessPoints();
			break;
		case BREngine.RCV_SET_CHMODE:
			changeNetworkMode(params(new String(value, StandardCharsets.UTF_8)));
			break;
		default:
			setParam16(param, value);
			setParam15(param, value);
		}
		ReflectionHelpers.setField(returnValue, "value", true);
		return BREngine.BRE_RET_SUCCESS;
	}

	/** A GET param's answer: an Integer, a String, or null when the engine has none. */
	private Object answer(int param) {
		if (usb != null && RECEIVER_PARAMS.containsKey(param)) return receiverParam(RECEIVER_PARAMS.get(param));
		Broadcast.Record box = connected && usb == null ? connectedBox : null;
		Broadcast.Record finder = finderIndex >= 0 && finderIndex < found.size() ? found.get(finderIndex) : null;
		switch (param) {
		case BREngine.BRE_GET_NUM_OF_SCAN_CHANNEL: return scanning || scans.isEmpty() ? scanFound : scans.get(0).channels.size();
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
		case BREngine.RCV_GET_HOME_NETWORK_MODE: return box == null ? null : Broadcast.networkOf(box).equals(box.string("ssid")) ? 0 : 1;
		case BREngine.RCV_GET_EXCLUSIVE_MODE: return exclusiveMode;
		case BREngine.RCV_GET_TIME: return (int) (boxNow() / 1000);
		case BREngine.RCV_IS_RECORDING: return recordingNow() ? 1 : 0;
		case BREngine.RCV_GET_SDCARD_FORMAT_STATUS: return formatStatus();
		case BREngine.RCV_GET_DISK_FREE_RATIO: return diskFreeRatio();
		case BREngine.RCV_IS_STREAMING: return playing ? 1 : 0;
		case BREngine.RCV_GET_SIGNAL_STRENGTH: return tuned == null ? 0 : tuned.mux.integer("signal");
		case BREngine.RCV_GET_HW_SNR: return tuned == null ? null : tuned.mux.integer("snr");
		case BREngine.RCV_GET_HW_INBANDPOWER: return tuned == null ? null : tuned.mux.integer("power");
		case BREngine.RCV_GET_HW_BER: return tuned == null ? null : tuned.mux.integer("ber");
		case BREngine.RCV_GET_SHARED_FREQUENCY: return tuned == null ? null : tuned.mux.frequencyKHz * 1000;
		case BREngine.RCV_GET_SHARED_BANDWIDTH: return tuned == null ? null : tuned.mux.bandwidthKHz * 1000;
		case BREngine.RCV_GET_SHARED_PROGRAM_NUMBER: return tuned == null ? null : tuned.id;
		case BREngine.DMX_GET_MULTI_SOUND_LANG: return currentAudioLang();
		case BREngine.RCV_GET_STREAM_INFO: return streamInfo();
		case BREngine.RCV_GET_AUTOSHUTDOWNTIME: return boxSetting(box, BREngine.RCV_SET_AUTOSHUTDOWNTIME, "autosleep");
		case BREngine.RCV_GET_USB_MODE: return boxSetting(box, BREngine.RCV_SET_USB_MODE, "usbmode");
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
		main().postDelayed(scanStep, scanStepMillis());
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
		main().postDelayed(scanStep, scanStepMillis());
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
			main().postDelayed(scanStep, scanStepMillis());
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
			for (Broadcast.Event e : byStart(s.events)) {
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
		if (streamMode == FILE_STREAM) return BREngine.BRE_RET_FAIL;
		tunes.add(streamInfo);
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
		if (tuned == null && fileToPlay != null) return playRecordedFile();
		if (tuned == null) return BREngine.BRE_RET_FAIL;
		playing = true;
		timeShiftStart();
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
		eitOfTunedMux();
		startDecoder();
	}

	@Implementation
	protected synchronized int ndkStop(int engineObject) {
		awaitedProgram = -1;
		if (tuned != null && usb != null) usb.stop(); // it reports the stop
		else if (tuned != null) event(1001, 0, 0);
		tuned = null;
		playing = false;
		stopDecoder();
		fileToPlay = null;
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

	// ---- timeshift, subtitles, audio language, stream info and transcoding ----

	/** Time-shift positions run from 0 (the oldest data in the buffer) to this (live): the scale of the player's seek bar. */
	static final int TIMESHIFT_DENSITY = 1024 * 16;
	private boolean timeShiftOn, timeShiftPaused;
	private long timeShiftCapacityMB;
	private String timeShiftPath;
	/** When the buffer began to fill, how far playing lags behind live, where a pause holds it (SystemClock.uptimeMillis). */
	private long bufferStart, lag, pausedPoint;
	private final Runnable cannotPause = this::cannotPauseAnymore;
	private int audioLang;
	private SubtitleSelection subtitle;

	private void resetTracksAndTimeShift() {
		timeShiftOn = false;
		timeShiftCapacityMB = 0;
		timeShiftPath = null;
		audioLang = 0;
		subtitle = null;
	}

	/** A play starts a new time-shift buffer. */
	private void timeShiftStart() {
		bufferStart = SystemClock.uptimeMillis();
		lag = 0;
		timeShiftPaused = false;
		main().removeCallbacks(cannotPause);
	}

	private boolean shifting() {
		return timeShiftOn && playing && tuned != null;
	}

	/** How long the capacity holds at the playing service's bitrate (ms). */
	private long window() {
		return timeShiftCapacityMB * 8L * 1024 * 1024 / bitrateKbps(tuned);
	}

	private static int bitrateKbps(Broadcast.Service s) {
		Integer kbps = s.record.integer("bitrate");
		return kbps == null ? 4000 : kbps;
	}

	private long buffered() {
		return Math.min(SystemClock.uptimeMillis() - bufferStart, window());
	}

	/** Where playing is now: a paused point is held until the buffer's oldest data passes it. */
	private long playPoint() {
		long now = SystemClock.uptimeMillis();
		return Math.max(timeShiftPaused ? pausedPoint : now - lag, now - buffered());
	}

	@Implementation
	protected synchronized int ndkGetTimeShiftEnable(int engineObject) {
		return timeShiftOn ? BREngine.BRE_RET_SUCCESS : BREngine.BRE_RET_FAIL;
	}

	@Implementation
	protected synchronized int ndkSetTimeShiftEnable(int engineObject, int enable) {
		timeShiftOn = enable != 0;
		timeShiftStart();
		return BREngine.BRE_RET_SUCCESS;
	}

	@Implementation
	protected synchronized long ndkGetTimeShiftCapacity(int engineObject) {
		return timeShiftCapacityMB;
	}

	@Implementation
	protected synchronized int ndkSetTimeShiftCapacity(int engineObject, long capacityMB) {
		timeShiftCapacityMB = capacityMB;
		return BREngine.BRE_RET_SUCCESS;
	}

	/** The room for the buffer (MB): the free space where it is kept (the path set, else beside the engine's storage). */
	@Implementation
	protected synchronized long ndkGetTimeShiftLimit(int engineObject) {
		String path = timeShiftPath != null ? timeShiftPath : storagePath != null ? new File(storagePath).getParent() : ".";
		return new File(path).getUsableSpace() / (1024 * 1024);
	}

	@Implementation
	protected synchronized int ndkSetTimeShiftPath(int engineObject, String path) {
		timeShiftPath = path;
		return BREngine.BRE_RET_SUCCESS;
	}

	@Implementation
	protected synchronized int ndkGetTimeShiftPause(int engineObject) {
		return shifting() && timeShiftPaused ? BREngine.BRE_RET_SUCCESS : BREngine.BRE_RET_FAIL;
	}

	/** Pausing holds the play point; once the buffer's oldest data reaches it the engine reports CANNOT_PAUSE_ANYMORE. */
	@Implementation
	protected synchronized int ndkSetTimeShiftPause(int engineObject, int pause) {
		if (!shifting()) return BREngine.BRE_RET_FAIL;
		long now = SystemClock.uptimeMillis();
		if (pause != 0) {
			pausedPoint = playPoint();
			timeShiftPaused = true;
			main().removeCallbacks(cannotPause);
			main().postDelayed(cannotPause, pausedPoint + window() - now);
		} else if (timeShiftPaused) {
			lag = now - playPoint();
			timeShiftPaused = false;
			main().removeCallbacks(cannotPause);
		}
		return BREngine.BRE_RET_SUCCESS;
	}

	private synchronized void cannotPauseAnymore() {
		if (shifting() && timeShiftPaused) engine.onEvent(1023, 0, 0);
	}

	/** Moves playing to a position of the buffer (0 .. TIMESHIFT_DENSITY). */
	@Implementation
	protected synchronized int ndkSetTimeShiftPosition(int engineObject, int position) {
		if (!shifting()) return BREngine.BRE_RET_FAIL;
		long now = SystemClock.uptimeMillis(), buffered = buffered();
		long point = now - buffered + buffered * Math.min(Math.max(position, 0), TIMESHIFT_DENSITY) / TIMESHIFT_DENSITY;
		if (timeShiftPaused) {
			pausedPoint = point;
			main().removeCallbacks(cannotPause);
			main().postDelayed(cannotPause, pausedPoint + window() - now);
		} else {
			lag = now - point;
		}
		return BREngine.BRE_RET_SUCCESS;
	}

	@Implementation
	protected synchronized int ndkGetTimeShiftMilePost(int engineObject, TimeShiftState.MilePost milepost) {
		if (!shifting()) return BREngine.BRE_RET_FAIL;
		long buffered = buffered(), now = SystemClock.uptimeMillis();
		int position = buffered == 0 ? TIMESHIFT_DENSITY
				: (int) (TIMESHIFT_DENSITY * (playPoint() - (now - buffered)) / buffered);
		int megaBytes = (int) (buffered * bitrateKbps(tuned) / 8 / 1024 / 1024);
		milepost.setMilePost(position, TIMESHIFT_DENSITY, (int) buffered, megaBytes, 0, 0, 0);
		return BREngine.BRE_RET_SUCCESS;
	}

	/** The service's audio tracks: "pid[:language]", comma-separated, the first the main one. */
	private static List<String[]> audioTracks(Broadcast.Service s) {
		List<String[]> tracks = new ArrayList<>();
		String audio = s.record.string("audio");
		if (audio != null)
			for (String track : audio.split(",")) tracks.add(track.trim().split(":"));
		return tracks;
	}

	/** An ISO 639 language as the demuxer codes it: its three letters from the low byte up, the audio type in the top byte. */
	private static int langCode(String lang) {
		byte[] b = lang.getBytes(StandardCharsets.US_ASCII);
		return (b[0] & 0xff) | (b[1] & 0xff) << 8 | (b[2] & 0xff) << 16;
	}

	private List<Integer> audioLangs() {
		List<Integer> langs = new ArrayList<>();
		if (tuned != null)
			for (String[] track : audioTracks(tuned))
				if (track.length > 1) langs.add(langCode(track[1]));
		return langs;
	}

	/** The language playing: the one the app set, else the preferred one, else the main one. */
	private Integer currentAudioLang() {
		List<Integer> langs = audioLangs();
		if (langs.isEmpty()) return null;
		byte[] preferred = setParams.get(BREngine.DMX_SET_PREFER_MULTI_SOUND_LANG);
		if (langs.contains(audioLang)) return audioLang;
		if (preferred != null && langs.contains(le32(preferred))) return le32(preferred);
		return langs.get(0);
	}

	@Implementation
	protected synchronized int ndkGetMultiSoundLangInfo(int engineObject, MultiSoundLangInfo info) {
		if (tuned == null) return BREngine.BRE_RET_FAIL;
		List<Integer> langs = audioLangs();
		int[] list = new int[langs.size()];
		for (int i = 0; i < list.length; i++) list[i] = langs.get(i);
		Integer current = currentAudioLang();
		info.setMultiSoundLangInfo(current == null ? 0 : current, list);
		return BREngine.BRE_RET_SUCCESS;
	}

	/** The service's DVB subtitles: "language[:subtitling type in hex]", default type 10 (normal). */
	private List<SubtitleSelection> subtitles() {
		List<SubtitleSelection> list = new ArrayList<>();
		String subtitles = tuned == null ? null : tuned.record.string("subtitles");
		if (subtitles != null) {
			for (String track : subtitles.split(",")) {
				String[] f = track.trim().split(":");
				SubtitleSelection sel = new SubtitleSelection();
				sel.setSelection(f[0].getBytes(StandardCharsets.US_ASCII), (byte) Integer.parseInt(f.length > 1 ? f[1] : "10", 16));
				list.add(sel);
			}
		}
		return list;
	}

	private SubtitleSelection offered(SubtitleSelection wanted) {
		if (wanted != null)
			for (SubtitleSelection s : subtitles())
				if (s.m_type == wanted.m_type && java.util.Arrays.equals(s.m_langCode, wanted.m_langCode)) return s;
		return null;
	}

	@Implementation
	protected synchronized int ndkGetSubtitleSelectionList(int engineObject, SubtitleSelection[] list) {
		if (tuned == null) return BREngine.BRE_RET_FAIL;
		List<SubtitleSelection> offered = subtitles();
		for (int i = 0; i < offered.size() && i < list.length; i++)
			list[i].setSelection(offered.get(i).m_langCode, offered.get(i).m_type);
		return BREngine.BRE_RET_SUCCESS;
	}

	@Implementation
	protected synchronized int ndkSetSubtitleSelection(int engineObject, SubtitleSelection selection) {
		SubtitleSelection s = offered(selection);
		if (s == null) return BREngine.BRE_RET_FAIL;
		subtitle = s;
		return BREngine.BRE_RET_SUCCESS;
	}

	@Implementation
	protected synchronized int ndkGetSubtitleSelection(int engineObject, SubtitleSelection selection) {
		SubtitleSelection s = offered(subtitle);
		if (s == null) return BREngine.BRE_RET_FAIL;
		selection.setSelection(s.m_langCode, s.m_type);
		return BREngine.BRE_RET_SUCCESS;
	}

	/** SET params of this job: the audio language, the stream info request (answered by 1024), transcoding (answered by 1004). */
	private void setParam16(int param, byte[] value) {
		switch (param) {
		case BREngine.DMX_SET_MULTI_SOUND_LANG:
			audioLang = le32(value);
			break;
		case BREngine.RCV_SET_REQUEST_STREAM_INFO:
			event(1024, playing ? 0 : -1, 0);
			break;
		case BREngine.RCV_SET_TRANSCODE_UPDATE_BEGIN:
		case BREngine.RCV_SET_TRANSCODE_UPDATE_END:
		case BREngine.RCV_SET_TRANSCODE_ONOFF:
		case BREngine.RCV_SET_TRANSCODE_SIZE:
		case BREngine.RCV_SET_TRANSCODE_BITRATE:
			event(1004, connected ? 0 : -1, param);
			break;
		}
	}

	/**
	 * The playing service's streams as the box reports them (JSON): its video (H.264 1920x1080 for an HD
	 * service, MPEG-2 720x576 otherwise, 25 fps) and audio tracks (MPEG audio, 48 kHz, stereo); a list
	 * the service has nothing for is left out.
	 */
	private String streamInfo() {
		if (!playing || tuned == null) return null;
		StringBuilder video = new StringBuilder(), audio = new StringBuilder();
		String vpid = tuned.record.string("vpid");
		if (vpid != null)
			video.append(String.format("{\"pid\":\"%s\",\"stream_type\":\"%s\",\"width\":\"%d\",\"height\":\"%d\",\"frame_rate\":\"25\"}",
					vpid, tuned.hd ? "H.264" : "MPEG-2", tuned.hd ? 1920 : 720, tuned.hd ? 1080 : 576));
		for (String[] track : audioTracks(tuned))
			audio.append(audio.length() > 0 ? "," : "").append(String.format(
					"{\"pid\":\"%s\",\"stream_type\":\"MPEG audio\",\"sample_rate\":\"48000\",\"channels\":\"stereo\"%s}",
					track[0], track.length > 1 ? ",\"lang_code\":\"" + track[1] + "\"" : ""));
		return "{\"stream_info\":{" + (video.length() > 0 ? "\"video_list\":[" + video + "]" : "")
				+ (video.length() > 0 && audio.length() > 0 ? "," : "")
				+ (audio.length() > 0 ? "\"audio_list\":[" + audio + "]" : "") + "}}";
	}

	// ---- the programme guide and scheduling from it ----

	/** Time the box takes after play to read the EIT of the tuned multiplex. */
	static final long EIT_DELAY_MILLIS = 1000;

	/** The recording events the box keeps (while the engine runs), in the order added. */
	private final List<RecordingInfo> recordingEvents = new ArrayList<>();
	private int nextRecordingEventId = 1;

	/** The events as the engine's EPG store hands them out: by start time. */
	private static List<Broadcast.Event> byStart(List<Broadcast.Event> events) {
		List<Broadcast.Event> sorted = new ArrayList<>(events);
		sorted.sort(Comparator.comparingLong(e -> e.startMillis));
		return sorted;
	}

	/** Once the box has read the EIT of the multiplex it plays: EIT_UPDATED (2008) for each of its services with events. */
	private void eitOfTunedMux() {
		Broadcast.Mux mux = tuned.mux;
		main().postDelayed(() -> {
			synchronized (this) {
				if (!playing || tuned == null || tuned.mux != mux) return;
			}
			for (Broadcast.Service s : mux.services)
				if (!s.events.isEmpty()) engine.onEvent(2008, s.id, 0);
		}, EIT_DELAY_MILLIS);
	}

	/** Sends the event to the box; the box answers with SETPARAM_RESULT (1004) for BRE_SET_ADD_RECORDING_EVENT (1030). */
	@Implementation
	protected synchronized boolean ndkAddRecordingEvent(int engineObject, RecordingInfo event) {
		updateRecordings();
		int result = !connected ? -1 : card() == 0 ? -20812 : recordingEventAnswer(recordingEvents, event, boxNow());
		if (result == 0) {
			RecordingInfo kept = copy(event);
			kept.id = String.valueOf(nextRecordingEventId++);
			kept.status = 0;
			recordingEvents.add(kept);
		}
		event(1004, result, BREngine.BRE_SET_ADD_RECORDING_EVENT);
		return true;
	}

	/**
	 * The box's answer to a new recording event: -20802 when its start has passed, -20801 when it
	 * overlaps one already scheduled (status 0), else 0.
	 */
	static int recordingEventAnswer(List<RecordingInfo> scheduled, RecordingInfo event, long now) {
		long start = event.start.getTime(), end = start + event.duration * 1000;
		if (start <= now) return -20802;
		for (RecordingInfo r : scheduled) {
			long rStart = r.start.getTime();
			if (r.status == 0 && rStart < end && start < rStart + r.duration * 1000) return -20801;
		}
		return 0;
	}

	@Implementation
	protected synchronized RecordingInfo[] ndkListRecordingEvent(int engineObject) {
		updateRecordings();
		RecordingInfo[] list = new RecordingInfo[recordingEvents.size()];
		for (int i = 0; i < list.length; i++) list[i] = copy(recordingEvents.get(i));
		return list;
	}

	private static RecordingInfo copy(RecordingInfo from) {
		RecordingInfo to = new RecordingInfo();
		for (Field f : RecordingInfo.class.getFields()) {
			if (Modifier.isStatic(f.getModifiers())) continue;
			try {
				f.set(to, f.get(from));
			} catch (IllegalAccessException e) {
				throw new IllegalStateException(e);
			}
		}
		if (from.week != null) to.week = from.week.clone();
		return to;
	}

	// ---- the box over Wi-Fi: finder and connect on the phone's network, AP list, network mode, firmware ----

	/** Time the box takes to scan the access points around it, to send one part of a firmware, to reboot. */
	static final long AP_SCAN_MILLIS = 2000, FIRMWARE_PART_MILLIS = 300, REBOOT_MILLIS = 10000;
	private static final int FIRMWARE_PARTS = 10;

	/** The box connected to; the boxes the device finder found. */
	private Broadcast.Record connectedBox;
	private List<Broadcast.Record> found = new ArrayList<>();
	/** The access point lists the box has scanned, by the handle reported with event 1004. */
	private final Map<Integer, List<Broadcast.Record>> apScans = new HashMap<>();
	private int nextApScan = 1;
	private Context wifiWatched;

	/** The boxes on the network the phone's Wi-Fi is joined to (the host's WifiManager). */
	private List<Broadcast.Record> reachable() {
		WifiInfo info = ((WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE)).getConnectionInfo();
		String ssid = info.getSupplicantState() == SupplicantState.COMPLETED ? info.getSSID().replace("\"", "") : "";
		List<Broadcast.Record> list = new ArrayList<>();
		for (Broadcast.Record box : air().boxes)
			if (ssid.equals(Broadcast.networkOf(box))) list.add(box);
		return list;
	}

	/** Watches the phone's Wi-Fi: when the connected box is no longer on its network, reports it detached (1005, 2). */
	private void watchWifi() {
		if (wifiWatched == RuntimeEnvironment.getApplication()) return;
		wifiWatched = RuntimeEnvironment.getApplication();
		wifiWatched.registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				synchronized (ShadowBREngine.this) {
					if (connected && !reachable().contains(connectedBox)) detach();
				}
			}
		}, new IntentFilter(WifiManager.NETWORK_STATE_CHANGED_ACTION));
	}

	private void detach() {
		connected = false;
		tuned = null;
		playing = false;
		event(1005, 2, 0);
	}

	/** The box scans the access points around it (the input's ap lines) and reports the list's handle (1004, handle, 2039). */
	private void scanAccessPoints() {
		int handle = connected ? nextApScan++ : 0;
		if (connected) apScans.put(handle, new ArrayList<>(air.aps));
		main().postDelayed(() -> engine.onEvent(1004, handle, BREngine.RCV_SET_SCAN_AP_LIST), AP_SCAN_MILLIS);
	}

	/** Fills the app's object with the result that a 1004 event named. */
	@Implementation
	protected synchronized boolean ndkParamToObject(int paramId, Object target) {
		List<Broadcast.Record> aps = apScans.remove(paramId);
		if (aps == null || !(target instanceof TvnbAPList)) return false;
		TvnbAPList list = (TvnbAPList) target;
		for (Broadcast.Record ap : aps) {
			TvnbAPInfo info = new TvnbAPInfo();
			info.Ssid = ap.string("ssid");
			info.Bssid = new byte[6];
			String[] octets = ShadowWifi.bssid(info.Ssid).split(":");
			for (int i = 0; i < 6; i++) info.Bssid[i] = (byte) Integer.parseInt(octets[i], 16);
			info.Channel = ap.values.containsKey("channel") ? ap.integer("channel") : 6;
			info.Encryption = java.util.Arrays.asList("none", "WEP", "WPA", "WPA2").indexOf(ap.values.getOrDefault("security", "none"));
			info.SignalStrength = ap.values.containsKey("signal") ? ap.integer("signal") : 100;
			info.Type = TvnbAPInfo.TVNB_WIFI_TYPE_MANAGED;
			list.addTvnbAPInfo(info);
		}
		list.count = list.apInfoList.size();
		return true;
	}

	/**
	 * "mode=LOCF; ssid=<base64>; enc=<NONE|WEP|WPA|WPA2>; password=<base64>": the box joins that access point
	 * (home network mode) when it is around and the password is its own, then reboots (detached, 1005, 2).
	 */
	private void changeNetworkMode(Map<String, String> p) {
		if (!connected || !"LOCF".equals(p.get("mode"))) return;
		String ssid = base64(p.get("ssid")), password = p.containsKey("password") ? base64(p.get("password")) : "";
		for (Broadcast.Record ap : air.aps) {
			String security = ap.values.getOrDefault("security", "none");
			if (ap.string("ssid").equals(ssid) && (security.equals("none") || password.equals(ap.values.getOrDefault("password", ""))))
				connectedBox.values.put("network", ssid);
		}
		main().postDelayed(() -> {
			synchronized (this) {
				if (connected) detach();
			}
		}, REBOOT_MILLIS);
	}

	private static String base64(String s) {
		return new String(java.util.Base64.getMimeDecoder().decode(s), StandardCharsets.UTF_8);
	}

	/**
	 * Sends a firmware image to the box ("...; platform=<id>; version=<x.y.z>; ..."): progress in parts (1007, sent,
	 * total), then the result (1006, 1 or 0). The box takes an image for its own platform and runs that version then.
	 */
	@Implementation
	protected synchronized int ndkUpgradeReceiverFirmware(int engineObject, byte[] firmware) {
		if (!connected) return BREngine.BRE_RET_FAIL;
		Broadcast.Record box = connectedBox;
		Map<String, String> image = params(new String(firmware, StandardCharsets.UTF_8));
		for (int part = 1; part <= FIRMWARE_PARTS; part++) {
			int sent = firmware.length * part / FIRMWARE_PARTS;
			main().postDelayed(() -> engine.onEvent(1007, sent, firmware.length), part * FIRMWARE_PART_MILLIS);
		}
		boolean taken = image.get("version") != null && String.valueOf(box.integer("platform")).equals(image.get("platform"));
		main().postDelayed(() -> {
			if (taken) box.values.put("firmware", image.get("version"));
			engine.onEvent(1006, taken ? 1 : 0, 0);
		}, (FIRMWARE_PARTS + 1) * FIRMWARE_PART_MILLIS);
		return BREngine.BRE_RET_SUCCESS;
	}

	// ---- settings and background play ----

	/** A setting the box keeps: what the app set through the SET param, else the box line's key; null without a box. */
	private Object boxSetting(Broadcast.Record box, int setParam, String key) {
		if (box == null) return null;
		byte[] stored = setParams.get(setParam);
		return stored != null && stored.length == 4 ? Integer.valueOf(le32(stored)) : box.integer(key);
	}

	// ---- live TV ----

	/** The view the app gave for video, the decoder playing into it, the tune strings in the order received. */
	private View videoView;
	private MGFFmpegDVBTDecoder decoder;
	private final List<String> tunes = new ArrayList<>();

	/** The tune strings the app sent, oldest first. */
	public synchronized List<String> tunes() {
		return new ArrayList<>(tunes);
	}

	/** The decoder the stream is handed to now, or null when nothing plays. */
	public synchronized MGFFmpegDVBTDecoder decoder() {
		return decoder;
	}

	/** Hands the stream to the decoder as the native engine does: one for the video view, audio only for radio. */
	private void startDecoder() {
		stopDecoder();
		if (!(videoView instanceof ViewGroup)) return;
		decoder = new MGFFmpegDVBTDecoder(videoView.getContext(), (ViewGroup) videoView);
		decoder.setAudioOnly(tuned.radio);
		decoder.enableHWCodec(engine.getEnableHWDecoding()); // the engine hands the app's setting on
		decoder.start();
	}

	private void stopDecoder() {
		if (decoder == null) return;
		decoder.Destroy();
		decoder = null;
	}

	/** Another phone on the box tunes it to a service on air: the box now carries that one and tells this app (TUNE: changed by others). */
	public synchronized void otherClientTunes(long frequencyHz, int serviceId) {
		tuned = air().service(frequencyHz, serviceId);
		playing = false;
		stopDecoder();
		event(1001, 0, 2);
	}

	/** Another phone takes the box for itself (1..3: by whom) or gives it back (0); taking it stops this app's play (TUNE: exclusive mode). */
	public synchronized void otherClientExclusive(int bySite) {
		exclusiveMode = bySite;
		if (bySite == 0 || tuned == null) return;
		tuned = null;
		playing = false;
		stopDecoder();
		event(1001, 0, 3);
	}

	// ---- recording to the phone and file playback ----
	// The recording is a real file in the folder the app names: 188-byte transport stream packets,
	// the first naming the service recorded, then null packets, PACKETS_PER_SECOND of them for each
	// second of (wall clock) recording time. Playing a file back runs over that duration.

	static final int PACKET = 188;
	static final int PACKETS_PER_SECOND = 100;
	/** T1Error.errorCode of a failure for lack of storage. */
	static final int ERROR_STORAGE = 29;

	/** The stream mode the app switched to: FILE_STREAM while it plays recordings, when there is nothing to tune. */
	static final int FILE_STREAM = 2;
	private int streamMode;
	private int lastError;
	private String recordPath;
	private Broadcast.Service recordService;
	private boolean recordAudioOnly, recordWriting, recordHalted;
	private long recordStart, recordPackets;
	private final Runnable recordWrite = this::recordWrite;

	private String filePath;
	private boolean fileRadio, fileHd, filePlaying;
	private long fileDuration, filePosition, fileResumedAt;
	private final Runnable fileCheck = this::fileCheck;

	@Implementation
	protected synchronized int ndkGetLastError(int engineObject, T1Error error) {
		error.errorCode = lastError;
		return BREngine.BRE_RET_SUCCESS;
	}

	/** "file=<path>; [isAudioOnly=1;] <tune string of the service>": records the tuned service into the file. */
	@Implementation
	protected synchronized int ndkPrepareRecord(int engineObject, String recParam) {
		Map<String, String> p = params(recParam);
		Broadcast.Service s = service(recParam);
		File file = p.get("file") == null ? null : new File(p.get("file"));
		lastError = 0;
		if (recordWriting || s == null || s != tuned || file == null) return BREngine.BRE_RET_FAIL;
		if (!file.getParentFile().isDirectory() || freeBytes(file.getParentFile()) < PACKET * (PACKETS_PER_SECOND + 1L)) {
			lastError = ERROR_STORAGE;
			return BREngine.BRE_RET_FAIL;
		}
		recordPath = file.getPath();
		recordService = s;
		recordAudioOnly = "1".equals(p.get("isAudioOnly"));
		return BREngine.BRE_RET_SUCCESS;
	}

	@Implementation
	protected synchronized int ndkStartRecord(int engineObject) {
		if (recordPath == null || recordWriting) return BREngine.BRE_RET_FAIL;
		String header = "service=" + recordService.id + "; name=" + recordService.name + "; radio="
				+ (recordService.radio || recordAudioOnly ? 1 : 0) + "; hd=" + (recordService.hd ? 1 : 0) + ";";
		byte[] packet = packet();
		byte[] text = header.getBytes(StandardCharsets.UTF_8);
		System.arraycopy(text, 0, packet, 4, Math.min(text.length, PACKET - 4));
		try {
			Files.write(new File(recordPath).toPath(), packet);
		} catch (IOException e) {
			lastError = ERROR_STORAGE;
			return BREngine.BRE_RET_FAIL;
		}
		recordWriting = true;
		recordHalted = false;
		recordStart = System.currentTimeMillis();
		recordPackets = 1;
		main().postDelayed(recordWrite, 1000);
		return BREngine.BRE_RET_SUCCESS;
	}

	@Implementation
	protected synchronized int ndkStopRecord(int engineObject) {
		if (!recordWriting) return BREngine.BRE_RET_FAIL;
		recordWrite();
		recordWriting = false;
		recordPath = null;
		main().removeCallbacks(recordWrite);
		return BREngine.BRE_RET_SUCCESS;
	}

	/** Drops the recording of the file: stops it if it is still running and deletes the file. */
	@Implementation
	protected synchronized int ndkSetDoCancelRecording(int engineObject, String fileName) {
		if (recordWriting && new File(fileName).getPath().equals(recordPath)) ndkStopRecord(engineObject);
		new File(fileName).delete();
		return BREngine.BRE_RET_SUCCESS;
	}

	@Implementation
	protected synchronized int ndkDeleteRecordingFile(String deletedFileName, T1Error error) {
		File file = new File(deletedFileName);
		if (!file.isFile() || !file.delete()) return BREngine.BRE_RET_FAIL;
		error.errorCode = 0;
		return BREngine.BRE_RET_SUCCESS;
	}

	/** Appends the packets of the time recorded since the last write, as far as the storage takes them. */
	private synchronized void recordWrite() {
		if (!recordWriting || recordHalted) return;
		long due = 1 + (System.currentTimeMillis() - recordStart) * PACKETS_PER_SECOND / 1000;
		File file = new File(recordPath);
		long room = freeBytes(file.getParentFile()) / PACKET;
		Broadcast.Record phone = air().phone;
		Integer maxFile = phone == null ? null : phone.integer("maxfile");
		long fileRoom = maxFile == null ? Long.MAX_VALUE : maxFile * 1024L / PACKET - recordPackets;
		long n = Math.min(due - recordPackets, Math.min(room, fileRoom));
		try (java.io.OutputStream out = new java.io.FileOutputStream(file, true)) {
			byte[] packet = packet();
			for (long i = 0; i < n; i++) out.write(packet);
		} catch (IOException e) {
			n = 0;
		}
		recordPackets += Math.max(n, 0);
		if (recordPackets < due) { // the storage is full, or the file as large as it may be
			recordHalted = true;
			event(fileRoom <= room ? 4001 : 4000, 0, 0);
			return;
		}
		main().postDelayed(recordWrite, 1000);
	}

	/** Free space for recordings: the input's phone free (KB) less what the record folder holds; unlimited without it. */
	private long freeBytes(File folder) {
		Broadcast.Record phone = air().phone;
		if (phone == null || phone.integer("free") == null) return Long.MAX_VALUE / 2;
		long used = 0;
		File[] files = folder.listFiles();
		if (files != null) for (File f : files) used += f.length();
		return Math.max(0, phone.integer("free") * 1024L - used);
	}

	private static byte[] packet() {
		byte[] packet = new byte[PACKET];
		java.util.Arrays.fill(packet, (byte) 0xff);
		packet[0] = 0x47; // sync byte, then the null packet's PID 0x1fff
		packet[1] = 0x1f;
		packet[2] = (byte) 0xff;
		packet[3] = 0x10;
		return packet;
	}

	/** "file=<path>": opens a recording of the stand-in for playing; its duration follows from its length. */
	@Implementation
	protected synchronized int ndkPrepareFilePlay(int engineObject, String recParam) {
		File file = new File(params(recParam).getOrDefault("file", ""));
		String header;
		try (java.io.InputStream in = new java.io.FileInputStream(file)) {
			byte[] packet = new byte[PACKET];
			if (in.read(packet) != PACKET || packet[0] != 0x47) return BREngine.BRE_RET_FAIL;
			header = new String(packet, 4, PACKET - 4, StandardCharsets.UTF_8);
		} catch (IOException e) {
			return BREngine.BRE_RET_FAIL;
		}
		stopFile();
		filePath = file.getPath();
		fileRadio = "1".equals(params(header).get("radio"));
		fileHd = "1".equals(params(header).get("hd"));
		fileDuration = (file.length() / PACKET - 1) * 1000 / PACKETS_PER_SECOND;
		filePosition = 0;
		return BREngine.BRE_RET_SUCCESS;
	}

	/** Plays from the position: the decoder starts video (or audio for a radio recording). */
	@Implementation
	protected synchronized int ndkStartFilePlay(int engineObject) {
		if (filePath == null) return BREngine.BRE_RET_FAIL;
		playFile();
		event(1002, 1, 0);
		if (fileRadio) {
			event(1201, 0, 0);
		} else {
			event(1200, fileHd ? 1920 : 720, fileHd ? 1080 : 576);
			if (hasVideoView) event(1205, 0, 0);
			event(1203, 0, 0);
		}
		return BREngine.BRE_RET_SUCCESS;
	}

	@Implementation
	protected synchronized int ndkPauseFilePlay(int engineObject) {
		if (!filePlaying) return BREngine.BRE_RET_FAIL;
		filePosition = filePosition();
		filePlaying = false;
		main().removeCallbacks(fileCheck);
		return BREngine.BRE_RET_SUCCESS;
	}

	@Implementation
	protected synchronized int ndkResumeFilePlay(int engineObject) {
		if (filePath == null || filePlaying || filePosition >= fileDuration) return BREngine.BRE_RET_FAIL;
		playFile();
		return BREngine.BRE_RET_SUCCESS;
	}

	/** Plays on from the position set. */
	@Implementation
	protected synchronized int ndkRestartFilePlay(int engineObject) {
		if (filePath == null) return BREngine.BRE_RET_FAIL;
		filePosition = filePosition();
		playFile();
		return BREngine.BRE_RET_SUCCESS;
	}

	@Implementation
	protected synchronized int ndkStopFilePlay(int engineObject) {
		if (filePath == null) return BREngine.BRE_RET_FAIL;
		stopFile();
		return BREngine.BRE_RET_SUCCESS;
	}

	@Implementation
	protected synchronized int ndkSetPositionFilePlay(int engineObject, long second) {
		if (filePath == null || second < 0 || second * 1000 > fileDuration) return BREngine.BRE_RET_FAIL;
		filePosition = second * 1000;
		fileResumedAt = System.currentTimeMillis();
		return BREngine.BRE_RET_SUCCESS;
	}

	/** The position in seconds. */
	@Implementation
	protected synchronized long ndkGetPositionFilePlay(int engineObject) {
		return filePath == null ? 0 : filePosition() / 1000;
	}

	private long filePosition() {
		return filePlaying ? Math.min(fileDuration, filePosition + System.currentTimeMillis() - fileResumedAt) : filePosition;
	}

	private void playFile() {
		filePlaying = true;
		fileResumedAt = System.currentTimeMillis();
		main().removeCallbacks(fileCheck);
		main().postDelayed(fileCheck, 200);
	}

	private void resetRecording() {
		recordWriting = false;
		recordPath = null;
		lastError = 0;
		streamMode = 0;
		if (main != null) main.removeCallbacks(recordWrite);
		stopFile();
	}

	private void stopFile() {
		filePath = null;
		filePlaying = false;
		filePosition = 0;
		if (main != null) main.removeCallbacks(fileCheck);
	}

	/** At the end of the file: the recording file is done (1026) and the decoder stops. */
	private synchronized void fileCheck() {
		if (!filePlaying) return;
		if (filePosition() < fileDuration) {
			main().postDelayed(fileCheck, 200);
			return;
		}
		filePosition = fileDuration;
		filePlaying = false;
		event(1026, 1, 0);
		event(fileRadio ? 1202 : 1204, 0, 0);
	}

	// ---- channel scan ----

	/** The time the box's tuner spends on one frequency of a scan: the box's scanstep (ms), else SCAN_STEP_MILLIS. */
	private long scanStepMillis() {
		Integer step = air().box == null ? null : air().box.integer("scanstep");
		return step == null ? SCAN_STEP_MILLIS : step;
	}

	// ---- USB dongle receiver ----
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

	// ---- recordings on the box: scheduled recordings, the box's recorded files and its storage ----

	/** Time the box takes to format its card. */
	static final long FORMAT_MILLIS = 3000;
	/** The size of a box's card (MB) when its box line has no card key. */
	static final int DEFAULT_CARD_MB = 8192;

	/** The box's clock: the phone's at initialize, then what RCV_SET_TIME sets; it runs with the host's clock (SystemClock). */
	private long boxTimeSet, boxTimeSetAt;
	/** The files recorded on the box's card, in the order recorded; the one each event in recording writes. */
	private final List<RecordingInfo> recordedFiles = new ArrayList<>();
	private final Map<RecordingInfo, RecordingInfo> writing = new IdentityHashMap<>();
	private final AtomicInteger nextRecordedFile = new AtomicInteger(1);
	/** When the format under way is done (SystemClock.uptimeMillis), or -1; whether the last format failed. */
	private long formatDoneAt;
	private boolean formatFailed;
	/** The recorded file the next play plays (remote file mode). */
	private RecordingInfo fileToPlay;

	private void resetBoxRecordings() {
		boxTimeSet = System.currentTimeMillis();
		boxTimeSetAt = SystemClock.uptimeMillis();
		recordedFiles.clear();
		writing.clear();
		nextRecordedFile.set(1);
		formatDoneAt = -1;
		formatFailed = false;
		fileToPlay = null;
	}

	private long boxNow() {
		return boxTimeSet + SystemClock.uptimeMillis() - boxTimeSetAt;
	}

	/** The size (MB) of the connected box's card: its box line's card key, 0 for none. */
	private int card() {
		Integer mb = connected ? connectedBox.integer("card") : Integer.valueOf(0);
		return mb == null ? DEFAULT_CARD_MB : mb;
	}

	/** Brings the events up to the box's clock: see {@link #record}. */
	private void updateRecordings() {
		finishFormat();
		long now = boxNow();
		for (RecordingInfo e : recordingEvents) record(e, now, recordedFiles, writing, nextRecordedFile);
	}

	/**
	 * What the box does with an event by the time {@code now}: once its start has come it records it
	 * (status 2) into a new file (numbered by the counter), which grows until the event's end;
	 * then the event is completed (status 1), or, repeating on week days (week[0] Sunday .. week[6]
	 * Saturday, UTC), scheduled again (status 0) for the next of those days.
	 */
	static void record(RecordingInfo e, long now, List<RecordingInfo> files, Map<RecordingInfo, RecordingInfo> writing, AtomicInteger fileNumbers) {
		long start = e.start.getTime(), end = start + e.duration * 1000;
		if (e.status == 0 && start <= now) {
			RecordingInfo file = copy(e);
			int fileNumber = fileNumbers.getAndIncrement();
			file.id = String.valueOf(fileNumber);
			file.filename = "rec_" + fileNumber + ".ts";
			file.recStart = e.start;
			file.recEnd = e.start;
			files.add(file);
			writing.put(e, file);
			e.status = 2;
		}
		RecordingInfo file = writing.get(e);
		if (e.status != 2 || file == null) return;
		file.recEnd = new Date(Math.min(now, end));
		if (now < end) return;
		writing.remove(e);
		e.status = 1;
		file.status = 1;
		GregorianCalendar next = new GregorianCalendar(TimeZone.getTimeZone("GMT"));
		next.setTimeInMillis(start);
		for (int day = 1; day <= 7 && e.week != null && e.week.length >= 7; day++) {
			next.add(Calendar.DAY_OF_MONTH, 1);
			if (e.week[next.get(Calendar.DAY_OF_WEEK) - 1] == 1) {
				e.start = next.getTime();
				e.status = 0;
				record(e, now, files, writing, fileNumbers);
				return;
			}
		}
	}

	private boolean recordingNow() {
		updateRecordings();
		return !writing.isEmpty();
	}

	@Implementation
	protected synchronized RecordingInfo[] ndkListRecordingFile(int engineObject) {
		updateRecordings();
		RecordingInfo[] list = new RecordingInfo[recordedFiles.size()];
		for (int i = 0; i < list.length; i++) list[i] = copy(recordedFiles.get(i));
		return list;
	}

	/** Deletes events: -20813 when one is not on the box, -20814 when one is being recorded; else all go. */
	static int deleteRecordingEvents(List<RecordingInfo> events, List<String> ids) {
		List<RecordingInfo> gone = new ArrayList<>();
		for (String id : ids) {
			RecordingInfo e = null;
			for (RecordingInfo r : events) if (r.id.equals(id)) e = r;
			if (e == null) return -20813;
			if (e.status == 2) return -20814;
			gone.add(e);
		}
		events.removeAll(gone);
		return 0;
	}

	/** Sends the events to delete to the box; it answers with 1004 for BRE_SET_DELETE_MULTIPLE_RECORDING_EVENT (1042). */
	@Implementation
	protected synchronized boolean ndkDeleteMultipleRecordingEvent(int engineObject, RecordingInfo[] events) {
		updateRecordings();
		List<String> ids = new ArrayList<>();
		for (RecordingInfo e : events) ids.add(e.id);
		event(1004, connected ? deleteRecordingEvents(recordingEvents, ids) : -1, BREngine.BRE_SET_DELETE_MULTIPLE_RECORDING_EVENT);
		return true;
	}

	/** Readies a recorded file for the next play; the box answers with 1004 for BRE_SET_PLAY_RECORDING_EVENT (1033). */
	@Implementation
	protected synchronized boolean ndkPlayRecordingEvent(int engineObject, RecordingInfo file) {
		updateRecordings();
		fileToPlay = recordedFile(file.filename);
		event(1004, fileToPlay != null ? 0 : -20813, BREngine.BRE_SET_PLAY_RECORDING_EVENT);
		return fileToPlay != null;
	}

	private RecordingInfo recordedFile(String filename) {
		for (RecordingInfo f : recordedFiles) if (f.filename.equals(filename)) return f;
		return null;
	}

	/** Plays the recorded file: data comes in, the decoder starts the video of its service (audio for a radio recording). */
	private int playRecordedFile() {
		Broadcast.Service s = air().service(fileToPlay.frequency, fileToPlay.programNumber);
		boolean hd = s != null && s.hd, radio = fileToPlay.metadata != null && fileToPlay.metadata.split("\n").length > 1
				&& fileToPlay.metadata.split("\n")[1].equals("audio");
		playing = true;
		event(1002, 1, 0);
		if (radio) {
			event(1201, 0, 0);
		} else {
			event(1200, hd ? 1920 : 720, hd ? 1080 : 576);
			if (hasVideoView) event(1205, 0, 0);
			event(1203, 0, 0);
		}
		return BREngine.BRE_RET_SUCCESS;
	}

	/** SET params of this job, each answered with 1004 (-1 when no box is connected). */
	private void setParam15(int param, byte[] value) {
		int result;
		switch (param) {
		case BREngine.RCV_SET_TIME:
			boxTimeSet = le32(value) * 1000L;
			boxTimeSetAt = SystemClock.uptimeMillis();
			return;
		case BREngine.BRE_SET_DELETE_RECORDING_EVENT:
			updateRecordings();
			result = deleteRecordingEvents(recordingEvents, java.util.Collections.singletonList(new String(value, StandardCharsets.UTF_8)));
			break;
		case BREngine.BRE_SET_STOP_RECORDING: // the event being recorded stops (by the user) with what is recorded so far
			updateRecordings();
			result = writing.isEmpty() ? -1 : 0;
			for (Map.Entry<RecordingInfo, RecordingInfo> w : writing.entrySet()) {
				w.getKey().status = -20318;
				w.getValue().status = -20318;
			}
			writing.clear();
			break;
		case BREngine.BRE_SET_DELETE_RECORDING_FILE: // a file being recorded stays
			updateRecordings();
			RecordingInfo file = recordedFile(new String(value, StandardCharsets.UTF_8));
			result = file == null ? -20813 : writing.containsValue(file) ? -20814 : 0;
			if (result == 0) recordedFiles.remove(file);
			break;
		case BREngine.BRE_SET_SEEK_RECORDING_FILE:
		case BREngine.BRE_SET_PAUSE_RECORDING_FILE:
		case BREngine.BRE_SET_RESUME_RECORDING_FILE:
		case BREngine.BRE_SET_RECORDING_FILE_POSITION:
			result = fileToPlay != null || param == BREngine.BRE_SET_RECORDING_FILE_POSITION ? 0 : -1;
			break;
		case BREngine.BRE_SET_REFRESH_RECORDING_EVENT:
		case BREngine.BRE_SET_REFRESH_RECORDING_FILE:
			result = 0;
			break;
		case BREngine.RCV_SET_SDCARD_FORMAT: // formatting takes FORMAT_MILLIS; RCV_GET_SDCARD_FORMAT_STATUS tells how it goes
			formatFailed = card() == 0;
			formatDoneAt = formatFailed ? -1 : SystemClock.uptimeMillis() + FORMAT_MILLIS;
			result = formatFailed ? -1 : 0;
			break;
		default:
			return;
		}
		event(1004, connected ? result : -1, param);
	}

	/** Once the format is done, the card is empty (a recording under way goes on into a file no longer listed). */
	private void finishFormat() {
		if (formatDoneAt < 0 || SystemClock.uptimeMillis() < formatDoneAt) return;
		formatDoneAt = -1;
		recordedFiles.clear();
	}

	/** 1 while formatting, 0 when done (or none asked for), -1 when it failed. */
	private int formatStatus() {
		finishFormat();
		return formatFailed ? -1 : formatDoneAt >= 0 ? 1 : 0;
	}

	/** The share (%) of the card the recorded files leave free, each taking its length at its service's bitrate. */
	private Integer diskFreeRatio() {
		if (card() == 0) return null;
		updateRecordings();
		long usedBits = 0;
		for (RecordingInfo f : recordedFiles) {
			Broadcast.Service s = air().service(f.frequency, f.programNumber);
			usedBits += (f.recEnd.getTime() - f.recStart.getTime()) * (s == null ? 4000 : bitrateKbps(s));
		}
		return (int) Math.max(0, 100 - usedBits * 100 / 8 / 1024 / 1024 / card());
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
