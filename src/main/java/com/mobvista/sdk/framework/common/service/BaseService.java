/*
 * Declares an empty abstract class, so subclasses inherit only Object's members.
 */
package com.mobvista.sdk.framework.common.service;

public abstract class BaseService {
}
