/*
 * Lists every region the phone-number library supports, with its display name and dialing code,
 * and returns the chosen one to the caller. initData sends an empty message to handler, whose
 * handleMessage builds and sorts the list and attaches CountryAdapter; building therefore runs on
 * the handler's looper after initData returns. Letters from the side bar jump to the adapter's
 * first row for that section. Picking a row sets result code 111 with "Country" and "Code" extras
 * and finishes.
 */
package com.welnetra.common.ui.activity;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.welnetra.common.R;
import com.welnetra.common.widget.CommonNavBar;
import com.welnetra.common.widget.SideBar;

import app.frame.core.util.ClickGuard;
import lib.text.pinyin.helper.PinyinUtil;
import app.adapter.CountryAdapter;
import app.device.model.CountryBean;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

/**
 * 选择国家
 */
public class SelectCountryActivity extends BaseActivity {
    public ListView countryList;
    public CountryAdapter countryAdapter;
    public List<CountryBean> countries;
    public SideBar sideBar;
    public TextView dialogText;

    @Override
    public int getLayoutResId() {
        return R.layout.activity_select_country;
    }

    @Override
    public void initData() {
        // Building the list is deferred to handler.handleMessage rather than done inline.
        handler.sendEmptyMessage(0);

        sideBar.setOnTouchLetterChangeListener(new SideBar.OnTouchLetterChangeListener() {

            @Override
            public void onTouchLetterChanged(String letter) {
                // 该字母首次出现的位置
                int position = countryAdapter.getPositionForSection(letter.charAt(0));
                // -1 means no row for that letter, so the list does not move.
                if (position != -1) {
                    countryList.setSelection(position);
                }
            }
        });

        countryList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                Intent intent = new Intent();
                intent.putExtra("Country", ((CountryBean) countryAdapter.getItem(position)).getDisplayCountry());
                intent.putExtra("Code", ((CountryBean) countryAdapter.getItem(position)).getCountryCode());
                // Callers must check for result code 111, not RESULT_OK.
                setResult(111, intent);
                finish();
            }
        });
    }

    @Override
    public void initViews() {
        CommonNavBar nav_bar= viewFinder.getView(R.id.navBar);
        nav_bar.setWhiteIcon(R.drawable.select_btn_nav_back, 0, getString(R.string.select_country_titile));
        nav_bar.setOnNavBarClick(action -> onNavClick(action));
        countryList = findViewById(R.id.lv_main);
        sideBar = findViewById(R.id.sidebar);
        dialogText = findViewById(R.id.tv_dialog);
        sideBar.setTvDialog(dialogText);
    }

    private void onNavClick(CommonNavBar.NavAction action) {
        if (action == CommonNavBar.NavAction.LEFT_FIRST) {
            finish();
        }
    }

    @Override
    public void onClick(View v) {

    }


    public final List<CountryBean> loadCountries() {
        List<CountryBean> country = new ArrayList<>();
        PhoneNumberUtil countryUtil = PhoneNumberUtil.getInstance();
        for (String compactCountry : countryUtil.getSupportedRegions()) {
            // Region codes come from PhoneNumberUtil.getSupportedRegions; the Locale pairs each
            // with the app's language code.
            Locale loc = new Locale(ClickGuard.getLanguageCode(), compactCountry);
            String displayCountry = loc.getDisplayCountry();
            // The international dialing prefix for the region, e.g. 1 for "US".
            int countryCode = countryUtil.getCountryCodeForRegion(compactCountry);

            CountryBean newCountryBean = new CountryBean();
            newCountryBean.setCompactCountry(compactCountry);
            // The code is stored as a decimal string, e.g. "1".
            newCountryBean.setCountryCode("" + countryCode);
            newCountryBean.setDisplayCountry(displayCountry);
            // The section letter is the upper-cased first character of the display name's pinyin.
            newCountryBean.setSortLetters(toPinyin(displayCountry).substring(0, 1).toUpperCase());

            country.add(newCountryBean);
        }
        // Sorting is by display name, not by the section letter just set.
        sortCountries(country);
        return country;
    }

    /**
     * Returns an empty string instead of throwing when the pinyin conversion fails.
     */
    public static String toPinyin(String src) {
        String result = "";
        try {
            result = PinyinUtil.getPinyin(src,"");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    public final void sortCountries(List<CountryBean> countries) {
        final Locale locale = new Locale(ClickGuard.getLanguageCode());
        Collections.sort(countries, new Comparator<CountryBean>() {
            @Override
            public int compare(CountryBean lhs, CountryBean rhs) {
                String l = lhs.getDisplayCountry();
                String r = rhs.getDisplayCountry();
                // Collation follows the app language, so accented and non-Latin names sort by that
                // locale's rules rather than code-unit order.
                return Collator.getInstance(locale).compare(l, r);
            }
        });
    }

    /**
     * Created with no Looper argument, so it handles messages on the thread that built the
     * activity.
     */
    public Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            countries = loadCountries();

            countryAdapter = new CountryAdapter(countries, SelectCountryActivity.this);
            countryList.setAdapter(countryAdapter);
        }
    };


}
