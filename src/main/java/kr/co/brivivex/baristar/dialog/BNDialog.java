/*
 * Dialog subclass that only forwards the context and theme resource.
 */
package kr.co.brivivex.baristar.dialog;

import android.app.Dialog;
import android.content.Context;

public class BNDialog extends Dialog{
	public BNDialog(Context context, int theme) {
		super(context, theme);
	}
}
