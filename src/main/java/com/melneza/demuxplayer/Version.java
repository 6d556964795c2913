/*
 * Builds a version string by joining a fixed label with one reported by native code.
 */
package com.melneza.demuxplayer;

class Version {
	static final String version="2013-03-01-1700/Android";
	static final String getVersion(){
		return version + " + " + NDKversion();
	}
	static final native String NDKversion();
}
