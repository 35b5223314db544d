/*
 * Keeps at most one cached ad content per ad type and source in the database, opening a new
 * CacheAdOperator on each call. coverToCache replaces any stored row with new content, a zero
 * display count and the current time. getCacheAd returns the stored row only while it has been
 * shown fewer than LIMIT_DISPLAY_COUNT times and is under one day old, and deletes it otherwise.
 * The updateAdToCache overloads rewrite either the display count or the resource-cached flag while
 * carrying the other over. These methods give null or false when the context, type or source is
 * null.
 */
package com.mobvista.sdk.ad.cache;

import android.content.Context;

import com.mobvista.sdk.ad.common.AdType;
import com.mobvista.sdk.ad.entity.CacheAdEntity;

import java.util.List;

public class CacheAdManager {
	/**
	 * With the limit at 1, only a row whose display count is still 0 is served.
	 */
	private static int LIMIT_DISPLAY_COUNT = 1;
	
	public CacheAdManager(){
	}
	
	/**
	 * Only the first row of the query is checked; a row that fails either test is deleted and null
	 * is returned.
	 */
	public CacheAdEntity getCacheAd(AdType adType, String from, Context c){
		CacheAdEntity entity = null;
		if(c != null && adType != null && from != null){
			CacheAdOperator opr = new CacheAdOperator(c);
			List<CacheAdEntity> entityList = opr.query(from, adType);
			
			if(entityList != null && entityList.size() > 0){
				//检查displayCount和tc
				CacheAdEntity firstEntity = entityList.get(0);
				boolean underDisplayLimit = firstEntity.getDisplayCount() < LIMIT_DISPLAY_COUNT;
				// 1000*60*60*24 = 86,400,000 ms, one day measured from the tc that coverToCache
				// stamps.
				boolean isFresh = System.currentTimeMillis() - firstEntity.getTc() < 1000*60*60*24;
				//是否有效
				if(underDisplayLimit && isFresh){
					entity = entityList.get(0);
				}else {
					// Deleting the stale row makes the next getCacheAd return null and hasCacheAd
					// return false until coverToCache stores new content.
					opr.delete(from, adType, c);
				}
			}
		}
		
		return entity;
	}
	
	/**
	 * Checks only that a row exists, not its display count or age, so it can be true while
	 * getCacheAd returns null.
	 */
	public boolean hasCacheAd(AdType adType, String from, Context c){
		boolean result = false;
		if(c != null && adType != null && from != null){
			CacheAdOperator opr = new CacheAdOperator(c);
			List<CacheAdEntity> entityList = opr.query(from, adType);
			
			if(entityList != null && entityList.size() > 0){
				result = true;
			}
		}
		
		return result;
	}
	
	
	
	/**
	 * Deletes before inserting because the table's key on type and source allows one row per pair;
	 * the result follows the argument checks, not the insert's row id.
	 */
	public synchronized boolean coverToCache(AdType type, String from, String content, Context c){
		boolean result = false;
		if(type != null && from != null && c != null && content != null){
			CacheAdOperator opr = new CacheAdOperator(c);
			opr.delete(from,type, c);
			CacheAdEntity entity = new CacheAdEntity();
			entity.setAdType(type.toString());
			entity.setFrom(from);
			entity.setContent(content);
			entity.setDisplayCount(0);
			entity.setTc(System.currentTimeMillis());
			opr.insert(entity);
			result = true;
		}
		return result;
	}
	

	/**
	 * Adds displayCount to the stored count rather than setting it. Returns false when no row exists.
	 */
	public boolean updateAdToCache(AdType type, String from, int displayCount, Context c){
		boolean result = false;
		if(type != null && from != null && c != null){
			CacheAdOperator opr = new CacheAdOperator(c);
			CacheAdEntity entity = new CacheAdEntity();
			List<CacheAdEntity> cacheEntityList = opr.query(from, type);
			
			if(cacheEntityList != null && cacheEntityList.size() > 0){
				CacheAdEntity firstEntity = cacheEntityList.get(0);
				// For example, a stored count of 0 plus 1 gives 1, which with a limit of 1 makes
				// getCacheAd delete the row on its next call.
				entity.setDisplayCount(firstEntity.getDisplayCount() + displayCount);
				entity.setAdType(type.toString());
				entity.setFrom(from);
				// tc and content are not set here; CacheAdOperator.update writes them only when tc
				// is non-zero and content non-null, so stored values stay.
				entity.setResouceCached(firstEntity.isResouceCached());
				opr.update(entity);
				result = true;
			}
		}
		return result;
	}
	
	/**
	 * Returns true whenever the arguments are non-null, even if no row matched and nothing was
	 * updated.
	 */
	public boolean updateAdToCache(AdType type, String from, boolean resourceCache, Context c){
		boolean result = true;
		if(type != null && from != null && c != null){
			CacheAdOperator opr = new CacheAdOperator(c);
			CacheAdEntity entity = new CacheAdEntity();
			List<CacheAdEntity> cacheEntityList = opr.query(from, type);
			
			if(cacheEntityList != null && cacheEntityList.size() > 0){
				entity.setAdType(type.toString());
				entity.setFrom(from);
				entity.setResouceCached(resourceCache);
				entity.setDisplayCount(cacheEntityList.get(0).getDisplayCount());
				opr.update(entity);
			}
		}else {
			result = false;
		}
		return result;
	}
	
	
	
}
