/*
 * toString returns Util.getAllFieldValueString for this object, so subclasses inherit it.
 */
package kr.co.brivivex.tivizen.DvbtEuPhoneWifi.recording;

import kr.co.brivivex.tivizen.DvbtEuPhoneWifi.util.Util;

public class PrintableObject {
	@Override
	public String toString() {
		return Util.getAllFieldValueString( this );
	}
}
