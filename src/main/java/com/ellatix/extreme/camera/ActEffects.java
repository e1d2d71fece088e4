/*
 * Lets the user pick one of ten effects for the shared photo, previewing each one and applying the
 * chosen effect to the full image. onCreate reads the bitmap from Globals, keeps it as
 * orjinalbitmap and shrinks a working copy for previews. BackgroundTask then makes a small
 * thumbnail, creates the applyFilter instance af and fills each effect button with that thumbnail
 * filtered by the code parsed from the button's tag. A button click runs filterBitmap on the
 * working copy and crossfades to the result. OK runs ApplyChangesAsync, which filters the
 * size-capped original again, stores it in Globals and finishes with RESULT_OK.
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
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.ellatix.controls.Globals;
import com.ellatix.controls.LabeledImageButton;
import com.ellatix.controls.TransparentProgressDialog;
import com.ellatix.filters.ImageFilters;
import com.ellatix.filters.applyFilter;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

public class ActEffects extends AppCompatActivity {

	/**
	 * View id of the selected effect button; 0 means no effect has been picked yet, and both
	 * btnFilter and ApplyChangesAsync test for that value.
	 */
	int										curEffect 			= 0;
	
	private AdView 	mAdView;
	/**
	 * Assigned only inside BackgroundTask.doInBackground and reused by filterBitmap and
	 * ApplyChangesAsync, which read its filtered field after each applyFilters call.
	 */
	applyFilter 							af;
	
     	
	ImageButton 							ibOk;
	ToggleButton 							tbSee;
    ImageView 								iwPhoto;
    LabeledImageButton 						btnE1, btnE2, btnE3, btnE4, btnE5;
    LabeledImageButton 						btnE6, btnE7, btnE8, btnE9, btnE10;
    ProgressBar 							pbFilterProcess;
    
    
    /**
     * Filter codes parsed from each button's tag; BackgroundTask passes them to applyFilters to
     * draw the thumbnails.
     */
    int 									button1, button2, button3, button4, button5;
    int 									button6, button7, button8, button9, button10;
    
    
    /**
     * effectico is the thumbnail source, bitmap the scaled working copy, orjinalbitmap the
     * unscaled input, filtered the image on screen and lastfilteredbitmap the latest effect
     * result.
     */
    Bitmap 									effectico, bitmap, orjinalbitmap, filtered, lastfilteredbitmap;
    TransparentProgressDialog 				pd;

    ImageFilters 							filters = new ImageFilters();

    // En-Boy Oranı - True : Portrait , False : Landscape
    boolean isPortaraitBitmap = true;
    /**
     * Set on the first effect click; onBackPressed asks whether to apply changes only when it is
     * true.
     */
    boolean bitmapChanged = false;
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
	    getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
	            WindowManager.LayoutParams.FLAG_FULLSCREEN);
	    getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, 
	    		WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
	    setContentView(R.layout.lyteffects);
        
	     // Filtrenin uygulanacağı resmi al.
        iwPhoto = (ImageView)findViewById(R.id.iwPhoto);
        ibOk = (ImageButton)findViewById(R.id.ibOk);
        tbSee = (ToggleButton)findViewById(R.id.tbSee);
        pbFilterProcess = (ProgressBar)findViewById(R.id.pbFilterProcess);

        // Both fields start as the same Globals bitmap; only bitmap is replaced by the scaled copy
        // below, so orjinalbitmap keeps full size for ApplyChangesAsync.
        orjinalbitmap = bitmap =((Globals) ActEffects.this.getApplication()).getGlobalBitmap();

        if ( bitmap == null ) {
            Toast toast = Toast.makeText(ActEffects.this, getResources().getString(R.string.picture_null), Toast.LENGTH_SHORT);
            toast.setGravity(Gravity.CENTER_VERTICAL | Gravity.CLIP_HORIZONTAL, 0,iwPhoto.getHeight() / 4);
            toast.show();
            finish();
            return;
        }

        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        // A square image gives false here and is treated as landscape by af.
        isPortaraitBitmap = height > width;
        // Example: 1200x1600 is portrait and wider than 480, so it is passed to scaleBitmap with
        // 480 and 640, while 400x600 fits both limits and is kept as it is.
        if ( height > width ) {	// PORTRAIT
            if ( (width > 480 || height > 640) )
                bitmap = filters.scaleBitmap(bitmap, 480, 640);
        }
        else {					// LANDSCAPE
            // A square image fails this test, so it is never scaled for preview, whatever its
            // size.
            if ( width > height )
                if ( (width > 640 || height > 480) )
                    bitmap = filters.scaleBitmap(bitmap, 640, 480);
        }
        

        // Before any effect is chosen, the toggle and the crossfade both start from the unfiltered
        // working copy.
        filtered = lastfilteredbitmap = bitmap;
        iwPhoto.setImageBitmap(lastfilteredbitmap);

        btnE1 = (LabeledImageButton)findViewById(R.id.btnE1);
        btnE2 = (LabeledImageButton)findViewById(R.id.btnE2);
        btnE3 = (LabeledImageButton)findViewById(R.id.btnE3);
        btnE4 = (LabeledImageButton)findViewById(R.id.btnE4);
        btnE5 = (LabeledImageButton)findViewById(R.id.btnE5);
        btnE6 = (LabeledImageButton)findViewById(R.id.btnE6);
        btnE7 = (LabeledImageButton)findViewById(R.id.btnE7);
        btnE8 = (LabeledImageButton)findViewById(R.id.btnE8);
        btnE9 = (LabeledImageButton)findViewById(R.id.btnE9);
        btnE10 = (LabeledImageButton)findViewById(R.id.btnE10);

        // Marks the first button as selected even though curEffect is still 0; btnFilter resets
        // this highlight through its null branch.
        btnE1.setBackgroundResource(R.drawable.focused);
          
        // Each tag must hold an integer string, or parseInt throws and onCreate fails.
        button1 = Integer.parseInt(btnE1.getTag().toString());
        button2 = Integer.parseInt(btnE2.getTag().toString());
        button3 = Integer.parseInt(btnE3.getTag().toString());
        button4 = Integer.parseInt(btnE4.getTag().toString());
        button5 = Integer.parseInt(btnE5.getTag().toString());
        button6 = Integer.parseInt(btnE6.getTag().toString());
        button7 = Integer.parseInt(btnE7.getTag().toString());
        button8 = Integer.parseInt(btnE8.getTag().toString());
        button9 = Integer.parseInt(btnE9.getTag().toString());
        button10 = Integer.parseInt(btnE10.getTag().toString());
        
        // Reklamı hazırla
        mAdView = (AdView) findViewById(R.id.ad_view);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);

        // Arka plan işlemi başlat.
        new BackgroundTask().execute((Void) null);
	}
	

    /**
     * Builds the ten effect thumbnails off the UI thread, one after another, using the same af.
     */
    public class BackgroundTask extends AsyncTask<Void,Bitmap,Void>{

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... progress) {
            // Every button gets the same 80x110 thumbnail, so the thumbnails differ only in the
            // effect applied.
            effectico = filters.scaleBitmap(bitmap, 80, 110);
            af = new applyFilter(ActEffects.this);
            
            // Set once here; the preview and final passes reuse this orientation through af.
            af.setOrientation(isPortaraitBitmap);
            
            // af.filtered is read straight after each call, so each setImage captures the
            // reference that applyFilters left for that code.
            af.applyFilters(effectico, button1);
            setImage(btnE1, af.filtered);
            
            af.applyFilters(effectico, button2);
            setImage(btnE2, af.filtered);
            
            af.applyFilters(effectico, button3);
            setImage(btnE3, af.filtered);
            
            af.applyFilters(effectico, button4);
            setImage(btnE4, af.filtered);
            
            af.applyFilters(effectico, button5);
            setImage(btnE5, af.filtered);

            
            af.applyFilters(effectico, button6);
            setImage(btnE6, af.filtered);

            
            af.applyFilters(effectico, button7);
            setImage(btnE7, af.filtered);

            
            af.applyFilters(effectico, button8);
            setImage(btnE8, af.filtered);

            
            af.applyFilters(effectico, button9);
            setImage(btnE9, af.filtered);

            
            af.applyFilters(effectico, button10);
            setImage(btnE10, af.filtered);

            System.gc();
            return null;
        }
        /**
         * Button views may only be changed on the UI thread, so the bitmap is posted there from
         * the worker thread.
         */
        protected  synchronized void setImage(final LabeledImageButton ib, final Bitmap bitmap)
        {
            runOnUiThread(new Runnable() {
				public void run() {
					ib.setImage(bitmap);					
				}
			});

        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
        }

        @Override
        protected void onProgressUpdate(Bitmap... values) {
            super.onProgressUpdate(values);
        }
    }

	/**
	 * Handles both the before/after toggle and the OK button, which are told apart by view id.
	 */
	public void btnToggle(View view){
		if (view.getId()==tbSee.getId()){
			// Checked shows the latest effect result; unchecked shows the working copy, which is
			// unfiltered until OK is pressed.
			if (tbSee.isChecked())
				filtered = lastfilteredbitmap;
			else
				filtered = bitmap;
			iwPhoto.setImageBitmap(filtered);
		}
		else if (view.getId()==ibOk.getId())
		{
			// The working bitmap becomes the last filtered result; the task reruns the effect on
			// orjinalbitmap and stores that in Globals.
			bitmap = lastfilteredbitmap;
			// The id is passed through as key[0] and comes back as the task result.
			new ApplyChangesAsync().execute(view.getId(), null, view.getId());			
		}
			
	}

    @Override
    public void onBackPressed()
    {
       // Without a chosen effect the activity closes at once, with no result set and Globals left
       // as it was.
       if (bitmapChanged)
       {
            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
            alertDialogBuilder.setIcon(android.R.drawable.ic_dialog_alert);
            alertDialogBuilder.setTitle(getResources().getString(R.string.app_name));
            alertDialogBuilder.setMessage(getResources().getString(R.string.apply_changes));
            alertDialogBuilder.setPositiveButton(getResources().getString(R.string.yes),
        	new DialogInterface.OnClickListener() {
            @Override
                public void onClick(DialogInterface arg0, int arg1) {
                    // Yes goes through ibOk's own click handler, so the same apply path runs as
                    // when OK is pressed.
                    ibOk.performClick();
               }
             });
            alertDialogBuilder.setNegativeButton(getResources().getString(R.string.no),new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    // No closes without writing anything to Globals.
                    finish();
                }
            });
            alertDialogBuilder.show();   
       }
       else
    	   finish();
    }
	
	
	
	/**
	 * Click handler for the effect buttons; it moves the highlight, then filters the working copy
	 * with the code in the clicked button's tag.
	 */
	public void btnFilter(View view){
		
		// Clicking the effect already selected does nothing, so it is not filtered again.
		if (curEffect == view.getId())
			return;
		// The image now on screen becomes the start of the crossfade; filterBitmap fills the
		// second layer.
		layers[0] = new BitmapDrawable(getResources(), filtered);
		bitmapChanged = true;
		
		// The null check covers a curEffect that matches no view, as before any effect is chosen,
		// when the first button shows as selected.
		LabeledImageButton oldbutton = (LabeledImageButton)findViewById(curEffect);
		if (oldbutton != null)
			oldbutton.setBackgroundResource(R.drawable.enabled);
		else
			btnE1.setBackgroundResource(R.drawable.enabled);
		
		// curEffect is updated before the task starts, so a later OK uses this button's code even
		// while filtering is still running.
		curEffect = view.getId();
		LabeledImageButton button = (LabeledImageButton)findViewById(view.getId());
		button.setBackgroundResource(R.drawable.focused);
		
        if (bitmap==null)
        	return;
        
		new filterBitmap().execute(Integer.parseInt(button.getTag().toString()));
						
	}
    /**
     * Two-layer source for TransitionDrawable: index 0 is the old image and index 1 the new one.
     */
    Drawable[] layers = new Drawable[2];
	/**
	 * Applies one effect code to the working copy, showing a progress dialog until the result is
	 * on screen.
	 */
	class filterBitmap extends AsyncTask<Integer, Void, Void>{

		@Override
		protected void onPreExecute() {
			pd = new TransparentProgressDialog(ActEffects.this, R.mipmap.spinnerblue);
			pd.show();
			super.onPreExecute();
		}

		@Override
		protected Void doInBackground(final Integer... params) {
			if (bitmap == null) return null;
			// Always filters the working copy, not the last result, so effects replace each other
			// instead of stacking.
			af.applyFilters(bitmap,params[0]);
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);

            // onPostExecute already runs on the UI thread, so runOnUiThread runs this block at
            // once, and filtered is set before lastfilteredbitmap copies it below.
            runOnUiThread(new Runnable() {
                public void run() {
                filtered = af.filtered;
                layers[1] = new BitmapDrawable(getResources(), filtered);
                TransitionDrawable transd = new TransitionDrawable(layers);
                iwPhoto.setImageDrawable(transd);
                // Crossfades from the old image to the new one over 400 ms.
                transd.startTransition(400);

                }
            });

			lastfilteredbitmap = filtered;
			
			pd.dismiss();
		
			System.gc();

		}
		
	}

    /**
     * The ad view is paused and resumed with the activity; the null checks cover an early return
     * from onCreate before mAdView is set.
     */
    @Override
    public void onPause() {
        if (mAdView != null) {
            mAdView.pause();
        }
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mAdView != null) {
            mAdView.resume();
        }
    }

    @Override
    public void onDestroy() {
        if (mAdView != null) {
            mAdView.destroy();
        }
        super.onDestroy();
    }
    
	/**
	 * Runs the selected effect again on the full-size source, capped at 800 px on the long side.
	 * It then stores filtered in Globals and closes with RESULT_OK.
	 */
	class ApplyChangesAsync extends AsyncTask<Integer,String,Integer>
    {
    
      LabeledImageButton myButton;
      /**
       * Read on the UI thread in onPreExecute, because it must look up the button view.
       */
      int filterCode;

	  protected void onPreExecute() 
	  {
	    super.onPreExecute();
	    // Tag of the selected button; for example a button tagged "7" gives code 7.
	    myButton = (LabeledImageButton)ActEffects.this.findViewById(ActEffects.this.curEffect);
		// Henüz efekt seçilmediyse buton bulunmaz
		filterCode = myButton != null ? Integer.parseInt(myButton.getTag().toString()) : 0;
	    
        pd = new TransparentProgressDialog(ActEffects.this, R.mipmap.spinnerblue);
     	pd.show();
	  }

	  protected Integer doInBackground(Integer... key)
	  {
		  int ow, oh;
		  
                // The original is capped at a larger size than the preview: 600x800 for portrait,
                // 800x600 for landscape and 800x800 for square.
                ow = orjinalbitmap.getWidth();
                oh = orjinalbitmap.getHeight();
                // Example: 1500x2000 is portrait and over both limits, so it is passed to
                // scaleBitmap with 600 and 800.
                if ( oh > ow  ) {			// PORTRAIT
                    if ( (ow > 600 || oh > 800) )
                        orjinalbitmap = filters.scaleBitmap(orjinalbitmap,600, 800);
                }
                else {						// LANDSCAPE
                    // Equal sides take the square branch; a 3000x3000 image is passed to
                    // scaleBitmap with 800 and 800.
                    if ( ow > oh  ) {
                        if ( (ow > 800 || oh > 600) )
                            orjinalbitmap = filters.scaleBitmap(orjinalbitmap,800,600);
                    }
                    else if ( ow > 800 || oh > 800 )	// Kare 
                        orjinalbitmap = filters.scaleBitmap(orjinalbitmap, 800, 800);
                }
                // With no effect chosen, the size-capped original is stored unchanged.
                if ( curEffect == 0 || orjinalbitmap == null )
                {
                    filtered = orjinalbitmap;    
                 }
                else
                {
                    af.applyFilters(orjinalbitmap,filterCode);
                    filtered = af.filtered;
                }
                
	    // Returns the clicked view id given to execute, which comes back as id in onPostExecute.
	    return key[0];
	  }

	  /**
	   * Runs on the UI thread, writing the final bitmap to Globals before returning the result and
	   * closing.
	   */
	  protected void onPostExecute(Integer id)
	  {
		((Globals) ActEffects.this.getApplication()).setGlobalBitmap(filtered);
		pd.dismiss();
		Intent intent = new Intent();
		intent.putExtra("result", "ok");
		// The calling activity gets RESULT_OK and a "result" extra set to "ok".
		setResult(RESULT_OK, intent);
		System.gc();
		finish();
	  }

}
}
