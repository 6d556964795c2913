/*
 * Static helpers for device information: external and internal storage state and byte sizes, a
 * human-readable size formatter, and screen dimensions read from a WindowManager or held in static
 * fields set by the caller. It also gives the device model and a single shared stopwatch. The
 * cached screen size and the stopwatch are the only state kept between calls, and both are static
 * and shared by every caller.
 */
package kr.co.brivivex.tivizen.DvbtEuPhoneWifi.util;

import android.os.Environment;
import android.os.StatFs;
import android.view.Display;
import android.view.WindowManager;

public class SystemUtil {

    /**
     * Defaults used until a setter runs. setScreenWidthHeight stores the shorter side as the
     * width, so these describe a portrait screen.
     */
    private static int screenWidth = 480;
    private static int screenHeight = 800;
    /**
     * Shared by every caller, and startTimer replaces it, so only one timing can run at once.
     * Calling stopTimer before any startTimer dereferences null.
     */
    private static StopWatch sw;

    // ////////////////////////////////////////////////////////////////////////
    // public static method
    // ////////////////////////////////////////////////////////////////////////

    public static void startTimer() {
        sw = new StopWatch();
    }

    /**
     * Reads the elapsed milliseconds without resetting, so repeated calls each measure from the
     * last startTimer.
     */
    public static long stopTimer() {
        long dur = sw.stop();
        return dur;
    }

    public static long stopTimerAndLog(String TAG, String format) {
        long dur = sw.stop();
        return dur;
    }

    public static boolean isExternalStorageMounted() {
        String storageState = Environment.MEDIA_MOUNTED;

        // Only the fully mounted state counts, so a read-only mount returns false.
        if (storageState.equals(Environment.getExternalStorageState()))
            return true;

        return false;
    }

    public static boolean isExternalStorageWritable() {
        boolean mExternalStorageWritable = false;
        String state = Environment.getExternalStorageState();

        // Same test as isExternalStorageMounted: only a read-write mount counts.
        if (Environment.MEDIA_MOUNTED.equals(state)) {
            // We can read and write the media
            mExternalStorageWritable = true;
        }

        return mExternalStorageWritable;
    }

    public static boolean isExternalStorageReadable() {
        boolean mExternalStorageAvailable = false;
        String state = Environment.getExternalStorageState();

        // Also accepts a read-only mount, so this can be true while isExternalStorageWritable is
        // false.
        if (Environment.MEDIA_MOUNTED.equals(state)
                || Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) {
            // We can read the media
            mExternalStorageAvailable = true;
        }

        return mExternalStorageAvailable;
    }

    public static long getExternalStorateAvailableSize() {
        StatFs stat = new StatFs(Environment.getExternalStorageDirectory().getPath());
        // Both values are held as long before multiplying, so the byte total cannot wrap as an int
        // product would. For example, 4096-byte blocks times 1,000,000 blocks gives 4,096,000,000,
        // which is beyond int range.
        long blockSize = stat.getBlockSize();
        long availableBlocks = stat.getAvailableBlocks();
        return availableBlocks * blockSize;
    }

    public static long getExternalStorageTotalSize() {
        // Counts every block on the volume, not only the free ones that the available-size method
        // counts.
        StatFs stat = new StatFs(Environment.getExternalStorageDirectory().getPath());
        long blockSize = stat.getBlockSize();
        long totalBlocks = stat.getBlockCount();
        return totalBlocks * blockSize;
    }

    public static long getInternalStorageAvailableSize() {
        StatFs stat = new StatFs(Environment.getDataDirectory().getPath());
        long blockSize = stat.getBlockSize();
        long availableBlocks = stat.getAvailableBlocks();
        return availableBlocks * blockSize;
    }

    public static long getInternalStorageTotalSize() {
        StatFs stat = new StatFs(Environment.getDataDirectory().getPath());
        long blockSize = stat.getBlockSize();
        long totalBlocks = stat.getBlockCount();
        return totalBlocks * blockSize;
    }

    /**
     * Divides by 1024 up to three times with integer division, so fractions are dropped. For
     * example, 1,536,000 becomes 1500 KB and then 1 MB, giving "1MB". Values under 1024 get no
     * suffix.
     */
    public static String formatSize(long size) {
        String suffix = null;

        if (size >= 1024) {
            suffix = "KB";
            size /= 1024;
            if (size >= 1024) {
                suffix = "MB";
                size /= 1024;
                if (size >= 1024) {
                    suffix = "GB";
                    size /= 1024;
                }
            }
        }

        StringBuilder resultBuffer = new StringBuilder(Long.toString(size));

        // Inserts a comma every three digits from the right. A value can reach four digits only
        // below 1024 bytes or in gigabytes, so 1023 gives "1,023" and 2000 GB gives "2,000GB".
        int commaOffset = resultBuffer.length() - 3;
        while (commaOffset > 0) {
            resultBuffer.insert(commaOffset, ',');
            commaOffset -= 3;
        }

        if (suffix != null) resultBuffer.append(suffix);
        return resultBuffer.toString();
    }

    /**
     * Uses the deprecated Display size, which follows the current rotation rather than the
     * portrait-normalized static values.
     */
    @SuppressWarnings("deprecation")
    public static int getScreenWidth(WindowManager wm) {
        Display d = wm.getDefaultDisplay();
        return d.getWidth();
    }

    @SuppressWarnings("deprecation")
    public static int getScreenHeight(WindowManager wm) {
        Display d = wm.getDefaultDisplay();
        return d.getHeight();
    }

    public static int getScreenWidth() {
        return screenWidth;
    }

    /**
     * Stores the value as given with no swap, unlike setScreenWidthHeight.
     */
    public static void setScreenWidth(int screenWidth) {
        SystemUtil.screenWidth = screenWidth;
    }

    public static void setScreenWidthHeight(int screenWidth, int screenHeight) {
        // Swaps the values when they come in landscape order, so the stored width is always the
        // shorter side. For example, (1280, 720) stores width 720 and height 1280.
        if (screenWidth > screenHeight) {
            SystemUtil.screenWidth = screenHeight;
            SystemUtil.screenHeight = screenWidth;
        } else {
            SystemUtil.screenWidth = screenWidth;
            SystemUtil.screenHeight = screenHeight;
        }
    }

    public static int getScreenHeight() {
        return screenHeight;
    }

    public static void setScreenHeight(int screenHeight) {
        SystemUtil.screenHeight = screenHeight;
    }

    public static String getDeviceModel() {
        return android.os.Build.MODEL;
    }


    /**
     * Measures wall-clock time from construction. stop does not reset, so each stop returns the
     * time since this StopWatch was created.
     */
    public static class StopWatch {
        private long startTime;

        public StopWatch() {
            this.startTime = System.currentTimeMillis();
        }

        // return: milliseconds
        public long stop() {
            long endTime = System.currentTimeMillis();
            return endTime - startTime;
        }
    }
}
