package com.norvatia.LineDraw;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.SeekBar;

/**
 * The slider the user drags in the settings dialog; the layout sets its maximum.
 */
public class HorizontalSlider extends SeekBar {

    /**
     * The layout inflates this through the two-argument constructor.
     */
    public HorizontalSlider(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
