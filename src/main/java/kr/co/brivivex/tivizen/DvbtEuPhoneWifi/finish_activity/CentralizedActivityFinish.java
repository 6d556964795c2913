/*
 * Marks an activity that can be registered in the shared finish list.
 */
package kr.co.brivivex.tivizen.DvbtEuPhoneWifi.finish_activity;

public interface CentralizedActivityFinish {
    void finishActivity();
}
