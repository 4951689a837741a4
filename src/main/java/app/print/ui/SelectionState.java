/*
 * Holds a list of options and the current choice among them as LiveData, plus a remembered choice
 * in selectedValue. setSelected publishes a value only if it is null or in the available list and
 * differs from the current one. setAvailable republishes the list and reselects when the current
 * choice drops out or a remembered choice becomes available again. Mask arguments emulate Kotlin
 * default parameters, with bit 2 supplying the default.
 */
package app.print.ui;

import android.widget.AdapterView;
import android.widget.Spinner;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import app.print.sdk.printer.settings.JobSetting;

import java.util.List;

import kotlin.Unit;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Intrinsics;

/**
 * 通用选择状态管理
 *
 * @property name LiveData名称
 * @param initialAvailable 默认选项
 */
public class SelectionState<T> {
    public final String name;

    public final MutableLiveData<List<T>> mutableAvailable;

    public final LiveData<List<T>> available;

    public final MutableLiveData<T> mutableSelected;

    public final LiveData<T> selected;

    /**
     * Remembered choice. It may name a value that is not currently available, and setAvailable
     * restores it once it is.
     */
    public T selectedValue;

    /**
     * Bit 2 of mask forces the flag to true, e.g. (state, 3, false, 2, null) acts as
     * setSelected(3, true).
     */
    public static void setSelected(SelectionState state, Object value, boolean fallbackToCurrentOrFirst, int mask, Object unused) {
        state.setSelected(value, (mask & 2) != 0 ? true : fallbackToCurrentOrFirst);
    }

    /**
     * The flag controls only whether value is remembered. Publishing depends on availability, so
     * an unavailable value can be remembered without being shown, and repeating the current value
     * notifies no observer.
     */
    public final void setSelected(T value, boolean fallbackToCurrentOrFirst) {
        if (fallbackToCurrentOrFirst) {
            this.selectedValue = value;
        }
        if ((value == null || this.isAvailable(value)) && !Intrinsics.areEqual(this.selected.getValue(), value)) {
            this.mutableSelected.setValue(value);
        }
    }

    /** Selects the value and remembers it, as the Kotlin default argument did. */
    public final void setSelected(T value) {
        setSelected(value, true);
    }

    public boolean isAvailable(T value) {
        List<T> availableOptions = this.available.getValue();
        // A null list counts as empty, so then nothing is available.
        return (availableOptions == null ? CollectionsKt.emptyList() : availableOptions).contains(value);
    }


    public final LiveData<List<T>> getAvailable() {
        return available;
    }

    /**
     * Only installs the listener; the callback gets the adapter view and position and must update
     * this state itself.
     */
    public final void bindSpinner(Spinner spinner, Function2<? super AdapterView<?>, ? super Integer, Unit> onSelected) {
        Intrinsics.checkNotNullParameter(spinner, "spinner");
        Intrinsics.checkNotNullParameter(onSelected, "onSelected");
        spinner.setOnItemSelectedListener(new SpinnerSelectionListener(onSelected));
    }

    public SelectionState(String name, List<? extends T> initialAvailable) {
        super();
        Intrinsics.checkNotNullParameter(name, "name");
        Intrinsics.checkNotNullParameter(initialAvailable, "initialAvailable");
        this.name = name;
        // Unchecked cast. available and selected expose these same objects read-only, and selected
        // starts with no value.
        this.mutableAvailable = new MutableLiveData<>((List<T>) initialAvailable);
        this.available = this.mutableAvailable;
        this.mutableSelected = new MutableLiveData<>();
        this.selected = this.mutableSelected;
    }

    public SelectionState(String name) {
        this(name, null, 2);
    }

    /**
     * Bit 2 of mask replaces list with an empty list, e.g. (name, null, 2) starts with no options.
     */
    public SelectionState(String name, List list, int mask) {
        this(name, (mask & 2) != 0 ? CollectionsKt.emptyList() : list);
    }



    public final LiveData<T> getSelected() {
        return this.selected;
    }


    @Override
    public String toString() {
        return this.name + '=' + this.selected.getValue();
    }

    public static final class ValueHolder<T extends JobSetting> {
        public final T value;

        public ValueHolder(T value) {
            super();
            Intrinsics.checkNotNullParameter(value, "value");
            this.value = value;
        }
    }


    /**
     * Example: with options [A, B] and B selected and remembered, setAvailable([A, C]) selects A
     * and keeps B in selectedValue. A later setAvailable([A, B]) finds B remembered and available
     * and selects it again.
     */
    public final void setAvailable(List<? extends T> values) {
        Intrinsics.checkNotNullParameter(values, "values");
        // An equal list changes nothing and triggers no reselection.
        if (!Intrinsics.areEqual(this.mutableAvailable.getValue(), values)) {
            this.mutableAvailable.setValue((List<T>) values);
            Object current = this.selected.getValue();
            Object remembered = null;
            if (current != null) {
                Intrinsics.checkNotNullExpressionValue(current, "it");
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
            if (current == null || remembered != null && !Intrinsics.areEqual(remembered, current)) {
                // Passes false so an automatic pick never overwrites the remembered choice; an
                // empty new list selects null.
                this.setSelected((T) (remembered == null ? CollectionsKt.firstOrNull(values) : remembered), false);
            }
        }
    }

}
