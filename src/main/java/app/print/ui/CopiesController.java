package app.print.ui;

import android.content.res.Resources;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.LiveData;

import app.print.sdk.printer.settings.PageRange;

public final class CopiesController implements LifecycleObservable<Integer> {
    public final AppCompatActivity activity;
    public final PrintViewModel uiModel;
    public final SelectionState<Integer> copies;
    public int copyCount;
    public final int maxCopies;

    public AppCompatActivity getActivity() {
        return this.activity;
    }

    public PrintViewModel getUiModel() {
        return this.uiModel;
    }

    public final void renderCopies(RangeInputBinding layout) {
        Number number = (Integer) this.copies.selected.d();
        if (number != null) {
            layout.copiesEdittext.setText(String.valueOf(number.intValue()));
        }
    }

    public CopiesController(AppCompatActivity activity,
                            PrintViewModel uiModel,
                            final RangeInputBinding layout) {
        super();
        h.x.d.l_2.e(activity, "activity");
        h.x.d.l_2.e(uiModel, "uiModel");
        h.x.d.l_2.e(layout, "layout");
        this.activity = activity;
        this.uiModel = uiModel;
        this.copies = new SelectionState<>("copies", null, 2);
        this.copyCount = 1;
        this.maxCopies = 99;
        // A new page range resets the copy count
        this.observe(this.getUiModel().getPageRange(), new h.x.c.l_2<PageRange, h.q>() {
            @Override
            public h.q invoke(PageRange newRange) {
                CopiesController.this.copyCount = 1;
                layout.copiesEdittext.setText(String.valueOf(1));
                return h.q.a;
            }
        });
        Resources resources = this.getActivity().getResources();
        h.x.d.l_2.d(resources, "activity.resources");
        int width = (resources.getDisplayMetrics().widthPixels);
        ViewGroup v = layout.getRoot();
        h.x.d.l_2.d(v, "this.root");
        v.setLayoutParams(new LinearLayout.LayoutParams(width / 2, -2));
        layout.copiesEdittext.addTextChangedListener(new CopiesTextWatcher(layout, this));
        EditText editText = layout.copiesEdittext;
        h.x.d.l_2.d(editText, "copiesEdittext");
        editText.setOnFocusChangeListener(new CopiesFocusListener(layout));
        renderCopies(layout);
    }

    public <T> d.n.u<T> observe(LiveData<T> liveData, h.x.c.l_2<? super T, h.q> func) {
        h.x.d.l_2.e(liveData, "$this$observe");
        h.x.d.l_2.e(func, "func");
        return LifecycleObservable.ObserveHelper.observe(this, liveData, func);
    }

    @Override
    public d.n.m_2 getLifecycleOwner() {
        return this.getActivity();
    }
}
