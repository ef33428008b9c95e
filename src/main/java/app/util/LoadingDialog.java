/*
 * Builds a borderless loading dialog in code, with no layout resource. It is a vertical, centred
 * column of an optional title, a progress bar and an optional message, in white text over a
 * transparent window. The static show and create are the only ways to get one, because the
 * constructor is private.
 */
package app.util;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * Loading popup with the calls of ProgressDialog: a spinner on a transparent window, with the
 * title and message shown only when they are not empty. show() builds and shows it, create()
 * only builds it.
 */
public class LoadingDialog extends Dialog {

    private LoadingDialog(Context context) {
        super(context);
    }

    public static LoadingDialog show(Context context, CharSequence title, CharSequence message,
                                     boolean indeterminate, boolean cancelable,
                                     DialogInterface.OnCancelListener cancelListener) {
        LoadingDialog dialog = create(context, title, message, indeterminate, cancelable, cancelListener);
        dialog.show();
        return dialog;
    }

    public static LoadingDialog create(Context context, CharSequence title, CharSequence message,
                                       boolean indeterminate, boolean cancelable,
                                       DialogInterface.OnCancelListener cancelListener) {
        LoadingDialog dialog = new LoadingDialog(context);
        // This must run before setContentView, because Android refuses a window feature request
        // once content has been added.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setGravity(Gravity.CENTER);

        // TextUtils.isEmpty treats null and "" alike, so passing null for the title or message
        // just leaves that row out.
        if (!TextUtils.isEmpty(title)) {
            TextView titleView = new TextView(context);
            titleView.setText(title);
            titleView.setTextColor(Color.WHITE);
            layout.addView(titleView);
        }

        ProgressBar progressBar = new ProgressBar(context);
        progressBar.setIndeterminate(indeterminate);
        layout.addView(progressBar);

        if (!TextUtils.isEmpty(message)) {
            TextView messageView = new TextView(context);
            messageView.setText(message);
            messageView.setTextColor(Color.WHITE);
            layout.addView(messageView);
        }

        dialog.setContentView(layout);
        dialog.setCancelable(cancelable);
        // A null listener is allowed; when cancelable is true, cancelling then only closes the
        // dialog.
        dialog.setOnCancelListener(cancelListener);
        return dialog;
    }
}
