/*
 * RecyclerView adapter for print history, one row per JobGroup in items. onCreateViewHolder
 * inflates the row layout and looks up each child view by id, failing with a NullPointerException
 * that names the first missing view. The views are packed into a HistoryItemBinding held by a
 * HistoryViewHolder. Binding a row shows the group's printer and its first job: job name, printer
 * name, timestamp, a document-type icon, and a status icon, label and text color picked from the
 * job's state. The item count reads items directly, so code that changes the list must notify the
 * adapter itself.
 */
package app.print.ui;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.hp.printui.R;

import app.print.core.model.JobGroup;
import app.print.sdk.printer.JobRecord;
import app.print.core.Printer;
import printer.status.job.JobStateCode;

import java.text.SimpleDateFormat;
import java.util.ArrayList;

public final class HistoryAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Backing list, read by position on every bind; this class never signals changes to it.
     */
    public ArrayList<JobGroup> items = new ArrayList<>();

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Typed overload that the framework override forwards to. Each group must hold at least one
     * job, because only the job at index 0 is shown and an empty list throws.
     */
    public void onBindViewHolder(HistoryViewHolder holder, int position) {
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(holder, "holder");
        holder.bind(items.get(position).getPrinter(), items.get(position).getJobs().get(0)
        );
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder returns only HistoryViewHolder instances or
        // throws.
        onBindViewHolder((HistoryViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(parent, "parent");
        // Inflated with attachToRoot false, so RecyclerView attaches the row itself.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.hp_print_sdk_item_history, parent, false);
        // Each lookup records its id so a missing view can be reported by name
        int id = R.id.item_history_date;
        TextView itemHistoryDate = view.findViewById(id);
        if (itemHistoryDate != null) {
            id = R.id.item_history_job_type;
            ImageView itemHistoryJobType = view.findViewById(id);
            if (itemHistoryJobType != null) {
                id = R.id.item_history_name;
                TextView itemHistoryName = view.findViewById(id);
                if (itemHistoryName != null) {
                    id = R.id.item_history_printer;
                    TextView itemHistoryPrinter = view.findViewById(id);
                    if (itemHistoryPrinter != null) {
                        id = R.id.item_history_status_iv;
                        ImageView itemHistoryStatusIcon = view.findViewById(id);
                        if (itemHistoryStatusIcon != null) {
                            id = R.id.item_history_status_ll;
                            LinearLayout itemHistoryStatusLl = view.findViewById(id);
                            if (itemHistoryStatusLl != null) {
                                id = R.id.item_history_status_tv;
                                TextView itemHistoryStatusText = view.findViewById(id);
                                if (itemHistoryStatusText != null) {
                                    // The layout's root must be a ConstraintLayout or this cast
                                    // fails.
                                    ConstraintLayout root = (ConstraintLayout) view;
                                    HistoryItemBinding binding = new HistoryItemBinding(root, itemHistoryDate,
                                            itemHistoryJobType, itemHistoryName, itemHistoryPrinter,
                                            itemHistoryStatusIcon, itemHistoryStatusLl, itemHistoryStatusText);
                                    kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(binding, "HpPrintSdkItemHistoryBin\u2026.context), parent, false)");
                                    return new HistoryViewHolder(binding);
                                }
                            }
                        }
                    }
                }
            }
        }
        // Reached only when a lookup returned null; id still holds that view's id, so the message
        // names the view that is missing.
        String message = "Missing required view with ID: ".concat(view.getResources().getResourceName(id));
        throw new NullPointerException(message);
    }

    /**
     * Row holder. bind fills every view from the printer and one job record, and each state branch
     * sets the icon, label and color, so a recycled row keeps no status from its previous item.
     */
    public final class HistoryViewHolder extends RecyclerView.ViewHolder {
        public final HistoryItemBinding binding;

        public final void bind(Printer printer, JobRecord data) {
            binding.itemHistoryName.setText(data.getName());
            TextView printerView = binding.itemHistoryPrinter;
            kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(printerView, "itemHistoryPrinter");
            printerView.setText(printer.getName());
            TextView dateView = binding.itemHistoryDate;
            kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(dateView, "itemHistoryDate");
            // Formats the job time with pattern yyyy-MM-dd HH:mm:ss in the default locale and time
            // zone, using a new formatter on each bind.
            dateView.setText(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(data.getTime()));
            // Names ending in .pdf get the PDF icon. The check is case-sensitive, so report.PDF or
            // photo.jpg get the image icon.
            binding.itemHistoryJobType.setImageDrawable(androidx.core.content.ContextCompat.getDrawable(binding.rootView.getContext(), data.getName().endsWith(".pdf") ? R.drawable.ic_history_pdf : R.drawable.ic_history_image));
            JobStateCode state = data.getState();
            // Completed is the only state that gets the success icon and its own color. Canceled,
            // Aborted and every other state share the fail icon and one color and differ only in
            // label.
            if (state instanceof JobStateCode.Completed) {
                ImageView imageView = binding.itemHistoryStatusIcon;
                ConstraintLayout root = binding.rootView;
                kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(root, "binding.root");
                Context context = root.getContext();
                kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(context, "binding.root.context");
                imageView.setImageDrawable(context.getResources().getDrawable(R.drawable.history_success, null));
                binding.itemHistoryStatusText.setText(R.string.hp_print_sdk_label_print_status_success);
                binding.itemHistoryStatusText.setTextColor(Color.parseColor("#16B76E"));
            } else if (state instanceof JobStateCode.Canceled) {
                ImageView imageView = binding.itemHistoryStatusIcon;
                ConstraintLayout root = binding.rootView;
                kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(root, "binding.root");
                Context context = root.getContext();
                kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(context, "binding.root.context");
                imageView.setImageDrawable(context.getResources().getDrawable(R.drawable.history_fail, null));
                binding.itemHistoryStatusText.setText(R.string.hp_print_sdk_label_print_status_canceled);
                binding.itemHistoryStatusText.setTextColor(Color.parseColor("#FA5151"));
            } else if (state instanceof JobStateCode.Aborted) {
                ImageView imageView = binding.itemHistoryStatusIcon;
                ConstraintLayout root = binding.rootView;
                kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(root, "binding.root");
                Context context = root.getContext();
                kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(context, "binding.root.context");
                imageView.setImageDrawable(context.getResources().getDrawable(R.drawable.history_fail, null));
                binding.itemHistoryStatusText.setText(R.string.hp_print_sdk_label_print_status_fail);
                binding.itemHistoryStatusText.setTextColor(Color.parseColor("#FA5151"));
            } else {
                ImageView imageView = binding.itemHistoryStatusIcon;
                ConstraintLayout root = binding.rootView;
                kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(root, "binding.root");
                Context context = root.getContext();
                kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(context, "binding.root.context");
                imageView.setImageDrawable(context.getResources().getDrawable(R.drawable.history_fail, null));
                binding.itemHistoryStatusText.setText(R.string.hp_print_sdk_label_print_status_unknown);
                binding.itemHistoryStatusText.setTextColor(Color.parseColor("#FA5151"));
            }
        }

        public HistoryViewHolder(HistoryItemBinding binding) {
            // The binding's root becomes the holder's itemView, so itemView and binding.rootView
            // are the same view.
            super(binding.getRoot());
            kotlin.jvm.internal.Intrinsics.checkNotNullParameter(binding, "binding");
            this.binding = binding;
        }
    }
}
