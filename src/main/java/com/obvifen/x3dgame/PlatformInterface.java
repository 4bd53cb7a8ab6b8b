package com.obvifen.x3dgame;

/**
 * One platform function the game calls by name through CallPlatformFunc; it gets (jsonData, extra).
 */
public interface PlatformInterface {
    String PlatformFunc(String jsonData, String extra);
}
