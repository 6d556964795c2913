/*
 * Wraps a native player as a decoder that the host feeds with PES or MSF payload handles and
 * controls through start, stop, pause and resume. Playback settings are kept in fields and passed
 * to play() only when start() builds a new player, so setters take effect on the next start(). A
 * RecoverPlayer thread watches the buffering values reported through MGPlayerCallbacks and the
 * lengths counted by the transfer methods. It calls recover() to restart the player when data
 * keeps arriving while buffering stays low. Construct first, then start(); call Destroy() last,
 * since it stops playback and waits for the watch thread to end.
 */
package kr.co.brivivex.mgffmpegdvbtdecoder;

import android.content.Context;
import android.view.ViewGroup;

import com.melneza.demuxplayer.DemuxPlayerConfig;
import com.melneza.demuxplayer.MelnezaNativePlayer;

public class MGFFmpegDVBTDecoder {
    static final String TAG = "MGFFmpegDVBTDecoder";

    // Player
    RecoverPlayer recover;
    MGPlayerCallbacks callback;
    /**
     * Created anew by each start() and set to null by stop().
     */
    private MelnezaNativePlayer player;

    private Context g_ctx;
    private ViewGroup g_parent;

    /**
     * started and paused are never both true; stop() acts when either is set, so a paused player
     * is closed too.
     */
    private boolean started;
    private boolean paused;

    // Player Setting Value
    private int m_nPESBufferTime;
    private int m_nTimeScale;
    private int m_nVideoResConfig;
    private boolean m_bAudioOnly;
    private boolean m_bEnableHWCodec;

    // Constructor
    public MGFFmpegDVBTDecoder(Context context, ViewGroup viewGroup) {
        g_ctx = context;
        g_parent = viewGroup;

        // make object
        recover = new RecoverPlayer(this);
        // The callbacks hold the recover object so that buffering updates feed its statistics.
        // Init() starts the watch thread at once, but sampling waits until start() calls
        // ResumeCheck.
        callback = new MGPlayerCallbacks(recover);
        recover.Init();

        started = false;
        paused  = false;
        player = null;

        // Defaults: buffering time 4000 (setter accepts 1000 to 10000), time scale 90000 (1000 to
        // 90000), resolution config 0 (0 to 2), audio and hardware codec off.
        m_nPESBufferTime = 4000;
        m_nTimeScale = 90000;
        m_nVideoResConfig = 0;
        m_bAudioOnly = false;
        m_bEnableHWCodec = false;

        DemuxPlayerConfig.configure(false, false);
    }

    public void Destroy() {
        stop();
        // Final() blocks until the watch thread has ended; stop() has already halted sampling by
        // then.
        recover.Final();
    }

    public void start() {
        // Calling start() again while playing or paused closes the old player first.
        if (started || paused)
            stop();

        // Clears the cached size and aspect ratio, so no display size is reported until the new
        // player has sent both.
        callback.reset();

        player = new MelnezaNativePlayer(g_ctx, g_parent, false);
        player.setCallbacks(callback);
        player.init();
        player.selectAudio(0);
        // The settings are read only here, so changing them during playback has no effect until
        // the next start().
        player.play(0.0, 0, 0, -1, m_nVideoResConfig, m_nPESBufferTime, m_bAudioOnly, m_nTimeScale, m_bEnableHWCodec);

        // Opens a fresh 15-second statistics window and clears the recovery baseline, which must
        // then be learned again.
        recover.ResumeCheck(true, -1);

        started = true;
        paused  = false;
    }

    public void stop() {
        if (started || paused) {
            // Callbacks are detached before close() is called.
            player.setCallbacks(null);
            player.close();

            // Stops sampling; the watch thread keeps looping but skips its checks until the next
            // ResumeCheck.
            recover.SuspendCheck();

            player = null;
            started = false;
            paused  = false;
        }
    }

    public void pause() {
        if (started) {
            player.pause();
            started = false;
            paused  = true;
        }
    }

    public void resume() {
        if (paused) {
            player.resume();
            started = true;
            paused  = false;
        }
    }

    public void restart() {
        // Acts only on a paused player: it is resumed first, then restarted, and ends in the
        // started state.
        if (paused) {
            player.resume();
            player.restart();
            started = true;
            paused  = false;
        }
    }

    /**
     * Called from the RecoverPlayer thread, not the caller's thread, when its buffering check
     * finds the stream stalled.
     */
    public void recover() {
        // For recover
        player.restart();
    }

    public boolean setBREngineCallback(int cbGetPCR, int cbResetPCR) {
        return ndkSetBREngineCallback(cbGetPCR, cbResetPCR);
    }

    public boolean setLogCallback(int cbLogOut) {
        return ndkSetLogCallback(cbLogOut);
    }

    public boolean setAudioOnly(boolean isAudioOnly) {
        m_bAudioOnly = isAudioOnly;
        return true;
    }

    public boolean setVideoResolutionLimit(int ResLimitConfig) {
        // Accepts 0 to 2; any other value returns false and keeps the previous setting.
        if (ResLimitConfig >= 0 && ResLimitConfig <= 2) {
            m_nVideoResConfig = ResLimitConfig;
            return true;
        } else {
            return false;
        }
    }

    public boolean setPESBufferingTime(int BufferTime) {
        if (BufferTime >= 1000 && BufferTime <= 10000) {
            m_nPESBufferTime = BufferTime;
            return true;
        } else {
            return false;
        }
    }

    public boolean setMediaTimeScale(int TimeScale) {
        if (TimeScale >= 1000 && TimeScale <= 90000) {
            m_nTimeScale = TimeScale;
            return true;
        } else {
            return false;
        }
    }

    public boolean enableHWCodec(boolean enable) {
        m_bEnableHWCodec = enable;
        return true;
    }

    public boolean transferAudioPES(int payloadHandle, int length, int streamType, boolean isUnitStart, int continuityCounter, boolean isDiscontinue) {
        // The length is added to the transfer total before the native call, whatever that call
        // returns; RecoverPlayer compares this total with its baseline.
        recover.SetPacketTransfering(length);
        return ndkTransferAudioPES(payloadHandle, length, streamType, isUnitStart, continuityCounter, isDiscontinue);
    }

    public boolean transferVideoPES(int payloadHandle, int length, int streamType, boolean isUnitStart, int continuityCounter, boolean isDiscontinue) {
        recover.SetPacketTransfering(length);
        return ndkTransferVideoPES(payloadHandle, length, streamType, isUnitStart, continuityCounter, isDiscontinue);
    }

    public boolean transferAudioMSF(int payloadHandle, int length, long timeStamp, int streamType, boolean isUnitStart, boolean isDiscontinue) {
        recover.SetPacketTransfering(length);
        return ndkTransferAudioMSF(payloadHandle, length, timeStamp, streamType, isUnitStart, isDiscontinue);
    }

    public boolean transferVideoMSF(int payloadHandle, int length, long timeStamp, int streamType, boolean isUnitStart, boolean isDiscontinue) {
        recover.SetPacketTransfering(length);
        return ndkTransferVideoMSF(payloadHandle, length, timeStamp, streamType, isUnitStart, isDiscontinue);
    }

    public boolean saveSnapShotToFile(int Scale, String imagePath) {
        return ndkSaveSnapshotToFile(Scale, imagePath);
    }

    public boolean setSubtitle(int tbitmapHandle) {
        return ndkSetSubtitle(tbitmapHandle);
    }

    // For Initialization to NDK
    private static native boolean ndkSetBREngineCallback(int cbGetPCR, int cbResetPCR);
    private static native boolean ndkSetLogCallback(int cbLogOut);
    private static native boolean ndkSetAudioOnly(boolean isAudioOnly);

    // For PES Transfering
    private static native boolean ndkTransferAudioPES(int payloadHandle, int length, int streamType, boolean isUnitStart, int continuityCounter, boolean isDiscontinue);
    private static native boolean ndkTransferVideoPES(int payloadHandle, int length, int streamType, boolean isUnitStart, int continuityCounter, boolean isDiscontinue);

    // For MSF Transfering
    private static native boolean ndkTransferAudioMSF(int payloadHandle, int length, long timeStamp, int streamType, boolean isUnitStart, boolean isDiscontinue);
    private static native boolean ndkTransferVideoMSF(int payloadHandle, int length, long timeStamp, int streamType, boolean isUnitStart, boolean isDiscontinue);

    // For Snapshot / Subtitle Display
    private static native boolean ndkSaveSnapshotToFile(int Scale, String imagePath);
    private static native boolean ndkSetSubtitle(int tbitmapHandle);

}
