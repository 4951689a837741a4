package app.print.ui;

import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.LiveData;

import com.hp.printui.R;

import app.print.core.options.PrintCapabilities;
import app.print.core.options.RangeOption;

/**
 * 范围控制器
 */
public final class RangeOptionsController implements LifecycleObservable<appInstance.Item<RangeOption>> {
    /**
     * Stays 1 until capabilities arrive. RangeClickListener ignores clicks while it is 1, so the
     * range popup cannot open before then.
     */
    public int totalPages = 1;
    public final AppCompatActivity activity;
    public final PrintViewModel uiModel;

    @Override
    public d.n.m_2 getLifecycleOwner() {
        return this.getActivity();
    }

    public RangeOptionsController(AppCompatActivity activity, PrintViewModel uiModel, final ContentBinding layout) {
        h.x.d.l_2.e(activity, "activity");
        h.x.d.l_2.e(uiModel, "uiModel");
        h.x.d.l_2.e(layout, "layout");
        this.activity = activity;
        this.uiModel = uiModel;

        new appInstance<>("PageRange", null, 2);

        final class PageRangeObserver extends h.x.d.m_2 implements h.x.c.l_2 {
            /**
             * Null capabilities, which selectPrinter publishes, leave the previous total and label
             * untouched.
             */
            public final void update(PrintCapabilities capabilities) {
                if (capabilities != null) {
                    // The total is the upper bound of the capability page range.
                    RangeOptionsController.this.totalPages = capabilities.getPageRange().b();
                    TextView pagesView = layout.content.spinnerItemPages;
                    h.x.d.l_2.d(pagesView, "layout.rangeOptionsSpinner.spinnerItemPages");
                    String[] labels = RangeOptionsController.this.activity.getResources()
                            .getStringArray(R.array.hp_print_sdk_page_range);
                    h.x.d.l_2.d(labels, "activity.resources.getSt….hp_print_sdk_page_range)");
                    pagesView.setText((String) h.r.g_2.s(labels) + " (共" + RangeOptionsController.this.totalPages + "页)");
                }
            }

            PageRangeObserver() {
                super(1);
            }

            @Override
            public Object invoke(Object value) {
                update((PrintCapabilities) value);
                return h.q.a;
            }
        }

        // 观察数据变化
        this.observe(getUiModel().getPageRange(), new PageRangeObserver());

        // The first label shows totalPages as 1. The observer replaces it once capabilities are
        // known.
        layout.content.spinnerItemPages.setText(activity.getResources().getStringArray(
                R.array.hp_print_sdk_page_range)[0] + " (共" + this.totalPages + "页)");

        layout.content.spinnerItemPages.setTextSize(15f);
        layout.content.spinnerItemPages.setTextColor(activity.getResources().getColor(R.color.hp_print_sdk_color_black4));

        int widtT = activity.getResources().getDisplayMetrics().widthPixels;
        // The root takes half the screen width. -2 is WRAP_CONTENT for the height.
        layout.getRoot().setLayoutParams(new LinearLayout.LayoutParams(widtT / 2, -2));

        layout.content.getRoot().setOnClickListener(new RangeClickListener(layout, this));
    }

    public <T> d.n.u<T> observe(LiveData<T> $this$observe, h.x.c.l_2<? super T, h.q> func) {
        h.x.d.l_2.e($this$observe, "$this$observe");
        h.x.d.l_2.e(func, "func");
        return LifecycleObservable.ObserveHelper.observe(this, $this$observe, func);
    }

    public AppCompatActivity getActivity() {
        return this.activity;
    }

    public PrintViewModel getUiModel() {
        return this.uiModel;
    }
}
