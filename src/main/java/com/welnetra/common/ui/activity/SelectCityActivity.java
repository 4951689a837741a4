/*
 * Shows a city picker for a device and sends the chosen city to it. loadCityList runs on
 * ThreadPool: it reads the city.json asset, builds one flat list of title rows, a hot-city group
 * and cities sorted by pinyin, then posts it to the adapter on the UI thread. The side bar scrolls
 * to the first title row matching the touched letter. Tapping a city sends a city command for the
 * camera of the intent's DeviceBean; on success the selected-city label is rewritten, otherwise
 * the status message is toasted. initData uses the sideBar that initViews looks up.
 */
package com.welnetra.common.ui.activity;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.welnetra.common.R;
import com.welnetra.common.adapter.CityAdapter;
import com.welnetra.common.widget.SideBar;

import app.frame.core.ResultCodes;
import app.frame.core.net.ApiResponse;
import app.frame.core.util.JsonUtils;
import app.frame.core.util.MapUtils;
import lib.text.pinyin.helper.PinyinUtil;
import app.task.ThreadPool;
import app.device.api.ApiClient2;
import app.device.api.CommandBuilder;
import app.device.model.CountyBean;
import app.device.model.DeviceBean;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;

public class SelectCityActivity extends BaseActivity implements CityAdapter.CityItemListener {

    public RecyclerView recyclerView;
    public CityAdapter cityAdapter;
    public SideBar sideBar;
    public TextView dialogText;
    /**
     * Taken from the "intent_bean" extra; selectCity reads its camera id and the search screen
     * receives it.
     */
    public DeviceBean deviceBean;
    /**
     * Only shown in the label at start; a successful selection updates the label but not this
     * field.
     */
    public String selectedCity;

    @Override
    public int getLayoutResId() {
        return R.layout.activity_select_city;
    }

    @Override
    public void initData() {
        initRecyclerView();
        // The asset read and sort run off the main thread; showCities brings the result back with
        // runOnUiThread.
        ThreadPool.execute(this::loadCityList);
        sideBar.setOnTouchLetterChangeListener(new SideBar.OnTouchLetterChangeListener() {
            @Override
            public void onTouchLetterChanged(String letter) {
                scrollToLetter(letter);
            }
        });
    }

    @Override
    public void initViews() {
        Intent intent = getIntent();
        deviceBean = (DeviceBean) intent.getSerializableExtra("intent_bean");
        selectedCity = intent.getStringExtra("sel_city");
        viewFinder.setClickListener(R.id.nav_LeftFirst, this);
        viewFinder.setClickListener(R.id.nav_search, this);
        sideBar = findViewById(R.id.sidebar);
        dialogText = findViewById(R.id.tv_dialog);
        sideBar.setTvDialog(dialogText);
        // The label starts with the city passed in as "sel_city".
        viewFinder.setText(R.id.tv_sel_city, getString(R.string.selected_city, selectedCity));
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.nav_LeftFirst) {
            finish();
        } else if (id == R.id.nav_search) {
            Intent intent = new Intent(SelectCityActivity.this, SearchCityActivity.class);
            intent.putExtra("intent_bean", deviceBean);
            startActivity(intent);
        }
    }


    @Override
    public void onItemClick(CountyBean itemData) {
        // The key "city_code" and the item's area id form the command; the county name is only
        // used for the label after success.
        selectCity("city_code", itemData.getCountyName(), itemData.getAreaId());
    }

    /**
     * 从assets读取city.json
     * @return json字符串中的省市列表
     */
    public final String readCityJson() {
        // Stays the empty string when opening or reading the asset throws an IOException.
        String json = "";
        InputStream is = null;
        try {
            is = getAssets().open("city.json");
            int size = is.available();
            byte[] buffer = new byte[size];
            is.read(buffer);
            is.close();
            // The whole asset is decoded as UTF-8 in one go.
            json = new String(buffer, "UTF-8");
        } catch (IOException ex) {
            ex.printStackTrace();
        }
        return json;
    }

    /**
     * 加载json中城市列表，将首字母组织成数据添加给cityList
     */
    @SuppressWarnings("unchecked")
    public final void loadCityList() {
        try {
            ArrayList<CountyBean> cityList = new ArrayList<>();
            // type 1 is a title row, type 3 the group of hot cities
            cityList.add(new CountyBean(1, getString(R.string.hot_city)));
            // "hot" and "city" are the two lists read from the parsed map.
            HashMap<String, Object> jsonMap = JsonUtils.parseMap(readCityJson());
            ArrayList<CountyBean> hotCitys = MapUtils.getBeanList(jsonMap, "hot", CountyBean.class);
            // The hot cities sit as children of one type 3 row, so they take a single list
            // position.
            CountyBean group = new CountyBean(3);
            group.setChildren(hotCitys);
            cityList.add(group);

            ArrayList<CountyBean> citys = MapUtils.getBeanList(jsonMap, "city", CountyBean.class);
            // With no "city" entries nothing is posted, so the adapter keeps whatever data it had.
            if(citys.isEmpty()){
                return;
            }
            for(int i = 0; i < citys.size(); i++){
                CountyBean item = citys.get(i);
                // The pinyin string with no separator becomes the title; it drives both the sort
                // and the letter headers.
                item.setTitle(PinyinUtil.getPinyin(item.getCountyName(), ""));
            }
            // Plain String.compareTo, so the order is by UTF-16 code unit and case-sensitive.
            Collections.sort(citys, new Comparator<CountyBean>() {
               @Override
               public int compare(CountyBean o1, CountyBean o2) {
                   return o1.getTitle().compareTo(o2.getTitle());
               }
            });
            // A header row goes before the first city and wherever the first character changes.
            // Example: sorted titles "baoding", "beijing", "chengdu" give B, baoding, beijing, C,
            // chengdu.
            for(int i = 0; i < citys.size(); i++){
                if(i == 0) {
                    char first = citys.get(i).getTitle().charAt(0);
                    cityList.add(new CountyBean(1, String.valueOf(first).toUpperCase()));
                }
                // The last city has no successor to compare, so it is only appended.
                if(i < citys.size() - 1){
                    cityList.add(citys.get(i));
                    char now = citys.get(i).getTitle().charAt(0);
                    char next = citys.get(i + 1).getTitle().charAt(0);
                    if(now != next){
                        cityList.add(new CountyBean(1, String.valueOf(next).toUpperCase()));
                    }
                } else{
                    cityList.add(citys.get(i));
                }
            }
            runOnUiThread(() -> showCities(cityList));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void showCities(ArrayList<CountyBean> cityList) {
        cityAdapter.setNewData(cityList);
        // Shuts ThreadPool down after the single load has delivered its list.
        ThreadPool.shutdown();
    }

    public final void initRecyclerView(){
        recyclerView = findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        cityAdapter = new CityAdapter();
        cityAdapter.setListener(this);
        recyclerView.setAdapter(cityAdapter);
    }

    /**
     * Scrolls to the first row whose title equals the letter exactly. Header titles are
     * upper-cased first characters, so a letter with no header row leaves the list where it is.
     */
    private void scrollToLetter(String letter){
        List<CountyBean> list = cityAdapter.getData();
        for(int i = 0; i < list.size(); i++){
            if(letter.equals(list.get(i).getTitle())){
                recyclerView.scrollToPosition(i);
                break;
            }
        }
    }


    /**
     * Sends the selected city to the device.
     * @param cityCode  key of the city setting
     * @param cityName  city name to display
     * @param areaId  area id of the city
     */
    public final void selectCity(String cityCode, String cityName, int areaId) {
        // The loading view stays up until saveCityCode receives the response.
        showLoading();
        String dataString = CommandBuilder.buildCommand(cityCode, areaId);
        // The response comes back through saveCityCode, which keeps the city name for the label.
        ApiClient2.getInstance().sendCityCommand("SelectCityActivity", deviceBean.getCameraId(), dataString,
                response -> saveCityCode(cityName, response));
    }

    /**
     * onResponse of selectCity request.
     * @param cityName  city name to display after changed
     * @param response  http response
     */
    private void saveCityCode(String cityName, ApiResponse response) {
        dismissLoading();
        ApiClient2.getInstance().handleResult(response, status -> onSelectCityResult(cityName, status));
    }

    /**
     * A failure leaves the label on the previous city.
     */
    private void onSelectCityResult(String cityName, ResultCodes.ResultStatus status) {
        if (status == ResultCodes.ResultStatus.SUCCESS) {
            viewFinder.setText(R.id.tv_sel_city, getString(R.string.selected_city, cityName));
        } else {
            showToast(status.getMessage());
        }
    }
}
