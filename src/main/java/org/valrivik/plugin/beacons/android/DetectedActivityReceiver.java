package org.valrivik.plugin.beacons.android;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;

import com.google.android.gms.location.ActivityTransitionResult;

import java.util.Set;
import java.util.stream.Collectors;

import org.valrivik.platform.android.core.GlobalContext;

/**
 * Records activity transitions into the model, adding them to the ones already stored.
 */
public class DetectedActivityReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // Broadcasts without a transition result leave the stored set unchanged.
        if (!ActivityTransitionResult.hasResult(intent)) {
            // Do nothing
            return;
        }
        ActivityTransitionResult result = ActivityTransitionResult.extractResult(intent);
        if (result == null) {
            // Do nothing
            return;
        }
        GlobalContext gctx = (GlobalContext) context.getApplicationContext();
        // Copied before the new set is built, so the merge below does not read the set it
        // replaces.
        Set<UserTimedActivity> previousActivitySet = gctx.getModel().getUserActivitySet().stream().collect(Collectors.toSet());
        // With a wall clock of 1,000,000 ms, an uptime of 50,000 ms and an event at 40,000,000,000
        // ns (40,000 ms), the event happened 10,000 ms ago and is stamped 990,000. Only the
        // activity type is kept, not whether it was entered or exited.
        Set<UserTimedActivity> newActivitySet = result.getTransitionEvents().stream().map(event ->
                new UserTimedActivity(
                        event.getActivityType(),
                        // We need to find out when the activity is actually detected.
                        // ActivityTransitionEvent.getElapsedRealTimeNanos() is the time since device boot in ns.
                        // SystemClock.elapsedRealtime() is the time since device boot in ms.
                        System.currentTimeMillis() - (SystemClock.elapsedRealtime() - event.getElapsedRealTimeNanos() / 1000000L)
                )
        ).collect(Collectors.toSet());
        // Entries are never removed here, so the stored set only grows.
        newActivitySet.addAll(previousActivitySet);
        gctx.getModel().setUserActivitySet(newActivitySet);
    }
}
