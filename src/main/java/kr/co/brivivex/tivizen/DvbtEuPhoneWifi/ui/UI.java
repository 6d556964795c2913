/*
 * Small static helpers: theme-styled alert dialogs built from the "Theme.Dialog" style, and
 * switching an EditText between masked and visible password input.
 */
package kr.co.brivivex.tivizen.DvbtEuPhoneWifi.ui;

import android.content.Context;
import android.text.InputType;
import android.widget.EditText;

import kr.co.brivivex.baristar.util.BNResourceManager;
import kr.co.brivivex.tivizen.DvbtEuPhoneWifi.util.ThemeAlertDialog;

public class UI {
    
	// 테마 다이얼로그 생성    
    public static ThemeAlertDialog createThemeAlertDialog(Context context){
    	return new ThemeAlertDialog(context, BNResourceManager.getStyle("Theme.Dialog"));    	
    }
    
    // 테마 다이얼로그 생성
    public static ThemeAlertDialog createThemeAlertDialog(Context context, String title){
    	ThemeAlertDialog dlg = new ThemeAlertDialog(context, BNResourceManager.getStyle("Theme.Dialog"));
    	dlg.setThemeTitle(title);
    	return dlg;
    }
    
    public static void setEditTextPassword(EditText et, boolean toggle) {
		// getSelectionEnd returns -1 when there is no cursor, which the check below skips.
		int pos = et.getSelectionEnd();
		int type = InputType.TYPE_CLASS_TEXT;
		
		// true shows the password as plain text, false masks it; both keep the text class.
		if(toggle)
			type |= InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD;
		else 
			type |= InputType.TYPE_TEXT_VARIATION_PASSWORD;
		
		et.setInputType(type);
		
		// Puts the caret back where it was, since changing the input type can move the cursor.
		if(pos >= 0)
			et.setSelection(pos);
	}
}
