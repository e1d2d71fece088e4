/*
 * Lets the user tune the application-wide photo held in Globals with brightness, contrast,
 * saturation, sharpen and blur, then hand the result back. One SeekBar serves all five filters:
 * btnMenu picks the active filter, sets the bar's range and neutral position, and makes the
 * current result the new base (forFilter). Brightness, contrast and saturation are redrawn on
 * every progress change, while sharpen and blur run only when the finger lifts. btnToggle switches
 * between the edited and the loaded image, or stores the result in Globals and finishes with
 * RESULT_OK. Back asks before discarding changes.
 */
package com.ellatix.extreme.camera;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.ellatix.controls.Globals;
import com.ellatix.filters.ImageFilters;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

public class ActAdjust extends AppCompatActivity{
ImageView ivPhoto;
ImageButton ibOk;
ToggleButton tbSee;
LinearLayout llBrightnessMenu,llContrastMenu,llSaturationMenu,llBlurMenu,llSharpenMenu;
TextView tvValue;
SeekBar sbAdjust;
/**
 * bitmap is the shown result, orjinalbitmap stays as loaded for the before/after toggle, and
 * forFilter is the base every slider move filters from, so dragging back and forth never compounds
 * one filter on itself.
 */
Bitmap bitmap,orjinalbitmap;
Bitmap forFilter;
private AdView mAdView;

@Override
protected void onCreate(Bundle savedInstanceState) 
{
super.onCreate(savedInstanceState);
//full screen
getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, 
                     WindowManager.LayoutParams.FLAG_FULLSCREEN);

//stay awake
getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
		             WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
setContentView(R.layout.lytadjust);
ibOk=(ImageButton) findViewById(R.id.ibOk);

tbSee=(ToggleButton) findViewById(R.id.tbSee);
llBrightnessMenu=(LinearLayout) findViewById(R.id.llBrightnessMenu);
llContrastMenu=(LinearLayout) findViewById(R.id.llContrastMenu);
llSharpenMenu=(LinearLayout) findViewById(R.id.llSharpenMenu);
llSaturationMenu=(LinearLayout) findViewById(R.id.llSaturationMenu);
llBlurMenu=(LinearLayout) findViewById(R.id.llBlurMenu);
tvValue=(TextView) findViewById(R.id.tvValue);
// Fields are initialised before onCreate runs, so brightnessValue is 0 here and the label starts
// at zero.
tvValue.setText(getResources().getString(R.string.brightness)+" : "+String.valueOf(brightnessValue));
sbAdjust=(SeekBar) findViewById(R.id.sbAdjust);
// All three references start as this same bitmap; if Globals returns null, both listener callbacks
// return at their null check and nothing is filtered.
bitmap = ((Globals) this.getApplication()).getGlobalBitmap();
forFilter=bitmap;
orjinalbitmap=bitmap;
ivPhoto=(ImageView) findViewById(R.id.ivPhoto);
ivPhoto.setImageBitmap(bitmap);

mAdView = (AdView) findViewById(R.id.ad_view);
AdRequest adRequest = new AdRequest.Builder()
    .build();
mAdView.loadAd(adRequest);


	sbAdjust.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
	// Sharpen and blur are applied only on release, not per progress step; a value of 0 shows
	// forFilter untouched instead of running the filter.
	@Override public void onStopTrackingTouch(SeekBar seekBar) {
	if(forFilter==null){return;}
	switch(activeControl) {
	case SHARPEN:
	if(sharpenValue==0){bitmap=forFilter;}
	else{bitmap = filters.applyFilter_sharpen(forFilter, sharpenValue);}
	break;
	case BLUR:
	if(blurValue==0){bitmap=forFilter;}
	else{bitmap = filters.fastblur(forFilter, blurValue);}
	break;
	}
	ivPhoto.setImageBitmap(bitmap);
	}
	@Override public void onStartTrackingTouch(SeekBar seekBar) {}
	@Override public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) 
	{
	if(forFilter==null){return;}
	switch(activeControl) {
	case BRIGHTNESS:
		// Bar range 0..255 gives -127..128; the neutral position 127 set by btnMenu gives 0.
		brightnessValue=progress-127;
		bitmap = filters.BrightnessWithMatrix(forFilter, brightnessValue);
		tvValue.setText(getResources().getString(R.string.brightness)+" : "+String.valueOf(brightnessValue));
		 break;
	case CONTRAST:
	contrastValue=progress;
	bitmap = filters.ContrastWithMatrix(forFilter, contrastValue);
	// Contrast gets the raw progress; only the label subtracts 65, so the default position 65
	// reads 0.
	tvValue.setText(getResources().getString(R.string.contrast)+" : "+String.valueOf(contrastValue-65));
	break;
	case SHARPEN:
	sharpenValue=progress;
	tvValue.setText(getResources().getString(R.string.sharpen)+" : "+String.valueOf(sharpenValue));
	break;
	case SATURATION:
		// Bar max 700, default 350 gives saturationValue 100 and label 0; the ends give -250 and
		// 450, shown as -350 and 350.
		saturationValue=progress-250;
		bitmap = filters.SaturationWithMatrix(forFilter, saturationValue);
		tvValue.setText(getResources().getString(R.string.saturation)+" : "+String.valueOf(saturationValue-100));	
	break;
	case BLUR:
	blurValue=progress;
	tvValue.setText(getResources().getString(R.string.blur)+" : "+String.valueOf(blurValue));
	break;
	}
		// For sharpen and blur, bitmap is not recomputed in this method, so this redraws the last
		// result until the finger lifts.
		ivPhoto.setImageBitmap(bitmap);
		ActAdjust.this.progress=progress;
		// Set on any progress change, including ones caused by setProgress in btnMenu, so back
		// will prompt once any menu has been opened.
		bitmapChanged=true;
	}});	

}


boolean bitmapChanged=false;
final int BRIGHTNESS=1,CONTRAST=2,SHARPEN=3,SATURATION=4,BLUR=5;
int activeControl=BRIGHTNESS;
int progress=0;
ImageFilters filters = new ImageFilters();
int brightnessValue=0,contrastValue=0,sharpenValue=0,saturationValue=0,blurValue=0;	
public void btnMenu(View view)
{
// Commits the current result as the new base, so edits stack: brightening and then choosing
// contrast applies contrast to the brightened image.
forFilter=bitmap;
Toast toast = null;

if(view.getId()==llBrightnessMenu.getId())
{
activeControl=BRIGHTNESS;
// activeControl is set before setProgress because setProgress fires onProgressChanged when the
// value changes, which then filters with this control's neutral value.
sbAdjust.setMax(255);
sbAdjust.setProgress(127);
toast= Toast.makeText(this, getResources().getString(R.string.brightness), Toast.LENGTH_SHORT);
tvValue.setText(getResources().getString(R.string.brightness)+" : "+String.valueOf(brightnessValue));
}
if(view.getId()==llContrastMenu.getId())
{
activeControl=CONTRAST;
sbAdjust.setMax(255);
sbAdjust.setProgress(65);
toast= Toast.makeText(this, getResources().getString(R.string.contrast), Toast.LENGTH_SHORT);
tvValue.setText(getResources().getString(R.string.contrast)+" : "+String.valueOf(contrastValue-65));
}

if(view.getId()==llSaturationMenu.getId())
{
activeControl=SATURATION;
sbAdjust.setMax(700);
sbAdjust.setProgress(350);	
toast= Toast.makeText(this, getResources().getString(R.string.saturation), Toast.LENGTH_SHORT);
tvValue.setText(getResources().getString(R.string.saturation)+" : "+String.valueOf(saturationValue-100));
}

if(view.getId()==llSharpenMenu.getId())
{
activeControl=SHARPEN;
sbAdjust.setMax(10);
sbAdjust.setProgress(0);
toast= Toast.makeText(this, getResources().getString(R.string.sharpen), Toast.LENGTH_SHORT);
tvValue.setText(getResources().getString(R.string.sharpen)+" : "+String.valueOf(0));
}

if(view.getId()==llBlurMenu.getId())
{
activeControl=BLUR;
sbAdjust.setMax(20);
sbAdjust.setProgress(0);
toast= Toast.makeText(this, getResources().getString(R.string.blur), Toast.LENGTH_SHORT);
tvValue.setText(getResources().getString(R.string.blur)+" : "+String.valueOf(0));
}
	
// Shows the chosen filter's name centred vertically, shifted 200 pixels down.
toast.setGravity(Gravity.CENTER_VERTICAL | Gravity.CLIP_HORIZONTAL, 0, 200);
toast.show();
}


public void btnToggle(View view)
{
if(view.getId()==tbSee.getId())
{
// Checked shows the edited result, unchecked the image as first loaded.
if(tbSee.isChecked())
{
ivPhoto.setImageBitmap(bitmap);	
}
else
{
ivPhoto.setImageBitmap(orjinalbitmap);
}
}

if(view.getId()==ibOk.getId())
{
((Globals) this.getApplication()).setGlobalBitmap(bitmap);

	Intent returnIntent = new Intent();
	returnIntent.putExtra("result","ok");
	setResult(Activity.RESULT_OK,returnIntent);
	
System.gc();
finish();	
}

}



public void onBackPressed()
{
if(bitmapChanged)
{
	AlertDialog.Builder builder = new AlertDialog.Builder(this);
    builder.setIcon(android.R.drawable.ic_dialog_alert);
    builder.setTitle(getResources().getString(R.string.app_name));
    builder.setMessage(getResources().getString(R.string.apply_changes));
    builder.setPositiveButton(getResources().getString(R.string.yes), new DialogInterface.OnClickListener() {
    public void onClick(DialogInterface dialog, int which) {
	    // performClick sends the confirmation through the OK button's own click handling, so
	    // saving follows the same steps as tapping OK.
	    ibOk.performClick();
	}});
    builder.setNegativeButton(getResources().getString(R.string.no), new DialogInterface.OnClickListener() {
	    public void onClick(DialogInterface dialog, int which) {
	    finish();
		}});
    
    builder.show();
}
else
{
finish();
}
}

}
