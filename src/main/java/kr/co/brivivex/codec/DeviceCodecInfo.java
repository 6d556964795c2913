/*
 * Logs the device's codecs through MediaCodecList: first the count, then each codec's index and
 * encoder flag, and for decoders only, every MIME type the codec supports.
 */
package kr.co.brivivex.codec;

import android.media.MediaCodecInfo;
import android.media.MediaCodecList;

import kr.co.brivivex.log.Log;

public class DeviceCodecInfo {

    private static final String TAG = "DeviceCodecInfo";

    public static void printSupportedCodec() {
        String[] TypeArray;
        int CodecNo;
        int TypeNo;
        boolean IsEncoder;

        int Count = MediaCodecList.getCodecCount();
        Log.i(TAG, "suported codecs " + Count);
        for(CodecNo = 0; CodecNo < Count; CodecNo++) {
            MediaCodecInfo Info = MediaCodecList.getCodecInfoAt(CodecNo);

            IsEncoder = Info.isEncoder();
            TypeArray = Info.getSupportedTypes();

            Log.i(TAG, "codec " + CodecNo + "encoder:" + IsEncoder);
            // Encoders get no type listing.
            if(!IsEncoder) {
                for(TypeNo = 0; TypeNo < TypeArray.length; TypeNo++) {
                    Log.i(TAG, "type " + TypeNo + " " + TypeArray[TypeNo]);
                }
            }
        }
    }
}
