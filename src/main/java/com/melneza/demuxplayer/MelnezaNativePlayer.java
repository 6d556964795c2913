/*
 * Java side of a native player: most actions are forwarded to NDK methods, and the static helpers
 * reach the native side through the last constructed instance kept in singleton. Events arrive
 * through the public on* methods, which are forwarded to the registered callbacks object when one
 * is set. Audio can be played by a Java AudioRenderer on its own high-priority thread, which is
 * restarted for each new track format. close() tears things down in order: transport-stream
 * consumer thread, native renderer, audio thread, native end, then the view renderer and held
 * references.
 */
package com.melneza.demuxplayer;

import android.content.Context;
import android.view.ViewGroup;

public class MelnezaNativePlayer {

	/**
	 * Set in construct(), so the static helpers act on the most recently created player. Before
	 * any construction they return 0 or do nothing.
	 */
	static MelnezaNativePlayer singleton = null;
	MelnezaNativePlayerCallbacks callbacks;

	private Thread audioRenderThread;
	private AudioRenderer audioRenderer;

	public static void updateEPG () {
		if (singleton != null)
			singleton.NDKupdateEPG();
	}

	public static int getRemoteKeyID() {
		int keyID = 0;
		if (singleton != null)
			keyID = singleton.NDKgetRemoteKeyID();
		return keyID;
	}

	public static long getAirTime() {
		long ms = 0;
		if (singleton != null)
			ms = singleton.NDKgetAirTime();
		return ms;
	}

	/**
	 * Loads configuration before the native tune call, since this static entry point can be
	 * reached before any player exists.
	 */
	public static void tune(int frequency) {
		DemuxPlayerConfig.load();
		NDKtune(frequency);
	}

	public static int setStoragePath(String path) {
		DemuxPlayerConfig.load();
		return NDKsetStoragePath(path);
	}

	public void waitForPlayerCreated() {
	}

	private   Thread tct;
	private   TSConsumer tc;
	private   TSBufferManager tbm;

	/**
	 * Drops references only. Threads and native state are stopped in close(), not here.
	 */
	private void cleanUp() {
		tbm = null;
		tc = null;
		tct = null;
		callbacks = null;
	}

	@Override
	protected void 	finalize () throws Throwable {
		if (DemuxPlayerConfig.debugLogEnabled) {
			Logger.i("MelnezaNativePlayer", "finalize");
		}
		try {
			cleanUp();
		} finally {
			super.finalize();
		}
	}

	private ViewGroup parentViewGroup;

	private VideoViewRenderer videoViewRenderer;
	private Context appContext;
	private boolean doEnableHWDecoder;

	/**
	 * The view renderer is set up and the package name sent to native code before singleton is
	 * published, so static helpers never see a half-built player.
	 */
	private void construct() {
		this.videoViewRenderer = new VideoViewRenderer();
		this.videoViewRenderer.init(this.appContext, this.parentViewGroup);
		NDKsetPackageName(this.appContext.getPackageName());
		if (!DemuxPlayerConfig.debugDoNothing) {
			setCallbacks(new MelnezaNativePlayerCallbacksExample());
		}
		singleton = this;
	}

	public MelnezaNativePlayer(Context context, ViewGroup viewGroup, boolean enableHwDecoder) {
		this.appContext = context;
		this.parentViewGroup = viewGroup;
		this.doEnableHWDecoder = enableHwDecoder;
	    construct();
	}

	public void setCallbacks(MelnezaNativePlayerCallbacks callbacks) {
		this.callbacks = callbacks;
	}

	/**
	 * Each on* method forwards to callbacks only when one is set, so events that arrive after
	 * cleanUp() are dropped silently.
	 */
	public void onCaptionShow(long ptsUnchecked, byte[] data) {
		if (callbacks != null)
			callbacks.onCaptionShow(ptsUnchecked, data);
	}

	public void onVideoStartStreaming() {
		if (callbacks != null)
			callbacks.onVideoStartStreaming();
	}
	public void onVideoStopStreaming() {
		if (callbacks != null)
			callbacks.onVideoStopStreaming();
	}

	public void onAudioStartStreaming() {
		if (callbacks != null)
			callbacks.onAudioStartStreaming();
	}
	public void onAudioStopStreaming() {
		if (callbacks != null)
			callbacks.onAudioStopStreaming();
	}

	public void onTimeLooped() {
		if (callbacks != null)
			callbacks.onTimeLooped();
	}
	public void onEPGReady() {
		if (callbacks != null)
			callbacks.onEPGReady();
	}
	public void onServiceName(byte[] name, int remoteKeyID) {
		if (callbacks != null)
			callbacks.onServiceName(name, remoteKeyID);
	}
	public void onNetworkName(byte[] bytes) {
		if (callbacks != null)
			callbacks.onNetworkName(bytes);
	}

	public void onVideoAspectRatioChanged(int type) {
		if (callbacks != null)
			callbacks.onVideoAspectRatioChanged(type);
	}
	public void onVideoSizeChanged(int type) {
		if (callbacks != null)
			callbacks.onVideoSizeChanged(type);
	}
	public void onBufferingUpdate(int percent) {
		if (callbacks != null)
			callbacks.onBufferingUpdate(percent);
	}

	public void onError(int error) {
		if (callbacks != null)
			callbacks.onError(error);
	}


	public void onSurfaceChanged() {
		if (callbacks != null)
			callbacks.onSurfaceChanged();
	}
	public void onVideoFrame() {
		if (DemuxPlayerConfig.debugLogEnabled) {
			Logger.d("MelnezaNativePlayer", "onVideoFrame()");
		}
		if (DemuxPlayerConfig.USE_onVideoFrame) {
		}
	}


	// selectAudio(main/2nd)
	public static final int AUDIO_MAIN = 0;
	public static final int AUDIO_SUB = 1;
	public static final int AUDIO_BOTH = 2;
	public void selectAudio(int which) {
		if (DemuxPlayerConfig.debugLogEnabled) {
			Logger.d("MelnezaNativePlayer", "selectAudio(" + which + ")");
		}
		NDKselectAudio(which);
	}

	// selectAspectRatio(4:3/16:9/auto)
	public static final int AR_FIT_TO_AUTO_DETECTED = 0;
	public static final int AR_FIT_TO_4v3 = 1;
	public static final int AR_FIT_TO_16v9 = 2;
	public void selectAspectRatio(int which) {
		if (DemuxPlayerConfig.debugLogEnabled) {
			Logger.d("MelnezaNativePlayer", "selectAspectRatio(" + which + ")");
		}
		NDKselectAspectRatio(which);
	}

	public	void init() {
	    if (DemuxPlayerConfig.debugLogEnabled) {
		Logger.d("MelnezaNativePlayer", "init()");
	    }

	    if (!DemuxPlayerConfig.debugDoNothing) {
	    }
	}

	/**
	 * Joins the audio thread after asking it to stop, so on return no audio thread is still
	 * running. Interruptions during the join are ignored.
	 */
	private	void stopAudioRender() {
	    if (DemuxPlayerConfig.isAudioEnabled() &&
		DemuxPlayerConfig.useAudioRenderer &&
		audioRenderer != null) {
		audioRenderer.stop();
		try {
		    audioRenderThread.join();
		} catch (Exception e) {}
	    }
	}

  private	void startAudioRender(int sampleRate, int channelSize) {
	    if (DemuxPlayerConfig.isAudioEnabled() && DemuxPlayerConfig.useAudioRenderer) {
		// An earlier renderer is stopped and joined first, so at most one audio thread runs at a
		// time.
		if (audioRenderer != null) {
		    audioRenderer.stop();
		    try {
			audioRenderThread.join();
		    } catch (Exception e) {}
		}

		audioRenderer = new AudioRenderer(sampleRate, 2, channelSize);
		audioRenderThread = new Thread(audioRenderer);
		audioRenderThread.setPriority(Thread.MAX_PRIORITY);
		audioRenderThread.start();
	    }
	}

	// low 16 bits: sample rate, high 16 bits: second renderer parameter
	public	void startAudioTrack(int sampleRateChannelSize) {
	    // Example: 0x0002BB80 unpacks to sampleRate 48000 (0xBB80) and channelSize 2. Rates above
	    // 65535 cannot be expressed in this encoding.
	    int sampleRate = sampleRateChannelSize & 0xFFFF;
	    int channelSize = (sampleRateChannelSize >> 16) & 0xFFFF;

	    if (DemuxPlayerConfig.debugLogEnabled) {
		Logger.d("MelnezaNativePlayer", "startAudioTrack(" + sampleRate + ", " + channelSize + ")");
	    }

	    if (!DemuxPlayerConfig.debugDoNothing) {
		startAudioRender(sampleRate, channelSize);
	    }
	}

	public int open(String url) {
	    if (DemuxPlayerConfig.debugLogEnabled) {
		Logger.d("MelnezaNativePlayer", "open()");
	    }

	    int ret_code = 0;

	    return ret_code;
	}

	/**
	 * Order matters: the consumer is stopped and its thread interrupted and joined before native
	 * renderer and audio shutdown, and NDKend runs last among native calls.
	 */
	public	void close() {

	    if (!DemuxPlayerConfig.debugDoNothing) {
		if (tc != null) {
		    if (DemuxPlayerConfig.debugLogEnabled) {
			Logger.d("MelnezaNativePlayer", "call tc.stop()");
		    }
		    tc.stop();

		    if (DemuxPlayerConfig.debugLogEnabled) {
			Logger.d("MelnezaNativePlayer", "call tct.join()");
		    }

		    // Interrupts the consumer thread in case it is blocked waiting, so the join that
		    // follows does not hang.
		    tct.interrupt();
		    try {
			tct.join();
		    } catch (Exception e) {}
		}

		if (DemuxPlayerConfig.debugLogEnabled) {
			Logger.d("MelnezaNativePlayer", "super.stop()");
		}

		NDKAndroidRendererStop();

		stopAudioRender();

		if (DemuxPlayerConfig.debugLogEnabled) {
			Logger.d("MelnezaNativePlayer", "NDKend()");
		}
		NDKend();

		if (DemuxPlayerConfig.debugLogEnabled) {
			Logger.d("MelnezaNativePlayer", "close() done");
		}
	    }

	    // Runs even when debugDoNothing is set, so Java references are released in both
	    // configurations.
	    cleanUp();

		this.videoViewRenderer.deinit();
		this.videoViewRenderer = null;
		this.parentViewGroup = null;
		this.appContext = null;
	}

	public int play(double playbackStartTime,
	    int audioTrackIndex, int videoTrackIndex,
	    int textTrackIndex, int resLimitConfig,
	    int pesBufferingTime, boolean audioOnly,
	    int timeScale, boolean enableHwDecoder) {
		   if (DemuxPlayerConfig.debugLogEnabled) {
			Logger.d("MelnezaNativePlayer", "play()");
			Logger.d("MelnezaNativePlayer", "useAudioRenderer:" + DemuxPlayerConfig.useAudioRenderer +
			"useOVideoFramen:" + DemuxPlayerConfig.USE_onVideoFrame);
		   }

	    int ret_code = 0;

	    // Native decoding is started before the renderer is attached. The renderer call passes the
	    // negation of useAudioRenderer as its first argument.
	    NDKstart(resLimitConfig, pesBufferingTime, audioOnly, timeScale, enableHwDecoder);

	    NDKAndroidRendererStart(!DemuxPlayerConfig.useAudioRenderer, videoViewRenderer);

	    return ret_code;
	}

	/**
	 * Copies the bytes into a pooled buffer and queues it for the consumer. It reports size as
	 * written even when no buffer could be acquired and the data is dropped.
	 */
	public int writeTS(byte[] data, int offset, int size) {
		if (!DemuxPlayerConfig.debugDoNothing) {
			if (tbm != null) {
				TSBuffer acquiredBuffer = tbm.acquire();

				if (acquiredBuffer != null) {
					acquiredBuffer.put(data, offset, size);
					tbm.enqueue(acquiredBuffer);
				} else {
					if (DemuxPlayerConfig.debugLogEnabled) {
						Logger.d("MelnezaNativePlayer", "writeTS() failed to acquire buffer");
					}
				}
			}
		}

		return size;
	}

	public void start() {
	    init();
	}

	/**
	 * Unlike close(), leaves native state, threads and references in place.
	 */
	public void stop() {
		NDKAndroidRendererStop();
		stopAudioRender();
	}

	public void pause() {
	    if (DemuxPlayerConfig.debugLogEnabled) {
		Logger.d("MelnezaNativePlayer", "pause()");
	    }

			// The native side is paused before the audio renderer. resume() undoes the steps in
			// the reverse order.
			NDKpause(true);
			if (audioRenderer != null)
				audioRenderer.pause(true);
	}

	public void resume() {
	    if (DemuxPlayerConfig.debugLogEnabled) {
		Logger.d("MelnezaNativePlayer", "resume()");
	    }

			if (audioRenderer != null)
				audioRenderer.pause(false);
		NDKpause(false);
	}

	public void restart() {
	    if (DemuxPlayerConfig.debugLogEnabled) {
		Logger.d("MelnezaNativePlayer", "restart()");
	    }

			NDKrestart();
	}

	public void resetClock() {
	    if (DemuxPlayerConfig.debugLogEnabled) {
		Logger.d("MelnezaNativePlayer", "resetClock()");
	    }

			NDKresetClock();
	}


	public void resetAudio() {
	    if (audioRenderer != null) {
		audioRenderer.reset();
	    }
	}

	public	int setVideoMode(int coding) {
	    if (DemuxPlayerConfig.debugLogEnabled) {
		Logger.d("MelnezaNativePlayer", "setVideoMode()");
	    }
	    return 0;
	}



	public boolean isPlaying() {
		boolean playing = false;
	    return playing;
	}

	public static String getVersion() {
		return Version.getVersion();
	}


	private static native		String		NDKgetVersion					();

  private native		 		void 		NDKupdateEPG					();
  private native		 		int 		NDKgetRemoteKeyID				();
  private native		 		long 		NDKgetAirTime					();
  private native		 		void 		NDKstart						(	int resLimitConfig,
		  														  	  	int pesBufferingTime,
		  														  	  	boolean audioOnly,
		                                                                int timeScale,
		                                                                boolean enableHwDecoder) 		;
  private native		 		 void 		NDKAndroidRendererStart			(	boolean toAndroidRenderer,
		  														  	  	VideoViewRenderer renderer)		;
  private native		 		 void 		NDKAndroidRendererStop			(						)									;
  private native		 		 void 		NDKend							(						)									;
  private native		 		 void 		NDKresetClock					(						)									;
  private native		 		 void 		NDKrestart						(						)									;
  private native		 		 void 		NDKpause						(	boolean bPause							)	;
  private native		 		 void 		NDKselectAudio					(	int which								)	;
  private native		 		 void 		NDKselectAspectRatio			(	int which								)	;

  public static native		 void 	 	NDKsetChannel  					(	int iFlag										)	;

  private static native		int 		NDKsetStoragePath 				(	String path									)								;
  private static native		 void 		NDKsetPackageName 				(String path)				;
  private static native	 	 void 		NDKtune  						(	int freq											);
}
