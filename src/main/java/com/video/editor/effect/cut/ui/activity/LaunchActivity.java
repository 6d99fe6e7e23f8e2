/*
 * Shows the launch layout, then at once starts the main screen and finishes, so this screen is not
 * left on the back stack.
 */
package com.video.editor.effect.cut.ui.activity;

import android.content.Intent;
import android.os.Bundle;

import com.video.editor.effect.cut.databinding.ActivityLaunchBinding;
import com.video.editor.effect.cut.utils.base.BaseActivity;

/**
 * The launch screen: shows the logo and opens the main screen.
 */
public class LaunchActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ActivityLaunchBinding.inflate(getLayoutInflater()).getRoot());
        startActivity(new Intent(this, MainActivity.class));
        // Finishing right after starting means back from the main screen does not return here.
        finish();
    }
}
