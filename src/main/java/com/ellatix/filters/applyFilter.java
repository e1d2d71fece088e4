/*
 * Maps integer effect codes to chains of bitmap operations drawn from ImageFilters, the haoran and
 * instagram filter classes, and scaled texture overlays, and stores the latest result in the
 * public field filtered. setBitmap keeps the full image and a 70x70 thumbnail. addButton runs an
 * effect on that thumbnail and posts the button's label, preview and insertion into a row to the
 * UI thread. A click reads the button's tag and reruns applyFilters on the full image unless that
 * effect is already current. applyFilters records the input's width, height and orientation in
 * fields that initOverlayBitmap reads, so textures are only sized correctly when they are loaded
 * during an applyFilters call.
 */
package com.ellatix.filters;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PorterDuff.Mode;
import android.view.View;
import android.widget.LinearLayout;

import com.ellatix.controls.LabeledImageButton;
import com.ellatix.extremecamera.R;

import haoran.ellatix.filters.ComicFilter;
import haoran.ellatix.filters.FilmFilter;
import haoran.ellatix.filters.Gradient;
import haoran.ellatix.filters.HslModifyFilter;
import haoran.ellatix.filters.Image;
import haoran.ellatix.filters.LomoFilter;
import haoran.ellatix.filters.OldPhotoFilter;
import haoran.ellatix.filters.PosterizeFilter;
import haoran.ellatix.filters.RainBowFilter;
import haoran.ellatix.filters.SceneFilter;
import haoran.ellatix.filters.SepiaFilter;
import haoran.ellatix.filters.VintageFilter;

import instagram.filters.Amaro;
import instagram.filters.EarlyBird;
import instagram.filters.LomoFi;

public class applyFilter {
	
	/**
	 * Full-size source image set by setBitmap; the click handler filters this one, not the
	 * thumbnail.
	 */
	Bitmap bitmap;
	/**
	 * Recomputed at the start of every applyFilters call, so a value given to setOrientation lasts
	 * only until the next filter run.
	 */
	boolean isPortaraitBitmap;
	/**
	 * Size of the bitmap being filtered right now; initOverlayBitmap scales every texture to it,
	 * so it switches between thumbnail and full size as calls alternate.
	 */
	int bitmapwidth;
	int bitmapheight;
	ImageFilters filters = new ImageFilters();
	Activity activity;
	/**
	 * One options object shared by every texture decode in initOverlayBitmap, set up once in the
	 * constructor.
	 */
	BitmapFactory.Options overlayOptions = new BitmapFactory.Options();
	/**
	 * 70x70 copy of bitmap made by setBitmap and filtered once per button as its preview.
	 */
	Bitmap effectico;
	  /**
	   * Button size in pixels for the layout params, matching the 70x70 thumbnail.
	   */
	  final int width=70;
	  final int height=70;
	  /**
	   * Overwritten by every applyFilters call, including those made by addButton, so after
	   * buttons are built it holds a thumbnail result rather than a full-size image.
	   */
	  public Bitmap filtered;
	  /**
	   * Effect last chosen by a click; it starts at 0, so a first click on the button tagged 0
	   * returns early.
	   */
	  int curEffect=0;

	  
	  
	  public applyFilter(Activity act) {
		//Options initiation 
			overlayOptions.inScaled = true;
			overlayOptions.inDither = false;
			// Purgeable and input-shareable are only set below Lollipop, where the platform still
			// honours them.
			if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.LOLLIPOP) {
				overlayOptions.inPurgeable = true;
			}
			overlayOptions.inJustDecodeBounds = false;
		    // Full 8-bit channels with alpha, so blended textures are not reduced to 16-bit color.
		    overlayOptions.inPreferredConfig = Bitmap.Config.ARGB_8888;
		    if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.LOLLIPOP) {
				overlayOptions.inInputShareable = true;
		    }
			// A 32 KB scratch buffer that the decoder reuses for every decode made with these
			// options.
			overlayOptions.inTempStorage = new byte[32 * 1024];
			
			activity = act;
	  }
	  
	  /**
	   * Runs effect currEffect on bm and leaves the result in filtered; nothing is returned. Steps
	   * run in order, each on the previous output. Synchronized, as addButton is, so a button's
	   * click on the UI thread waits while buttons are built on another thread.
	   */
	  public synchronized void applyFilters(Bitmap bm, int currEffect) {
			
			// A null input returns at once and leaves filtered holding the previous result.
			if (bm == null) return;
			bitmapwidth = bm.getWidth();
			bitmapheight = bm.getHeight();
			// Only a strictly taller image counts as portrait: a 1000x1000 input sets false, so
			// textures requested with rotation are turned for it.
			isPortaraitBitmap = bitmapheight > bitmapwidth;

			// Codes 0 to 93 are handled here; codes 201 to 210 go to the nested switch under
			// default.
			switch (currEffect) {
			case 0:
				// No copy is made: filtered refers to the same bitmap object as bm.
				filtered = bm;
				break;

			case 1:
				filtered = TextureOverlay(bm, R.drawable.texture41, false);
				break;
			case 2:
				filtered = filters.changeToBrown(bm);
				filtered = filters.BrightnessWithMatrix(filtered, 50);
				filtered = filters.ContrastWithMatrix(filtered, 20);
				break;
			case 3:
				filtered = filters.changeToLomo(bm);
				break;

			case 4:
				filtered = filters.HDRFilter(bm);
				break;
			case 5:
				filtered = TextureOverlay(bm, R.drawable.texture36, false);
				break;

			case 6:
				filtered = filters.Toaster(bm);
				filtered = filters.BrightnessWithMatrix(filtered, 60);

				break;

			case 7:
				filtered = filters.LordKelvin(bm);
				filtered = filters.ContrastWithMatrix(filtered, 75);
				filtered = filters.BrightnessWithMatrix(filtered, -20);

				filtered = filters.ContrastWithMatrix(filtered, 110);
				filtered = filters.SaturationWithMatrix(filtered, 125);
				filtered = filters.ContrastWithMatrix(filtered, 40);
				break;

			case 8:
				filtered = filters.changeToYellow1(bm);
				break;
			case 9:
				filtered = TextureOverlay(bm, R.drawable.texture34, false);
				break;
			
			case 10:
				filtered = filters.changeToSoftness(bm);
			    filtered = filters.BrightnessWithMatrix(filtered, 80);
				break;
			case 11:
				filtered = TextureOverlay(bm, R.drawable.texture40, false);
				break;

			case 12:
				Bitmap Texture33 = initOverlayBitmap(R.drawable.texture33, true);
				// Honeycomb and later blend with a PorterDuff ADD transfer mode; older versions
				// use the per-pixel add routine.
				if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
					filtered = filters.changeOverlayWithXfer(bm, Texture33, Mode.ADD);
				} else {
					filtered = filters.changeAddOverlayWithCode(bm, Texture33);
				}
				break;
			
			case 13:
				filtered = TextureOverlay(bm, R.drawable.texture32, false);
				filtered = filters.ChangeGeorgia(filtered);
				break;

			case 14:
				// Each haoran filter is used the same way: wrap the bitmap in an Image, process
				// it, call copyPixelsFromBuffer, then read the bitmap back with getImage.
				Image rainbow = new RainBowFilter().process(new Image(bm));
				rainbow.copyPixelsFromBuffer();
				filtered = rainbow.getImage();
				Bitmap rainbowOverlay = initOverlayBitmap(R.drawable.textureglow1, true);
				filtered = filters.changeOverlayWithXfer(filtered, rainbowOverlay, Mode.MULTIPLY);
				break;
			
			case 15:
				Image georgia = new HslModifyFilter(200.0f).process(new Image(bm));
				georgia.copyPixelsFromBuffer();
				filtered = georgia.getImage();
				filtered = filters.ChangeGeorgia(filtered);
				break;

			case 16:
				filtered = filters.changeToYellow2(bm);
				Bitmap ChrisfadTexture2 = initOverlayBitmap(R.drawable.textureglow1, true);
				filtered = filters.changeOverlayWithXfer(filtered, ChrisfadTexture2, Mode.MULTIPLY);
				break;
			case 17:
				Image vintage = new VintageFilter().process(new Image(bm));
				vintage.copyPixelsFromBuffer();
				filtered = vintage.getImage();
				filtered = filters.ContrastWithMatrix(filtered, 50);
				break;
				
			case 18:
				filtered = filters.changeToYellow3(bm);
				Bitmap ChrisfadTexture3 = initOverlayBitmap(R.drawable.textureglow2, true);
				filtered = filters.changeOverlayWithXfer(filtered, ChrisfadTexture3, Mode.MULTIPLY);
				break;
			case 19:
				filtered = filters.changeToBrown2(bm);
				Bitmap ChrisfadTexture1 = initOverlayBitmap(R.drawable.textureglow1, true);
				filtered = filters.changeOverlayWithXfer(filtered, ChrisfadTexture1, Mode.MULTIPLY);
				filtered = filters.ChangeGeorgia(filtered);
				break;
				
				
			case 20:
				filtered = ApplyFiltereski.applyFilter_channelMixG(bm, 200);
				break;
			case 21:
				filtered = ApplyFiltereski.applyFilter_channelMixB(bm, 220);
				break;
				
			case 22:
				Image lomo = new LomoFilter().process(new Image(bm));
				lomo.copyPixelsFromBuffer();

				filtered = lomo.getImage();
				break;
			case 23:
				filtered = filters.NinthenSeventeSeven(bm);
				filtered = filters.ChangeGeorgia(filtered);
				break;
				
			case 24:
				filtered = TextureOverlay(bm, R.drawable.texture23, false);
				break;

			case 25:
				filtered = filters.ContrastWithMatrix(bm, 200);
				break;

			case 26:
				filtered = TextureOverlay(bm, R.drawable.texture16, false);
				break;
			case 27:
				filtered = TextureOverlay(bm, R.drawable.texture15, true);
				break;

			case 28:
				Image image = new HslModifyFilter(250.0f).process(new Image(bm));
				image.copyPixelsFromBuffer();
				filtered = image.getImage();
				filtered = filters.BrightnessWithMatrix(filtered, 50);
				filtered = filters.ContrastWithMatrix(filtered, 20);
				break;
			case 29:
				filtered = TextureOverlay(bm, R.drawable.texture42, false);
				break;

			case 30:
				filtered = TextureOverlay(bm, R.drawable.texture15, false);
				break;
			case 31:
				filtered = filters.ContrastWithMatrix(bm, 110);
				filtered = filters.redBW(filtered);
				filtered = filters.ContrastWithMatrix(filtered, 150);
				break;
			case 32:
				filtered = TextureOverlay(bm, R.drawable.texture14, false);
				break;

			case 33:
				// image is the variable declared in case 28. A switch block is one scope, so this
				// case can assign it without redeclaring it, and case 28's initializer does not
				// run here.
				image = new SceneFilter(5.0f, Gradient.Scene3()).process(new Image(bm));
				image.copyPixelsFromBuffer();
				filtered = image.getImage();
				break;
			case 34:
				filtered = TextureOverlay(bm, R.drawable.texture41, true);
				break;
			case 35:
				image = new FilmFilter(80.0f).process(new Image(bm));
				image.copyPixelsFromBuffer();
				filtered = image.getImage();
				break;
			case 36:
				// The texture is blended twice, the second pass on the output of the first, and
				// the sepia prefilter is applied before each pass.
				filtered = TextureOverlay(bm, R.drawable.texture1, true);
				filtered = TextureOverlay(filtered, R.drawable.texture1, true);
				break;
			case 37:
				filtered = TextureOverlay(bm, R.drawable.texture1, false);
				break;
			case 38:
				filtered = filters.changeHefeFilter(bm);
				break;
			case 39:
				filtered = TextureOverlay(bm, R.drawable.texture2, false);
				break;
			case 40:
				filtered = filters.changeNashvilleFilter(bm);
				break;

			case 41:
				filtered = filters.changeWaldeFilter(bm);
				filtered = filters.ContrastWithMatrix(filtered, 100);
				filtered = filters.BrightnessWithMatrix(filtered, 20);
				break;
			case 42:
				filtered = filters.changeWoodFilter(bm);
				break;
				
			case 43:
				filtered = filters.changeBeatifulSepiaWithGlow(bm);
				break;
				
			case 44:
				filtered = TextureOverlay(bm, R.drawable.texture3, false);
				break;
			case 45:
				Bitmap texture6 = initOverlayBitmap(R.drawable.texture6, true);
				filtered = filters.change2Gray(bm);
				filtered = filters.changeOverlayWithXfer(filtered, texture6, Mode.MULTIPLY);
				break;
			case 46:
				filtered = filters.change2Gray(bm);
				filtered = TextureOverlay(filtered, R.drawable.texture5, false);
				break;
			case 47:
				Image comic = new ComicFilter().process(new Image(bm));
				comic.copyPixelsFromBuffer();
				filtered = comic.getImage();
				break;
			case 48:
				filtered = filters.change2Gray(bm);
				filtered = TextureOverlay(filtered, R.drawable.texture7, false);
				Bitmap textureGlow1 = initOverlayBitmap(R.drawable.textureglow1, true);
				filtered = filters.changeOverlayWithXfer(filtered, textureGlow1, Mode.MULTIPLY);
				break;
			case 49:
				Image poster = new PosterizeFilter(2).process(new Image(bm));
				poster.copyPixelsFromBuffer();

				filtered = poster.getImage();
				break;
				
	
			case 50:
				// Static call, so it uses no state of the filters instance.
				filtered = ImageFilters.changeToRelief(bm);
				break;
			case 51:
				image = new SepiaFilter().process(new Image(bm));
				image.copyPixelsFromBuffer();
				filtered = image.getImage();
				break;				
			case 52:
				filtered = TextureOverlay(bm, R.drawable.texture30, false);
				break;
			
			case 53:
				filtered = TextureOverlay(bm, R.drawable.texture31, false);
				break;
				
			case 54:
				filtered = TextureOverlay(bm, R.drawable.texture28, false);
				break;
				
			case 55:
				filtered = TextureOverlay(bm, R.drawable.texture25, false);
				break;
				
			case 56:
				filtered = TextureOverlay(bm, R.drawable.texture24, false);
				break;
				
			case 57:
				filtered = TextureOverlay(bm, R.drawable.texture22, false);
				break;
			
			case 58:
				filtered = TextureOverlay(bm, R.drawable.texture21, false);
				break;
				
			case 59:
				filtered = TextureOverlay(bm, R.drawable.texture19, false);
				break;
				
			case 60:
				filtered = TextureOverlay(bm, R.drawable.texture12, false);
				break;

			case 61:
				filtered = TextureOverlay(bm, R.drawable.texture8, false);
				break;
				
			case 62:
				filtered = filters.changeToInterest(bm);
				break;
				
			case 63:
				filtered = filters.changeToInterest2(bm);
				break;
			case 64:
				image = new OldPhotoFilter().process(new Image(bm));
				image.copyPixelsFromBuffer();
				filtered = image.getImage();
				break;
 			case 65:
				filtered = filters.ChangeGeorgia(bm);
				break;
			case 66:
				filtered = filters.ChangeRetro(bm);
				break;
			case 67:
				Amaro filter = new Amaro();
				filtered = filter.transform(bm);
				break;
			case 68:
				EarlyBird earlybird = new EarlyBird();
				// EarlyBird is the only transform here given the activity's resources; its output
				// then has contrast raised by 50.
				filtered = earlybird.transform(bm, activity.getResources());
				filtered = filters.ContrastWithMatrix(filtered, 50);
				break;
			case 69:
				filtered = filters.ChangeSahara(bm);
				break;
			case 70:
				filtered = filters.ChangeAnsel(bm);
				break;
				
			case 71:
				LomoFi lomofi = new LomoFi();
				filtered = lomofi.transform(bm);
				filtered = filters.ContrastWithMatrix(filtered, 70);
				break;
			case 72:
				filtered = filters.ChangeOrpudan(bm);
				break;
				
			case 73:
				filtered = filters.ChangeTaichi(bm);
				break;
			case 74:
				filtered = filters.ChangeSorgun(bm);
				break;
				
			case 75:
				filtered = filters.ChangeUmbrella(bm);
				break;
				
			case 76:
				filtered = TextureOverlay(bm, R.drawable.texture46, false);
				filtered = filters.BrightnessWithMatrix(filtered, 20);
				filtered = filters.SaturationWithMatrix(filtered, 120);
				filtered = filters.BrightnessWithMatrix(filtered, 40);
				filtered = filters.ContrastWithMatrix(filtered, 10);
				break;
				
			case 77:
				filtered = TextureOverlay(bm, R.drawable.texture47, false);
				filtered = filters.BrightnessWithMatrix(filtered, 20);
				filtered = filters.SaturationWithMatrix(filtered, 120);
				filtered = filters.BrightnessWithMatrix(filtered, 50);
				filtered = filters.ContrastWithMatrix(filtered, 40);
				break;
				
			case 78:
				// Sketch chain: grayscale, invert, blur with radius 6, then color-dodge blend with
				// the unmodified input.
				Bitmap colordodge = filters.change2Gray(bm);
				colordodge = filters.applyInvertEffect(colordodge);
				colordodge = filters.fastblur(colordodge, 6);
				filtered = filters.ColorDodgeBlend(colordodge, bm);
				break;
				
			case 79:
				filtered = filters.inkSketch(bm, 50);
				break;
				
			case 80:
				filtered = filters.changeNashvilleFilter2(bm);
				break;
				
			case 81:
				filtered = filters.fastblur(bm, 1);
				filtered = filters.triTone(filtered);
				break;
				
			case 82:
				break;
				
			case 83:
				break;
				
			case 84:
				break;
				
			case 85: 
				filtered = filters.applyXPro(bm);
				break;
				
			case 86: 
				filtered = filters.applyRetro(bm);
				filtered = filters.BrightnessWithMatrix(filtered, 50);
				break;
				
				
			case 87:
				break;
				
			case 88:
				filtered = filters.applySepia(bm);
				break;
				
			case 89:
				break;
				
			case 90:
				filtered = filters.applyGeorgia(bm);
				break;
				
			case 91:
				filtered = filters.applySahara(bm);
				break;
				
			case 92:
				filtered = filters.applyHDR(bm);
				break;

			case 93:

                filtered = filters.SoftBilateral(bm);
				// All three corrections (levels, colors, contrast) are enabled before filter runs
				// on the smoothed bitmap.
				AutoCorrectionFilter autoCorrectionFilter = new AutoCorrectionFilter();

                autoCorrectionFilter.setLevels(true);
                autoCorrectionFilter.setColors(true);
                autoCorrectionFilter.setContrast(true);

                filtered = autoCorrectionFilter.filter(filtered);

				break;
				
				
			default:
				// texture overlay effects
				switch (currEffect) {
				case 201:
					Bitmap texture4 = initOverlayBitmap(R.drawable.texture4, true);
					filtered = filters.changeOverlayWithCode(bm, texture4);
					break;
				case 202:
					Bitmap texture5 = initOverlayBitmap(R.drawable.texture5, true);
					filtered = filters.changeOverlayWithXfer(bm, texture5, Mode.MULTIPLY);
					break;
				case 203:
					Bitmap grayTexture6 = initOverlayBitmap(R.drawable.texture6, true);
					filtered = filters.change2Gray(bm);
					filtered = filters.changeOverlayWithXfer(filtered, grayTexture6, Mode.MULTIPLY);
					break;
				case 204:
					Bitmap texture45 = initOverlayBitmap(R.drawable.texture45, true);
					filtered = filters.changeOverlayWithXfer(bm, texture45, Mode.DARKEN);
					break;

				case 205:
					// Textures 9, 13 and 18 are loaded with rotate false, so they are only scaled,
					// never turned, for landscape images.
					Bitmap texture9 = initOverlayBitmap(R.drawable.texture9, false);
					filtered = filters.changeAddOverlayWithCode(bm, texture9);
					break;
				case 206:
					Bitmap texture13 = initOverlayBitmap(R.drawable.texture13, false);
					filtered = filters.changeOverlayWithCode(bm, texture13);
					break;
				case 207:
					Bitmap texture18 = initOverlayBitmap(R.drawable.texture18, false);
					filtered = filters.changeAddOverlayWithCode(bm, texture18);
					break;

				case 208:
					Bitmap texture37 = initOverlayBitmap(R.drawable.texture37, true);
					filtered = filters.changeAddOverlayWithCode(bm, texture37);
					break;
				case 209:
					Bitmap texture38 = initOverlayBitmap(R.drawable.texture38, true);
					filtered = filters.changeAddOverlayWithCode(bm, texture38);
					break;
				case 210:
					Bitmap texture39 = initOverlayBitmap(R.drawable.texture39, true);
					filtered = filters.changeAddOverlayWithCode(bm, texture39);
					break;
				}
				break;
			}

		}
	  
	  /**
	   * Builds one preview button for effect i. Running applyFilters on effectico overwrites
	   * filtered and the size fields, and the button captures that filtered value when setImage is
	   * called, so later runs do not change its preview. The posted label, image and addView
	   * runnables run on the UI thread in that order.
	   */
	  public synchronized void addButton(String name, LinearLayout row, int i){
			  LabeledImageButton effectButton = new LabeledImageButton(activity);
		      LinearLayout.LayoutParams params=new LinearLayout.LayoutParams(width,height);
		      // Five pixels of space to the left of each button in the row.
		      params.leftMargin=5;	            
		      //set params to buttons
		      effectButton.setLayoutParams(params);
		      //set buttons Label
		      setLabel(effectButton, name);
		      //add the eventhandler
		      effectButton.setOnClickListener(Button_OnClickListener);
		      effectButton.setBackgroundResource(R.drawable.effectbutton);
		      
		      // The effect code is stored as a boxed Integer and cast back in onClick, so it must
		      // not be changed to another type.
		      effectButton.setTag(i);
		        //preparing ico
		         applyFilters(effectico, i);
		      //set button image
		      setImage(effectButton, filtered);
		      //add the button to the row
			  addView(row, effectButton);
	  }
	  
	//eventhandler of Filters buttons
	View.OnClickListener Button_OnClickListener=new View.OnClickListener() 
	   {
	      //all filters event goes here
		 @Override
	     public void onClick(View v) 
	     {		        	
		    // Repeating the current effect is ignored. The tag is unboxed for the comparison.
		    if (curEffect==(Integer) v.getTag()) { return; }
	    	curEffect=(Integer) v.getTag();      	
            //let's apply it
            applyFilters(bitmap,(Integer) v.getTag());

         }      
	}; 
	
	/**
	 * runOnUiThread runs the action at once when already on the UI thread; otherwise it queues it.
	 * Callers on a worker thread therefore return before the view is added.
	 */
	protected synchronized void addView(final LinearLayout container, final LabeledImageButton ib) {
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				container.addView(ib);
			}
		});
	}
	
	protected synchronized void setImage(final LabeledImageButton ib, final Bitmap bitmap) {
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				ib.setImage(bitmap);
			}
		});
	}
	
	protected synchronized void setLabel(final LabeledImageButton ib, final String Label) {
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				ib.setLabel(Label);
			}
		});
	}
	
	/**
	 * Decodes the texture with rotation allowed, optionally tints the input sepia first, then
	 * blends with OVERLAY mode on Honeycomb and later or with the per-pixel routine before that.
	 */
	Bitmap TextureOverlay(Bitmap input, int resourceid, boolean sepia) {
		Bitmap overlayTexture = initOverlayBitmap(resourceid, true);
		if (sepia) {
			input = filters.setSepiaColorFilter(input);
		}

		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
			return filters.changeOverlayWithXfer(input, overlayTexture, Mode.OVERLAY);
		} else {
			return filters.changeOverlayWithCode(input, overlayTexture);
		}

	}
	
	/**
	 * Takes a texture that is already loaded and does no decoding, rotating or scaling of its own.
	 */
	Bitmap TextureOverlay(Bitmap input, Bitmap overlayTexture, boolean sepia) {
		if (sepia) {
			input = filters.setSepiaColorFilter(input);
		}
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
			return filters.changeOverlayWithXfer(input, overlayTexture, Mode.OVERLAY);
		} else {
			return filters.changeOverlayWithCode(input, overlayTexture);
		}
	}
	
	// Loads a texture, rotates it for landscape bitmaps if asked and scales it to the current bitmap size
	Bitmap initOverlayBitmap(int resourceid, boolean rotate) {
		// The texture is decoded at resource size with the shared options, and only scaled to the
		// photo below.
		Bitmap overlay1 = BitmapFactory.decodeResource(activity.getResources(), resourceid, overlayOptions);

		if (!isPortaraitBitmap && rotate) {
			// Landscape images get the texture turned 270 degrees, but only when the caller asks
			// for rotation.
			overlay1 = ImageFilters.rotateBitmap(overlay1, 270);
		}
		// Sized from the fields set by the latest applyFilters. Called from anywhere else, it uses
		// whatever was filtered last, for example 70x70 after a button was built.
		Bitmap scaled = filters.ResizeBitmap(overlay1, bitmapheight, bitmapwidth);
		// Requests collection once the unscaled decode is no longer referenced, since textures are
		// decoded at full resource size.
		System.gc();
		return scaled;
	}
	
	public void setOrientation(boolean oreintation) {
		// Replaced by the next applyFilters call, which derives orientation from the bitmap's own
		// size.
		isPortaraitBitmap = oreintation;
	}
	
	public void setBitmap(Bitmap bitmp) {
		bitmap = bitmp;	
        // Must run before addButton. With no thumbnail, applyFilters returns at once and the
        // button shows whatever filtered held before.
        effectico = filters.ResizeBitmap(bitmap, 70, 70);
	}
	
}
