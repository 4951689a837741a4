package app.print.ui;

import android.view.View;
import android.widget.TextView;

import com.hp.printui.R;
import com.hp.printui.ui.PrintActivity;

public final class CopiesObserver<T> implements androidx.lifecycle.Observer<Object> {
    @Override
    public void onChanged(Object obj) {
        Integer copies = (Integer) obj;
        TextView textView = this.activity.findViewById(R.id.print_tv_copies_num);
        kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(textView, "print_tv_copies_num");
        textView.setText(String.valueOf(copies));
    }

    public CopiesObserver(PrintActivity activity, kotlin.jvm.internal.Ref.ObjectRef textViewRef, View view1, View view2, View view3, View view4, View view5, View view6) {
        this.activity = activity;
    }

    public final PrintActivity activity;
}
