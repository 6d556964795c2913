/*
 * Finds Android resource IDs by name and type through one shared static Context, and reads string
 * and string-array resources as text. setContext must run before any other method, since every
 * lookup reads mContext. Each typed getter passes a fixed type name to getResouce, which searches
 * the app's own package.
 */
package kr.co.brivivex.baristar.util;

import android.content.Context;

public class BNResourceManager {
	/**
	 * Shared by every method; null until setContext is called.
	 */
	private static Context mContext;

	public static void setContext(Context context) {
		mContext = context;
	}

	public static int getResouce(String name, String defType) {
		// getIdentifier returns 0 when nothing matches, so getColor("missing") returns 0 rather
		// than throwing.
		int res = mContext.getResources().getIdentifier(name, defType,
				mContext.getPackageName());
		return res;
	}

	public static int getColor(String name) {
		String defType = "color";
		int res = getResouce(name, defType);
		return res;
	}

	public static int getDrawable(String name) {
		String defType = "drawable";
		int res = getResouce(name, defType);
		return res;
	}

	public static int getId(String name) {
		String defType = "id";
		int res = getResouce(name, defType);
		return res;
	}

	public static int getLayout(String name) {
		String defType = "layout";
		int res = getResouce(name, defType);
		return res;
	}

	public static int getMenu(String name) {
		String defType = "menu";
		int res = getResouce(name, defType);
		return res;
	}

	public static int getString(String name) {
		String defType = "string";
		int res = getResouce(name, defType);
		return res;
	}

	public static int getStyle(String name) {
		String defType = "style";
		int res = getResouce(name, defType);
		return res;
	}

	public static String localizedString(String name) {
		// Logs the requested name at error level on each call, before the lookup.
		BNLogger.e("TAG", "\t error=%s", name);
		int res = getString(name);

		// Styled resources come back as Spanned, so convert instead of casting
		return mContext.getText(res).toString();
	}

	public static String[] localizedStringArray(String name) {
		BNLogger.e("TAG", "\t error=%s", name);
		String defType = "array";
		int res = getResouce(name, defType);
		// Resources.getStringArray throws NotFoundException when res is 0.
		return mContext.getResources().getStringArray(res);
	}

	public static int getRaw(String name) {
		String defType = "raw";
		int res = getResouce(name, defType);
		return res;
	}
}
