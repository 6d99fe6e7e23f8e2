/*
 * Builds the main screen from its view binding and wires its two buttons: the settings button gets
 * a MainSettingsClickListener given this activity, and the video button starts the media picker.
 */
package com.video.editor.effect.cut.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import app.ui.main.MainSettingsClickListener;

import com.video.editor.effect.cut.databinding.ActivityMainBinding;
import com.video.editor.effect.cut.picker.MediaPickerActivity;
import com.video.editor.effect.cut.utils.base.BaseActivity;

/**
 * The main screen: video editing (opens the picker) and settings.
 */
public class MainActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActivityMainBinding binding = ActivityMainBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());
        binding.mainSet.setOnClickListener(new MainSettingsClickListener(this));
        binding.mainVideo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The intent carries no extras, so the picker learns nothing from this screen
                // beyond being opened.
                startActivity(new Intent(MainActivity.this, MediaPickerActivity.class));
            }
        });
    }
}
