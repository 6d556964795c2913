/*
 * Static helpers for an Android app. They cache screen dimensions and a source of Resources for dp
 * conversion, set window flags, and format durations, clock times and dates as display strings.
 * They also build a client identification string from build properties and find a removable
 * storage mount by scanning /proc/mounts. The only shared state is the four screen sizes filled by
 * setSystemDisplayScreenSize and the activity and Resources used by dpToPixelConverter, so
 * setPrepareActivity must run before the first conversion if that conversion is to return pixels.
 */
package kr.co.brivivex.tivizen.DvbtEuPhoneWifi.util;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.res.Resources;
import android.os.Build;
import android.os.Environment;
import android.util.Base64;
import android.util.Log;
import android.util.TypedValue;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.CompoundButton;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.concurrent.TimeUnit;

import kr.co.brivivex.baristar.ui.BNPrepareActivity;
import kr.co.brivivex.baristar.util.BNLogger;
import kr.co.brivivex.tivizen.DvbtEuPhoneWifi.AppDelegate;

public final class Util {

	private final static String TAG = Util.class.getSimpleName();

    /**
     * Used only as the source of Resources in dpToPixelConverter, and read only while resource is
     * still null.
     */
    private static BNPrepareActivity prepareActivity = null;
    /**
     * Cached on the first successful conversion and never reset, so a later setPrepareActivity
     * call does not change the Resources in use.
     */
    private static Resources resource = null;

    /**
     * All four sizes stay 0 until setSystemDisplayScreenSize runs.
     */
    private static int portraitScreenWidth = 0;
    private static int portraitScreenHeight = 0;
    private static int landscapeScreenWidth = 0;
    private static int landscapeScreenHeight = 0;

    public static int getPortraitScreenWidth() { return portraitScreenWidth; }
    public static int getPortraitScreenHeight() { return portraitScreenHeight; }
    public static int getLandscapeScreenWidth() { return landscapeScreenWidth; }
    public static int getLandscapeScreenHeight() { return landscapeScreenHeight; }

    public static void setSystemDisplayScreenSize(Activity activity) {
        Display display = activity.getWindowManager().getDefaultDisplay();
        portraitScreenWidth = display.getWidth();
        // Portrait height is derived as a 16:9 area from the width, not read from the display: a
        // width of 1080 gives 1080 * 9 / 16 = 607.5, truncated to 607.
        portraitScreenHeight = (int)((float)portraitScreenWidth * 9.0f / 16.0f);
        // Landscape sizes swap the display's current dimensions, so a 1080 x 1920 display yields a
        // landscape size of 1920 x 1080.
        landscapeScreenWidth = display.getHeight();
        landscapeScreenHeight = display.getWidth();

        BNLogger.i(TAG, "SCREEN PW = %d", portraitScreenWidth);
        BNLogger.i(TAG, "SCREEN PH = %d", portraitScreenHeight);
        BNLogger.i(TAG, "SCREEN LW = %d", landscapeScreenWidth);
        BNLogger.i(TAG, "SCREEN LH = %d", landscapeScreenHeight);
    }

    public static void setPrepareActivity(BNPrepareActivity prepareActivity) {
        Util.prepareActivity = prepareActivity;
    }

    /**
     * 화면 꺼짐을 막고 전체 화면으로 설정한다.
     */
    public static void disableScreenOff(Activity activity) {
        activity.getWindow().addFlags(4096);

        // Passing the same value as flags and mask sets only the fullscreen bit and leaves the
        // other window flags as they are.
        activity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    /**
     * 함수 사용의 편의를 위해 로그출력 및 Exception을 동시에 발생하도록 해주는 함수
     * @param Msg 발생시키고자 하는 오류 문자열(로그 및 Exception Message)
     */
    public static void throwWithErrorLog(String TAG, String Msg) throws Exception {
        // Logs at error level under the caller's tag, then throws a checked Exception with the
        // same message, so callers must declare or catch it.
        Log.e(TAG, Msg);
        throw new Exception(Msg);
    }

    /**
     * Thread.sleep(long)의 예외처리를 포함
     * @param sleepInterval 대기시간(msec)
     */
    public static void Sleep(long sleepInterval) {
        try {
            // An interrupt ends the wait early; the exception is only printed and the method
            // returns normally.
            Thread.sleep(sleepInterval);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

    }

    /**
     * 시간(시, 분)을 "HH:MM"의 문자열로 반환하는 함수
     * @param time 시간정보
     * @return 시, 분의 문자열
     */
    public static String getHMString(Date time) {
        // A null time yields "00:00" instead of failing; otherwise the deprecated Date getters
        // supply hours and minutes in the default time zone, so 9:05 becomes "09:05".
        if(time == null)
            return "00:00";
        return String.format("%02d:%02d", time.getHours(), time.getMinutes());
    }

    /**
     * TextView의 setText()를 호출할 때 Null 값 확인하고 호출한다.
     * @param textView
     * @param text
     */
    public static void setTextSafe(TextView textView, String text) {
        // The call is skipped when either argument is null, so a null text leaves the previous
        // text in place instead of clearing it.
        if ( (textView != null) && (text != null) )
            textView.setText(text);
    }

    /**
     * View의 setClickable()을 호출할 때 Null 값 체크 후 호출한다.
     * @param view
     * @param isClickable
     */
    public static void setClickableSafe(View view, boolean isClickable) {
        if (view != null)
            view.setClickable(isClickable);
    }

    /**
     * View의 setChecked()를 호출할 때 Null 값 체크 후 호출한다.
     * @param view
     * @param isClickable
     */
    public static void setCheckedSafe(CompoundButton view, boolean isClickable) {
        if (view != null)
            view.setChecked(isClickable);
    }

    /**
     * 제조사 또는 브랜드가 삼성인 경우 true 를 리턴
     * @return
     */
    public static boolean isSamsungDevice() {
        // Matches case-insensitively as a substring of the manufacturer or the brand, so any value
        // containing "samsung" counts.
        if(Build.MANUFACTURER.toLowerCase().contains("samsung")
                || Build.BRAND.toLowerCase().contains("samsung"))
            return true;
        return false;
    }

    public static String getClientType(final AppDelegate appDelegate) {

        String phoneType = getPhoneType();
        // Underscores inside the parts become hyphens because underscores separate the fields of
        // the result.
        String phoneSpec = "_" + clientTypeSafer(Build.MANUFACTURER + "-" + Build.MODEL);
        String phoneOs = "_" + clientTypeSafer(Build.VERSION.RELEASE);
        String appVersion = appDelegate.getAppVersionName();

        appVersion = "_" + appVersion + ";";

        // Example: manufacturer "samsung", model "SM G900", release "10" and app version "1.2.3"
        // give "clientType=Android_samsung-SMG900_10_1.2.3;".
        String ret = "clientType=" + phoneType
                + phoneSpec
                + phoneOs
                + appVersion;

        BNLogger.i(TAG, Build.MANUFACTURER);
        // Removes any spaces from the app version, which did not pass through clientTypeSafer.
        ret = ret.replace(" ", "");
        return ret;
    }

    public static String clientTypeSafer(String org) {
		return org.replaceAll("_", "-").replaceAll(" ", "");
	}

    public static String getPhoneType() {
		return "Android";
	}

    /**
     * 블루투스 어댑터가 활성화되어 있는지를 확인한다.
     * @return true : 블루투스 어댑터가 활성화 되어있음, false : 블루투스 어댑터가 활성화 되어 있지 않음
     */
    public static boolean isBluetoothAdapterEnabled () {
        boolean ret = false;
        BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        try {
            // On a device with no adapter the default adapter is null; the resulting exception is
            // swallowed and false is returned.
            if (bluetoothAdapter.isEnabled()) ret = true;
        } catch (Exception ignore) {}

        return ret;
    }

    public static String getBase64EncodedString(String strVal) {
        String retStr = "";
        // Encodes the bytes in the platform default charset; NO_WRAP keeps the output on one line.
        retStr = Base64.encodeToString(strVal.getBytes(), Base64.NO_WRAP);
        return retStr;
    }

    public static float dpToPixelConverter(int dpValue) {
        float retValue = 0.0f;
        try {
            if (resource == null) {
            	resource = prepareActivity.getResources();
            }
            // Example: at density 3.0, 16 dp becomes 48.0 px. If no Resources can be obtained, for
            // instance because no activity was set, the dp value is returned unchanged.
            retValue = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dpValue, resource.getDisplayMetrics());
        } catch (Exception e) {
            e.printStackTrace();
            retValue = dpValue;
        }
        return retValue;
    }

    public static void setViewVisibility(View view, int visibility) {
        // Unlike the setters above, this method has no null check, so the view must not be null.
        view.setVisibility(visibility);
    }

    public static String getAllFieldValueString(Object sourceVO) {
        String retString = null;
        Class<?> c = sourceVO.getClass();
        // getMethods returns public methods, inherited ones included, in no defined order, so the
        // order of entries in the output can vary.
        Method[] methods = c.getMethods();

        StringBuffer sb = new StringBuffer(200);

        sb.append(c.getSimpleName()).append("(");

        try {
            boolean firstComma = true;
            // Each public get- or is-method is invoked with no arguments and appended under its
            // name minus the prefix, so getName returning "a" adds "Name: a".
            for(Method m : methods) {

                if (m.getName().equals("getClass")) {
                    continue;
                } else if (m.getName().startsWith("get")) {
                    if (firstComma) {
                        firstComma = false;
                    } else {
                        sb.append(", ");
                    }

                    sb.append(m.getName().substring(3)).append(": ").append(m.invoke(sourceVO));
                } else if (m.getName().startsWith("is")) {
                    if (firstComma) {
                        firstComma = false;
                    } else {
                        sb.append(", ");
                    }

                    sb.append(m.getName().substring(2)).append(": ").append(m.invoke(sourceVO));
                } else {
                    continue;
                }
            }
        } catch (Exception e) {
            // An exception from any invoke ends the loop; the entries gathered so far are kept,
            // and the closing parenthesis is still added.
            e.printStackTrace();
        }

        sb.append(")");

        retString = sb.toString();

        return retString;
    }

    public static String getDurationHMSString(long milli){
		// Example: 3723000 ms gives 1 hour, 2 minutes and 3 seconds, formatted as "01:02:03";
		// leftover milliseconds are dropped.
		long Hour	= milli / (60*60*1000);
		long Minute	= (milli % (60*60*1000)) / (60 * 1000);
		long Second	= ((milli % (60*60*1000)) % (60*1000)) / 1000;

		String strRet = "";

		// Hours above 99 get three digits; above 999 the field simply grows wider.
		if(99 < Hour)
			strRet = String.format("%03d:%02d:%02d", Hour, Minute, Second);
		else
			strRet = String.format("%02d:%02d:%02d", Hour, Minute, Second);

		return strRet;
	}

    public static String getDurationMSString(long un_time, String un_min, String un_sec) {
        // Time is truncated to whole seconds. 125000 gives "2" + un_min + " 5" + un_sec, and
        // 120000 drops the seconds part. Anything below 60000, including 0, shows only seconds.
        long timeSecond = (un_time / 1000);
        long minutes = timeSecond / 60;
        long seconds = timeSecond % 60;

        if(minutes == 0)
            return String.format("%d%s", seconds, un_sec);
        else if (seconds == 0)
            return String.format("%d%s", minutes, un_min);

        return String.format("%d%s %d%s", minutes, un_min, seconds, un_sec);
    }

    public static String getHMSTimeString(long time) {
        String ret = "";
        // The sign is kept as a prefix and every part below is made positive, so -3723000 becomes
        // "-01:02:03".
        if (time < 0) {
            ret = "-";
        } else {
            ret = "";
        }
        long hour = TimeUnit.MILLISECONDS.toHours(time);
        // Minutes and seconds are what remains after removing whole hours and whole minutes. For a
        // negative time these come out negative and are flipped by the checks that follow.
        long min = TimeUnit.MILLISECONDS.toMinutes(time) - TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS.toHours(time));
        long sec = TimeUnit.MILLISECONDS.toSeconds(time) - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(time));
        if (hour < 0)hour *= -1;
        if (min < 0)min *= -1;
        if (sec < 0)sec *= -1;

        ret = ret + String.format("%02d:%02d:%02d", hour, min, sec);

        return ret;
    }


    public static String getDateFormatString(Date date, String[] DayOfWeek, String[] Month) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);

        int day = calendar.get(calendar.DAY_OF_MONTH);
        // Month must hold 12 names starting at January, and DayOfWeek 7 names starting at Sunday,
        // because Calendar numbers Sunday as 1.
        String month = Month[calendar.get(calendar.MONTH)];
        String dayOfWeek = DayOfWeek[calendar.get(calendar.DAY_OF_WEEK) - 1];

        String hour_minute = Util.getHMString(date);
        String txt1 = dayOfWeek + ", " + hour_minute;
        String txt2 = month + " " + day;

        return String.format("%s   |   %s", txt1, txt2);
    }

    public static String getDateFormatString(Date date){
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);

        // Month and weekday abbreviations follow the default locale, so the text changes with the
        // device language.
        SimpleDateFormat month_date = new SimpleDateFormat("MMM");
        SimpleDateFormat day_date = new SimpleDateFormat("E");

        int day = calendar.get(calendar.DAY_OF_MONTH);   //21
        String month = month_date.format(date);      //9월
        String dayOfWeek = day_date.format(date);    //화요일
        String hour_minute = Util.getHMString(date);
        String txt1 = dayOfWeek + ", " + hour_minute;
        String txt2 = month + " " + day;

        return String.format("%s   |   %s", txt1, txt2);
    }

    /**
     * Micro SD 카드의 경로를 얻어옴
     * @return Micro SD 카드가 저장된 경로명
     */
    public static String getMicroSDCardDirectory()
    {
        FileInputStream readFile = null;
        InputStreamReader inStream = null;
        BufferedReader buffReader = null;

        String strPath = null;
        //내부 메모리 Directory 얻어옴
        String externalPath = Environment.getExternalStorageDirectory().getAbsolutePath();

        try
        {
            // Each line of /proc/mounts lists device, mount point, file system type and options;
            // splitting on spaces and commas puts the first mount option at index 3.
            readFile = new FileInputStream("/proc/mounts");
            inStream = new InputStreamReader(readFile);
            buffReader = new BufferedReader(inStream);

            while(true) {
                String strLine = buffReader.readLine();
                if(strLine == null)
                    break;

                String[] strSplit = strLine.split(" |,");

                if(strSplit[2].equals("tmpfs")) continue;
                // A candidate must be a vold block device mounted under /mnt and read-write. It
                // must not be the primary external storage, the /mnt root itself or an asec mount.
                if(strSplit[0].contains("/dev/block/vold")) {
                    if(strSplit[1].contains("/mnt")) {
                        if(strSplit[3].equals("rw")) {
                            if(externalPath.equals(strSplit[1])) continue;
                            if(strSplit[1].equals("/mnt")) continue;
                            if(strSplit[1].contains("asec")) continue;
                            // The first match wins; null is returned when nothing matches or
                            // /proc/mounts cannot be read.
                            strPath = strSplit[1];
                            break;
                        }
                    }
                }
            }
        }
        catch(FileNotFoundException e) {
        }
        catch(IOException e) {
        }
        finally
        {
            try {
                if(buffReader != null) buffReader.close();
                if(inStream != null) inStream.close();
                if(readFile != null) readFile.close();
            } catch (IOException e) {
            }
        }
        return strPath;
    }

}
