package com.mobvista.sdk.framework.content;

import java.util.HashMap;

public class R {

	static int sIDBase = 100;

	static HashMap<String, Integer> sViewsIDMap = new HashMap<String, Integer>();

	static int registerView(String layout, String tag) {
		sIDBase++;
		sViewsIDMap.put(layout + ":" + tag, sIDBase);
		return sIDBase;
	}

	public static int getViewID(String layout, String tag) {
		Integer id = sViewsIDMap.get(layout + ":" + tag);
		if (null == id)
			return -1;
		else
			return id;
	}
}
