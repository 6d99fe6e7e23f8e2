package app.filter.util;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.video.editor.effect.cut.mainvideo.R;

/**
 * Asks for the export quality: 360, 720 (chosen at first) or 1080. "Save" passes the chosen
 * height to the callback and closes; back and outside touch close without exporting.
 */
public class ExportDialog extends Dialog implements View.OnClickListener {

    public interface ExportCallback {
        void onExport(int height);
    }

    public final ExportCallback callback;
    public int quality = 720;
    public View quality360, quality720, quality1080;

    public ExportDialog(Context context, ExportCallback callback) {
        super(context, R.style.DialogTheme);
        this.callback = callback;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View contentView = View.inflate(getContext(), R.layout.layout_export_dialog, null);
        quality360 = contentView.findViewById(R.id.quality_360);
        quality720 = contentView.findViewById(R.id.quality_720);
        quality1080 = contentView.findViewById(R.id.quality_1080);
        quality360.setOnClickListener(this);
        quality720.setOnClickListener(this);
        quality1080.setOnClickListener(this);
        contentView.findViewById(R.id.quality_save).setOnClickListener(this);
        setContentView(contentView);
        Window window = getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.dimAmount = 0.8f;
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        window.setGravity(Gravity.BOTTOM);
        window.setAttributes(lp);
        setCancelable(true);
        setCanceledOnTouchOutside(true);
        select(quality);
    }

    /** Marks the row of the given height as the chosen one. */
    public void select(int height) {
        quality = height;
        quality360.setSelected(height == 360);
        quality720.setSelected(height == 720);
        quality1080.setSelected(height == 1080);
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.quality_360) {
            select(360);
        } else if (id == R.id.quality_720) {
            select(720);
        } else if (id == R.id.quality_1080) {
            select(1080);
        } else if (id == R.id.quality_save) {
            dismiss();
            if (callback != null) {
                callback.onExport(quality);
            }
        }
    }
}
