/*
 * Callback that receives the item chosen from a list.
 */
package kr.co.brivivex.tivizen.DvbtEuPhoneWifi.recording;

public interface ListItemSelectedListener {
	public void onSelected(Object item);
}
