/*
 * Makes stored row objects Serializable under one fixed serial version id.
 */
package com.mobvista.sdk.framework.common.db;

import java.io.Serializable;

/**
 * Base of the objects stored as database rows.
 */
public abstract class BaseDbEntity implements Serializable {

	private static final long serialVersionUID = 1L;

}
