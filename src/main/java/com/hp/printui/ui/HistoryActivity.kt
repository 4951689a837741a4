/*
 * Shows the completed print jobs from the shared job history as a list, newest first, with
 * pull-to-refresh and a button that deletes the listed jobs after a confirmation dialog. The first
 * load, each refresh and each delete all end in updateHistory. It flattens the returned groups
 * into one entry per completed job, records those job ids in pendingJobIds, toggles the empty view
 * and refills the adapter. Because pendingJobIds is written only there, the clear button deletes
 * exactly the jobs last shown.
 */
package com.hp.printui.ui

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import app.print.core.config.PrinterConfig
import app.print.core.model.JobGroup
import app.print.ui.HistoryAdapter
import com.hp.printui.R
import java.util.UUID

class HistoryActivity : AppCompatActivity() {

    /**
     * The adapter is created on first use in onCreate, and updateHistory changes its items list
     * directly.
     */
    private val adapter: HistoryAdapter by lazy { HistoryAdapter() }

    // Ids of the jobs shown; these are deleted when the history is cleared.
    private val pendingJobIds: ArrayList<UUID> = ArrayList()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.hp_print_sdk_activity_history)
        val toolbar: Toolbar = findViewById(R.id.history_toolbar)
        setSupportActionBar(toolbar)
        val actionBar = supportActionBar
        actionBar?.setDisplayHomeAsUpEnabled(true)
        findViewById<RecyclerView>(R.id.rv_recent_tasks).apply {
            layoutManager = androidx.recyclerview.widget.LinearLayoutManager(
                this@HistoryActivity,
                androidx.recyclerview.widget.LinearLayoutManager.VERTICAL,
                false
            )

            adapter = this@HistoryActivity.adapter
        }

        findViewById<ImageView>(R.id.iv_button).setOnClickListener {
            androidx.appcompat.app.AlertDialog.Builder(this@HistoryActivity).setTitle(
                resources.getString(R.string.hp_print_sdk_printer_history_dialog_title)
            ).setMessage(
                resources.getString(R.string.hp_print_sdk_printer_history_dialog_content)
            ).setPositiveButton(
                resources.getString(R.string.hp_print_sdk_printer_history_dialog_confirm),
                { _, _ ->
                    findViewById<ProgressBar>(R.id.history_progress).visibility = View.VISIBLE
                    // Deletes the ids last shown; the callback receives the remaining history,
                    // which is rendered before the spinner is hidden.
                    PrinterConfig.instance.jobHistory()
                        .deleteJobs(*pendingJobIds.toTypedArray()) { jobs ->
                            updateHistory(jobs)
                            findViewById<ProgressBar>(R.id.history_progress).visibility =
                                View.GONE
                        }
                }
            ).setNegativeButton(
                resources.getString(R.string.hp_print_sdk_printer_history_dialog_cancel),
                { _, _ ->
                }
            ).show()
        }

        findViewById<SwipeRefreshLayout>(R.id.history_refresh_layout).apply {
            setOnRefreshListener {
                PrinterConfig.instance.jobHistory().queryJobs { jobs ->
                    updateHistory(jobs)
                    // The refresh spinner is cleared only after the query answers.
                    findViewById<SwipeRefreshLayout>(R.id.history_refresh_layout).isRefreshing =
                        false
                }
            }
        }

        // This initial load fills the list without needing a swipe.
        PrinterConfig.instance.jobHistory().queryJobs { jobs ->
            updateHistory(jobs)
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // The toolbar up arrow closes the screen, and the event is still passed on to the
        // superclass.
        if (item.itemId == android.R.id.home) {
            finish()
        }
        return super.onOptionsItemSelected(item)
    }

    @SuppressLint("UseCompatLoadingForDrawables")
    private fun updateHistory(jobs: List<JobGroup>) {
        val list = ArrayList<JobGroup>()
        pendingJobIds.clear()
        jobs.forEach { job ->
            val jobItems = job.jobs.filter { it.isCompleted }
            jobItems.forEach {
                list.add(JobGroup(job.printer, listOf(it)))

                pendingJobIds.add(it.id)
            }
        }
        if (list.isEmpty()) {
            findViewById<View>(R.id.empty_view).findViewById<TextView>(R.id.tv_empty)
                .text = resources.getString(R.string.hp_print_sdk_printer_history_empty)
            findViewById<View>(R.id.empty_view).findViewById<ImageView>(R.id.ic_empty)
                .setImageDrawable(
                    resources.getDrawable(
                        R.drawable.hp_print_sdk_ic_empty_history_view,
                        null
                    )
                )
            findViewById<View>(R.id.empty_view).visibility = View.VISIBLE
        } else {
            findViewById<View>(R.id.empty_view).visibility = View.GONE
        }
        if (list.size > 1) {
            list.sortWith(NewestFirst())
        }
        // Items are swapped in place and the whole list is redrawn, since no per-item changes are
        // tracked.
        adapter.items.clear()
        adapter.items.addAll(list)
        adapter.notifyDataSetChanged()
    }

    internal class NewestFirst<T> : Comparator<T> {
        override fun compare(o1: T, o2: T): Int {
            // The arguments are swapped so a later timestamp sorts first: with timestamp 5 on o1
            // and 9 on o2, compareValues(9, 5) is positive, which places o2 ahead. Entries built
            // by updateHistory hold one job each, so last() is that job.
            val jobDate1 = (o2 as JobGroup).jobs.last().timestamp
            val jobDate2 = (o1 as JobGroup).jobs.last().timestamp
            return compareValues(jobDate1, jobDate2)
        }
    }
}
