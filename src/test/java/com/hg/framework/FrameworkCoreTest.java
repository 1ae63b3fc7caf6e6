/*
 * Robolectric tests of the framework core. They cover PluginRegistry's two routing tables as fed
 * by the example GameActivity, FrameworkWrapper's property lookups with defaults, and the
 * installation identifier. The registry is static, so each test unregisters what it registered;
 * otherwise other tests' Activities would call into these recorders.
 */
package com.hg.framework;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.hg.example.ExampleGame.GameActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class FrameworkCoreTest
{
    @Test
    public void activityResultGoesOnlyToTheListenerUnderItsRequestCode()
    {
        // The Activity built here forwards onActivityResult to PluginRegistry, which is how
        // results reach the lambdas.
        GameActivity activity = Robolectric.buildActivity(GameActivity.class).setup().get();
        final List<String> received = new ArrayList<String>();
        int first = PluginRegistry.registerActivityResultListener((requestCode, resultCode, data) -> received.add("first " + requestCode + " " + resultCode));
        int second = PluginRegistry.registerActivityResultListener((requestCode, resultCode, data) -> received.add("second " + requestCode + " " + resultCode));
        assertNotEquals(first, second);

        Intent intent = new Intent();
        // Because the second code is used as the request code, the result comes back under it, so
        // only that listener is called.
        activity.startActivityForResult(intent, second);
        shadowOf(activity).receiveResult(intent, Activity.RESULT_OK, null);
        assertEquals("[second " + second + " " + Activity.RESULT_OK + "]", received.toString());

        PluginRegistry.unregisterActivityResultListener(second);
        activity.startActivityForResult(intent, second);
        // After unregistering, a result under the same code reaches nobody, and the list keeps its
        // one entry.
        shadowOf(activity).receiveResult(intent, Activity.RESULT_CANCELED, null);
        assertEquals(1, received.size());
        PluginRegistry.unregisterActivityResultListener(first);
    }

    @Test
    public void lifecycleCallsReachEveryListenerUntilUnregistered()
    {
        final List<String> received = new ArrayList<String>();
        IActivityLifecycleListener a = recorder("a", received);
        IActivityLifecycleListener b = recorder("b", received);
        // Both are registered before the Activity is built, so they see its creation, in
        // registration order.
        PluginRegistry.registerActivityLifecycleListener(a);
        PluginRegistry.registerActivityLifecycleListener(b);

        ActivityController<GameActivity> controller = Robolectric.buildActivity(GameActivity.class).setup();
        // setup() runs create, start and resume, and each event reaches a, then b.
        assertEquals("[a create, b create, a start, b start, a resume, b resume]", received.toString());

        received.clear();
        PluginRegistry.unregisterActivityLifecycleListener(a);
        // restart() calls onRestart and then onStart, which is why b start follows b restart in
        // the expected list.
        controller.pause().stop().restart().destroy();
        assertEquals("[b pause, b stop, b restart, b start, b destroy]", received.toString());
        PluginRegistry.unregisterActivityLifecycleListener(b);
    }

    /**
     * Builds a listener that appends its name and the event to the shared list, so the order
     * across listeners can be checked.
     */
    private static IActivityLifecycleListener recorder(final String name, final List<String> received)
    {
        return new IActivityLifecycleListener()
        {
            @Override public void onCreate() { received.add(name + " create"); }
            @Override public void onStart() { received.add(name + " start"); }
            @Override public void onRestart() { received.add(name + " restart"); }
            @Override public void onResume() { received.add(name + " resume"); }
            @Override public void onPause() { received.add(name + " pause"); }
            @Override public void onStop() { received.add(name + " stop"); }
            @Override public void onDestroy() { received.add(name + " destroy"); }
        };
    }

    @Test
    public void settingsFallBackToTheirDefaults()
    {
        HashMap<String, String> data = new HashMap<String, String>();
        data.put("module.name", "game");
        data.put("module.logs", "true");
        assertEquals("game", FrameworkWrapper.getStringProperty("module.name", data, "other"));
        // A key missing from the map falls back to the given default, for strings and booleans
        // alike.
        assertEquals("other", FrameworkWrapper.getStringProperty("module.missing", data, "other"));
        assertTrue(FrameworkWrapper.getBooleanProperty("module.logs", data, false));
        assertFalse(FrameworkWrapper.getBooleanProperty("module.missing", data, false));
    }

    @Test
    public void installationIdentifierStaysTheSame()
    {
        Robolectric.buildActivity(GameActivity.class).setup();
        String identifier = FrameworkWrapper.getUniqueInstallationID();
        assertFalse(identifier.isEmpty());
        // A second Activity set up in the same test gets the same non-empty identifier, so the
        // identifier is not made anew per Activity.
        Robolectric.buildActivity(GameActivity.class).setup();
        assertEquals(identifier, FrameworkWrapper.getUniqueInstallationID());
    }
}
