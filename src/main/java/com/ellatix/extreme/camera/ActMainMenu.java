/*
 * Drives the app's start screen: it asks for camera, storage and coarse-location permissions, and
 * runs initLoads only when all four are granted. initLoads may jump straight to a camera;
 * otherwise it decodes the newest gallery image into Orjinal and keeps its content uri in
 * refreshUri. A blurred copy, cached on external storage and rebuilt every tenth run, becomes the
 * window background, and a worker thread passes Orjinal through roundimage.circleimage onto the
 * refresh button. Clicks and activity results either hand a picture uri to ActSecondMenu as the
 * "picUri" extra or open ActCamera, ActSettings or ActGallery. outputFileUri links startCamera to
 * onActivityResult and is kept in the saved state across recreation.
 */
package com.ellatix.extreme.camera;

import android.Manifest;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.support.media.ExifInterface;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.ellatix.controls.Globals;
import com.ellatix.controls.appRater;
import com.ellatix.controls.roundimage;
import com.ellatix.filters.ImageFilters;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Ana menü ekranındaki seçeneklerin kullanıcı tarafından seçilmesi
 * Kullanılan izinlerin kullanıcıdan istenmesi
 * Galeriden ya da kameradan görüntünün çekilmesi ya da seçilmesi
 * */
public class ActMainMenu extends AppCompatActivity {
    SharedPreferences app_preferences;		//Shared preferences keeps app data
    SharedPreferences.Editor editor;		//editor for shared preferences
    ImageButton ibCamera;					//camera image button
    ImageButton ibGalery;					//galery image button
    ImageButton ibCollage;					//collage image button
    ImageButton ibSettings;					//app settings button
    ImageButton ibRefresh;					//last image button
    RelativeLayout rlMainWindow;			//root layout of the activity
    /**
     * Filled by getfirstBitmap, then replaced in turn by the scaled version and by the rounded
     * version the BackgroundTask worker assigns off the UI thread.
     */
    Bitmap Orjinal = null;					//original bitmap
    /**
     * Stays null unless readStarterBitmap succeeds; initLoads then blurs Orjinal into it and
     * caches the result on storage.
     */
    Bitmap blured = null;					//blured or starter bitmap
    ImageFilters filters = new ImageFilters();//filterate bitmap

    boolean isCameraExist = false;			//does Android device have a camera hardware?
    Uri refreshUri = null;					//last image uri
    Uri outputFileUri;						//image uri if we take a photo
    boolean cameraAtStartup = false;		//mark if user wants to start app with camera
    /**
     * Read from the app_camera preference, default true, on each startCamera call; true opens
     * ActCamera instead of an external capture app.
     */
    boolean useAppCamera = false;

    private InterstitialAd mInterstitialAd;//google ads intersitialAd


    /**
     * Shares the value 1 with SELECT_PICTURE without clashing, since permission answers arrive in
     * onRequestPermissionsResult and picker answers in onActivityResult.
     */
    private final int REQUEST_CODE_ASK_PERMISSIONS = 1;
    final int SELECT_PICTURE = 1;			//code for picture selection from galery
    final int TAKE_PICTURE = 2;				//code for picture selection from camera

    /**
     * One listener serves all five buttons, matched by view id, and each branch returns so only
     * one action runs. Camera, refresh and settings reset the Globals from-collage flag here; a
     * gallery pick gets it reset in onActivityResult, and collage leaves it as it is.
     */
    private View.OnClickListener btnButtons = new View.OnClickListener() {
        public void onClick(final View v) {
            if (v.getId() == ibGalery.getId()) {							//open galery
                Intent photoPickerIntent;
                photoPickerIntent = new Intent(Intent.ACTION_PICK, android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                // The chooser wraps the pick intent; the chosen image comes back in
                // onActivityResult under SELECT_PICTURE.
                startActivityForResult(Intent.createChooser(photoPickerIntent, getResources().getString(R.string.select_picture)), SELECT_PICTURE);
                return;
            }

            if (v.getId() == ibCamera.getId()) {							//open camera
                ((Globals)getApplication()).setfromCollage(false);
                startCamera();
                return;
            }

            if (v.getId() == ibRefresh.getId()) {							//open last image
                // refreshUri is set only when getfirstBitmap found a gallery row, so a tap before
                // loading, or with an empty gallery, does nothing.
                if (refreshUri == null)
                    return;
                ((Globals)getApplication()).setfromCollage(false);
                Intent intent = new Intent(ActMainMenu.this, ActSecondMenu.class);
                intent.putExtra("picUri", refreshUri.toString());
                startActivity(intent);
                return;
            }

            if (v.getId() == ibSettings.getId()) {							//open settings activity
                ((Globals)getApplication()).setfromCollage(false);
                Intent intent = new Intent(ActMainMenu.this, ActSettings.class);
                startActivity(intent);
                return;
            }

            if (v.getId() == ibCollage.getId()) {							//open collage activity
                Intent intent = new Intent(ActMainMenu.this, ActGallery.class);
                startActivity(intent);
            }
        }
    };

    /**
     * Order matters: window features must be requested before setContentView, and the buttons and
     * rlMainWindow must be found before requestUserPermissions, because it may call initLoads at
     * once and that uses them. app_preferences is also read first because startCamera relies on
     * it.
     */
    @Override
    protected void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        // A capture app's row survives a recreation while that app is in front.
        if (icicle != null)
            outputFileUri = icicle.getParcelable("outputFileUri");
        app_preferences = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
        cameraAtStartup = app_preferences.getBoolean("camera_startup", false);		//open app with camera?

        requestWindowFeature(Window.FEATURE_NO_TITLE);								//no title bar
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        setContentView(R.layout.lytmainmenu);										//set content view

        ibCamera = (ImageButton) findViewById(R.id.ibCamera);
        ibGalery = (ImageButton) findViewById(R.id.ibGalery);
        ibCollage = (ImageButton) findViewById(R.id.ibCollage);
        ibRefresh = (ImageButton) findViewById(R.id.ibRefresh);
        ibSettings = (ImageButton) findViewById(R.id.ibSettings);
        rlMainWindow = (RelativeLayout) findViewById(R.id.rlMainWindow);

        ibCamera.setOnClickListener(btnButtons);
        ibGalery.setOnClickListener(btnButtons);
        ibCollage.setOnClickListener(btnButtons);
        ibRefresh.setOnClickListener(btnButtons);
        ibSettings.setOnClickListener(btnButtons);

        requestUserPermissions();

        //google ads initialization and invoking
        mInterstitialAd = new InterstitialAd(this);
        mInterstitialAd.setAdUnitId(getString(R.string.intersitial_ad_unit_id));

        AdRequest adRequest = new AdRequest.Builder().build();
        // The ad loads asynchronously; showInterstitial shows it only once isLoaded is true.
        mInterstitialAd.loadAd(adRequest);

    }

    /**
     * Runs once all permissions are held, either directly from requestUserPermissions or from
     * onRequestPermissionsResult. With camera_startup on and a launch intent carrying no extras,
     * it tries the camera first and, on success, skips the rest, so no background is set and
     * refreshUri stays null.
     */
    void initLoads() {
        if (cameraAtStartup) { 					//if cameraAtStartup is true, we start camera at startup
            if (getIntent().getExtras() == null) {
                // With no camera or no capture app, startCamera returns false and loading goes on.
                ((Globals)getApplication()).setfromCollage(false);
                if (startCamera())
                    return;
            }
        }

        app_preferences = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
        editor = app_preferences.edit();
        // Counter trace: stored values run 1 to 9; the run that computes 10 stores 0 and leaves
        // blured null, forcing a fresh blur, and the next run computes 1 again. A missing key
        // counts as 0.
        long starter_usage = app_preferences.getLong("starter_usage", 0) + 1;	//increase usage time
        if (starter_usage < 10){				//reuse saved starter, regenerate it every 10th run
            blured = readStarterBitmap();
        }
        else
            starter_usage = 0;

        editor.putLong("starter_usage", starter_usage);
        // commit writes synchronously, so the counter is stored before the slower image work
        // starts.
        editor.commit();


        getfirstBitmap();									//get last image

        // The bundled fallback image is not passed through scaleBitmap; only a gallery image is.
        if (Orjinal == null)//if we couldn't, get first image from resource folder
            Orjinal = BitmapFactory.decodeResource(getResources(), R.mipmap.texture25);
        else
            Orjinal = filters.scaleBitmap(Orjinal, 640, 480);

        if (blured == null) {   //if we couldn't read starter file, blur image
            // The blur is taken from Orjinal before BackgroundTask reworks it, and saving it lets
            // later runs reuse the file until the counter reaches 10.
            blured = filters.fastblur(Orjinal, 60);
            saveStarterBitmap(blured);
        }
        BitmapDrawable ob = new BitmapDrawable(null, blured);
        // setBackground exists from API 16; older versions use the deprecated
        // setBackgroundDrawable.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN)
            rlMainWindow.setBackgroundDrawable(ob);
        else
            rlMainWindow.setBackground(ob);

        // Rounding runs off the UI thread; the result reaches the view through setImage.
        new BackgroundTask().execute((Void) null);
    }
    /**
     * Keeps the uri of the row inserted by startCamera, so onActivityResult can still open it if
     * the activity was recreated while the capture app was in front.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable("outputFileUri", outputFileUri);
    }

    /*
        Request user permissions
     */
    void requestUserPermissions() {
        // All four permissions must already be granted for initLoads to run here; otherwise all
        // four are requested together, even ones already held.
        boolean cameraPermission = ContextCompat.checkSelfPermission(this,
                Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED;
        boolean readExteralStoragePermission = ContextCompat.checkSelfPermission(this,
                Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
        boolean writeExteralStoragePermission = ContextCompat.checkSelfPermission(this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
        boolean coarseLocationAccessPermission = ContextCompat.checkSelfPermission(this,
                Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED;
        if (cameraPermission && readExteralStoragePermission
                && writeExteralStoragePermission && coarseLocationAccessPermission) {
            initLoads();
        } else {
            // Whether the explanation dialog appears depends on the camera permission alone. Its
            // cancel button requests nothing, leaving the screen unloaded until onCreate runs
            // again.
            if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                    Manifest.permission.CAMERA)) {
                showMessageOKCancel(getResources().getString(R.string.need_permissions),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                ActivityCompat.requestPermissions(ActMainMenu.this,
                                        new String[] {Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE,
                                                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.ACCESS_COARSE_LOCATION},
                                        REQUEST_CODE_ASK_PERMISSIONS);
                            }
                        });
            }
            else {
                ActivityCompat.requestPermissions(this,
                        new String[] {Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE,
                                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.ACCESS_COARSE_LOCATION},
                        REQUEST_CODE_ASK_PERMISSIONS);
            }
        }
    }

    /**
     * Cancel has a null listener, so it only dismisses the dialog.
     */
    private void showMessageOKCancel(String message, DialogInterface.OnClickListener okListener) {
        new AlertDialog.Builder(ActMainMenu.this)
                .setMessage(message)
                .setPositiveButton(getResources().getString(R.string.yes), okListener)
                .setNegativeButton(getResources().getString(R.string.cancel), null)
                .create()
                .show();
    }

    /**
     * An empty grantResults, which the platform gives when the request is interrupted, counts as
     * not granted.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        switch (requestCode) {
            case REQUEST_CODE_ASK_PERMISSIONS:
                // Every requested permission must be granted, as requestUserPermissions asks at
                // start-up: loading reads the storage.
                boolean granted = grantResults.length > 0;
                // &= keeps granted false once any result is denied; results GRANTED, DENIED,
                // GRANTED, GRANTED end false.
                for (int result : grantResults)
                    granted &= result == PackageManager.PERMISSION_GRANTED;
                if (granted) {
                    // If a permission is denied, initLoads never runs and the screen keeps its
                    // layout background with no thumbnail.
                    initLoads();
                }
                break;
            default:
                // Request codes not issued by this activity are left to the superclass.
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    /*
        Save starter bitmap
     */
    private void saveStarterBitmap(Bitmap b) {
        // readStarterBitmap builds the same path, so a change to one must be made in the other.
        // Before API 8 the path is built from the media store content uri string; from API 8 on it
        // sits in the public Pictures directory.
        String path;
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.FROYO)
            path = MediaStore.Images.Media.EXTERNAL_CONTENT_URI + "/Extreme Camera/starter.ext";
        else
            path = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES) + "/Extreme Camera/starter.ext";

        File file = new File(path);
        // mkdirs creates the Extreme Camera folder on first use; its result is ignored, and a
        // failure shows up as an exception from the write below.
        file.getParentFile().mkdirs();
        // Deleting first means a failed write cannot leave the previous starter image in place.
        if (file.exists())
            file.delete();

        try (FileOutputStream out = new FileOutputStream(file)) {
            // Written as JPEG at quality 80 whatever the file's extension; decodeFile detects the
            // format from the content.
            b.compress(Bitmap.CompressFormat.JPEG, 80, out);
            out.flush();
        } catch (Exception e) {
            // Errors are only printed; the caller keeps using its in-memory blur.
            e.printStackTrace();
        }
    }

    /*
    Read starter bitmap
	*/
    private Bitmap readStarterBitmap() {
        Bitmap src;
        String path;
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.FROYO)
            path = MediaStore.Images.Media.EXTERNAL_CONTENT_URI + "/Extreme Camera/starter.ext";
        else
            path = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES) + "/Extreme Camera/starter.ext";

        // decodeFile returns null when the file is missing or unreadable, and initLoads then
        // regenerates the blur.
        src = BitmapFactory.decodeFile(path);
        if (src != null) {
            try {
                // EXIF rotations 90, 180 and 270 are undone by rotating by the same angle; with no
                // orientation tag the NORMAL default leaves the bitmap as is.
                ExifInterface exif = new ExifInterface(path);
                int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
                if (orientation == ExifInterface.ORIENTATION_ROTATE_90)
                    src = ImageFilters.rotateBitmap(src, 90);
                else if (orientation == ExifInterface.ORIENTATION_ROTATE_180)
                    src = ImageFilters.rotateBitmap(src, 180);
                else if (orientation == ExifInterface.ORIENTATION_ROTATE_270)
                    src = ImageFilters.rotateBitmap(src, 270);
                else if (orientation == ExifInterface.ORIENTATION_UNDEFINED) { //set portrait
                    // Only an explicit UNDEFINED tag reaches this branch, because a missing tag
                    // reads as NORMAL; a landscape bitmap such as 640x480 is turned into 480x640.
                    if (src.getWidth() > src.getHeight())
                        src = ImageFilters.rotateBitmap(src, 90);
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return src;
    }

    /*
    open default or app camera
    @return returns true if camera successfully opened, false otherwise
    */
    boolean startCamera() {
        // Three outcomes: no camera feature gives a toast and false; the app_camera preference
        // starts ActCamera without waiting for a result; otherwise an external capture app gets a
        // new media store row to write into.
        isCameraExist = checkCameraHardware(this);
        if (isCameraExist == false) {
            Toast toast = Toast.makeText(this, getResources().getString(R.string.there_is_nocamera), Toast.LENGTH_SHORT);
            // Centred vertically, then moved 200 pixels down by the y offset.
            toast.setGravity(Gravity.CENTER_VERTICAL | Gravity.CLIP_HORIZONTAL, 0, 200);
            toast.show();
            return false;
        }

        useAppCamera = app_preferences.getBoolean("app_camera", true);    //open app camera or default camera
        if (useAppCamera) {
            Intent intent = new Intent(this, ActCamera.class);
            startActivity(intent);
            return true;
        }

        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // resolveActivity is null when no installed app handles image capture; then nothing is
        // inserted and false is returned.
        if (takePictureIntent.resolveActivity(getPackageManager()) != null) {
            app_preferences = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
            boolean png = app_preferences.getBoolean("is_png", false);
            // The title is the local time as yyyyMMdd_HHmmss plus .png when is_png is on, else
            // .jpg; the MIME type follows the same choice.
            String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
            String imageFileName = timeStamp + (png ? ".png" : ".jpg");

            ContentValues values = new ContentValues();
            values.put(MediaStore.Images.Media.TITLE, imageFileName);
            values.put(MediaStore.Images.Media.DESCRIPTION, getResources().getString(R.string.app_name));
            // DATE_ADDED is in seconds, as the media store keeps it.
            values.put(MediaStore.Images.Media.DATE_ADDED, System.currentTimeMillis() / 1000);
            values.put(MediaStore.Images.Media.MIME_TYPE, (png ? "image/png" : "image/jpeg"));

            // The inserted row's content uri is both given to the capture app as EXTRA_OUTPUT and
            // kept in outputFileUri for the TAKE_PICTURE result.
            outputFileUri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, outputFileUri);

            startActivityForResult(takePictureIntent, TAKE_PICTURE);
            return true;
        }
        // No activity can handle ACTION_IMAGE_CAPTURE.
        return false;
    }

    /*
    Opens the selected picture or taken photo
    */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent imageReturnedIntent) {
        ((Globals) getApplication()).setfromCollage(false);

        // Any result other than RESULT_OK, such as a cancelled pick or capture, opens nothing; the
        // from-collage flag is still reset above.
        if (resultCode == RESULT_OK) {
            // A gallery pick carries its uri in the returned intent's data; only this path tries
            // to show the interstitial, right after ActSecondMenu is started.
            if (requestCode == SELECT_PICTURE && imageReturnedIntent != null) {
                Uri selectedImageUri = imageReturnedIntent.getData();
                Intent intent = new Intent(ActMainMenu.this, ActSecondMenu.class);
                intent.putExtra("picUri", selectedImageUri.toString());
                startActivity(intent);
                showInterstitial();
            }
            else if (requestCode == TAKE_PICTURE) {
                // The capture app's returned intent is not read; the picture is found through
                // outputFileUri, set in startCamera or restored in onCreate after a recreation.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO)
                    MediaScannerConnection.scanFile(this, new String[]{outputFileUri.getPath()}, new String[]{"image/png"}, null);
                Intent intent = new Intent(ActMainMenu.this, ActSecondMenu.class);
                intent.putExtra("picUri", outputFileUri.toString());
                startActivity(intent);
            }
        }
        super.onActivityResult(requestCode, resultCode, imageReturnedIntent);
    }

    //Intersitial ads
    private void showInterstitial() {
        // Does nothing while the ad is still loading or if it failed to load.
        if (mInterstitialAd != null && mInterstitialAd.isLoaded()) {
            mInterstitialAd.show();
        }
    }

    /*
    Load the latest gallery image into Orjinal and remember its uri
     */
    void getfirstBitmap() {
        // Takes the first row of external images ordered by DATE_TAKEN, newest first, decodes its
        // file from the DATA path in two passes, and fills Orjinal and refreshUri. On a null or
        // empty cursor both are left untouched and initLoads falls back to the bundled image.
        String[] projection = {MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA,
                MediaStore.Images.Media.BUCKET_DISPLAY_NAME, MediaStore.Images.Media.DATE_TAKEN, MediaStore.Images.Media.MIME_TYPE};
        String sOrder = MediaStore.Images.Media.DATE_TAKEN + " DESC";
        Cursor cur = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection, null, null, sOrder);
        if (cur == null)
            return;
        if (cur.getCount() == 0) {
            cur.close();
            return;
        }
        cur.moveToFirst();
        BitmapFactory.Options bfOptions = new BitmapFactory.Options();
        // A 32 KB scratch buffer for the decoder.
        bfOptions.inTempStorage = new byte[32 * 1024];

        // The first pass only reads the size into outWidth and outHeight, without allocating
        // pixels.
        bfOptions.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(cur.getString(cur.getColumnIndex(projection[1])), bfOptions);
        int imageWidth = bfOptions.outWidth;
        int imageHeight = bfOptions.outHeight;

        // The division is on ints before the float store, so values are whole: 4000x3000 gives 11
        // and sample size 6, 2560x1600 gives 4 and sample size 4, 2048x1536 gives 3 and sample
        // size 2, 1600x1200 gives 1 and sample size 2, and anything under 1,024,000 pixels gives 0
        // and decodes at full size.
        float megaPixel = imageWidth * imageHeight / 1024000;
        bfOptions.inJustDecodeBounds = false;
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP)
            bfOptions.inPurgeable = true;

        if (megaPixel > 4)
            bfOptions.inSampleSize = 6;
        else if (megaPixel > 3)
            bfOptions.inSampleSize = 4;
        else if ((megaPixel >= 1) & (megaPixel <= 3))
            bfOptions.inSampleSize = 2;

        // The second pass decodes the same path with the chosen sample size; if it cannot decode,
        // Orjinal is null and the EXIF step is skipped.
        Orjinal = BitmapFactory.decodeFile(cur.getString(cur.getColumnIndex(projection[1])), bfOptions);

        String id = cur.getString(cur.getColumnIndex(MediaStore.Images.Media._ID));
        // refreshUri is set from the row id even when decoding failed, so the refresh button can
        // still open that image.
        refreshUri = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, id);

        int current = cur.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);

        try {
            if (Orjinal != null) {
                // Same orientation rules as readStarterBitmap, read from the file on disk rather
                // than the decoded bitmap.
                ExifInterface exif = new ExifInterface(cur.getString(current));
                int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
                if (orientation == ExifInterface.ORIENTATION_ROTATE_90)
                    Orjinal = ImageFilters.rotateBitmap(Orjinal, 90);
                else if (orientation == ExifInterface.ORIENTATION_ROTATE_180)
                    Orjinal = ImageFilters.rotateBitmap(Orjinal, 180);
                else if (orientation == ExifInterface.ORIENTATION_ROTATE_270)
                    Orjinal = ImageFilters.rotateBitmap(Orjinal, 270);
                else if (orientation == ExifInterface.ORIENTATION_UNDEFINED) { //set portrait
                    if (Orjinal.getWidth() > Orjinal.getHeight())
                        Orjinal = ImageFilters.rotateBitmap(Orjinal, 90);
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        cur.close();
    }
    /*
    check whether android device has a camera hardware or not
    @return true if device has camera hardware, otherwise false
    */
    private boolean checkCameraHardware(Context context) {
        // FEATURE_CAMERA stands for a camera facing away from the screen, so a device with only a
        // front camera reports false here.
        if (context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA))	// this device has a camera
            return true;
        else																				// no camera on this device
            return false;
    }

    /**
     * Set by the first back press and cleared by a posted task 2000 ms later; a second press
     * inside that window reaches the exit branch.
     */
    boolean doubleBackToExitPressedOnce = false;
    /*
    When back button pressed, this event occurs.
     */
    @Override
    public void onBackPressed() {
        if (doubleBackToExitPressedOnce) {
            // The activity finishes only when appRater.app_launched returns 0; any other value
            // keeps it open, and the flag stays set until the delayed reset.
            if (appRater.app_launched(this) == 0) {
                showInterstitial();
                finish();
            }
            return;
        }
        this.doubleBackToExitPressedOnce = true;
        Toast.makeText(this, getResources().getString(R.string.doubleback), Toast.LENGTH_SHORT).show();

        // The Handler binds to the looper of the UI thread that handles the back press, so the
        // reset runs there.
        new Handler().postDelayed(new Runnable() {

            @Override
            public void run() {
                doubleBackToExitPressedOnce = false;
            }
        }, 2000);
    }

    /**
     * Passes Orjinal through roundimage.circleimage on the worker thread and posts the result to
     * ibRefresh; the empty hooks below add nothing to AsyncTask's defaults.
     */
    public class BackgroundTask extends AsyncTask<Void, Bitmap, Void> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }
        @Override
        protected Void doInBackground(Void... params) {
            // initLoads has finished with Orjinal before starting this task.
            if (Orjinal != null)
                Orjinal = roundimage.circleimage(Orjinal, 10, true);
            setImage(Orjinal);
            // Requests a collection after the bitmap swap; the runtime may ignore it.
            System.gc();
            return null;
        }

        /**
         * runOnUiThread is needed because views may only be touched on the UI thread; a null
         * bitmap leaves the button's background unchanged.
         */
        protected synchronized void setImage(final Bitmap bitmap) {
            runOnUiThread(new Runnable() {
                public void run() {
                    if (bitmap == null)
                        return;
                    BitmapDrawable ob = new BitmapDrawable(null, bitmap);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
                        ibRefresh.setBackground(ob);
                    else
                        ibRefresh.setBackgroundDrawable(ob);
                }
            });
        }

        @Override
        protected void onPostExecute(Void param) {
            super.onPostExecute(param);
        }
        @Override
        protected void onProgressUpdate(Bitmap... values) {
            super.onProgressUpdate(values);
        }
        @Override
        protected void onCancelled(Void param) {

        }
    }
}
