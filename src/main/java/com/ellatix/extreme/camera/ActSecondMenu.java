/*
 * Loads one picture into an editing screen and keeps the current edit in bitmap. The picture comes
 * from one of three sources, checked in order. A native-camera shot or a collage arrives through
 * the Globals shared bitmap. Otherwise a URI in the "picUri" extra is decoded downsampled, capped
 * at 960x1280 by orientation and rotated from its EXIF tag. Most tools get the bitmap through
 * Globals under request code 1, and onActivityResult reads the result back from there. Crop goes
 * through a media-store entry and the cropper library, resize works in a dialog here, and save and
 * share run in SaveAndShareAsync.
 */
package com.ellatix.extreme.camera;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.provider.MediaStore;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.ellatix.controls.Globals;
import com.ellatix.controls.bitmapHelper;
import com.ellatix.filters.ImageFilters;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.theartofdev.edmodo.cropper.CropImage;
import com.theartofdev.edmodo.cropper.CropImageView;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Method;

public class ActSecondMenu extends AppCompatActivity{
    /**
     * Set only from the intent extra, so it stays null when the picture came from the native
     * camera or a collage.
     */
    String picUri;
    /**
     * Set only on the URI path, from the decoded size before scaling and EXIF rotation; a square
     * picture counts as not portrait.
     */
    boolean isPortaraitBitmap = true;
    LinearLayout llFilters,llEffects,llAdjust,llFrame,llRotate,llResize,llCrop,llFix;
    ImageView ivPhoto;
    /**
     * bitmap is replaced by every tool and by resize and crop, while orjinalbitmap is assigned
     * once at the end of onCreate and keeps the first loaded picture for btnToggle.
     */
    Bitmap bitmap,orjinalbitmap;
    /**
     * options carries a per-picture inSampleSize during the URI decode and is reset to 0
     * afterwards.
     */
    BitmapFactory.Options options,overlayOptions;
    ImageFilters filters = new ImageFilters();
    /**
     * cropUri first names the media-store entry written by cropImage, then is overwritten with the
     * cropper's output URI in onActivityResult.
     */
    Uri imageUri,cropUri;
    ImageButton ibShare,ibSave,ibDonate;
    ToggleButton tbSee;
    SharedPreferences app_preferences;
    //ads
    private AdRequest adRequest;
    /**
     * Loaded once in onCreate and shown only when opening effects or frames, and only if loading
     * has finished by then.
     */
    private InterstitialAd mInterstitialAd;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature has to run before setContentView, which is why the window setup
        // comes first.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        setContentView(R.layout.lytsecondmenu);
        llFilters   = (LinearLayout)findViewById(R.id.llFiltersMenu);
        llEffects   = (LinearLayout)findViewById(R.id.llEffectsMenu);
        llAdjust    = (LinearLayout)findViewById(R.id.llAdjustMenu);
        llFrame     = (LinearLayout)findViewById(R.id.llFrameMenu);
        llRotate    = (LinearLayout)findViewById(R.id.llRotateMenu);
        llResize    = (LinearLayout)findViewById(R.id.llResizeMenu);
        llCrop      = (LinearLayout)findViewById(R.id.llCropMenu);
        llFix       = (LinearLayout)findViewById(R.id.llFixMenu);
        ivPhoto     = (ImageView)findViewById(R.id.ivPhoto);
        ibSave      = (ImageButton)findViewById(R.id.ibSave);
        ibShare     = (ImageButton)findViewById(R.id.ibShare);
        ibDonate    = (ImageButton)findViewById(R.id.ibDonate);
        // Save and share share one listener; SaveAndShareAsync tells them apart by the view id it
        // is given.
        ibShare.setOnClickListener(btnShare);
        ibSave.setOnClickListener(btnShare);
        ibDonate.setOnClickListener(btnDonate);

        tbSee       = (ToggleButton)findViewById(R.id.tbSee);
        //bitmap Settings
        options = new BitmapFactory.Options();
        options.inScaled = true;
        options.inJustDecodeBounds = false;
        options.inPreferredConfig = Bitmap.Config.ARGB_8888;

        //screenBitmap Factory
        overlayOptions = new BitmapFactory.Options();
        overlayOptions.inScaled = true;
        overlayOptions.inJustDecodeBounds = false;
        overlayOptions.inPreferredConfig = Bitmap.Config.ARGB_8888;

        adRequest = new AdRequest.Builder().build();
        mInterstitialAd = new InterstitialAd(this);
        mInterstitialAd.setAdUnitId("ca-app-pub-0000000000000000/0000000000");

        // The native-camera flag wins over the collage flag, and the intent extra is used only
        // when neither is set.
        if (((Globals) this.getApplication()).getfromNativeCamera()) {
            bitmap = ((Globals)this.getApplication()).getGlobalBitmap();
            ((Globals)this.getApplication()).setfromNativeCamera(false);
            // A camera shot is saved to storage right away, before any edit is made.
            bitmapHelper.saveBitmap(getBaseContext(), bitmap);
        }
        else if (((Globals) this.getApplication()).getfromCollage())
        {
            // Unlike the camera flag, the collage flag is left set here.
            bitmap = ((Globals)this.getApplication()).getGlobalBitmap();
        }
        else
        {
            Bundle b = getIntent().getExtras();
            if (b != null) {
                picUri = b.getString("picUri");
            }
            if (picUri!=null) {
                imageUri = Uri.parse(picUri);

                try {
                    InputStream inputStream = getContentResolver().openInputStream(imageUri);
                    // The bounds-only pass reads the picture size without allocating pixels. The
                    // stream is then closed and reopened because the first decode has consumed it.
                    final BitmapFactory.Options onlyBoundsOptions = new BitmapFactory.Options();
                    onlyBoundsOptions.inScaled = true;
                    onlyBoundsOptions.inDither = true;
                    onlyBoundsOptions.inJustDecodeBounds = true;
                    onlyBoundsOptions.inPreferredConfig = Bitmap.Config.ARGB_8888;
                    BitmapFactory.decodeStream(inputStream, null, onlyBoundsOptions);
                    inputStream.close();

                    // The sample size comes from the bounds just read and the 960x1280 target, so
                    // a large picture is decoded at reduced size before any exact scaling.
                    options.inSampleSize = bitmapHelper.calculateInSampleSize(onlyBoundsOptions,960,1280);
                    inputStream = getContentResolver().openInputStream(imageUri);
                    bitmap = BitmapFactory.decodeStream(inputStream, null, options);
                    // Close the second stream
                    inputStream.close();
                    // quit if decoding failed
                    if (bitmap ==  null) {
                        // The toast offset uses the image view's height, which may still be 0 this
                        // early in onCreate.
                        Toast toast = Toast.makeText(this, getResources().getString(R.string.picture_not_taken), Toast.LENGTH_SHORT);
                        toast.setGravity(Gravity.CENTER_VERTICAL | Gravity.CLIP_HORIZONTAL, 0, ivPhoto.getHeight() / 4);
                        toast.show();
                        finish();
                        return;
                    }
                    isPortaraitBitmap = (bitmap.getHeight() > bitmap.getWidth());

                    // For example, a decoded 1080x1440 portrait is wider than 960, so it is scaled
                    // toward 960x1280, while a 900x1200 one is kept as is. A square picture
                    // matches neither branch and is never scaled here.
                    if (bitmap.getHeight() > bitmap.getWidth()) {
                        if (bitmap.getWidth() > 960 || bitmap.getHeight() > 1280) {
                            bitmap = filters.scaleBitmap(bitmap, 960, 1280);
                        }
                    }
                    else
                    {
                        if (bitmap.getWidth() > bitmap.getHeight()) {
                            if (bitmap.getWidth() > 1280 || bitmap.getHeight() > 960) {
                                bitmap = filters.scaleBitmap(bitmap, 1280, 960);
                            }
                        }
                    }
                    // The sample size is cleared so options holds no value left over from this
                    // picture.
                    options.inSampleSize = 0;
                } catch (IOException e) {
                    e.printStackTrace();
                }

                //get exif
                String filename = (imageUri.toString().contains("content"))?getImagePath(imageUri):imageUri.getPath();
                try {
                    // bitmap is still null only if opening or reading the picture threw. That is
                    // told as a failed decode is, and the screen closes.
                    if (bitmap == null) {
                        Toast.makeText(this, getResources().getString(R.string.picture_not_taken), Toast.LENGTH_SHORT).show();
                        finish();
                        return;
                    }

                    ExifInterface exif = new ExifInterface(filename);

                    // A picture with no orientation tag reads as ORIENTATION_NORMAL and is left
                    // unrotated.
                    int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);

                    if (orientation == ExifInterface.ORIENTATION_ROTATE_90) {
                        bitmap = ImageFilters.rotateBitmap(bitmap, 90);
                    } else if (orientation == ExifInterface.ORIENTATION_ROTATE_180) {
                        bitmap = ImageFilters.rotateBitmap(bitmap, 180);
                    } else if (orientation == ExifInterface.ORIENTATION_ROTATE_270) {
                        bitmap = ImageFilters.rotateBitmap(bitmap, 270);
                    } else if (orientation==ExifInterface.ORIENTATION_UNDEFINED){
                        if (bitmap.getWidth()>bitmap.getHeight())
                            bitmap = ImageFilters.rotateBitmap(bitmap, 90);
                    }

                } catch (IOException | NullPointerException e) {
                    // ExifInterface throws NullPointerException for a null filename, when the media
                    // store has no file for the picture; it is then shown as decoded.
                    e.printStackTrace();
                }

                ((Globals)this.getApplication()).setGlobalBitmap(bitmap);

            }
            else
            {
                // With neither a global bitmap nor a URI there is nothing to edit, so the screen
                // closes.
                Toast toast = Toast.makeText(this, getResources().getString(R.string.picture_null), Toast.LENGTH_SHORT);
                toast.setGravity(Gravity.CENTER_VERTICAL | Gravity.CLIP_HORIZONTAL, 0, ivPhoto.getHeight() / 4);
                toast.show();
                finish();
                return;
            }
        }
        // All three sources reach this point with bitmap set.
        ivPhoto.setImageBitmap(bitmap);
        // Only the reference is kept, not a copy.
        orjinalbitmap = bitmap;
        loadIntAds();
    }
    void loadIntAds(){
        mInterstitialAd.loadAd(adRequest);
    }
    private void showInterstitial() {
        // If the ad has not loaded yet, nothing is shown and no new load is started.
        if (mInterstitialAd != null && mInterstitialAd.isLoaded()) {
            mInterstitialAd.show();
        }

    }
    /**
     * Dispatches by the id of the tapped menu layout. Each activity-based tool first stores bitmap
     * in Globals, because that is the only way the bitmap reaches the tool and comes back.
     */
    public void btnMenu(View v){

        if (v.getId()==llFilters.getId()){
            Intent intent = new Intent(this,ActFilters.class);
            ((Globals)this.getApplication()).setGlobalBitmap(bitmap);
            startActivityForResult(intent,1);
        }
        else if (v.getId()==llEffects.getId()){
            Intent intent = new Intent(this,ActEffects.class);
            ((Globals)this.getApplication()).setGlobalBitmap(bitmap);
            startActivityForResult(intent,1);
            // The interstitial is shown right after the effects screen is launched.
            showInterstitial();
        }
        else if (v.getId()==llFix.getId()){
            Intent intent = new Intent(this,ActFix.class);
            ((Globals)this.getApplication()).setGlobalBitmap(bitmap);
            startActivityForResult(intent,1);
        }
        else if (v.getId()==llRotate.getId()){
            Intent intent = new Intent(this,ActRotate.class);
            ((Globals)this.getApplication()).setGlobalBitmap(bitmap);
            startActivityForResult(intent,1);
        }
        else if (v.getId()==llCrop.getId()) {
            // start activity for crop
            cropImage();
        }
        else if (v.getId()==llAdjust.getId()) {
            Intent intent = new Intent(this, ActAdjust.class);
            ((Globals) this.getApplication()).setGlobalBitmap(bitmap);
            startActivityForResult(intent, 1);
        }
        else if(v.getId()==llResize.getId()){

            LayoutInflater layoutInflater = LayoutInflater.from(this);
            View promptView = layoutInflater.inflate(R.layout.infresize, null);
            final SeekBar sbResize = (SeekBar) promptView.findViewById(R.id.sbSize);
            final EditText etWidth = (EditText) promptView.findViewById(R.id.etWidth);
            final EditText etHeight = (EditText) promptView.findViewById(R.id.etHeight);
            sbResize.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                    // A progress of 0 is ignored, so the fields never get a zero width.
                    if (i==0)
                        return;
                    // The height keeps the aspect ratio. For example, on a 1000x750 bitmap a
                    // progress of 800 gives 800/1000*750 = 600.
                    int height = (int) (((float)i / bitmap.getWidth()) * bitmap.getHeight());
                    etHeight.setText(String.valueOf(height));
                    etWidth.setText(String.valueOf(i));
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {

                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {

                }
            });
            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
            alertDialogBuilder.setView(promptView);
            alertDialogBuilder.setTitle(getResources().getString(R.string.resize_image));
            // setup a dialog window
            alertDialogBuilder.setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener()
            {
                public void onClick(DialogInterface dialog, int id)
                {
                    dialog.cancel();
                }
            })
                    .setPositiveButton(getResources().getString(R.string.done), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            // If either field is empty, the current size is kept and the resize
                            // below redraws at the same size.
                            int width = bitmap.getWidth();
                            int height = bitmap.getHeight();
                            if (etWidth.getText().length()>0 && etHeight.getText().length()>0) {
                                width = Integer.parseInt(etWidth.getText().toString());
                                height = Integer.parseInt(etHeight.getText().toString());
                            }
                            if (width>0 && height>0) {
                                // ResizeBitmap takes height before width.
                                bitmap = filters.ResizeBitmap(bitmap, height, width);
                                ivPhoto.setImageBitmap(bitmap);
                            }
                            dialogInterface.cancel();
                        }
                    });
            // create an alert dialog
            AlertDialog alert = alertDialogBuilder.create();
            alert.show();
            // The maximum is set first so that a width above the default maximum of 100 is not
            // clamped. Setting the progress to the current width then fires onProgressChanged,
            // which fills both fields with the current size. For example, a 960-wide bitmap gets a
            // maximum of 1920.
            sbResize.setMax(bitmap.getWidth()*2);
            sbResize.setProgress(bitmap.getWidth());
        }
        else if(v.getId()==llFrame.getId()){
            Intent intent = new Intent(this, ActFrames.class);
            ((Globals) this.getApplication()).setGlobalBitmap(bitmap);
            startActivityForResult(intent, 1);
            showInterstitial();
        }
    }
    /**
     * Writes bitmap as a JPEG at quality 100 into a new media-store entry and starts the cropper
     * on it. That entry is deleted in onActivityResult once the cropper answers.
     */
    void cropImage(){
        //save first

        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.TITLE, "cropedimage.jpg");
        values.put(MediaStore.Images.Media.DESCRIPTION, getResources().getString(R.string.app_name));
        values.put(MediaStore.Images.Media.DATE_ADDED, System.currentTimeMillis() / 1000);
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
        cropUri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);

        //write the bitmap to the new entry then crop
        OutputStream outStream = null;
        try {
            outStream = getContentResolver().openOutputStream(cropUri);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, outStream);
            outStream.close();
            // The cropper starts only after the stream is closed, so it reads the complete JPEG.
            CropImage.activity(cropUri).setGuidelines(CropImageView.Guidelines.ON).start(this);
        } catch (IOException e) {
            // If writing fails the cropper is never started, so onActivityResult gets no crop
            // result.
            Toast.makeText(this,getResources().getString(R.string.cant_find_crop),Toast.LENGTH_SHORT).show();
        }

    }

    @Override
    public void onActivityResult(int requestCode, int result, Intent data)
    {
        super.onActivityResult(requestCode, result, data);
        // The crop's own media-store row, written in cropImage, goes whatever the cropper answers.
        if (requestCode==CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE && cropUri!=null)
            getContentResolver().delete(cropUri, null, null);
        // A cancelled or failed result from any tool leaves bitmap and the view unchanged.
        if(result != RESULT_OK)
        {
            return;
        }
        //filters or effects
        if (requestCode==1){
            // Every tool activity uses request code 1 and returns its edit by replacing the
            // Globals bitmap.
            bitmap = ((Globals) this.getApplication()).getGlobalBitmap();
            ivPhoto.setImageBitmap(bitmap);
        }
        else if (requestCode==CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE){
            CropImage.ActivityResult r = CropImage.getActivityResult(data);
            if (result ==RESULT_OK){
                //get image
                try {
                    // Overwriting cropUri makes the deletion below target the cropper's output
                    // file and not the media-store entry already deleted above.
                    cropUri = r.getUri();
                    bitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), cropUri);
                    ivPhoto.setImageBitmap(bitmap);

                } catch (IOException e) {
                    e.printStackTrace();
                }
            } else if (result==CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE) {
                r.getError();
            }
            //delete the temporary crop file
            if (cropUri!=null){
                // The cropped output is deleted once it has been decoded into bitmap.
                File fdelete = new File(cropUri.getPath());
                if (fdelete.exists()) {
                    fdelete.delete();
                }
            }
        }
    }
    @Override
    public void onBackPressed() {
        finish();
        super.onBackPressed();
    }
    /**
     * Switches only what the view shows. A checked toggle shows the edit and an unchecked one
     * shows orjinalbitmap; bitmap itself is untouched.
     */
    public void btnToggle(View v){
        if (tbSee.isChecked()) {
            ivPhoto.setImageBitmap(bitmap);
        }
        else
        {
            ivPhoto.setImageBitmap(orjinalbitmap);
        }
    }
    // resolves a content URI to a file path through the media store
    public String getImagePath(Uri fileUri){

        // The path is found in two queries. Column 0 of the URI's row is read and the text after
        // its last colon is kept as an id, so "image:42" gives "42". That id is then looked up in
        // the external images table for its DATA column. A null or empty first cursor returns
        // null.
        Cursor cursor = getContentResolver().query(fileUri, null, null, null, null);
        if(cursor == null)
            return  null;
        else if (cursor.getCount() <= 0) {
            cursor.close();
            return  null;
        }
        else {
            cursor.moveToFirst();
            String document_id = cursor.getString(0);
            document_id = document_id.substring(document_id.lastIndexOf(":") + 1);
            cursor.close();

            cursor = this.getContentResolver().query(
                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                    null, MediaStore.Images.Media._ID + " = ? ", new String[]{document_id}, null);
            // No row has that id when the picture is not in the media store; the path is then null.
            String path = cursor.moveToFirst() ? cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA)) : null;
            cursor.close();
            return path;
        }
    }

    /**
     * The button ids are captured on the main thread in onPreExecute. doInBackground saves the
     * picture, and onPostExecute, back on the main thread, reports the save or starts the share
     * using the file produced.
     */
    class SaveAndShareAsync extends AsyncTask<Integer, String, Integer> {
        int shareID,saveID;
        File file=null;
        @Override
        protected void onPreExecute() {
            saveID = ibSave.getId();
            shareID = ibShare.getId();
            //allow file:// URIs in the share intent on API 24+
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                try {
                    Method m = StrictMode.class.getMethod("disableDeathOnFileUriExposure");
                    m.invoke(null);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            super.onPreExecute();
        }

        @Override
        protected Integer doInBackground(Integer... integers) {
            // Only the save and share ids cause a save. The id is returned so that onPostExecute
            // knows which button started the task.
            if (integers[0]==saveID || integers[0]==shareID){
                file = bitmapHelper.saveBitmap(getBaseContext(), bitmap);
            }
            return integers[0];
        }

        @Override
        protected void onPostExecute(Integer btnID) {
            // When saveBitmap returns null, neither branch does anything, so the user gets no
            // message.
            if (btnID==ibSave.getId()){
                if (file!=null) {
                    Toast toast = Toast.makeText(ActSecondMenu.this, getResources().getString(R.string.image_saved) + " : " + file.getAbsolutePath(),  Toast.LENGTH_SHORT);
                    toast.setGravity(Gravity.CENTER_VERTICAL | Gravity.CLIP_HORIZONTAL, 0, ivPhoto.getHeight() / 4);
                    toast.show();
                }
            }
            if (btnID==ibShare.getId()){
                if (file!=null) {
                    String urlSaved = (file.getAbsolutePath().startsWith("file:")) ? "" : "file:///";
                    Uri uri = Uri.parse(urlSaved + file.getAbsolutePath());
                    Intent shareIntent = new Intent();
                    shareIntent.setAction(Intent.ACTION_SEND);
                    shareIntent.putExtra(Intent.EXTRA_TEXT, "Extreme Camera");
                    shareIntent.putExtra(Intent.EXTRA_TITLE, "Extreme Camera");
                    shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
                    shareIntent.setType("image/jpeg");
                    shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    try {
                        startActivity(Intent.createChooser(shareIntent, getResources().getString(R.string.share_image)));
                    }
                    catch (Exception e){
                        // A failure to open the chooser is only logged; the user sees nothing.
                        Log.i("Hata", "onPostExecute: " + e.getMessage());
                    }
                }
            }
        }
    }
    private View.OnClickListener btnShare = new View.OnClickListener()
    {
        // The view id is passed as the first of three parameters, and doInBackground reads only
        // that first one.
        public void onClick(View v)
        {
            //save files in background
            new SaveAndShareAsync().execute(v.getId(),null,v.getId());

        }
    };

    private View.OnClickListener btnDonate = new View.OnClickListener()
    {
        public void onClick(View v)
        {
            Intent intent = new Intent(ActSecondMenu.this, ActDonate.class);
            ActSecondMenu.this.startActivity(intent);
        }
    };
}
