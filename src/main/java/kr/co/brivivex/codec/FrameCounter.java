/*
 * Measures decoding throughput. start records a wall-clock start time, process counts each queued
 * frame and its bytes, and stop records the end and builds a report string that submitReport logs.
 * The frame rate is frames per elapsed wall-clock second.
 */
package kr.co.brivivex.codec;

import kr.co.brivivex.log.Log;

class FrameCounter {
    private static final String TAG = "FrameCounter";

    long firstTimeStamp;
    long lastTimeStamp;
    long frameCount = 0;
    long startTickMs = 0;
    long endTickMs = 0;
    long accuDataLength = 0;

    String reportString;

    public FrameCounter() {
        ;
    }

    public void start() {
        frameCount = 0;
        startTickMs = System.currentTimeMillis();
    }

    public void stop() {
        endTickMs = System.currentTimeMillis();
        updateReport();
    }

    public void process(int length, long timeStamp) {
        if(firstTimeStamp < 0) {
            firstTimeStamp = timeStamp;
        }
        lastTimeStamp  = timeStamp;
        accuDataLength += length;
        frameCount += 1;
    }

    public void submitReport() {
        if(reportString != null) {
            Log.v(TAG, reportString);
        }
    }

    private void updateReport() {
        long totalTime = endTickMs - startTickMs; // ms
        // For example, 300 frames over 10000 ms give 30.0. With zero elapsed time the double
        // division gives Infinity, or NaN when no frames were counted.
        double frameRate = frameCount * 1000.0 / totalTime;

        reportString = String.format(" Total process time(ms) : %d ms \n toal frames : %d \n frame-rate : %f", totalTime, frameCount, frameRate);
    }
}
