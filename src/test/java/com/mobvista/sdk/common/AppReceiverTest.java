/*
 * Shows that a package broadcast is re-sent as a market action carrying the bare package name, and
 * that an OverLayAdWidget set to that package answers only to its own package. resend() looks up
 * the manifest's receiver, builds it by reflection, calls onReceive directly, and then returns the
 * last broadcast the application sent. The widget's installed marker is read through its private
 * field. listening() counts the registered InstallBroadcastReceiver instances, so attaching and
 * then detaching the widget can be shown to drop one.
 */
package com.mobvista.sdk.common;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.view.View;

import com.mobvista.sdk.ad.entity.ApkAdEntity;
import com.mobvista.sdk.ad.view.OverLayAdWidget;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

/**
 * The receiver that the manifest names for a package broadcast re-sends it as the market action.
 * The receiver is looked up through the package manager, which matches the manifest's full intent
 * filter (Robolectric's own delivery drops its data scheme). An ad widget showing the installed
 * package hears the re-sent install action and shows its installed marker.
 */
@RunWith(RobolectricTestRunner.class)
public class AppReceiverTest {

    @Test
    public void packageBroadcastsBecomeMarketActionsWithBareName() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        OverLayAdWidget widget = new OverLayAdWidget(app);
        widget.setEntity(new ApkAdEntity(null, "com.example.game", "Game"));
        // No accessor is used, so the field name must match the widget's field exactly.
        View marker = ReflectionHelpers.getField(widget, "mMarkInstallIv");
        // An install of another package leaves the marker hidden: the widget matches on its
        // entity's package name.
        resend(app, Intent.ACTION_PACKAGE_ADDED, "com.example.other");
        assertEquals(View.GONE, marker.getVisibility());
        String[][] cases = {
                {Intent.ACTION_PACKAGE_ADDED, MarketIntents.ACTION_APP_INSTALL},
                {Intent.ACTION_PACKAGE_REMOVED, MarketIntents.ACTION_APP_REMOVE},
                {Intent.ACTION_PACKAGE_REPLACED, MarketIntents.ACTION_APP_REPLACE}};
        for (String[] c : cases) {
            // Each case checks both the mapped action and that the extra holds the name without
            // the "package:" scheme of the incoming data URI.
            Intent last = resend(app, c[0], "com.example.game");
            assertEquals(c[1], last.getAction());
            assertEquals("com.example.game", last.getStringExtra("packageName"));
        }
        assertEquals(View.VISIBLE, marker.getVisibility());

        // Taken off the screen, the widget lets its receiver go.
        long listening = listening(app);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        activity.setContentView(widget);
        // Replacing the content view detaches the widget just attached.
        activity.setContentView(new View(activity));
        assertEquals(listening - 1, listening(app));
    }

    private static long listening(Application app) {
        return shadowOf(app).getRegisteredReceivers().stream()
                .filter(w -> w.broadcastReceiver.getClass().getSimpleName().equals("InstallBroadcastReceiver")).count();
    }

    /** Delivers the package broadcast to the manifest's receiver and returns what it sent. */
    private static Intent resend(Application app, String action, String pkg) throws Exception {
        Intent intent = new Intent(action, Uri.parse("package:" + pkg));
        List<ResolveInfo> found = app.getPackageManager().queryBroadcastReceivers(intent, 0);
        // The manifest must give exactly one receiver for this action and data.
        assertEquals(1, found.size());
        BroadcastReceiver receiver = (BroadcastReceiver) Class.forName(found.get(0).activityInfo.name)
                .getDeclaredConstructor().newInstance();
        receiver.onReceive(app, intent);
        // Lets anything the receiver posted run before the sent broadcasts are read.
        ShadowLooper.idleMainLooper();
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        // The newest broadcast is taken as the re-sent one; if the receiver sent nothing, an older
        // broadcast would be returned instead.
        return sent.get(sent.size() - 1);
    }
}
