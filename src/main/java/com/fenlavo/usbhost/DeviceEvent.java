package com.fenlavo.usbhost;

// USB attach / detach notifications from UsbReceiver
public interface DeviceEvent {
	void onDeviceAttach();
	void onDeviceDetach();
}
