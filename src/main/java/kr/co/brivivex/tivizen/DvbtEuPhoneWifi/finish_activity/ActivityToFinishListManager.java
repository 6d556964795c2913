/*
 * Keeps a process-wide, ordered registry of activities that implement CentralizedActivityFinish,
 * so they can be looked up or closed together. Activities are added on registration and removed by
 * class name on unregistration. List order is registration order, so the last element is treated
 * as the top activity. Every method holds the list's monitor, and CentralizedActivityFinish
 * re-enters it through getSize and getActivity, which works because Java monitors are reentrant.
 * Entries are cast to Activity, so each registered object must be an Activity subclass.
 */
package kr.co.brivivex.tivizen.DvbtEuPhoneWifi.finish_activity;

import android.app.Activity;

import java.util.concurrent.CopyOnWriteArrayList;

import kr.co.brivivex.baristar.util.BNLogger;

public class ActivityToFinishListManager {

    private static final String TAG = ActivityToFinishListManager.class.getSimpleName();
    private static final CopyOnWriteArrayList<CentralizedActivityFinish> activityToFinishList = new CopyOnWriteArrayList<>();

    /**
     * Values for the nType argument of CentralizedActivityFinish; only TYPE_KILLPROCESS changes
     * its behaviour, by ending the process after the finishes are posted.
     */
    public static final int TYPE_CLEAR_PREVIOUS_ACTIVITY = 0;
    public static final int TYPE_KILLPROCESS = 1;

    public static void registerActivityToFinishList( final CentralizedActivityFinish activity ) {
        synchronized (activityToFinishList) {
            // Activity 가 등록될 때 List 에 추가           
            BNLogger.i(TAG, "$$$$ registerActivityToFinishList : " + activity.getClass().getName() );
            // Duplicates are not checked, so registering the same class twice leaves two entries.
            activityToFinishList.add( activity );
        }
    }

    public static void unregisterActivityFromFinishList( final Activity activity ) {
        BNLogger.i(TAG, "$$$$ unregisterActivityFromFinishList-------------" );
        synchronized (activityToFinishList) {
            BNLogger.i(TAG, "$$$$ unregisterActivityFromFinishList" );
            // Matching is by class name, not by identity, and stops at the first hit. With two
            // entries of one class, the earlier-registered one is removed, whichever instance
            // called.
            final String finishingClassName = activity.getClass().getName();
            if (finishingClassName != null) {
                final int listSize = activityToFinishList.size();
                for (int i = 0; i < listSize; ++i) {
                    if (activityToFinishList.get(i).getClass().getName().equals(finishingClassName)) {
                        activityToFinishList.remove(i);
                        BNLogger.i(TAG, "$$$$ unregisterActivity : %s", activity.getClass().getName());
                        // The break right after remove keeps the loop from reading past the
                        // shortened list with the stale listSize.
                        break;
                    }
                }
            }
        }
    }

    public static CentralizedActivityFinish getActivity( int size ) {
        synchronized ( activityToFinishList ) {
            BNLogger.i(TAG, "$$$$ getActivity");
            // There is no bounds check: the index must be in 0..getSize()-1, or get throws
            // IndexOutOfBoundsException.
            return activityToFinishList.get( size );
        }
    }

    public static int getSize() {
        synchronized (activityToFinishList) {
            BNLogger.i(TAG, "$$$$ getSize");
            return activityToFinishList.size();
        }
    }

    public static Activity getCurrentTopActivity() {
        synchronized (activityToFinishList) {
            BNLogger.i(TAG, "$$$$ getCurrentTopActivity");
            final int listSize = activityToFinishList.size();
            if (listSize == 0) {
                return null;
            }
            Activity topActivity = (Activity) activityToFinishList.get(listSize - 1);
            BNLogger.i(TAG, "$$$$ getCurrentTopActivity : " + topActivity.isFinishing());
            // If the newest entry is already finishing, the oldest entry (index 0) is returned
            // rather than the next newest. For example, with [A, B, C] and C finishing, A is
            // returned.
            if (topActivity.isFinishing()) {
                topActivity = (Activity) activityToFinishList.get(0);
            } else {
                topActivity = (Activity) activityToFinishList.get(listSize - 1);
            }
            return topActivity;
        }
    }

    public static void CentralizedActivityFinish( final int nType ) {
        synchronized (activityToFinishList) {
            BNLogger.i(TAG, "$$$$ CentralizedActivityFinish");
            final int activityListSize = getSize();
            // Walks from newest to oldest; the oldest entry (i == 0) also moves its whole task to
            // the back before its finish is posted.
            for ( int i = activityListSize-1; i >=0; --i ) {
                final CentralizedActivityFinish actFinish = getActivity(i);
                final Activity act = (Activity) actFinish;

                if (i == 0){
                    act.moveTaskToBack(true);
                }

                if (!act.isFinishing()) {
                    // finish is posted to each activity's UI thread rather than called here, and
                    // entries already finishing are skipped.
                    act.runOnUiThread(new Runnable() {
                        public void run() {
                            BNLogger.i(TAG, "$$$$ delete Activity - %s", actFinish.getClass().getName());
                            act.finish();
                        }
                    });
                }
            }

            if ( nType == TYPE_KILLPROCESS ) {
                try {
                    // Ends the current process by its own pid; any exception from the call is
                    // ignored.
                    android.os.Process.killProcess(android.os.Process.myPid());
                } catch (final Exception e) {
                }
            }
        }
    }

    public static boolean hasActivity( Class<?> actClass ) {
        synchronized (activityToFinishList) {
            boolean isReturn = false;
            for ( CentralizedActivityFinish a : activityToFinishList ) {
                // Uses exact class equality, so an instance of a subclass of actClass does not
                // count.
                if (a.getClass() == actClass) {
                    isReturn = true;
                    break;
                }
            }
            return isReturn;
        }
    }
}
