/*
 * Small centered dialog offering edit and delete actions, both routed to one click listener given
 * at construction. The constructor sets cancel behavior, and onCreate inflates the layout before
 * initLayout writes sizes into the window attributes and attaches the listener.
 */
package app.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.welnetra.common.R;

import app.device.util.DensityUtil;

/**
 * 编辑dialog 显示编辑 和删除
 */
public class EditDeleteDialog extends Dialog {

    public View.OnClickListener listener;
    public Context context;
    /**
     * Pixel sizes; 0 selects the defaults in initLayout (screen width less 28 dp, and 101 dp), so
     * set them before the dialog is created.
     */
    public int width, height;

    public EditDeleteDialog(Context context, View.OnClickListener listener) {
        super(context, R.style.Base_Custome_Dialog);
        this.listener = listener;
        setup(context);
    }

    public final void setup(Context context) {
        this.context = context;
        setCancelable(true);
        setCanceledOnTouchOutside(true);
    }

    public final void initLayout() {
        Window window = getWindow();
        window.setGravity(Gravity.CENTER);
        WindowManager.LayoutParams params = window.getAttributes();
        if (width != 0) {
            params.width = width;
        } else {
            params.width = DensityUtil.screenWidth(context) - DensityUtil.dpToPx(context, 28);
        }
        if (height != 0) {
            params.height = height;
        } else {
            params.height = DensityUtil.dpToPx(context, 101);
        }
        // Both views share the one listener, which must tell them apart by view id (tv_edit or
        // tv_del).
        findViewById(R.id.tv_edit).setOnClickListener(listener);
        findViewById(R.id.tv_del).setOnClickListener(listener);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_select_item_view);
        initLayout();
    }
}
