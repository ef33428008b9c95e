/*
 * Lets the user name a bookmark in a dialog built around a caller-supplied layout, and saves the
 * result through PushDatabase. Callers call setBookmark first and then show; each show rebuilds
 * the dialog and fills the inputs from the stored fields. One click listener serves both this
 * dialog and the follow-up menu dialog, and it dispatches by view id. The non-edit save path casts
 * the context to BookMarkActivity, so that path needs the dialog to be created from that activity.
 */
package app.bookmark;

import bottomSheetLayout.PushDatabase;

import util.AppUtils;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.quavalio.powerapp.pencafe.R;
import com.quavalio.powerapp.pencafe.powerfolder.BookMarkActivity;

/**
 * Dialog for one bookmark: in edit mode it saves name, URL and image URL and then offers a follow-up
 * menu; otherwise it renames the folder with the given id and reloads the list.
 */
public class BookMarkDialog {
    /**
     * Recreated on every show; createMainDialog dismisses the previous one first.
     */
    private Dialog mainDialog;
    /**
     * Null until the first edit-mode save runs showMenuDialog.
     */
    private Dialog menuDialog;
    private Context context;
    private View rootView;
    /**
     * Set by setBookmark. It picks the title and labels, whether actionView shows, and which
     * update the save runs.
     */
    private boolean editMode = false;
    /**
     * Read only by the non-edit save path, as the id passed to updateFolder; -1 until setBookmark
     * sets it.
     */
    private int bookmarkId = -1;
    /**
     * url and imageUrl are saved exactly as setBookmark received them; folderInput shows url but
     * its text is never read back.
     */
    private String name, url, imageUrl;
    private TextView titleView, actionView, cancelView;
    private EditText nameInput, folderInput;
    /**
     * Length of the name text before the latest change, so the watcher can tell when an edit
     * leaves the name at 30 characters.
     */
    private int nameLength = 0;

    /**
     * Attached to the main dialog's cancel row, save row and folderInput, and to the menu dialog's
     * two rows.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.btn_cancel_menu:
                    if (menuDialog != null) {
                        menuDialog.dismiss();
                    }
                    break;
                // Menu link row: closes the menu and starts BookMarkActivity from this dialog's
                // context.
                case R.id.bookmark_btn:
                    if (menuDialog != null) {
                        menuDialog.dismiss();
                    }
                    Intent intent = new Intent(context, BookMarkActivity.class);
                    context.startActivity(intent);
                    break;
                // folderInput is not edited through this dialog; a tap only shows an informational
                // toast.
                case R.id.folder_input_style:
                    Toast.makeText(context, context.getString(R.string.folder_update_info), Toast.LENGTH_SHORT).show();
                    break;
                case R.id.bookmark_btn_cancel:
                    mainDialog.dismiss();
                    break;
                // The main dialog closes before the database work, so in edit mode the menu dialog
                // opens with it already gone.
                case R.id.bookmark_btn_save:
                    mainDialog.dismiss();
                    // A new PushDatabase is opened for each save and closed after either branch.
                    PushDatabase pushDatabase = new PushDatabase(context);
                    pushDatabase.open();
                    if (editMode) {
                        // Stores the current name text with the url and imageUrl from setBookmark;
                        // bookmarkId is not passed on this path.
                        pushDatabase.updateBookmark(
                                nameInput.getText().toString(),
                                url,
                                imageUrl
                        );
                        showMenuDialog();
                    } else {
                        // Renames by bookmarkId, then reloads the host list; the cast throws
                        // ClassCastException if the context is not a BookMarkActivity.
                        pushDatabase.updateFolder(bookmarkId, nameInput.getText().toString());
                        ((BookMarkActivity)context).loadBookmarks(0, true);
                    }
                    pushDatabase.close();
                    break;
            }
        }
    };

    /**
     * rootView is the inflated dialog layout and is reused by every dialog this instance builds.
     */
    public BookMarkDialog(Context context, View rootView) {
        this.context = context;
        this.rootView = rootView;
    }

    /**
     * Must run before show, because show calls name.length() and a null name throws
     * NullPointerException.
     */
    public void setBookmark(int bookmarkId, String name, String url, String imageUrl, boolean editMode) {
        this.bookmarkId = bookmarkId;
        this.name = name;
        this.url = url;
        this.imageUrl = imageUrl;
        this.editMode = editMode;
    }

    /**
     * createMainDialog must run first because it looks up nameInput and folderInput, which the
     * next lines fill; nameLength is then reset so the next edit is compared with the loaded name.
     */
    public void show() {
        createMainDialog();
        nameInput.setText(name);
        folderInput.setText(url);
        nameLength = name.length();
        mainDialog.show();
    }

    private void createMainDialog() {
        // A dialog from an earlier show is closed and gives rootView up before the new one takes
        // it.
        if (mainDialog != null) {
            mainDialog.dismiss();
        }
        if (rootView.getParent() != null) {
            ((ViewGroup) rootView.getParent()).removeView(rootView);
        }
        // Back presses and outside touches do not close it, so it closes only through its own
        // click handlers or a later show.
        mainDialog = new Dialog(context);
        mainDialog.setCancelable(false);
        mainDialog.setCanceledOnTouchOutside(false);
        // Android requires requestWindowFeature before setContentView and throws otherwise.
        mainDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // With a transparent window background, only the layout's own drawing shows around the
        // content.
        mainDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        mainDialog.setContentView(rootView);

        WindowManager wm = (WindowManager) context.getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
        WindowManager.LayoutParams params = mainDialog.getWindow().getAttributes();

        Display display = wm.getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);

        // The width is 80% of the display width; for example, 1080 px gives (int)(1080 × 0.8) =
        // 864 px. The height keeps the window default.
        params.width = (int)((double)size.x * 0.8);
        mainDialog.getWindow().setAttributes(params);

        titleView = (TextView)rootView.findViewById(R.id.tv_folder_title_style);
        actionView = (TextView)rootView.findViewById(R.id.tv_folder_location_style);
        cancelView = (TextView)rootView.findViewById(R.id.bookmark_btn_cancel_style);

        actionView.setText(AppUtils.getString(context, R.string.folder_add_moveto));

        ((TextView)rootView.findViewById(R.id.bookmark_btn_save_style)).setText(AppUtils.getString(context, R.string.folder_add_ok));

        // In edit mode actionView is shown, and tapping it closes the dialog and opens
        // BookMarkActivity without saving.
        if (editMode) {
            titleView.setText(AppUtils.getString(context, R.string.folder_add_title1));
            actionView.setVisibility(View.VISIBLE);
            actionView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mainDialog.dismiss();
                    Intent intent = new Intent(context, BookMarkActivity.class);
                    context.startActivity(intent);
                }
            });
            cancelView.setText(AppUtils.getString(context, R.string.folder_add_cancel1));
        } else {
            titleView.setText(AppUtils.getString(context, R.string.folder_add_title2));
            // In the other mode actionView is hidden and its listener cleared, so the reused
            // rootView does not keep a handler from an earlier edit-mode show.
            actionView.setVisibility(View.GONE);
            actionView.setOnClickListener(null);
            cancelView.setText(AppUtils.getString(context, R.string.folder_add_cancel2));
        }

        nameInput = (EditText)rootView.findViewById(R.id.bookmark_input_style);
        folderInput = (EditText)rootView.findViewById(R.id.folder_input_style);
        folderInput.setOnClickListener(clickListener);

        nameInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Warns only when the text was already 30 characters and the change leaves it at
                // 30. For example, going from 29 to 30 gives no toast, but replacing one character
                // at 30 does.
                if (nameLength == 30 && charSequence.length() == nameLength) {
                    Toast.makeText(context, AppUtils.getString(context, R.string.text_maxlength_warning), Toast.LENGTH_SHORT).show();
                }
                // Updated on every change so that the next call compares against this length.
                nameLength = charSequence.length();
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        // The cancel and save controls are LinearLayout rows, and clickListener tells them apart
        // by id.
        LinearLayout cancelButton = (LinearLayout)rootView.findViewById(R.id.bookmark_btn_cancel);
        cancelButton.setOnClickListener(clickListener);

        LinearLayout saveButton = (LinearLayout)rootView.findViewById(R.id.bookmark_btn_save);
        saveButton.setOnClickListener(clickListener);
    }

    /**
     * Builds a fresh menu from dialog_folder_menu after each edit-mode save; only the rows
     * btn_cancel_menu and bookmark_btn get clickListener.
     */
    private void showMenuDialog() {
        menuDialog = new Dialog(context);
        LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final View view = inflater.inflate(R.layout.dialog_folder_menu, null);

        TextView confirmView = (TextView)view.findViewById(R.id.tv_bookmark_btn_menu_folder_confirm_style);
        confirmView.setText(AppUtils.getString(context, R.string.folder_confirm_ok));
        // This local cancelView is a separate variable from the field of the same name.
        TextView cancelView = (TextView)view.findViewById(R.id.tv_bookmark_btn_menu_folder_cancel_style);
        cancelView.setText(AppUtils.getString(context, R.string.folder_add_ok));
        TextView viewView = (TextView)view.findViewById(R.id.tv_bookmark_btn_menu_folder_style);
        viewView.setText(AppUtils.getString(context, R.string.folder_confirm_view));

        ((LinearLayout)view.findViewById(R.id.btn_cancel_menu)).setOnClickListener(clickListener);
        ((LinearLayout)view.findViewById(R.id.bookmark_btn)).setOnClickListener(clickListener);

        // The menu gets a transparent window background as well, so only its layout shows.
        menuDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        menuDialog.setContentView(view);

        WindowManager wm = (WindowManager) context.getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
        WindowManager.LayoutParams params = menuDialog.getWindow().getAttributes();

        Display display = wm.getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);

        // The menu is 70% of the display width; for example, 1080 px gives 756 px.
        params.width = (int)((double)size.x * 0.7);
        menuDialog.getWindow().setAttributes(params);

        menuDialog.show();
    }

}
