/*
 * Binds one print option, picked by the string resource id optionId, to a spinner. Available
 * values come from the view model's pageRange and the current value from currentOption, and both
 * go into printOptions. Changes to the available list refill the spinner adapter, and changes to
 * the selection move the spinner through SelectionSync. A pick made by the user reaches
 * uiModel.applyOption only when a printer is selected and its reasonReport is not an EmptyReport.
 */
package app.print.ui

import android.widget.LinearLayout
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LiveData
import com.hp.printui.R
import app.print.sdk.printer.settings.EMPTY
import app.print.sdk.printer.settings.JobSetting as OptionItem
import printer.status.report.ReasonReport.EmptyReport
import app.print.ui.SelectionState.ValueHolder

class PrintOptionsPresenter(
    val activity: AppCompatActivity,
    val uiModel: PrintViewModel,
    layout: OptionsBinding,
    val optionId: Int
) : LifecycleObservable<OptionItem> {
    val printOptions = SelectionState<OptionItem>("printOptions")

    init {
        // Values offered for this option; falls back to the empty entry when there are none.
        uiModel.pageRange.observe {
            (when (optionId) {
                // An unknown optionId maps to null, and takeIf turns an empty list into null, so
                // both cases end with the single EMPTY entry.
                R.string.hp_print_sdk_label_pager_size -> it?.pagerSizes
                R.string.hp_print_sdk_label_orientation -> it?.orientations
                R.string.hp_print_sdk_label_color -> it?.colors
                R.string.hp_print_sdk_label_sides -> it?.sides
                else -> null
            }?.takeIf { it.isNotEmpty() } ?: listOf(EMPTY)).let {
                printOptions.setAvailable(it)
            }
        }

        // A null currentOption, or an optionId that matches no branch, selects EMPTY.
        uiModel.currentOption.observe {
            if (it != null) {
                when (optionId) {
                    R.string.hp_print_sdk_label_pager_size -> printOptions.setSelected(
                        it.pagerSizes
                    )
                    R.string.hp_print_sdk_label_orientation -> printOptions.setSelected(
                        it.orientations
                    )
                    R.string.hp_print_sdk_label_color -> printOptions.setSelected(it.colors)
                    R.string.hp_print_sdk_label_sides -> printOptions.setSelected(it.sides)
                    else -> printOptions.setSelected(EMPTY)
                }
            } else {
                printOptions.setSelected(EMPTY)
            }
        }

        layout.optionsTitle.text = activity.getString(optionId)

        // Each option block takes half the screen width, so 1080 px gives 540 px, and its height
        // wraps the content.
        activity.resources.displayMetrics.widthPixels.div(2).let {
            layout.root.layoutParams = LinearLayout.LayoutParams(
                it,
                LinearLayout.LayoutParams.WRAP_CONTENT
            )
        }

        val adapter = HtmlSpinnerAdapter<ValueHolder<OptionItem>>(
            activity,
            R.layout.hp_print_sdk_simple_spinner_dropdown_item,
            R.id.text1
        )

        // The adapter is cleared and refilled in list order, so adapter positions match indexes in
        // the available list, which SelectionSync relies on.
        printOptions.available.observe {
            adapter.clear()
            it.forEach { option -> adapter.add(ValueHolder(option)) }
        }

        printOptions.selected.observe(SelectionSync(layout, this))

        layout.optionsSpinner.apply {
            this.adapter = adapter
            // Puts a placeholder EMPTY entry in the adapter, which the next delivery of the
            // available list clears.
            adapter.add(ValueHolder(EMPTY))
        }

        // Picks are ignored when no printer is selected or the printer reports an EmptyReport.
        // Otherwise the ValueHolder at that position is unwrapped and its value is applied.
        printOptions.bindSpinner(layout.optionsSpinner) { view, position ->
            uiModel.selectedPrinter.takeIf { it != null && it.reasonReport !is EmptyReport }?.let {
                view?.adapter?.getItem(position).let { it as ValueHolder<*> }.value.let {
                    uiModel.applyOption(it)
                }
            }
        }
    }

    /**
     * Sends each observation through ObserveHelper with this presenter, whose getLifecycleOwner
     * supplies the activity.
     */
    private fun <T> LiveData<T>.observe(func: (T) -> Unit) = LifecycleObservable.ObserveHelper.observe(this@PrintOptionsPresenter, this, func)

    override fun getLifecycleOwner(): LifecycleOwner = activity
}
