/*
 * Untitled dialog whose content is the "progress_dialog" layout, looked up by name.
 */
package kr.co.brivivex.tivizen.DvbtEuPhoneWifi.util;

import android.app.Dialog;
import android.content.Context;
import android.view.Window;

import kr.co.brivivex.baristar.util.BNResourceManager;

public class CustomProgressDialog extends Dialog {
	
	public CustomProgressDialog(Context context) {
		super(context);
		
		// Window features must be requested before setContentView is called.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(BNResourceManager.getLayout("progress_dialog"));
	}
}
