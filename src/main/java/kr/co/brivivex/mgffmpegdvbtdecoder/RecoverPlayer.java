/*
 * Runs a background thread that samples the latest buffering value and the transferred total about
 * once per second, over repeated 15-second windows. The first window whose buffering averages 90
 * or more sets a baseline of two thirds of the total transferred in it. Any later window that
 * averages below 10 while more than the baseline arrived calls recover() on the decoder. The
 * decoder calls ResumeCheck on start and SuspendCheck on stop to turn sampling on and off.
 */
package kr.co.brivivex.mgffmpegdvbtdecoder;

public class RecoverPlayer {
    static final String TAG = "MGFFmpegDVBTDecoder";

    private MGFFmpegDVBTDecoder playerToRecover;

    private volatile boolean taskTerminated;
    private volatile boolean requestTaskTerminate;

    // Time definition
    private long checkLast;
    private long checkBegin;

    // Statistics Container
    private int pesBufferingMin;
    private int pesBufferingMax;
    private int pesBufferingSum;
    private int pesBufferingCount;
    private int pesBufferingLast;

    private int transferPacketCount;
    private int frameDropCount;

    /**
     * -1 means no baseline yet; only a full ResumeCheck sets it back to -1.
     */
    private int transPktCntCompared;

    Runnable checkingTask = new Runnable() {
        public void run() {
            NDKRecoverPlayerThreadNoty(true);

            while (!Thread.interrupted() && !requestTaskTerminate) {
                long cur = System.nanoTime();

                // A checkBegin of -1 means suspended. The loop sleeps 50 ms between passes, so
                // samples land about one second apart.
                if (checkBegin != -1 && (cur - checkLast) >= 1000000000) { // Check every seconds
                    checkLast = cur;

                    if (cur - checkBegin < 15000000000L) { // Collect 15 seconds statistics data first
                        if (pesBufferingMax < pesBufferingLast)
                            pesBufferingMax = pesBufferingLast;

                        if (pesBufferingMin > pesBufferingLast)
                            pesBufferingMin = pesBufferingLast;

                        pesBufferingSum += pesBufferingLast;
                        pesBufferingCount += 1;
                    } else {
                        // ResumeCheck sets pesBufferingCount to 1, so the divisor here is never
                        // zero.
                        int pesBufferingAvg = pesBufferingSum / pesBufferingCount;

                        if (transPktCntCompared == -1) {
                            // Example: a window averaging 95 with a transferred total of 3,000,000
                            // sets the baseline to 2,000,000. A later window averaging 5 with
                            // 2,500,000 then triggers recovery.
                            if (pesBufferingAvg >= 90) {
                                // Initialize transPktCntCompared
                                transPktCntCompared = transferPacketCount * 2 / 3;
                            }
                        } else {
                            if (pesBufferingAvg < 10) {
                                if (transferPacketCount > transPktCntCompared) {
                                    // Recover
                                    playerToRecover.recover();
                                }
                            }
                        }

                        // Starts the next window from now and keeps the baseline.
                        ResumeCheck(false, cur);
                    }
                }

                try {
                    Thread.sleep(50);
                } catch (InterruptedException e) {
                    break;
                }
            }

            taskTerminated = true;
            NDKRecoverPlayerThreadNoty(false);
        }
    };

    RecoverPlayer(MGFFmpegDVBTDecoder decoder) {
        playerToRecover = decoder;
    }

    public void Init() {
        checkLast  = -1;
        checkBegin = -1;
        taskTerminated = false;
        requestTaskTerminate = false;
        new Thread(checkingTask).start();
    }

    public void Final() {
        requestTaskTerminate = true;
        // Waits in 10 ms steps until the thread has left its loop; an interrupt of the caller ends
        // the wait early.
        while(!taskTerminated) {
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                break;
            }
        }
    }

    public void ResumeCheck(boolean full_init, long cur) {
        if (full_init) {
            checkLast = checkBegin = System.nanoTime();
            transPktCntCompared = -1;
        } else {
            checkLast = checkBegin = cur;
        }

        // Statistics restart from the last reported buffering value, counted as one sample.
        pesBufferingMin = pesBufferingMax = pesBufferingSum = pesBufferingLast;
        pesBufferingCount = 1;

        transferPacketCount = 0;
        frameDropCount = 0;
    }

    public void SuspendCheck() {
        checkBegin = -1;
    }

    public void SetPesBuffering(int val) {
        pesBufferingLast = val;
    }

    public void SetFrameDrop(int val) {
        frameDropCount += val;
    }

    public void SetPacketTransfering(int val) {
        transferPacketCount += val;
    }

    static native void NDKRecoverPlayerThreadNoty(boolean start);
}
