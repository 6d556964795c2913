/*
 * Receives events from the native player, forwards most of them to native notify methods, and
 * passes buffering values to RecoverPlayer. Video size and aspect ratio arrive separately and are
 * cached, so a display size is reported only once both are known, from whichever event comes
 * second.
 */
package kr.co.brivivex.mgffmpegdvbtdecoder;

import com.melneza.demuxplayer.MelnezaNativePlayerCallbacks;

class MGPlayerCallbacks implements MelnezaNativePlayerCallbacks {
    static final String TAG = "MGFFmpegDVBTDecoder";

    private int _wdt;
    private int _hgt;
    private int _xRatio;
    private int _yRatio;

    private RecoverPlayer recover;

    MGPlayerCallbacks(RecoverPlayer recoverPlayer) {
        recover = recoverPlayer;
    }

    public void reset() {
        _wdt = _hgt = _xRatio = _yRatio = 0;
    }

    @Override public void onVideoSizeChanged(int param) {
        // param packs the width in its high 16 bits and the height in its low 16 bits.
        int __wdt = (param >> 16) & 0xffff;
        int __hgt = (param >>  0) & 0xffff;

        // Keeps the full width if the height derived from the ratio fits, else keeps the height
        // and narrows the width. For 720x576 at 16:9, 720*9/16 = 405 fits, giving 720x405. For
        // 720x400 at 4:3, 540 exceeds 400, so 400*4/3 = 533 gives 533x400.
        if ((__wdt != _wdt || __hgt != _hgt) && _xRatio != 0 && _yRatio != 0) {
            int corrector = __wdt * _yRatio / _xRatio;
            if (corrector <= __hgt) {
                notifyVideoSizeChanged(__wdt, corrector);
            } else {
                notifyVideoSizeChanged(__hgt * _xRatio / _yRatio, __hgt);
            }
        }

        // Stored even when nothing is reported, so a later aspect-ratio event can use it.
        _wdt = __wdt;
        _hgt = __hgt;
    }

    @Override public void onVideoAspectRatioChanged(int param) {
        int __xRatio = (param >> 16) & 0xffff;
        int __yRatio = (param >>  0) & 0xffff;

        // Same fitting rule as for size changes, using the new ratio with the cached width and
        // height; nothing is reported until a nonzero size is known.
        if ((__xRatio != _xRatio || __yRatio != _yRatio) && __xRatio != 0 && _wdt != 0 && _hgt != 0) {
            int corrector = _wdt * __yRatio / __xRatio;
            if (corrector <= _hgt) {
                notifyVideoSizeChanged(_wdt, corrector);
            } else {
                notifyVideoSizeChanged(_hgt * __xRatio / __yRatio, _hgt);
            }
        }

        _xRatio = __xRatio;
        _yRatio = __yRatio;
    }

    @Override public void onSurfaceChanged() {
        notifySurfaceChanged();
    }

    @Override public void onVideoStartStreaming() {
        notifyVideoStartStreaming();
    }

    @Override public void onVideoStopStreaming() {
        notifyVideoStopStreaming();
    }

    @Override public void onAudioStartStreaming() {
        notifyAudioStartStreaming();
    }

    @Override
    public void onAudioStopStreaming() {
        notifyAudioStopStreaming();
    }

    @Override public void onBufferingUpdate(int param) {
        notifyBufferingUpdate(param);
        if (recover != null) {
            // The last value set here is what the watch thread samples once per second.
            recover.SetPesBuffering(param);
        }
    }

    @Override public void onError(int err) {
        notifyError(err);
    }

    @Override public void onCaptionShow(long pts, byte[] text) { }
    @Override public void onTimeLooped() { }
    @Override public void onEPGReady() { }

    @Override public void onServiceName(byte[] byteServiceName, int serviceType) {
    }
    @Override public void onNetworkName(byte[] byteNetworkName) {
    }

    private static native void notifyVideoSizeChanged(int wdt, int hgt);
    private static native void notifySurfaceChanged();
    private static native void notifyVideoStartStreaming();
    private static native void notifyVideoStopStreaming();
    private static native void notifyAudioStartStreaming();
    private static native void notifyAudioStopStreaming();
    private static native void notifyBufferingUpdate(int percent);
    private static native void notifyError(int err);
}
