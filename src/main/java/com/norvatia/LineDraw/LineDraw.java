/*
 * Runs a touch drawing screen: each touch draws a fan of straight lines in a random colour from
 * the touch point to evenly spaced points on the screen edges and, optionally, on the centre
 * lines, mirrored into all four quadrants when that setting is on. The Panel view reads the
 * activity's setting fields on every touch and paints each path both to its surface and to an
 * off-screen bitmap, which the Save menu item writes to the gallery as a JPEG. Settings are loaded
 * from shared preferences in onCreate, changed through PreferencesDialog, and written back on
 * pause, stop and configuration change. The m_bShowAd flag, set when the ad activity starts, stops
 * drawing until onResume clears it.
 */
package com.norvatia.LineDraw;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.Window;

import java.io.IOException;
import java.io.OutputStream;

public class LineDraw extends Activity {
    private Panel panel;
    
    /**
     * Drawing settings that Panel reads on each touch; onCreate replaces these initial values with
     * the stored or default ones.
     */
    boolean m_bToOutside = true, m_bToInside = true, m_bFourWay = true,
    		m_bRandomOffset = false, m_bAntialiasing = false, m_bShowAd = false;
    /**
     * m_nIncrements is the line count per touch, halved per quadrant in mirrored mode;
     * m_nLineWidth is one below the stroke width actually used.
     */
    int m_nIncrements = 40, m_nLineWidth = 0;
    
	/**
	 * The messages file only records which welcome dialogs were shown, kept apart from the drawing
	 * settings file.
	 */
	public static final String MESSAGES_PREFS_NAME = "com.norvatia.LineDraw.Messages";
    public static final String PREFS_NAME = "com.norvatia.LineDraw.Preferences";
    
    /**
     * Runs on return from the ad screen: with the flag set it reattaches the panel, creating one
     * if none exists, and clears the flag so touches draw again; with the flag clear nothing
     * changes.
     */
    protected void onResume() {
    	if (m_bShowAd) {
	    	if (panel == null) {
	    	    panel = new Panel(this);
	    	    setContentView(panel);
	    	}
	    	setContentView(panel);
	    	m_bShowAd = false;
    	}
        super.onResume();      
    }
    
    @Override
    protected void onPause() {
    	SavePreferences();
    	super.onPause();
    }
    
    @Override
    protected void onStop() {
    	SavePreferences();
    	super.onStop();
    }
    
    @Override
    public Object onRetainNonConfigurationInstance() {
        SavePreferences();
        return super.onRetainNonConfigurationInstance();
    }

    /**
     * Writes every setting under a key equal to its field name, matching the keys onCreate reads;
     * commit writes synchronously, so the values are stored before the lifecycle call returns.
     */
    private void SavePreferences() {
		// Store preferences
		SharedPreferences settings = getSharedPreferences(LineDraw.PREFS_NAME, MODE_PRIVATE);
		
		SharedPreferences.Editor editor = settings.edit();
		editor.putBoolean("m_bToOutside", m_bToOutside);  
		editor.putBoolean("m_bToInside", m_bToInside);
		editor.putBoolean("m_bFourWay", m_bFourWay);
		editor.putBoolean("m_bRandomOffset", m_bRandomOffset);
		editor.putBoolean("m_bAntialiasing", m_bAntialiasing);
		editor.putBoolean("m_bShowAd", m_bShowAd);
		editor.putInt("m_nIncrements", m_nIncrements);
		editor.putInt("m_nLineWidth", m_nLineWidth);
		editor.commit();
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        
		// Restore preferences
		SharedPreferences settings = getSharedPreferences(LineDraw.PREFS_NAME, MODE_PRIVATE);
		// Missing keys fall back to these defaults, which differ from the field initializers for
		// antialiasing, line count and line width.
		m_bToOutside = settings.getBoolean("m_bToOutside", true);  
		m_bToInside = settings.getBoolean("m_bToInside", true);
		m_bFourWay = settings.getBoolean("m_bFourWay", true);
		m_bRandomOffset = settings.getBoolean("m_bRandomOffset", false);
		m_bAntialiasing = settings.getBoolean("m_bAntialiasing", true);
		m_nIncrements = settings.getInt("m_nIncrements", 20);
		m_nLineWidth = settings.getInt("m_nLineWidth", 3);
		// The ad flag is saved but not read back, so a new activity always starts with drawing
		// enabled.
		m_bShowAd = false;
		
	    panel = new Panel(this);
	    setContentView(panel);
	    ShowWelcomeMessages();
    }
    
	private void ShowWelcomeMessages() {	
		SharedPreferences settings;
		
		settings = getSharedPreferences(LineDraw.MESSAGES_PREFS_NAME, MODE_PRIVATE);
		
		// All three flags are committed before the dialog is shown, so it appears once per
		// install.
		if (!settings.getBoolean("WelcomeMessage_1_1", false)) {
			AlertDialog.Builder builder;
			AlertDialog alert;
			
			builder = new AlertDialog.Builder(this);
		    builder.setMessage("Ad free version now available! Look for Line Draw Donate to show your support")
		    	.setCancelable(false)
		    	.setTitle("Line Draw 1.1.1")
		           .setPositiveButton("Awesome!", new DialogInterface.OnClickListener() {
		               public void onClick(DialogInterface dialog, int id) {
		                    dialog.dismiss();
		                    // This re-check returns at once, because the flag was committed before
		                    // the dialog was shown.
		                    ShowWelcomeMessages();
		               }
		           });
	
		    builder.setIcon(R.drawable.icon);   
		    	    
		    alert = builder.create();
	
		    SharedPreferences.Editor editor = settings.edit();
		    editor.putBoolean("WelcomeMessage", true);
		    editor.putBoolean("WelcomeMessage_1_0", true);
		    editor.putBoolean("WelcomeMessage_1_1", true);
		    editor.commit();

	    	alert.show();
		}
	}
    
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		CreateMenu(menu);
		return true;
	}

	// Add the options menu items
	private void CreateMenu(Menu menu) {	
		// Items are identified only by their titles, which MenuChoice matches.
		menu.add("Settings")
			;
		
		menu.add("Save");
		
		menu.add("Show Ads");
		
		menu.add("Clear"); 
	}

    // Called from onOptionsItemSelected, perform appropriate action
	private boolean MenuChoice(MenuItem item) {
		if (item.getTitle() == "Settings") {
			// The dialog starts from the current fields and its listener writes the chosen values
			// back; they apply from the next touch, because Panel reads the fields each time it
			// draws.
			PreferencesDialog dialog= new PreferencesDialog(this,
					m_bFourWay, m_bToOutside, m_bToInside, m_bRandomOffset, m_bAntialiasing,
					m_nLineWidth, m_nIncrements, 
					new PreferencesDialog.ReadyListener() {
						public void ready(boolean mirror, boolean outside, boolean inside,
								boolean random_offset, boolean antialiasing, int line_thickness, int line_count) {
							m_bFourWay = mirror;
							m_bToOutside = outside;
							m_bToInside = inside;
							m_bRandomOffset = random_offset;
							m_bAntialiasing = antialiasing;
							m_nLineWidth = line_thickness;
							m_nIncrements = line_count;
						}
			});
			dialog.show();
		}
		if (item.getTitle() == "Save")
		{
			SaveImage();
		}

		if (item.getTitle() == "Mirrored")
		{
			m_bFourWay = !m_bFourWay;
		}

		if (item.getTitle() == "Clear")
		{
		    // Replacing the panel discards both the screen contents and the save bitmap; the new
		    // panel gets a full-size bitmap once it is laid out.
		    panel = new Panel(this);
		    setContentView(panel);
		}

		if (item.getTitle() == "Outside")
		{
			m_bToOutside = !m_bToOutside;
		}

		if (item.getTitle() == "Inside")
		{
			m_bToInside = !m_bToInside;
		}

		if (item.getTitle() == "Show Ads")
		{
			// Set before the ad screen starts, so Panel stops drawing until onResume clears it.
			m_bShowAd = true;
			startActivity(new Intent(this, ViewAds.class));
		}

		return true;
	}

	private void SaveImage() {
		// The current time in milliseconds becomes the image title, so each save makes a new
		// gallery entry.
		String filename = String.valueOf(System.currentTimeMillis());
	    ContentValues values = new ContentValues();

	    values.put(MediaStore.Images.Media.TITLE, filename);
	    values.put(MediaStore.Images.Media.DATE_ADDED, System.currentTimeMillis());
	    values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");

	    // Inserting the row first yields the URI that the JPEG bytes are then streamed into.
	    Uri uri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
	    
		OutputStream outStream = null;
		
		try {

		outStream = getContentResolver().openOutputStream(uri);
	    // JPEG at quality 90 of the off-screen bitmap, which holds every path drawn since this
	    // panel got its full-size bitmap; a false return becomes an exception so it takes the
	    // failure path.
	    if (!panel.saveBitmap.compress(Bitmap.CompressFormat.JPEG, 90, outStream))
	    	throw new IOException("The image could not be written");
	    outStream.flush();
	    outStream.close();

	    AlertDialog.Builder builder;
		
	    builder = new AlertDialog.Builder(this);
	    builder.setMessage("Image saved to gallery!").setCancelable(false).setTitle("Saved")
	           .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
	               public void onClick(DialogInterface dialog, int id) {
	                    dialog.dismiss();
	               }
	           });
	
	    builder.setIcon(R.drawable.icon);   
	    	    
	    AlertDialog alert = builder.create();
	    alert.show();

	    
		} catch (Exception e) {
		// Any failure, including in the insert or open step, ends here: the stream is closed if it
		// was opened, and a failure dialog replaces the success one.
		e.printStackTrace();
		try { if (outStream != null) outStream.close(); } catch (Exception closeError) {}
		new AlertDialog.Builder(this).setMessage("Image could not be saved!").setTitle("Not saved")
		       .setPositiveButton("Ok", null).setIcon(R.drawable.icon).show();
		}

	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		return MenuChoice(item);
	}

	/**
	 * Full-screen drawing surface; x and y hold the last touch position in view pixels.
	 */
	class Panel extends SurfaceView{
			float x=0f, y =0f;
		public Bitmap saveBitmap;
		public Canvas saveCanvas;
		
	    @Override
		protected void onSizeChanged(int w, int h, int oldw, int oldh) {
			super.onSizeChanged(w, h, oldw, oldh);
			// Replaces the bitmap at the real view size, discarding what it held; Math.max avoids
			// a zero size, which createBitmap rejects.
			saveBitmap = Bitmap.createBitmap(Math.max(1, w), Math.max(1,h), Bitmap.Config.ARGB_8888);
			saveCanvas = new Canvas(saveBitmap);
		}
	    
	    @Override
	    public boolean onTouchEvent(MotionEvent event) {
	        // Every touch event, each move included, draws a full fan at that event's position;
	        // returning true keeps the gesture's later events coming.
	        x = event.getX();
	        y = event.getY();
	        this.refreshDrawableState();
	        
	        // Get a canvas
	        Canvas c = getHolder().lockCanvas();

	        // Draw to the screen and to the bitmap kept for saving
	        if (saveCanvas!=null) {
	        	onDraw(c, saveCanvas);
	        }
	        
            getHolder().unlockCanvasAndPost(c);            
	        return true;
	    }

	    public Panel(Context context) {
	        super(context);
	        setDrawingCacheEnabled(true);   
	        // Bitmap that receives the same drawing, used when saving the image
	        saveBitmap = Bitmap.createBitmap(Math.max(1, getWidth()), Math.max(1,getHeight()), Bitmap.Config.ARGB_8888);
	        // The bitmap just created is 1x1, because getWidth and getHeight are 0 before layout;
	        // onSizeChanged replaces it and this canvas with full-size ones.
	        saveCanvas = new Canvas(saveBitmap);
	    }

	      /**
	       * Left empty so the view's normal draw pass paints nothing; all drawing goes through
	       * onTouchEvent.
	       */
	      @Override
	         public void onDraw(Canvas canvas) {
	      }	
	      
	      /**
	       * Draws one fan for the point (x, y) onto the screen canvas and the same paths onto the
	       * bitmap canvas, and does nothing while the ad flag is set.
	       */
	      public void onDraw(Canvas canvas, Canvas bitmapCanvas) {
	          super.onDraw(canvas);

	            if (!m_bShowAd) {
		            boolean bToOutside, bToInside, bFourWay, bRandomOffset;
		            int nIncrements, nLineWidth;
		            
		            bToOutside = m_bToOutside;
		            bToInside = m_bToInside;
		            bFourWay = m_bFourWay;
		            bRandomOffset = m_bRandomOffset;		    
		            nIncrements = m_nIncrements;
		            // Adding 1 keeps the stroke at least 1 pixel wide when the stored width is 0.
		            nLineWidth = m_nLineWidth + 1;
		           
		            Paint mPaint = new Paint();
		            mPaint.setAntiAlias(m_bAntialiasing);
		            mPaint.setDither(true);
		            mPaint.setColor(Color.YELLOW);
		            mPaint.setStyle(Paint.Style.STROKE);
		            mPaint.setStrokeJoin(Paint.Join.MITER);
		            mPaint.setStrokeCap(Paint.Cap.SQUARE);
		            mPaint.setStrokeWidth(nLineWidth);
		            
		            int h = canvas.getHeight();
		            int w = canvas.getWidth(); 
		            int px = (int)x, py = (int)y;
		        	double incrementGapHeight, incrementGapWidth;
		        	int rangeHeight, rangeWidth;
		        	
		            // A new random colour per touch event; each channel falls in 0..254 because
		            // the product is truncated.
		            mPaint.setColor(Color.rgb((int)(Math.random()*255), (int)(Math.random()*255), (int)(Math.random()*255)));
		                   
		            if (bFourWay) {
		            	// Each quadrant gets half the lines. Example: a 480x800 view with 20 lines
		            	// gives 10 per quadrant, ranges of 240 and 400, and gaps of 24 and 40
		            	// pixels. A count below 2 halves to 0, and then the loop draws nothing.
		            	nIncrements /= 2;
		            	
		            	rangeHeight = (int)(h * 1.0 / 2.0);
		            	rangeWidth = (int)(w * 1.0 / 2.0);
		            	
		            	incrementGapHeight = rangeHeight / (nIncrements * 1.0);
		            	incrementGapWidth = rangeWidth / (nIncrements * 1.0);
		                
		                int randomShiftHeight = 0, randomShiftWidth = 0;
		                
		                if (bRandomOffset) {
			                // The shift is less than one gap and moves every target point of this
			                // touch by the same amount.
			                randomShiftHeight = (int)(Math.random()*incrementGapHeight);
			                randomShiftWidth = (int)(Math.random()*incrementGapWidth);
		                }
		                
		                // Fold the touch point into the top-left quadrant
		                if (px > rangeWidth) px = w-px;
		                // Example: a touch at (300, 100) on 480x800 folds to (180, 100); the
		                // mirrored start points are then (300, 100), (180, 700) and (300, 700).
		                if (py > rangeHeight) py = h-py;
		                
		                for(int i=0;i<(nIncrements);i++){ 
		                	// Continuing the example, i = 3 gives offsets of 120 down and 72
		                	// across, before any random shift.
		                	int iOffsetHeight = (int)(i * incrementGapHeight) + randomShiftHeight;
		                	int iOffsetWidth = (int)(i * incrementGapWidth) + randomShiftWidth;
		                    Path path = new Path();
		                    
		                    if (bToOutside) {
			                	// Each of the four mirrored start points joins its two nearest
			                	// screen edges: the side edge at the vertical offset, and the top
			                	// or bottom edge at the horizontal offset.
			                	path.moveTo(px,py);
			                    path.lineTo(0, iOffsetHeight);
			                    
			                	path.moveTo(px,py);
			                    path.lineTo(iOffsetWidth, 0);
			                    
			                    path.moveTo(w-px, py);
			                    path.lineTo(w, iOffsetHeight);
			                    
			                	path.moveTo(w-px,py);
			                    path.lineTo(w - iOffsetWidth, 0);
			                    
			                    path.moveTo(px, h-py);
			                    path.lineTo(0, h - iOffsetHeight);
			                    
			                	path.moveTo(px, h-py);
			                    path.lineTo(iOffsetWidth, h);
			                    
			                	path.moveTo(w-px, h-py);
			                	path.lineTo(w, h - iOffsetHeight);
			                	
			                	path.moveTo(w-px, h-py);
			                    path.lineTo(w - iOffsetWidth, h);
			                    
		                    }
		                    if (bToInside) {
			                	// The same start points join the centre lines x = rangeWidth and y
			                	// = rangeHeight instead of the edges.
			                	path.moveTo(px,py);
			                    path.lineTo(rangeWidth, iOffsetHeight);
			                    
			                	path.moveTo(px,py);
			                    path.lineTo(iOffsetWidth, rangeHeight);
			                    
			                    path.moveTo(w-px, py);
			                    path.lineTo(rangeWidth, iOffsetHeight);
			                    
			                	path.moveTo(w-px,py);
			                    path.lineTo(w - iOffsetWidth, rangeHeight);
			                    
			                    path.moveTo(px, h-py);
			                    path.lineTo(rangeWidth, h - iOffsetHeight);
			                    
			                	path.moveTo(px, h-py);
			                    path.lineTo(iOffsetWidth, rangeHeight);
			                    
			                	path.moveTo(w-px, h-py);
			                	path.lineTo(rangeWidth, h - iOffsetHeight);
			                	
			                	path.moveTo(w-px, h-py);
			                    path.lineTo(w - iOffsetWidth, rangeHeight);
			                    
		                    }
		                    
		                    // Both canvases get the same path, so the saved image matches the
		                    // screen.
		                    canvas.drawPath(path, mPaint);
		                    bitmapCanvas.drawPath(path, mPaint);
		                }
		            } else {
		            	
		            	// Unmirrored: lines span the whole screen from the unfolded touch point,
		            	// with no random shift; 20 lines on 480x800 give gaps of 24 and 40 pixels,
		            	// and a count of 0 draws nothing.
		            	incrementGapHeight = h / (nIncrements * 1.0);
		            	incrementGapWidth = w / (nIncrements * 1.0);
		                
		                for(int i=0;i<(nIncrements);i++){ 
		                	int iOffsetHeight = (int)(i * incrementGapHeight);
		                	int iOffsetWidth = (int)(i * incrementGapWidth);
		                    Path path = new Path();
		                	// Four lines per step, one to each edge: left and right at the same
		                	// height, top and bottom at the same x.
		                	path.moveTo(px,py);
		                    path.lineTo(0, iOffsetHeight);
		                    
		                	path.moveTo(px,py);
		                    path.lineTo(iOffsetWidth, 0);
		                    
		                    path.moveTo(px, py);
		                    path.lineTo(w, iOffsetHeight);
		                    
		                	path.moveTo(px,py);
		                    path.lineTo(iOffsetWidth, h);
		                    
		                    canvas.drawPath(path, mPaint);
		                    bitmapCanvas.drawPath(path, mPaint);
		                }
		                
		            }
		            
	            }
	    }
	}

}
