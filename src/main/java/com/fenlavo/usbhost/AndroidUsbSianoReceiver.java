/*
 * Drives a USB broadcast tuner from Android. One worker thread, mainLoop, connects when asked,
 * reads response packets from the buffered USB input and dispatches each by type to an onReceive
 * handler. It writes at most one queued CommandPacket per pass. Public calls such as connect,
 * tune, setFilterList, stop and disconnect mostly set TStatus flags and add packets to
 * listCommand. Multi-step work such as the microcode download, PID and filter changes and tune
 * retries moves one step per device response, using sequence counters. initialize must run first,
 * since it creates usbReceiver and starts the thread that finalize later stops.
 */
package com.fenlavo.usbhost;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.fenlavo.brengine.ParamList;
import com.fenlavo.io.ByteReader;
import com.fenlavo.protocol.siano.CommandPacket;
import com.fenlavo.transport.AbstractReceiver;
import com.fenlavo.util.ByteUtil;
import com.fenlavo.util.Log;

import java.io.ByteArrayInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class AndroidUsbSianoReceiver implements AbstractReceiver {
	final static String TAG = "AndroidUsbSianoReceiver";

	/**
	 * Parameter ids for getParam; each selects one case of its switch, and any other id makes
	 * getParam return false.
	 */
	public static final int GET_TUNE_STRING = 0;
	public static final int GET_FIRMWARE_VERSION = 1;
	public static final int GET_HARDWARE_VERSION = 2;
	public static final int GET_SIGNAL_STRENGTH = 3;
	public static final int GET_HAS_BATTERY = 4;
	public static final int GET_FIC_DATA = 2500;
	public static final int GET_FIC_DATA_SIZE = 2501;

	public static final int GET_CAS_SERIAL_NUMBER = 1506;

	public static final int GET_HW_INBANDPOWER = 3000;
	public static final int GET_HW_SNR = 3001;
	public static final int GET_HW_BER = 3002;

	/**
	 * Band-switch GPIO pin and levels, non-final because isUseVHFSelector rewrites all three for
	 * the board it detects, so they hold whatever the last board check set.
	 */
	public static int GPIO_SELECT_VHF_UHF=8;	// GLAD board 8	// ATSC-MH 4
	public static int GPIO_SET_VHF=1; 			// GLAD board 1	// ATSC-MH 1
	public static int GPIO_SET_UHF=0; 			// GLAD board 0	// ATSC-MH 0

	/**
	 * Out-parameter holder: getParam and its helpers write the number of bytes placed in the
	 * caller's buffer into value, since a plain int argument cannot be changed by the callee.
	 */
	public class MutableInteger {
		public int value;

		public MutableInteger(int i) {
			value = i;
		}

		public int intValue() {
			return value;
		}
	}

	/**
	 * bIsTryTo flags mark a request still waiting on the device, bIs flags mark a state the device
	 * has confirmed; getStatus copies every field into a caller's instance.
	 */
	public class TStatus {
		public boolean bIsTryToConnect;
		public boolean bIsTryToDisconnect;
		public boolean bIsTryToTune;
		public boolean bIsTryToReceive;
		public boolean bIsTryToStop;

		public boolean bIsConnected;
		public boolean bIsTuned;
		public boolean bIsInReceive;

		public byte signalPowerLevel;
		public byte batteryPowerLevel;
	};

	protected Context applicationContext;
	protected int nativeHandle;
	protected String firmwareVersion;
	protected String hardwareVersion;
	protected String deviceName;
	protected String serialNumber;
	protected String tuneString; // last tune param string
	/**
	 * When true, stream data, events, signal, battery and end-of-stream go to the ndk native
	 * methods; setNativeMode can switch to the Handler and buffer or stream path.
	 */
	protected boolean nativeMode = true;
	protected Handler callbackHandler;
	protected ByteBuffer javaBuffer;
	protected OutputStream outputBuffer;
	private FileOutputStream fos = null;
	/**
	 * Producers on several threads add packets here; only mainLoop polls it, one packet per pass,
	 * so commands go out in queue order apart from those getCommandPacket discards.
	 */
	protected LinkedBlockingQueue<CommandPacket> listCommand = new LinkedBlockingQueue<CommandPacket>();
	protected UsbReceiver usbReceiver;
	/**
	 * finalize clears loopRun and then waits until the loop's finally block sets loopTerminated;
	 * it starts true so finalize returns after one sleep when no loop was ever started.
	 */
	protected boolean loopRun;
	protected boolean loopTerminated = true;
	/**
	 * Body of the worker thread. Each pass connects if requested, then handles every packet
	 * already received before sending at most one command, so responses are processed before the
	 * next request goes out.
	 */
	protected Runnable mainLoop = new Runnable() {

		@Override
		public void run() {
			// Counts consecutive 10 ms idle sleeps; any received packet resets it, and reaching
			// 100 (about a second) only writes a log line.
			int nullCount = 0;
			Log.i(TAG, "mainLoop started threadid="
					+ Thread.currentThread().getId());
			try {
			while (loopRun) {
				try {
					// A false result from connectReceiver means retry after 500 ms on a later
					// pass; an exception ends the attempt, clears the request and pushes event
					// 1000 with 1, 2.
					if (status.bIsTryToConnect && !usbConnected) {
						try {
							if (connectReceiver()) {
								// The streams must exist before usbConnected is set, because
								// everything after this block reads usbIn and writes usbOut.
								initializeIO();
								usbConnected = true;
								Log.i(TAG,"adding get version packet to queue");
								// The version query opens the handshake; its response decides
								// between downloading microcode, sending init, or completing the
								// connection (see onReceiveGetVersion).
								addCommandPacket(CommandPacket
										.createGetVersionPacket());
							} else {
								Thread.sleep(500);
							}
						} catch (Exception e) {
							Log.i(TAG,
									"usbReciever is null, this means no device connected");
							status.bIsTryToConnect = false;
							pushEvent(1000, 1, 2);
						}
					}

					// Nothing can be read or sent until connected; the short sleep keeps the loop
					// from spinning.
					if (!usbConnected) {
						Thread.sleep(10);
						continue;
					}

					CommandPacket recvPacket = readCommandPacket();
					// This do-while repeats only through the continue after a received packet, so
					// it drains every buffered packet; the break at its end closes the pass.
					do { // receive loop, then at most one command is sent
						CommandPacket sendPacket = null;
						byte[] sendBytes = null;
						// A command is taken only when nothing was received this round and the
						// device has not locked the interface; while interfaceLock is set,
						// commands wait in the queue.
						if (recvPacket == null && !interfaceLock) {
							sendPacket = getCommandPacket();
							if (sendPacket != null) {
								sendBytes = sendPacket.toByteArray();
							}
						}

						// Single-pass do-while used as a switch: the first matching type test
						// handles the packet and breaks, and a packet matching none falls to the
						// unknown-type log at the end.
						do {
							if (recvPacket == null) {
								break;
							}

							if (recvPacket.isDabChannel()) {
								onReceiveDabChannel(recvPacket);
								break;
							}

							if (recvPacket.isInitDeviceResponse()) {
								onReceiveInitDevice(recvPacket);
								break;
							}

							if (recvPacket.isDataDownloadResponse()) {
								onReceiveDataDownload(recvPacket);
								break;
							}

							if (recvPacket.isDataValidityResponse()) {
								onReceiveDataValidity(recvPacket);
								break;
							}

							if (recvPacket.isSWDownloadTriggerResponse()) {
								onReceiveSWDownloadTrigger(recvPacket);
								break;
							}

							if (recvPacket.isRFTuneResponse()) {
								onReceiveRFTune(recvPacket);
								break;
							}

							if (recvPacket.isAddPidResponse()) {
								onReceiveAddPid(recvPacket);
								break;
							}

							if (recvPacket.isRemovePidResponse()) {
								onReceiveRemovePid(recvPacket);
								break;
							}

							// Per-slice indications are ignored here and also skip the 10 ms sleep
							// after handling.
							if (recvPacket.isHOPerSliceInd()) {
								break;
							}

							// The first 32-bit little-endian word is skipped and the second
							// becomes inbandPower.
							if (recvPacket.isHOInbandPower()) {
								ByteArrayInputStream bin = new ByteArrayInputStream(
										recvPacket.payload,
										recvPacket.payloadOffset,
										recvPacket.payloadLength);
								ByteReader r = new ByteReader(bin);
								r.readInt32LE();
								inbandPower = (int) r.readInt32LE();
								break;
							}

							if (recvPacket.isGetStatisticResponse()) {
								onReceiveGetStatistic(recvPacket);
								break;
							}

							if (recvPacket.isSignalDetected()) {
								onReceiveSignalDetected(recvPacket);
								break;
							}

							if (recvPacket.isNoSignalResponse()) {
								onReceiveNoSignal(recvPacket);
								break;
							}

							if (recvPacket.isGetVersionResponse()) {
								onReceiveGetVersion(recvPacket);
								break;
							}

							if (recvPacket.isGpioConfigResponse()) {
								onReceiveGpioConfig(recvPacket);
								break;
							}

							if (recvPacket.isGpioGetLevelPacket()) {
								onReceiveGpioGetLevel(recvPacket);
								break;
							}

							if (recvPacket.isGpioSetLevelPacket()) {
								onReceiveGpioSetLevel(recvPacket);
								break;
							}

							// Lock and unlock packets toggle interfaceLock, which gates sending
							// queued commands at the top of the receive loop.
							if (recvPacket.isInterfaceLock()) {
								interfaceLock = true;
								break;
							}

							if(recvPacket.isInterfaceUnlock()) {
								interfaceLock = false;
								break;
							}

							if (recvPacket.isStartEnsembleResponse()) {
								onReceiveStartEnsemble(recvPacket);
								break;
							}

							if (recvPacket.isAddIpFilterResponse()) {
								onReceiveAddIpFilter(recvPacket);
								break;
							}

							if (recvPacket.isRemoveIpFilterResponse()) {
								onReceiveRemoveIpFilter(recvPacket);
								break;
							}

							if (recvPacket.isRemoveAllIpFilterResponse()) {
								onReceiveRemoveAllIpFilter(recvPacket);
								break;
							}

							if (recvPacket.isGetIpFilterListResponse()) {
								onReceiverGetIpFilterListResponse(recvPacket);
								break;
							}

							if (recvPacket.isFastInformationChannelResponse()) {
								onReceiveFastInformationChannel(recvPacket);
								break;
							}

							if (recvPacket.isDataMessage()) {
								onReceiveDataMessage(recvPacket);
								break;
							}

							if (recvPacket.isSetAllIpResponse()) {
								onReceiveSetAllIpResponse(recvPacket);
								break;
							}

							if (recvPacket.isSetOutputModeResponse()) {
								Log.i(TAG, "OutputMode Response "
										+ recvPacket.getReturnCode());
								break;
							}

							if (recvPacket.isCmmbStartServiceResponse()) {
								onReceiveCmmbStartServiceResponse(recvPacket);
								break;
							}

							if (recvPacket.isCmmbStopServiceResponse()) {
								onReceiveCmmbStopServiceResponse(recvPacket);
								break;
							}

							if (recvPacket.isCmmbSetAutoOutputTs0Response()) {
								Log.i(TAG,
										"CMMB SetAutoOutputTs0Response "
												+ recvPacket
														.getReturnCode());
								break;
							}

							if (recvPacket.isCmmbStartControlInfoResponse()) {
								Log.i(TAG,
										"CMMB StartControlInfoResponse "
												+ recvPacket
														.getReturnCode());
								break;
							}

							if (recvPacket.isSmartCardInitRespone()) {
								onReceiveSmartCardInitResponse(recvPacket);
								break;
							}

							if (recvPacket.isCmmbSmdSnResponse()) {
								onReceiveCmmbSmdSnResponse(recvPacket);
								break;
							}

							if (recvPacket.isSmartCardReadIndicator()) {
								Log.w(TAG,
										"SmartCardRead packetLength="
												+ recvPacket.packetLength);
								// Logs the return code and then payloadLength-4 single byte
								// values, e.g. a 12-byte payload logs one code and 8 numbers.
								String str = "SMD READ: ";
								ByteArrayInputStream bin = new ByteArrayInputStream(
										recvPacket.payload,
										recvPacket.payloadOffset,
										recvPacket.payloadLength);
								ByteReader r = new ByteReader(bin);

								try {
									int retcode = (int)r.readInt32LE();
									str = str + " ("+ retcode +") ";
									
									for(int i=0; i<recvPacket.payloadLength-4; i++) {
										int b = r.read();
										str = str + b + " ";
									}
								} catch (IOException e) {
									e.printStackTrace();
								}
								
								Log.i(TAG, str);
								break;
							}

							if (recvPacket.isHostNotificationIndicator()) {
								Log.i(TAG, "Host Notification code "
										+ recvPacket.getReturnCode());
								break;
							}

							// The return code chooses the event: 1 pushes 1011, 7 pushes 1010,
							// others only log, and 200 is not even logged.
							if (recvPacket.isCmmbCAServiceIndicator()) {
								int ret = recvPacket.getReturnCode();
								if (ret != 200) {
									Log.i(TAG,
											"CMMB CMMB CA Service IND "
													+ ret
													+ ", serviceId="
													+ recvPacket
															.getLE32Data(1));
								}
								if (ret == 1) {
									pushEvent(1011, 0, 0);
								} else if (ret == 7) {
									pushEvent(1010, 0, 0);
								}
								break;
							}

							// A return code is read only when the payload holds at least four
							// bytes to read it from.
							if (recvPacket.payloadLength >= 4) {
								int ret = recvPacket.getReturnCode();
								Log.i(TAG,
										"Received unknown packet type="
												+ recvPacket.packetType
												+ ", length="
												+ recvPacket.packetLength
												+ ", ret=" + ret);
							} else {
								Log.i(TAG,
										"Received unknown packet type="
												+ recvPacket.packetType
												+ ", length="
												+ recvPacket.packetLength);
							}
							
							break;
						} while (true);

						// After a handled packet, the loop sleeps 10 ms unless the packet was
						// download, DAB channel or per-slice data, so back-to-back chunks and
						// stream data are handled without delay. The loop then recycles the buffer
						// and reads the next packet.
						if (recvPacket != null) {
							if (!recvPacket.isDataDownloadResponse()
									&& !recvPacket.isDabChannel()
									&& !recvPacket.isHOPerSliceInd()) {
								Thread.sleep(10);
							}
							nullCount = 0;
							// Must follow handling, because it hands the packet's buffer back to
							// usbIn for reuse; recvPacket is replaced right after.
							releaseCommandPacket(recvPacket);
							recvPacket = readCommandPacket();
							continue;
						}

						// Reached only when nothing was received: write the chosen command, or
						// sleep 10 ms when none was available.
						if (sendPacket != null) {
							try {
								writeOutput(sendBytes);
							} catch (IOException e) {
								// A failed write ends the connection only for packet type 668
								// (event 1000 with 1, 4); other failed commands are not requeued.
								if (sendPacket.packetType == 668) {
									status.bIsConnected = false;
									status.bIsTryToConnect = false;
									pushEvent(1000, 1, 4);
								}
							}
						} else {
							Thread.sleep(10);
							nullCount++;
							if (nullCount == 100) {
								Log.i(TAG, "1sec no data timer");
								nullCount = 0;
							}
						}
						break;
					} while (true);
				} catch (IOException e) {
					e.printStackTrace();
				} catch (InterruptedException e) {
					e.printStackTrace();
				}

			}

			// Buffering stops once the loop ends; the finally sets loopTerminated even if an
			// unchecked exception escaped, so the wait in finalize ends.
			finalizeIO();
			Log.i(TAG, "mainLoop exited");
			} finally {
				loopTerminated = true;
			}
		}

	};

	/**
	 * Raw resource id of the microcode, taken from the connect string and opened through
	 * applicationContext in onReceiveInitDevice.
	 */
	protected int microcodeResId;

	protected int microcodeAddress;
	protected byte[] microcodeData;
	/**
	 * Index of the next 240-byte chunk; above 1 it makes onReceiveInitDevice complete the
	 * connection instead of starting a download, which is why the "Mer" version sets it to 99.
	 */
	protected int microcodeSequence;
	protected int microcodePacketSize;

	protected int programNumber;
	/**
	 * Set by connect: 1 for "oneseg", 3 for "atsc-mh", 5 for "cmmb" and 2 for any other string;
	 * most branches in this class test it.
	 */
	protected int standard;

	/**
	 * Eleven PIDs that are never added or removed on the device; the add and remove helpers step
	 * over them.
	 */
	protected static int[] presetPIDs = { 0, 1, 2, 16, 17, 18, 19, 20, 22, 30, 31 };
	/**
	 * PIDs added on the device, filled from slot 0 up to currentPidCount, with -1 marking a free
	 * or removed slot; capacity is fixed at 32.
	 */
	protected int[] totalPidList = new int[32];
	protected int currentPidCount = 0;
	/**
	 * Copy of the requested list; pidSequence indexes its next entry to add, pidRemoveSequence the
	 * next totalPidList slot to remove.
	 */
	protected int[] pidList;
	protected int pidSequence;
	protected int pidRemoveSequence;
	/**
	 * Set by the detach callback and never cleared in this class; afterwards connect refuses and
	 * stop only clears flags.
	 */
	protected boolean deviceDetached;

	public TStatus status = new TStatus();
	protected boolean usbConnected = false;
	/**
	 * Time in ms of the last command handed out by getCommandPacket; 0 means none yet, which
	 * exempts the first type 653 packet from the 600 ms rule.
	 */
	private long lastSentTime;

	// retries setPIDListToReceive while a previous request is still running
	private Handler delayedCommandHandler = new Handler();
	private int[] delayedPidList;
	/**
	 * Each pending retry reads delayedPidList when it runs, so every retry queued while busy uses
	 * the most recently stored list.
	 */
	private Runnable delayedSetPIDList = new Runnable() {
		public void run() {
			setPIDListToReceive(delayedPidList);
		}
	};

	/**
	 * Requested IP addresses for atsc-mh or service ids for CMMB; filterAddSequence counts entries
	 * already sent for adding, filterRemoveSequence counts services already stopped.
	 */
	protected int[] filterList;
	protected int filterAddSequence;
	protected int filterRemoveSequence;
	protected int bandwidth;
	protected int frequency;
	protected int ensemble;
	/**
	 * Set to 3 by each tune; each failed tune response or no-signal report resends the tune while
	 * it is above zero, so at most three resends.
	 */
	protected int tuneRetryCounter;
	/**
	 * FIC bytes captured after tuning; null until the first FIC response and reset by every
	 * connected tune.
	 */
	protected byte[] fic;
	/**
	 * Started CMMB services; the methods here that touch it synchronize on the list itself.
	 */
	protected List<CmmbServiceInfo> serviceInfoList = new ArrayList<CmmbServiceInfo>();

	protected boolean bIsTryToSetPID;
	protected boolean bIsTryToSetFilter;
	/**
	 * Band the switch reports, updated only by GPIO get-level responses, where level 0 means not
	 * VHF.
	 */
	protected boolean isVHF;

	/**
	 * Does no USB work; cmmbSmdSerialNumber starts empty, which the CMMB serial timer reads as not
	 * yet known.
	 */
	public AndroidUsbSianoReceiver() {
		Log.i(TAG, "created - AndroidUsbSiano");
		deviceDetached = false;
        isVHF = false;
		interfaceLock = false;
		cmmbSmdSerialNumber = "";
	}

	protected boolean isPresetPID(int pid) {
		for (int i = 0; i < presetPIDs.length; i++) {
			if (pid == presetPIDs[i]) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Scans all 32 slots, not just the first currentPidCount, and free slots hold -1.
	 */
	protected boolean isAlreadyAddedPID(int pid) {
		for (int j = 0; j < totalPidList.length; j++) {
			if (pid == totalPidList[j]) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Returns true for boards with a band switch and, as a side effect, sets the three GPIO
	 * statics: pin 8 for vendor 4712 with product 772, pin 4 for the three other pairs. vendorId
	 * and productId are decimal and are set in onConnectCompleted, so before that they are 0 and
	 * this returns false.
	 */
	protected boolean isUseVHFSelector() {
		if((vendorId == 4712) && (productId == 772)) {
			GPIO_SELECT_VHF_UHF = 8;
			GPIO_SET_VHF = 1;
			GPIO_SET_UHF = 0;
			Log.i(TAG, "Select VHF/UHF for GLAD\n");
		}
		else if(((vendorId == 6271) && (productId == 768)) || ((vendorId == 6271) && (productId == 1536))|| ((vendorId == 4712) && (productId == 779))) {
			GPIO_SELECT_VHF_UHF = 4;
			GPIO_SET_VHF = 1;
			GPIO_SET_UHF = 0;
			Log.i(TAG, "Select VHF/UHF for ATSC-MH");
		} else {
			return false;
		}
		return true;
	}

	/**
	 * An inner TStatus needs an enclosing instance, so callers obtain one here to pass to
	 * getStatus.
	 */
	public TStatus getNewStatus() {
		return new TStatus();
	}

	/**
	 * Builds the USB receiver with its accepted vendor and product pairs, keeps the Context for
	 * loading resources, registers attach and detach callbacks and starts mainLoop. It returns
	 * false when context is not an Android Context or usbReceiver.initialize fails, and the thread
	 * starts only on success.
	 */
	public boolean initialize(Object context) {
		boolean ret = false;

		// Reset so the next connection runs the download handshake from the start.
		microcodeSequence = 0;
		bIsTryToSetPID = false;
		lastSentTime = 0;

		usbReceiver = new UsbReceiver(0x187f, 0x0600);

		// add product ids
		usbReceiver.addProduct(0x187f, 0x0201);
		usbReceiver.addProduct(0x1268, 0x0303);
		usbReceiver.addProduct(0x1268, 0x0304);
		usbReceiver.addProduct(0x1268, 0x0306);
		usbReceiver.addProduct(0x1268, 0x0307);
		usbReceiver.addProduct(0x1268, 0x0308);
		usbReceiver.addProduct(0x1268, 0x030a);
		usbReceiver.addProduct(0x187f, 0x0300);
		usbReceiver.addProduct(0x1268, 0x030b);
		usbReceiver.addProduct(0x187f, 0x0302);
		usbReceiver.addProduct(0x1268, 0x0809);

		// Checked after the product list is built, so a bad context still leaves usbReceiver
		// created but no thread running.
		if (context instanceof android.content.Context) {
			applicationContext = (Context) context;
		} else {
			Log.e(TAG, "parameter of initialize is not a context");
			return false;
		}

		if (usbReceiver.initialize((android.content.Context) context)) {
			// add device events
			usbReceiver.setDeviceEvent(new DeviceEvent() {

				// Keeps repeated detach callbacks from sending more than one detach event and
				// end-of-stream; an attach clears it.
				boolean alreadyDetached = false;

				@Override
				public void onDeviceAttach() {
					alreadyDetached = false;
					pushEvent(1005, 1, 0);
				}

				@Override
				public void onDeviceDetach() {
					if (!alreadyDetached) {
						pushEvent(1005, 2, 0);
						setEndOfStream(true);

						finalizeIO();
						alreadyDetached = true;
					}

					deviceDetached = true;
				}

			});

			// Set before the thread starts, so finalize sees loopTerminated false until the loop
			// really ends.
			loopRun = true;
			loopTerminated = false;
			new Thread(mainLoop).start();

			ret = true;
		}

		return ret;
	}

	/**
	 * Disconnects if connected, then stops mainLoop and polls every 10 ms until it reports
	 * termination; the int argument is not used.
	 */
	public boolean finalize(int something) {
		if (status.bIsConnected) {
			disconnect();
		}
		loopRun = false;
		while (true) {
			try {
				Thread.sleep(10);
				if (loopTerminated) {
					break;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return true;
	}

	/**
	 * Does not touch USB: it parses standard and microcodeResId and sets bIsTryToConnect, which
	 * mainLoop acts on. Returns false when detached, already connected or connecting, or when the
	 * resource id is missing or empty.
	 */
	public boolean connect(String connectParam) {
		Log.i(TAG, "connect with " + connectParam);

		if(deviceDetached) {
			Log.w(TAG, "Device is detached");
			return false;
		}
		if (status.bIsConnected) {
			Log.w(TAG, "connect method called, but already connected");
			return false;
		}

		if (status.bIsTryToConnect) {
			Log.w(TAG, "connect method called, but already trying to connect");
			return false;
		}
		ParamList paramList = new ParamList();

		paramList.assign(connectParam);

		String standardStr = paramList.getString("standard");
		if (standardStr.contains("oneseg")) {
			standard = 1;
			// CommandPacket.standard is static, so the choice applies to every packet built
			// afterwards.
			CommandPacket.standard = 1;
		} else if (standardStr.contains("atsc-mh")) {
				standard = 3;
				CommandPacket.standard = 3;
		} else if(standardStr.contains("cmmb")) {
				standard = 5;
				CommandPacket.standard = 5;
		} else {
				standard = 2;
				CommandPacket.standard = 2;
		}

		String microcodeResIdStr = paramList.getString("microcodeResId");
		if (microcodeResIdStr == null || microcodeResIdStr.isEmpty()) {
			Log.e(TAG, "microcodeResId is not specified in connection string.");
			return false;
		}

		microcodeResId = Integer.parseInt(microcodeResIdStr);

		// Cleared so mainLoop calls connectReceiver again.
		usbConnected = false;
		status.bIsTryToConnect = true;

		return true;

	}

	/**
	 * Queues a zero tune and waits up to 100 times 10 ms for the queue to empty, so the tune can
	 * be sent before USB goes down. It then replaces the statistics executor and disconnects; when
	 * not connected it returns true at once.
	 */
	public boolean disconnect() {
		if (!status.bIsConnected) {
			return true;
		}

		Log.i(TAG, "Tune zero in disconnect");
		tuneZero();
		int cnt = 0;
		while(!listCommand.isEmpty()) {
			try {
				Thread.sleep(10);
				cnt++;
			 } catch (InterruptedException e) {
				 e.printStackTrace();
				 Log.e(TAG, "Thread interrupted while tune zero processing in Disconnect");
			 }
		
			if(cnt >= 100) {
				 break;
			}
		}

		sesStatistic.shutdown();
		// a shut down executor cannot schedule again on the next connect
		sesStatistic = Executors.newScheduledThreadPool(1);
		status.bIsTryToDisconnect = false;
		status.bIsConnected = false;
		Log.i(TAG, "usbReceiver disconnect");
		usbReceiver.disconnect();

		return true;
	}

	/**
	 * Parses frequency, bandwidth and, per standard, an ensemble or program number, then, only
	 * when connected, queues a band-switch command or the RF tune. A null string reuses the last
	 * tune string; a non-numeric frequency returns false; when not connected it still returns true
	 * with nothing sent.
	 */
	public boolean tune(String tuneParamString) {
		if (tuneParamString == null) {
			Log.w(TAG, "tuneStr is null");
			tuneParamString = tuneString;
			if(tuneParamString == null) {
				return false;
			}
		}
		
		ParamList paramList;

		// Cancels any pending PID-list retry and clears the busy flag, so a retry meant for the
		// previous channel cannot run after this tune.
		bIsTryToSetPID = false;
		this.delayedCommandHandler.removeCallbacksAndMessages(null);

		paramList = new ParamList();
		Log.i(TAG, "tune with " + tuneParamString);
		
		paramList.assign(tuneParamString);
		
		String freString = paramList.getString("frequency");
		try{
			frequency = Integer.parseInt(freString);
		} catch(java.lang.NumberFormatException e) {
			Log.i(TAG, "frequency parameter is not a number");
			return false; // error
		}
		
		String bandString = paramList.getString("bandwidth");
		// Per-standard default, kept only when the bandwidth parameter is missing or not a number:
		// 6 MHz for standards 1 and 3, 8 MHz otherwise.
		if(standard == 1) {
			bandwidth = 6000000;
		} else if(standard == 2) {
			bandwidth = 8000000;
		} else if(standard == 3) {
			bandwidth = 6000000;
		} else {
			bandwidth = 8000000;							// CMMB
		}

		try{
			bandwidth = Integer.parseInt(bandString);
		} catch(java.lang.NumberFormatException e) {
			Log.i(TAG, "bandwidth parameter is not a number, use " + bandwidth);
		}

		// ensembleService carries the ensemble in its upper 16 bits, e.g. 196609 (0x30001) gives
		// 3; failing that, ensembleId is used as is, and -1 means none, so tuning later waits for
		// FIC data instead of starting an ensemble.
		if (standard == 3) {
			String ensembleIdString = paramList.getString("ensembleService");
			try {
				ensemble = Integer.parseInt(ensembleIdString);
				ensemble >>= 16;
				Log.i(TAG, "ensemble=" + ensemble);
			} catch (java.lang.NumberFormatException e) {
				ensembleIdString = paramList.getString("ensembleId");
				try {
					ensemble = Integer.parseInt(ensembleIdString);
					Log.i(TAG, "ensemble=" + ensemble);
				} catch (java.lang.NumberFormatException ex) {
					Log.i(TAG, "No ensemble in ATSC mode");
					ensemble = -1;
				}
			}
		}

		// Zero when absent, which makes the CMMB tune response complete tuning without starting a
		// service.
		if (standard == 5) {
			String programNumberString = paramList.getString("programNumber");
			try {
				programNumber = Integer.parseInt(programNumberString);
			} catch (java.lang.NumberFormatException e) {
				programNumber = 0;
			}
		}

		if (status.bIsConnected) {
			tuneRetryCounter = 3;
			status.bIsTryToTune = true;
			status.bIsTuned = false;
			
			tuneString = tuneParamString;
			
			// Drops USB input buffered for the previous channel; fic is cleared so the next FIC
			// response is captured anew.
			resetIO();
			fic = null;

			// When the target is on the other band, a GPIO set-level goes out first and
			// onReceiveGpioSetLevel queues the RF tune. E.g. 500000000 Hz with isVHF false and
			// standard 2 tunes directly, while 200000000 Hz with isVHF false switches to VHF
			// first; standard 3 always switches first.
			if(isUseVHFSelector()) {
				Log.i(TAG, "GLAD VHF selector is working");
				if (frequency >= 300000000) {

					if(isVHF || standard == 3) {
						Log.i(TAG, "Change VHF to UHF");
						addCommandPacket(CommandPacket.createGpioSetLevelPacket(GPIO_SELECT_VHF_UHF, GPIO_SET_UHF));
					} else {
						Log.i(TAG, "adding selectChannelCommand with " + frequency);
						addCommandPacket(CommandPacket.createRFTunePacket(frequency, bandwidth));
					}
				} else {
					if(isVHF && standard != 3) {
						Log.i(TAG, "adding selectChannelCommand with " + frequency);
						addCommandPacket(CommandPacket.createRFTunePacket(frequency, bandwidth));
					} else {
						Log.i(TAG, "Change UHF to VHF");
						addCommandPacket(CommandPacket.createGpioSetLevelPacket(GPIO_SELECT_VHF_UHF, GPIO_SET_VHF));
					}
				}
			} else {
				Log.i(TAG, "adding selectChannelCommand with " + frequency);
				addCommandPacket(CommandPacket.createRFTunePacket(frequency, bandwidth));
			}
		}

		// For standard 2 the PID table is wiped here even when not connected; currentPidCount is
		// reset only in onTuneCompleted or onTuneFailed.
		if (standard == 2) {
			for (int j = 0; j < totalPidList.length; j++) {
				totalPidList[j] = -1;
			}
		}

		return true;
	}

	/**
	 * Only sets a flag; onReceiveDataMessage forwards data based on bIsTuned, not on this.
	 */
	public boolean start() {
		status.bIsInReceive = true;
		return true;
	}

	/**
	 * Zeroing frequency and bandwidth makes onReceiveNoSignal ignore the no-signal report this
	 * tune produces, and onReceiveRFTune skip retries.
	 */
	public void tuneZero() {
		frequency = 0;
		bandwidth = 0;
		addCommandPacket(CommandPacket.createRFTunePacket(0, 0));
	}

	/**
	 * Undoes the channel's filters before declaring stop: standard 2 removes added PIDs one per
	 * response, standard 5 stops every started service, other standards finish at once.
	 * onStopCompleted runs here or from the last removal response, and a call while bIsTryToStop
	 * is set does nothing.
	 */
	public boolean stop() {
		bIsTryToSetPID = false;
		delayedCommandHandler.removeCallbacksAndMessages(null);
		
		if(deviceDetached) {
			status.bIsInReceive = false;
			status.bIsTuned = false;
		} else if (!status.bIsTryToStop && status.bIsConnected) {
			boolean willCompleteInternal = false;
			status.bIsTryToStop = true;

			pidRemoveSequence = 0;
			
			if (standard == 2) {
				if (removeNextPid())
					willCompleteInternal = false;
				else
					willCompleteInternal = true;
			} else if (standard == 5) {
				// With filterList null and both sequences at 0, doServiceFilterList only stops
				// services and never starts new ones.
				filterList = null;
				filterAddSequence = 0;
				filterRemoveSequence = 0;
				if (doServiceFilterList()) {
					willCompleteInternal = false;
				} else {
					willCompleteInternal = true;
				}
			} else {
				willCompleteInternal = true;
			}

			if (willCompleteInternal) {
				onStopCompleted();
			}
		}
		return true;
	}

	/**
	 * Queues an add for the first entry from pidSequence on that is neither preset nor already
	 * added, leaving pidSequence on it so onReceiveAddPid can record it; false when the list is
	 * used up. E.g. pidList {0, 256} from 0: 0 is preset, so pidSequence becomes 1 and 256 is
	 * queued.
	 */
	protected boolean addNextPid() {
		do {
			if (pidSequence < pidList.length) {
				if (!isPresetPID(pidList[pidSequence])
						&& !isAlreadyAddedPID(pidList[pidSequence])) {
					Log.i(TAG, "adding addPid with " + pidList[pidSequence]);
					addCommandPacket(CommandPacket.createAddPidPacket(pidList[pidSequence]));
					return true;
				}
				pidSequence++;
			} else {
				return false;
			}
		} while (true);

	}

	/**
	 * Runs only when pidRemoveSequence is below both 32 and currentPidCount, then steps over
	 * preset entries; the first other slot is queued for removal if it holds a PID, while a -1
	 * slot or the table end returns false.
	 */
	protected boolean removeNextPid() {
		if (pidRemoveSequence < totalPidList.length && currentPidCount > pidRemoveSequence) {
			do {
				if (!isPresetPID(totalPidList[pidRemoveSequence])) {
					if (totalPidList[pidRemoveSequence] >= 0) {
						Log.i(TAG, "Removing pid = "
								+ totalPidList[pidRemoveSequence]);
						addCommandPacket(CommandPacket.createRemovePidPacket(totalPidList[pidRemoveSequence]));
						return true;
					} else {
						return false;
					}
				}
				pidRemoveSequence++;
			} while (pidRemoveSequence < totalPidList.length);
		}
		return false;

	}

	/**
	 * Replaces the device PID set in two phases driven by responses: every added PID is removed
	 * one by one, then the new ones are added. While a request is under way the call is retried
	 * after 500 ms and returns true at once; if nothing needs removing or adding, event 1003 is
	 * pushed immediately.
	 */
	public boolean setPIDListToReceive(int[] pids) {
		if (bIsTryToSetPID) {
			Log.w(TAG, "setPIDList already under way please wait!");
			delayedPidList = pids;
			delayedCommandHandler.postDelayed(delayedSetPIDList, 500);
			return true;
		}

		String logStr = "setPIDListToReceive ";
		for (int pid : pids) {
			logStr += pid + ", ";
		}
		Log.i(TAG, logStr);

		if (!status.bIsConnected) {
			Log.w(TAG, "setPIDList called but not connected");
			return false;
		}
		bIsTryToSetPID = true;

		// A copy, so a caller changing its array cannot disturb the sequence indexes
		// mid-operation.
		pidList = pids.clone();
		pidSequence = 0;
		pidRemoveSequence = 0;
		if (!removeNextPid()) {
			if (!addNextPid()) {
				bIsTryToSetPID = false;
				pushEvent(1003, 1, 0);
				return true;
			}
		}
		return true;

	}

	/**
	 * Adds each address with one command per AddIpFilter response, and an empty list completes at
	 * once. The log shows the four bytes from ByteUtil.BE32 as signed values, so bytes above 127
	 * print negative.
	 */
	public boolean setIpFilterList(int[] ipList) {
		String logStr = "setIpFilterList ";
		byte[] stmp = new byte[4];
		for (int ip : ipList) {
			ByteUtil.BE32(stmp, 0, ip);
			logStr += stmp[0] + "." + stmp[1] + "." + stmp[2] + "." + stmp[3]
					+ ", ";
		}
		Log.i(TAG, logStr);

		if (!status.bIsConnected) {
			Log.w(TAG, "setFileList called, but not connected");
			return false;
		}
		bIsTryToSetFilter = true;
		filterList = ipList.clone();
		filterAddSequence = 0;

		// Only the first address goes out here; onReceiveAddIpFilter sends the rest.
		if (filterList.length > 0) {
			addCommandPacket(CommandPacket.createAddIpFilterPacket(filterList[filterAddSequence++]));
		} else {
			onSetFilterCompleted();
		}

		return true;

	}

	/**
	 * Duplicate ids are not merged, so the lookups below return the earliest matching entry.
	 */
	protected void addServiceHandle(int serviceId, int serviceHandle) {
		synchronized (serviceInfoList) {
			CmmbServiceInfo serviceInfo = new CmmbServiceInfo();
			serviceInfo.serviceId = serviceId;
			serviceInfo.serviceHandle = serviceHandle;
			serviceInfoList.add(serviceInfo);
		}
	}

	protected void removeServiceHandle(int serviceId) {
		synchronized (serviceInfoList) {
			for (CmmbServiceInfo info : serviceInfoList) {
				if (info.serviceId == serviceId) {
					// The break right after remove keeps the for-each iterator from advancing over
					// the changed list.
					serviceInfoList.remove(info);
					break;
				}
			}
		}
	}

	protected void removeAllServiceHandle() {
		synchronized (serviceInfoList) {
			serviceInfoList.clear();
		}
	}

	/**
	 * Returns -1 when no entry matches; getServiceIdByHandle does the same for handles.
	 */
	protected int getServiceHandleById(int serviceId) {
		synchronized (serviceInfoList) {
			for (CmmbServiceInfo info : serviceInfoList) {
				if (info.serviceId == serviceId) {
					return info.serviceHandle;
				}
			}
		}

		return -1;
	}

	protected int getServiceIdByHandle(int serviceHandle) {
		synchronized (serviceInfoList) {
			for (CmmbServiceInfo info : serviceInfoList) {
				if (info.serviceHandle == serviceHandle) {
					return info.serviceId;
				}
			}
		}

		return -1;
	}

	protected boolean in(int i, int[] ary) {
		for (int j = 0; j < ary.length; j++) {
			if (i == ary[j]) {
				return true;
			}
		}

		return false;
	}

	protected boolean in(int i, List<CmmbServiceInfo> lary) {
		for (int j = 0; j < lary.size(); j++) {
			if (i == lary.get(j).serviceId) {
				return true;
			}
		}

		return false;
	}

	/**
	 * One step of a CMMB service change: while filterAddSequence is 0 it stops recorded services
	 * in order, then starts filterList entries in order, returning false when no step is left.
	 * E.g. two running services and list {7}: stop the first, stop the second, start 7, then false
	 * after its response.
	 */
	protected boolean doServiceFilterList() {
		synchronized (serviceInfoList) {
			if (filterAddSequence == 0
					&& filterRemoveSequence < serviceInfoList.size()) {
				Log.i(TAG,
						"stop service "
								+ serviceInfoList.get(filterRemoveSequence).serviceHandle);
				addCommandPacket(CommandPacket.createCmmbStopServicePacket(
						serviceInfoList.get(filterRemoveSequence).serviceHandle));
				return true;
			} else if (filterList != null && filterAddSequence < filterList.length) {
				Log.i(TAG, "start service " + filterList[filterAddSequence]);
				addCommandPacket(CommandPacket.createCmmbStartServicePacket(filterList[filterAddSequence]));
				return true;
			}
		}

		return false;
	}

	// in CMMB, it is service id list
	public boolean setServiceFilterList(int[] serviceList) {
		Log.i(TAG, "set CMMB service filterList " + Arrays.toString(serviceList));
		bIsTryToSetFilter = true;
		filterList = serviceList.clone();
		filterAddSequence = 0;
		filterRemoveSequence = 0;

		doServiceFilterList();

		return true;
	}

	/**
	 * Routes the list by standard: PIDs for 2, IP addresses for 3, service ids for 5; other
	 * standards ignore it and return true.
	 */
	public boolean setFilterList(int[] filter) {
		if (standard == 2) {
			return setPIDListToReceive(filter);
		} else if (standard == 3) {
			return setIpFilterList(filter);
		} else if (standard == 5) {
			return setServiceFilterList(filter);
		}

		return true;
	}

	public Boolean newBoolean(boolean b) {
		return b;
	}

	public boolean setParam(int paramId, byte[] data, Boolean result) {
		return false;
	}

	/**
	 * Creates the MutableInteger that getParam expects as its param argument.
	 */
	public Object newInteger(int i) {
		return new MutableInteger(i);
	}

	/**
	 * Writes i little-endian into the first four bytes and sets retSize to 4; data shorter than 4
	 * returns false with nothing written. E.g. 300 gives bytes 44, 1, 0, 0.
	 */
	public boolean getIntParam(int i, byte[] data, MutableInteger retSize) {
		boolean ret = true;
		if (data.length >= 4) {
			data[0] = (byte) (i & 0xFF);
			data[1] = (byte) ((i & 0xFF00) >> 8);
			data[2] = (byte) ((i & 0xFF0000) >> 16);
			data[3] = (byte) ((i & 0xFF000000) >> 24);
			retSize.value = 4;
		} else {
			ret = false;
		}
		return ret;
	}

	/**
	 * Copies the string's default-charset bytes plus a 0 terminator and reports that count, e.g.
	 * "1.0.0" fills 6 bytes; data must be longer than the string length plus one, else it returns
	 * false with nothing written.
	 */
	public boolean getStringParam(String str, byte[] data, MutableInteger retSize) {
		byte[] tmpary = str.getBytes();
		boolean ret = false;
		if (data.length > str.length() + 1) {
			System.arraycopy(tmpary, 0, data, 0, tmpary.length);
			data[tmpary.length] = 0; // null
			retSize.value = tmpary.length + 1;
			ret = true;
		}
		return ret;
	}

	/**
	 * Fills data for the requested id and reports the byte count through param, a MutableInteger;
	 * unknown ids and too-small buffers return false.
	 */
	public boolean getParam(int paramId, byte[] data, Object param)
	{
		boolean ret = false;
		switch (paramId) {
		case GET_TUNE_STRING:
			ret = getStringParam(tuneString, data, (MutableInteger) param);
			break;
		case GET_FIRMWARE_VERSION:
			ret = getStringParam(cmmbSmdSerialNumber, data, (MutableInteger) param);
			break;
		case GET_HARDWARE_VERSION:
			ret = getStringParam("1.0.0", data, (MutableInteger) param);
			break;
		case GET_CAS_SERIAL_NUMBER:
			ret = getStringParam(cmmbSmdSerialNumber, data, (MutableInteger) param);
			break;
		case GET_SIGNAL_STRENGTH:
			// signal level in percent from BER, SNR and inband power
			int powerPercentage = 0;
			// Any nonzero BER caps the level at 60, above 5 at 20 and above 10 at 0; only with BER
			// 0 do SNR and inband power count. E.g. BER 0, SNR 8 and inbandPower -75 give 60.
			if (BER > 10) {
				powerPercentage = 0;
			} else if (BER > 5) {
				powerPercentage = 20;
			} else if (BER > 0) {
				powerPercentage = 60;
			} else if (SNR > 9) { // SNR > 9
				if (inbandPower < -70) {
					powerPercentage = 80;
				} else {
					powerPercentage = 100;
				}
			} else if (SNR >= 7) { // 7 <= SNR <= 9
				if (inbandPower < -70) {
					powerPercentage = 60;
				} else {
					powerPercentage = 80;
				}
			} else { // SNR < 7
				powerPercentage = 40;
			}

			ret = getIntParam(powerPercentage, data,
					(MutableInteger) param);
			break;
		case GET_HAS_BATTERY:
			ret = getIntParam(0, data, (MutableInteger) param);
			break;
		// Unlike the other cases, the size is reported through param even when the buffer is too
		// small, so a caller can retry with the right size.
		case GET_FIC_DATA:
			if (fic == null) {
				ret = false;
			} else {
				((MutableInteger) param).value = fic.length;
				if (fic.length > data.length) {
					Log.i(TAG, "Too small buffer for FIC");
					ret = false;
				} else {
					System.arraycopy(fic, 0, data, 0, fic.length);
					ret = true;
				}
			}
			break;
		case GET_FIC_DATA_SIZE:
			if (fic == null) {
				ret = getIntParam(0, data, (MutableInteger) param);
			} else {
				ret = getIntParam(fic.length, data, (MutableInteger) param);
			}
			break;
		case GET_HW_INBANDPOWER:
			ret = getIntParam(inbandPower, data, (MutableInteger) param);
			break;
		case GET_HW_SNR:
			ret = getIntParam(SNR, data, (MutableInteger) param);
			break;
		case GET_HW_BER:
			ret = getIntParam(BER, data, (MutableInteger) param);
			break;
		default:
			ret = false;
		}
		return ret;
	}

	/**
	 * Latest signal figures, overwritten by statistics and inband-power packets on the loop thread
	 * and read by getParam.
	 */
	public int inbandPower;
	public int SNR;
	public int BER;

	public boolean getStatus(TStatus targetStatus) {
		targetStatus.bIsTryToConnect = status.bIsTryToConnect;
		targetStatus.bIsTryToDisconnect = status.bIsTryToDisconnect;
		targetStatus.bIsTryToTune = status.bIsTryToTune;
		targetStatus.bIsTryToReceive = status.bIsTryToReceive;
		targetStatus.bIsTryToStop = status.bIsTryToStop;

		targetStatus.bIsConnected = status.bIsConnected;
		targetStatus.bIsTuned = status.bIsTuned;
		targetStatus.bIsInReceive = status.bIsInReceive;

		targetStatus.signalPowerLevel = status.signalPowerLevel;
		targetStatus.batteryPowerLevel = status.batteryPowerLevel;
		return true;
	}

	// event handler
	protected void onConnectCompleted() {
		status.bIsTryToConnect = false;
		status.bIsConnected = true;

		if (usbReceiver != null) {

			// Must run before isUseVHFSelector below, which decides solely on these ids.
			vendorId = usbReceiver.getVendorId();
			productId = usbReceiver.getProductId();

		}

		// GPIO selector configuration
		if(isUseVHFSelector()) {
			Log.i(TAG, "add GPIO config packet");
			// Configured, then read, so isVHF reflects the switch before the first tune.
			addCommandPacket(CommandPacket.createGpioConfigPacket(GPIO_SELECT_VHF_UHF, 1));
			addCommandPacket(CommandPacket.createGpioGetLevelPacket(GPIO_SELECT_VHF_UHF));
		}
		if (standard == 5) {		
			sesStatistic.scheduleAtFixedRate(new Runnable() {
				@Override
				public void run() {
					// The query repeats until cmmbSmdSerialNumber holds something other than the
					// initial empty string and without "Error".
					if(cmmbSmdSerialNumber == "" || cmmbSmdSerialNumber.contains("Error")) {
						Log.i(TAG, "adding GET SMD_SN");
						addCommandPacket(CommandPacket.createCmmbSmdSnPacket());
					}
				}
			}, 10, 5, TimeUnit.SECONDS);
		}
		sesStatistic.scheduleAtFixedRate(new Runnable() {
			@Override
			public void run() {
				addCommandPacket(CommandPacket.createGetStatisticPacket());
			}
		}, 1, 1, TimeUnit.SECONDS);
		
		pushEvent(1000, 2, 0);
	}

	/**
	 * Single-thread scheduler for the periodic queries; disconnect shuts it down and creates a new
	 * one.
	 */
	ScheduledExecutorService sesStatistic = Executors.newScheduledThreadPool(1);

	/**
	 * Marks tuned and pushes 1001 with 1, 0. Standard 2 gets a fresh all -1 PID table with count
	 * 0, so the next setPIDListToReceive removes nothing; CMMB queues automatic TS0 output and
	 * control-info start.
	 */
	protected void onTuneCompleted() {
		status.bIsTryToTune = false;
		status.bIsTuned = true;

		if (standard == 2) {
			currentPidCount = 0;
			totalPidList = new int[32];
			for (int j = 0; j < totalPidList.length; j++) {
				totalPidList[j] = -1;
			}
		} else if (standard == 5) {
			Log.i(TAG, "adding AUTO_OUTPUT");
			addCommandPacket(CommandPacket.createCmmbSetAutoOutputTs0Packet(true));
			Log.i(TAG, "adding control info");
			addCommandPacket(CommandPacket.createCmmbStartControlInfoPacket());
		}

		pushEvent(1001, 1, 0);
	}

	/**
	 * Reached when the resends allowed by tuneRetryCounter run out, and reports failure as 1001
	 * with 0, -603.
	 */
	protected void onTuneFailed() {
		status.bIsTryToTune = false;
		status.bIsTuned = false;

		if (standard == 2) {
			currentPidCount = 0;
			totalPidList = new int[32];
			for (int j = 0; j < totalPidList.length; j++) {
				totalPidList[j] = -1;
			}
		}

		pushEvent(1001, 0, -603);
	}

	/**
	 * Both completions push the same event, 1003 with 1, 0.
	 */
	protected void onSetPIDCompleted() {
		bIsTryToSetPID = false;
		pushEvent(1003, 1, 0);
	}

	protected void onSetFilterCompleted() {
		bIsTryToSetFilter = false;
		pushEvent(1003, 1, 0);
	}

	/**
	 * Clears every tune and receive flag, drops buffered input and pushes 1001 with 0, 0;
	 * standards 2 and 3 also queue a zero tune.
	 */
	protected void onStopCompleted() {
		status.bIsTryToTune = false;
		status.bIsTryToReceive = false;
		status.bIsTryToStop = false;
		status.bIsInReceive = false;
		status.bIsTuned = false;

		resetIO();

		pushEvent(1001, 0, 0);
		
		if (standard == 2) {
			Log.i(TAG, "Tune zero in stop");
			tuneZero();
		} else if (standard == 3){
			Log.i(TAG, "Tune zero in stop");
			tuneZero();
		}

	}

	/**
	 * Toggled by lock and unlock packets from the device; mainLoop sends nothing while it is true.
	 */
	protected boolean interfaceLock;
	/**
	 * Hex bytes separated by spaces, or "Error: 0x..." after a nonzero return code; getParam
	 * reports it for both the firmware-version and CAS-serial ids.
	 */
	protected String cmmbSmdSerialNumber;

	// usb interface
	protected int vendorId;
	protected int productId;

	/**
	 * With enable false, stream data goes to byteBuffer and events to handler; each overload
	 * clears the other sink, so only a buffer or a stream receives data.
	 */
	public void setNativeMode(boolean enable, Handler handler, ByteBuffer byteBuffer) {
		nativeMode = enable;

		callbackHandler = handler;
		javaBuffer = byteBuffer;
		outputBuffer = null;
	}

	public void setNativeMode(boolean enable, Handler handler, OutputStream outputStream) {
		nativeMode = enable;

		callbackHandler = handler;
		javaBuffer = null;
		outputBuffer = outputStream;
	}

	/**
	 * Returns the native result, or 1 on the Java path and -1 if the stream write fails;
	 * ByteBuffer.put throws BufferOverflowException when fewer than length bytes remain.
	 */
	public int pushTSData(byte[] data,int offset, int length) {
		if(nativeMode) {
			return ndkPushTSData(data, offset, length);
		} else {
			if(javaBuffer != null) {
				javaBuffer.put(data, offset, length);
			}
			if(outputBuffer != null) {
				try {
					outputBuffer.write(data, offset, length);
				} catch (IOException e) {
					e.printStackTrace();
					return -1;
				}
			}
			return 1;
		}
	}

	/**
	 * Event id and the two params become what, arg1 and arg2 of a Message; in Java mode with no
	 * handler the event is dropped but 1 is still returned.
	 */
	public int pushEvent(int eventId, int param1, int param2) {
		if(nativeMode) {
			return ndkPushEvent(eventId, param1, param2);
		} else {
			if(callbackHandler != null) {
				Message msg = new Message();
				msg.what = eventId;
				msg.arg1 = param1;
				msg.arg2 = param2;
				callbackHandler.sendMessage(msg);
			}
			return 1;
		}
	}

	/**
	 * Signal, battery and end-of-stream reach only native code; in Java mode these calls do
	 * nothing.
	 */
	public void setSignalStrength(int power) {
		if(nativeMode) {
			ndkSetSignalStrength(power);
		}
	}

	public void setBatteryLevel(int level) {
		if(nativeMode) {
			ndkSetBatteryLevel(level);
		}
	}

	public void setEndOfStream(boolean bEnd) {
		if(nativeMode) {
			ndkSetEndOfStream(bEnd);
		}
	}

	/**
	 * Native entry points; nativeMode starts true, so they are used unless setNativeMode turns it
	 * off.
	 */
	protected native int ndkPushTSData(byte[] data, int offset, int length);

	protected native int ndkPushEvent(int eventId, int param1, int param2);


	protected native void ndkSetSignalStrength(int level);

	protected native void ndkSetBatteryLevel(int level);

	protected native void ndkSetEndOfStream(boolean flag);

	///////////////////////////////////////////////////////
	// internal functions
	///////////////////////////////////////////////////////


	protected boolean addCommandPacket(CommandPacket cmd) {
		// The queue is created without a capacity, so add always succeeds and returns true, from
		// any thread.
		return listCommand.add(cmd);
	}

	/**
	 * Polls the head of the queue. A discarded 653 packet is not requeued and leaves lastSentTime
	 * unchanged. E.g. with the last send at t=1000 ms, a 653 polled at 1400 is lost, one at 1700
	 * is sent.
	 */
	protected CommandPacket getCommandPacket() {
		Date now = new Date();
		long nowTime = now.getTime();

		CommandPacket cmd = listCommand.poll();

		if (cmd == null) {
			return null;
		}

		if (cmd.packetType == 653 && lastSentTime != 0
				&& (nowTime - lastSentTime) < 600) { // packet type 653 sent
														// within 600ms of the
														// previous command is
														// dropped
			return null;
		}

		lastSentTime = nowTime;

		return cmd;
	}

	/**
	 * While microcodeSequence is 0 or 1, it starts the download. It reads three little-endian ints
	 * from the resource header (signature, length, load address) and then the body, and queues the
	 * first 240-byte chunk. Once the sequence is past 1, after the download or for the "Mer"
	 * version, it completes the connection.
	 */
	protected boolean onReceiveInitDevice(CommandPacket recvPacket) {
		Log.i(TAG, "Receiving InitDevice");

		if (microcodeSequence > 1) {
			onConnectCompleted();
		} else {
			InputStream inputStream = applicationContext.getResources()
					.openRawResource(microcodeResId);
			ByteReader reader = new ByteReader(inputStream);
			try {
				int signature = (int) reader.readInt32LE();
				int length = (int) reader.readInt32LE();
				microcodeAddress = (int) reader.readInt32LE();
				microcodeData = new byte[length];
				reader.read(microcodeData);
				Log.i(TAG, "Read microcode header signature=" + signature
						+ ", length=" + length + ", address=" + microcodeAddress);
			} catch (IOException e) {
				e.printStackTrace();
				Log.e(TAG, "Cannot read the MICROCODE from the resource");
			}

			// Sequence 1 means chunk 0 is queued; onReceiveDataDownload derives the next offset
			// from it.
			microcodeSequence = 1;
			microcodePacketSize = 240;
			addCommandPacket(CommandPacket.createDataDownloadPacket(
				microcodeAddress, microcodeData, 0, microcodePacketSize));
		}

		return true;
	}

	/**
	 * Reads three characters at absolute index 22 of the payload array, which the length check
	 * guards. "Rio" and "Nov" queue init, "Mer" also sets the sequence to 99 so init completes the
	 * connection, "Ven" queues the init variant with 1, and anything else completes the connection
	 * directly.
	 */
	protected boolean onReceiveGetVersion(CommandPacket recvPacket) {
		if (recvPacket.payloadOffset + recvPacket.payloadLength < 25
				|| recvPacket.payload.length < 25) {
			Log.w(TAG, "GET VERSION response too short, length=" + recvPacket.payloadLength);
			return false;
		}
		String verMain = new String(recvPacket.payload, 22, 3);
		Log.e(TAG, "GET VERSION = " + verMain);
		if(verMain.compareTo("Rio") == 0) {
			addCommandPacket(CommandPacket.createInitDevicePacket());
		} else if (verMain.compareTo("Nov") == 0) {
			addCommandPacket(CommandPacket.createInitDevicePacket());
		} else if (verMain.compareTo("Mer") == 0) {
			microcodeSequence = 99;
			addCommandPacket(CommandPacket.createInitDevicePacket());
		} else if (verMain.compareTo("Ven") == 0) {
			addCommandPacket(CommandPacket.createInitDevicePacket(1));
		} else {
			onConnectCompleted();
		}

		return true;
	}

	/**
	 * Each acknowledgement queues the chunk at microcodeSequence times 240. E.g. 500 bytes: chunk
	 * 0 covers 0 to 239, sequence 1 covers 240 to 479, sequence 2 sends 20 bytes at 480, and
	 * sequence 3 gets length -220, so the validity check is queued. A size that is an exact
	 * multiple of 240 ends with a zero-length chunk.
	 */
	protected boolean onReceiveDataDownload(CommandPacket recvPacket) {
		int offset = microcodeSequence * microcodePacketSize;
		int length = microcodePacketSize;

		if ((offset + microcodePacketSize) > microcodeData.length) {
			length = microcodeData.length - offset;
		}

		if (length >= 0) {
			addCommandPacket(CommandPacket.createDataDownloadPacket(
					microcodeAddress + offset, microcodeData, offset, length));
			microcodeSequence++;
		} else {
			Log.i(TAG, "Data download completed");
			addCommandPacket(CommandPacket.createDataValidityPacket(
					microcodeAddress, microcodeData.length));
		}

		return true;
	}

	/**
	 * A passed check triggers the downloaded code at its load address; the trigger response sends
	 * init again.
	 */
	protected boolean onReceiveDataValidity(CommandPacket recvPacket) {
		Log.i(TAG, "DataValidity OK");
		addCommandPacket(CommandPacket.createSWDownloadTriggerPacket(microcodeAddress));
		return true;
	}

	/**
	 * This init response finds microcodeSequence above 1, so it completes the connection.
	 */
	protected boolean onReceiveSWDownloadTrigger(CommandPacket recvPacket) {
		Log.i(TAG, "SWDownloadTrigger OK");
		addCommandPacket(CommandPacket.createInitDevicePacket());
		return true;
	}

	/**
	 * Only CMMB acts here: return code 0 starts the requested program or completes tuning, and a
	 * nonzero code resends the tune while retries remain, then fails. Other standards finish
	 * tuning from signal-detected or no-signal packets.
	 */
	protected boolean onReceiveRFTune(CommandPacket recvPacket) {
		Log.i(TAG, "Tune sent (payload "+recvPacket.payloadLength+" bytes)");

		if (standard == 5) {
			ByteArrayInputStream bin = new ByteArrayInputStream(
				recvPacket.payload, recvPacket.payloadOffset,
				recvPacket.payloadLength);
			ByteReader r = new ByteReader(bin);
			long retcode = -1;
			try {
				retcode = r.readInt32LE();
			} catch (IOException e) {
				e.printStackTrace();
			}
			Log.i(TAG, "Tune return "+String.format("0x%08x", retcode));
			// Every tune makes the service handles recorded for the previous channel stale, so
			// they are all dropped.
			removeAllServiceHandle();
			if (retcode == 0) {
				if (programNumber > 0) {
					Log.i(TAG, "Start service (CMMB) " + programNumber);
					addCommandPacket(CommandPacket.createCmmbStartServicePacket(programNumber));
				} else {
					onTuneCompleted();
				}
			} else {
				// A zero-frequency tune from tuneZero is never retried or reported as failed.
				if (frequency != 0) {
					if (tuneRetryCounter > 0) {
						tuneRetryCounter--;
						Log.i(TAG, "Tune Retry " + tuneRetryCounter);
						addCommandPacket(CommandPacket.createRFTunePacket(frequency, bandwidth));
					} else {
						onTuneFailed();
					}
				}
			}
		}

		return true;
	}

	/**
	 * Records the PID that addNextPid left pidSequence on, advances, and queues the next add or
	 * completes. It quits if the list was replaced so pidSequence is past its end, or if 32 PIDs
	 * are already recorded.
	 */
	protected boolean onReceiveAddPid(CommandPacket recvPacket) {
		if (pidSequence >= pidList.length) {
			Log.w(TAG, "PID list changed, quit the add pid");
			return false;
		}

		Log.i(TAG, "pid added " + pidList[pidSequence]);

		if (currentPidCount >= totalPidList.length) {
			Log.w(TAG, "PID cannot be added over " + totalPidList.length);
			bIsTryToSetPID = false;
			return false;
		}

		totalPidList[currentPidCount++] = pidList[pidSequence];
		pidSequence++;

		if (!addNextPid()) {
			// completed
			onSetPIDCompleted();
		}

		return true;
	}

	/**
	 * Frees the slot just removed and moves on; when nothing is left to remove it finishes a
	 * pending stop or, for a PID change, recounts leading preset slots and starts adding.
	 */
	protected boolean onReceiveRemovePid(CommandPacket recvPacket) {
		Log.i(TAG, "OnReceiveRemovePid");

		if (pidRemoveSequence >= totalPidList.length) {
			Log.w(TAG, "PID sequence changed, quit remove pid");
			return false;
		}

		// This is the slot removeNextPid queued, since preset slots were stepped over before the
		// command was sent.
		totalPidList[pidRemoveSequence] = -1;
		pidRemoveSequence++;

		if (!removeNextPid()) {
			if (status.bIsTryToStop) {
				onStopCompleted();
			} else if (bIsTryToSetPID) {

			    // skip leading preset pids
				currentPidCount = 0;
				// Non-preset slots are -1 by now, so counting stops at the first of them; e.g.
				// slots {0, 1, -1, ...} give 2, and new PIDs fill from slot 2.
				while(isPresetPID(totalPidList[currentPidCount]) && currentPidCount<totalPidList.length){
                    currentPidCount++;

                }

				Log.i(TAG, "currentPidCount is "+currentPidCount);
				if (!addNextPid()) {
					// completed
					onSetPIDCompleted();
				}
			}
		}

		return true;
	}

	/**
	 * Skips a 504-byte header and forwards the rest as stream data; e.g. a 1008-byte payload
	 * forwards 504 bytes.
	 */
	protected boolean onReceiveDabChannel(CommandPacket recvPacket) {
		if (recvPacket.payloadLength < 504) {
			Log.w(TAG, "DAB channel packet too short, length=" + recvPacket.payloadLength);
			return false;
		}
		pushTSData(recvPacket.payload, recvPacket.payloadOffset+504, recvPacket.payloadLength-504);
		return true;
	}

	/**
	 * Drops a 4-byte leading word and keeps the rest. The first copy after a tune is logged,
	 * stored for getParam and, when no ensemble was given, completes the tune; later copies are
	 * only compared.
	 */
	protected boolean onReceiveFastInformationChannel(CommandPacket recvPacket) {
		if (recvPacket.payloadLength < 4) {
			Log.w(TAG, "FIC packet too short, length=" + recvPacket.payloadLength);
			return false;
		}
		byte[] tmpFIC = Arrays.copyOfRange(recvPacket.payload, recvPacket.payloadOffset+4,
								recvPacket.payloadOffset + recvPacket.payloadLength);
		if (fic == null) { // not caught yet
			String log_str = "FIC : " + tmpFIC.length + " bytes";
			for (byte mbyte : tmpFIC) {
				log_str += " " + mbyte;
			}
			Log.i(TAG, log_str);
			fic = tmpFIC.clone();
			if (status.bIsTryToTune && ensemble < 0) {
				onTuneCompleted();
			}
		} else if (!Arrays.equals(fic, tmpFIC)) {
			Log.e(TAG, "FIC data changed");
		}

		return true;
	}

	/**
	 * Stream data is discarded until tuning has completed.
	 */
	protected boolean onReceiveDataMessage(CommandPacket recvPacket) {
		if (status.bIsTuned) {
			pushTSData(recvPacket.payload, recvPacket.payloadOffset, recvPacket.payloadLength);
		}

		return true;
	}

	/**
	 * Reads fixed layouts of little-endian words. Which words hold SNR, BER and inband power
	 * depends on packet type 616 or 654 and on the standard. atsc-mh under 616 divides SNR by 10
	 * and CMMB under 654 by 100000, e.g. a raw 125 on atsc-mh gives 12. Other packet types change
	 * nothing.
	 */
	protected boolean onReceiveGetStatistic(CommandPacket recvPacket) {
		ByteArrayInputStream bin = new ByteArrayInputStream(recvPacket.payload, recvPacket.payloadOffset, recvPacket.payloadLength);
		ByteReader r = new ByteReader(bin);
		try {
			if (recvPacket.packetType == 616) {
				if (standard == 3) {
					r.readInt32LE();
					r.readInt32LE();
					r.readInt32LE();
					r.readInt32LE();
					r.readInt32LE();
					inbandPower = (int) r.readInt32LE();

					SNR = (int) (r.readInt32LE() / 10);

					r.readInt32LE();

					BER = (int) r.readInt32LE();
				} else {
					r.readInt32LE();
					r.readInt32LE();
					r.readInt32LE();
					r.readInt32LE();
					r.readInt32LE();
	
					SNR = (int) r.readInt32LE();
					BER = (int) r.readInt32LE();
					r.readInt32LE();
					r.readInt32LE();
					r.readInt32LE();
					r.readInt32LE();
					inbandPower = (int) r.readInt32LE();
				}
			} else if (recvPacket.packetType == 654) {
				if (standard == 5) {
					r.readInt32LE();
					r.readInt32LE();
					r.readInt32LE();
	
					int board_pwr = (int) r.readInt32LE();
					r.readInt32LE();
					r.readInt16LE();
					r.readInt16LE();
					SNR= (int) r.readInt32LE() / 100000;
					int cn0= (int) r.readInt32LE();
					r.readInt32LE();
	
					inbandPower = (int) r.readInt32LE();
					r.readInt32LE();
					BER = (int) r.readInt32LE();
					board_pwr = (int) r.readInt32LE();
					r.readInt32LE();
					r.read();
					r.read();
					r.readInt16LE();
					r.readInt32LE();
				} else {
					r.readInt32LE();
					r.readInt32LE();
					r.readInt32LE();
					r.readInt32LE();
					r.readInt32LE();
					r.readInt32LE();
	
					SNR = (int) r.readInt32LE();
					r.readInt32LE();
					inbandPower = (int) r.readInt32LE();
					r.readInt32LE();
					r.readInt32LE();
					r.readInt32LE();
					r.readInt32LE();
					r.readInt32LE();
					r.readInt32LE();
					r.readInt32LE();
					r.readInt32LE();
					r.readInt32LE();
					r.readInt32LE();
					r.readInt32LE();
					r.readInt32LE();
					r.readInt32LE();
					BER = (int) r.readInt32LE();
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
		}

		return true;
	}

	/**
	 * For atsc-mh a detected signal starts a chain of commands: remove all IP filters, then start
	 * the ensemble or fetch FIC, whose response completes the tune. Other standards complete at
	 * once.
	 */
	protected boolean onReceiveSignalDetected(CommandPacket recvPacket) {
		Log.i(TAG, "Signal detected");
		if (status.bIsTryToTune) {
			if (standard == 3) {
				Log.i(TAG, "ATSC : remove all ip filter");
				addCommandPacket(CommandPacket.createRemoveAllIpFilterPacket());
			} else {
				Log.i(TAG, "Tune completed");
				onTuneCompleted();
			}
		} else {
			Log.i(TAG, "Signal detected but not tryto tune");
		}

		return true;
	}

	/**
	 * Ignored after tuneZero, when both values are 0. While tuning, each report resends the tune
	 * until tuneRetryCounter reaches 0; starting from 3, the fourth report fails the tune.
	 */
	protected boolean onReceiveNoSignal(CommandPacket recvPacket) {
		if (frequency != 0 || bandwidth != 0) {
			Log.i(TAG, "No Signal");
			if (status.bIsTryToTune) {
				if (tuneRetryCounter > 0) {
					tuneRetryCounter--;
					Log.i(TAG, "Retry tuning.. " + tuneRetryCounter);
					addCommandPacket(CommandPacket.createRFTunePacket(frequency, bandwidth));
				} else {
					onTuneFailed();
				}
			}
		}

		return true;
	}

	protected boolean onReceiveGpioConfig(CommandPacket recvPacket) {
		Log.i(TAG, "GPIO configured");
		return true;
	}

	/**
	 * Payload words are the pin and then its level; any nonzero level sets isVHF.
	 */
	protected boolean onReceiveGpioGetLevel(CommandPacket recvPacket) {
		ByteArrayInputStream bin = new ByteArrayInputStream(recvPacket.payload, recvPacket.payloadOffset, recvPacket.payloadLength);
		ByteReader r = new ByteReader(bin);
		try {
			long gpio = r.readInt32LE();
			long level = r.readInt32LE();
			if(level == 0)
				isVHF = false;
			else
				isVHF = true;
			Log.i(TAG, "GPIO GET LEVEL "+gpio+", "+level);
		} catch (IOException e) {
			e.printStackTrace();
		}
		return true;
	}

	/**
	 * Re-reads the level to update isVHF and, when tuning, queues behind it the RF tune that
	 * tune() deferred for the band switch.
	 */
	protected boolean onReceiveGpioSetLevel(CommandPacket recvPacket) {
		Log.i(TAG,  "GPIO SET LEVEL");
		addCommandPacket(CommandPacket.createGpioGetLevelPacket(GPIO_SELECT_VHF_UHF));

		if (status.bIsTryToTune) {
			Log.i(TAG, "adding selectChannelCommand with " + frequency);
			addCommandPacket(CommandPacket.createRFTunePacket(frequency, bandwidth));
		}
		
		return true;
	}

	/**
	 * Last step of the atsc-mh tune chain when an ensemble was given.
	 */
	protected boolean onReceiveStartEnsemble(CommandPacket recvPacket) {
		Log.i(TAG, "startEnsemble OK");

		if (status.bIsTryToTune) {
			onTuneCompleted();
		}

		return true;
	}

	/**
	 * Sends the next address per response; after the last it reports completion and asks for the
	 * device's filter list. Does nothing when no filter change is pending.
	 */
	protected boolean onReceiveAddIpFilter(CommandPacket recvPacket) {
		Log.i(TAG, "receive AddIpFilter");
		if (bIsTryToSetFilter) {
			if (filterList.length > filterAddSequence) {
				addCommandPacket(CommandPacket.createAddIpFilterPacket(filterList[filterAddSequence++]));
			} else {
				onSetFilterCompleted();
				addCommandPacket(CommandPacket.createGetIpFilterListPacket()); // the
																					// response
																					// is
																					// only
																					// logged
			}
		}

		return true;
	}

	protected boolean onReceiveRemoveIpFilter(CommandPacket recvPacket) {
		Log.i(TAG, "receive RemoveIpFilter??");
		return true;
	}

	/**
	 * A pending filter change takes priority and restarts adding from the first address;
	 * otherwise, during a tune, it starts the given ensemble or requests FIC.
	 */
	protected boolean onReceiveRemoveAllIpFilter(CommandPacket recvPacket) {
		Log.i(TAG, "receive RemoveAllIpFilter");
		if (bIsTryToSetFilter) {
			filterAddSequence = 0;
			if (filterList != null && filterList.length > 0) {
				addCommandPacket(CommandPacket.createAddIpFilterPacket(filterList[filterAddSequence++]));
			} else {
				Log.w(TAG, "filterList is empty in processing setFilterList");
			}
		} else if (status.bIsTryToTune) {
			if (ensemble >= 0) {
				Log.i(TAG, "startEnsemble: " + ensemble);
				addCommandPacket(CommandPacket.createStartEnsemblePacket(0, ensemble));
			} else {
				Log.i(TAG, "get FIC");
				addCommandPacket(CommandPacket.createFastInformationChannelPacket());
			}
		}

		return true;
	}

	/**
	 * Each full 4-byte group is logged as an IPv4 address; a trailing group shorter than four
	 * bytes is ignored.
	 */
	protected boolean onReceiverGetIpFilterListResponse(CommandPacket recvPacket) {
		byte[] b4 = new byte[4];
		Log.i(TAG, "GetIpFilterList");
		for (int i = 0; i + 4 <= recvPacket.payloadLength; i += 4) {
			System.arraycopy(recvPacket.payload, recvPacket.payloadOffset+i, b4, 0, 4);
			InetAddress address = null;
			try {
				address = InetAddress.getByAddress(b4);
			} catch (UnknownHostException e) {
				e.printStackTrace();
			}
			Log.i(TAG, "IP : " + address);
		}
		return true;
	}

	/**
	 * Continues a tune the same way as the tune branch of onReceiveRemoveAllIpFilter.
	 */
	protected boolean onReceiveSetAllIpResponse(CommandPacket recvPacket) {
		Log.i(TAG, "SetAllIp response OK");

		if (status.bIsTryToTune) {
			if (ensemble >= 0) {
				Log.i(TAG, "startEnsemble: " + ensemble);
				addCommandPacket(CommandPacket.createStartEnsemblePacket(0, ensemble));
			} else {
				Log.i(TAG, "get FIC");
				addCommandPacket(CommandPacket.createFastInformationChannelPacket());
			}
		}

		return true;
	}

	/**
	 * Payload words are the return code, handle, subframe index and service id. The service is
	 * recorded whatever the return code; then a pending tune completes and a pending filter change
	 * moves to its next service.
	 */
	protected boolean onReceiveCmmbStartServiceResponse(CommandPacket recvPacket) {
		ByteArrayInputStream bin = new ByteArrayInputStream(
				recvPacket.payload, recvPacket.payloadOffset,
				recvPacket.payloadLength);
		ByteReader r = new ByteReader(bin);

		try {
			long ret = r.readInt32LE();
			long handle = r.readInt32LE();
			long subFrameIndex = r.readInt32LE();
			long serviceId = r.readInt32LE();
			Log.i(TAG, "Service Started ret=" + ret + ", handle=" + handle
					+ ", subFrameIndex=" + subFrameIndex + ", id=" + serviceId);
			addServiceHandle((int)serviceId, (int)handle);

			if (status.bIsTryToTune) { 
				onTuneCompleted();
			}

			if (bIsTryToSetFilter) {
				filterAddSequence++;
				if (!doServiceFilterList()) {
					onSetFilterCompleted();
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
		}

		return true;
	}

	/**
	 * Each response advances filterRemoveSequence; once all recorded services are stopped the list
	 * is cleared, and when no step remains the filter change or the stop is completed, in that
	 * order of priority.
	 */
	protected boolean onReceiveCmmbStopServiceResponse(CommandPacket recvPacket) {
		Log.i(TAG, "CMMB StopServiceResponse with ret=" + String.format("0x%08x", (int) recvPacket.getReturnCode()) + " length=" + recvPacket.payloadLength);

		if (bIsTryToSetFilter || status.bIsTryToStop) {
			filterRemoveSequence++;

			synchronized(serviceInfoList) {
				if (filterRemoveSequence >= serviceInfoList.size()) {
					serviceInfoList.clear();
				}
			}

			if (!doServiceFilterList()) {
				if (bIsTryToSetFilter) {
					onSetFilterCompleted();
				} else if (status.bIsTryToStop) {
					onStopCompleted();
				}
			}
		}

		return true;
	}

	protected boolean onReceiveSmartCardInitResponse(CommandPacket recvPacket) {
		Log.i(TAG, "Smartcard Inited");
		return true;
	}

	/**
	 * A zero return code stores the remaining payloadLength-4 bytes as two-digit hex, e.g. an
	 * 8-byte payload gives four; a nonzero code stores an error text, which keeps the periodic
	 * query from onConnectCompleted running.
	 */
	protected boolean onReceiveCmmbSmdSnResponse(CommandPacket recvPacket) {
		Log.i(TAG, " SMD SN RESPONSE length=" + recvPacket.packetLength);
		if (recvPacket.payloadLength >= 1) {
			ByteReader r = new ByteReader(new ByteArrayInputStream(
					recvPacket.payload, recvPacket.payloadOffset,
					recvPacket.payloadLength));
			String sn = "";
			try {
				long ret = r.readInt32LE();
				if (ret == 0) {
					for (int i = 0; i < recvPacket.payloadLength-4; i++) {
						sn = sn + String.format("%02x", (int)r.read()) + " ";
					}
				} else {
					sn = "Error: " + String.format("0x%08x", ret);
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
			cmmbSmdSerialNumber = sn;
			Log.i(TAG, "SMD SN: " + sn);
		} else {
			Log.w(TAG, "No SMD SN?");
		}

		return true;
	}

	/**
	 * Pairs a CMMB service id with the handle returned when it was started; stop commands are
	 * built from the handle.
	 */
	protected class CmmbServiceInfo {
		public int serviceId;
		public int serviceHandle;
	}

	@Override
	public boolean connectReceiver() throws Exception {
		Log.i(TAG, "connectReceiver");
		return usbReceiver.connect();
	}

	// //////////////////////////////////////////////////////////
	// USB I/O
	// //////////////////////////////////////////////////////////

	protected BufferedUsbInputStream usbIn;
	protected UsbOutputStream usbOut;

	/**
	 * Creates new streams on each successful connect and starts the input buffering that
	 * readCommandPacket pulls packets from.
	 */
	public void initializeIO() {
		usbIn = new BufferedUsbInputStream(usbReceiver);
		usbIn.startBuffering();

		usbOut = new UsbOutputStream(usbReceiver);
	}

	/**
	 * Drops buffered input on tune and stop; it relies on initializeIO having created usbIn.
	 */
	public void resetIO() {
		usbIn.clearBuffering();
	}

	/**
	 * The null check lets detach and loop exit call it even before any connection.
	 */
	public void finalizeIO() {
		if (usbIn != null) {
			usbIn.stopBuffering();
		}
	}

	public void writeOutput(byte[] data) throws IOException {
		usbOut.write(data);
	}

	/**
	 * Links each packet from readCommandPacket to its backing buffer so releaseCommandPacket can
	 * return it; in this class only mainLoop calls those two methods.
	 */
	protected Map<CommandPacket, BufferedUsbInputStream.MyByteBuffer> mapBuffer = new HashMap<CommandPacket, BufferedUsbInputStream.MyByteBuffer>();

	/**
	 * Wraps the next complete packet from usbIn, starting at offset 0 of its buffer, or returns
	 * null when none is ready.
	 */
	public CommandPacket readCommandPacket() {
		BufferedUsbInputStream.MyByteBuffer myBuffer = usbIn.getPacketBuffer();

		if (myBuffer == null) {
			return null;
		}

		CommandPacket ret = new CommandPacket(myBuffer.buffer, 0, myBuffer.length, false);
		mapBuffer.put(ret, myBuffer);

		return ret;
	}

	/**
	 * Hands the backing buffer back to usbIn and drops the mapping, so each packet is released
	 * once, after handling.
	 */
	public void releaseCommandPacket(CommandPacket cmdPacket) {
		usbIn.recyclePacketBuffer(mapBuffer.get(cmdPacket));
		mapBuffer.remove(cmdPacket);
	}

}
