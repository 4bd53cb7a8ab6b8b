/*
 * Stand-in for the Webus customer-service SDK's callback (the maker's service): the three check
 * results, each doing nothing unless overridden.
 */
package com.webus.sdk;

import android.os.Bundle;

public class WebusSDKCallback {
    public void checkWebusStatusResult(Bundle bundle) {
    }

    public void checkSvipStatusResult(Bundle bundle) {
    }

    public void checkMessageAmountResult(Bundle bundle) {
    }
}
