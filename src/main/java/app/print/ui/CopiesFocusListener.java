package app.print.ui;

import android.text.Editable;
import android.view.View;
import android.widget.EditText;

public final class CopiesFocusListener implements View.OnFocusChangeListener {
    @Override
    public final void onFocusChange(View v, boolean hasFocus) {
        EditText editText = binding.copiesEdittext;
        h.x.d.l_2.d(editText, "copiesEdittext");
        Editable editable = editText.getText();
        h.x.d.l_2.d(editable, "copiesEdittext.text");
        if (h.d0.v.q(editable) && !hasFocus) {
            binding.copiesEdittext.setText("1");
        }
    }

    public CopiesFocusListener(RangeInputBinding binding) {
        this.binding = binding;
    }

    public final RangeInputBinding binding;
}
