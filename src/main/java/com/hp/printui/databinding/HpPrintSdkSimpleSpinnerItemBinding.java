/*
 * Inflates or binds the printer-row layout and holds typed references to its three TextViews.
 * inflate always inflates without attaching, adds the root to the parent itself only when asked,
 * and then hands off to bind. bind looks up each view by id in turn and builds the binding only
 * when all three are found; otherwise it throws, naming the first missing id.
 */
package com.hp.printui.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.hp.printui.R;

/**
 * View references for one printer row of the printer popup (layout hp_print_sdk_simple_spinner_item):
 * the printer's name, its address and its status.
 */
public final class HpPrintSdkSimpleSpinnerItemBinding {
    private final LinearLayout root;

    public final TextView spinnerItemName;

    public final TextView spinnerItemIp;

    public final TextView spinnerItemStatus;

    private HpPrintSdkSimpleSpinnerItemBinding(LinearLayout root, TextView spinnerItemName, TextView spinnerItemIp, TextView spinnerItemStatus) {
        this.root = root;
        this.spinnerItemName = spinnerItemName;
        this.spinnerItemIp = spinnerItemIp;
        this.spinnerItemStatus = spinnerItemStatus;
    }

    public LinearLayout getRoot() {
        return root;
    }

    public static HpPrintSdkSimpleSpinnerItemBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // Passing false and calling addView below keeps the row as the returned view, because
        // inflate with attach set to true would return the parent, and bind would then cast the
        // wrong view.
        View root = inflater.inflate(R.layout.hp_print_sdk_simple_spinner_item, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public static HpPrintSdkSimpleSpinnerItemBinding bind(View rootView) {
        // id always holds the last id looked up, so when a lookup returns null the exception below
        // names exactly the view that was missing.
        int id = R.id.spinner_item_name;
        TextView name = rootView.findViewById(id);
        if (name != null) {
            id = R.id.spinner_item_ip;
            TextView ip = rootView.findViewById(id);
            if (ip != null) {
                id = R.id.spinner_item_status;
                TextView status = rootView.findViewById(id);
                if (status != null) {
                    // The cast requires the layout's root to be a LinearLayout; any other root
                    // type throws ClassCastException here.
                    return new HpPrintSdkSimpleSpinnerItemBinding((LinearLayout) rootView, name, ip, status);
                }
            }
        }
        throw new NullPointerException("Missing required view with ID: ".concat(rootView.getResources().getResourceName(id)));
    }
}
