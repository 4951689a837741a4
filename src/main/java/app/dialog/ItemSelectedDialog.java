/*
 * Centered dialog listing a device's voice clips in a pull-to-refresh list and remembering the
 * last one tapped. onCreate inflates the layout and runs initWindow, which builds the list and
 * loader config before sizing the window. Responses go through fetchItems for a result status,
 * then addDefaultItem prepends a default entry. A tap stores the voice's name and url, which
 * callers read through getTitle and getSubtitle; both buttons only close the dialog.
 */
package app.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.welnetra.common.R;
import com.welnetra.common.widget.EmptyLayout;
import com.welnetra.common.widget.universallist.view.UniversalRVWithPullToRefresh;

import app.adapter.PetFeedVoiceAdapter;
import app.device.api.ApiClient2;
import app.device.util.DensityUtil;
import app.frame.core.ResultCodes;
import app.frame.core.net.ApiResponse;
import app.frame.core.util.MapUtils;
import picker.model.PickerConfig;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ItemSelectedDialog extends Dialog implements View.OnClickListener, PetFeedVoiceAdapter.PetVoiceClickListener {
    public Context context;
    public UniversalRVWithPullToRefresh recycleView;
    public int width, height;
    public PetFeedVoiceAdapter adapter;
    /**
     * title and subtitle hold the last tapped voice's name and url and stay null until a tap;
     * deviceId selects whose voice list is requested.
     */
    public String title, subtitle, deviceId;
    public PickerConfig dataLoader;

    @Override
    public void onVoiceClick(Map<String, Object> voice, int position) {
        title = (String) voice.get("name");
        // Only records the choice; nothing is sent until a caller reads the getters.
        subtitle = (String) voice.get("url");
    }

    public ItemSelectedDialog(Context context, String deviceId) {
        super(context, R.style.Base_Custome_Dialog);
        this.context = context;
        this.deviceId = deviceId;
    }

    public String getTitle() {
        return title;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public final void initWindow() {
        initList();
        findViewById(R.id.btn_canlce).setOnClickListener(this);
        findViewById(R.id.btn_done).setOnClickListener(this);
        Window window = getWindow();
        window.setGravity(Gravity.CENTER);
        setCanceledOnTouchOutside(true);
        WindowManager.LayoutParams params = window.getAttributes();
        // Nonzero sizes from setSize win; otherwise width is screen width less 28 dp and height
        // half the screen height, e.g. 1170 px on a 2340 px screen.
        if (width != 0) {
            params.width = width;
        } else {
            params.width = DensityUtil.screenWidth(context) - DensityUtil.dpToPx(context, 28);
        }
        if (height != 0) {
            params.height = height;
        } else {
            params.height = (int) (DensityUtil.screenHeight(context) * 0.5);
        }
        window.setAttributes(params);
    }

    public final void initList() {
        recycleView = findViewById(R.id.recycle_view);
        recycleView.isCustomData(true);
        recycleView.setISFirstDeal(false);
        adapter = new PetFeedVoiceAdapter(context);
        adapter.setOnItemClickListener(this);
        dataLoader = new PickerConfig();
        dataLoader.setEmptyState(EmptyLayout.EmptyLayoutType.NO_LIST_DATA);
        dataLoader.setSubtitle(ApiClient2.getInstance().voiceListUrl);
        dataLoader.setExtras(ApiClient2.getInstance().buildVoiceListParams(deviceId));
        dataLoader.setOptions("data");
        dataLoader.setText("ItemSelectedDialog");
        dataLoader.setChecked(false);
        dataLoader.setLeftText("page");
        // The loader config carries the voice-list URL, the request params built for deviceId and
        // the "data" key; fetchItems is passed as its response handler, so every load goes through
        // addDefaultItem.
        dataLoader.setTags(this::fetchItems);
        recycleView.loadData(dataLoader, adapter);
    }

    private void fetchItems(ApiResponse res) {
        // Defers to fetchData for the status, then builds the list in addDefaultItem.
        ApiClient2.getInstance().fetchData(res, resultType -> addDefaultItem(res, resultType));
    }

    /**
     * Only on SUCCESS, puts a default entry at index 0 of the "data" list. It has the no-tips
     * voice name, an empty play_url and selected=1, and the list fills the adapter (the view leaves
     * custom data to it). Any other result adds nothing.
     */
    private void addDefaultItem(ApiResponse res, ResultCodes.ResultStatus resultType) {
        if (resultType == ResultCodes.ResultStatus.SUCCESS) {
            List<Map<String, Object>> voices = MapUtils.getList(res.getResultMap(), "data");
            Map<String , Object>  defaultMap = new HashMap<>();
            defaultMap.put("name",context.getString(R.string.pet_feed_no_tips_voice));
            defaultMap.put("play_url","");
            defaultMap.put("selected",1);
            // Inserting at index 0 shifts every server voice down one place, so adapter positions
            // are one higher than in the response.
            voices.add(0,defaultMap);
            adapter.setData(voices);
        }
    }

    /**
     * Sizes are read in initWindow, so this must be called before the dialog is created.
     */
    public void setSize(int w, int h) {
        this.width = w;
        this.height = h;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_canlce) {
            dismiss();
        } else if (v.getId() == R.id.btn_done) {
            dismiss();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_item_selected);
        initWindow();
    }
}
