package start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Service;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.time.Duration;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

/**
 * The start runner: stands in for the Android system's part of starting the app (launcher and
 * activity manager) under Robolectric. It starts the manifest's launcher activity, starts each
 * activity the app asks for (delivering results back to the one that asked), lets queued and
 * delayed messages run, and prints the screen it lands on: the activity and its visible texts.
 * Run it with {@code mvn -q test -Dtest=Start [-Dbroadcast=FILE]}.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

	private static final long STEP_MILLIS = 500;
	private static final int QUIET_STEPS = 20;

	private static class Running {
		final ActivityController<? extends Activity> controller;
		final Intent intent;
		final int requestCode;

		Running(ActivityController<? extends Activity> controller, Intent intent, int requestCode) {
			this.controller = controller;
			this.intent = intent;
			this.requestCode = requestCode;
		}
	}

	private final Deque<Running> stack = new ArrayDeque<>();
	private final Map<String, ServiceController<? extends Service>> services = new HashMap<>();
	/** The simple names of the activities started, in order. */
	public final List<String> started = new ArrayList<>();

	@Test
	public void start() {
		Activity screen = launch();
		System.out.println("Started: " + String.join(" -> ", started));
		System.out.println(describe(screen));
	}

	/** Starts the launcher activity and follows the app until it is quiet; returns the activity on top. */
	public Activity launch() {
		Application app = RuntimeEnvironment.getApplication();
		prepareServices(app);
		Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		startActivity(intent, -1);
		return follow();
	}

	// ---- launching another entry activity (the USB dongle flow) ----

	/** Starts the given activity of the app in place of the launcher activity and follows the app until it is quiet. */
	public Activity launch(Class<? extends Activity> entry) {
		Application app = RuntimeEnvironment.getApplication();
		prepareServices(app);
		startActivity(new Intent(app, entry), -1);
		return follow();
	}

	/**
	 * Lets the app run until it is quiet, starting what it asks for; returns the activity on top.
	 * Call it again after acting on the screen (a click, a key) to follow what the app does then.
	 */
	public Activity follow() {
		int quiet = 0;
		while (quiet < QUIET_STEPS && !stack.isEmpty()) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(STEP_MILLIS));
			quiet = step() ? 0 : quiet + 1;
		}
		return stack.isEmpty() ? null : stack.peek().controller.get();
	}

	/** Creates the manifest's services, so that binding to one hands its binder to the app. */
	@SuppressWarnings("unchecked")
	private void prepareServices(Application app) {
		try {
			PackageInfo info = app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_SERVICES);
			for (ServiceInfo serviceInfo : info.services) {
				Class<? extends Service> cls = (Class<? extends Service>) Class.forName(serviceInfo.name);
				Intent intent = new Intent(app, cls);
				ServiceController<? extends Service> controller = Robolectric.buildService(cls, intent).create();
				services.put(serviceInfo.name, controller);
				shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent, intent.getComponent(), controller.get().onBind(intent));
			}
		} catch (PackageManager.NameNotFoundException | ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
	}

	/** Handles the activities and services asked for and the activities that finished; true when something changed. */
	private boolean step() {
		boolean changed = false;
		Intent service;
		while ((service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
			if (services.containsKey(service.getComponent().getClassName())) {
				services.get(service.getComponent().getClassName()).withIntent(service).startCommand(0, 0);
				changed = true;
			}
		}
		ShadowActivity.IntentForResult asked;
		// the activities started by any activity or by the application, in the order they were asked for
		while (!stack.isEmpty() && (asked = shadowOf(stack.peek().controller.get()).getNextStartedActivityForResult()) != null) {
			startActivity(asked.intent, asked.requestCode);
			changed = true;
		}
		while (!stack.isEmpty() && stack.peek().controller.get().isFinishing()) {
			Running done = stack.pop();
			done.controller.pause().stop().destroy();
			if (!stack.isEmpty()) {
				Running below = stack.peek();
				if (done.requestCode >= 0) {
					ShadowActivity shadow = shadowOf(done.controller.get());
					shadowOf(below.controller.get()).receiveResult(done.intent, shadow.getResultCode(), shadow.getResultIntent());
				}
				if (!below.controller.get().isFinishing()) {
					below.controller.restart().resume();
				}
			}
			changed = true;
		}
		return changed;
	}

	@SuppressWarnings("unchecked")
	private void startActivity(Intent intent, int requestCode) {
		// An intent without a component is only printed here, unlike Android, which resolves an
		// implicit intent against the intent filters of the installed apps.
		if (intent.getComponent() == null) {
			System.out.println("Asked for (not an activity of the app): " + intent);
			return;
		}
		Class<? extends Activity> cls;
		try {
			cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException("No such activity: " + intent.getComponent(), e);
		}
		if (!stack.isEmpty() && !stack.peek().controller.get().isFinishing()) {
			stack.peek().controller.pause().stop();
		}
		started.add(cls.getSimpleName());
		// Every start pushes a new instance on the stack; launch modes and intent flags such as
		// FLAG_ACTIVITY_CLEAR_TOP, which Android honors, are ignored here.
		stack.push(new Running(Robolectric.buildActivity(cls, intent).setup(), intent, requestCode));
	}

	/** The activity's class and its visible texts, then those of the dialogs it shows. */
	public static String describe(Activity activity) {
		StringBuilder sb = new StringBuilder();
		if (activity == null) {
			return "No activity left: the app has finished.";
		}
		sb.append("Screen: ").append(activity.getClass().getSimpleName()).append('\n');
		texts(activity.getWindow().getDecorView(), sb);
		for (Dialog dialog : ShadowDialog.getShownDialogs()) {
			if (dialog.isShowing()) {
				sb.append("Dialog:\n");
				texts(dialog.getWindow().getDecorView(), sb);
			}
		}
		return sb.toString();
	}

	private static void texts(View view, StringBuilder sb) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			sb.append("  ").append(((TextView) view).getText()).append('\n');
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				texts(group.getChildAt(i), sb);
			}
		}
	}
}
