/*
 * LiveData observer that shows the latest copies count in the activity's copies number view. Each
 * change is cast to Integer and written as text, so values must be Integer or null.
 */
package app.print.ui;

import android.view.View;
import android.widget.TextView;

import com.hp.printui.R;
import com.hp.printui.ui.PrintActivity;

public final class CopiesObserver<T> implements androidx.lifecycle.Observer<Object> {
    @Override
    public void onChanged(Object value) {
        Integer copies = (Integer) value;
        // The view is looked up again on every change rather than cached.
        TextView textView = this.activity.findViewById(R.id.print_tv_copies_num);
        kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(textView, "print_tv_copies_num");
        textView.setText(String.valueOf(copies));
    }

    public CopiesObserver(PrintActivity activity, kotlin.jvm.internal.Ref.ObjectRef settingViews, View copiesView, View sizeView, View colorView, View orientationView, View sidesView, View rangeView) {
        this.activity = activity;
    }

    public final PrintActivity activity;
}
