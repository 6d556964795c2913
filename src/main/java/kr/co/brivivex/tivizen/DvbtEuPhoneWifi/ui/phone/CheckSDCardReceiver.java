/*
 * Reacts to a custom external-storage broadcast. For that one action it reads the saved Storage
 * preference and asks the current root activity's channel list fragment to reload with argument 3
 * and then with 1. Every other action is only logged.
 */
package kr.co.brivivex.tivizen.DvbtEuPhoneWifi.ui.phone;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.util.Log;

import java.io.File;

import kr.co.brivivex.tivizen.DvbtEuPhoneWifi.AppDelegate;

public class CheckSDCardReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		AppDelegate appDelegate = (AppDelegate)AppDelegate.getInstance();

		Log.w("CheckSDCardReceiver", "action = " + action);
		// Fetched for every broadcast but used only in the found branch; it relies on
		// RootFragmentActivity having a current instance.
		RootFragmentActivity mParentActivity = RootFragmentActivity.getCurrentInstance();
		
		// External storage is ready: reload the external and internal channel lists.
		if(action.equals("kr.co.brivivex.action.ACTION_EXTERNAL_FOUND")) {
			Log.i("CheckSDCardReceiver", "++++++++++++++++++++++++++++++++++++++++++++++++Intent called++++++++++++++++++++++++++++++++++++");
			
			// An empty string is the default when no Storage preference has been saved.
			String path = PreferenceManager.getDefaultSharedPreferences(context).getString("Storage", "");
			new File(path);
			
			mParentActivity.getMContentView().getChannelListFragment().reloadData(3);
			mParentActivity.getMContentView().getChannelListFragment().reloadData(1);
		}

	}

}
