/*
 * Shows the main layout full screen without a title bar, after marking the emulator as an ad test
 * device; it keeps no state of its own.
 */
package com.norvatia.LineDraw;

import android.app.Activity;
import android.os.Bundle;
import android.view.Window;

import com.admob.android.ads.AdManager;

public class ViewAds extends Activity {

    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
		AdManager.setTestDevices(new String[] {
                "emulator"
        });

        
        setContentView(R.layout.main);
    }
}
