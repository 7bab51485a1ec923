/*
 * Home screen that routes to the two main flows. The create button opens GalleryActivity only once
 * READ_EXTERNAL_STORAGE is granted, and asks for the permission otherwise. The second button opens
 * MyCreationActivity directly. When the user answers the permission prompt,
 * onRequestPermissionsResult opens the gallery on a grant, so a first-time tap still reaches the
 * gallery without a second tap.
 */
package com.dalnenex.videomake;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

/**
 * The launcher: one button to create a video (the gallery, once the storage permission is
 * granted) and one to the saved videos.
 */
public class HomeActivity extends AppCompatActivity {
    Context context;
    Button btncreate, btnmycreation;

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wrapping the base context lets the Calligraphy library apply its custom fonts to views
        // inflated by this activity.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);
        // Kept so the anonymous click listeners can build intents and check permissions through a
        // plain field.
        context = this;
        btncreate = (Button) findViewById(R.id.btncreate);
        btnmycreation = (Button) findViewById(R.id.btnmycreation);

        btncreate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (ContextCompat.checkSelfPermission(context, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                    startActivity(new Intent(context, GalleryActivity.class));
                } else {
                    // The prompt is asynchronous, so going to the gallery happens later, in
                    // onRequestPermissionsResult, if the user grants it.
                    ActivityCompat.requestPermissions(HomeActivity.this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 1);
                }
            }
        });
        btnmycreation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(context, MyCreationActivity.class));
            }
        });
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the first entry is read, matching the single permission asked for; an empty result
        // array leaves the user on this screen.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            startActivity(new Intent(context, GalleryActivity.class));
        }
    }
}
