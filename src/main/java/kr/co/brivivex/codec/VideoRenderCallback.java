/*
 * Defines the event codes and callbacks a render thread uses to report codec events and to ask
 * whether each decoded frame should be rendered.
 */
package kr.co.brivivex.codec;

import java.nio.ByteBuffer;

interface VideoRenderCallback {
    int EVENT_Unknown = 0;
    int EVENT_OutputFormatChanged = 1;
    int EVNET_VideoOutputRendered = 2;
    int EVENT_IlligalError = 3;

    int onReceiveEvent(int EventType, long PlayTime, int Param);
    int onRenderSample(long playTime, ByteBuffer buffer, int offset, int size);
}
