/*
 * Shows one loading dialog at a time and builds confirm, agreement and check dialogs with
 * AlertDialog, all through the shared INSTANCE. The loading dialog is held in loadingDialog and
 * closed by dismissLoading or its aliases. The latest confirm-style dialog is held in dialog and
 * closed only by release. The many show and dismiss names call the same few methods, so a change
 * to showLoading, showConfirmDialog or dismissLoading reaches them all. Closing any of these
 * dialogs by back key or outside touch, where that is allowed, calls no callback.
 */
package app.device.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * The app's one loading dialog and its confirm dialogs. A confirm dialog has a left button
 * (cancel) and a right button (confirm); the callback gets the button pressed as a DialogResult.
 * A dialog with one button reports RIGHT.
 */
public class DialogHelper {

    public enum DialogResult {
        LEFT, RIGHT
    }

    public interface DialogCallback {
        void onResult(DialogResult result);
    }

    /**
     * Also receives the check box state, read at the moment a button is pressed.
     */
    public interface CheckCallback {
        void onResult(DialogResult result, boolean checked);
    }

    /**
     * Created when the class loads; all callers share its dialog fields, so a dialog shown from
     * one screen replaces the reference kept for another.
     */
    private static final DialogHelper INSTANCE = new DialogHelper();

    /**
     * Set only by init and cleared by release; the show methods take their own Activity or Context
     * argument instead.
     */
    public Activity activity;
    /**
     * Non-null only while a loading dialog built here exists; dismissLoading nulls it, so a second
     * call does nothing.
     */
    public Dialog loadingDialog;
    /**
     * The last confirm, agreement or check dialog shown; each new one overwrites the reference
     * without closing the one before, so release closes only the latest.
     */
    public Dialog dialog;

    public static DialogHelper getInstance() {
        return INSTANCE;
    }

    // ---------------------------------------------------------------- loading

    public void showLoading(Activity activity, boolean cancelable) {
        // Showing a window for a finishing Activity fails, so the method returns before building
        // one, and any earlier loading dialog stays as it was.
        if (activity == null || activity.isFinishing()) {
            return;
        }
        // Closes the previous loading dialog first, so two calls in a row leave one dialog on
        // screen rather than two stacked ones.
        dismissLoading();
        ProgressBar progressBar = new ProgressBar(activity);
        loadingDialog = new Dialog(activity);
        // Must come before setContentView, because Android accepts window features only before the
        // content is set.
        loadingDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        loadingDialog.setContentView(progressBar);
        loadingDialog.setCancelable(cancelable);
        // Outside touches never close it; with cancelable true only the back key does, and nothing
        // reports that.
        loadingDialog.setCanceledOnTouchOutside(false);
        loadingDialog.show();
    }

    public void showLoading(Activity activity) {
        // Not cancelable: only dismissLoading or one of its aliases removes it.
        showLoading(activity, false);
    }

    public void show(Activity activity) {
        showLoading(activity);
    }

    public void showProgress(Activity activity) {
        showLoading(activity);
    }

    public void showLoadingDialog(Activity activity) {
        showLoading(activity);
    }

    public void showWaitDialog(Activity activity) {
        showLoading(activity);
    }

    /** Shows the loading dialog while a request of this screen runs. */
    public void register(Activity activity) {
        // Only shows the loading dialog; nothing here ties it to a request, so the caller must
        // still dismiss it.
        showLoading(activity);
    }

    public void dismissLoading() {
        if (loadingDialog != null) {
            if (loadingDialog.isShowing()) {
                loadingDialog.dismiss();
            }
            // Cleared even when the dialog was already hidden, so the next showLoading starts from
            // nothing.
            loadingDialog = null;
        }
    }

    public void dismiss() {
        // Closes only the loading dialog; a confirm dialog held in the dialog field stays open.
        dismissLoading();
    }

    public void dismissProgress() {
        dismissLoading();
    }

    public void dismissLoadingDialog() {
        dismissLoading();
    }

    /** Keeps the host screen of the dialogs. */
    public void init(Activity activity) {
        this.activity = activity;
    }

    /** Closes any open dialog and forgets the host screen. */
    public void release() {
        // Closes the loading dialog first, then the latest confirm-style dialog; both fields end
        // up null either way.
        dismissLoading();
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        dialog = null;
        activity = null;
    }

    // ---------------------------------------------------------------- confirm dialogs

    /** title and left may be null or empty (no title, no left button). */
    public void showConfirmDialog(Context context, CharSequence title, CharSequence content, String left, String right,
                                  boolean cancelable, DialogCallback callback) {
        // The content is set as a plain message; cancelable lets the back key close the dialog
        // without any callback.
        AlertDialog.Builder builder = new AlertDialog.Builder(context).setMessage(content).setCancelable(cancelable);
        if (!TextUtils.isEmpty(title)) {
            builder.setTitle(title);
        }
        // An empty or null left text adds no negative button, so a one-button dialog such as
        // showMessage can only report RIGHT.
        if (!TextUtils.isEmpty(left)) {
            builder.setNegativeButton(left, (d, which) -> {
                if (callback != null) callback.onResult(DialogResult.LEFT);
            });
        }
        builder.setPositiveButton(right, (d, which) -> {
            if (callback != null) callback.onResult(DialogResult.RIGHT);
        });
        // show() both builds and displays the dialog; keeping the result here lets release close
        // it later.
        dialog = builder.show();
    }

    public void showConfirmDialog(Context context, CharSequence content, String left, String right,
                                  boolean cancelable, DialogCallback callback) {
        showConfirmDialog(context, null, content, left, right, cancelable, callback);
    }

    /** One button only. */
    public void showConfirmDialog(Context context, CharSequence content, String right, boolean cancelable,
                                  DialogCallback callback) {
        showConfirmDialog(context, null, content, null, right, cancelable, callback);
    }

    public void showConfirm(Context context, CharSequence content, String left, String right, boolean cancelable,
                            DialogCallback callback) {
        showConfirmDialog(context, content, left, right, cancelable, callback);
    }

    public void showConfirm(Context context, CharSequence content, String right, boolean cancelable,
                            DialogCallback callback) {
        showConfirmDialog(context, content, right, cancelable, callback);
    }

    public void showDialog(Context context, CharSequence title, CharSequence content, String left, String right,
                           boolean cancelable, DialogCallback callback) {
        showConfirmDialog(context, title, content, left, right, cancelable, callback);
    }

    public void showDialog(Context context, CharSequence content, String left, String right, boolean cancelable,
                           DialogCallback callback) {
        showConfirmDialog(context, content, left, right, cancelable, callback);
    }

    public void showDialog(Context context, CharSequence content, String right, boolean cancelable,
                           DialogCallback callback) {
        showConfirmDialog(context, content, right, cancelable, callback);
    }

    public void showChoiceDialog(Context context, CharSequence content, String left, String right, boolean cancelable,
                                 DialogCallback callback) {
        showConfirmDialog(context, content, left, right, cancelable, callback);
    }

    public void showAlert(Context context, CharSequence title, CharSequence content, String left, String right,
                          boolean cancelable, DialogCallback callback) {
        showConfirmDialog(context, title, content, left, right, cancelable, callback);
    }

    public void showMessageDialog(Context context, CharSequence content, String right, boolean cancelable,
                                  DialogCallback callback) {
        showConfirmDialog(context, content, right, cancelable, callback);
    }

    /** A message with an OK button. */
    public void showMessage(Context context, CharSequence content, DialogCallback callback) {
        // Uses the platform's OK text and is cancelable, so closing it by back key or outside
        // touch gives no result at all.
        showConfirmDialog(context, content, context.getString(android.R.string.ok), true, callback);
    }

    /** The agreement text (its links clickable) with the policy line under it. */
    public void showAgreementDialog(Context context, CharSequence title, CharSequence content, CharSequence policy,
                                    String left, String right, boolean cancelable, DialogCallback callback) {
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        // 20 dp in pixels: at density 3.0 this is (int)(20 * 3 + 0.5) = 60 px.
        int padding = DensityUtil.dp2px(context, 20);
        layout.setPadding(padding, padding, padding, 0);
        TextView contentView = new TextView(context);
        contentView.setText(content);
        // Makes link spans in the content react to taps instead of only being drawn.
        contentView.setMovementMethod(LinkMovementMethod.getInstance());
        layout.addView(contentView);
        // The policy line is added only when it is non-empty; otherwise the agreement text is
        // shown alone.
        if (!TextUtils.isEmpty(policy)) {
            TextView policyView = new TextView(context);
            policyView.setText(policy);
            layout.addView(policyView);
        }
        // Title and both button texts are used as given, whereas showConfirmDialog first checks
        // title and left for emptiness.
        dialog = new AlertDialog.Builder(context).setTitle(title).setView(layout).setCancelable(cancelable)
                .setNegativeButton(left, (d, which) -> {
                    if (callback != null) callback.onResult(DialogResult.LEFT);
                })
                .setPositiveButton(right, (d, which) -> {
                    if (callback != null) callback.onResult(DialogResult.RIGHT);
                }).show();
    }

    /** A delete confirmation with a check box (checkText) whose state goes to the callback. */
    public void showCheckDialog(Context context, CharSequence title, CharSequence content, CharSequence checkText,
                                CheckCallback callback) {
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        int padding = DensityUtil.dp2px(context, 20);
        // The top padding is half the side padding: at density 2.0 that is 40 px at the sides and
        // 20 px on top.
        layout.setPadding(padding, padding / 2, padding, 0);
        if (!TextUtils.isEmpty(content)) {
            TextView contentView = new TextView(context);
            contentView.setText(content);
            layout.addView(contentView);
        }
        // The box starts unchecked; its state is read only when a button is pressed.
        CheckBox checkBox = new CheckBox(context);
        checkBox.setText(checkText);
        layout.addView(checkBox);
        // There is no setCancelable call, so the builder's default, cancelable, applies, and
        // dismissing by back key reports nothing.
        dialog = new AlertDialog.Builder(context).setTitle(title).setView(layout)
                .setNegativeButton(android.R.string.cancel, (d, which) -> {
                    if (callback != null) callback.onResult(DialogResult.LEFT, checkBox.isChecked());
                })
                .setPositiveButton(android.R.string.ok, (d, which) -> {
                    if (callback != null) callback.onResult(DialogResult.RIGHT, checkBox.isChecked());
                }).show();
    }

    public void showDeleteDialog(Context context, CharSequence title, CharSequence content, CharSequence checkText,
                                 CheckCallback callback) {
        showCheckDialog(context, title, content, checkText, callback);
    }

    // ---------------------------------------------------------------- sizes

    public int getScreenWidth(Context context) {
        return DensityUtil.getScreenWidth(context);
    }

    /** Sets the dialog window's size in pixels; 0 keeps wrap_content. */
    public void setDialogSize(Dialog dialog, int width, int height) {
        Window window = dialog.getWindow();
        if (window == null) {
            return;
        }
        WindowManager.LayoutParams params = window.getAttributes();
        // Zero or a negative value means wrap_content: width 900 with height 0 gives a window 900
        // px wide and as tall as its content.
        params.width = width > 0 ? width : WindowManager.LayoutParams.WRAP_CONTENT;
        params.height = height > 0 ? height : WindowManager.LayoutParams.WRAP_CONTENT;
        // Always centres the window, replacing any gravity set before.
        params.gravity = Gravity.CENTER;
        window.setAttributes(params);
    }

    public void setLayout(Dialog dialog, int width, int height) {
        setDialogSize(dialog, width, height);
    }
}
