package picker.decor;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * RecyclerView网格等间距装饰类。
 * <p>
 * 为网格布局的RecyclerView子项添加统一间距，
 * 支持是否包含边缘偏移的精确控制。
 */
public class GridSpacingItemDecoration extends RecyclerView.ItemDecoration {
    public int spanCount, spacing;
    public boolean includeEdge;

    /**
     * 构造方法。
     *
     * @param c 网格列数
     * @param s 间距像素值
     * @param i 是否包含边缘偏移
     */
    public GridSpacingItemDecoration(int c, int s, boolean i) {
        spanCount = c;
        spacing = s;
        includeEdge = i;
    }

    @Override
    public void getItemOffsets(Rect o, View v, RecyclerView p, RecyclerView.State s) {
        // spanCount must be non-zero. The column is the position modulo spanCount.
        int pos = p.getChildAdapterPosition(v), column = pos % spanCount;
        if (includeEdge) {
            // With spanCount 3 and spacing 30, left is 30/20/10 and right is 10/20/30. Every gap
            // and both outer edges come out at 30.
            o.left = spacing - column * spacing / spanCount;
            o.right = (column + 1) * spacing / spanCount;
            // Only the first row gets a top offset here.
            if (pos < spanCount) o.top = spacing;
            o.bottom = spacing;
        } else {
            // With spanCount 3 and spacing 30, left is 0/10/20 and right is 20/10/0. Inner gaps
            // are 30 and outer edges are 0.
            o.left = column * spacing / spanCount;
            o.right = spacing - (column + 1) * spacing / spanCount;
            if (pos >= spanCount) o.top = spacing;
        }
    }
}
