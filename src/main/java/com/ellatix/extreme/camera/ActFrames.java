/*
 * Lets the user pick one of thirteen frames for the shared picture and hands the framed result
 * back. onCreate takes the bitmap from the application's Globals, shrinks large ones, reads a
 * frame id from each button's tag and starts BackgroundTask, which draws every frame on a small
 * gray tile for the button previews. btnFrame applies the clicked frame to the working bitmap and
 * keeps the result in lastfilteredbitmap. btnToggle either flips the view between that result and
 * the unframed bitmap, or stores the result back in Globals and finishes with RESULT_OK. Once a
 * frame has been picked, Back asks whether to keep the changes.
 */
package com.ellatix.extreme.camera;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.ellatix.controls.Globals;
import com.ellatix.controls.LabeledImageButton;
import com.ellatix.filters.ImageFilters;
import com.ellatix.filters.applyFrame;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

public class ActFrames extends AppCompatActivity {
    /**
     * Working picture, possibly scaled down in onCreate; btnFrame applies frames to this and never
     * to the last framed result.
     */
    Bitmap bitmap;
    Bitmap filtered;
    /**
     * Gray 60x70 tile that BackgroundTask frames once per button to make the previews.
     */
    Bitmap effectico;
    /**
     * Most recent framed result, or the unframed working bitmap until a frame is picked; the OK
     * button commits whatever this holds.
     */
    Bitmap lastfilteredbitmap;
    applyFrame frameApplier;
    ImageView iwPhoto;
    LabeledImageButton btnE1,btnE2,btnE3,btnE4,btnE5,btnE6,btnE7,btnE8,btnE9,btnE10,
            btnE11,btnE12,btnE13;
    ImageButton ibOk;
    ToggleButton tbSee;
    /**
     * Frame ids parsed from the thirteen buttons' tags in onCreate and passed to applyFrames for
     * the previews.
     */
    int button1,button2,button3,button4,button5,button6,button7,button8,button9,
            button10,button11,button12,button13;
    int curEffect = -1;

    ImageFilters filters = new ImageFilters();

    private AdView mAdView;

    boolean isPortaraitBitmap = true;
    /**
     * Set by btnFrame and read by onBackPressed to decide whether to ask before leaving.
     */
    boolean bitmapChanged = false;
    /**
     * The bitmap exactly as taken from Globals, before any scaling.
     */
    Bitmap orjinalbitmap;

    @Override
    public void onBackPressed() {
        if(bitmapChanged){
            AlertDialog.Builder  builder = new AlertDialog.Builder(this);
            builder.setIcon(android.R.drawable.ic_dialog_alert);
            builder.setTitle(getResources().getString(R.string.app_name));
            builder.setMessage(getResources().getString(R.string.apply_changes));
            // Yes runs the OK button's click handling as if the user had tapped it.
            builder.setPositiveButton(
                    getResources().getString(R.string.yes),
                    new DialogInterface.OnClickListener() {

                        public void onClick(DialogInterface dialog, int which) {
                            ibOk.performClick();
                        }
                    }
            );
            // No leaves without calling setGlobalBitmap.
            builder.setNegativeButton(
                    getResources().getString(R.string.no),
                    new DialogInterface.OnClickListener() {

                        public void onClick(DialogInterface dialog, int which) {
                            finish();
                        }
                    }
            );
            builder.show();
        }
        else{
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Full-screen and keep-screen-on flags are set before setContentView.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.lytframes);

        iwPhoto = findViewById(R.id.iwPhoto);
        ibOk = findViewById(R.id.ibOk);
        tbSee = findViewById(R.id.tbSee);

        bitmap = ((Globals) getApplication()).getGlobalBitmap();
        orjinalbitmap = bitmap;

        // With no shared picture there is nothing to frame, so a message is shown and the activity
        // ends; the return keeps the rest of onCreate from using the null bitmap.
        if(bitmap == null){
            Toast toast = Toast.makeText(
                    ActFrames.this,
                    getResources().getString(R.string.picture_null),
                    Toast.LENGTH_SHORT);
            toast.setGravity(Gravity.CENTER_VERTICAL | Gravity.CLIP_HORIZONTAL, 0, iwPhoto.getHeight() / 4);
            toast.show();

            finish();
            return;
        }

        //REDUCE TO 800X600 IF BITMAP SIZE IS BIGGER TO AVOID OUT OF MEMORY ERROR
        int bw = bitmap.getWidth();
        int bh = bitmap.getHeight();
        isPortaraitBitmap = bh > bw;
        // Example: a 1600x1200 landscape photo has bw > 800, so scaleBitmap(bitmap, 800, 600) is
        // called, while a 600x800 portrait photo passes neither size test and is kept. Square
        // bitmaps match neither branch and are never scaled.
        if(bw > bh){
            //landscape
            if(bw > 800 || bh > 600){
                bitmap = filters.scaleBitmap(bitmap, 800, 600);
            }
        }
        else if(bh > bw){
            //portrait
            if(bw > 600 || bh > 800){
                bitmap = filters.scaleBitmap(bitmap, 600, 800);
            }
        }

        // Until a frame is picked, the toggle and the OK button both work with the unframed
        // working bitmap.
        lastfilteredbitmap = bitmap;
        iwPhoto.setImageBitmap(bitmap);

        btnE1 = findViewById(R.id.btnF1);
        btnE2 = findViewById(R.id.btnF2);
        btnE3 = findViewById(R.id.btnF3);
        btnE4 = findViewById(R.id.btnF4);
        btnE5 = findViewById(R.id.btnF5);
        btnE6 = findViewById(R.id.btnF6);
        btnE7 = findViewById(R.id.btnF7);
        btnE8 = findViewById(R.id.btnF8);
        btnE9 = findViewById(R.id.btnF9);
        btnE10 = findViewById(R.id.btnF10);
        btnE11 = findViewById(R.id.btnF11);
        btnE12 = findViewById(R.id.btnF12);
        btnE13 = findViewById(R.id.btnF13);

        // The first button starts highlighted, matching how btnFrame treats curEffect of -1.
        btnE1.setBackgroundResource(R.drawable.focused);

        // frame ids come from the buttons' tags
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
        button11 = Integer.parseInt(btnE11.getTag().toString());
        button12 = Integer.parseInt(btnE12.getTag().toString());
        button13 = Integer.parseInt(btnE13.getTag().toString());

        //ADMOB
        mAdView = findViewById(R.id.ad_view);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);

        // btnFrame's applier exists from the start; the previews are built with one of their own
        frameApplier = new applyFrame(this);
        // Previews are built off the UI thread; the task reads bitmap's config, so it starts only
        // after the null check above has passed.
        new BackgroundTask().execute();
    }

    /**
     * Builds the thirteen button previews in the background and posts each one to the UI thread as
     * soon as it is drawn; the pre-execute, progress, post-execute and cancel hooks add nothing.
     */
    public class BackgroundTask extends AsyncTask<Void, Bitmap, Void> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

        }

        @Override
        protected Void doInBackground(Void... voids) {
            // The tile takes the working bitmap's config, so previews are drawn in the same pixel
            // configuration as the real frames.
            effectico = Bitmap.createBitmap(60, 70, bitmap.getConfig());
            effectico.eraseColor( Color.GRAY );

            // An applier of this task's own, so a frame picked meanwhile does not share its result.
            applyFrame frameApplier = new applyFrame(ActFrames.this);
            // Each call's result is read from filtered right after it, before the next applyFrames
            // call runs on the same applier.
            frameApplier.applyFrames(effectico, button1);
            setImage(btnE1, frameApplier.filtered);
            frameApplier.applyFrames(effectico, button2);
            setImage(btnE2, frameApplier.filtered);
            frameApplier.applyFrames(effectico, button3);
            setImage(btnE3, frameApplier.filtered);
            frameApplier.applyFrames(effectico, button4);
            setImage(btnE4, frameApplier.filtered);
            frameApplier.applyFrames(effectico, button5);
            setImage(btnE5, frameApplier.filtered);
            frameApplier.applyFrames(effectico, button6);
            setImage(btnE6, frameApplier.filtered);
            frameApplier.applyFrames(effectico, button7);
            setImage(btnE7, frameApplier.filtered);
            frameApplier.applyFrames(effectico, button8);
            setImage(btnE8, frameApplier.filtered);
            frameApplier.applyFrames(effectico, button9);
            setImage(btnE9, frameApplier.filtered);
            frameApplier.applyFrames(effectico, button10);
            setImage(btnE10, frameApplier.filtered);
            frameApplier.applyFrames(effectico, button11);
            setImage(btnE11, frameApplier.filtered);
            frameApplier.applyFrames(effectico, button12);
            setImage(btnE12, frameApplier.filtered);
            frameApplier.applyFrames(effectico, button13);
            setImage(btnE13, frameApplier.filtered);

            return null;
        }

        /**
         * Button views may only be changed on the UI thread, so the image update is posted there
         * with runOnUiThread.
         */
        protected synchronized void setImage(final LabeledImageButton ib, final Bitmap bitmap){
            runOnUiThread(new Runnable() {
                public void run() {
                    ib.setImage(bitmap);
                }
            });
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
        }

        @Override
        protected void onProgressUpdate(Bitmap... values) {
            super.onProgressUpdate(values);
        }

        @Override
        protected void onCancelled(Void aVoid) {

        }
    }

    /**
     * Handles both the compare toggle and the OK button, told apart by view id.
     */
    public void btnToggle(View view){
        if(view.getId() == tbSee.getId()){
            // Checked shows the framed result; unchecked shows the working bitmap without a frame.
            if(tbSee.isChecked())
                filtered = lastfilteredbitmap;
            else
                filtered = bitmap;

            iwPhoto.setImageBitmap(filtered);
        }
        else if(view.getId() == ibOk.getId()){
            // Commits the latest frame; if none was picked, this is the unframed, possibly scaled,
            // bitmap.
            bitmap = lastfilteredbitmap;

            ((Globals) getApplication()).setGlobalBitmap(bitmap);
            Intent intent = new Intent();
            // The caller gets RESULT_OK with a "result" extra of "ok".
            intent.putExtra("result", "ok");
            setResult(Activity.RESULT_OK, intent);

            System.gc();
            finish();
        }

    }

    public void btnFrame(View view){
        // Clicking the frame that is already selected does nothing, so it is not applied again.
        if(curEffect == view.getId())
            return;

        bitmapChanged = true;

        // curEffect holds the selected button's view id, or -1 before any frame is picked, when
        // the first button shows as selected.
        if(curEffect > -1){
            // The previously selected button is found by its stored view id and reset to the plain
            // background.
            LabeledImageButton current = (LabeledImageButton)findViewById(curEffect);
            current.setBackgroundResource(R.drawable.enabled);
        }
        else
            btnE1.setBackgroundResource(R.drawable.enabled);
        curEffect = view.getId();
        LabeledImageButton clicked = (LabeledImageButton)findViewById(curEffect);
        clicked.setBackgroundResource(R.drawable.focused);


        // The frame id comes from the clicked view's tag, as with the previews, and is applied to
        // the working bitmap each time. Frames therefore replace each other instead of stacking:
        // picking frame A and then frame B shows only B.
        frameApplier.applyFrames(bitmap, Integer.parseInt(view.getTag().toString()));
        lastfilteredbitmap = frameApplier.filtered;
        iwPhoto.setImageBitmap(lastfilteredbitmap);
    }
}
