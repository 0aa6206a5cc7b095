/*
 * Stand-in for the AdMob SDK's AdManager: the ad service is not rebuilt here. It only keeps the
 * test device list that the app hands it.
 */
package com.admob.android.ads;

public class AdManager {
    private static String[] testDevices = new String[0];

    public static void setTestDevices(String[] devices) {
        testDevices = devices.clone();
    }
}
