/*
 * Finds an attached USB device whose vendor and product IDs match a configured list, and picks its
 * bulk and interrupt endpoints by deviceType. It then opens the device and offers bulk, control
 * and asynchronous request transfers. Calls go in order: initialize(), then connect() until it
 * returns true, since the first call only asks for permission, then transfers, then disconnect().
 * Attach and detach broadcasts go to deviceEvent, while the permission result is only logged.
 */
package com.fenlavo.usbhost;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;
import android.hardware.usb.UsbRequest;

import com.fenlavo.util.Log;

import java.util.Collection;
import java.util.HashMap;

public class UsbReceiver {

	static final String TAG = "UsbReceiver";

	/**
	 * These values for deviceType steer the endpoint and interface choice in initialize and
	 * connect, and read's timeout. The first value is the default.
	 */
	public static int DEVICE_SIANO    = 0;
	public static int DEVICE_FENLAVO   = 1;
	public static int DEVICE_GLOVANE  = 2;
	public static int DEVICE_SONY     = 3;

	/**
	 * Holds up to 32 vendor/product pairs; only the first productCount entries are matched.
	 */
	public int[] vendorIDs  = new int[32];
	public int[] productIDs = new int[32];
	public int   productCount;
	/**
	 * Must be set before initialize, because endpoint selection reads it.
	 */
	public int   deviceType = DEVICE_SIANO;
	public UsbDevice device;

	public UsbDeviceConnection deviceConnection;
	/**
	 * Filled by initialize. E_in feeds read and addRequest, E_out feeds write, and E_int is only
	 * recorded.
	 */
	public UsbEndpoint E_int, E_in, E_out;
	public UsbManager  usbManager;

	/**
	 * Makes connect ask for permission only once per initialize.
	 */
	private boolean permissionRequested = false;
	private final static String ACTION_USB_PERMISSION = "com.android.example.USB_PERMISSION";
	private PendingIntent mPermissionIntent;

	/**
	 * Null means attach and detach broadcasts are only logged.
	 */
	DeviceEvent deviceEvent;

	public void setDeviceEvent(DeviceEvent e) { deviceEvent = e; }
	/**
	 * Returns -1 when no matching device is held, which is how callers learn that initialize found
	 * nothing.
	 */
	public int getVendorId() {
		if(device != null)
			return device.getVendorId();
		else
			return -1;
	}

	public int getProductId() {
		if(device != null)
			return device.getProductId();
		else
			return -1;
	}

	/**
	 * There is no bounds check, so the 33rd pair in total throws ArrayIndexOutOfBoundsException.
	 */
	public void addProduct(int vid, int pid) {
		vendorIDs[productCount] = vid;
		productIDs[productCount]= pid;
		productCount++;
	}

	/**
	 * A single instance is registered for three actions and branches on the action string.
	 */
	private final BroadcastReceiver mUsbReceiver = new BroadcastReceiver() {

		public void onReceive(Context context, Intent intent) {
			Log.i(TAG, "BroadcastReceiver.onReceive");

			String action = intent.getAction();
			if (ACTION_USB_PERMISSION.equals(action))
			{
				synchronized (this)
				{
					UsbDevice targetDevice = (UsbDevice)intent.getParcelableExtra(UsbManager.EXTRA_DEVICE);
					// The result is only logged. The caller must call connect again, and connect
					// rechecks hasPermission.
					if (intent.getBooleanExtra(UsbManager.EXTRA_PERMISSION_GRANTED, false))
					{
						//permission success
						Log.i(TAG, "permission=true");
					}
					else
					{
						// permission denied
						Log.i(TAG, "permission=false");
					}
				}
			}
			else if(UsbManager.ACTION_USB_DEVICE_ATTACHED.equals(action)) {
				Log.i(TAG, "USB ATTACHED!");
				UsbDevice targetDevice = (UsbDevice) intent.getParcelableExtra(UsbManager.EXTRA_DEVICE);
				// Fires for any device, not only a matching one.
				if (targetDevice != null && deviceEvent != null)
					deviceEvent.onDeviceAttach();
			}
			else if(UsbManager.ACTION_USB_DEVICE_DETACHED.equals(action)) {
				Log.i(TAG, "USB DETACHED!");
				UsbDevice targetDevice = (UsbDevice) intent.getParcelableExtra(UsbManager.EXTRA_DEVICE);
				if (targetDevice != null && deviceEvent != null)
					deviceEvent.onDeviceDetach();
			}
		}
	};

	public UsbReceiver(int vid, int pid) {
		vendorIDs[0]     = vid;
		productIDs[0]    = pid;
		productCount     = 1;
	}

	/**
	 * Uses the built-in default ID pair as the only entry.
	 */
	public UsbReceiver() {
		vendorIDs[0]     = 0x2483;
		productIDs[0]    = 0xBEEF;
		productCount     = 1;
	}

	// initialize usb host services
	// check if it has a device whose vid and pid are the same
	public boolean initialize(Context c) {
		// Registrations use the application context, which ties them to the application rather
		// than to the caller.
		Context context = c.getApplicationContext();
		// Cleared so that connect may request permission again after each initialize.
		permissionRequested = false;

		// The permission reply arrives as an ACTION_USB_PERMISSION broadcast and is handled by
		// mUsbReceiver.
		mPermissionIntent = PendingIntent.getBroadcast(context, 0, new Intent(ACTION_USB_PERMISSION), 0);
		IntentFilter filter = new IntentFilter(ACTION_USB_PERMISSION);
		context.registerReceiver(mUsbReceiver, filter);

		IntentFilter filterAttach = new IntentFilter(UsbManager.ACTION_USB_DEVICE_ATTACHED);
		context.registerReceiver(mUsbReceiver, filterAttach);
		IntentFilter filterDetach = new IntentFilter(UsbManager.ACTION_USB_DEVICE_DETACHED);
		context.registerReceiver(mUsbReceiver, filterDetach);

		usbManager = (UsbManager) context.getSystemService(Context.USB_SERVICE);
		if(usbManager == null) {
			Log.i(TAG,"USBManager is not found USB_SERVICE");

		}
		HashMap<String, UsbDevice> deviceList = usbManager.getDeviceList();
		Collection<UsbDevice> values = deviceList.values();
		Object[] devices = values.toArray();

		if(devices == null || devices.length == 0) {
			Log.i(TAG, "No USB device in USBManager");
		}

		Log.i(TAG, "List of devices");
		for(Object o : devices){
			UsbDevice dev = (UsbDevice)o;
			Log.i(TAG, "vid = " +dev.getVendorId()+", pid="+ dev.getProductId());

		}

		// device is reset for each candidate, so a device with no matching pair leaves it null.
		for(Object o : devices){
			device = null;
			UsbDevice dev = (UsbDevice)o;

			// For example, with pairs (A,B) and (C,D), a device reporting (C,D) matches at p=1.
			for(int p=0; p<productCount; p++) {
				Log.i(TAG, "USB device check against " + vendorIDs[p] + ", "+productIDs[p]);
				if(dev.getVendorId() == vendorIDs[p] && dev.getProductId() == productIDs[p]) {
					Log.i(TAG, "Device found : " + dev.getDeviceName()
							+ " , with vender="+vendorIDs[p]
							+ ", product="+productIDs[p]);
					device = dev;
					break;
				}
				else {
					Log.i(TAG, "Not my device vendorId=" +dev.getVendorId()
							+ ", productId=" + dev.getProductId());
				}
			}
			if(device != null) {

				Log.i(TAG, "Interface count = " + device.getInterfaceCount());

				// Visits every endpoint of every interface, so for the default types the last bulk
				// IN and bulk OUT endpoints seen are kept.
				for(int i=0; i<device.getInterfaceCount(); i++) {
					UsbInterface usbif = device.getInterface(i);

					Log.i(TAG, "EndPoint count = " + usbif.getEndpointCount());
					for(int j=0; j<usbif.getEndpointCount(); j++) {
						UsbEndpoint E = usbif.getEndpoint(j);

						switch(E.getType()) {
						case UsbConstants.USB_ENDPOINT_XFER_BULK:   {
							if(E.getDirection() == UsbConstants.USB_DIR_IN) {
								Log.i(TAG, "INT_BULK IN endpoint");
								if(deviceType == DEVICE_GLOVANE) {
									// For this type only endpoint 0 of interface 1 serves as
									// input.
									if(i == 1 && j==0) {
										Log.i(TAG, "Set as INPUT Endpoint GLOVANE");
										E_in = E;
									}

								}
								else if(deviceType == DEVICE_SONY) {

									Log.i(TAG, "Set as Input Endpoint SONY");
									E_in = E;
									// The interface of the last bulk IN endpoint is remembered for
									// connect to claim.
									sonyInterface = usbif;
								}
								else {
									Log.i(TAG, "Set as INPUT Endpoint");
									E_in = E;
								}
							}
							else {
								Log.i(TAG, "INT_BULK OUT endpoint");
								if(deviceType == DEVICE_GLOVANE) {
									// Endpoint 1 of interface 1 serves as output, and its
									// interface is the one connect claims.
									if(i == 1 && j==1) {
										Log.i(TAG, "Set as OUTPUT Endpoint GLOVANE");
										E_out = E;
										glovaneInterface    = usbif;
									}
								}
								else if(deviceType == DEVICE_SONY) {

									Log.i(TAG, "Set as OUTPUT Endpoint SONY");
									E_out = E;

								}
								else {
									Log.i(TAG, "Set as OUTPUT Endpoint");
									E_out = E;
								}
							}
						} break;
						case UsbConstants.USB_ENDPOINT_XFER_CONTROL:
							Log.i(TAG, "INT_XFER_CONTROL endpoint Endpoint number=" + E.getEndpointNumber() + ", " + ((E.getDirection() == UsbConstants.USB_DIR_IN) ? "IN" : "OUT") );
							break;
						case UsbConstants.USB_ENDPOINT_XFER_ISOC:
							Log.i(TAG, "INT_XFER_ISOC endpoint Endpoint number=" + E.getEndpointNumber() + ", " + ((E.getDirection() == UsbConstants.USB_DIR_IN) ? "IN" : "OUT") );
							break;
						case UsbConstants.USB_ENDPOINT_XFER_INT:
							Log.i(TAG, "INT_XFER_INT endpoint Endpoint number=" + E.getEndpointNumber() + ", " + ((E.getDirection() == UsbConstants.USB_DIR_IN) ? "IN" : "OUT") );
							// The last interrupt endpoint seen is kept for every device type.
							E_int = E;
							break;
						}
					}
				}
				// Stops after the first matching device.
				break;
			}
		}


		// Returns true even when nothing matched.
		return true;
	}

	protected UsbInterface glovaneInterface;
	protected UsbInterface sonyInterface;

	/**
	 * Requires that initialize found a device. Returns false while permission is missing, and asks
	 * for it only on the first such call. Once permission is granted it opens the device and
	 * claims interfaces with force set, which lets Android detach a kernel driver that holds them.
	 */
	public boolean connect() throws Exception
	{

		Log.i(TAG, "Checking Permission");
		if (!usbManager.hasPermission(device)) {
			if (!permissionRequested) {
				Log.i(TAG, "Has no permission, Requesting permission now");
				usbManager.requestPermission(device, mPermissionIntent);
				permissionRequested = true;
			} else
				Log.i(TAG, "Permission already requested wait a moment");

			return false;
		}

		else {
			Log.i(TAG, "open Device");
			deviceConnection = usbManager.openDevice(device);
			if (deviceType == DEVICE_GLOVANE) {
				Log.i(TAG, "Claim glovane interface");
				deviceConnection.claimInterface(glovaneInterface, true);
			} else if (deviceType == DEVICE_SONY) {
				Log.i(TAG, "Claim SONY interface ");
				deviceConnection.claimInterface(sonyInterface, true);
			} else {
				// The default types claim every interface.
				for (int i = 0; i < device.getInterfaceCount(); i++)
					deviceConnection.claimInterface(device.getInterface(i), true);
			}
		}

		return true;
	}

	/**
	 * Releases every interface, then closes the connection. deviceConnection becomes null, so
	 * later transfers return -1.
	 */
	public void disconnect() {
		Log.i(TAG, "disconnect");
		if(device != null) {

			if(deviceConnection != null) {
				for(int i=0; i<device.getInterfaceCount(); i++) {
					Log.i(TAG, "Release interface " + i );
					deviceConnection.releaseInterface(device.getInterface(i));
				}
			}

			if(deviceConnection != null) {
				deviceConnection.close();
				deviceConnection = null;
			}
		}
	}

	
	/**
	 * Blocking bulk read into the whole buf from E_in. Returns the bytes read, or a negative value
	 * on error or timeout (100 ms for the fourth type, 200 ms otherwise).
	 */
	public int read(byte[] buf) {
		
		if(deviceConnection == null)
			return -1;
		
		int ret;
		if(deviceType == DEVICE_SONY) {
			ret = deviceConnection.bulkTransfer(E_in, buf, buf.length, 100);
		}
		else {
			ret = deviceConnection.bulkTransfer(E_in, buf, buf.length, 200);
		}

		return ret;
	}

	/**
	 * Waits up to 500 ms. A short write is only logged, and its count is returned.
	 */
	public int write(byte[] buf) {
		if(deviceConnection == null)
			return -1;
		
		int ret = deviceConnection.bulkTransfer(E_out, buf, buf.length, 500);
		if(buf.length != ret) {
			Log.w(TAG, "Cannot write fully " + buf.length + " bytes should be written, but only " + ret + " bytes");
		}

		return ret;
	}

	/**
	 * Passed straight through; returns -1 only when no connection is open.
	 */
	public int controlTransfer(int type, int request, int value, int index, byte[] buffer, int length, int timeout) {
		if(deviceConnection == null)
			return -1;
		
		return deviceConnection.controlTransfer( type, request, value, index, buffer, length, timeout);
	}

	/**
	 * Returns the file descriptor of the open connection for native code, or -1.
	 */
	public int getNativeHandle() {
		return deviceConnection == null ? -1 : deviceConnection.getFileDescriptor();
	}

	public boolean addRequest(UsbRequest request) {
		// Binds the request to E_in. Returns false before connect or after disconnect.
		return  deviceConnection == null ? false : request.initialize(deviceConnection, E_in);
	}

	/**
	 * Blocks until any queued request completes and returns it. Returns null when not connected,
	 * which the buffering loop takes as a cue to sleep.
	 */
	public UsbRequest waitRequest() {
		return  deviceConnection == null ? null : deviceConnection.requestWait();
	}
}
