/*
 * Describes an animation as a frame count, ordered frame file names and per-frame show times.
 */
package com.mobvista.sdk.ad.view.animation;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class AnimationListEntity {
	private int count;
	private ArrayList<String> orderFileName;
	private ArrayList<Long> orderFileShowTime;
	
	@Override
	public String toString() {
		try {
			JSONObject jObject = new JSONObject();
			jObject.put("count", count);
			jObject.put("orderFileName", orderFileName.toString());
			jObject.put("orderFileShowTime", orderFileShowTime.toString());
			return jObject.toString();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return null;
	}
	
	public int getCount() {
		return count;
	}
	public void setCount(int count) {
		this.count = count;
	}
	public ArrayList<String> getOrderFileName() {
		return orderFileName;
	}
	public void setOrderFileName(ArrayList<String> orderFileName) {
		this.orderFileName = orderFileName;
	}
	public ArrayList<Long> getOrderFileShowTime() {
		return orderFileShowTime;
	}
	public void setOrderFileShowTime(ArrayList<Long> orderFileShowTime) {
		this.orderFileShowTime = orderFileShowTime;
	}

}
