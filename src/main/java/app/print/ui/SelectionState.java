package app.print.ui;

import android.widget.AdapterView;
import android.widget.Spinner;

import androidx.lifecycle.LiveData;

import app.print.sdk.printer.settings.JobSetting;

import java.util.List;

/**
 * 通用选择状态管理
 *
 * @property name LiveData名称
 * @param initialAvailable 默认选项
 */
public class SelectionState<T> {
    public final String name;

    public final d.n.t<List<T>> mutableAvailable;

    public final LiveData<List<T>> available;

    public final d.n.t<T> mutableSelected;

    public final LiveData<T> selected;

    public T selectedValue;

    public static void setSelected(SelectionState state, Object value, boolean fallbackToCurrentOrFirst, int mask, Object unused) {
        state.setSelected(value, (mask & 2) != 0 ? true : fallbackToCurrentOrFirst);
    }

    public final void setSelected(T value, boolean fallbackToCurrentOrFirst) {
        if (fallbackToCurrentOrFirst) {
            this.selectedValue = value;
        }
        if ((value == null || this.isAvailable(value)) && !h.x.d.l_2.a(this.selected.d(), value)) {
            this.mutableSelected.l(value);
        }
    }

    public boolean isAvailable(T value) {
        List<T> availableOptions = this.available.d();
        return (availableOptions == null ? h.r.j_2.g() : availableOptions).contains(value);
    }


    public final LiveData<List<T>> getAvailable() {
        return available;
    }

    public final void bindSpinner(Spinner spinner, h.x.c.p<? super AdapterView<?>, ? super Integer, h.q> onSelected) {
        h.x.d.l_2.e(spinner, "spinner");
        h.x.d.l_2.e(onSelected, "onSelected");
        spinner.setOnItemSelectedListener(new SpinnerSelectionListener(onSelected));
    }

    public SelectionState(String name, List<? extends T> initialAvailable) {
        super();
        h.x.d.l_2.e(name, "name");
        h.x.d.l_2.e(initialAvailable, "initialAvailable");
        this.name = name;
        this.mutableAvailable = new d.n.t<>((List<T>) initialAvailable);
        this.available = this.mutableAvailable;
        this.mutableSelected = new d.n.t<>();
        this.selected = this.mutableSelected;
    }

    public SelectionState(String name, List list, int mask) {
        this(name, (mask & 2) != 0 ? h.r.j_2.g() : list);
    }



    public final LiveData<T> getSelected() {
        return this.selected;
    }


    @Override
    public String toString() {
        return this.name + '=' + this.selected.d();
    }

    public static final class ValueHolder<T extends JobSetting> {
        public final T value;

        public ValueHolder(T value) {
            super();
            h.x.d.l_2.e(value, "value");
            this.value = value;
        }
    }


    public final void setAvailable(List<? extends T> values) {
        h.x.d.l_2.e(values, "values");
        if (!h.x.d.l_2.a((List<T>) this.mutableAvailable.d(), values)) {
            this.mutableAvailable.l((List<T>) values);
            Object current = this.selected.d();
            Object remembered = null;
            if (current != null) {
                h.x.d.l_2.d(current, "it");
                if (!this.isAvailable((T) current)) {
                    current = null;
                }
            } else {
                current = null;
            }

            T previous = this.selectedValue;
            if (previous != null && this.isAvailable(previous)) {
                remembered = previous;
            }
            // Reselect when the current value is gone or an earlier choice is available again
            if (current == null || remembered != null && !h.x.d.l_2.a(remembered, current)) {
                this.setSelected((T) (remembered == null ? h.r.r.Q(values) : remembered), false);
            }
        }
    }

}
