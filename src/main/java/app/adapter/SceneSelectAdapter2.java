/*
 * Shows a single-choice list of reminder modes and reports the chosen mode code to the hosting
 * context. The three known labels map to codes "0", "1" and "2". The code passed in as value marks
 * its label as checked until the user taps a row; after that, selectedPosition alone decides the
 * check. Every bind reports selectedItems to the listener, so the context sees the current choice
 * after each redraw.
 */
package app.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.welnetra.common.R;

import java.util.ArrayList;
import java.util.List;

public class SceneSelectAdapter2 extends RecyclerView.Adapter<SceneSelectAdapter2.SceneViewHolder> {

    public int selectedPosition = -1;//不选是-1
    public Context context;
    public List<String> items;
    public final  SelectionListener listener;
    /**
     * Holds at most one code at a time, since each fill clears it first.
     */
    public  ArrayList<String> selectedItems = new ArrayList<>();
    //  传入的言响应类型值
    public String value;
    public String selectedLabel = "";
    public String selectedCode = "";


    public SceneSelectAdapter2(Context context, List<String> items, String value) {
        this.context = context;
        this.items = items;
        this.value = value;
        // The context must implement SelectionListener, or this cast throws ClassCastException.
        listener =  (SelectionListener) context;
    }


    @NonNull
    @Override
    public SceneViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_select_scenes, parent, false);
        return new SceneViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull SceneViewHolder holder,final int position) {
        holder.titleView.setText(items.get(position));
        CheckBox checkBox = holder.checkBox;
        // A row whose text matches none of the three labels leaves selectedCode at the value set
        // by an earlier bind.
        if (selectedPosition == position) {
            checkBox.setVisibility(View.VISIBLE);
            if(items.get(position).equals("不提醒")){
                selectedCode = "0";
            }else if(items.get(position).equals("接收消息提醒")){
                selectedCode = "1";
            }else  if(items.get(position).equals("接收电话呼叫")){
                selectedCode = "2";
            }
            // selectedItems is shared across binds. Only the checked row resets and fills it; every
            // bind calls the listener.
            selectedItems.clear();
            selectedItems.add(selectedCode);
            listener.onSelectionChanged(selectedItems);
        } else {
            checkBox.setVisibility(View.GONE);
            listener.onSelectionChanged(selectedItems);
        }
        // Example: value "1" sets selectedLabel to 接收消息提醒, so that row shows its checkbox and
        // reports ["1"], while the other rows keep their checkboxes hidden.
        if(!TextUtils.isEmpty(value)) {
            if (value.equals("0")) {
                selectedLabel = "不提醒";
            } else if (value.equals("1")) {
                selectedLabel = "接收消息提醒";
            } else if (value.equals("2")) {
                selectedLabel = "接收电话呼叫";
            }
        }
        if (selectedLabel.equals(items.get(position))){
            checkBox.setVisibility(View.VISIBLE);
            selectedItems.clear();
            selectedItems.add(value);
            listener.onSelectionChanged(selectedItems);
        }
        holder.rowLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Setting value to "-1" matches no branch above, so selectedLabel stays empty and
                // the preset check disappears; after the redraw only the tapped row, now at
                // selectedPosition, reports its code.
                selectedPosition = position;
                value = "-1";//点击后取消选择
                selectedLabel = "";
                notifyDataSetChanged();
            }
        });
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty.
        return items == null ? 0 : items.size();
    }
    public interface SelectionListener {
        void onSelectionChanged(ArrayList<String> selectedItems);
    }
    public class SceneViewHolder extends RecyclerView.ViewHolder {

        public final TextView titleView;
        public final CheckBox checkBox;
        public final RelativeLayout rowLayout;


        public SceneViewHolder(View itemView) {
            super(itemView);
            titleView = itemView.findViewById(R.id.tv_scenes);
            checkBox = itemView.findViewById(R.id.cb_iv);
            rowLayout = itemView.findViewById(R.id.rl_scenes);
        }
    }
}
