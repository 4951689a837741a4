/*
 * Shows a list of drawable ids and lets the user pick one. A tap puts the row position in the
 * result intent's "position" extra, sets RESULT_OK on the hosting activity and finishes it.
 */
package app.adapter;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.welnetra.common.R;
import com.welnetra.common.ui.activity.OneClickExecutionActivity;

import java.util.List;

public class IconSelectAdapter extends RecyclerView.Adapter<IconSelectAdapter.IconViewHolder> {
    public Activity activity;
    public List<Integer> iconIds;

    public IconSelectAdapter(Activity activity,List<Integer> iconIds) {
        this.activity = activity;
        this.iconIds = iconIds;
    }

    @Override
    public IconViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_select_icon, parent, false);
        return new IconViewHolder(view);
    }

    @Override
    public void onBindViewHolder(IconViewHolder holder, final int position) {
        // Each entry is a drawable resource id. The bind-time position, an index into iconIds, is
        // what the result returns.
        holder.iconView.setImageResource(iconIds.get(position));
        holder.iconContainer.setOnClickListener(view -> {
            Intent intent = new Intent(activity, OneClickExecutionActivity.class);
            intent.putExtra("position", position);
            activity.setResult(Activity.RESULT_OK, intent);
            activity.finish();
        });
    }

    @Override
    public int getItemCount() {
        // A null list yields zero rows instead of throwing.
        return iconIds == null ? 0 : iconIds.size();
    }

    public class IconViewHolder extends RecyclerView.ViewHolder {
        public final ImageView iconView;
        public final LinearLayout iconContainer;

        /**
         * Looks the two views up once per holder, and each later bind reuses them.
         */
        public IconViewHolder(View itemView) {
            super(itemView);
            iconView = itemView.findViewById(R.id.iv_icon);
            iconContainer = itemView.findViewById(R.id.ll_icon);
        }
    }
}
