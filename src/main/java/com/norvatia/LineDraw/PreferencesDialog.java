/*
 * Shows a settings dialog filled in from the values passed to its constructor, and on OK reports
 * the checkbox and slider states back through ReadyListener, then closes. The constructor only
 * stores the values; onCreate, which runs when the dialog is first shown, copies them into the
 * views of the preferences_dialog layout. Only the OK button calls the listener, so closing the
 * dialog any other way leaves the caller's settings unchanged.
 */
package com.norvatia.LineDraw;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;

import com.admob.android.ads.AdManager;

public class PreferencesDialog extends Dialog {

	/**
	 * Initial values only, copied into the views in onCreate; user changes are not written back to
	 * these fields.
	 */
	private boolean mirror, outside, inside, random_offset, antialiasing;
    private int line_thickness, line_count;

    private ReadyListener readyListener;

    public PreferencesDialog(Context context, boolean _mirror, boolean _outside, boolean _inside,
    		boolean _random_offset, boolean _antialiasing, 
    		int _line_thickness, int _line_count,
    		ReadyListener readyListener) {
       	super(context);
       	this.mirror = _mirror;
       	this.outside = _outside;
       	this.inside = _inside;
       	this.random_offset = _random_offset;
       	this.antialiasing = _antialiasing;
       	this.line_thickness = _line_thickness;
       	this.line_count = _line_count;
       	this.readyListener = readyListener;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
		// Marks the emulator as an ad test device before the layout is loaded.
		AdManager.setTestDevices(new String[] {
                "emulator"
    });

        
        setContentView(R.layout.preferences_dialog);
        setTitle("Settings");

        
        // Now configure
        CheckBox cbMirror = (CheckBox)findViewById(R.id.checkboxMirror);
        cbMirror.setChecked(mirror);
        CheckBox cbOutside = (CheckBox)findViewById(R.id.checkboxOutside);
        cbOutside.setChecked(outside);
        CheckBox cbInside = (CheckBox)findViewById(R.id.checkboxInside);
        cbInside.setChecked(inside);
        CheckBox cbRandomOffset = (CheckBox)findViewById(R.id.checkboxRandomOffset);
        cbRandomOffset.setChecked(random_offset);
        CheckBox cbAntialiasing = (CheckBox)findViewById(R.id.checkboxAntialiasing);
        cbAntialiasing.setChecked(antialiasing);
        HorizontalSlider sliderLineThickness = (HorizontalSlider)findViewById(R.id.sliderLineThickness);
        // The caller's numbers set the slider positions directly, and OKListener reads them back
        // with getProgress in the same form.
        sliderLineThickness.setProgress(line_thickness);
        HorizontalSlider sliderLineCount = (HorizontalSlider)findViewById(R.id.sliderLineCount);
        sliderLineCount.setProgress(line_count);
        Button buttonOK = (Button)findViewById(R.id.buttonOK);
        
        buttonOK.setOnClickListener(new OKListener());
  
    }

    private class OKListener implements android.view.View.OnClickListener {
        public void onClick(View v) {
            // Views are looked up again at click time, and their states go to the listener in the
            // same order as the constructor's parameters.
            CheckBox cbMirror = (CheckBox)findViewById(R.id.checkboxMirror);
            CheckBox cbOutside = (CheckBox)findViewById(R.id.checkboxOutside);
            CheckBox cbInside = (CheckBox)findViewById(R.id.checkboxInside);
            CheckBox cbRandomOffset = (CheckBox)findViewById(R.id.checkboxRandomOffset);
            CheckBox cbAntialiasing = (CheckBox)findViewById(R.id.checkboxAntialiasing);
            HorizontalSlider sliderLineThickness = (HorizontalSlider)findViewById(R.id.sliderLineThickness);
            HorizontalSlider sliderLineCount = (HorizontalSlider)findViewById(R.id.sliderLineCount);
            
            readyListener.ready(cbMirror.isChecked(), cbOutside.isChecked(), cbInside.isChecked(), cbRandomOffset.isChecked(), cbAntialiasing.isChecked(),
            		sliderLineThickness.getProgress(), sliderLineCount.getProgress());
            PreferencesDialog.this.dismiss();
        }
    }
    
    /**
     * Callback that receives the confirmed settings in the constructor's argument order.
     */
    public interface ReadyListener {
        public void ready(boolean mirror, boolean outside, boolean inside, boolean random_offset, boolean antialiasing, int line_thickness, int line_count);
    }
}
