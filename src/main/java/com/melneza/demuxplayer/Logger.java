/*
 * Forwards info, debug and error messages to android.util.Log, but only while
 * DemuxPlayerConfig.debugLogEnabled is set.
 */
package com.melneza.demuxplayer;

import android.util.Log;

class Logger {
    static void i(String tag, String msg) {
	if (DemuxPlayerConfig.debugLogEnabled)
    	Log.i(tag, msg);
    }

    static void d(String tag, String msg) {
	if (DemuxPlayerConfig.debugLogEnabled)
    	Log.d(tag, msg);
    }

    static void e(String tag, String msg) {
	if (DemuxPlayerConfig.debugLogEnabled)
    	Log.e(tag, msg);
    }

}
