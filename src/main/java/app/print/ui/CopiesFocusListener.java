/*
 * Puts "1" back into the copies field when the field loses focus while blank. While the field has
 * focus, blank text is left alone; CopiesTextWatcher already counts it as one copy without
 * rewriting it.
 */
package app.print.ui;

import android.text.Editable;
import android.view.View;
import android.widget.EditText;

public final class CopiesFocusListener implements View.OnFocusChangeListener {
    @Override
    public final void onFocusChange(View v, boolean hasFocus) {
        EditText editText = binding.copiesEdittext;
        kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(editText, "copiesEdittext");
        Editable editable = editText.getText();
        kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(editable, "copiesEdittext.text");
        if (kotlin.text.StringsKt.isBlank(editable) && !hasFocus) {
            binding.copiesEdittext.setText("1");
        }
    }

    public CopiesFocusListener(RangeInputBinding binding) {
        this.binding = binding;
    }

    public final RangeInputBinding binding;
}
