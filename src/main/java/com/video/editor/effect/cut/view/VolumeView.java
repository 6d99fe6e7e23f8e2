/*
 * Shows one clip's volume bar as an overlay. The constructor inflates the layout into itself and
 * seeds the bar from the clip's volume. Confirm writes the bar back as a fraction and calls
 * dismiss, which detaches the view and hands the screen back to the activity.
 */
package com.video.editor.effect.cut.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.SeekBar;

import com.video.editor.effect.cut.VideoMainActivity;
import com.video.editor.effect.cut.mainvideo.R;
import com.video.editor.effect.cut.play.VideoMedia;

/**
 * A clip volume bar (0..100 %); confirm writes it into the clip and closes.
 */
@SuppressLint("ViewConstructor")
public class VolumeView extends FrameLayout {
    public VolumeListener listener;
    public View confirmButton;
    public final VideoMedia media;
    public SeekBar seekBar;

    public VolumeView(Context context, VideoMedia media) {
        super(context);
        this.media = media;
        // A clickable view consumes the taps that land on it, so they don't reach the views
        // beneath the overlay.
        setClickable(true);
        LayoutInflater.from(context).inflate(R.layout.layout_volume_view, this, true);
        seekBar = findViewById(R.id.volume_seekbar);
        if (media != null) {
            // A volume of 0.8 becomes progress 80; with no clip the bar keeps its layout default.
            seekBar.setProgress((int) (media.volume * 100));
        }
        confirmButton = findViewById(R.id.volume_sure);
        confirmButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (VolumeView.this.media != null) {
                    // Divides by the bar's own max, so progress 40 of 100 stores 0.4.
                    VolumeView.this.media.setVolume(seekBar.getProgress() / (float) seekBar.getMax());
                }
                dismiss();
            }
        });
    }

    public void dismiss() {
        if (getParent() instanceof ViewGroup) {
            ((ViewGroup) getParent()).removeView(this);
        }
        if (listener != null) {
            // The listener must be the editor activity, or this cast throws; the activity's
            // volumeView reference is cleared and its preview is shown again.
            VideoMainActivity activity = (VideoMainActivity) listener;
            activity.volumeView = null;
            if (activity.previewLayout != null) {
                activity.previewLayout.setVisibility(VISIBLE);
            }
        }
    }

    public void setListener(VolumeListener listener) {
        this.listener = listener;
    }

    public interface VolumeListener {
    }
}
