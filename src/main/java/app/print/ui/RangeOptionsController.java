/*
 * Drives the page-range control on the print screen. It observes the view model's capabilities,
 * keeps totalPages equal to the last page of the reported page range and shows the all-pages label
 * with that total. It also styles the spinner text and sizes the root to half the screen width.
 * Finally it installs RangeClickListener, which reads totalPages, the activity and the view model
 * from this controller.
 */
package app.print.ui;

import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.Observer;

import com.hp.printui.R;

import app.print.core.options.PrintCapabilities;
import kotlin.Unit;
import kotlin.collections.ArraysKt;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

/**
 * 范围控制器
 */
public final class RangeOptionsController implements LifecycleObservable<SelectionState<String>> {
    /**
     * Starts at 1, so the label shows a total of 1 and RangeClickListener ignores clicks until
     * capabilities arrive.
     */
    public int totalPages = 1;
    public final AppCompatActivity activity;
    public final PrintViewModel uiModel;

    /**
     * The activity is the lifecycle owner this controller reports through LifecycleObservable.
     */
    @Override
    public LifecycleOwner getLifecycleOwner() {
        return this.getActivity();
    }

    public RangeOptionsController(AppCompatActivity activity, PrintViewModel uiModel, final ContentBinding layout) {
        Intrinsics.checkNotNullParameter(activity, "activity");
        Intrinsics.checkNotNullParameter(uiModel, "uiModel");
        Intrinsics.checkNotNullParameter(layout, "layout");
        this.activity = activity;
        this.uiModel = uiModel;

        new SelectionState<>("PageRange", null, 2);

        final class PageRangeObserver extends Lambda implements Function1 {
            public final void update(PrintCapabilities capabilities) {
                // Null capabilities, as set by selectPrinter, leave totalPages and the label
                // unchanged. A page range of 1..12 sets totalPages to 12.
                if (capabilities != null) {
                    RangeOptionsController.this.totalPages = capabilities.getPageRange().getLast();
                    TextView pagesView = layout.content.spinnerItemPages;
                    Intrinsics.checkNotNullExpressionValue(pagesView, "layout.rangeOptionsSpinner.spinnerItemPages");
                    String[] labels = RangeOptionsController.this.activity.getResources()
                            .getStringArray(R.array.hp_print_sdk_page_range);
                    Intrinsics.checkNotNullExpressionValue(labels, "activity.resources.getSt….hp_print_sdk_page_range)");
                    // Same label format that RangeClickListener writes for the all-pages choice.
                    pagesView.setText(ArraysKt.first(labels) + " (共" + RangeOptionsController.this.totalPages + "页)");
                }
            }

            PageRangeObserver() {
                super(1);
            }

            @Override
            public Object invoke(Object value) {
                update((PrintCapabilities) value);
                return Unit.INSTANCE;
            }
        }

        // 观察数据变化
        this.observe(getUiModel().getPageRange(), new PageRangeObserver());

        // Written after the observer is registered, using the current totalPages: 1 unless
        // capabilities were already delivered.
        layout.content.spinnerItemPages.setText(activity.getResources().getStringArray(
                R.array.hp_print_sdk_page_range)[0] + " (共" + this.totalPages + "页)");

        layout.content.spinnerItemPages.setTextSize(15f);
        layout.content.spinnerItemPages.setTextColor(activity.getResources().getColor(R.color.hp_print_sdk_color_black4));

        // For example, a 1080-pixel-wide screen gives a 540-pixel root; integer division drops an
        // odd pixel.
        int screenWidth = activity.getResources().getDisplayMetrics().widthPixels;
        // The root takes half the screen width; the height wraps its content.
        layout.getRoot().setLayoutParams(new LinearLayout.LayoutParams(screenWidth / 2, LinearLayout.LayoutParams.WRAP_CONTENT));

        // Clicks on the spinner content open the range popup through RangeClickListener.
        layout.content.getRoot().setOnClickListener(new RangeClickListener(layout, this));
    }

    /**
     * Delegates to the interface helper with this controller as the observing side and returns the
     * Observer that the helper creates.
     */
    public <T> Observer<T> observe(LiveData<T> liveData, Function1<? super T, Unit> func) {
        Intrinsics.checkNotNullParameter(liveData, "$this$observe");
        Intrinsics.checkNotNullParameter(func, "func");
        return LifecycleObservable.ObserveHelper.observe(this, liveData, func);
    }

    public AppCompatActivity getActivity() {
        return this.activity;
    }

    public PrintViewModel getUiModel() {
        return this.uiModel;
    }
}
