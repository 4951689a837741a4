/*
 * Adapts an ArrayAdapter so spinner rows show HTML-formatted text taken from each item's string
 * resource. Both the closed view and the dropdown rows reuse the view ArrayAdapter inflates, then
 * overwrite its text. The closed view is also recolored and resized, while dropdown rows keep
 * their layout's styling.
 */
package app.print.ui

import android.annotation.SuppressLint
import android.content.Context
import android.text.Html
import android.util.TypedValue
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.TextView
import com.hp.printui.R

/**
 * Every item must be a SelectionState.ValueHolder, because getItem is cast to it. Each row shows its
 * value's string resource parsed as HTML, so markup in that string is rendered.
 */
internal class HtmlSpinnerAdapter<T>(context: Context, resource: Int, textViewResourceId: Int) :
    ArrayAdapter<T>(context, resource, textViewResourceId) {
    @SuppressLint("ViewHolder")
    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        // The inflated view is either a bare TextView or a layout holding spinner_item_pages, and
        // each branch styles the matching text view with the title color and a pixel size from
        // dimensions.
        val v = super.getView(position, convertView, parent)
        if (v is TextView) {
            v.text =
                Html.fromHtml(context.getString((getItem(position) as SelectionState.ValueHolder<*>).value.textResId()))
            v.setTextColor(context.resources.getColor(R.color.hp_print_sdk_title))
            v.setTextSize(
                TypedValue.COMPLEX_UNIT_PX,
                context.resources.getDimension(R.dimen.hp_print_sdk_text_options_size)
            )
        } else {
            v.findViewById<TextView>(R.id.spinner_item_pages).text =
                Html.fromHtml(context.getString((getItem(position) as SelectionState.ValueHolder<*>).value.textResId()))
            // This 15sp size is replaced two lines below by the medium dimension in pixels, so
            // only that dimension takes effect.
            v.findViewById<TextView>(R.id.spinner_item_pages).textSize = 15f
            v.findViewById<TextView>(R.id.spinner_item_pages).setTextColor(context.resources.getColor(R.color.hp_print_sdk_title))
            v.findViewById<TextView>(R.id.spinner_item_pages)
                .setTextSize(
                    TypedValue.COMPLEX_UNIT_PX,
                    context.resources.getDimension(R.dimen.hp_print_sdk_text_medium)
                )
        }
        return v
    }

    override fun getDropDownView(position: Int, convertView: View?, parent: ViewGroup): View {
        val view: View = super.getDropDownView(position, convertView, parent)
        // Only the text is replaced here, so color and size come from the dropdown layout.
        if (view is TextView) {
            (view).text =
                Html.fromHtml(context.getString((getItem(position) as SelectionState.ValueHolder<*>).value.textResId()))
        } else {
            view.findViewById<TextView>(R.id.spinner_item_pages).text =
                Html.fromHtml(context.getString((getItem(position) as SelectionState.ValueHolder<*>).value.textResId()))
        }
        return view
    }
}
