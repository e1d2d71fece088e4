/*
 * Applies automatic photo corrections (levels, colors, contrast, all of them, or a makeup
 * smoothing followed by all three) to the shared photo. onCreate reads the bitmap from Globals and
 * scales a working copy down to at most 600x800 or 800x600. Each menu click runs filterBitmap,
 * which corrects the working copy in the background and writes the result back into it, so
 * repeated corrections build on each other. The toggle compares the working copy with the Globals
 * bitmap, and OK writes the working copy to Globals and finishes with RESULT_OK.
 */
package com.ellatix.extreme.camera;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.ellatix.controls.Globals;
import com.ellatix.controls.TransparentProgressDialog;
import com.ellatix.filters.AutoCorrectionFilter;
import com.ellatix.filters.ImageFilters;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

public class ActFix extends AppCompatActivity {
	
	/**
	 * Working copy that each correction reads and then replaces with its result.
	 */
	Bitmap 									bitmap;
	SeekBar 								sbAdjust;
	TextView 								tvValue;
	

	private AdView 							mAdView;
    ImageView ivPhoto;

    ImageButton 							ibOk;
    ToggleButton 							tbSee;

    ImageFilters filters = new ImageFilters();
    LinearLayout	llFixLevelsMenu, llFixColorsMenu, llFixContrastMenu, llFixAllMenu, llMakeUpMenu;
    TransparentProgressDialog 				pd;
    /**
     * Set by any menu click; onBackPressed asks whether to apply changes only when it is true.
     */
    boolean 								bitmapChanged = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	    getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
	            WindowManager.LayoutParams.FLAG_FULLSCREEN);
	    getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, 
	    		WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
	    setContentView(R.layout.lytfix);

        ibOk = (ImageButton)findViewById(R.id.ibOk);
        tbSee = (ToggleButton)findViewById(R.id.tbSee);
        
        llFixLevelsMenu=(LinearLayout)findViewById(R.id.llFixLevelsMenu);
        llFixColorsMenu=(LinearLayout)findViewById(R.id.llFixColorsMenu);
        llFixContrastMenu=(LinearLayout)findViewById(R.id.llFixContrastMenu);
        llFixAllMenu=(LinearLayout)findViewById(R.id.llFixAllMenu);
        llMakeUpMenu=(LinearLayout)findViewById(R.id.llMakeUpMenu);
        sbAdjust= (SeekBar)findViewById(R.id.sbAdjust);
        ivPhoto = (ImageView)findViewById(R.id.ivPhoto);
        bitmap=((Globals) ActFix.this.getApplication()).getGlobalBitmap();
        
        if (bitmap == null) {
            Toast toast = Toast.makeText(ActFix.this, getResources().getString(R.string.picture_null), Toast.LENGTH_SHORT);
            toast.setGravity(Gravity.CENTER_VERTICAL | Gravity.CLIP_HORIZONTAL, 0,ivPhoto.getHeight() / 4);
            toast.show();
            finish();
            return; 
        }

        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        // Example: 1200x1600 is portrait and over 600 wide, so it is passed to scaleBitmap with
        // 600 and 800; a square image skips scaling in both branches.
        if ( height > width ) {         // PORTRAIT
            if ( (width > 600 || height > 800) )
                bitmap = filters.scaleBitmap(bitmap, 600, 800);
        }
        else {                          // LANDSCAPE
            if ( width > height )
                if ( (width > 800 || height > 600) )
                    bitmap = filters.scaleBitmap(bitmap, 800, 600);
        }

        ivPhoto.setImageBitmap(bitmap);
        
     // Reklamı hazırla
        mAdView = (AdView) findViewById(R.id.ad_view);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);

        sbAdjust.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
			
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				
			}
			
			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
				
			}
			
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				
			}
		});	
	}
	
	/**
	 * Maps the clicked menu layout to a correction code from 0 to 4 and runs it on a new task.
	 */
	public void btnMenu(View view){
		// Set before the null check, so the back prompt appears even when no filtering ran.
		bitmapChanged = true;
        if (bitmap==null)
        	return;
		
        filterBitmap fb = new filterBitmap();
		if (view.getId()==llFixLevelsMenu.getId()) fb.execute(0);
		if (view.getId()==llFixColorsMenu.getId()) fb.execute(1);
		if (view.getId()==llFixContrastMenu.getId()) fb.execute(2);
		if (view.getId()==llFixAllMenu.getId()) fb.execute(3);
		if (view.getId()==llMakeUpMenu.getId()) fb.execute(4);
	}
	
	public void btnToggle(View view){
		if (view.getId()==tbSee.getId()){
			// Checked shows the corrected working copy; unchecked shows the Globals bitmap, which
			// is the unscaled input until OK stores the result.
			if (tbSee.isChecked())
				ivPhoto.setImageBitmap(bitmap);
			else
				ivPhoto.setImageBitmap(((Globals)getApplication()).getGlobalBitmap());
		}
		else if (view.getId()==ibOk.getId())
		{
			((Globals) ActFix.this.getApplication()).setGlobalBitmap(bitmap);
			// OK stores the scaled, corrected working copy in Globals and returns a "result" extra
			// set to "ok" with RESULT_OK.
			Intent intent = new Intent();
			intent.putExtra("result", "ok");
			setResult(RESULT_OK, intent);
			System.gc();
			finish();
		}
			
	}

    @Override
    public void onBackPressed()
    {
       // Yes triggers ibOk's click handler so the normal OK path stores the image; No closes
       // without storing it.
       if (bitmapChanged)
       {
            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
            alertDialogBuilder.setIcon(android.R.drawable.ic_dialog_alert);
            alertDialogBuilder.setTitle(getResources().getString(R.string.app_name));
            alertDialogBuilder.setMessage(getResources().getString(R.string.apply_changes));
            alertDialogBuilder.setPositiveButton(getResources().getString(R.string.yes),new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface arg0, int arg1) {
                    ibOk.performClick();
                }
            });
            alertDialogBuilder.setNegativeButton(getResources().getString(R.string.no),
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            finish();
                        }
                    });
            alertDialogBuilder.show();
        }
       else
           finish();
    }

    /**
     * Crossfade layers: index 0 holds the image before correction and index 1 the image after it.
     */
    Drawable[] layers = new Drawable[2];
	class filterBitmap extends AsyncTask<Integer, Void, Void>{
		
		@Override
		protected void onPreExecute() {
			pd = new TransparentProgressDialog(ActFix.this, R.mipmap.spinnerblue);
			pd.show();
			super.onPreExecute();
		}
		
		@Override
		protected Void doInBackground(Integer... params) {
			AutoCorrectionFilter autoCorrect = new AutoCorrectionFilter();
			// Captured before the switch, so the crossfade starts from the image as it was before
			// this correction.
			layers[0] =  new BitmapDrawable(getResources(), bitmap);

			// Each case turns on only its own flags; codes outside 0 to 4 set no flag, which
			// leaves AutoCorrectionFilter's own defaults.
			switch (params[0]){
			case 0:		// Levels
				autoCorrect.setLevels(true);
				autoCorrect.setContrast(false);
				autoCorrect.setColors(false);
				break;
			case 1:		// Colors
				autoCorrect.setColors(true);
				autoCorrect.setContrast(false);
				autoCorrect.setLevels(false);
				break;
			case 2:		// Contrast
				autoCorrect.setLevels(false);
				autoCorrect.setContrast(true);
				autoCorrect.setColors(false);
				break;
			case 3:		// All
				autoCorrect.setLevels(true);
				autoCorrect.setContrast(true);
				autoCorrect.setColors(true);
				break;
			case 4:		// Makeup
				// Makeup smooths the image with SoftBilateral first, then applies all three
				// corrections to the smoothed result.
				bitmap = filters.SoftBilateral(bitmap);
				autoCorrect.setLevels(true);
				autoCorrect.setContrast(true);
				autoCorrect.setColors(true);
				break;
	    	};

			// The corrected image replaces the working copy, so a second Levels click corrects the
			// already-corrected image.
			bitmap = autoCorrect.filter(bitmap);
			
			return null;
		}
		

		@Override
		protected void onPostExecute(Void result) {
		super.onPostExecute(result);
		
        layers[1] =  new BitmapDrawable(getResources(), bitmap);
        TransitionDrawable transd = new TransitionDrawable(layers);
        ivPhoto.setImageDrawable(transd);
        // Crossfades from the old image to the corrected one over 400 ms, then the progress dialog
        // from onPreExecute is closed.
        transd.startTransition(400);
		
		pd.dismiss();
		System.gc();
		
		}
		
	}
}
