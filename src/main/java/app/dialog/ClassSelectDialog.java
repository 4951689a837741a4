/*
 * Bottom dialog that loads a class tree from ApiClient2 and shows it as a three-column grid of
 * group headers and class entries. onCreate inflates the layout, then initNavBar sizes the window
 * and calls initRecyclerView, which builds the adapter and grid and starts loadClasses. The reply
 * passes through requestClasses and onClassesLoaded, which flatten the groups into one list for
 * the adapter. Picking an entry hands it to the caller's listener and closes the dialog.
 */
package app.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import androidx.recyclerview.widget.GridLayoutManager;

import com.welnetra.common.R;
import com.welnetra.common.widget.CommonNavBar;
import com.welnetra.common.widget.universallist.view.UniversalRecycleView;

import app.adapter.DeviceSelectAdapter3;
import app.device.api.ApiClient2;
import app.device.util.DensityUtil;
import app.frame.core.ResultCodes;
import framework.adapter.base.ItemTypeProvider;
import app.frame.core.net.ApiResponse;
import app.frame.core.util.MapUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ClassSelectDialog extends Dialog implements View.OnClickListener, DeviceSelectAdapter3.OnItemSelectListener {
    public Context context;
    public CommonNavBar navBar;
    public UniversalRecycleView recyclerView;
    public DeviceSelectAdapter3 adapter;
    public String selectedValue;
    public DeviceSelectAdapter3.OnItemSelectListener listener;
    /**
     * Window height in pixels; 0 means half the screen height. It is read only in initNavBar, so
     * set it before the dialog is created.
     */
    public int height;

    public ClassSelectDialog(Context context) {
        super(context, R.style.Base_Custome_Dialog);
        this.context = context;
    }

    /**
     * Two-step load: queryList hands an ApiResponse to requestClasses, which asks fetchData for a
     * result status before onClassesLoaded reads the data.
     */
    public final void loadClasses() {
        ApiClient2.getInstance().queryList("LearningClassDialog", res -> requestClasses(res));
    }

    /**
     * Flattens the matching entry's groups into one list: each group becomes a header map with
     * head=1 plus its id and name, followed directly by that group's own child maps. Two groups
     * with 4 and 2 children give 8 rows: header, 4 entries, header, 2 entries. A non-SUCCESS
     * status or an empty data list leaves the adapter unchanged; data with no matching entry sets
     * an empty list.
     */
    private void onClassesLoaded(ApiResponse res, ResultCodes.ResultStatus resultType) {
        if (resultType == ResultCodes.ResultStatus.SUCCESS) {
            List<Map<String, Object>> classList = MapUtils.getList(res.getResultMap(), "data");
            if (!classList.isEmpty()) {
                List<Map<String, Object>> result = new ArrayList<>();
                for (int i = 0; i < classList.size(); i++) {
                    String id = MapUtils.getString(classList.get(i), "id");
                    if ("6".equals(id)) { //只取 id 为 6 的分类
                        List<Map<String, Object>> groups = MapUtils.getList(classList.get(i), "child");
                        for (int j = 0; j < groups.size(); j++) {
                            Map<String, Object> header = new HashMap<>();
                            //分类名
                            header.put("head", 1);
                            header.put("id", groups.get(j).get("id"));
                            header.put("name", groups.get(j).get("name"));
                            result.add(header);
                            result.addAll(MapUtils.getList(groups.get(j), "child"));
                        }
                    }
                }
                adapter.setData(result);
            }
        }
    }

    private void requestClasses(ApiResponse res) {
        ApiClient2.getInstance().fetchData(res, resultType -> onClassesLoaded(res, resultType));
    }

    public final void initNavBar() {
        navBar = findViewById(R.id.navBar);
        navBar.setVisibility(View.VISIBLE);
        navBar.setDefaultIcon(0, R.drawable.common_btn_close, context.getString(R.string.set_class));
        // Only the RIGHT_FIRST action closes the dialog; other nav bar actions are ignored.
        navBar.setOnNavBarClick(new CommonNavBar.NavBarListener() {
            @Override
            public void onNavBarClick(CommonNavBar.NavAction action) {
                if (action == CommonNavBar.NavAction.RIGHT_FIRST) {
                    dismiss();
                }
            }
        });
        initRecyclerView();
        findViewById(R.id.btn_canlce).setOnClickListener(this);
        findViewById(R.id.btn_done).setOnClickListener(this);
        Window window = getWindow();
        window.setGravity(Gravity.BOTTOM);

        //设置触摸对话框意外的地方取消对话框
        setCanceledOnTouchOutside(true);
        WindowManager.LayoutParams params = window.getAttributes();
        params.width = DensityUtil.screenWidth(context);
        if (height != 0) {
            params.height = height;
        } else {
            // A 2340 px tall screen gives 1170 px; the int cast drops any half pixel.
            params.height = (int) (DensityUtil.screenHeight(context) * 0.5);
        }
        window.setAttributes(params);
    }

    public final void initRecyclerView() {
        recyclerView = findViewById(R.id.recycle_view);
        adapter = new DeviceSelectAdapter3(context, new ItemTypeProvider() {
            @Override
            public int getLayoutId(int viewType) {
                return 1 == viewType ? R.layout.class_title : R.layout.class_name;
            }

            @Override
            public int getItemType(int position, Object data) {
                Map<String, Object> entity = (Map<String, Object>) data;
                if (entity.containsKey("head")) {
                    // Headers built in onClassesLoaded store head as an Integer 1, so the unboxing
                    // cast yields type 1; maps without the key are type 2.
                    return (int) entity.get("head");
                }
                return 2;
            }
        });
        GridLayoutManager gridLayoutManager = new GridLayoutManager(context, 3);
        gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                final int type = adapter.getItemViewType(position);
                // Headers take all 3 spans and fill a row; entries take 1, so three sit per row. A
                // group with 4 entries lays out as a header row, a row of 3 and a row of 1.
                return 1 == type ? 3 : 1;
            }
        });
        adapter.setOnItemSelectListener(this);

        recyclerView.setLayoutManager(gridLayoutManager);
        recyclerView.setAdapter(adapter);
        // Loading starts only after the adapter exists, because onClassesLoaded writes into it.
        loadClasses();
    }

    public void setSelectedValue(String selectedValue) {
        // Needs adapter, which is created during onCreate, so call this only after the dialog has
        // been created.
        this.selectedValue = selectedValue;
        adapter.setSelectedId(selectedValue);
    }

    public void setListener(DeviceSelectAdapter3.OnItemSelectListener listener) {
        this.listener = listener;
    }

    @Override
    public void onItemSelect(Map<String, Object> data, int position) {
        // setListener must have been called before an item is picked, since the selection is
        // forwarded straight to it; the dialog then closes.
        listener.onItemSelect(data, position);
        dismiss();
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
        setContentView(R.layout.dialog_learning_class);
        // The content view must be set first, since initNavBar looks up its views by id.
        initNavBar();
    }
}
