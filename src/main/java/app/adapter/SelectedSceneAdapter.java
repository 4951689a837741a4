/*
 * Lists scenes by name and keeps a one-entry selection that it reports to the hosting Activity,
 * which must implement OnScenesChangeListener. The tick and the reported list are rebuilt during
 * binding. The selected row is either the tapped row or the row whose name equals the preset
 * selectedName. In single-select mode a tap also returns the name and id to the caller and closes
 * the screen.
 */
package app.adapter;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;

import com.welnetra.common.R;
import com.welnetra.common.ui.activity.SelectedSceneActivity;

import framework.adapter.ViewHelper;
import framework.adapter.base.BaseAdapter2;
import app.frame.core.util.MapUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class SelectedSceneAdapter extends BaseAdapter2<Map<String, Object>> {

    public String selectedName;
    public Activity activity;
    public final OnScenesChangeListener listener;
    public boolean singleSelect;
    public Map<String, String> currentScene = new HashMap<>();
    /**
     * Holds at most one map, which is currentScene itself, so later changes to currentScene show
     * through in the list already given to the listener.
     */
    public ArrayList<Map<String, String>> selectedScenes = new ArrayList<>();
    public int selectedPosition = -1;

    public interface OnScenesChangeListener {
        void onScenesChanged(ArrayList<Map<String, String>> scenes);
    }

    public SelectedSceneAdapter(Activity activity, String selectedName, boolean singleSelect) {
        super(activity, R.layout.item_select_scenes);
        this.activity = activity;
        this.selectedName = selectedName;
        this.singleSelect = singleSelect;
        // The cast throws during construction if the Activity does not implement the listener.
        this.listener = (OnScenesChangeListener) activity;
    }

    @Override
    public void convert(ViewHelper viewHolderHelper, final Map<String, Object> data, final int position) {

        String name = MapUtils.getString(data, "name");
        String id = MapUtils.getString(data, "id");

        viewHolderHelper.setText(R.id.tv_scenes, name);
        CheckBox checkBox = viewHolderHelper.getView(R.id.cb_iv);

        // Every bind reports to the listener. The picked row makes the single shared currentScene
        // map the only entry in selectedScenes, and any other row empties the list only while
        // no row is picked.
        if (selectedPosition == position) {
            checkBox.setVisibility(View.VISIBLE);
            currentScene.clear();
            currentScene.put(name,id);
            selectedScenes.clear();
            selectedScenes.add(currentScene);
            listener.onScenesChanged(selectedScenes);
        } else {
            checkBox.setVisibility(View.GONE);
            if (selectedPosition < 0) {
                currentScene.clear();
                selectedScenes.clear();
            }
            listener.onScenesChanged(selectedScenes);
        }

        // A preset name takes over the selection on the row that carries it. selectScene clears
        // selectedName so that a later tap is not overridden.
        if (!TextUtils.isEmpty(selectedName) && selectedName.equals(name)) {
            checkBox.setVisibility(View.VISIBLE);
            selectedPosition = position;
            currentScene.clear();
            currentScene.put(name,id);
            selectedScenes.clear();
            selectedScenes.add(currentScene);
            listener.onScenesChanged(selectedScenes);
        }

        viewHolderHelper.setOnClickListener(R.id.rl_scenes, v -> {
            selectScene(position, name, id, v);
        });

    }

    private void selectScene(int position, String name, String id, View v) {
        // The position is set and selectedName is cleared before notifyDataSetChanged, so the
        // following binds rebuild selectedScenes around the tapped row.
        selectedPosition = position;
        selectedName = "";
        notifyDataSetChanged();
        // When singleSelect is false, the screen stays open and the listener learns of the change
        // through the rebinds.
        if (singleSelect) {
            Intent intent = new Intent(activity, SelectedSceneActivity.class);
            intent.putExtra("scenesName", name);
            intent.putExtra("id", id);
            activity.setResult(Activity.RESULT_OK, intent);
            activity.finish();
        }
    }


}
