package app.print.ui;

import android.content.res.Resources;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.hp.printui.R;

import java.util.List;

/**
 * Opens the page range popup and turns the chosen entry into page ranges applied to the view
 * model.
 */
public final class RangeClickListener implements View.OnClickListener {

    public final ContentBinding layout;
    public final RangeOptionsController controller;

    public RangeClickListener(ContentBinding contentBinding, RangeOptionsController rangeOptionsController) {
        this.layout = contentBinding;
        this.controller = rangeOptionsController;
    }

    @Override
    public final void onClick(View view) {
        // A total of 1 means capabilities have not arrived or the document has a single page. No
        // popup opens then.
        if (controller.totalPages != 1) {
            PrinterPopup pageRangePopupView = new PrinterPopup();
            TextView spinnerItemPages = layout.content.spinnerItemPages;
            h.x.d.l_2.d(spinnerItemPages, "rangeOptionsSpinner.spinnerItemPages");
            String currentRange = spinnerItemPages.getText().toString();
            AppCompatActivity activity = controller.activity;
            TextView textView = layout.tvRangeOptions;
            h.x.d.l_2.d(textView, "tvRangeOptions");

            final class RangeTextCallback extends h.x.d.m_2 implements h.x.c.l_2 {
                public final void update(String text) {
                    h.x.d.l_2.e(text, "it");
                    // An empty selection leaves both the label and the options unchanged.
                    if (text.length() == 0) {
                        return;
                    }
                    Resources labels = controller.activity.getResources();
                    int rangeArray = R.array.hp_print_sdk_page_range;
                    String[] oddOrEven = labels.getStringArray(rangeArray);
                    h.x.d.l_2.d(oddOrEven, "activity.resources.getSt….hp_print_sdk_page_range)");
                    // The position in the label array decides the range. 1 picks odd pages and 2
                    // picks even pages over totalPages. Any other text is either the first label
                    // or range text typed by the user.
                    int index = h.r.g_2.w(oddOrEven, text);
                    String pageRange;
                    switch (index) {
                        case 1:
                            TextView spinnerTextView5 = layout.content.spinnerItemPages;
                            h.x.d.l_2.d(spinnerTextView5, "rangeOptionsSpinner.spinnerItemPages");
                            spinnerTextView5.setText(text);
                            pageRange = PrintUtilsKt.oddRangeString(controller.totalPages);
                            break;
                        case 2:
                            TextView spinnerTextView6 = layout.content.spinnerItemPages;
                            h.x.d.l_2.d(spinnerTextView6, "rangeOptionsSpinner.spinnerItemPages");
                            spinnerTextView6.setText(text);
                            pageRange = PrintUtilsKt.evenRangeString(controller.totalPages);
                            break;
                        default:
                            TextView spinnerTextView = layout.content.spinnerItemPages;
                            h.x.d.l_2.d(spinnerTextView, "rangeOptionsSpinner.spinnerItemPages");
                            String[] firstLabels = controller.activity.getResources().getStringArray(rangeArray);
                            h.x.d.l_2.d(firstLabels, "activity.resources.getSt….hp_print_sdk_page_range)");
                            Object s = h.r.g_2.s(firstLabels);
                            h.x.d.l_2.d(s, "activity.resources.getSt…                 .first()");
                            String txt;
                            // Text matching the first label keeps that label with the page total.
                            // Any other text shows the custom-range label and is itself used as
                            // the range.
                            if (h.d0.w.G(text, (CharSequence) s, false, 2, null)) {
                                String[] titleLabels = controller.activity.getResources().getStringArray(rangeArray);
                                h.x.d.l_2.d(titleLabels, "activity.resources.getSt….hp_print_sdk_page_range)");
                                txt = (String) h.r.g_2.s(titleLabels) + " (共" + controller.totalPages + "页)";
                            } else {
                                txt = controller.activity.getResources()
                                        .getString(R.string.hp_print_sdk_custom_page_range);
                            }
                            spinnerTextView.setText(txt);
                            pageRange = text;
                            break;
                    }
                    List parseRanges = PrintUtilsKt.parseRanges(pageRange);
                    String[] checkLabels = controller.activity.getResources().getStringArray(rangeArray);
                    h.x.d.l_2.d(checkLabels, "activity.resources.getSt….hp_print_sdk_page_range)");
                    Object firstLabel = h.r.g_2.s(checkLabels);
                    h.x.d.l_2.d(firstLabel, "activity.resources.getSt…t_sdk_page_range).first()");
                    // For the first label, the parsed ranges are replaced by one range from 1 to
                    // totalPages, e.g. 1..12 for a 12-page document.
                    if (h.d0.w.G(text, (CharSequence) firstLabel, false, 2, null)) {
                        parseRanges = h.r.j_2.c(new h.a0.c_2[]{new h.a0.c_2(1, controller.totalPages)});
                    }

                    RangeClickListener listener = RangeClickListener.this;

                    ContentBinding binding = listener.layout;

                    Object result;
                    // Anything applyOption throws becomes a toast instead of escaping the click
                    // callback.
                    try {
                        listener.controller.uiModel.applyOption(parseRanges);
                        result = h.j_2.constructor_impl(h.q.a);
                    } catch (Throwable e) {
                        result = h.j_2.constructor_impl(h.k_2.a(e));
                    }

                    if (h.j_2.exceptionOrNull_impl(result) != null) {
                        AppCompatActivity owner = controller.activity;
                        Toast.makeText(owner, owner.getResources().getText(R.string.hp_print_sdk_pages_check), 0).show();
                    }
                }

                RangeTextCallback() {
                    super(1);
                }

                @Override
                public Object invoke(Object value) {
                    update((String) value);
                    return h.q.a;
                }
            }

            // The popup gets the current label and totalPages. The callback runs with the selected
            // text.
            pageRangePopupView.showPageRangePopup(activity, textView, currentRange, controller.totalPages, new RangeTextCallback());
        }
    }
}
