/*
 * Builds an editable photo collage from the image file paths passed in the "images" intent extra.
 * onCreate decodes each file at reduced size, corrects EXIF rotation and adds it to the canvas at
 * a random spot, then wires three grids (background pictures, flat colors, gradients) into a tab
 * host. onTouch moves an image with one finger and scales and rotates it with two, keeping gesture
 * state in shared fields. The menu handler toggles panels and opens a border-size dialog, while
 * intBackID records which panel is open for the back button. The OK button snapshots the canvas,
 * stores it on the application object and opens the next editor.
 */
package com.ellatix.extreme.camera;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Point;
import android.graphics.Shader;
import android.graphics.drawable.PaintDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RectShape;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TabHost;
import android.widget.Toast;

import com.ellatix.controls.Globals;
import com.ellatix.controls.bitmapHelper;
import com.ellatix.controls.collageImageView;
import com.ellatix.filters.ImageFilters;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.nineoldandroids.view.ViewHelper;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class ActCollage extends AppCompatActivity implements View.OnTouchListener
{

	/**
	 * Gesture state shared across successive onTouch calls: the starting finger distance and angle
	 * of a pinch, its latest ratio, and the pointer id that must still be down for pinch moves to
	 * apply.
	 */
	float mPrevX;
	float mPrevY;
	float oldDist, olddegrees;
	float currX, currY;
	float lastZooming, distBetweenFingers;
	int mActivePointerId;
	
	/**
	 * Gesture modes: a first finger down starts ONE_FINGER_DRAG, and a second finger more than 5
	 * px away switches to TWO_FINGERS_DRAG.
	 */
	static final int NONE = 0;
	static final int ONE_FINGER_DRAG = 1;
	static final int TWO_FINGERS_DRAG = 2;
	int mode = NONE;
	
	private AdView mAdView;
	private int _xDelta;
	private int _yDelta;
	private ViewGroup rlCanvas;
	RelativeLayout rlBackground;
	RelativeLayout rlFrameColor;
	GridView gvBackground;
	GridView gvColors;
	GridView gvFrameColor;
	GridView gvGradients;
	ImageView ivBack;
	LinearLayout llBackgroundMenu,llColorsMenu,llRatioMenu,llBordersMenu;
	
	int screenwidth,screenheight;
	
	TabHost.TabSpec tabBackground;
    TabHost.TabSpec tabColor;
    TabHost.TabSpec tabGradient;
    TabHost tabHost;
	ImageButton ibOk;
	
	android.graphics.BitmapFactory.Options onlyBoundsOptions = new android.graphics.BitmapFactory.Options();
	android.graphics.BitmapFactory.Options options = new android.graphics.BitmapFactory.Options();
	ImageFilters filters = new ImageFilters();
	/**
	 * intBackID is 0 when no panel is open, 1 for the background panel and 2 for the frame color
	 * panel; intImagePadding holds the last image border width so the border dialog can start from
	 * it.
	 */
	int intBackID = 0,intImagePadding;
	
	 /**
	  * Puts the full-size picture at the clicked position into the background view; the index
	  * matches because the grid shows backgroundThumbIds, which lists its entries in the same
	  * order.
	  */
	 public AdapterView.OnItemClickListener backgroundClick = new AdapterView.OnItemClickListener()
	    {
	        @SuppressWarnings("deprecation")
			public void onItemClick(AdapterView<?> parent, View v, int position, long id)
	        {
	        	ivBack.setImageResource(backgroundImageIds[position]);
	        }
	    };
	    /**
	     * Clears any picture first so the flat color set as the view background is not covered by
	     * the image content.
	     */
	    public AdapterView.OnItemClickListener colorClick = new AdapterView.OnItemClickListener()
	    {
	        public void onItemClick(AdapterView<?> parent, View v, int position, long id)
	        {
	        	ivBack.setImageDrawable(null);				
				ivBack.setBackgroundColor(colorList.get(position));
	        }
	    };
	    /**
	     * Sets the canvas background, which shows through the canvas padding as the outer frame,
	     * and gives every collage image the same border color.
	     */
	    public AdapterView.OnItemClickListener FramecolorClick = new AdapterView.OnItemClickListener()
	    {
	        public void onItemClick(AdapterView<?> parent, View v, int position, long id)
	        {
	        	
	        	rlCanvas.setBackgroundColor(colorList.get(position));
	        	int intChild = rlCanvas.getChildCount();
	    		// Only children tagged "view", the tag onCreate puts on each collage image, are
	    		// cast and recolored; any other child is skipped, so the cast cannot hit another
	    		// view type.
	    		for (int i = 0;  i < intChild;  i++)
	    			if (rlCanvas.getChildAt(i).getTag() != null)
		    			if (rlCanvas.getChildAt(i).getTag().toString().equals("view"))
		    				((collageImageView) rlCanvas.getChildAt(i)).setBorderColor(colorList.get(position));

	        }
	    };
	    
	    /**
	     * Fills the background view with a vertical gradient built from the clicked color set; the
	     * shader factory is called whenever the drawable is sized, so the gradient follows the
	     * view's current height.
	     */
	    public AdapterView.OnItemClickListener gradientClick = new AdapterView.OnItemClickListener()
	    {
	        public void onItemClick(AdapterView<?> parent, View v, int position, long id)
	        {
	        	final int[] curArray = gradientList.get(position);
	        	ShapeDrawable.ShaderFactory shaderfactory = new ShapeDrawable.ShaderFactory() {
					@Override
					public Shader resize(int width, int height)
			        {
						
						// The gradient runs from the top of the background view to its full
						// height, not over the width and height the factory is given.
						float fltHeight = ivBack.getHeight();
						float[] pos;
						// Three-color sets get stops at 15%, 50% and 85%; two-color sets get stops
						// at 40% and 100%, so the first color stays solid over the top 40%.
						if (curArray.length == 3)
							pos = new float[] {0.15f, 0.5f, 0.85f };
						else
							pos = new float[] {0.4f, 1.0f };
						
				        Shader lg = new LinearGradient(
				                0, 0, 0, fltHeight,
				                curArray, pos,
				                Shader.TileMode.REPEAT);
				        return lg;
			        }
				};

	            PaintDrawable paint = new PaintDrawable();
	            paint.setShape(new RectShape());
	            paint.setShaderFactory(shaderfactory);
	            ivBack.setImageDrawable(null);
				// setBackground exists only from Jelly Bean, so older devices use the deprecated
				// setBackgroundDrawable.
				if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
					ivBack.setBackground(paint);
				else
					ivBack.setBackgroundDrawable(paint);

	        }
	    };
	    
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		setContentView(R.layout.lytcollage);
		
		ArrayList<String> fileNames = getIntent().getStringArrayListExtra("images");
		rlCanvas = (ViewGroup) findViewById(R.id.rlCanvas);
		
		ibOk = (ImageButton)findViewById(R.id.ibOk);
		ibOk.setOnClickListener(savelistener);
		llBackgroundMenu =  (LinearLayout) findViewById(R.id.llBackgroundMenu);
		llColorsMenu =  (LinearLayout) findViewById(R.id.llColorsMenu);
		llRatioMenu =  (LinearLayout) findViewById(R.id.llRatioMenu);
		llBordersMenu =  (LinearLayout) findViewById(R.id.llBordersMenu);
		
		// These options only read the image size: with inJustDecodeBounds set, decodeStream fills
		// outWidth and outHeight and allocates no pixels.
		onlyBoundsOptions.inScaled = true;
		onlyBoundsOptions.inDither=true;//optional
		onlyBoundsOptions.inJustDecodeBounds = true;
		onlyBoundsOptions.inPreferredConfig=Bitmap.Config.ARGB_8888;//optional

		/*decode bitmap with inSampleSize set*/        
		options.inScaled = true;
		options.inDither=false;//optional
		options.inPurgeable=true;//optional
		options.inJustDecodeBounds = false;
		options.inPreferredConfig=Bitmap.Config.ARGB_8888;
		
		mAdView = (AdView) findViewById(R.id.ad_view);
	    AdRequest adRequest = new AdRequest.Builder().build();
	    mAdView.loadAd(adRequest); 
		
	    Display display = getWindowManager().getDefaultDisplay();

        if(Build.VERSION.SDK_INT<Build.VERSION_CODES.HONEYCOMB_MR2)//do this way for older devices 
        { 
        	this.screenwidth=display.getWidth();
        	this.screenheight=display.getHeight();
        } 
        else//do this the new way 
        { 
        	Point size = new Point();
        	display.getSize(size);
        	this.screenwidth = size.x;
        	this.screenheight = size.y;
        }
        
		// At most the first 150 paths are loaded; any further entries are ignored.
		int imageCount = fileNames.size();
		if (imageCount > 150)
			imageCount = 150;
		// One IOException ends the loop, but images already added stay on the canvas and the rest
		// of onCreate still runs.
		try
		{
	        for (int i = 0;  i < imageCount ;  i++)
	        {
				collageImageView collageImage=new collageImageView(this);
				collageImage.setTag("view");
				Uri imgUri = Uri.fromFile(new File(fileNames.get(i)));
			    // The first stream is used up by the size-only decode, so a second stream is
			    // opened for the real decode.
			    InputStream in = getContentResolver().openInputStream(imgUri);
			 	BitmapFactory.decodeStream(in, null, onlyBoundsOptions);
			 	in.close();
			 	// The sample size is computed from the bounds just read, so the bounds decode must
			 	// run before this line for every file.
			 	options.inSampleSize = bitmapHelper.calculateInSampleSize(onlyBoundsOptions, 160,213);//sample down to about 160 x 213
			 	InputStream in2 = getContentResolver().openInputStream(imgUri);
			 	Bitmap mainbitmap = BitmapFactory.decodeStream(in2, null, options);	
			 	in2.close();
			 	// Files that cannot be decoded give a null bitmap and are skipped without adding a
			 	// view.
			 	if (mainbitmap != null)
			 	{
					ExifInterface exif = new ExifInterface(fileNames.get(i));
					int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
			
					// Only the three rotation values are handled; other EXIF values, including
					// mirrored ones, leave the bitmap as decoded.
					if (orientation == ExifInterface.ORIENTATION_ROTATE_90)
					{
						mainbitmap = ImageFilters.rotateBitmap(mainbitmap, 90);
					}
					else if (orientation == ExifInterface.ORIENTATION_ROTATE_180)
					{
						mainbitmap = ImageFilters.rotateBitmap(mainbitmap, 180);
					}
					else if (orientation == ExifInterface.ORIENTATION_ROTATE_270)
					{
						mainbitmap = ImageFilters.rotateBitmap(mainbitmap, 270);
					}			        
					collageImage.setImage(mainbitmap);

					collageImage.setOnTouchListener(this);
					
					collageImage.setBorderColor(Color.BLACK);
					// place it at a random position on the canvas
					FrameLayout.LayoutParams imageParams = new FrameLayout.LayoutParams(
							LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		
					// nextInt(381) returns 0 to 380, so each margin falls between 20 and 400
					// pixels from the canvas's top-left corner.
					Random rand = new Random(); 
					int x =rand.nextInt(381) + 20;
					int y = rand.nextInt(381) + 20;
					
					imageParams.leftMargin = x;
					imageParams.topMargin = y;
					
					collageImage.setLayoutParams(imageParams);
					// Remembers the collage view's default border width so the border dialog
					// starts at the value the images really have.
					intImagePadding = collageImage.getBorderWidth();
					rlCanvas.addView(collageImage);
			 	}
	    	}
	        
	        rlCanvas.invalidate();
		}
		catch (IOException e)
		{
			e.printStackTrace();
		} 
		rlBackground = (RelativeLayout) findViewById(R.id.rlBackground);
		rlFrameColor = (RelativeLayout) findViewById(R.id.rlFrameColor);
		ivBack = (ImageView) findViewById(R.id.ivBack);
		gvBackground = (GridView) findViewById(R.id.gvBackground);
		gvBackground.setAdapter(new backgroundAdapter(this));
		gvBackground.setOnItemClickListener(backgroundClick);
		
		gvColors = (GridView) findViewById(R.id.gvColors);
		colorAdapter colorAdapter = new colorAdapter(this);
		gvColors.setAdapter(colorAdapter);
		gvColors.setOnItemClickListener(colorClick);
			
		gvFrameColor = (GridView) findViewById(R.id.gvFrameColor);
		// Frame colors reuse the same adapter instance as the background colors, so both grids
		// index the same colorList.
		gvFrameColor.setAdapter(colorAdapter);
		gvFrameColor.setOnItemClickListener(FramecolorClick);
		
		gvGradients = (GridView) findViewById(R.id.gvGradients);
		gradientAdapter gradientAdapter = new gradientAdapter(this);
		gvGradients.setAdapter(gradientAdapter);
		gvGradients.setOnItemClickListener(gradientClick);
		
		// setup must run before tabs are added, as the TabHost was found in the layout and not
		// created by a TabActivity.
		tabHost = (TabHost)findViewById(android.R.id.tabhost);
		tabHost.setup();
	    // Tab for Background
		tabBackground = tabHost.newTabSpec("tab1");
		tabBackground.setIndicator("", ContextCompat.getDrawable(this, R.mipmap.collagebacks));
		tabBackground.setContent(R.id.gvBackground);
	    // Tab for colors
		tabColor = tabHost.newTabSpec("tab2");
		tabColor.setIndicator("", ContextCompat.getDrawable(this, R.mipmap.collagepallet));
		tabColor.setContent(R.id.gvColors);
	     	     
	    // Tab for gradient
		tabGradient = tabHost.newTabSpec("tab3");
		tabGradient.setIndicator("", ContextCompat.getDrawable(this, R.mipmap.collagegradient));
		tabGradient.setContent(R.id.gvGradients);
	    /** Add tabs to tabhost*/    
		tabHost.addTab(tabBackground);
	    tabHost.addTab(tabColor);
	    tabHost.addTab(tabGradient);
	    tabHost.setCurrentTab(0);
	}
	
	/**
	 * Dispatches on the clicked view's id: two ids toggle a panel, one shows a toast and one opens
	 * the border-size dialog.
	 */
	public void btnMenu(View v)
	{
		// Each toggle also sets intBackID so onBackPressed can close the panel just opened;
		// showing one panel does not hide the other.
		if (v.getId() == llBackgroundMenu.getId())
		{
			if (rlBackground.getVisibility() == View.GONE)
			{
				rlBackground.setVisibility(View.VISIBLE);
				intBackID = 1;
			}
			else
			{
				rlBackground.setVisibility(View.GONE);
				intBackID = 0;
			}
		}
		if (v.getId() == llColorsMenu.getId())
		{
			if (rlFrameColor.getVisibility() == View.GONE)
			{
				rlFrameColor.setVisibility(View.VISIBLE);
				intBackID = 2;
			}
			else
			{
				rlFrameColor.setVisibility(View.GONE);
				intBackID = 0;
			}
		}
		if (v.getId() == llRatioMenu.getId())
		{
			Toast.makeText(this, getResources().getString(R.string.coming_soon), Toast.LENGTH_SHORT).show();
		}
		if (v.getId() == llBordersMenu.getId())
		{
			// inflate the border size view
			LayoutInflater li = LayoutInflater.from(this);
			// The inflated layout holds two seek bars, one for the outer frame and one for image
			// borders, each with a preview image.
			View promptsView = li.inflate(R.layout.collagebordersize, null);
	 
			final SeekBar sbMainborder = (SeekBar) promptsView.findViewById(R.id.sbMainborder);
			final SeekBar sbImageborder = (SeekBar) promptsView.findViewById(R.id.sbImageborder);
			final ImageView ivMainborder = (ImageView) promptsView.findViewById(R.id.ivMainborder);
			final ImageView ivImageborder = (ImageView) promptsView.findViewById(R.id.ivImageborder);

			// Dragging a seek bar only pads its preview image by the chosen amount; nothing on the
			// canvas changes until Done is pressed.
			sbMainborder.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener()
			{
				public void onStopTrackingTouch(SeekBar seekBar) { }
			    public void onStartTrackingTouch(SeekBar seekBar) { }
			    public void onProgressChanged(SeekBar seekBar, int progress,boolean fromUser)
			    {
			    	ivMainborder.setPadding(progress, progress, progress, progress);
			    	ivMainborder.invalidate();
			    }
			    });
			sbImageborder.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener()
			{
				public void onStopTrackingTouch(SeekBar seekBar) { }
			    public void onStartTrackingTouch(SeekBar seekBar) { }
			    public void onProgressChanged(SeekBar seekBar, int progress,boolean fromUser)
			    {
			    	ivImageborder.setPadding(progress, progress, progress, progress);
			    	ivImageborder.invalidate();
			    }
			    });

			AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
	 
			// set the border size view to alertdialog builder
			alertDialogBuilder.setView(promptsView);
	 
			alertDialogBuilder.setTitle(getResources().getString(R.string.borders));
				// set dialog message
			alertDialogBuilder
				.setNegativeButton(getResources().getString(R.string.cancel),new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog,int id) {
						dialog.cancel();
					}
				  })
				.setPositiveButton(getResources().getString(R.string.done), new DialogInterface.OnClickListener()
				{
					public void onClick(DialogInterface dialog,int id) {
						// On Done, the main bar's value becomes the canvas padding on all four
						// sides, which makes the frame that thick, and the image bar's value
						// becomes the border width of every tagged collage image.
						int progress = sbMainborder.getProgress();
						rlCanvas.setPadding(progress, progress, progress, progress);
						progress = sbImageborder.getProgress();
				    	int intChild = rlCanvas.getChildCount();
			    		for (int i = 0;  i < intChild;  i++)
			    			if (rlCanvas.getChildAt(i).getTag() != null)
				    			if (rlCanvas.getChildAt(i).getTag().toString().equals("view"))
				    				((collageImageView) rlCanvas.getChildAt(i)).setBorderWidth(progress);
			    		intImagePadding = progress;
						dialog.cancel();
					}
				  });
	 
				// create alert dialog
				AlertDialog alertDialog = alertDialogBuilder.create();
	 
				// show it
				alertDialog.show();
				// Progress is set after the listeners are attached, so the previews at once show
				// the current frame padding and image border.
				sbMainborder.setProgress(rlCanvas.getPaddingLeft());
				sbImageborder.setProgress(intImagePadding);

		}
	}
	
	@Override
	public void onBackPressed()
	{
		// With no panel open the activity handles Back as usual; otherwise the open panel is
		// hidden and intBackID is reset to 0.
		if (intBackID == 0)
			super.onBackPressed();
		switch (intBackID)
		{
			case 1:
				rlBackground.setVisibility(View.GONE);
				break;
			case 2:
				rlFrameColor.setVisibility(View.GONE);
				break;
		}
		intBackID = 0;
	}
	/**
	 * Moves, scales and rotates the touched collage image, and always returns true so the image
	 * receives the whole gesture.
	 */
	public boolean onTouch(View view, MotionEvent event)
	{
		// Raw screen coordinates are used for dragging, because the view's own coordinates shift
		// as the view moves under the finger.
		final int X = (int) event.getRawX();
		final int Y = (int) event.getRawY();
		
		switch (event.getAction() & MotionEvent.ACTION_MASK) {
	    // Stores the gap between finger and margins: with leftMargin 100 and a touch at raw x 250,
	    // _xDelta is 150, so a move to x 300 gives margin 150 and the image keeps its place under
	    // the finger.
	    case MotionEvent.ACTION_DOWN:
	        FrameLayout.LayoutParams lParams = (FrameLayout.LayoutParams) view.getLayoutParams();
	        _xDelta = X - lParams.leftMargin;
	        _yDelta = Y - lParams.topMargin;
	        mode = ONE_FINGER_DRAG;
	        
	        mPrevX = event.getX();
	        mPrevY = event.getY();
	        mActivePointerId = event.getPointerId(0);
	        ((collageImageView)view).setCornerVisibilty(View.VISIBLE);
	        view.bringToFront();
	        
	        break;
	    // Lifting the last finger hides the corner markers shown on ACTION_DOWN and clears the
	    // tracked pointer.
	    case MotionEvent.ACTION_UP:
	    	mActivePointerId = -1;
	    	((collageImageView)view).setCornerVisibilty(View.GONE);
	        break;
	    // After any finger lifts, the pointer id is -1, so findPointerIndex returns -1 and later
	    // two-finger moves do nothing until a new ACTION_DOWN.
	    case MotionEvent.ACTION_POINTER_UP:
	    	mActivePointerId = -1;
	        break;
	    case MotionEvent.ACTION_POINTER_DOWN:
	    	
	    	// The starting distance and angle are the baseline for later moves; a gap of 5 px or
	    	// less leaves the mode as it is, which keeps the scale ratio from dividing by a
	    	// near-zero distance.
	    	oldDist = spacing(event);
			olddegrees = rotation(event);
			if (oldDist > 5f)
			{
				mode = TWO_FINGERS_DRAG;
			}
			
	        break;
	    case MotionEvent.ACTION_MOVE:
	        // Margins are recomputed from the raw position minus the offset stored on ACTION_DOWN.
	        if (mode == ONE_FINGER_DRAG)
	        {
	        		FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) view.getLayoutParams();
	        		
		            layoutParams.leftMargin = X - _xDelta;
		            layoutParams.topMargin = Y - _yDelta;
		            // Negative right and bottom margins give the child more room when the parent
		            // lays it out, so an image dragged toward the right or bottom edge is not
		            // measured smaller.
		            layoutParams.rightMargin = -250;
		            layoutParams.bottomMargin = -250;
		            view.setLayoutParams(layoutParams);
	            
	            
	        }
	        else
	        {
	        	// The pinch applies only while the pointer recorded on ACTION_DOWN is still down.
	        	int pointerIndex = event.findPointerIndex(mActivePointerId);
		        
		        if (pointerIndex != -1)
		        {
		            // pinch: scale and rotate relative to the initial two-finger gesture
		            distBetweenFingers = spacing(event);
		            // The ratio is against the distance at the start of the pinch: starting 100 px
		            // apart and now 150 px gives 1.5, which zoom multiplies onto the view's
		            // current scale.
		            lastZooming = distBetweenFingers / oldDist;
		            
		            zoom(lastZooming, view);
		            
		            float degrees = rotation(event);
		            // The rotation added is the change in finger angle since the pinch began, not
		            // since the last move event.
		            degrees = degrees - olddegrees;
		            rotate(degrees, view);

		        }
	        }
	        break;
	    }
		// Each handled event is also reported as a click, because this listener consumes all
		// touches and the view would otherwise never get one.
		view.performClick();
		rlCanvas.invalidate();
		return true;
	}
	
	
	/**
	 * Angle in degrees of the line from the second pointer to the first, from -180 to 180 by
	 * atan2: first pointer at (0,100) and second at (0,0) gives 90. Both pointers must be present.
	 */
	private float rotation(MotionEvent event) {
	    double delta_x = (event.getX(0) - event.getX(1));
	    double delta_y = (event.getY(0) - event.getY(1));
	    double radians = Math.atan2(delta_y, delta_x);
	    return (float) Math.toDegrees(radians);
	}
	
	/** Signed angle in degrees from vector (x1, y1) to vector (x2, y2), in the range -180..180 */
	float getAngle(float x1, float y1, float x2, float y2) {
	    float len1 = (float) Math.sqrt(x1 * x1 + y1 * y1);
	    float len2 = (float) Math.sqrt(x2 * x2 + y2 * y2);
	    double deg = (Math.atan2(y2 / len2, x2 / len2) - Math.atan2(y1 / len1, x1 / len1)) * (180 / Math.PI);
	    if (deg > 180.0)
	        deg -= 360.0;
	    else if (deg < -180.0)
	        deg += 360.0;
	    return (float) deg;
	}
 
	/**
	 * Adds the change to the view's current rotation; before Honeycomb, View has no rotation
	 * property, so the ViewHelper library stands in.
	 */
	private void rotate(float degrees, View view)
	{
		if (android.os.Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB)
		{
			ViewHelper.setRotation(view, ViewHelper.getRotation(view) + degrees);
		}
		else
		{
			view.setRotation(view.getRotation() + degrees);
		}
	}
	
	/**
	 * New scale is the current X scale times the ratio, clamped to 0.3 to 3.0 and applied to both
	 * axes: scale 2.5 times 1.5 gives 3.75, stored as 3.0.
	 */
	private void zoom(float value, View view)
	{
		if (android.os.Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB)
		{
			float oldScale = ViewHelper.getScaleX(view);
			float px = Math.max(0.3f, Math.min(3.0f, oldScale * value));
			ViewHelper.setScaleY(view, px);
			ViewHelper.setScaleX(view, px);
		}
		else
		{
			float oldScale = view.getScaleX();
			float px = Math.max(0.3f, Math.min(3.0f, oldScale * value));
			view.setScaleY(px);
			view.setScaleX(px);
		}
	}
	/** Determine the space between the first two fingers */
	private float spacing(MotionEvent event)
	{
			// Straight-line distance between pointers 0 and 1: fingers at (0,0) and (30,40) give
			// 50.
			float x = event.getX(0) - event.getX(1);
			float y = event.getY(0) - event.getY(1);
			return (float) Math.sqrt(x * x + y * y);
	}
	
	
	/**
	 * Renders the whole canvas, frame padding included, into a bitmap, hands it on through the
	 * application object and replaces this screen with the next editor.
	 */
	public View.OnClickListener savelistener = new View.OnClickListener() 
	{
		@Override
		public void onClick(View v)
		{
			rlCanvas.setDrawingCacheEnabled(true);
			rlCanvas.buildDrawingCache();
			
			Bitmap bit = rlCanvas.getDrawingCache();
			((Globals) getApplication()).setGlobalBitmap(bit.copy(bit.getConfig(),true));
			((Globals) getApplication()).setfromCollage(true);
			
			Intent ineditor = new Intent(ActCollage.this,ActSecondMenu.class);
			// start the new editor activity
			startActivity(ineditor);
			rlCanvas.destroyDrawingCache();
			System.gc();
			finish();
		}
			
	};
	
	/**
	 * Both lists start empty and are filled by the gradient and color adapter constructors, which
	 * onCreate runs before any click can read them.
	 */
	private List<int[]> gradientList = new ArrayList<>();
	private List<Integer> colorList = new ArrayList<>();
	/**
	 * Full-size backgrounds; each entry must sit at the same index as its thumbnail in
	 * backgroundThumbIds, because clicks map the grid position directly.
	 */
	private Integer[] backgroundImageIds = {
			R.drawable.background1,
			R.drawable.background2,
			R.drawable.background3,
			R.drawable.background4,
			R.drawable.background5,
			R.drawable.background6,
			R.drawable.background7,
			R.drawable.background8,
			R.drawable.background9,
			R.drawable.background10,
			R.drawable.background11,
			R.drawable.background12,
			R.drawable.background13,
			R.drawable.background14,
			R.drawable.background15,
			R.drawable.background16,
			R.drawable.background17,
			R.drawable.background18,
			R.drawable.background19,
			R.drawable.background20
			};
	private Integer[] backgroundThumbIds = {
			R.drawable.background1thumb,
			R.drawable.background2thumb,
			R.drawable.background3thumb,
			R.drawable.background4thumb,
			R.drawable.background5thumb,
			R.drawable.background6thumb,
			R.drawable.background7thumb,
			R.drawable.background8thumb,
			R.drawable.background9thumb,
			R.drawable.background10thumb,
			R.drawable.background11thumb,
			R.drawable.background12thumb,
			R.drawable.background13thumb,
			R.drawable.background14thumb,
			R.drawable.background15thumb,
			R.drawable.background16thumb,
			R.drawable.background17thumb,
			R.drawable.background18thumb,
			R.drawable.background19thumb,
			R.drawable.background20thumb
			};
	/**
	 * Shows the background thumbnails as 100 by 100 center-cropped cells, reusing recycled views
	 * when the grid supplies them.
	 */
	public class backgroundAdapter extends BaseAdapter {
        private Context mContext;

        public backgroundAdapter(Context c) {
            mContext = c;
        }

        public int getCount() {
            return backgroundThumbIds.length;
        }

        public Object getItem(int position) {
            return backgroundThumbIds[position];
        }

        public long getItemId(int position) {
            return 0;
        }

        // create a new ImageView for each item referenced by the Adapter
        public View getView(int position, View convertView, ViewGroup parent) {
            ImageView imageView;
            // A recycled view keeps its layout and scale settings, so only the image resource is
            // set again for it.
            if (convertView == null) {
                // if it's not recycled, initialize some attributes
                imageView = new ImageView(mContext);
                imageView.setLayoutParams(new GridView.LayoutParams(100, 100));
                imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            } else {
                imageView = (ImageView) convertView;
            }
            imageView.setImageResource(backgroundThumbIds[position]);

            return imageView;
        }
    }
	
	/**
	 * Builds the gradient presets and draws each one as a 120 by 120 swatch; each construction
	 * appends the presets again, so a second instance would repeat them.
	 */
	public class gradientAdapter extends BaseAdapter
	{
	    private Context mContext;

	    public gradientAdapter(Context c)
	    {
	        mContext = c;
	        
	    	// Each entry holds three or two ARGB colors, and that count decides which stop
	    	// positions the shader uses.
	    	gradientList.add(new int[] {0xff1E5799, 0xff207CCA ,0xff2989D8});	//0
	    	gradientList.add(new int[] {0xff0DFF00, 0xffFFFF00, 0xffFF0000});	//1
	    	gradientList.add(new int[] {0xff008000, 0xffFFFF00, 0xff008000});	//2
	    	gradientList.add(new int[] {0xffFF0000, 0xff000000});	//3
	    	gradientList.add(new int[] {0xff99DAFF, 0xff008080});	//4
	    	gradientList.add(new int[] {0xffC0C0C0, 0xffFFFFFF, 0xff808080});	//5
	    	gradientList.add(new int[] {0xffFF0000, 0xffFFFF00, 0xffFF0000});	//6
	    	gradientList.add(new int[] {0xffFFFF00, 0xff008000, 0xffFFFF00});	//7
	    	gradientList.add(new int[] {0xff133791, 0xff207AAA ,0xff2989D8});	//8
	    	gradientList.add(new int[] {0xff0DFF00, 0xff22FF00 ,0xff000000});	//9
	    	gradientList.add(new int[] {0xff008022, 0xffFFFF00, 0xff0080FF});	//10 
	    	gradientList.add(new int[] {0xffFF2020, 0xff0000DD});	//11
	    	gradientList.add(new int[] {0xff291A2F, 0xff003010});	//12
	    	gradientList.add(new int[] {0xffC9C0C9, 0xffF22FF6, 0xff808080});	//13
	    	gradientList.add(new int[] {0xffFF1234, 0xff987654});	//14
	    	gradientList.add(new int[] {0xff23DAFF, 0xff007010});	//15
	    	gradientList.add(new int[] {0xffAA0022, 0xff330000});	//16
	    	gradientList.add(new int[] {0xff45DAFF, 0xff888089});	//17
	    }
	    public int getCount() {
	        return gradientList.size();
	    }

	    public int[] getItem(int position) {
	        return gradientList.get(position);
	    }

	    public long getItemId(int position) {
	        return 0;
	    }

	    public View getView(int position, View convertView, ViewGroup parent) {
	        ImageView imageView;
	        if (convertView == null) {
	            imageView = new ImageView(mContext);
	            
	            imageView.setLayoutParams(new GridView.LayoutParams(120,120));
	        } else {
	            imageView = (ImageView) convertView;
	        }
	        
	        final int[] curArray = gradientList.get(position);
			ShapeDrawable.ShaderFactory shaderfactory = new ShapeDrawable.ShaderFactory() {
				@Override
		        	public Shader resize (
		            int width,
		            int height)
				{
					float[] pos;
					if (curArray.length == 3)
						pos = new float[] {0.15f, 0.5f, 0.85f };
					else
						pos = new float[] {0.4f, 1.0f };
			        // The gradient spans 120 px, the same as the cell height, so each swatch shows
			        // one full run of its colors.
			        Shader lg = new LinearGradient(
			                0, 0, 0, 120,
			                curArray, pos,
			                Shader.TileMode.REPEAT);
			        return lg;
		        }
			};
			
            PaintDrawable paint = new PaintDrawable();
            paint.setShape(new RectShape());
            paint.setShaderFactory(shaderfactory);

			if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
				imageView.setBackground(paint);
			else
				imageView.setBackgroundDrawable(paint);
	        
	        return imageView;
	    }
	
	}
    /**
     * Builds the flat color palette into colorList when constructed, and draws each color as a 120
     * by 120 cell.
     */
    public class colorAdapter extends BaseAdapter {
        private Context mContext;

        public colorAdapter(Context c) {
            mContext = c;
            // add red -> yellow
        	int iR = 255; // Red is fixed value
            int iB = 0;	    // Blue is fixed value
            // Each hue ramp steps by 16 and takes 16 values, such as green 0, 16 up to 240 or red
            // 255, 239 down to 15, so six ramps add 96 colors.
            for (int iG=0; iG<256; iG=iG+16) // Green will be changed from 0 to 255
            {
            	colorList.add(Color.rgb(iR,iG,iB));
            }
            // add yellow -> green
            int iG = 255; // Green is fixed value
            for (int iR2 = 255; iR2>=0; iR2=iR2-16) // Red will change from 255 to 0
            {
            	colorList.add(Color.rgb(iR2,iG,iB));
            }
            // add green -> cyan
            iG = 255; // Green is fixed value
            iR = 0; // Red is fixed value
            for (int iB2=0; iB2<=255; iB2=iB2+16) // Blue will change from 0 to 255
            {
            	colorList.add(Color.rgb(iR,iG,iB2));
            }
            // add cyan -> blue
            iB = 255; // Blue is fixed value
            iR = 0; // Red is fixed value
            for (int iG2=255; iG2>=0; iG2=iG2-16) // Green will change from 255 to 0
            {
            	colorList.add(Color.rgb(iR,iG2,iB));
            }
            // add blue -> magenta
            iB = 255; // Blue is fixed value
            iG = 0; // Green is fixed value
            for (int iR2=0; iR2<=255; iR2=iR2+16) // Red will change from 0 to 255
            {
            	colorList.add(Color.rgb(iR2,iG,iB));
            }
            // add magenta -> red
            iG = 0; // Green is fixed value
            iR = 255; // Red is fixed value
            for (int iB2=255; iB2>=0; iB2=iB2-16) // Blue will change from 255 to 0
            {
            	colorList.add(Color.rgb(iR,iG,iB2));
            }
            // add white -> black
            iR = 255; // Starting gray level
            // Steps of 11 run from 0 to 253, giving 24 grays from 255 down to 2, so the palette
            // holds 120 colors in total.
            for (int iB2=0; iB2<=255; iB2=iB2+11) // Gray level drops from 255 to 0
            {
            	colorList.add(Color.rgb(iR-iB2,iR-iB2,iR-iB2));
            }
           
        }

        public int getCount() {
            return colorList.size();
        }

        public Integer getItem(int position) {
            return colorList.get(position);
        }

        public long getItemId(int position) {
            return 0;
        }

        public View getView(int position, View convertView, ViewGroup parent) {
            ImageView imageView;
            if (convertView == null) {
                imageView = new ImageView(mContext);
                imageView.setLayoutParams(new GridView.LayoutParams(120, 120));
            } else {
                imageView = (ImageView) convertView;
            }
            
            // The cell holds no image, only a background color, so a recycled cell just gets the
            // new color.
            imageView.setBackgroundColor(colorList.get(position));
            return imageView;
        }
    }
}
