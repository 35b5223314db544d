/*
 * Plain holder for a request's outcome. The result type can only be set, and the ad list is kept
 * as the given object.
 */
package com.mobvista.sdk.ad.entity;

import java.util.List;

/**
 * Result of an ad request in the dialogs: the result type (1 success, 2 no ad, 3 error,
 * 4 timeout) and the parsed ads.
 */
public class RequestAdResultEntity {
	private int resultType;
	private List<ApkAdEntity> entityList;

	public void setResultType(int resultType) {
		this.resultType = resultType;
	}

	public List<ApkAdEntity> getEntityList() {
		return entityList;
	}

	public void setEntityList(List<ApkAdEntity> entityList) {
		this.entityList = entityList;
	}
}
