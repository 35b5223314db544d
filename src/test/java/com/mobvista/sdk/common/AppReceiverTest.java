package com.mobvista.sdk.common;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The receiver that the manifest names for a package broadcast re-sends it as the market action.
 * The receiver is looked up through the package manager, which matches the manifest's full intent
 * filter (Robolectric's own delivery drops its data scheme).
 */
@RunWith(RobolectricTestRunner.class)
public class AppReceiverTest {

    @Test
    public void packageBroadcastsBecomeMarketActionsWithBareName() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        String[][] cases = {
                {Intent.ACTION_PACKAGE_ADDED, MarketIntents.ACTION_APP_INSTALL},
                {Intent.ACTION_PACKAGE_REMOVED, MarketIntents.ACTION_APP_REMOVE},
                {Intent.ACTION_PACKAGE_REPLACED, MarketIntents.ACTION_APP_REPLACE}};
        for (String[] c : cases) {
            Intent intent = new Intent(c[0], Uri.parse("package:com.example.game"));
            List<ResolveInfo> found = app.getPackageManager().queryBroadcastReceivers(intent, 0);
            assertEquals(1, found.size());
            BroadcastReceiver receiver = (BroadcastReceiver) Class.forName(found.get(0).activityInfo.name)
                    .getDeclaredConstructor().newInstance();
            receiver.onReceive(app, intent);
            List<Intent> sent = shadowOf(app).getBroadcastIntents();
            Intent last = sent.get(sent.size() - 1);
            assertEquals(c[1], last.getAction());
            assertEquals("com.example.game", last.getStringExtra("packageName"));
        }
    }
}
