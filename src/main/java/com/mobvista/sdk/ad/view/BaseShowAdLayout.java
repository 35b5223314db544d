/*
 * Every constructor calls initBackgroundHandler after the BaseAdWidget constructor returns, so one
 * worker thread exists per layout instance. Subclasses queue work with sendBackgroundMessage or
 * sendEmptyBackgroundMessage and handle it by overriding handleBackgroundMessage, which is empty
 * here. tracking queues a Runnable on the same handler, so impression reports and subclass
 * messages run one at a time, in the order they were sent.
 */
package com.mobvista.sdk.ad.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.util.AttributeSet;

import com.mobvista.sdk.Manager.Interface.ITracking;
import com.mobvista.sdk.ad.common.SDKHelper;
import com.mobvista.sdk.ad.entity.ApkAdEntity;
import com.mobvista.sdk.common.CommUrlHttpTask;

/**
 * Ad widget that shows ads by itself: it adds a worker thread (messages sent to the background
 * handler run handleBackgroundMessage there) and reports the impressions of the ads it shows.
 */
public abstract class BaseShowAdLayout extends BaseAdWidget implements ITracking {

    /**
     * Null while the BaseAdWidget constructor runs, because it is assigned only after super
     * returns; a send made during that time would throw NullPointerException.
     */
    private Handler mBackgroundHandler;

    public BaseShowAdLayout(Context context) {
        super(context);
        initBackgroundHandler();
    }

    public BaseShowAdLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initBackgroundHandler();
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public BaseShowAdLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initBackgroundHandler();
    }

    private void initBackgroundHandler() {
        // The thread takes the simple name of the runtime subclass, so each layout's worker can be
        // told apart in a thread dump.
        HandlerThread thread = new HandlerThread(getClass().getSimpleName());
        thread.start();
        mBackgroundHandler = new Handler(thread.getLooper()) {
            @Override
            public void handleMessage(Message msg) {
                handleBackgroundMessage(msg);
            }
        };
    }

    /**
     * Runs on the worker thread, not the UI thread, so an override must not touch views directly.
     */
    protected void handleBackgroundMessage(Message msg) {

    }

    protected void sendBackgroundMessage(Message msg) {
        mBackgroundHandler.sendMessage(msg);
    }

    protected void sendEmptyBackgroundMessage(int what) {
        mBackgroundHandler.sendEmptyMessage(what);
    }

    /**
     * Called when an ad is shown in this layout: its impression URLs are requested and its display
     * count is raised, on the worker thread, since the caller may be the UI thread.
     */
    @Override
    public boolean tracking(final ApkAdEntity ad, final String from) {
        boolean result = false;
        if (ad != null) {
            // Posting keeps both HTTP requests and the database update off the caller's thread;
            // they run after any messages already queued.
            mBackgroundHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (ad.getTrackingUrl() != null) {
                        new CommUrlHttpTask().request(ad.getTrackingUrl());
                    }
                    if (ad.getOnlyImpresson() != null) {
                        new CommUrlHttpTask().request(ad.getOnlyImpresson());
                    }
                    // Adds 1 for this ad and source even when both URLs are null, so the count
                    // goes up whether or not a request was made.
                    SDKHelper.updateFCShowMoreCounDB(from, ad, 1, getContext());
                }
            });
            // True only means the work was queued, not that the requests succeeded; a null ad
            // queues nothing and returns false.
            result = true;
        }
        return result;
    }
}
