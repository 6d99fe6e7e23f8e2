package com.video.editor.effect.cut.ui.activity;

import android.os.Bundle;

import app.ui.main.MainSettingsClickListener;

import com.video.editor.effect.cut.databinding.ActivityMainBinding;
import com.video.editor.effect.cut.utils.base.BaseActivity;

/**
 * The main screen: video editing and settings.
 */
public class MainActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActivityMainBinding binding = ActivityMainBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());
        binding.mainSet.setOnClickListener(new MainSettingsClickListener(this));
    }
}
