package kr.co.brivivex.baristar;

import android.app.Application;

public class BNAppDelegate extends Application {
	private static BNAppDelegate instance = null;

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
	}

	public static BNAppDelegate getInstance() {
		return instance;
	}
}
