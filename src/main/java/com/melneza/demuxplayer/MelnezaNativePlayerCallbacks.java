/*
 * Receives player events that MelnezaNativePlayer forwards from its own on* methods, which are
 * called only while an implementation is registered. Byte arrays and integer codes are passed on
 * exactly as the player received them.
 */
package com.melneza.demuxplayer;

public interface MelnezaNativePlayerCallbacks {
	public void onCaptionShow(long pts, byte[] data);
    public void onTimeLooped();
    public void onEPGReady();
    public void onServiceName(byte[] name, int remoteKeyID);
	public void onNetworkName(byte[] bytes);
    public void onSurfaceChanged();
    public void onVideoSizeChanged(int type);
    public void onVideoAspectRatioChanged(int type);
    public void onBufferingUpdate(int percent);
    public void onError(int error);
    public void onVideoStartStreaming();
    public void onVideoStopStreaming();
	public void onAudioStartStreaming();
	public void onAudioStopStreaming();
}
