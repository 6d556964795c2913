package standin;

import com.fenlavo.brengine.BREngine;
import com.fenlavo.brengine.receiver.AndroidUsbSonyReceiver;
import com.fenlavo.usbhost.UsbReceiver;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.util.ReflectionHelpers;

import java.nio.ByteBuffer;

/**
 * Stand-in, not app code: the native side of {@link AndroidUsbSonyReceiver}, libSonyTuner,
 * as a Robolectric shadow of its ndk* methods. The tuner driver talks to the dongle through the
 * receiver's {@link UsbReceiver} with vendor control requests ({@link UsbDongle} answers them); what
 * the receiver pushes back (events, transport stream) goes to the engine stand-in {@link ShadowBREngine}.
 */
@Implements(value = AndroidUsbSonyReceiver.class, isInAndroidSdk = false)
public class ShadowSonyTuner {
	private static final int OUT = 0x40, IN = 0xc0; // vendor request to / from the device
	private static final int TIMEOUT = 500;

	@RealObject
	private AndroidUsbSonyReceiver receiver;

	@Implementation
	protected int ndkTunerInit(UsbReceiver usb) {
		return usb.controlTransfer(OUT, UsbDongle.REQ_INIT, 0, 0, null, 0, TIMEOUT) >= 0 ? 0 : -1;
	}

	/** Tunes and reads the lock: 0 when locked. */
	@Implementation
	protected int ndkTunerTune(int frequency, int bandwidth, int plpID, int a) {
		UsbReceiver usb = usb();
		byte[] tune = new byte[12], lock = new byte[1];
		put32(tune, 0, frequency);
		put32(tune, 4, bandwidth);
		put32(tune, 8, plpID);
		if (usb.controlTransfer(OUT, UsbDongle.REQ_TUNE, 0, 0, tune, tune.length, TIMEOUT) != tune.length
				|| usb.controlTransfer(IN, UsbDongle.REQ_STATUS, 0, 0, lock, 1, TIMEOUT) != 1) {
			return -1;
		}
		return lock[0] == 1 ? 0 : -1;
	}

	@Implementation
	protected int ndkTunerTuneDVBT(int frequency, int bandwidth) {
		return ndkTunerTune(frequency, bandwidth, 0, 0);
	}

	@Implementation
	protected int ndkTunerStop() {
		return usb().controlTransfer(OUT, UsbDongle.REQ_STOP, 0, 0, null, 0, TIMEOUT) >= 0 ? 0 : -1;
	}

	/** In-band power (0.001 dBm), SNR (dB), BER (0.01) as the dongle measures them. */
	@Implementation
	protected int ndkGetSignalInfo(int[] info) {
		byte[] b = new byte[12];
		if (usb().controlTransfer(IN, UsbDongle.REQ_SIGNAL, 0, 0, b, b.length, TIMEOUT) != b.length) return -1;
		for (int i = 0; i < 3; i++)
			info[i] = (b[4 * i] & 0xff) | (b[4 * i + 1] & 0xff) << 8 | (b[4 * i + 2] & 0xff) << 16 | b[4 * i + 3] << 24;
		return 0;
	}

	/** Stops the tuner and lets the device go. */
	@Implementation
	protected int ndkFinalize() {
		ndkTunerStop();
		usb().disconnect();
		return 0;
	}

	@Implementation
	protected int ndkPushEvent(int eventID, int param1, int param2) {
		engine().receiverEvent(eventID, param1, param2);
		return 0;
	}

	@Implementation
	protected int ndkPushTSData(byte[] data, int offset, int len) {
		engine().receiverData(data, offset, len);
		return 0;
	}

	@Implementation
	protected int ndkPushTSDataAsByteBuffer(ByteBuffer data, int len) {
		byte[] bytes = new byte[len];
		ByteBuffer from = data.duplicate();
		from.position(0);
		from.get(bytes);
		engine().receiverData(bytes, 0, len);
		return 0;
	}

	private UsbReceiver usb() {
		return ReflectionHelpers.getField(receiver, "usbReceiver");
	}

	private static ShadowBREngine engine() {
		return Shadow.extract(BREngine.getInstance());
	}

	private static void put32(byte[] b, int o, int v) {
		b[o] = (byte) v; b[o + 1] = (byte) (v >> 8); b[o + 2] = (byte) (v >> 16); b[o + 3] = (byte) (v >> 24);
	}
}
