/*
 * Moves the spinner to the selected option's index in the available list, and selects position 0
 * when the selection or the list is null.
 */
package app.print.ui

import app.print.sdk.printer.settings.JobSetting as OptionItem

class SelectionSync(
    private val layout: OptionsBinding,
    private val presenter: PrintOptionsPresenter
) : Function1<OptionItem?, Unit> {
    override fun invoke(selected: OptionItem?) {
        presenter.printOptions.available.value.takeIf { selected != null && it != null }?.indexOf(
            selected!!
        )
            ?.let {
                layout.optionsSpinner.setSelection(it)
            } ?: layout.optionsSpinner.setSelection(0)
    }
}
