package com.mobvista.sdk.testing;

import com.mobvista.sdk.Manager.SDKControl;
import com.mobvista.sdk.framework.download.DownloadServiceUtil;

import org.junit.rules.ExternalResource;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.util.Set;
import java.util.concurrent.Callable;

import stub.AdServer;

/**
 * Starts the stand-in ad, CDN and log server on loopback for one test and points the JVM's HTTP
 * proxy settings at it, so the code's fixed hosts reach it.
 */
public class StandIn extends ExternalResource {

    public AdServer server;

    @Override
    protected void before() {
        // Each test starts as a new process would: no SDK singleton or download service that an
        // earlier test in this JVM left behind, holding that test's context.
        SDKControl.mSDKControl = null;
        ReflectionHelpers.setStaticField(DownloadServiceUtil.class, "sService", null);
        ((Set<?>) ReflectionHelpers.getStaticField(DownloadServiceUtil.class, "sBoundContexts")).clear();
        server = AdServer.start(0);
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.port()));
    }

    @Override
    protected void after() {
        stop();
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
    }

    /** Takes the server down; the proxy settings stay, so requests fail as with no network. */
    public void stop() {
        if (server != null) {
            server.stop();
            server = null;
        }
    }

    /** Runs the main looper until the condition holds, for at most ten seconds. */
    public static boolean waitFor(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 200; i++) {
            ShadowLooper.idleMainLooper();
            if (condition.call()) {
                return true;
            }
            Thread.sleep(50);
        }
        return false;
    }
}
