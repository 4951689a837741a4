/*
 * Bottom sheet dialog whose window height and peek height come from the constructor and are
 * applied in onCreate. The ready flag makes setHeight and setPeekHeight do nothing before
 * onCreate, so earlier calls are dropped and only the constructor values apply. The sheet's
 * behavior is looked up once and cached, and a callback turns hiding the sheet into dismissing the
 * dialog.
 */
package app.dialog;

import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import androidx.core.content.ContextCompat;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.welnetra.common.R;

public class ResizableBottomSheetDialog extends BottomSheetDialog {
    public Context context;
    public int height, peekHeight;
    public BottomSheetBehavior behavior;
    public Window window;
    public boolean ready;

    public ResizableBottomSheetDialog(Context context, int height, int peekHeight) {
        super(context);
        init(context, height, peekHeight);
    }

    public final BottomSheetBehavior findBehavior() {
        // Caches the behavior of the design_bottom_sheet view on first use; later calls return the
        // cached one.
        return behavior != null ? behavior :
                (behavior = BottomSheetBehavior.from(
                        window.findViewById(R.id.design_bottom_sheet)));
    }

    public final void init(Context context, int height, int peekHeight) {
        this.context = context;
        window = getWindow();
        this.height = height;
        this.peekHeight = peekHeight;
    }

    public void setContainerColor(int viewId, int color) {
        View view = this.findViewById(viewId);
        if (view != null) {
            View container = (View) view.getParent();
            // Colors the parent of the given view, not the view itself; color is a color resource
            // id resolved with ContextCompat, and a missing view is ignored.
            container.setBackgroundColor(ContextCompat.getColor(context, color));
        }
    }

    public final BottomSheetBehavior.BottomSheetCallback sheetCallback = new BottomSheetBehavior.BottomSheetCallback() {
        @Override
        public void onStateChanged(View bottomSheet, int newState) {
            if (newState == BottomSheetBehavior.STATE_HIDDEN) {
                dismiss();
                // Reset to collapsed after dismissing so the sheet is not left in the hidden
                // state.
                BottomSheetBehavior.from(bottomSheet).setState(
                        BottomSheetBehavior.STATE_COLLAPSED);
            }
        }

        @Override
        public void onSlide(View bottomSheet, float slideOffset) {
        }
    };

    public final void attachCallback() {
        if (findBehavior() != null) {
            behavior.setBottomSheetCallback(sheetCallback);
        }
    }

    public void setHeight(int height) {
        if (!ready) {
            return;
        }
        // The assignment inside the call also stores the new height; width always fills the
        // parent.
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, this.height = height);
        window.setGravity(Gravity.BOTTOM);
    }

    public void setPeekHeight(int height) {
        if (!ready) {
            return;
        }
        this.peekHeight = height;
        if (findBehavior() != null) {
            behavior.setPeekHeight(this.peekHeight);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // ready must be true before the two setters run, or they would return early.
        ready = true;
        setHeight(height);
        setPeekHeight(peekHeight);
        attachCallback();
    }
}
