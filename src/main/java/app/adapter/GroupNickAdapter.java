/*
 * Shows a RecyclerView of nickname strings with at most one highlighted row. selectItem stores the
 * chosen index and redraws every row. onBindViewHolder paints the row at selectedPosition with the
 * focused background and white text, and all other rows with the plain background and black text;
 * a value of -1 highlights none.
 */
package app.adapter;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.welnetra.common.R;

import app.device.model.StringHolder;

import java.util.List;

public class GroupNickAdapter extends RecyclerView.Adapter<GroupNickAdapter.NickViewHolder> {

    public final List<StringHolder> items;
    public int selectedPosition = -1;


    public GroupNickAdapter(List<StringHolder> items) {
        this.items = items;
    }

    @NonNull
    @Override
    public NickViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_group_nick, parent, false);
        return new NickViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull NickViewHolder holder, final int position) {
        holder.titleView.setText(items.get(position).getValue());
        // The click listener is attached only if one is set when the row binds, so setListener
        // should come before rows are bound; the position passed on click is the one captured at
        // bind time.
        if (listener != null) {
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onItemClick(holder.itemView, position);
                }
            });
        }
        if (selectedPosition == position) {
            holder.titleView.setBackgroundResource(R.drawable.shape_group_nick_bg_focused);
            ((TextView) holder.itemView.findViewById(R.id.nick_location)).setTextColor(Color.WHITE);
        } else {
            holder.titleView.setBackgroundResource(R.drawable.shape_group_nick_bg);
            holder.titleView.setTextColor(Color.BLACK);
        }
    }

    /**
     * notifyDataSetChanged rebinds all rows, which clears the old highlight and draws the new one
     * in a single pass.
     */
    public void selectItem(int position) {
        setSelectedPosition(position);
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public class NickViewHolder extends RecyclerView.ViewHolder {

        public final TextView titleView;

        public NickViewHolder(View itemView) {
            super(itemView);
            titleView = itemView.findViewById(R.id.nick_location);
        }
    }

    public void setSelectedPosition(int selectedPosition) {
        this.selectedPosition = selectedPosition;
    }

    public void setListener(NickItemClickListener listener) {
        this.listener = listener;
    }
    public NickItemClickListener listener;

    public interface NickItemClickListener {
        void onItemClick(View v, int position);
    }
}
