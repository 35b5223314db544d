/*
 * Declares an empty public class with no fields or methods.
 */
package com.mobvista.sdk.framework.agent;

public class AgentConfig {
}
