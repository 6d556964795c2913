/*
 * Drives a USB tuner through native code. initialize registers the USB vendor and product IDs and
 * the attach and detach callbacks. connect opens the device on a background thread and starts the
 * native tuner, and tune passes the frequency, bandwidth and PLP to it. start launches a thread
 * that moves transport-stream buffers from the USB stream into native code, while a scheduled task
 * polls signal figures once a second. Most results come back as event codes through pushEvent, and
 * the shared TStatus flags track progress. Tuning and signal polling lock usbReceiver, so they
 * never reach the native tuner at the same time.
 */
package com.fenlavo.brengine.receiver;

import android.content.Context;
import android.os.SystemClock;

import com.fenlavo.brengine.ParamList;
import com.fenlavo.usbhost.AsyncUsbInputStream;
import com.fenlavo.usbhost.BufferedUsbInputStream;
import com.fenlavo.usbhost.DeviceEvent;
import com.fenlavo.usbhost.UsbReceiver;
import com.fenlavo.util.ByteUtil;
import com.fenlavo.util.Log;

import java.nio.ByteBuffer;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

public class AndroidUsbSonyReceiver {
	static final String TAG = "AndroidUsbSonyReceiver";
	protected static final int NDK_RESULT_OK = 0;

	protected static final int NDK_RESULT_ERROR = -1;
	protected UsbReceiver usbReceiver;
	protected int nativeHandle;
	protected boolean usbDetached;

	protected Context applicationContext;
	/* Status of the receiver */
	public TStatus status = new TStatus();

	/**
	 * TStatus is an inner class and so needs an enclosing instance; this factory lets callers
	 * build one to fill through getStatus.
	 */
	public TStatus getNewStatus() {
		return new TStatus();
	}
	
	

	public class TStatus {
		/* For connection */
		public boolean bIsTryToConnect;
		public boolean bIsTryToDisconnect;
		/* For tune */
		public boolean bIsTryToTune;
		/* For setfilter */
		public boolean bIsTryToReceive;
		public boolean bIsTryToStop;
		/* In application */
		public boolean bIsTryToSetPlayMode;
		/* Result */
		public boolean bIsConnected;
		public boolean bIsTuned;
		public boolean bIsInReceive;
		public byte signalPowerLevel;
		public byte batteryPowerLevel;
	}

	/**
	 * Returns false when param is not a Context or the USB layer fails to initialize. In either
	 * case no device callbacks are registered.
	 */
	public boolean initialize(Object param) {
		Log.i(TAG, "Initialize");
		usbReceiver = new UsbReceiver(0x0547, 0x4000);
		usbReceiver.addProduct(0x1268, 0x0808);
		usbReceiver.addProduct(0x1268, 0x030e);
		usbReceiver.deviceType = UsbReceiver.DEVICE_SONY;
		if ((param instanceof android.content.Context)) {
			boolean bResult = false;
			this.applicationContext = ((Context) param);
			bResult = usbReceiver.initialize(this.applicationContext);
			if (bResult) {
				this.usbDetached = false;
				usbReceiver.setDeviceEvent(new DeviceEvent() {
					// Suppresses repeated DEVICE_EVENT detach notifications until the next attach
					// resets it.
					boolean alreadyDetached = false;

					public void onDeviceAttach() {
						alreadyDetached = false;
						AndroidUsbSonyReceiver.this
								.pushEvent(1005, 1, 0);

					}

					public void onDeviceDetach() {
						if (!this.alreadyDetached) {
							AndroidUsbSonyReceiver.this.pushEvent(
									1005, 2, 0);
							this.alreadyDetached = true;
						}
						AndroidUsbSonyReceiver.this.usbDetached = true;
					}
				});
				return true;

			}
		} else {
			Log.e(TAG, "parameter of initialize is not a context");
		}
		return false;
	}

	/**
	 * Takes an int, so it is an overload and not an override of Object.finalize. It disconnects
	 * only when a connection succeeded.
	 */
	public boolean finalize(int param) {
		if (this.status.bIsConnected)
			disconnect();
		return true;
	}

	/**
	 * The signal poll is cancelled before ndkFinalize, so the scheduled task does not call
	 * ndkGetSignalInfo on a finalized tuner afterwards.
	 */
	public boolean disconnect() {
		if (statisticHandle != null) {
			statisticHandle.cancel(false);
			statisticHandle = null;
		}
		ndkFinalize();
		return true;
	}

	/**
	 * Returns at once and reports the outcome later as a CONNECTION event. The thread retries
	 * usbReceiver.connect every 500 ms until it succeeds; an exception, including an interrupted
	 * sleep, ends the attempt as a failure. ipAddress is only logged.
	 */
	public boolean connect(String ipAddress) {
		Log.i(TAG, "connect(" + ipAddress + ")");
		Runnable connectTask = new Runnable() {
			@Override
			public void run() {
				try {
					while (!usbReceiver.connect())
						Thread.sleep(500L);
				} catch (Exception e) {
					e.printStackTrace();
					status.bIsConnected = false;
					AndroidUsbSonyReceiver.this.pushEvent(1000, 1, 2);
					AndroidUsbSonyReceiver.this.status.bIsTryToConnect = false;
					return;
				}
				Log.i(TAG, "call ndkTunerInit");
				if (AndroidUsbSonyReceiver.this.ndkTunerInit(usbReceiver) == 0) {
					AndroidUsbSonyReceiver.this.status.bIsConnected = true;
					AndroidUsbSonyReceiver.this.pushEvent(1000, 2, 0);
				} else {
					AndroidUsbSonyReceiver.this.status.bIsConnected = false;
					AndroidUsbSonyReceiver.this.pushEvent(1000, 1, 2);
				}
				AndroidUsbSonyReceiver.this.status.bIsTryToConnect = false;
			}
		};
		// Set before the thread starts, so a status read right after connect returns already shows
		// the attempt in progress.
		this.status.bIsTryToConnect = true;
		new Thread(connectTask).start();
		return true;
	}

	protected String lastTuneString;
	
	/**
	 * Reads frequency and bandwidth as required integers; a non-numeric value makes parseInt throw
	 * out of this method. Without a usable plp value, a bandwidth below 1000000 becomes the PLP
	 * id: bandwidth=3 gives plp 3, while 8000000 leaves plp 0.
	 */
	protected int tune_intern(String tuneString) {
		int result;
		ParamList param = new ParamList();
		param.assign(tuneString);
		int frequency = Integer.parseInt(param.getString("frequency"));
		int bandWidth = Integer.parseInt(param.getString("bandwidth"));
		int plpID = 0;
		try{
			plpID = Integer.parseInt(param.getString("plp"));
		}catch(NumberFormatException e){
			if(bandWidth<1000000){
				plpID = bandWidth;
			}
		}
		
		
		synchronized(this.usbReceiver) {
			result = ndkTunerTune(frequency, bandWidth, plpID, 0);
		}	
		// Saved even when tuning fails, so the buffering thread's re-tune repeats exactly the last
		// request.
		lastTuneString = tuneString;
		return result;
	}
	/**
	 * Always returns true; success or failure reaches listeners only through the TUNE event and
	 * bIsTuned.
	 */
	protected boolean tune(String tuneString) {
		int result;
		Log.i(TAG, "tune(" + tuneString + ")");
		result = tune_intern(tuneString);
		if (result == 0) {
			this.status.bIsTuned = true;
			pushEvent(1001, 1, 0);
		} else {
			this.status.bIsTuned = false;
			pushEvent(1001, 0, -603);
		}
		return true;
	}

	AsyncUsbInputStream input = null;
	BufferedUsbInputStream inputS = null;
	Thread bufferingThread;
	/**
	 * Runs on the thread created by start. The stream is created once and then reused across start
	 * and stop cycles, with buffering reset before each run. Each filled buffer goes to native
	 * code and is then handed back for reuse. If no buffer arrives for more than 5 s, the thread
	 * re-tunes with lastTuneString and then retries every 1 s until data returns. For example,
	 * after data stops the first re-tune happens after 5000 ms and the next after a further 1000
	 * ms.
	 */
	protected Runnable buffering = new Runnable() {
		final static boolean ASYNC_MODE = true;

		@Override
		public void run() {
			int discardBlockCnt = 0;
			int discardedBlockCnt = 0;
			long currentMS;
			
			long lastReceivedClock = SystemClock.elapsedRealtime();
			long lastReceiverTimeout = 5000;
							
			if (input == null)
				input = new AsyncUsbInputStream(usbReceiver, 8192, 1024);
			input.resetBuffering();
			input.startBuffering();

			while (!AndroidUsbSonyReceiver.this.status.bIsTryToStop) {
				AsyncUsbInputStream.MyByteBuffer bb = input
						.getPacketBuffer();

					
				if (bb != null) {
					if (discardedBlockCnt < discardBlockCnt) {
						discardedBlockCnt += bb.length;
					} else {
						if (bb.length > 0) {
							// The byte count passed is the buffer's position, that is, how far the
							// buffer was filled.
							ndkPushTSDataAsByteBuffer(bb.buffer, bb.buffer.position());
						}
					}
					input.recyclePacketBuffer(bb);
					lastReceivedClock = SystemClock.elapsedRealtime();
					lastReceiverTimeout = 5 * 1000;
				} else {
					// No data for too long: re-tune, then retry every second
					currentMS =  SystemClock.elapsedRealtime();
					if((currentMS - lastReceivedClock) > lastReceiverTimeout){
						Log.i(TAG, "RE-TUNE for SONY TUNER (no data for "+(lastReceiverTimeout/1000)+" seconds)" );
						tune_intern(lastTuneString);
						lastReceivedClock = SystemClock.elapsedRealtime();
					    lastReceiverTimeout = 1000;
					}
				}
			}
			input.stopBuffering();
			input.clearBuffering();

		}
	};

	/**
	 * The stop flag is cleared before the thread starts; otherwise a thread started after an
	 * earlier stop would leave its loop at once. The signal poll is scheduled only if none is
	 * running, first after 1 s and then every second. Any exception from scheduling is ignored,
	 * and start still returns true.
	 */
	public boolean start() {
		this.status.bIsTryToStop = false;
		this.status.bIsInReceive = true;
		Log.i(TAG, "Start buffering");
		bufferingThread = new Thread(this.buffering);
		bufferingThread.start();
		
		try {
			if(statisticHandle == null) {
				statisticHandle = sesStatistic.scheduleAtFixedRate(new Runnable() {
	
					@Override
					public void run() {
						int[] info = new int[3];
						int result = -1;
						synchronized(usbReceiver) {
							result = ndkGetSignalInfo(info);
						}
						if (result == 0) {
							// Divides by 1000 after adding 500 for power, and by 100 after adding
							// 50 for BER: info[0]=12600 gives 13, and info[2]=1250 gives 13.
							AndroidUsbSonyReceiver.this.InbandPower = (info[0] + 500) / 1000;
							AndroidUsbSonyReceiver.this.SNR = info[1];
							AndroidUsbSonyReceiver.this.BER = ((info[2] + 50) / 100);
						}
	
						Log.i(AndroidUsbSonyReceiver.TAG, "SES STAT, SNR:" + AndroidUsbSonyReceiver.this.SNR + ", BER:" + AndroidUsbSonyReceiver.this.BER);
					}
				}
				, 1, 1, TimeUnit.SECONDS);
			}
		} catch (Exception e1) {
		}
		return true;
	}
	ScheduledExecutorService sesStatistic = Executors.newScheduledThreadPool(1);
	ScheduledFuture<?> statisticHandle = null;
	
	/**
	 * Joining the buffering thread first ensures no more buffers are pushed into native code
	 * before ndkTunerStop. An interrupted join is only printed, and shutdown continues.
	 */
	public boolean stop() {
		this.status.bIsTryToStop = true;
		try {
			if (this.bufferingThread != null)
				this.bufferingThread.join();
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		if (statisticHandle != null) {
			statisticHandle.cancel(false);
			statisticHandle = null;
		}
		ndkTunerStop();
		this.status.bIsTuned = false;
		this.status.bIsInReceive = false;
		pushEvent(1001, 0, 0);
		return true;
	}

	public boolean setFilterList(int[] filterList) {
		return true;
	}

	public static final int GET_SIGNAL_STRENGTH = 3;
	public static final int GET_HW_INBANDPOWER = 3000;
	public static final int GET_HW_SNR = 3001;
	public static final int GET_HW_BER = 3002;

	public boolean setParam(int paramID, byte[] param, Boolean result) {
		boolean res = false;
		return res;
	}

	int InbandPower;
	int SNR;
	int BER;

	/**
	 * Answers with the values stored by the last successful signal poll, and returns false for any
	 * other id. sizeOfReturnedParam must be a MutableInteger or null; any other type throws
	 * ClassCastException.
	 */
	public boolean getParam(int paramID, byte[] param,
			Object sizeOfReturnedParam) {

		boolean ret = false;
		if (paramID == 3000)
			ret = getIntParam(InbandPower, param,
					(MutableInteger) sizeOfReturnedParam);
		else if (paramID == 3001) 
			ret = getIntParam(SNR, param, (MutableInteger) sizeOfReturnedParam);
		else if (paramID == 3002)
			ret = getIntParam(BER, param, (MutableInteger) sizeOfReturnedParam);
		else if (paramID == 3) {
			// BER is checked before SNR. BER 3 yields 40 whatever the SNR, BER 12 yields 0, and
			// BER 0 with SNR 18 yields 80.
			int ilevel = 0;
			if(BER > 10)
				ilevel = 0;
			else if(BER > 5)
				ilevel = 20;
			else if(BER > 0)
				ilevel = 40;
			else if(SNR > 20) 
				ilevel = 100;
			else if(SNR >= 15)
				ilevel = 80;
			else if(SNR >= 10)
				ilevel = 60;
			else 
				ilevel = 40;
			ret = getIntParam(
					ilevel,
					param, (MutableInteger) sizeOfReturnedParam);
		}
		return ret;
	}

	/**
	 * Writes the value into the first four bytes of param through ByteUtil.LE32 and sets the
	 * reported size to 4. Returns false and writes nothing if param holds fewer than four bytes.
	 */
	public boolean getIntParam(int intParamValue, byte[] param,
			MutableInteger sizeOfReturnData) {
		boolean res = false;
		if (param.length >= 4) {

			ByteUtil.LE32(param, 0, intParamValue);
			if (sizeOfReturnData != null)
				sizeOfReturnData.value = 4;
			res = true;
		}
		return res;
	}

	/**
	 * Copies each flag into the caller's object, so the caller holds a snapshot that later state
	 * changes do not alter.
	 */
	public boolean getStatus(TStatus returnStatus) {
		returnStatus.bIsTryToConnect = this.status.bIsTryToConnect;
		returnStatus.bIsTryToDisconnect = this.status.bIsTryToDisconnect;
		returnStatus.bIsTryToTune = this.status.bIsTryToTune;
		returnStatus.bIsTryToReceive = this.status.bIsTryToReceive;
		returnStatus.bIsTryToStop = this.status.bIsTryToStop;
		returnStatus.bIsConnected = this.status.bIsConnected;
		returnStatus.bIsTuned = this.status.bIsTuned;
		returnStatus.bIsInReceive = this.status.bIsInReceive;
		returnStatus.signalPowerLevel = this.status.signalPowerLevel;
		returnStatus.batteryPowerLevel = this.status.batteryPowerLevel;
		returnStatus.bIsTryToSetPlayMode = this.status.bIsTryToSetPlayMode;
		return true;
	}

	public int pushEvent(int eventID, int param1, int param2) {
		return ndkPushEvent(eventID, param1, param2);
	};

	public int pushTSData(byte[] data, int offset, int len) {
		return ndkPushTSData(data, offset, len);
	};

	// Utility functions
	public Boolean newBoolean(boolean x) {
		return Boolean.valueOf(x);
	}


	private Object newInteger(int x) {
		return new MutableInteger(x);
	}

	/**
	 * Mutable out-parameter through which getIntParam reports how many bytes it wrote.
	 */
	public class MutableInteger {
		public int value;

		public MutableInteger(int v) {
			this.value = v;
		}

		public int intValue() {
			return this.value;
		}
	}
	static {
		// The native library loads when the class is first initialized; if it is missing, class
		// initialization fails with UnsatisfiedLinkError.
		System.loadLibrary("SonyTuner");
	}

	private native int ndkPushEvent(int eventID, int param1, int param2);

	private native int ndkPushTSData(byte[] data, int offset, int len);

	private native int ndkPushTSDataAsByteBuffer(ByteBuffer data, int len);


	protected native int ndkTunerInit(UsbReceiver usbReceiver);

	protected native int ndkTunerTuneDVBT(int frequency, int bandwidth);

	protected native int ndkTunerTune(int frequency, int bandwidth, int plpID, int a);
	
	protected native int ndkTunerStop();

	protected native int ndkFinalize();

	protected native int ndkGetSignalInfo(int[] info);
}
