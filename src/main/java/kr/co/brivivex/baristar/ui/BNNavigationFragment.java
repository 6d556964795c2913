package kr.co.brivivex.baristar.ui;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

import kr.co.brivivex.baristar.R;

/** A stack of fragments shown one at a time in navigation_content: the root, then each pushed one. */
public class BNNavigationFragment extends BNFragment {
    public final NavigationGroup navigationGroup = new NavigationGroup();

    public class NavigationGroup {
	private final List<BNFragment> fragments = new ArrayList<BNFragment>();

	public BNFragment getLastFragment() {
	    return fragments.isEmpty() ? null : fragments.get(fragments.size() - 1);
	}

	/** 0 while the root fragment is on top */
	public int getLevel() {
	    return fragments.size() - 1;
	}
    }

    public void initRootFragment(BNFragment fragment) {
	fragment.navigationFragment = this;
	navigationGroup.fragments.clear();
	navigationGroup.fragments.add(fragment);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
	return inflater.inflate(R.layout.fragment_navigation, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
	super.onActivityCreated(savedInstanceState);

	BNFragment root = navigationGroup.getLastFragment();
	if (root != null && !root.isAdded()) {
	    getFragmentManager().beginTransaction().add(R.id.navigation_content, root).commit();
	}
    }

    public void pushFragment(BNFragment fragment, boolean animated) {
	BNFragment last = navigationGroup.getLastFragment();
	fragment.navigationFragment = this;
	navigationGroup.fragments.add(fragment);

	FragmentTransaction ft = getFragmentManager().beginTransaction();
	if (animated) {
	    ft.setCustomAnimations(R.anim.push_left_in, R.anim.push_left_out);
	}
	if (last != null) {
	    ft.detach(last);
	}
	ft.add(R.id.navigation_content, fragment);
	ft.commit();
    }

    public void popFragment(boolean animated) {
	if (navigationGroup.getLevel() <= 0) {
	    return;
	}
	BNFragment top = navigationGroup.fragments.remove(navigationGroup.fragments.size() - 1);

	FragmentTransaction ft = getFragmentManager().beginTransaction();
	if (animated) {
	    ft.setCustomAnimations(R.anim.push_right_in, R.anim.push_right_out);
	}
	ft.remove(top);
	ft.attach(navigationGroup.getLastFragment());
	ft.commit();
    }
}
