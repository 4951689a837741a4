/*
 * Keeps the copies input field and the print view model in step. Construction starts copyCount at
 * 1 and the cap at 99, and resets both count and field to 1 whenever the view model's page range
 * changes. It then gives the field's root half the screen width and attaches CopiesTextWatcher and
 * CopiesFocusListener. The watcher writes copyCount and pushes accepted counts to the view model,
 * so copyCount is shared between this class and the watcher. LiveData observers registered here
 * are tied to the activity's lifecycle.
 */
package app.print.ui;

import android.content.res.Resources;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.Observer;

import app.print.core.options.PrintCapabilities;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;

public final class CopiesController implements LifecycleObservable<Integer> {
    public final AppCompatActivity activity;
    public final PrintViewModel uiModel;
    /**
     * Built with mask 2, so its available list starts empty.
     */
    public final SelectionState<Integer> copies;
    public int copyCount;
    /**
     * Fixed cap on copies; CopiesTextWatcher uses the smaller of this and the end of the printer's
     * range.
     */
    public final int maxCopies;

    public AppCompatActivity getActivity() {
        return this.activity;
    }

    public PrintViewModel getUiModel() {
        return this.uiModel;
    }

    /**
     * Writes the selected count only when one is set; otherwise the field keeps its current text.
     */
    public final void renderCopies(RangeInputBinding layout) {
        Number number = this.copies.selected.getValue();
        if (number != null) {
            layout.copiesEdittext.setText(String.valueOf(number.intValue()));
        }
    }

    public CopiesController(AppCompatActivity activity,
                            PrintViewModel uiModel,
                            final RangeInputBinding layout) {
        super();
        Intrinsics.checkNotNullParameter(activity, "activity");
        Intrinsics.checkNotNullParameter(uiModel, "uiModel");
        Intrinsics.checkNotNullParameter(layout, "layout");
        this.activity = activity;
        this.uiModel = uiModel;
        this.copies = new SelectionState<>("copies", null, 2);
        this.copyCount = 1;
        this.maxCopies = 99;
        // A new page range resets the copy count
        this.observe(this.getUiModel().getPageRange(), new Function1<PrintCapabilities, Unit>() {
            @Override
            public Unit invoke(PrintCapabilities newRange) {
                // Once the watcher is attached, setting the text runs CopiesTextWatcher again,
                // which re-derives copyCount and checks it against the current limit.
                CopiesController.this.copyCount = 1;
                layout.copiesEdittext.setText(String.valueOf(1));
                return Unit.INSTANCE;
            }
        });
        Resources resources = this.getActivity().getResources();
        Intrinsics.checkNotNullExpressionValue(resources, "activity.resources");
        int width = (resources.getDisplayMetrics().widthPixels);
        ViewGroup v = layout.getRoot();
        Intrinsics.checkNotNullExpressionValue(v, "this.root");
        // The root gets half the display width and wraps its content height, e.g. 540 px on a
        // screen 1080 px wide.
        v.setLayoutParams(new LinearLayout.LayoutParams(width / 2, LinearLayout.LayoutParams.WRAP_CONTENT));
        layout.copiesEdittext.addTextChangedListener(new CopiesTextWatcher(layout, this));
        EditText editText = layout.copiesEdittext;
        Intrinsics.checkNotNullExpressionValue(editText, "copiesEdittext");
        editText.setOnFocusChangeListener(new CopiesFocusListener(layout));
        // Called after the listeners are attached, so any text set here passes through
        // CopiesTextWatcher.
        renderCopies(layout);
    }

    /**
     * Registers func on liveData with the activity as lifecycle owner and returns the observer, so
     * the caller can remove it later.
     */
    public <T> Observer<T> observe(LiveData<T> liveData, Function1<? super T, Unit> func) {
        Intrinsics.checkNotNullParameter(liveData, "$this$observe");
        Intrinsics.checkNotNullParameter(func, "func");
        return LifecycleObservable.ObserveHelper.observe(this, liveData, func);
    }

    @Override
    public LifecycleOwner getLifecycleOwner() {
        return this.getActivity();
    }
}
