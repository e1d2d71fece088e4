/*
 * Shows the picture held in Globals and lets the user turn it by quarter turns and compare the
 * turned picture with the one received. On OK it stores the turned picture back in Globals and
 * returns RESULT_OK with a result extra of ok. Leaving any other way stores nothing, and with no
 * result set the caller gets RESULT_CANCELED. If Globals holds no picture, the screen shows a
 * message and closes at once.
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
import android.widget.Toast;
import android.widget.ToggleButton;

import com.ellatix.controls.Globals;
import com.ellatix.filters.ImageFilters;

/**
 * Turns the shared Globals bitmap by quarter turns. The turned picture is written back only
 * through the OK button.
 */
public class ActRotate extends AppCompatActivity {
    /**
     * The turned picture; each turn replaces it with a new bitmap built from it.
     */
    Bitmap bitmap;
    Bitmap orjinalbitmap;
    ImageView iwPhoto;
    ImageButton ibOk;
    ToggleButton tbSee;

    /**
     * Set by the first turn and never cleared, so back asks even after turns that add up to a full
     * circle.
     */
    boolean bitmapChanged = false;

    @Override
    public void onBackPressed() {
        // Only asks after a turn; "yes" goes through the OK handler so the result is stored,
        // "no" closes without storing it.
        if(bitmapChanged){
            AlertDialog.Builder  builder = new AlertDialog.Builder(this);
            builder.setIcon(android.R.drawable.ic_dialog_alert);
            builder.setTitle(getResources().getString(R.string.app_name));
            builder.setMessage(getResources().getString(R.string.apply_changes));
            builder.setPositiveButton(
                    getResources().getString(R.string.yes),
                    new DialogInterface.OnClickListener() {

                        public void onClick(DialogInterface dialog, int which) {
                            ibOk.performClick();
                        }
                    }
            );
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

        // Full screen and keep-screen-on are set on the window before the layout is inflated.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.lytrotate);

        iwPhoto = findViewById(R.id.iwPhoto);
        ibOk = findViewById(R.id.ibOk);
        tbSee = findViewById(R.id.tbSee);

        bitmap = ((Globals) getApplication()).getGlobalBitmap();
        // Kept unturned for the compare toggle.
        orjinalbitmap = bitmap;

        if(bitmap == null){
            Toast toast = Toast.makeText(
                    ActRotate.this,
                    getResources().getString(R.string.picture_null),
                    Toast.LENGTH_SHORT);
            toast.setGravity(Gravity.CENTER_VERTICAL | Gravity.CLIP_HORIZONTAL, 0, iwPhoto.getHeight() / 4);
            toast.show();

            // finish alone does not end onCreate; the return keeps the null bitmap from being
            // shown.
            finish();
            return;
        }

        iwPhoto.setImageBitmap(bitmap);
    }

    /**
     * One handler serves both the compare toggle and the OK button, told apart by the clicked
     * view's id.
     */
    public void btnToggle(View view){
        if(view.getId() == tbSee.getId()){
            // Checked shows the turned picture, unchecked the picture as received.
            if(tbSee.isChecked())
                iwPhoto.setImageBitmap(bitmap);
            else
                iwPhoto.setImageBitmap(orjinalbitmap);
        }
        else if(view.getId() == ibOk.getId()){
            ((Globals) getApplication()).setGlobalBitmap(bitmap);
            // The picture travels back through Globals, so the intent carries only the ok marker.
            Intent intent = new Intent();
            intent.putExtra("result", "ok");
            setResult(Activity.RESULT_OK, intent);

            System.gc();
            finish();
        }
    }

    /**
     * Turns the current picture a quarter turn: right clockwise, left counter-clockwise (270
     * degrees clockwise). Turns add up, so two lefts turn it 180 degrees.
     */
    public void btnRotate(View view){
        bitmapChanged = true;

        // Any view other than btnRight turns by 270. Each turn rotates the current bitmap, not the
        // one received, so a 400x300 picture becomes 300x400 after one turn and 400x300 after two.
        bitmap = ImageFilters.rotateBitmap(bitmap, view.getId() == R.id.btnRight ? 90 : 270);
        iwPhoto.setImageBitmap(bitmap);
    }
}
