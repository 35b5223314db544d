package com.mobvista.sdk.ad.entity;

import java.util.ArrayList;

public class ServerCommEntity {
	private String srcStr;
	private String mNormalUrl;
	private String mOutUrl;
	private ArrayList<AnimationEntity> animationList;
	private String floatWallUrl;
	/**
	 * -1 means no animation entry chosen yet. Once set it stays fixed while it fits the list, so the
	 * normal and open URLs come from the same entry.
	 */
	private int index = -1;
	
	public ArrayList<AnimationEntity> getAnimationList() {
		return animationList;
	}
	public void setAnimationList(ArrayList<AnimationEntity> animationList) {
		this.animationList = animationList;
		// The index is chosen on the first non-empty list; a later call keeps the earlier index
		// unless the new list is too short for it.
		if(animationList != null && animationList.size() != 0 && (index==-1 || index >= animationList.size())){
			// Time modulo size gives 0..size-1; for example, 1000 ms with 3 entries gives index 1.
			int random = (int) (System.currentTimeMillis() % animationList.size());
			index = random;
		}
	}
	
	public String getFloatWallUrl() {
		return floatWallUrl;
	}
	public void setFloatWallUrl(String floatWallUrl) {
		this.floatWallUrl = floatWallUrl;
	}
	public String getSrcStr() {
		return srcStr;
	}
	public void setSrcStr(String srcStr) {
		this.srcStr = srcStr;
	}
	/**
	 * Always returns null.
	 */
	public String getPrincessNormalUrl() {
		return null;
	}
	public String getPrincessOutUrl() {
		return null;
	}
	public String getAnimationNormalUrl(){
		String url;
		if(animationList != null && animationList.size() != 0){
			if(index == -1){
				// Math.random()*10 gives 0..9, which is reduced modulo size; for example, 7 % 3 =
				// 1.
				int random = (int) (Math.random()*10);
				index = random % animationList.size();
			}
			url = animationList.get(index).getNormalUrl();
		} else {
			// Without a list, this falls back to the single URL from setAnimationNormalUrl.
			url = mNormalUrl;
		}
		return url;
	}
	public String getAnimationOutUrl(){
		String url;
		if(animationList != null && animationList.size() != 0){
			if(index == -1){
				int random = (int) (Math.random()*10);
				index = random % animationList.size();
			}
			url = animationList.get(index).getOpenUrl();
		} else {
			url = mOutUrl;
		}
		return url;
	}
	public void setAnimationNormalUrl(String normalDataUrl) {
		mNormalUrl = normalDataUrl;
	}
	public void setAnimationOutUrl(String openUrl) {
		mOutUrl = openUrl;
	}
}
