/*
 * An interface with one numbered call that takes results, parameters and a Runnable, plus a saved
 * Bundle.
 */
package com.obvifen.commonsdk;

import android.os.Bundle;

import java.util.Map;

public interface IBinderCall {
	void doCallFunc(int type, String[] ret, Map<String, Object> params, Runnable run);

	void setActivityInstance(Bundle InstanceState);

	Bundle getActivityInstance();
}
