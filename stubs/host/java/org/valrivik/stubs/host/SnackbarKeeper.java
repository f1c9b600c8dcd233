package org.valrivik.stubs.host;

import com.google.android.material.snackbar.BaseTransientBottomBar;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

import java.util.ArrayList;
import java.util.List;

import static org.robolectric.util.reflector.Reflector.reflector;

/**
 * Stand-in for the hold that a device's snack bar queue keeps: Material's snack bar manager holds
 * the snack bar that waits for the shown one to leave only weakly, so when the app shows two in a
 * row (a call's generic error, then its own with Retry) the second one shows or is lost depending
 * on whether the JVM collects garbage meanwhile, which a long test run does far more often than an
 * app. The host keeps each snack bar the app shows until the next launch, so the app's snack bars
 * show as they are queued. Tests and the start program have it from their robolectric.properties.
 */
@Implements(value = BaseTransientBottomBar.class, isInAndroidSdk = false)
public class SnackbarKeeper {
	private static final List<Object> SHOWN = new ArrayList<>();
	@RealObject
	private BaseTransientBottomBar<?> bar;

	@Implementation
	protected void show() {
		SHOWN.add(bar);
		reflector(BarReflector.class, bar).show();
	}

	/** Lets go of the snack bars of the app run before: a new launch is a new process. */
	static void forget() {
		SHOWN.clear();
	}

	@ForType(BaseTransientBottomBar.class)
	interface BarReflector {
		@Direct
		void show();
	}
}
