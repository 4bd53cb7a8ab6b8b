package com.obvifen.base_lib;

public interface NotchSupportCallback {
    /** The cutout's top inset in pixels, 0 without a cutout. */
    void cutoutLengthAndroidP(float notchHeight);
}
