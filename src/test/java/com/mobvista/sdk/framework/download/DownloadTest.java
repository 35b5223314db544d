/*
 * Downloads ad APKs through SDKHelper.download and CoreDownloadHelp.performClick, and checks the
 * saved file, the install intent, the statuses the listener hears, and the row DownloadOperator
 * keeps for each package. setUp builds the helper and initialises SDKControl, and tearDown
 * destroys both. A success is heard as statuses 1, 2 and 5 and ends with an install intent. A
 * failure is heard as 1, then its error code as a status, then the same code through onError,
 * stored here as a negative. Each test first deletes the package's row so an older record does not
 * count.
 */
package com.mobvista.sdk.framework.download;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.mobvista.framework.utils.SDCardUtil;
import com.mobvista.sdk.Manager.SDKControl;
import com.mobvista.sdk.ad.common.SDKHelper;
import com.mobvista.sdk.ad.entity.ApkAdEntity;
import com.mobvista.sdk.common.DownloadHelper;
import com.mobvista.sdk.download.DownloadFile;
import com.mobvista.sdk.download.IProgressListener;
import com.mobvista.sdk.testing.StandIn;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.CopyOnWriteArrayList;

/** Downloads of an ad's APK through the SDK's download code, against the stand-in CDN. */
@RunWith(RobolectricTestRunner.class)
public class DownloadTest {
    @Rule public StandIn standIn = new StandIn();

    private Activity activity;
    private SDKHelper helper;
    /** Statuses the listener heard, an error code as its negative. */
    private final List<Integer> heard = new CopyOnWriteArrayList<Integer>();
    private final IProgressListener listener = new IProgressListener() {
        public void onProgressChanged(DownloadFile d, int status) { heard.add(status); }
        public void onError(DownloadFile d, int code) { heard.add(-code); }
    };

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // What SDKManager's constructor does, without its ad preloading.
        helper = new SDKHelper(activity);
        SDKControl.getInstance(activity).init();
    }

    @After
    public void tearDown() {
        SDKControl.getInstance(null).onDestory();
        helper.onDestory();
    }

    private static ApkAdEntity ad(String pkg, String name, String url) {
        ApkAdEntity ad = new ApkAdEntity(null, pkg, name);
        // Every ad uses campaign id 1; rows are told apart by package name.
        ad.setCampaignid(1L);
        ad.setDownloadUrl(url);
        return ad;
    }

    private DownloadFile row(String key) {
        // A new operator for each read; the result is null while no row exists.
        return new DownloadOperator(activity).query(key);
    }

    @Test
    public void apkLinkIsFetchedRecordedAndInstalled() throws Exception {
        ApkAdEntity ad = ad("com.example.stub.bluebird", "Blue Bird", "http://cdn.adnetwork.example/apk/bluebird.apk");
        new DownloadOperator(activity).delete(ad.getPackageName());
        assertTrue(helper.download(ad, listener, null, activity));

        final Intent[] install = new Intent[1];
        // getNextStartedActivity removes the intent it returns, so the lambda keeps it for the
        // checks below.
        assertTrue(StandIn.waitFor(() -> (install[0] = shadowOf(activity.getApplication()).getNextStartedActivity()) != null));
        // The file is named after the ad's app name, not its package, inside
        // SDCardUtil.APP_FOLDER.
        File apk = new File(SDCardUtil.APP_FOLDER + "Blue Bird.apk");
        assertEquals(Uri.fromFile(apk), install[0].getData());
        assertEquals("application/vnd.android.package-archive", install[0].getType());
        assertEquals(605, apk.length());
        // The partial ".temp" file must be gone once the download has finished.
        assertFalse(new File(apk.getPath() + ".temp").exists());
        // LinkedHashSet drops repeats and keeps first order, so for example 1, 2, 2, 2, 5 compares
        // as 1, 2, 5.
        assertEquals(Arrays.asList(1, 2, 5), new ArrayList<Integer>(new LinkedHashSet<Integer>(heard)));
        DownloadFile row = row(ad.getPackageName());
        // The row ends in state 5, the last status heard, and its read count equals the file
        // length, 605.
        assertEquals(5, row.getState());
        assertEquals(605, row.getHaveRead());
        assertEquals(apk.getPath(), row.getFilePath());
        assertEquals("Blue Bird.apk", row.getFileName());
    }

    @Test
    public void downloadRunningWhenTheSdkIsDestroyedIsStillInstalled() throws Exception {
        final CountDownLatch destroyed = new CountDownLatch(1);
        // Blocks the download at its first status 2 for up to 5 s, until the latch opens, so the
        // SDK is destroyed while the download is running.
        IProgressListener held = new IProgressListener() {
            public void onProgressChanged(DownloadFile d, int status) {
                try {
                    // The download waits in its first chunk.
                    if (status == 2) {
                        destroyed.await(5, TimeUnit.SECONDS);
                    }
                } catch (InterruptedException e) {
                    throw new IllegalStateException(e);
                }
            }
            public void onError(DownloadFile d, int code) { }
        };
        ApkAdEntity ad = ad("com.example.stub.bluebird", "Blue Bird", "http://cdn.adnetwork.example/apk/bluebird.apk");
        new DownloadOperator(activity).delete(ad.getPackageName());
        assertTrue(helper.download(ad, held, null, activity));
        // A count of 1 shows the download has started and is being tracked.
        assertTrue(StandIn.waitFor(() -> CoreDownloadHelp.getDownloadCount() == 1));
        SDKControl sdk = SDKControl.getInstance(null);
        sdk.onDestory();
        destroyed.countDown();
        // Even after the destroy, the finished download still starts the install intent.
        assertTrue(StandIn.waitFor(() -> shadowOf(activity.getApplication()).getNextStartedActivity() != null));
        // Once the download is over, a second destroy releases the download service.
        assertTrue(StandIn.waitFor(() -> CoreDownloadHelp.getDownloadCount() == 0));
        sdk.onDestory();
    }

    @Test
    public void failedDownloadsEndInTheirErrorAndFailureRecord() throws Exception {
        // Each case holds a package, a URL and the expected error code: a missing file, a URL with
        // no scheme, and no server.
        String[][] cases = {
                {"com.example.stub.missing", "http://cdn.adnetwork.example/apk/missing.apk", "12"},
                {"com.example.stub.badurl", "cdn.adnetwork.example/apk/bluebird.apk", "14"},
                {"com.example.stub.noserver", "http://cdn.adnetwork.example/apk/redrunner.apk", "11"}};
        for (final String[] c : cases) {
            // Stopping the server affects every later case, so the no-server case comes last.
            if (c[2].equals("11")) {
                standIn.stop();
            }
            ApkAdEntity ad = ad(c[0], c[0], c[1]);
            new DownloadOperator(activity).delete(c[0]);
            heard.clear();
            // Calls the core download directly, with the params that DownloadHelper builds from
            // the ad.
            CoreDownloadHelp.performClick(DownloadHelper.getParamsWrapperFromAppinfo(ad), activity, listener);
            // Waits until the row's ext11 reads "1"; the status checks below rely on the download
            // having ended by then.
            assertTrue(c[0], StandIn.waitFor(() -> row(c[0]) != null && "1".equals(row(c[0]).getExt11())));
            int code = Integer.parseInt(c[2]);
            // For the missing file: 1, then 12 as a status, then -12 from onError.
            assertEquals(c[0], Arrays.asList(1, code, -code), heard);
            assertEquals(code, row(c[0]).getState());
            // Here the app name is the package, so no APK by that name may be left behind.
            assertFalse(new File(SDCardUtil.APP_FOLDER + c[0] + ".apk").exists());
        }
        // None of the failures starts an install intent.
        assertNull(shadowOf(activity.getApplication()).getNextStartedActivity());
    }
}
