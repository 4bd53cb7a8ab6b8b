package com.obvifen.commonsdk;

import android.os.Bundle;

/**
 * Receives a result: type names the event (100 init, 115 login, 120 logout, ...), status and des
 * describe it, bundle carries its values.
 */
public interface ICommonCallback {
	void commonCallFunc(int type, int status, String des, Bundle bundle);
}
