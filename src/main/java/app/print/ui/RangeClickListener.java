/*
 * Click handler for the page-range control. Unless the document has a single page, it opens a
 * PrinterPopup seeded with the current label and the page total, and the chosen text comes back
 * through a callback. The callback turns the text into a spinner label and a range string, parses
 * that into IntRanges and hands them to the view model through applyOption, showing a toast if
 * that throws. The resource array order matters: entry 0 means all pages, entry 1 odd pages and
 * entry 2 even pages.
 */
package app.print.ui;

import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.hp.printui.R;

import java.util.List;

import kotlin.Unit;
import kotlin.collections.ArraysKt;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;
import kotlin.ranges.IntRange;
import kotlin.text.StringsKt;

public final class RangeClickListener implements View.OnClickListener {

    public final ContentBinding layout;
    public final RangeOptionsController controller;

    public RangeClickListener(ContentBinding contentBinding, RangeOptionsController rangeOptionsController) {
        this.layout = contentBinding;
        this.controller = rangeOptionsController;
    }

    @Override
    public final void onClick(View view) {
        // totalPages starts at 1 in RangeOptionsController and follows the capabilities. While it
        // is 1, clicks do nothing.
        if (controller.totalPages != 1) {
            PrinterPopup pageRangePopupView = new PrinterPopup();
            TextView spinnerItemPages = layout.content.spinnerItemPages;
            Intrinsics.checkNotNullExpressionValue(spinnerItemPages, "rangeOptionsSpinner.spinnerItemPages");
            // The current label text is passed to the popup as its starting value.
            String currentRange = spinnerItemPages.getText().toString();
            AppCompatActivity activity = controller.activity;
            TextView textView = layout.title;
            Intrinsics.checkNotNullExpressionValue(textView, "tvRangeOptions");

            // Kotlin one-argument function that receives the popup's chosen text. invoke casts it
            // to String and delegates to update.
            final class RangeTextCallback extends Lambda implements Function1 {
                public final void update(String text) {
                    Intrinsics.checkNotNullParameter(text, "it");
                    // Empty text means nothing was chosen, so the options are left unchanged.
                    if (text.length() == 0) {
                        return;
                    }
                    int rangeArray = R.array.hp_print_sdk_page_range;
                    String[] oddOrEven = controller.activity.getResources().getStringArray(rangeArray);
                    Intrinsics.checkNotNullExpressionValue(oddOrEven, "activity.resources.getSt….hp_print_sdk_page_range)");
                    // indexOf returns -1 for typed text that matches no entry, and that case falls
                    // to default along with entry 0.
                    int index = ArraysKt.indexOf(oddOrEven, text);
                    String pageRange;
                    switch (index) {
                        case 1:
                            TextView oddPagesView = layout.content.spinnerItemPages;
                            Intrinsics.checkNotNullExpressionValue(oddPagesView, "rangeOptionsSpinner.spinnerItemPages");
                            oddPagesView.setText(text);
                            // The range string covers the odd pages up to totalPages and is parsed
                            // by toRanges below.
                            pageRange = PrintUtilsKt.oddRangeString(controller.totalPages);
                            break;
                        case 2:
                            TextView evenPagesView = layout.content.spinnerItemPages;
                            Intrinsics.checkNotNullExpressionValue(evenPagesView, "rangeOptionsSpinner.spinnerItemPages");
                            evenPagesView.setText(text);
                            pageRange = PrintUtilsKt.evenRangeString(controller.totalPages);
                            break;
                        // Handles entry 0 and free text. Text starting with the all-pages label
                        // gets the page total appended, for example "<label> (共12页)". Any other
                        // text shows the custom-range label while the typed text itself is parsed.
                        default:
                            TextView spinnerTextView = layout.content.spinnerItemPages;
                            Intrinsics.checkNotNullExpressionValue(spinnerTextView, "rangeOptionsSpinner.spinnerItemPages");
                            String[] firstLabels = controller.activity.getResources().getStringArray(rangeArray);
                            Intrinsics.checkNotNullExpressionValue(firstLabels, "activity.resources.getSt….hp_print_sdk_page_range)");
                            Object allPagesLabel = ArraysKt.first(firstLabels);
                            Intrinsics.checkNotNullExpressionValue(allPagesLabel, "activity.resources.getSt…                 .first()");
                            String txt;
                            // startsWith rather than equals, so a label that already carries a
                            // total still counts as all pages.
                            if (StringsKt.startsWith(text, (CharSequence) allPagesLabel, false)) {
                                String[] titleLabels = controller.activity.getResources().getStringArray(rangeArray);
                                Intrinsics.checkNotNullExpressionValue(titleLabels, "activity.resources.getSt….hp_print_sdk_page_range)");
                                txt = ArraysKt.first(titleLabels) + " (共" + controller.totalPages + "页)";
                            } else {
                                txt = controller.activity.getResources()
                                        .getString(R.string.hp_print_sdk_custom_page_range);
                            }
                            spinnerTextView.setText(txt);
                            pageRange = text;
                            break;
                    }
                    List parseRanges = PrintUtilsKt.toRanges(pageRange);
                    String[] checkLabels = controller.activity.getResources().getStringArray(rangeArray);
                    Intrinsics.checkNotNullExpressionValue(checkLabels, "activity.resources.getSt….hp_print_sdk_page_range)");
                    Object firstLabel = ArraysKt.first(checkLabels);
                    Intrinsics.checkNotNullExpressionValue(firstLabel, "activity.resources.getSt…t_sdk_page_range).first()");
                    if (StringsKt.startsWith(text, (CharSequence) firstLabel, false)) {
                        // All pages is sent as the single range 1..totalPages (for example 1..12),
                        // replacing whatever the label text parsed to.
                        parseRanges = CollectionsKt.arrayListOf(new IntRange[]{new IntRange(1, controller.totalPages)});
                    }

                    RangeClickListener listener = RangeClickListener.this;

                    ContentBinding binding = listener.layout;

                    Object result;
                    // Any Throwable from applying the ranges is caught and reported as a short
                    // toast instead of propagating.
                    try {
                        listener.controller.uiModel.applyOption(parseRanges);
                        result = Unit.INSTANCE;
                    } catch (Throwable e) {
                        result = e;
                    }

                    if (result instanceof Throwable) {
                        AppCompatActivity owner = controller.activity;
                        Toast.makeText(owner, owner.getResources().getText(R.string.hp_print_sdk_pages_check), Toast.LENGTH_SHORT).show();
                    }
                }

                RangeTextCallback() {
                    super(1);
                }

                @Override
                public Object invoke(Object value) {
                    update((String) value);
                    return Unit.INSTANCE;
                }
            }

            // The popup receives the activity, the title view as anchor, the current label, the
            // page total and the callback.
            pageRangePopupView.showPageRangePopup(activity, textView, currentRange, controller.totalPages, new RangeTextCallback());
        }
    }
}
