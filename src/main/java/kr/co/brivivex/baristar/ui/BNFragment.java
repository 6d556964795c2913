/*
 * Support-library fragment base carrying a navigation fragment reference and an empty reloadData()
 * hook.
 */
package kr.co.brivivex.baristar.ui;

import android.support.v4.app.Fragment;

public class BNFragment extends Fragment {
    public static final String TAG = BNFragment.class.getSimpleName();

    public BNNavigationFragment navigationFragment;
    
    public BNFragment() { }

    public void reloadData() { }
}
