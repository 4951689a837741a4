/*
 * Builds the print screen for one file whose URI arrives in the intent. onCreate stores the file
 * on the view model, sets up a horizontal page preview, and inflates one settings panel for each
 * option PrinterConfig lists, laid out two per row. bindViewModel then ties the view model's
 * LiveData to the UI. The selected printer drives the header, ink gauges and empty state through
 * updateCurrentPrinterUI and updateEmptyState, while option changes update labels and render the
 * preview again. The printer list reaches the drop-down popup through a shared reference, and the
 * print button checks the selected printer before starting the job and finishing. previewManager
 * and previewAdapter are set in onCreate before bindViewModel runs, and the manager is released in
 * onDestroy.
 */
package com.hp.printui.ui

import android.graphics.Color
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import android.graphics.drawable.LayerDrawable
import android.net.Uri
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import androidx.lifecycle.Transformations
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.hp.printui.R
import kotlin.jvm.internal.Ref
import app.print.core.config.PrinterConfig
import printer.config.PrinterOption
import app.print.core.DocumentManager as PreviewManager
import printsdk.client.core.printing.PrintException
import app.print.core.PrintFile
import app.print.core.Printer
import printsdk.client.core.printing.ink.InkLevel
import app.print.core.options.PrintOptions as PageSizeModel
import printer.status.report.ReasonReport
import app.print.ui.AdapterRefresher
import app.print.ui.ContentBinding
import app.print.ui.CopiesController
import app.print.ui.CopiesObserver
import app.print.ui.OptionsBinding
import app.print.ui.PageAdapter
import app.print.ui.PrintOptionsPresenter
import app.print.ui.PrintViewModel
import app.print.ui.PrinterPopup
import app.print.ui.PrinterPopupCallback
import app.print.ui.RangeInputBinding
import app.print.ui.RangeOptionsController
import app.print.ui.RangeSpinnerBinding
import app.print.ui.SelectedFileMapper
import printsdk.client.ui.dpToPx

class PrintActivity : AppCompatActivity() {

    /**
     * Created on the first read of printModel by calling PrintModelInitializer, which delegates to
     * PrinterConfig.createPrintModel; Kotlin's default lazy mode synchronizes that first call.
     */
    private val modelLazy: Lazy<PrintViewModel> = lazy(PrintModelInitializer())
    val printModel: PrintViewModel get() = modelLazy.value
    /**
     * Assigned in onCreate after the print file is on the model and released in onDestroy; reading
     * it before assignment throws UninitializedPropertyAccessException.
     */
    lateinit var previewManager: PreviewManager
    /**
     * The currentOption observer in bindViewModel replaces its printOptions and asks its
     * documentManager to render again.
     */
    lateinit var previewAdapter: PageAdapter

    /**
     * Switches between the empty and normal screens. Only an EmptyReport counts as empty,
     * including the one updateCurrentPrinterUI builds when no printer is selected; that shows the
     * empty view and makes the print button gray, unclickable and gone. Any other report, and also
     * null, hides the empty view and shows a clickable blue button.
     */
    fun updateEmptyState(report: ReasonReport<*>?) {
        val empty = report is ReasonReport.EmptyReport
        val emptyView = findViewById<View>(R.id.empty_view)
        emptyView.visibility = if (empty) View.VISIBLE else View.GONE
        (emptyView.findViewById<View>(R.id.tv_empty) as TextView).text = resources.getString(R.string.hp_print_sdk_title_empty_view)
        // The background swaps between the gray and blue shapes in step with the clickable and
        // visibility flags set below.
        findViewById<Button>(R.id.print_button)
                .background = ContextCompat.getDrawable(this, if (empty) R.drawable.hp_print_sdk_shape_button_print_gray
                                                               else R.drawable.hp_print_sdk_shape_button_print_blue)

        findViewById<TextView>(R.id.spinner_item_ip).visibility = View.INVISIBLE
        findViewById<Button>(R.id.print_button).isClickable = !empty
        findViewById<Button>(R.id.print_button).visibility = if (empty) View.GONE else View.VISIBLE
        findViewById<LinearLayout>(R.id.spinner_item_ink).visibility = View.GONE
        findViewById<TextView>(R.id.spinner_item_ink_description).visibility = View.GONE
    }

    /**
     * Registers every LiveData observer and both click listeners. onCreate calls it after
     * previewAdapter exists, because the currentOption observer uses that adapter.
     */
    fun bindViewModel() {
        // A mutable holder shared by two readers. PrintersObserver writes each new printer list
        // into it, and the destination click listener reads it when the popup opens. It starts
        // empty, so a click before the first emission builds the popup from an empty list.
        val names = Ref.ObjectRef<List<Printer>>().apply { element = emptyList() }
        // One popup object is kept for this binding; its views are built on the first click and
        // reused after that.
        val dialog = PrinterPopup()

        printModel.printerList.observe(this, PrintersObserver(names, dialog))

        // distinctUntilChanged drops emissions equal to the previous printer, so the header and
        // ink gauges are rebuilt only when the selection changes by equals.
        printModel.printers
            .let { Transformations.distinctUntilChanged(it) }
            .observe(this, object: Observer<Printer?> {
                override fun onChanged(value: Printer?) {
                    updateCurrentPrinterUI(value)
                }
            })

        // This chain has no visible output. Observing it with NoOpObserver keeps the mapped
        // LiveData active, so SelectedFileMapper runs with printModel for each distinct printer
        // list.
        printModel.printerList
            .let { Transformations.distinctUntilChanged(it) }
            .let { Transformations.map(it, SelectedFileMapper<List<Printer>, Unit>(printModel)) }
            .observe(this, NoOpObserver())

        // A null count is rendered through toString as the text null.
        printModel.copyCount.observe(this, object : Observer<Int?> {
            override fun onChanged(value: Int?) {
                findViewById<TextView>(R.id.print_tv_copies_num).text = value.toString()
            }
        })

        printModel.currentOption.observe(this, object: Observer<PageSizeModel?> {

            override fun onChanged(value: PageSizeModel?) {
                // A null option or a null pageSizeInfo leaves the size label as it was.
                value?.pageSizeInfo()?.run {
                    findViewById<TextView>(R.id.print_tv_media_size_type).text = resources.getString(this.labelRes())
                }

                // update current page preview
                runCatching {
                    // Any throwable from setting printOptions or from rendering is shown as a
                    // short toast, so the observer does not crash the activity.
                    with(previewAdapter) {
                        // The printer comes from selectedPrinter, not from the printers LiveData.
                        // printOptions is updated even to null, but rendering runs only when both
                        // the printer and the option are non-null.
                        val printer = printModel.selectedPrinter
                        printOptions = value
                        if (printer != null && value != null) {
                            // Inside with, this is previewAdapter, so AdapterRefresher receives
                            // the preview adapter itself.
                            documentManager.renderPreview(printer, value, AdapterRefresher(this))
                        }
                    }
                }.onFailure {
                    // The message is passed through toString, so an exception without a message
                    // shows the text null.
                    Toast.makeText(this@PrintActivity, it.message.toString(), Toast.LENGTH_SHORT).show()
                }
            }
        })

        // On each click the popup gets the latest printer list snapshot, its height check, a new
        // selection callback and is shown if closed; its views are built only on the first click.
        findViewById<View>(R.id.destination_spinner).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                val popup = dialog
                val view = findViewById<View>(R.id.spinner_item_anchor)
                // The latest list PrintersObserver stored, read at the moment of the click.
                val printers = names.element

                // When the selection changes, the empty view is shown while it is applied.
                // updateCurrentPrinterUI then sets it again through updateEmptyState.
                val printerPopupCallback: (Printer) -> Unit = { printer ->
                    if (printer != printModel.printers.value) {
                        findViewById<View>(R.id.empty_view).visibility = View.VISIBLE
                    }
                    printModel.selectPrinter(printer)
                }

                popup.anchorView = view

                // If popup view is null, initialize it.
                if (popup.contentView == null) {
                    // contentView also acts as the first-time flag. Once it is set, the recycler,
                    // adapter and PopupWindow persist, so later printer lists reach the adapter
                    // only through PrintersObserver.
                    popup.contentView = LayoutInflater.from(this@PrintActivity)
                        .inflate(R.layout.hp_print_sdk_custom_popup_window, null)
                    popup.recyclerView = RecyclerView(this@PrintActivity)
                    popup.recyclerView.layoutManager = LinearLayoutManager(this@PrintActivity)

                    popup.customContainer =
                        popup.contentView!!.findViewById(R.id.custom_container)
                    popup.customContainer?.addView(popup.recyclerView)
                    // addView gives the recycler layout params of its parent's type, so this cast
                    // holds only when custom_container is a LinearLayout. A missing container
                    // skips addView and leaves the params null, and the cast then throws.
                    val lp = popup.recyclerView.layoutParams as LinearLayout.LayoutParams
                    // Width is the anchor's measured width minus 50 raw pixels, not dp; for
                    // example, a 1080 px anchor gives a 1030 px list.
                    lp.width = view.measuredWidth - 50
                    lp.height = ViewGroup.LayoutParams.WRAP_CONTENT
                    popup.recyclerView.layoutParams = lp
                    popup.adapter = PrinterPopup.PrinterListAdapter(printers)
                    popup.recyclerView.adapter = popup.adapter

                    // With focusable true and isOutsideTouchable set, a touch outside the popup
                    // dismisses it.
                    popup.popupWindow = PopupWindow(popup.contentView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true)
                    popup.popupWindow!!.isOutsideTouchable = true
                }

                // with more than seven printers, adjust the list height
                if (printers.size > 7)
                {
                    // Only lists of eight or more printers get adjustListHeight on click, while
                    // PrintersObserver calls it for every list.
                    popup.adjustListHeight(printers)
                }

                with( popup.adapter )
                {
                    // A new PrinterPopupCallback is installed on each click. The safe call skips
                    // it while the adapter is null.
                    this?.listener = PrinterPopupCallback( popup, printerPopupCallback )
                }
                if (!popup.popupWindow!!.isShowing)
                {
                    // Shown 20 px below the anchor with no horizontal offset, and only when the
                    // popup is not already open.
                    popup.popupWindow!!.showAsDropDown(view, 0, 20)
                }
            }
        })

        // Printing needs canPrint to pass and a non-null status; a failing check only shows a
        // toast and keeps the screen open.
        findViewById<Button>(R.id.print_button).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                try {
                    if (!canPrint()) {
                        Toast.makeText(this@PrintActivity, getResources().getString(R.string.hp_print_sdk_label_select_printer), Toast.LENGTH_SHORT).show()
                    } else {

                        // canPrint lets a null status through, because null is not an EmptyReport,
                        // so this second check is what stops it.
                        if(printModel.selectedPrinter!!.status() == null)
                            Toast.makeText(this@PrintActivity, "Printer is not online", Toast.LENGTH_SHORT).show()
                        else {
                            val printerToUse = printModel.selectedPrinter!!
                            printModel.startPrint(printerToUse, printModel.printFile)
                            // finish runs only after startPrint returns normally. A PrintException
                            // skips it and leaves the screen open with a toast.
                            this@PrintActivity.finish()
                        }

                    }
                } catch (printException: PrintException) {
                    // The too-many-copies code gets its own message. Other PrintException codes
                    // show the exception message.
                    if (printException.errorCode == PrintException.tooManyCopiesCode()) {
                        // The too-many-copies string is formatted with the selected printer's
                        // maxCopies.
                        Toast.makeText(this@PrintActivity, getString(R.string.hp_print_sdk_too_many_copies, printModel.selectedPrinter!!.maxCopies()), Toast.LENGTH_SHORT).show()
                    } else {
                        Toast.makeText(this@PrintActivity, printException.message.toString(), Toast.LENGTH_SHORT).show()
                    }
                }
            }
        })
    }

    /**
     * Order matters here. The file must be on the model before PreviewManager and PageAdapter read
     * it, and setContentView must come before every findViewById.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Without the print_file_uri extra, getStringExtra returns null and Uri.parse throws, so
        // the activity cannot start without it.
        val uri = Uri.parse(intent.getStringExtra("print_file_uri"))
        val file = PrintFile(uri)
        printModel.printFile = file

        // This runs only when a printer is already selected. Its page size for the file, when
        // non-null, seeds both printRange and currentOption; otherwise both keep the model's
        // values.
        printModel.printers.value?.let { printer ->
            printer.pageSizeFor(file)
                ?.let { pages ->
                    printModel.printRange.value = pages
                    // This is set before bindViewModel observes currentOption. LiveData still
                    // delivers the latest value to a new observer, so this value produces the
                    // first preview render.
                    printModel.currentOption.value = PageSizeModel(pages)
                }
        }

        setContentView(R.layout.hp_print_sdk_print_activity)

        // The manager and adapter both read printModel.printFile set above, and the adapter takes
        // the page count once, here.
        previewManager = PreviewManager(this, printModel.printFile)
        previewAdapter = PageAdapter(previewManager, printModel.printFile.pageCount())

        findViewById<RecyclerView>(R.id.preview_content).run {
            layoutManager = LinearLayoutManager(context).apply { orientation = LinearLayoutManager.HORIZONTAL }
            adapter = previewAdapter
        }

        (findViewById<View>(R.id.print_tv_copies) as TextView).setText(resources.getString(R.string.hp_print_sdk_label_copies_settings))
        (findViewById<View>(R.id.print_tv_media_size) as TextView).setText(resources.getString(R.string.hp_print_sdk_label_pager_size_settings))

        // All panels are inflated up front, but only those matched in the loop below are added.
        // The color, orientation and sides panels reuse the media size layout and differ only by
        // their presenter label.
        val copies = layoutInflater.inflate(R.layout.hp_print_sdk_view_copies, null)
        val sizeSettings = layoutInflater.inflate(R.layout.hp_print_sdk_view_media_size, null)
        val colorSetting = layoutInflater.inflate(R.layout.hp_print_sdk_view_media_size, null)
        val orientationSetting = layoutInflater.inflate(R.layout.hp_print_sdk_view_media_size, null)
        val sidesSetting = layoutInflater.inflate(R.layout.hp_print_sdk_view_media_size, null)
        val rangeSetting = layoutInflater.inflate(R.layout.hp_print_sdk_view_page_range, null)

        // The holder is passed to CopiesObserver while the loop is still running, so panels added
        // for options after COPIES appear in the same list it holds.
        val settingViews = Ref.ObjectRef<ArrayList<View>>().apply { element = arrayListOf() }

        val allOptions = PrinterConfig.allOptions()
        // With no options configured, the settings summary and its expand handle stop responding
        // to taps, and the loop below adds no panels.
        if( allOptions.size == 0 )
        {
            findViewById<LinearLayout>(R.id.summary_content).isClickable = false
            findViewById<FrameLayout>(R.id.expand_collapse_handle).isClickable = false
        }

        // Panels are appended in allOptions order, which decides their place in the grid. Options
        // without a branch are ignored.
        allOptions.forEach { option ->
            when (option) {
                PrinterOption.COPIES -> {
                    settingViews.element.add(copies)
                    // Each required child is checked explicitly, and a missing one throws
                    // NullPointerException naming that resource.
                    val copiesInput = copies.findViewById<EditText>(R.id.copies_edittext)
                        ?: throw NullPointerException("Missing required view with ID: " + copies.resources.getResourceName(R.id.copies_edittext))
                    val copiesLabel = copies.findViewById<TextView>(R.id.tv_copies)
                        ?: throw NullPointerException("Missing required view with ID: " + copies.resources.getResourceName(R.id.tv_copies))
                    val binding = RangeInputBinding(copies as ConstraintLayout, copiesInput, copiesLabel)
                    CopiesController(this, printModel, binding).also {
                        // CopiesObserver receives the shared list and every panel, even those for
                        // options handled later in this loop.
                        it.copies.selected.observe(this, CopiesObserver<Int>(this, settingViews, copies, sizeSettings, colorSetting, orientationSetting, sidesSetting, rangeSetting))
                    }
                }
                PrinterOption.PAGE_SIZE -> {

                    settingViews.element.add(sizeSettings)
                    val binding = OptionsBinding.bind(sizeSettings)
                    // The four option presenters share this pattern and differ only in the panel
                    // and the label resource.
                    printModel.let { model -> PrintOptionsPresenter(this, model, binding, R.string.hp_print_sdk_label_pager_size) }
                }
                PrinterOption.COLOR ->
                {

                    settingViews.element.add(colorSetting)
                    val binding = OptionsBinding.bind(colorSetting)
                    printModel.let { model -> PrintOptionsPresenter(this, model, binding, R.string.hp_print_sdk_label_color) }
                }

                PrinterOption.ORIENTATION ->
                {

                    settingViews.element.add(orientationSetting)
                    val binding = OptionsBinding.bind(orientationSetting)
                    printModel.let { model -> PrintOptionsPresenter(this, model, binding, R.string.hp_print_sdk_label_orientation) }
                }
                PrinterOption.SIDES ->
                {

                    settingViews.element.add(sidesSetting)
                    val binding = OptionsBinding.bind(sidesSetting)
                    printModel.let { model -> PrintOptionsPresenter(this, model, binding, R.string.hp_print_sdk_label_sides) }
                }

                PrinterOption.RANGE ->
                {

                    settingViews.element.add(rangeSetting)
                    val spinnerView = rangeSetting.findViewById<View>(R.id.range_options_spinner)
                        ?: throw NullPointerException("Missing required view with ID: " + rangeSetting.resources.getResourceName(R.id.range_options_spinner))
                    val spinnerLayout = spinnerView as ConstraintLayout
                    val errorView = spinnerView.findViewById<TextView>(R.id.spinner_item_error)
                        ?: throw NullPointerException("Missing required view with ID: " + spinnerView.resources.getResourceName(R.id.spinner_item_error))
                    val pagesInput = spinnerView.findViewById<EditText>(R.id.spinner_item_et)
                        ?: throw NullPointerException("Missing required view with ID: " + spinnerView.resources.getResourceName(R.id.spinner_item_et))
                    val arrowView = spinnerView.findViewById<ImageView>(R.id.spinner_item_iv)
                        ?: throw NullPointerException("Missing required view with ID: " + spinnerView.resources.getResourceName(R.id.spinner_item_iv))
                    val pagesView = spinnerView.findViewById<TextView>(R.id.spinner_item_pages)
                        ?: throw NullPointerException("Missing required view with ID: " + spinnerView.resources.getResourceName(R.id.spinner_item_pages))
                    // range_options_spinner is both the spinner root and its container, so the
                    // same ConstraintLayout is passed twice.
                    val spinnerBinding = RangeSpinnerBinding(spinnerLayout, spinnerLayout, errorView, pagesInput, arrowView, pagesView)
                    val rangeLabel = rangeSetting.findViewById<TextView>(R.id.tv_range_options)
                        ?: throw NullPointerException("Missing required view with ID: " + rangeSetting.resources.getResourceName(R.id.tv_range_options))
                    val binding = ContentBinding(rangeSetting as ConstraintLayout, spinnerBinding, rangeLabel)
                    printModel.let { model -> RangeOptionsController(this, model, binding) }
                }

                else -> {}
            }
        }

        // Holds the current row. This first instance is replaced at index 0 before anything is
        // added to it.
        var nextDiv: LinearLayout = LinearLayout(this)

        // Two panels per row: even indexes start a new row. For example, five panels give rows of
        // two, two and one.
        for (i in 0 until settingViews.element.size) {
            if (i % 2 == 0) {
                nextDiv = LinearLayout(this)
                nextDiv.orientation = LinearLayout.HORIZONTAL
                nextDiv.removeAllViews()
                if (nextDiv.parent != null)
                    (nextDiv.parent as ViewGroup).removeView(nextDiv)
                // Each new row is appended to ll_settings before its panels are added to it.
                findViewById<LinearLayout>(R.id.ll_settings).addView(nextDiv)
            }

            nextDiv.addView(settingViews.element.get(i))
        }

        // Called only after previewAdapter exists and the settings are laid out, because the
        // currentOption observer uses the adapter.
        bindViewModel()

        findViewById<ImageView>(R.id.iv_back).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                finish()
            }
        })
    }

    override fun onDestroy() {
        super.onDestroy()

        // Pairs with the PreviewManager created in onCreate and runs however the activity ends,
        // including right after printing.
        previewManager.release()
    }

    /**
     * Returns true only when a printer is selected and its status is not an EmptyReport. A null
     * status passes here and is caught in the print click listener.
     */
    private fun canPrint(): Boolean {
        if (printModel.selectedPrinter != null) {
            val printer = printModel.selectedPrinter!!
            if (printer.status() !is ReasonReport.EmptyReport) {
                return true
            }
        }
        return false
    }

    /**
     * Rebuilds the printer header: name, host, a gray status line and one ink gauge per reported
     * level. A null printer means no selection and yields an EmptyReport, so updateEmptyState
     * shows the empty screen.
     */
    private fun updateCurrentPrinterUI(printer: Printer?) {
        val report: ReasonReport<*>?
        if (printer != null) {
            Log.d("PrintActivity", "updateCurrentPrinterUI(): $printer")

            // Find textview and set printer name and ip address
            findViewById<TextView>(R.id.spinner_item_select_printer).visibility = View.GONE

            findViewById<TextView>(R.id.spinner_item_name).text = printer.name()

            findViewById<TextView>(R.id.spinner_item_ip).text = printer.uri().host

            findViewById<TextView>(R.id.spinner_item_status).visibility = View.VISIBLE

            // Clears any compound icons from the status text before it is styled gray.
            findViewById<TextView>(R.id.spinner_item_status)
                .setCompoundDrawables(null, null, null, null)

            findViewById<TextView>(R.id.spinner_item_status).setTextColor(Color.GRAY)

            // status shows the host, or "offline" when the printer has no report
            findViewById<TextView>(R.id.spinner_item_status).text =
                if (printer.status() !is ReasonReport.EmptyReport) printer.uri().host
                else getText(R.string.hp_print_sdk_label_offline)

            // Old gauges are removed first, so changing printers does not stack gauges.
            val inkLinearLayout = findViewById<LinearLayout>(R.id.spinner_item_ink)
            inkLinearLayout.removeAllViews()
            inkLinearLayout.dividerDrawable =
                resources.getDrawable(R.drawable.hp_print_sdk_shape_divider)
            inkLinearLayout.showDividers = LinearLayout.SHOW_DIVIDER_MIDDLE
            val colorList = ArrayList<Drawable>()

            // Each level becomes one LayerDrawable made of a framed outline plus a colored fill.
            // The fill's top inset grows with end() minus start().
            for (inkLevel in printer.inkLevels()) {
                // Composite draws three bars in a 17 by 28 dp frame. Cyan is inset 1 dp on the
                // left and 11 dp on the right, magenta 6 dp each side and yellow 11 dp and 1 dp,
                // so each bar is 5 dp wide.
                if (inkLevel is InkLevel.Composite) {
                    // cyan, magenta and yellow bars inside one framed cartridge
                    val cyanDrawable = GradientDrawable()
                    val magentaDrawable = GradientDrawable()
                    val yellowDrawable = GradientDrawable()
                    val frameDrawable = GradientDrawable()
                    frameDrawable.shape = GradientDrawable.RECTANGLE
                    frameDrawable.setCornerRadii(floatArrayOf(
                        dpToPx(this, 3).toFloat(), dpToPx(this, 3).toFloat(),
                        dpToPx(this, 3).toFloat(), dpToPx(this, 3).toFloat(),
                        dpToPx(this, 3).toFloat(), dpToPx(this, 3).toFloat(),
                        dpToPx(this, 3).toFloat(), dpToPx(this, 3).toFloat()
                    ))
                    frameDrawable.setColor(ContextCompat.getColor(this, R.color.hp_print_sdk_color_white))
                    frameDrawable.setSize(dpToPx(this, 17), dpToPx(this, 28))
                    frameDrawable.setStroke(dpToPx(this, 1), ContextCompat.getColor(this, R.color.hp_print_sdk_ink_color_stork))

                    cyanDrawable.shape = GradientDrawable.RECTANGLE
                    cyanDrawable.setColor(ContextCompat.getColor(this, R.color.hp_print_sdk_ink_color_cyan))
                    magentaDrawable.shape = GradientDrawable.RECTANGLE
                    magentaDrawable.setColor(ContextCompat.getColor(this, R.color.hp_print_sdk_ink_color_magenta))
                    yellowDrawable.shape = GradientDrawable.RECTANGLE
                    yellowDrawable.setColor(ContextCompat.getColor(this, R.color.hp_print_sdk_ink_color_yellow))

                    // When start equals end the bars reach the top. The outer bars then also round
                    // their top outer corners; otherwise only their bottom outer corners are
                    // rounded.
                    if (inkLevel.start() == inkLevel.end()) {
                        cyanDrawable.setCornerRadii(floatArrayOf(
                            dpToPx(this, 2).toFloat(), dpToPx(this, 2).toFloat(), 0f, 0f, 0f, 0f,
                            dpToPx(this, 3).toFloat(), dpToPx(this, 3).toFloat()
                        ))
                        yellowDrawable.setCornerRadii(floatArrayOf(
                            0f, 0f, dpToPx(this, 3).toFloat(), dpToPx(this, 3).toFloat(),
                            dpToPx(this, 3).toFloat(), dpToPx(this, 3).toFloat(), 0f, 0f
                        ))
                    } else {
                        cyanDrawable.setCornerRadii(floatArrayOf(0f, 0f, 0f, 0f, 0f, 0f,
                            dpToPx(this, 3).toFloat(), dpToPx(this, 3).toFloat()
                        ))
                        yellowDrawable.setCornerRadii(floatArrayOf(0f, 0f, 0f, 0f,
                            dpToPx(this, 3).toFloat(), dpToPx(this, 3).toFloat(), 0f, 0f
                        ))
                    }

                    val layerDrawable = LayerDrawable(arrayOf<Drawable>(frameDrawable, cyanDrawable, magentaDrawable, yellowDrawable))
                    // The top inset is 1 dp plus the unfilled share of the 28 dp height. For end
                    // minus start of 25, 25 / 100 * 28 = 7 dp, so the bar begins 8 dp from the
                    // top.
                    layerDrawable.setLayerInset(
                        1,
                        dpToPx(this, 1),
                        dpToPx(this, 1) + dpToPx(this, ((inkLevel.end() - inkLevel.start()).toFloat() / 100 * 28).toInt()),
                        dpToPx(this, 11),
                        dpToPx(this, 1)
                    )
                    layerDrawable.setLayerInset(
                        2,
                        dpToPx(this, 6),
                        dpToPx(this, 1) + dpToPx(this, ((inkLevel.end() - inkLevel.start()).toFloat() / 100 * 28).toInt()),
                        dpToPx(this, 6),
                        dpToPx(this, 1)
                    )
                    layerDrawable.setLayerInset(
                        3,
                        dpToPx(this, 11),
                        dpToPx(this, 1) + dpToPx(this, ((inkLevel.end() - inkLevel.start()).toFloat() / 100 * 28).toInt()),
                        dpToPx(this, 1),
                        dpToPx(this, 1)
                    )
                    colorList.add(layerDrawable)
                } else {
                    // Any kind other than cyan, magenta, yellow or black keeps this gray color.
                    var color = R.color.hp_print_sdk_color_gray5
                    if (inkLevel is InkLevel.Cyan) {
                        color = R.color.hp_print_sdk_ink_color_cyan
                    } else if (inkLevel is InkLevel.Magenta) {
                        color = R.color.hp_print_sdk_ink_color_magenta
                    } else if (inkLevel is InkLevel.Yellow) {
                        color = R.color.hp_print_sdk_ink_color_yellow
                    } else if (inkLevel is InkLevel.Black) {
                        color = R.color.hp_print_sdk_ink_color_black
                    }

                    // bg drawable
                    val frameDrawable = GradientDrawable()
                    frameDrawable.shape = GradientDrawable.RECTANGLE
                    frameDrawable.cornerRadius = dpToPx(this, 6).toFloat()
                    frameDrawable.setColor(Color.WHITE)
                    frameDrawable.setSize(dpToPx(this, 5), dpToPx(this, 28))
                    val colorId = ContextCompat.getColor(this, R.color.hp_print_sdk_ink_color_stork)
                    frameDrawable.setStroke(dpToPx(this, 1), colorId)

                    // current level drawable
                    val levelDrawable = GradientDrawable()
                    levelDrawable.shape = GradientDrawable.RECTANGLE
                    // A full gauge, where start equals end, rounds all four corners. Otherwise
                    // only the bottom two are rounded, since the fill's flat top sits inside the
                    // frame.
                    if (inkLevel.start() == inkLevel.end()) {
                        levelDrawable.cornerRadius = dpToPx(this, 6).toFloat()
                    } else {
                        levelDrawable.setCornerRadii(floatArrayOf(0f, 0f, 0f, 0f, dpToPx(this, 6).toFloat(),
                            dpToPx(this, 6).toFloat(), dpToPx(this, 6).toFloat(), dpToPx(this, 6).toFloat()
                        ))
                    }
                    levelDrawable.setColor(ContextCompat.getColor(this, color))
                    levelDrawable.setSize(dpToPx(this, 5), dpToPx(this, 28))

                    // combine background and level drawables
                    val drawableItem = LayerDrawable(arrayOf<Drawable>(frameDrawable, levelDrawable))
                    // Uses the same top-inset formula as the composite bars, with 1 dp on the
                    // other three sides.
                    drawableItem.setLayerInset(
                        1,
                        dpToPx(this, 1),
                        dpToPx(this, 1) + dpToPx(this, ((inkLevel.end() - inkLevel.start()).toFloat() / 100 * 28).toInt()),
                        dpToPx(this, 1),
                        dpToPx(this, 1)
                    )
                    colorList.add(drawableItem)
                }
            }

            // Each drawable becomes an ImageView background, and SHOW_DIVIDER_MIDDLE places the
            // divider drawable between neighbouring gauges.
            colorList.forEach { colorDraw ->
                val imageView = ImageView(this)
                imageView.background =
                    colorDraw
                findViewById<LinearLayout>(R.id.spinner_item_ink).addView(imageView)
            }

            // The status read here is the report updateEmptyState uses to choose between the empty
            // and normal screens.
            report = printer.status()
        } else {
            report = ReasonReport.EmptyReport()
        }

        updateEmptyState(report)
    }
}
