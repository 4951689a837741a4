/*
 * Manages two dropdown popups: a page-range chooser built once from a string array and reshown on
 * later calls, and a printer list whose RecyclerView height is capped after layout. The page-range
 * flow keeps its choice in result, which row clicks and the custom-range field update, and passes
 * it to the latest callback when the popup is dismissed. Rows other than the fourth dismiss the
 * popup at once; the fourth shows an edit field and keeps the popup open. PrinterListAdapter binds
 * printers to rows and reports taps through PrinterSelectListener, and recyclerView must be
 * assigned before adjustListHeight runs.
 */
package app.print.ui

import android.content.Context
import android.text.Editable
import android.text.SpannableString
import android.text.Spanned
import android.text.TextWatcher
import android.text.style.AbsoluteSizeSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.ScrollView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.hp.printui.R
import com.hp.printui.databinding.HpPrintSdkSimpleSpinnerItemBinding
import app.print.core.Printer

class PrinterPopup {
    var contentView: View? = null
    @JvmField var popupWindow: PopupWindow? = null
    var adapter: PrinterListAdapter? = null
    lateinit var recyclerView: RecyclerView
    var anchorView: View? = null
    var customContainer: LinearLayout? = null
    private var result: String = ""
    private var pageCallback: ((pages: String?) -> Unit)? = null
    /**
     * Computed once, on first read, as the average row height; if the list has no children at that
     * moment it stays 0 for good. For example, 600 px over 10 children gives 60.
     */
    private val itemHeight by lazy {
        if (recyclerView.childCount == 0) 0 else recyclerView.measuredHeight / recyclerView.childCount
    }

    fun showPageRangePopup(
        context: Context,
        locationView: View,
        currentRange: String,
        totalPage:Int,
        callback: (pages: String?) -> Unit
    ) {
        // Both are reset on every call, so the dismiss listener registered once still delivers to
        // the newest callback and starts from the passed range.
        result = currentRange
        pageCallback = callback
        // Later calls skip this block, so their totalPage is not used; the listeners from the
        // first call stay in place.
        if (contentView == null) {
            contentView =
                LayoutInflater.from(context)
                    .inflate(R.layout.hp_print_sdk_custom_popup_window, null)
            contentView!!.findViewById<ScrollView>(R.id.popup_container).isVerticalScrollBarEnabled = false
            customContainer = contentView!!.findViewById(R.id.custom_container)
            val array =
                context.resources.getStringArray(R.array.hp_print_sdk_page_range)
            array.forEach { value ->
                val customView = LayoutInflater.from(context).inflate(R.layout.hp_print_sdk_simple_spinner_item_pages, null)
               var valueSpan: CharSequence = value
                 // Only the first array entry gets totalPage appended in parentheses, drawn at
                 // 12dp from the opening parenthesis up to, but not including, the closing one.
                 // For a three-character entry and totalPage 5, the span runs from index 4 to 8.
                 // indexOf finds the first equal entry.
                 if(array.indexOf(value)==0) {
                     val span = SpannableString("$value (共$totalPage"+"页)")
                     span.setSpan(AbsoluteSizeSpan(12, true), (value+ " (共$totalPage"+"页)").indexOf("(", 0, false), (value+ " (共$totalPage"+"页)").indexOf(")", 0, false), Spanned.SPAN_INCLUSIVE_INCLUSIVE)
                     valueSpan= span
                 }
                customView.findViewById<TextView>(R.id.spinner_item_pages).text=valueSpan
                customView.findViewById<ImageView>(R.id.spinner_item_iv).visibility = View.GONE
                customView.setOnClickListener(
                    object : View.OnClickListener {
                        override fun onClick(v: View?) {
                            // result becomes the row's shown text, so for the first row it
                            // includes the appended count.
                            result = v!!.findViewById<TextView>(R.id.spinner_item_pages).text.toString()
                            if (array.indexOf(value) == 3) {
                                customView.findViewById<EditText>(R.id.spinner_item_et).visibility = View.VISIBLE
                                // result takes whatever the field already holds, possibly empty;
                                // later typing updates it through the watcher below.
                                result = customView.findViewById<EditText>(R.id.spinner_item_et).text.toString()


                            } else {
                                customView.findViewById<EditText>(R.id.spinner_item_et).visibility = View.GONE
                                popupWindow?.dismiss()
                            }
                        }
                    }
                )
                customView.findViewById<EditText>(R.id.spinner_item_et).addTextChangedListener(
                    object : TextWatcher {
                        override fun beforeTextChanged(
                            s: CharSequence?,
                            start: Int,
                            count: Int,
                            after: Int,
                        ) {
                        }

                        override fun onTextChanged(
                            s: CharSequence?,
                            start: Int,
                            before: Int,
                            count: Int,
                        ) {
                        }

                        // Text that starts with a dash or comma, in ASCII or full-width, is
                        // flagged, and so is text that is no page range. For example, "-3"
                        // and "1;3" show the error, while "1-3", "1,3,5" and "1-3,5" become the result.
                        override fun afterTextChanged(s: Editable?) {
                            val data = s.toString()
                            val regex = "(-|－|,|，).*"
                            // matches needs the whole string to fit, and ".*" lets anything follow
                            // the leading dash or comma. Blank text passes both checks, and
                            // flagged text leaves result unchanged.
                            val isError1 = data.matches(Regex(regex))
                            val isError2 = data.isNotBlank() && data.toRanges() == null
                            val isError = isError1 || isError2
                            val etError = customView.findViewById<TextView>(R.id.spinner_item_error)
                            if (isError) {
                                (contentView as ScrollView).fullScroll(View.FOCUS_DOWN)
                                etError.visibility = View.VISIBLE
                            } else {
                                result = s.toString()
                                etError.visibility = View.GONE
                            }
                        }
                    }
                )
                customContainer?.addView(customView)
            }
            // The popup is 50 px narrower than the anchor, wraps its height, and is focusable so
            // the edit field can take input.
            popupWindow =
                PopupWindow(
                    contentView,
                    locationView.measuredWidth - 50,
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    true
                )
            popupWindow!!.isOutsideTouchable = true
            popupWindow?.setOnDismissListener(
                object : PopupWindow.OnDismissListener {
                    override fun onDismiss() {
                        // Fires on any dismissal, including outside touches and row clicks, and
                        // passes the current result.
                        pageCallback?.invoke(result)
                    }
                }
            )
        }
        // Runs on every call, reusing the existing window after the first.
        popupWindow!!.showAsDropDown(locationView, 0, 0)
    }

    fun adjustListHeight(printers: List<Printer>) {
        // Nothing happens unless anchorView is set; the listener removes itself, so the height is
        // applied after a single layout pass.
        if (anchorView != null) {
            // Giới hạn chiều cao của RecyclerView tối đa 7 mục
            recyclerView.viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
                override fun onGlobalLayout() {
                    recyclerView.viewTreeObserver.removeOnGlobalLayoutListener(this)

                    if (recyclerView.childCount > 0) {
                        val layoutParams = recyclerView.layoutParams as LinearLayout.LayoutParams
                        // For example, 12 printers with itemHeight 60 give 420 px, and 3 printers
                        // give 180. The cast needs the RecyclerView's parent to be a LinearLayout.
                        val maxHeight = if (printers.size > 7) 7 * itemHeight else itemHeight * printers.size
                        layoutParams.height = maxHeight
                        recyclerView.layoutParams = layoutParams
                    }
                }
            })
        }
    }

    class PrinterViewHolder(val binding: HpPrintSdkSimpleSpinnerItemBinding) :
        RecyclerView.ViewHolder(binding.getRoot())

    class PrinterListAdapter(@JvmField var printers: List<Printer>) :
        RecyclerView.Adapter<RecyclerView.ViewHolder>() {
        @JvmField var listener: PrinterSelectListener? = null

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            return PrinterViewHolder(
                HpPrintSdkSimpleSpinnerItemBinding.inflate(
                    LayoutInflater.from(parent.context),
                    parent,
                    false
                )
            )
        }

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            val viewHolder = holder as PrinterViewHolder
            val printer = printers[position]
            viewHolder.binding.spinnerItemName.text = printer.getName()
            viewHolder.binding.spinnerItemIp.text = printer.getUri().host
            // The status view is hidden for every row, so only name and host show.
            viewHolder.binding.spinnerItemStatus.visibility = View.GONE
            // The click reads printers at tap time by the bound position, so if the list is
            // replaced, the tap maps to the new list's entry at that index.
            viewHolder.itemView.setOnClickListener {
                listener?.onPrinterSelected(printers[position])
            }
        }

        override fun getItemCount(): Int {
            return printers.size
        }

        interface PrinterSelectListener {
            fun onPrinterSelected(printer: Printer?)
        }
    }
}
