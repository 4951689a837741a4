package app.print.ui;

import android.view.View;
import android.widget.TextView;

import com.hp.printui.R;
import com.hp.printui.ui.PrintActivity;

public final class CopiesObserver<T> implements d.n.u {
    @Override
    public void a(Object obj) {
        Integer copies = (Integer) obj;
        TextView textView = (TextView) this.activity.findViewCached(R.id.print_tv_copies_num);
        h.x.d.l_2.d(textView, "print_tv_copies_num");
        textView.setText(String.valueOf(copies));
    }

    public CopiesObserver(PrintActivity activity, h.x.d.u textViewRef, View view1, View view2, View view3, View view4, View view5, View view6) {
        this.activity = activity;
    }

    public final PrintActivity activity;
}
