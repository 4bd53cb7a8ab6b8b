/*
 * A numbered request with parameters and extra text, answered as a string.
 */
package com.obvifen.commonsdk;

import java.util.Map;

public interface IReturnCall {
	String doReturnFunc(int type, Map<String, Object> params, String extra);
}
