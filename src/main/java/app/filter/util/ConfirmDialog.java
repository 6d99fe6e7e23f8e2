/*
 * Shows a centered, screen-width yes/no dialog with an optional message. The yes and no click
 * handlers are separate listener classes that read this dialog's public views and callback, and
 * only yes runs the callback.
 */
package app.filter.util;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.video.editor.effect.cut.mainvideo.R;

public class ConfirmDialog extends Dialog {

    public interface ConfirmCallback {
        void onConfirm();
    }

    public View noView;
    public View yesView;
    /**
     * May be null; DialogYesListener checks for null before calling it.
     */
    public ConfirmCallback callback;
    /**
     * When null or empty, the layout's own message text is kept.
     */
    public String message;

    public ConfirmDialog(ConfirmCallback callback, Context context, String message) {
        super(context, R.style.DialogTheme);
        this.callback = callback;
        this.message = message;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View contentView = View.inflate(getContext(), R.layout.layout_draft_app_dialog, null);
        yesView = contentView.findViewById(R.id.d_d_yes);
        noView = contentView.findViewById(R.id.d_d_no);
        TextView messageView = contentView.findViewById(R.id.d_text_msg);
        if (!TextUtils.isEmpty(message)) {
            messageView.setText(message);
        }
        noView.setOnClickListener(new DialogNoListener(this));
        yesView.setOnClickListener(new DialogYesListener(this));
        setContentView(contentView);
        Window dialogWindow = getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();

        lp.dimAmount = 0.8f;//灰度  范围是0-1
        dialogWindow.setGravity(Gravity.CENTER);
        lp.width = FilterUtils.getScreenWidth(getContext());
        dialogWindow.setAttributes(lp);//让设置生效
        setCancelable(true);//是否接受退键
        setCanceledOnTouchOutside(true);//点击外部可消失
    }
}
