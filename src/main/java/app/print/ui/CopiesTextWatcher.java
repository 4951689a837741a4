/*
 * Turns each edit of the copies field into a copy count and enforces the copies limit.
 * afterTextChanged parses the text and stores it in the controller's copyCount. When a printer
 * with a non-empty report is selected, it either accepts the count into the view model and
 * selection state, or shows a toast and rewrites the field to the limit. The rewrite re-enters
 * afterTextChanged, which then accepts the clamped value.
 */
package app.print.ui;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;
import android.widget.Toast;

import com.hp.printui.R;

import app.print.core.Printer;
import app.print.core.options.PrintCapabilities;
import printer.status.report.ReasonReport;

public final class CopiesTextWatcher implements TextWatcher {
    @Override
    public void afterTextChanged(Editable s) {
        int copies;
        // Blank text counts as one copy but is not rewritten; CopiesFocusListener fills it in when
        // focus leaves. Zero or negative input is raised to 1.
        if (s == null || kotlin.text.StringsKt.isBlank(s)) {
            copies = 1;
        } else {
            copies = Integer.parseInt(s.toString());
            if (copies < 1) {
                copies = 1;
            }
        }

        this.controller.copyCount = copies;
        if (this.controller.uiModel.getSelectedPrinter() != null) {
            Printer printer = this.controller.uiModel.getSelectedPrinter();
            kotlin.jvm.internal.Intrinsics.checkNotNull(printer);
            if (!(printer.getReport() instanceof ReasonReport.EmptyReport)) {
                // The upper bound comes from the printer's copy range, falling back to 1
                PrintCapabilities range = this.controller.uiModel.printRange.getValue();
                kotlin.ranges.IntProgression pages;
                int rangeLimit;
                if (range != null && (pages = range.getRange()) != null) {
                    rangeLimit = pages.getLast();
                } else {
                    rangeLimit = 1;
                }
                // Example: a cap of 99 and a range of 1..50 give a limit of 50, so typing 80 shows
                // the toast and sets the field to 50. With no range the limit is 1, so typing 2 is
                // pulled back to 1.
                int limit = kotlin.ranges.RangesKt.coerceAtMost(this.controller.maxCopies, rangeLimit);
                if (this.controller.copyCount > limit) {
                    Toast.makeText(
                            this.controller.activity,
                            this.controller.activity.getString(R.string.hp_print_sdk_too_many_copies, limit),
                            Toast.LENGTH_SHORT
                    ).show();
                    this.binding.copiesEdittext.setText(String.valueOf(limit));
                } else {
                    this.controller.uiModel.applyOption(this.controller.copyCount);
                    // Mask 2 turns the false argument into true, so the count is also remembered
                    // as the state's selectedValue.
                    SelectionState.setSelected(this.controller.copies, this.controller.copyCount, false, 2, null);
                }
            }
        }

        EditText editText = this.binding.copiesEdittext;
        kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(editText, "copiesEdittext");
        // Moves the cursor to the end of the text after every edit, including rewrites made above.
        editText.setSelection(editText.getText().length());
    }

    public CopiesTextWatcher(RangeInputBinding binding, CopiesController controller) {
        this.binding = binding;
        this.controller = controller;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    public final RangeInputBinding binding;

    public final CopiesController controller;
}
