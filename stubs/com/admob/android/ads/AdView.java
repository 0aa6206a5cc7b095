/*
 * Stand-in for the AdMob SDK's AdView: the ad service is not rebuilt here. It is the banner that
 * the layouts hold, shown as a plain solid box with the word "Ad".
 */
package com.admob.android.ads;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

public class AdView extends TextView {

    /**
     * Requests no ads, unlike the SDK's AdView, which fetches them over the network.
     */
    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setText("Ad");
        setGravity(Gravity.CENTER);
        setTextColor(Color.WHITE);
        setBackgroundColor(Color.rgb(0, 100, 0));
    }
}
