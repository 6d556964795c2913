package host;

import android.widget.TabHost;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

/**
 * Host stand-in: lets the framework's own TabHost run in place of Robolectric's simplified one, which
 * neither selects the first tab added nor finds its tab bar before the view is in an activity.
 */
@Implements(TabHost.class)
public class ShadowTabHost extends ShadowViewGroup {

	/** The framework's own tab spec, which the framework's TabHost reads. */
	@Implements(TabHost.TabSpec.class)
	public static class ShadowTabSpec {
	}
}
