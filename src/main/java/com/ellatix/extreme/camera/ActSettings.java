/*
 * Shows three stored settings and writes them back when back is pressed. A check box shows
 * camera_startup (default false), a second check box shows app_camera (default true), and a toggle
 * shows is_png (default false). Each one is read from the default SharedPreferences on creation.
 */
package com.ellatix.extreme.camera;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.ToggleButton;

public class ActSettings extends AppCompatActivity {
    CheckBox chkStartup,chkAppcamera;
    ToggleButton tbFormat;
    SharedPreferences app_preferences;
    SharedPreferences.Editor editor;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        setContentView(R.layout.lytsettings);
        chkStartup = (CheckBox)findViewById(R.id.chkStartup);
        chkAppcamera = (CheckBox)findViewById(R.id.chkAppcamera);
        tbFormat = (ToggleButton)findViewById(R.id.tbFormat);
        app_preferences = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
        chkStartup.setChecked(app_preferences.getBoolean("camera_startup",false));
        chkAppcamera.setChecked(app_preferences.getBoolean("app_camera",true));
        tbFormat.setChecked(app_preferences.getBoolean("is_png",false));
    }

    @Override
    public void onBackPressed() {
        // Values are written only on back press, so leaving the screen any other way keeps the
        // previously stored settings.
        editor = app_preferences.edit();
        editor.putBoolean("camera_startup", chkStartup.isChecked());
        editor.putBoolean("app_camera", chkAppcamera.isChecked());
        editor.putBoolean("is_png", tbFormat.isChecked());
        //save settings
        editor.commit();
        finish();
    }
}
