/*
 * Stand-in for the AdMob SDK's AdManager: the ad service is not rebuilt here, so the test device
 * list that the app hands it has nothing to go to.
 */
package com.admob.android.ads;

public class AdManager {

    /**
     * Empty body drops the list, while the SDK keeps it for test ads.
     */
    public static void setTestDevices(String[] devices) {
    }
}
