/*
 * Backs a country list for a ListView, where each row shows a country's name and dial code, and
 * the first row of each sort-letter group also shows that letter as a header. getView asks
 * getSectionForPosition for the row's letter code and getPositionForSection for the first row
 * carrying that code. The header is shown only when the two positions agree. Every sort letter
 * must be non-empty, because both lookups read its first character.
 */
package app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.welnetra.common.R;

import app.device.model.CountryBean;

import java.util.List;

public class CountryAdapter extends BaseAdapter implements SectionIndexer {
    public List<CountryBean> items;
    public Context context;

    public CountryAdapter(List<CountryBean> items, Context context) {
        this.items = items;
        this.context = context;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public Object[] getSections() {
        return null;
    }

    @Override
    public int getPositionForSection(int sectionIndex) {
        for (int i = 0; i < getCount(); i++) {
            String sortStr = items.get(i).getSortLetters();
            char firstChar = sortStr.toUpperCase().charAt(0);
            if (firstChar == sectionIndex) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public int getSectionForPosition(int position) {
        // Returns the code of the upper-cased first sort letter. getView compares it with
        // the upper-cased lookup above.
        return items.get(position).getSortLetters().toUpperCase().charAt(0);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        CountryViewHolder holder;
        CountryBean item = items.get(position);
        // A recycled view already holds its CountryViewHolder in its tag, so lookups by id happen
        // only when a row is first inflated.
        if (convertView == null) {// 加载已有布局
            holder = new CountryViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.adapter_select_country,
                    null);
            holder.titleView = convertView.findViewById(R.id.tv_item_letter);// 分类的标题
            holder.nameView = convertView.findViewById(R.id.countryName);// 国家名
            holder.codeView = convertView.findViewById(R.id.countryCode);// 国家编码
            convertView.setTag(holder);// 设置视图标记
        } else {
            holder = (CountryViewHolder) convertView.getTag();// 获取加载过的布局
        }

        // Example: rows sorted A, A, B give codes 65, 65, 66; row 1 maps back to row 0, so its
        // header is hidden, while row 2 maps to itself and shows "B".
        int nextSection = getSectionForPosition(position);
        if (position == getPositionForSection(nextSection)) {
            holder.titleView.setVisibility(View.VISIBLE);
            holder.titleView.setText(item.getSortLetters());
        } else {
            holder.titleView.setVisibility(View.GONE);
        }
        holder.nameView.setText(item.getDisplayCountry());
        holder.codeView.setText("+" + item.getCountryCode());
        return convertView;
    }

    public class CountryViewHolder {
        public TextView titleView, nameView, codeView;
    }
}
