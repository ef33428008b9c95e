/*
 * Shows a text message in a dialog built around a caller-supplied layout. When the OK button is
 * pressed, it closes the dialog and sends a Message with what = 2000 to the
 * MainActivity.MessageHandler given at construction. Each show rebuilds the dialog through
 * buildDialog, which wires the button, replaces any earlier dialog and sizes the window and text;
 * show then sets the text and displays it.
 */
package app.util;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.os.Message;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.quavalio.powerapp.pencafe.MainActivity;
import com.quavalio.powerapp.pencafe.R;

public class MessageDialog {
    private Dialog dialog;
    private Context context;
    private View rootView;
    private TextView messageView;
    private boolean hasButton;
    private MainActivity.MessageHandler  handler;
    /**
     * Dispatches on view id, and only the button with id ok_layout is handled.
     */
    private View.OnClickListener okListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.ok_layout:
                    dialog.dismiss();
                    // A new Message whose what is 2000 goes to the handler given in the
                    // constructor after the dialog closes.
                    Message message = new Message();
                    message.what = 2000;
                    handler.sendMessage(message);
                    break;
            }
        }
    };

    /**
     * rootView must contain the ok_layout button and the message text view, which buildDialog
     * looks up on every show.
     */
    public MessageDialog(Context context, View rootView, MainActivity.MessageHandler handler) {
        this.rootView = rootView;
        this.context = context;
        this.handler = handler;
    }

    /**
     * Runs on every show: it looks up the views again in rootView, reattaches the OK listener and
     * then builds a new Dialog.
     */
    private void buildDialog(boolean hasButton) {
        Button okButton = (Button) rootView.findViewById(R.id.ok_layout);
        messageView = (TextView)rootView.findViewById((R.id.message));
        okButton.setOnClickListener(okListener);

        // A dialog from an earlier show is closed and gives rootView up before the new one
        // takes it.
        if (dialog != null) {
            dialog.dismiss();
        }
        if (rootView.getParent() != null) {
            ((ViewGroup) rootView.getParent()).removeView(rootView);
        }
        dialog = new Dialog(context);
        // Back presses and outside touches do not close it, so only the OK button dismisses it.
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        // Android requires requestWindowFeature before setContentView and throws otherwise.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setContentView(rootView);
        WindowManager wm = (WindowManager) context.getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
        WindowManager.LayoutParams params = dialog.getWindow().getAttributes();

        Display display = wm.getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        // The dialog is 80% of the display width and the message text 80% of that; for example,
        // 1080 px gives an 864 px dialog and (int)(864 × 0.8) = 691 px of text.
        params.width = (int)((double)size.x * 0.8);
        int dw = (int) ((double)params.width * 0.8);    // 본문 너비(다이얼로그 너비의 80%)
        messageView.setWidth(dw);
        // Centres each line of the message within the fixed text width.
        messageView.setGravity(Gravity.CENTER_HORIZONTAL);
        dialog.getWindow().setAttributes(params);
    }

    public void show(String text) {
        // rootView is reattached to a new Dialog on each call; buildDialog closes a previous
        // dialog from this instance first.
        buildDialog(hasButton);
        // The text is set after buildDialog because messageView is looked up there.
        messageView.setText(text);
        dialog.show();
    }

}
