/*
 * Makes a list row checkable by forwarding every Checkable call to its child view with id
 * android.R.id.toggle. The child is looked up again on each call, so the row's state always
 * follows that child.
 */
package kr.co.brivivex.tivizen.DvbtEuPhoneWifi.listview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Checkable;
import android.widget.LinearLayout;

import kr.co.brivivex.baristar.util.BNLogger;

public class CheckableLinearLayout extends LinearLayout implements Checkable {

	 
	 String NS = "http://schemas.android.com/apk/res/";
	    final String ATTR = "checkable";
	    /**
	     * Overwritten by a fresh lookup on every call; it holds no state of its own.
	     */
	    public Checkable checkable;
	    private int checkableId;

	    public CheckableLinearLayout(Context context, AttributeSet attrs) {
	        super(context, attrs);
	        NS = NS + context.getPackageName();
	        BNLogger.i("PACKAGE","name = %s" , NS);
	        // The row only works if a child has this id; if that view is not Checkable, the cast
	        // throws ClassCastException.
	        checkableId = android.R.id.toggle;
	        BNLogger.i("PACKAGE","checkableId = %d" , checkableId);


	    }

	  

	    /* (non-Javadoc)
	     * @see android.widget.Checkable#isChecked()
	     */
	    @Override
	    public boolean isChecked() {
	        checkable = (Checkable) findViewById(checkableId);
	        BNLogger.w("DEBUG","checkable: %s" , checkable);
	        // With no such child the row reports unchecked.
	        if (checkable != null)
	            return checkable.isChecked();
	        return false;
	    }

	    /* (non-Javadoc)
	     * @see android.widget.Checkable#setChecked(boolean)
	     */
	    @Override
	    public void setChecked(boolean checked) {
	        checkable = (Checkable) findViewById(checkableId);
	        // With no such child the call does nothing.
	        if (checkable != null)
	            checkable.setChecked(checked);
	    }

	    /* (non-Javadoc)
	     * @see android.widget.Checkable#toggle()
	     */
	    @Override
	    public void toggle() {
	        checkable = (Checkable) findViewById(checkableId);
	        if (checkable != null)
	            checkable.toggle();
	    }
}
