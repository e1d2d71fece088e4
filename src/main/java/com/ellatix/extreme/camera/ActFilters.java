/*
 * Shows a photo from the Globals application object, lets the user try image filters on a reduced
 * copy, and on confirmation writes a filtered copy back to Globals and returns RESULT_OK. onCreate
 * loads and shrinks the image, reads each filter button's numeric tag as its filter code, and
 * starts BackgroundTask, which creates the shared applyFilter instance af and paints a thumbnail
 * of every filter onto its button. Tapping a button runs filterBitmap, which filters the preview
 * off the main thread and crossfades the result in, while the toggle switches between filtered and
 * unfiltered preview. Confirming runs ApplyChangesAsync, which repeats the chosen filter on a
 * larger rescale of the original. af is created only in BackgroundTask, and the other tasks call
 * it too, reading its filtered field after each run.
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

@SuppressWarnings("deprecation")
public class ActFilters extends AppCompatActivity {
	/**
	 * Spinner dialog shared by filterBitmap and ApplyChangesAsync; each task's onPreExecute
	 * replaces it and the same task dismisses it when its work is done.
	 */
	TransparentProgressDialog pd;
	/**
	 * bitmap is the reduced working preview that filters are applied to; orjinalbitmap is the full
	 * image from Globals, rescaled only on confirmation; filtered is the bitmap currently on
	 * screen; effectico is the 80x110 source of the button thumbnails.
	 */
	Bitmap bitmap, effectico,orjinalbitmap,filtered;
	/**
	 * Most recent filter result on the preview; the see-toggle and the confirm step both read it.
	 */
	Bitmap lastfilteredbitmap;
	ImageView iwPhoto;
	/**
	 * Filter buttons from the layout; the list skips btn53 and btn54, and the matching buttonN
	 * codes skip them as well.
	 */
	com.ellatix.controls.LabeledImageButton btn1,btn2,btn3,btn4,btn5,btn6,btn7,btn8,btn9,btn10,btn11,btn12,btn13,btn14,btn15,btn16,btn17,btn18,btn19,btn20,btn21,btn22,btn23,btn24,btn25,btn26,btn27,btn28,btn29,btn30,btn31,btn32,btn33,btn34,btn35,btn36,btn37,btn38,btn39,btn40,btn41,btn42,btn43,btn44,btn45,btn46,btn47,btn48,btn49,btn50,btn51,btn52,btn55,btn56,btn57,btn58,btn59,btn60,btn61,btn62,btn63,btn64,btn65,btn66,btn67,btn68,btn69,btn70,btn71,btn72,btn73,btn74,btn75,btn76,btn77,btn78;	
	/**
	 * After each applyFilters call its filtered field holds that call's output, so one result has
	 * to be read before the next call starts.
	 */
	applyFilter af;
	/**
	 * View id of the highlighted filter button, not a filter code; it starts at btn1, which
	 * onCreate marks focused, and btnFilter uses it to ignore repeat taps and to clear the old
	 * highlight.
	 */
	int curEffect=R.id.btn1;
	ImageButton ibOk;
	ToggleButton tbSee;
	private AdView mAdView;
	// filter codes, read from the button tags in onCreate
	int button1,button2,button3,button4, button5,button6,button7,button8,button9,button10,button11,button12,button13,button14,button15,button16,button17,button18,button19,button20,button21,button22,button23,button24,button25,button26,button27,button28,button29,button30,button31,button32,button33, button34,button35,button36,button37,button38,button39,button40,button41,button42,button43,button44,button45,button46,button47,button48,
			button49,button50,button51,button52,button55,button56,button57,button58,button59,button60,button61,button62,button63,button64,button65,button66,button67,button68,button69,button70,button71,button72,button73,button74,button75,button76,button77,button78;

	ProgressBar pbFilterProcess;
	ImageFilters filters=new ImageFilters();
	
	/**
	 * True only when height exceeds width, so a square image counts as landscape; BackgroundTask
	 * passes it to af.setOrientation.
	 */
	boolean isPortaraitBitmap=true;
	/**
	 * Set by a filter tap; onBackPressed asks before leaving only when it is true.
	 */
	boolean bitmapChanged=false;
	
	/**
	 * Crossfade pair: index 0 holds the image shown before a filter tap (set in btnFilter), index
	 * 1 the new result (set in filterBitmap).
	 */
	Drawable[] layers = new Drawable[2];
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Window features have to be requested before setContentView, so these calls come first;
		// the screen stays on while this activity is showing.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
				WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		
		setContentView(R.layout.lytfilters);
		iwPhoto = (ImageView) findViewById(R.id.iwPhoto);
		ibOk = (ImageButton) findViewById(R.id.ibOk);
		tbSee = (ToggleButton) findViewById(R.id.tbSee);
		pbFilterProcess=(ProgressBar) findViewById(R.id.pbFilterProcess);
		
		// orjinalbitmap keeps the full-size reference while bitmap is replaced below by a reduced
		// copy.
		orjinalbitmap=bitmap = ((Globals) getApplication()).getGlobalBitmap();
		
		// Returning right after finish skips every lookup below, which is why onPause, onResume
		// and onDestroy test mAdView for null.
		if(bitmap==null){
			Toast toast=Toast.makeText(this, getResources().getString(R.string.picture_null), Toast.LENGTH_SHORT);
			toast.setGravity(Gravity.CENTER_VERTICAL | Gravity.CLIP_HORIZONTAL, 0, iwPhoto.getHeight()/4);
			toast.show();
			finish();return;
		}

		int width=bitmap.getWidth();
		int height=bitmap.getHeight();
		
		// Portrait images are bounded to 480x640 and landscape ones to 640x480 before any filter
		// runs; for example 3000x4000 is portrait and goes to scaleBitmap with 480,640, while
		// 4000x3000 takes the 640,480 bound.
		isPortaraitBitmap=height>width;
		if(isPortaraitBitmap){
			if(width>480 || height>640){
				bitmap=filters.scaleBitmap(bitmap, 480,640);
			}
		}
		else{
			// A square image fails both height>width and width>height, so it reaches the preview
			// unscaled; for example 1000x1000 is kept at that size.
			if(width>height && (width>640 || height>480)){
				bitmap=filters.scaleBitmap(bitmap, 640,480);
			}
		}
		
		// Both start as the unfiltered preview so the toggle and the first crossfade have an image
		// before any filter has run.
		filtered=lastfilteredbitmap=bitmap;
		
		iwPhoto.setImageBitmap(bitmap);
		// Each btnN must exist in lytfilters; findViewById gives null for a missing id and the tag
		// reads below would then fail.
		btn1 = (com.ellatix.controls.LabeledImageButton) findViewById(R.id.btn1);
		btn2 = (com.ellatix.controls.LabeledImageButton) findViewById(R.id.btn2);
		btn3 = (com.ellatix.controls.LabeledImageButton) findViewById(R.id.btn3);
		btn4 = (com.ellatix.controls.LabeledImageButton) findViewById(R.id.btn4);
		btn5 = (com.ellatix.controls.LabeledImageButton) findViewById(R.id.btn5);
		btn6 = (com.ellatix.controls.LabeledImageButton) findViewById(R.id.btn6);
		btn7 = (com.ellatix.controls.LabeledImageButton) findViewById(R.id.btn7);
		btn8 = (com.ellatix.controls.LabeledImageButton) findViewById(R.id.btn8);
		btn9 = (com.ellatix.controls.LabeledImageButton) findViewById(R.id.btn9);
		btn10 = (com.ellatix.controls.LabeledImageButton) findViewById(R.id.btn10);
		btn11 = (com.ellatix.controls.LabeledImageButton) findViewById(R.id.btn11);
		btn12 = (com.ellatix.controls.LabeledImageButton) findViewById(R.id.btn12);
		btn13 = (com.ellatix.controls.LabeledImageButton) findViewById(R.id.btn13);
		btn14 = (com.ellatix.controls.LabeledImageButton) findViewById(R.id.btn14);
		btn15 = (com.ellatix.controls.LabeledImageButton) findViewById(R.id.btn15);
		btn16 = (com.ellatix.controls.LabeledImageButton) findViewById(R.id.btn16);
		btn17 = (com.ellatix.controls.LabeledImageButton) findViewById(R.id.btn17);
		btn18 = (com.ellatix.controls.LabeledImageButton) findViewById(R.id.btn18);
		btn19 = (com.ellatix.controls.LabeledImageButton) findViewById(R.id.btn19);
		btn20 = (com.ellatix.controls.LabeledImageButton) findViewById(R.id.btn20);
		btn21 = (com.ellatix.controls.LabeledImageButton) findViewById(R.id.btn21);
		btn22 = (com.ellatix.controls.LabeledImageButton) findViewById(R.id.btn22);
		btn23 = (com.ellatix.controls.LabeledImageButton) findViewById(R.id.btn23);
		btn24 = (com.ellatix.controls.LabeledImageButton) findViewById(R.id.btn24);
		btn25 = (com.ellatix.controls.LabeledImageButton) findViewById(R.id.btn25);
		btn26 = (com.ellatix.controls.LabeledImageButton) findViewById(R.id.btn26);
		btn27 = (com.ellatix.controls.LabeledImageButton) findViewById(R.id.btn27);
		btn28 = (com.ellatix.controls.LabeledImageButton) findViewById(R.id.btn28);
		btn29 = (com.ellatix.controls.LabeledImageButton) findViewById(R.id.btn29);
		btn30 = (com.ellatix.controls.LabeledImageButton) findViewById(R.id.btn30);
		btn31 = (com.ellatix.controls.LabeledImageButton) findViewById(R.id.btn31);
		btn32 = (com.ellatix.controls.LabeledImageButton) findViewById(R.id.btn32);
		btn33 = (com.ellatix.controls.LabeledImageButton) findViewById(R.id.btn33);
		btn34 = (com.ellatix.controls.LabeledImageButton) findViewById(R.id.btn34);
		btn35 = (com.ellatix.controls.LabeledImageButton) findViewById(R.id.btn35);
		btn36 = (com.ellatix.controls.LabeledImageButton) findViewById(R.id.btn36);
		btn37 = (com.ellatix.controls.LabeledImageButton) findViewById(R.id.btn37);
		btn38 = (com.ellatix.controls.LabeledImageButton) findViewById(R.id.btn38);
		btn39 = (com.ellatix.controls.LabeledImageButton) findViewById(R.id.btn39);
		btn40 = (com.ellatix.controls.LabeledImageButton) findViewById(R.id.btn40);
		btn41 = (com.ellatix.controls.LabeledImageButton) findViewById(R.id.btn41);
		btn42 = (com.ellatix.controls.LabeledImageButton) findViewById(R.id.btn42);
		btn43 = (com.ellatix.controls.LabeledImageButton) findViewById(R.id.btn43);
		btn44 = (com.ellatix.controls.LabeledImageButton) findViewById(R.id.btn44);
		btn45 = (com.ellatix.controls.LabeledImageButton) findViewById(R.id.btn45);
		btn46 = (com.ellatix.controls.LabeledImageButton) findViewById(R.id.btn46);
		btn47 = (com.ellatix.controls.LabeledImageButton) findViewById(R.id.btn47);
		btn48 = (com.ellatix.controls.LabeledImageButton) findViewById(R.id.btn48);
		btn49 = (com.ellatix.controls.LabeledImageButton) findViewById(R.id.btn49);
		btn50 = (com.ellatix.controls.LabeledImageButton) findViewById(R.id.btn50);
		btn51 = (com.ellatix.controls.LabeledImageButton) findViewById(R.id.btn51);
		btn52 = (com.ellatix.controls.LabeledImageButton) findViewById(R.id.btn52);
		btn55 = (com.ellatix.controls.LabeledImageButton) findViewById(R.id.btn55);
		btn56 = (com.ellatix.controls.LabeledImageButton) findViewById(R.id.btn56);
		btn57 = (com.ellatix.controls.LabeledImageButton) findViewById(R.id.btn57);
		btn58 = (com.ellatix.controls.LabeledImageButton) findViewById(R.id.btn58);
		btn59 = (com.ellatix.controls.LabeledImageButton) findViewById(R.id.btn59);
		btn60 = (com.ellatix.controls.LabeledImageButton) findViewById(R.id.btn60);
		btn61 = (com.ellatix.controls.LabeledImageButton) findViewById(R.id.btn61);
		btn62 = (com.ellatix.controls.LabeledImageButton) findViewById(R.id.btn62);
		btn63 = (com.ellatix.controls.LabeledImageButton) findViewById(R.id.btn63);
		btn64 = (com.ellatix.controls.LabeledImageButton) findViewById(R.id.btn64);
		btn65 = (com.ellatix.controls.LabeledImageButton) findViewById(R.id.btn65);
		btn66 = (com.ellatix.controls.LabeledImageButton) findViewById(R.id.btn66);
		btn67 = (com.ellatix.controls.LabeledImageButton) findViewById(R.id.btn67);
		btn68 = (com.ellatix.controls.LabeledImageButton) findViewById(R.id.btn68);
		btn69 = (com.ellatix.controls.LabeledImageButton) findViewById(R.id.btn69);
		btn70 = (com.ellatix.controls.LabeledImageButton) findViewById(R.id.btn70);
		btn71 = (com.ellatix.controls.LabeledImageButton) findViewById(R.id.btn71);
		btn72 = (com.ellatix.controls.LabeledImageButton) findViewById(R.id.btn72);
		btn73 = (com.ellatix.controls.LabeledImageButton) findViewById(R.id.btn73);
		btn74 = (com.ellatix.controls.LabeledImageButton) findViewById(R.id.btn74);
		btn75 = (com.ellatix.controls.LabeledImageButton) findViewById(R.id.btn75);
		btn76 = (com.ellatix.controls.LabeledImageButton) findViewById(R.id.btn76);
		btn77 = (com.ellatix.controls.LabeledImageButton) findViewById(R.id.btn77);
		btn78 = (com.ellatix.controls.LabeledImageButton) findViewById(R.id.btn78);
		
		// Matches the initial value of curEffect.
		btn1.setBackgroundResource(R.drawable.focused);
		
		// Every button needs a numeric tag in the layout: a missing tag throws
		// NullPointerException and a non-numeric one NumberFormatException, stopping onCreate; the
		// parsed numbers are what applyFilters receives.
		button1 = Integer.parseInt(btn1.getTag().toString());
		button2 = Integer.parseInt(btn2.getTag().toString());
		button3 = Integer.parseInt(btn3.getTag().toString());
		button4 = Integer.parseInt(btn4.getTag().toString());
		button5 = Integer.parseInt(btn5.getTag().toString());
		button6 = Integer.parseInt(btn6.getTag().toString());
		button7 = Integer.parseInt(btn7.getTag().toString());
		button8 = Integer.parseInt(btn8.getTag().toString());
		button9 = Integer.parseInt(btn9.getTag().toString());
		button10 = Integer.parseInt(btn10.getTag().toString());
		button11 = Integer.parseInt(btn11.getTag().toString());
		button12 = Integer.parseInt(btn12.getTag().toString());
		button13 = Integer.parseInt(btn13.getTag().toString());
		button14 = Integer.parseInt(btn14.getTag().toString());
		button15 = Integer.parseInt(btn15.getTag().toString());
		button16 = Integer.parseInt(btn16.getTag().toString());
		button17 = Integer.parseInt(btn17.getTag().toString());
		button18 = Integer.parseInt(btn18.getTag().toString());
		button19 = Integer.parseInt(btn19.getTag().toString());
		button20 = Integer.parseInt(btn20.getTag().toString());
		button21 = Integer.parseInt(btn21.getTag().toString());
		button22 = Integer.parseInt(btn22.getTag().toString());
		button23 = Integer.parseInt(btn23.getTag().toString());
		button24 = Integer.parseInt(btn24.getTag().toString());
		button25 = Integer.parseInt(btn25.getTag().toString());
		button26 = Integer.parseInt(btn26.getTag().toString());
		button27 = Integer.parseInt(btn27.getTag().toString());
		button28 = Integer.parseInt(btn28.getTag().toString());
		button29 = Integer.parseInt(btn29.getTag().toString());
		button30 = Integer.parseInt(btn30.getTag().toString());
		button31 = Integer.parseInt(btn31.getTag().toString());
		button32 = Integer.parseInt(btn32.getTag().toString());
		button33 = Integer.parseInt(btn33.getTag().toString());
		button34 = Integer.parseInt(btn34.getTag().toString());
		button35 = Integer.parseInt(btn35.getTag().toString());
		button36 = Integer.parseInt(btn36.getTag().toString());
		button37 = Integer.parseInt(btn37.getTag().toString());
		button38 = Integer.parseInt(btn38.getTag().toString());
		button39 = Integer.parseInt(btn39.getTag().toString());
		button40 = Integer.parseInt(btn40.getTag().toString());
		button41 = Integer.parseInt(btn41.getTag().toString());
		button42 = Integer.parseInt(btn42.getTag().toString());
		button43 = Integer.parseInt(btn43.getTag().toString());
		button44 = Integer.parseInt(btn44.getTag().toString());
		button45 = Integer.parseInt(btn45.getTag().toString());
		button46 = Integer.parseInt(btn46.getTag().toString());
		button47 = Integer.parseInt(btn47.getTag().toString());
		button48 = Integer.parseInt(btn48.getTag().toString());
		button49 = Integer.parseInt(btn49.getTag().toString());
		button50 = Integer.parseInt(btn50.getTag().toString());
		button51 = Integer.parseInt(btn51.getTag().toString());
		button52 = Integer.parseInt(btn52.getTag().toString());
		button55 = Integer.parseInt(btn55.getTag().toString());
		button56 = Integer.parseInt(btn56.getTag().toString());
		button57 = Integer.parseInt(btn57.getTag().toString());
		button58 = Integer.parseInt(btn58.getTag().toString());
		button59 = Integer.parseInt(btn59.getTag().toString());
		button60 = Integer.parseInt(btn60.getTag().toString());
		button61 = Integer.parseInt(btn61.getTag().toString());
		button62 = Integer.parseInt(btn62.getTag().toString());
		button63 = Integer.parseInt(btn63.getTag().toString());
		button64 = Integer.parseInt(btn64.getTag().toString());
		button65 = Integer.parseInt(btn65.getTag().toString());
		button66 = Integer.parseInt(btn66.getTag().toString());
		button67 = Integer.parseInt(btn67.getTag().toString());
		button68 = Integer.parseInt(btn68.getTag().toString());
		button69 = Integer.parseInt(btn69.getTag().toString());
		button70 = Integer.parseInt(btn70.getTag().toString());
		button71 = Integer.parseInt(btn71.getTag().toString());
		button72 = Integer.parseInt(btn72.getTag().toString());
		button73 = Integer.parseInt(btn73.getTag().toString());
		button74 = Integer.parseInt(btn74.getTag().toString());
		button75 = Integer.parseInt(btn75.getTag().toString());
		button76 = Integer.parseInt(btn76.getTag().toString());
		button77 = Integer.parseInt(btn77.getTag().toString());
		button78 = Integer.parseInt(btn78.getTag().toString());
		
		// reklam
		mAdView = (AdView) findViewById(R.id.ad_view);
        AdRequest adRequest = new AdRequest.Builder()
            .build();
         mAdView.loadAd(adRequest);
        // Started last because BackgroundTask reads every btnN and buttonN set above; it also
        // creates af, which the filter tasks use.
        new BackgroundTask().execute((Void) null);
	}
	
	@Override
	public void onBackPressed() {
		// Only a filter tap sets bitmapChanged, so an untouched image closes without a prompt.
		if(bitmapChanged){
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setIcon(android.R.drawable.ic_dialog_alert);
			builder.setTitle(getResources().getString(R.string.app_name));
			builder.setMessage(getResources().getString(R.string.apply_changes));
			builder.setPositiveButton(getResources().getString(R.string.yes), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// performClick runs ibOk's click handler, the same path a tap on the confirm
					// button takes, so the result is saved before the activity closes.
					ibOk.performClick();
				}
			});	 
			builder.setNegativeButton(getResources().getString(R.string.no), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					// setResult is not called on this path, so the caller gets the default
					// canceled result and Globals keeps the unfiltered image.
					finish();
				}
			});	 
			builder.show();
		}
		else{
			finish();
		}
	}
	
	/**
	 * Handles both the before/after toggle and the confirm button, told apart by view id; any
	 * other view does nothing here.
	 */
	public void btnToggle(View v) {
		if(v.getId()==tbSee.getId()){
			// Checked shows the last filter result, unchecked the unfiltered preview; filtered is
			// updated too, so the next crossfade in btnFilter starts from whatever is on screen.
			if(tbSee.isChecked())
				filtered=lastfilteredbitmap;
			else
				filtered=bitmap;
			iwPhoto.setImageBitmap(filtered);
			return;
		}
		
		if(v.getId()==ibOk.getId()){
			// bitmap takes the last previewed result; ApplyChangesAsync reruns the chosen filter
			// on orjinalbitmap and stores that larger result in Globals.
			bitmap=lastfilteredbitmap;
			// The first parameter only comes back as doInBackground's result; the filter to save
			// is read from curEffect in onPreExecute, not from these parameters.
			new ApplyChangesAsync().execute(v.getId(),null, v.getId());
		}
	}
	/**
	 * Selects a filter: a tap on the current button is ignored, the highlight moves to the tapped
	 * button, and filterBitmap runs that button's tag code on the preview.
	 */
	public void btnFilter(View v) {
		if(curEffect==v.getId()){
			return;
		}
		
		// Captured before the new filter runs so the crossfade begins from the image now
		// displayed.
		layers[0] = new BitmapDrawable(getResources(), filtered);
		
		// Set before the null check below, so a tap counts as a change even when no filtering
		// follows.
		bitmapChanged=true;

		((com.ellatix.controls.LabeledImageButton)findViewById(curEffect)).setBackgroundResource(R.drawable.enabled);
		curEffect=v.getId();
		com.ellatix.controls.LabeledImageButton btn = (com.ellatix.controls.LabeledImageButton)findViewById(v.getId());
		btn.setBackgroundResource(R.drawable.focused);

		if(bitmap==null)
			return;
		
		// Before confirmation bitmap is the unfiltered preview, so choosing a new effect replaces
		// the previous one instead of stacking on it.
		new filterBitmap().execute(Integer.parseInt(btn.getTag().toString()));
	}

	/**
	 * Runs one filter on the preview off the main thread, then fades the result in over 400 ms.
	 */
	class filterBitmap extends AsyncTask<Integer, Void, Void> {
		@Override
		protected void onPreExecute() {
			pd = new TransparentProgressDialog(ActFilters.this, R.mipmap.spinnerblue);
			pd.show();
			super.onPreExecute();
		}
		
		@Override
		protected Void doInBackground(Integer... params) {
			// applyFilters leaves its output in af.filtered, which onPostExecute picks up.
			if(bitmap!=null)
				af.applyFilters(bitmap, params[0]);

			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);

			// onPostExecute already runs on the main thread, where runOnUiThread executes the
			// Runnable at once, so filtered is updated before lastfilteredbitmap copies it below.
			runOnUiThread(new Runnable() {
				public void run() {
					filtered = af.filtered;
					layers[1] = new BitmapDrawable(getResources(), filtered);
					// TransitionDrawable fades from layers[0] to layers[1]; btnFilter fills the
					// first slot and the line above the second.
					TransitionDrawable transitionDrawable = new TransitionDrawable(
							layers);
					iwPhoto.setImageDrawable(transitionDrawable);
					transitionDrawable.startTransition(400);
				}
			});
			
			lastfilteredbitmap=filtered;
			pd.dismiss();
			System.gc();			
		}
	}
	
	/**
	 * Reruns the selected filter on orjinalbitmap after rescaling it, then stores filtered in
	 * Globals, sets RESULT_OK with result "ok", and finishes.
	 */
	class ApplyChangesAsync extends AsyncTask<Integer, String, Integer> {
		com.ellatix.controls.LabeledImageButton myButton;
		/**
		 * Taken from the highlighted button when the task starts, on the main thread, before
		 * doInBackground reads it.
		 */
		int filterCode;
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			myButton = (com.ellatix.controls.LabeledImageButton)findViewById(curEffect);
			filterCode = Integer.parseInt(myButton.getTag().toString());

			pd=new TransparentProgressDialog(ActFilters.this, R.mipmap.spinnerblue);
			pd.show();
		}

	    protected void onPostExecute(Integer result) {
			// Globals receives filtered as set by doInBackground, the larger rescaled result
			// rather than the preview, and the caller reads it back from there.
			pd.dismiss();
			((Globals) getApplication()).setGlobalBitmap(filtered);

			Intent mIntent = new Intent();
			// The caller can check RESULT_OK or the "result" extra holding "ok".
			mIntent.putExtra("result","ok");
			setResult(RESULT_OK, mIntent);
			
			System.gc();
			finish();
	    }
		@Override
		protected Integer doInBackground(Integer... params) {
			// Bounds here are larger than the preview's: portrait 600x800, landscape 800x600,
			// square 800x800; for example 3000x4000 goes to 600,800, 1000x1000 to 800,800, while
			// 700x500 fits and is kept as is.
			int w=orjinalbitmap.getWidth();
			int h=orjinalbitmap.getHeight();

			if(h>w){
				if (w >600 || h > 800) {
					orjinalbitmap = filters.scaleBitmap(orjinalbitmap, 600, 800);
				}
			}
			else{
				if (w > h) {
					if(w>800 || h>600)
						orjinalbitmap = filters.scaleBitmap(orjinalbitmap, 800, 600);
				} else {
					if(w>800 || h>800)
						orjinalbitmap = filters.scaleBitmap(orjinalbitmap, 800, 800);
				}
			}
		
			// If curEffect differs from button1 the saved filter code runs on the rescaled
			// original and af.filtered becomes the result; otherwise the rescaled original is
			// stored without a filter.
			if(curEffect!=button1){
				af.applyFilters(orjinalbitmap, filterCode);
				filtered=af.filtered;
			}
			else{
				filtered=orjinalbitmap;
			}
			
			// Echoes the first execute parameter; onPostExecute does not read it.
			return params[0];
		}
	}
	
	@Override
	public void onPause() {
		// mAdView is null when onCreate returned early for a missing image; the same check guards
		// resume and destroy.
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
	 * Fills every filter button with a thumbnail made by running its filter on an 80x110 copy of
	 * the preview, one filter after another on this background thread.
	 */
	public class BackgroundTask extends AsyncTask<Void, Bitmap, Void> {
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}
		@Override
		protected Void doInBackground(Void... params) {
			// render a small preview of every filter onto its button
			effectico=filters.scaleBitmap(bitmap, 80, 110);
			// The only place af is created; its orientation is set before any filter runs.
			af = new applyFilter(ActFilters.this);
			af.setOrientation(isPortaraitBitmap);
			// The order decides which thumbnails appear first: button1, then 75 to 78, then a
			// mixed run ending with 55 to 66; each result goes to setImage before the next
			// applyFilters call replaces af.filtered.
			af.applyFilters(effectico, button1);
			setImage(btn1,af.filtered);
			af.applyFilters(effectico, button75);
			setImage(btn75,af.filtered);
			af.applyFilters(effectico, button76);
			setImage(btn76,af.filtered);
			af.applyFilters(effectico, button77);
			setImage(btn77,af.filtered);
			af.applyFilters(effectico, button78);
			setImage(btn78,af.filtered);
			af.applyFilters(effectico, button2);
			setImage(btn2,af.filtered);
			af.applyFilters(effectico, button3);
			setImage(btn3,af.filtered);
			af.applyFilters(effectico, button4);
			setImage(btn4,af.filtered);
			af.applyFilters(effectico, button8);
			setImage(btn8,af.filtered);
			af.applyFilters(effectico, button9);
			setImage(btn9,af.filtered);
			af.applyFilters(effectico, button5);
			setImage(btn5,af.filtered);
			af.applyFilters(effectico, button6);
			setImage(btn6,af.filtered);
			af.applyFilters(effectico, button67);
			setImage(btn67,af.filtered);
			af.applyFilters(effectico, button68);
			setImage(btn68,af.filtered);
			af.applyFilters(effectico, button69);
			setImage(btn69,af.filtered);
			af.applyFilters(effectico, button70);
			setImage(btn70,af.filtered);
			af.applyFilters(effectico, button71);
			setImage(btn71,af.filtered);
			af.applyFilters(effectico, button72);
			setImage(btn72,af.filtered);
			af.applyFilters(effectico, button73);
			setImage(btn73,af.filtered);
			af.applyFilters(effectico, button74);
			setImage(btn74,af.filtered);
			af.applyFilters(effectico, button7);
			setImage(btn7,af.filtered);
			af.applyFilters(effectico, button10);
			setImage(btn10,af.filtered);
			af.applyFilters(effectico, button11);
			setImage(btn11,af.filtered);
			af.applyFilters(effectico, button12);
			setImage(btn12,af.filtered);
			af.applyFilters(effectico, button13);
			setImage(btn13,af.filtered);
			af.applyFilters(effectico, button14);
			setImage(btn14,af.filtered);
			af.applyFilters(effectico, button15);
			setImage(btn15,af.filtered);
			af.applyFilters(effectico, button16);
			setImage(btn16,af.filtered);
			af.applyFilters(effectico, button17);
			setImage(btn17,af.filtered);
			af.applyFilters(effectico, button18);
			setImage(btn18,af.filtered);
			af.applyFilters(effectico, button19);
			setImage(btn19,af.filtered);
			af.applyFilters(effectico, button20);
			setImage(btn20,af.filtered);
			af.applyFilters(effectico, button21);
			setImage(btn21,af.filtered);
			af.applyFilters(effectico, button22);
			setImage(btn22,af.filtered);
			af.applyFilters(effectico, button23);
			setImage(btn23,af.filtered);
			af.applyFilters(effectico, button24);
			setImage(btn24,af.filtered);
			af.applyFilters(effectico, button25);
			setImage(btn25,af.filtered);
			af.applyFilters(effectico, button26);
			setImage(btn26,af.filtered);
			af.applyFilters(effectico, button27);
			setImage(btn27,af.filtered);
			af.applyFilters(effectico, button28);
			setImage(btn28,af.filtered);
			af.applyFilters(effectico, button29);
			setImage(btn29,af.filtered);
			af.applyFilters(effectico, button30);
			setImage(btn30,af.filtered);
			af.applyFilters(effectico, button31);
			setImage(btn31,af.filtered);
			af.applyFilters(effectico, button32);
			setImage(btn32,af.filtered);
			af.applyFilters(effectico, button33);
			setImage(btn33,af.filtered);
			af.applyFilters(effectico, button34);
			setImage(btn34,af.filtered);
			af.applyFilters(effectico, button35);
			setImage(btn35,af.filtered);
			af.applyFilters(effectico, button36);
			setImage(btn36,af.filtered);
			af.applyFilters(effectico, button37);
			setImage(btn37,af.filtered);
			af.applyFilters(effectico, button38);
			setImage(btn38,af.filtered);
			af.applyFilters(effectico, button39);
			setImage(btn39,af.filtered);
			af.applyFilters(effectico, button40);
			setImage(btn40,af.filtered);
			af.applyFilters(effectico, button41);
			setImage(btn41,af.filtered);
			af.applyFilters(effectico, button42);
			setImage(btn42,af.filtered);
			af.applyFilters(effectico, button43);
			setImage(btn43,af.filtered);
			af.applyFilters(effectico, button44);
			setImage(btn44,af.filtered);
			af.applyFilters(effectico, button45);
			setImage(btn45,af.filtered);
			af.applyFilters(effectico, button46);
			setImage(btn46,af.filtered);
			af.applyFilters(effectico, button47);
			setImage(btn47,af.filtered);
			af.applyFilters(effectico, button48);
			setImage(btn48,af.filtered);			
			af.applyFilters(effectico, button49);
			setImage(btn49,af.filtered);			
			af.applyFilters(effectico, button50);
			setImage(btn50,af.filtered);			
			af.applyFilters(effectico, button51);
			setImage(btn51,af.filtered);			
			af.applyFilters(effectico, button52);
			setImage(btn52,af.filtered);			
			af.applyFilters(effectico, button55);
			setImage(btn55,af.filtered);
			af.applyFilters(effectico, button56);
			setImage(btn56,af.filtered);
			af.applyFilters(effectico, button57);
			setImage(btn57,af.filtered);
			af.applyFilters(effectico, button58);
			setImage(btn58,af.filtered);
			af.applyFilters(effectico, button59);
			setImage(btn59,af.filtered);
			af.applyFilters(effectico, button60);
			setImage(btn60,af.filtered);
			af.applyFilters(effectico, button61);
			setImage(btn61,af.filtered);
			af.applyFilters(effectico, button62);
			setImage(btn62,af.filtered);
			af.applyFilters(effectico, button63);
			setImage(btn63,af.filtered);
			af.applyFilters(effectico, button64);
			setImage(btn64,af.filtered);
			af.applyFilters(effectico, button65);
			setImage(btn65,af.filtered);
			af.applyFilters(effectico, button66);
			setImage(btn66,af.filtered);
			
			System.gc();
			return null;
		}

		/**
		 * Views may only be changed on the main thread, so the update is posted there; the
		 * Runnable keeps the Bitmap reference passed at this call, not the field af.filtered.
		 */
		synchronized protected void setImage(final com.ellatix.controls.LabeledImageButton button,final Bitmap bitmap) {
		    runOnUiThread(new Runnable() {
		         public void run() {            
		        	 button.setImage(bitmap);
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
}
