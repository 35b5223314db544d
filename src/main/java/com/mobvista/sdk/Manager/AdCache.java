/*
 * Holds a list of ads and hands them out in round-robin order through getNextAd, which also
 * records once every ad has been handed out.
 */
package com.mobvista.sdk.Manager;

import java.util.ArrayList;
import java.util.List;

/**
 * 广告缓存
 */
public class AdCache<T>{

	private List<T> adsList;
	private boolean hasShowAll;
	private int currIndex;
	
	public int getAdSize(){
		return adsList.size();
	}
	
	public void addAll(List<T> list){
		adsList.addAll(list);
	}

	public AdCache(){
		adsList = new ArrayList<T>();
	}
	
	public void clear(){
		adsList.clear();
	}
	
	public boolean addAd(T adwallObject){
		if(adwallObject != null){
			return adsList.add(adwallObject);
		}
		return false;
	}

	public T getAd(int index){
		return adsList.get(index);
	}

	/**
	 * The index check runs before wrapping. With three ads, calls four onward see currIndex 3, set
	 * hasShowAll, and wrap back to index 0. Nothing shown resets the flag, including clear.
	 */
	public T getNextAd(){
		if(currIndex >= adsList.size()){
			hasShowAll = true;
		}

		T t = null;
		if(adsList == null || adsList.size() == 0){
			return null;
		}
		
		// cycle through the cached ads
		currIndex %= this.adsList.size();
		
		t = adsList.get(currIndex);
		currIndex++;
		
		return t;
	}

	public void remove(int location) {
		adsList.remove(location);
	}

	public void remove(Object obj) {
		adsList.remove(obj);
	}
	
	public boolean hasShowAll(){
		return hasShowAll;
	}
	
	public int size(){
		return adsList == null ? 0 : adsList.size();
	}
}
