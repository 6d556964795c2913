package standin;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.hardware.usb.UsbConfiguration;
import android.hardware.usb.IUsbSerialReader;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;
import android.hardware.usb.UsbRequest;
import android.os.Parcelable;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowUsbDeviceConnection;
import org.robolectric.shadows.ShadowUsbManager;
import org.robolectric.shadows.ShadowUsbRequest;
import org.robolectric.util.ReflectionHelpers;

import java.nio.ByteBuffer;
import java.util.ArrayDeque;
import java.util.Deque;
import java.util.HashMap;
import java.util.List;
import java.util.Objects;

/**
 * Stand-in, not app code: the USB DVB-T dongle on Robolectric's USB host. The dongle of
 * the input ({@link Broadcast}'s {@code dongle:} line, vendor and product ids) is plugged in when the
 * app lists the USB devices; the user grants the permission the app asks for; {@link #detach()} and
 * {@link #attach()} are the user pulling it out and plugging it back in (the system's broadcasts).
 * An open connection answers the vendor control requests of the tuner driver ({@link ShadowSonyTuner}):
 * init, tune (locks when a mux of the input is on that frequency and bandwidth), lock status, stop,
 * signal (from the mux's power, snr and ber); while locked it streams the mux's transport stream
 * (a PAT naming its services, then null packets) into the bulk IN requests the receiver queues.
 */
public class UsbDongle {
	// vendor requests (bRequest) of the dongle's control endpoint
	static final int REQ_INIT = 1, REQ_TUNE = 2, REQ_STATUS = 3, REQ_STOP = 4, REQ_SIGNAL = 5;
	static final int TS_PACKET = 188;
	/** Time the dongle takes to fill one bulk request (about 3 MB/s, a DVB-T mux's rate). */
	private static final long TRANSFER_MILLIS = 3;
	/** Time the host takes to fail a request once the dongle is gone. */
	private static final long GONE_MILLIS = 100;

	/** The dongle while it is plugged in; unplugged: the user pulled it out (both of the running app). */
	private static volatile UsbDevice plugged;
	private static boolean unplugged;
	private static Application of;

	/** A new app (a new test) starts with the dongle of the input plugged in, as the host's device list does. */
	private static synchronized void of(Application app) {
		if (of != app) {
			of = app;
			plugged = null;
			unplugged = false;
		}
	}

	/** The user pulls the dongle out: it leaves the device list and the system broadcasts the detach. */
	public static void detach() {
		of(RuntimeEnvironment.getApplication());
		UsbManager manager = manager();
		for (UsbDevice device : manager.getDeviceList().values()) {
			shadowOf(manager).removeUsbDevice(device);
			plugged = null;
			unplugged = true;
			RuntimeEnvironment.getApplication().sendBroadcast(
					new Intent(UsbManager.ACTION_USB_DEVICE_DETACHED).putExtra(UsbManager.EXTRA_DEVICE, device));
		}
	}

	/** The user plugs the dongle of the input back in: the system broadcasts the attach. */
	public static void attach() {
		of(RuntimeEnvironment.getApplication());
		unplugged = false;
		for (UsbDevice device : manager().getDeviceList().values())
			RuntimeEnvironment.getApplication().sendBroadcast(
					new Intent(UsbManager.ACTION_USB_DEVICE_ATTACHED).putExtra(UsbManager.EXTRA_DEVICE, device));
	}

	private static UsbManager manager() {
		return (UsbManager) RuntimeEnvironment.getApplication().getSystemService(Context.USB_SERVICE);
	}

	/** The device as the USB host lists it: one interface with a bulk IN (TS) and a bulk OUT endpoint. */
	private static UsbDevice device(Broadcast.Record dongle) {
		UsbInterface usbInterface = new UsbInterface(0, 0, null, UsbConstants.USB_CLASS_VENDOR_SPEC, 0, 0);
		usbInterface.setEndpoints(new Parcelable[] {
				new UsbEndpoint(0x81, UsbConstants.USB_ENDPOINT_XFER_BULK, 512, 0),
				new UsbEndpoint(0x02, UsbConstants.USB_ENDPOINT_XFER_BULK, 512, 0) });
		UsbConfiguration configuration = new UsbConfiguration(1, null, 0x80, 250);
		configuration.setInterfaces(new Parcelable[] { usbInterface });
		return new UsbDevice.Builder("/dev/bus/usb/001/002", Integer.decode(dongle.string("vendor")),
				Integer.decode(dongle.string("product")), UsbConstants.USB_CLASS_PER_INTERFACE, 0, 0, null,
				dongle.string("name"), "1.00", new UsbConfiguration[] { configuration }, null,
				false, false, false, false, false).build(new IUsbSerialReader.Default());
	}

	/** The USB host: lists the dongle of the input, and the user answers its permission request. */
	@Implements(UsbManager.class)
	public static class ShadowDongleUsbManager extends ShadowUsbManager {

		@Implementation
		@Override
		protected HashMap<String, UsbDevice> getDeviceList() {
			of(RuntimeEnvironment.getApplication());
			Broadcast.Record dongle = plugged == null && !unplugged ? Broadcast.read().dongle : null;
			if (dongle != null) {
				plugged = device(dongle);
				addOrUpdateUsbDevice(plugged, false);
			}
			return super.getDeviceList();
		}

		/** The system asks the user, who allows it; the app's intent is sent with the answer. No device: the system fails. */
		@Implementation
		protected void requestPermission(UsbDevice device, PendingIntent pi) {
			Objects.requireNonNull(device, "device"); // as the system's USB service fails
			grantPermission(device);
			try {
				pi.send(RuntimeEnvironment.getApplication(), 0, new Intent()
						.putExtra(UsbManager.EXTRA_DEVICE, device).putExtra(UsbManager.EXTRA_PERMISSION_GRANTED, true));
			} catch (PendingIntent.CanceledException e) {
				// the app canceled it: no one to tell
			}
		}
	}

	/** An open connection to the dongle: its control requests, and its stream into the queued requests. */
	@Implements(UsbDeviceConnection.class)
	public static class ShadowDongleConnection extends ShadowUsbDeviceConnection {
		@RealObject
		private UsbDeviceConnection connection;

		private boolean closed;
		private Broadcast.Mux locked;
		private boolean streaming;
		private int continuity;
		private final Deque<ShadowDongleRequest> queued = new ArrayDeque<>();

		/** Open and still plugged in. */
		private boolean present() {
			return !closed && ReflectionHelpers.getField(connection, "mDevice").equals(plugged);
		}

		@Implementation
		@Override
		protected int controlTransfer(int requestType, int request, int value, int index, byte[] buffer, int length, int timeout) {
			return controlTransfer(requestType, request, value, index, buffer, 0, length, timeout);
		}

		/**
		 * The timeout is never used: every answer comes at once, while on Android the transfer
		 * blocks for up to timeout milliseconds and returns a negative value when it runs out.
		 */
		@Implementation
		@Override
		protected synchronized int controlTransfer(int requestType, int request, int value, int index, byte[] buffer, int offset, int length, int timeout) {
			if (!present()) return -1;
			switch (request) {
			case REQ_INIT:
				locked = null;
				streaming = false;
				return 0;
			case REQ_TUNE: // frequency, bandwidth (Hz), plp id
				long frequency = le32(buffer, offset), bandwidth = le32(buffer, offset + 4);
				locked = null;
				for (Broadcast.Mux mux : Broadcast.read().muxes)
					if (mux.frequencyKHz * 1000L == frequency && mux.bandwidthKHz * 1000L == bandwidth) locked = mux;
				streaming = locked != null;
				notifyAll();
				return length;
			case REQ_STATUS:
				buffer[offset] = (byte) (locked != null ? 1 : 0);
				return 1;
			case REQ_STOP:
				streaming = false;
				return 0;
			case REQ_SIGNAL: // in-band power (0.001 dBm), SNR (dB), BER (0.01)
				Broadcast.Mux m = locked;
				put32(buffer, offset, m == null ? -100000 : m.integer("power") * 1000);
				put32(buffer, offset + 4, m == null ? 0 : m.integer("snr"));
				put32(buffer, offset + 8, m == null ? 10000 : m.integer("ber") * 100);
				return 12;
			}
			return -1; // stall: a request the dongle does not know
		}

		synchronized boolean queue(ShadowDongleRequest request) {
			if (!present()) return false;
			queued.add(request);
			notifyAll();
			return true;
		}

		/** Waits until a queued request is filled with the next part of the stream; null when the dongle is gone. */
		@Implementation
		@Override
		protected UsbRequest requestWait() {
			ShadowDongleRequest done;
			synchronized (this) {
				while (present() && (!streaming || queued.isEmpty())) {
					try {
						wait(100);
					} catch (InterruptedException e) {
						return null;
					}
				}
				if (!present()) {
					done = null;
				} else {
					done = queued.poll();
					done.fill(transportStream(locked, done.length / TS_PACKET));
				}
			}
			try {
				Thread.sleep(done == null ? GONE_MILLIS : TRANSFER_MILLIS);
			} catch (InterruptedException e) {
				return null;
			}
			return done == null ? null : done.request;
		}

		@Implementation
		@Override
		protected UsbRequest requestWait(long timeout) {
			// The timeout is ignored in this stub, which waits until a request is filled or the
			// dongle is gone, unlike Android, where requestWait(long) throws TimeoutException once
			// the timeout passes.
			return requestWait();
		}

		@Implementation
		protected synchronized void close() {
			closed = true;
			notifyAll();
		}

		/** count TS packets of the mux: its PAT (program number to PMT PID 0x100 + n), then null packets. */
		private byte[] transportStream(Broadcast.Mux mux, int count) {
			byte[] ts = new byte[count * TS_PACKET];
			List<Broadcast.Service> services = mux.services;
			byte[] section = new byte[12 + 4 * services.size()];
			int sectionLength = section.length - 3;
			section[0] = 0x00; // table_id: PAT
			section[1] = (byte) (0xb0 | (sectionLength >> 8));
			section[2] = (byte) sectionLength;
			section[3] = 0; section[4] = 1; // transport_stream_id
			section[5] = (byte) 0xc1; // version 0, current
			for (int i = 0; i < services.size(); i++) {
				int id = services.get(i).id, pid = 0x100 + i;
				section[8 + 4 * i] = (byte) (id >> 8);
				section[9 + 4 * i] = (byte) id;
				section[10 + 4 * i] = (byte) (0xe0 | (pid >> 8));
				section[11 + 4 * i] = (byte) pid;
			}
			int crc = crc32(section, section.length - 4);
			put32be(section, section.length - 4, crc);
			ts[0] = 0x47;
			ts[1] = 0x40; // payload unit start, PID 0
			ts[2] = 0x00;
			ts[3] = (byte) (0x10 | (continuity++ & 0x0f));
			ts[4] = 0; // pointer field
			System.arraycopy(section, 0, ts, 5, section.length);
			for (int i = 5 + section.length; i < TS_PACKET; i++) ts[i] = (byte) 0xff;
			for (int p = 1; p < count; p++) {
				int o = p * TS_PACKET;
				ts[o] = 0x47; ts[o + 1] = 0x1f; ts[o + 2] = (byte) 0xff; ts[o + 3] = 0x10; // null packet
			}
			return ts;
		}
	}

	/** A bulk IN request of the receiver: queued on the connection, filled by the dongle's stream. */
	@Implements(UsbRequest.class)
	public static class ShadowDongleRequest extends ShadowUsbRequest {
		@RealObject
		private UsbRequest request;

		private ShadowDongleConnection connection;
		private ByteBuffer buffer;
		private int length;

		@Implementation
		@Override
		protected boolean initialize(UsbDeviceConnection connection, UsbEndpoint endpoint) {
			this.connection = Shadow.extract(connection);
			return this.connection.present();
		}

		@Implementation
		@Override
		protected boolean queue(ByteBuffer buffer, int length) {
			this.buffer = buffer;
			this.length = length;
			return connection != null && connection.queue(this);
		}

		@Implementation
		@Override
		protected void close() {
			connection = null;
		}

		/** The transfer's data from the buffer's start; the position tells how many bytes came. */
		void fill(byte[] data) {
			buffer.clear();
			buffer.put(data);
		}
	}

	private static long le32(byte[] b, int o) {
		return (b[o] & 0xffL) | (b[o + 1] & 0xffL) << 8 | (b[o + 2] & 0xffL) << 16 | (b[o + 3] & 0xffL) << 24;
	}

	private static void put32(byte[] b, int o, int v) {
		b[o] = (byte) v; b[o + 1] = (byte) (v >> 8); b[o + 2] = (byte) (v >> 16); b[o + 3] = (byte) (v >> 24);
	}

	private static void put32be(byte[] b, int o, int v) {
		b[o] = (byte) (v >> 24); b[o + 1] = (byte) (v >> 16); b[o + 2] = (byte) (v >> 8); b[o + 3] = (byte) v;
	}

	/** CRC-32/MPEG-2 of a PSI section. */
	private static int crc32(byte[] b, int length) {
		int crc = 0xffffffff;
		for (int i = 0; i < length; i++) {
			crc ^= (b[i] & 0xff) << 24;
			for (int k = 0; k < 8; k++) crc = crc < 0 ? (crc << 1) ^ 0x04c11db7 : crc << 1;
		}
		return crc;
	}
}
