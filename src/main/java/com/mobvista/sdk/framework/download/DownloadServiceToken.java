package com.mobvista.sdk.framework.download;

import android.content.ContextWrapper;

/**
 * This class contains the state for a specific download service.
 */
public class DownloadServiceToken {
    /**
     * Package-private, like the constructor, so only this package reads or creates tokens.
     */
    ContextWrapper mWrappedContext;

    /**
     * Constructor of <code>DownloadServiceToken</code>
     * 
     * @param context The wrapped context
     */
    DownloadServiceToken(ContextWrapper context) {
        mWrappedContext = context;
    }
}
