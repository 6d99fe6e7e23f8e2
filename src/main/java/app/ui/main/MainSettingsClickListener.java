/*
 * Opens the settings screen when its view is clicked, starting SetActivity from the MainActivity
 * it was built with and passing no extras.
 */
package app.ui.main;

import android.content.Intent;
import android.view.View;

import com.video.editor.effect.cut.ui.activity.MainActivity;
import com.video.editor.effect.cut.ui.activity.SetActivity;

public class MainSettingsClickListener implements View.OnClickListener {
    public final MainActivity activity;

    public MainSettingsClickListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.startActivity(new Intent(activity, SetActivity.class));
    }
}
