/*
 * Checks AnimationHttpTask's config request against the StandIn rule's server, and the copy of the
 * answer that ServerCommPref keeps. A successful request returns the parsed config and stores its
 * text. A later request with the server stopped still returns that stored copy. A failed first
 * request stores nothing, and a copy older than a day is fetched again.
 */
package com.mobvista.sdk.ad.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.mobvista.sdk.ad.common.AdType;
import com.mobvista.sdk.testing.StandIn;
import com.mobvista.sdk.utils.ServerCommPref;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The config request over KGHttpClient, and its copy kept in ServerCommPref. */
@RunWith(RobolectricTestRunner.class)
public class AnimationHttpTaskTest {
    private static final String CONFIG = "/config/adn/v1/app_config";
    private static final String FLOAT_WALL = "http://cdn.adnetwork.example/common/201408/14086208086994.png";

    @Rule public StandIn standIn = new StandIn();
    /**
     * The task is given this same application context, so the ServerCommPref read or written here
     * is the one the task uses.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void fetchesConfigAndReusesStoredCopyOffline() {
        AnimationHttpTask.AnimationHttpResponse r = new AnimationHttpTask().request(context, AdType.defaultType);
        assertTrue(r.isResponse());
        assertEquals(FLOAT_WALL, r.getAdResponse().getFloatWallUrl());
        assertEquals(1, r.getAdResponse().getAnimationList().size());
        // The request body is sent as form data that starts with p=; only that prefix is checked.
        assertTrue(standIn.server.received(CONFIG).get(0).startsWith("p="));
        assertTrue(new ServerCommPref(context).getServerCommStr().contains("floatwall_icon"));

        standIn.stop();
        r = new AnimationHttpTask().request(context, AdType.defaultType);
        // With the server stopped, the answer can only come from the copy the first request
        // stored.
        assertEquals(FLOAT_WALL, r.getAdResponse().getFloatWallUrl());
    }

    @Test
    public void failedRequestGivesNoConfig() {
        standIn.stop();
        AnimationHttpTask.AnimationHttpResponse r = new AnimationHttpTask().request(context, AdType.defaultType);
        assertFalse(r.isResponse());
        assertNull(r.getAdResponse());
        // A stored time of zero shows no copy was saved.
        assertEquals(0, new ServerCommPref(context).getTime());
    }

    @Test
    public void copyOlderThanADayIsFetchedAgain() {
        ServerCommPref pref = new ServerCommPref(context);
        // 25 hours back is past a day, so the stored copy counts as too old to reuse.
        pref.putTime(System.currentTimeMillis() - 25 * 60 * 60 * 1000L);
        // The old copy's floatwall_icon differs from the server's URL, so getting that URL with
        // exactly one config request shows a fresh fetch replaced it.
        pref.putServerCommStr("{\"status\":200,\"data\":{\"mobvista_animation\":[],\"floatwall_icon\":\"old\"}}");
        AnimationHttpTask.AnimationHttpResponse r = new AnimationHttpTask().request(context, AdType.defaultType);
        assertEquals(FLOAT_WALL, r.getAdResponse().getFloatWallUrl());
        assertEquals(1, standIn.server.received(CONFIG).size());
    }
}
