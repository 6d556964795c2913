package com.melneza.demuxplayer;

// MelnezaNativePlayer's default callbacks: they log what the player reports.
class MelnezaNativePlayerCallbacksExample implements MelnezaNativePlayerCallbacks {
	private static final String TAG = "MelnezaNativePlayer";

	public void onCaptionShow(long pts, byte[] data) {
		if (DemuxPlayerConfig.debugLogCaptionEnabled)
			Logger.d(TAG, "onCaptionShow(" + pts + "): " + ARIBString.aribToUtf(data, 0, data.length));
	}
	public void onTimeLooped() {
		Logger.d(TAG, "onTimeLooped()");
	}
	public void onEPGReady() {
		Logger.d(TAG, "onEPGReady()");
	}
	public void onServiceName(byte[] name, int remoteKeyID) {
		Logger.d(TAG, "onServiceName(" + name.length + " bytes, " + remoteKeyID + ")");
	}
	public void onNetworkName(byte[] bytes) {
		Logger.d(TAG, "onNetworkName(" + bytes.length + " bytes)");
	}
	public void onSurfaceChanged() {
		Logger.d(TAG, "onSurfaceChanged()");
	}
	public void onVideoSizeChanged(int type) {
		Logger.d(TAG, "onVideoSizeChanged(" + ((type >> 16) & 0xffff) + "x" + (type & 0xffff) + ")");
	}
	public void onVideoAspectRatioChanged(int type) {
		Logger.d(TAG, "onVideoAspectRatioChanged(" + ((type >> 16) & 0xffff) + ":" + (type & 0xffff) + ")");
	}
	public void onBufferingUpdate(int percent) {
		Logger.d(TAG, "onBufferingUpdate(" + percent + ")");
	}
	public void onError(int error) {
		Logger.e(TAG, "onError(" + error + ")");
	}
	public void onVideoStartStreaming() {
		Logger.d(TAG, "onVideoStartStreaming()");
	}
	public void onVideoStopStreaming() {
		Logger.d(TAG, "onVideoStopStreaming()");
	}
	public void onAudioStartStreaming() {
		Logger.d(TAG, "onAudioStartStreaming()");
	}
	public void onAudioStopStreaming() {
		Logger.d(TAG, "onAudioStopStreaming()");
	}
}
