/*
 * Queues ApkAdEntity items and hands them out in insertion order through a cursor that never moves
 * back.
 */
package com.mobvista.sdk.ad.entity;

import java.util.ArrayList;
import java.util.List;

public class ApkListEntity {
	private List<ApkAdEntity> apks = new ArrayList<ApkAdEntity>();
	 
    private int currIndex;
 
    public boolean addApk(ApkAdEntity apk) {
        return apks.add(apk);
    }

    /**
     * Returns null once past the end; an item added later is still returned by the next call.
     */
    public ApkAdEntity getNextApk() {
        ApkAdEntity adapk = null;
        if (currIndex < apks.size()) {
        	adapk = apks.get(currIndex);
            currIndex++;
            return adapk;
        }
        return adapk;
    }

    public int size() {
        return apks.size();
    }
}
