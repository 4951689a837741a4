/*
 * An AlertDialog.Builder that inflates a layout through ViewHelper and builds its dialog at once
 * in the constructor, then exposes view lookups, text and click wiring by resource id on that
 * layout. show returns that same prebuilt dialog.
 */
package app.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.view.View;

import framework.adapter.ViewHelper;

public class HolderAlertDialog extends AlertDialog.Builder {

    public AlertDialog dialog;

    public ViewHelper holder;

    public HolderAlertDialog(Context context, int layoutId) {
        super(context);
        init(context, layoutId);
    }

    public final void init (Context context , int layoutId) {
        holder = ViewHelper.create(context, layoutId);
        setView(holder.getRootView());
        setCancelable(true);
        // create() runs here, so Builder setters called after construction do not reach this
        // dialog; change it through holder or dialog instead.
        dialog = create();
        dialog.setCanceledOnTouchOutside(true);
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        dialog.closeOptionsMenu();
    }

    public void dismissDialog () {
        if (null != dialog) {
            dialog.dismiss();
        }
    }

    /**
     * Overrides Builder.show so no second dialog is created; returns the prebuilt one.
     */
    @Override
    public AlertDialog show() {
        if (null != dialog) {
            dialog.show();
        }
        return dialog;
    }

    public void setOnClick (int resId, View.OnClickListener listener) {
        holder.setOnClickListener(resId, listener);
    }

    public void setText (int resId, CharSequence text) {
        holder.setText(resId, text);
    }

    public <T extends View>T getView(int resId) {
        return holder.getView(resId);
    }

    public CharSequence getText (int resId) {
        return holder.getText(resId);
    }

}
