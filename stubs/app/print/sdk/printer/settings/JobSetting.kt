// Stand-in for the print SDK's choice of one print option (also named g.h.b.a.l.OptionItem): a
// paper size, colour, orientation or sides value, with the string naming it. EMPTY stands for no
// choice.
package app.print.sdk.printer.settings

import com.hp.printui.R

interface JobSetting {
    fun textResId(): Int

    fun labelRes(): Int = textResId()
}

object EMPTY : JobSetting {
    override fun textResId() = R.string.hp_print_sdk_option_none
}
