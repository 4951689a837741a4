/*
 * Gives grid items offsets that make column gaps equal, using column = position % spanCount. With
 * spanCount 3 and spacing 30 and edges included, columns get left/right 30/10, 20/20 and 10/30:
 * every item is 40 wide in insets and every inner gap is 10+20=30. Without edges they get 0/20,
 * 10/10 and 20/0, which again gives inner gaps of 30.
 */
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
     * @param spanCount 网格列数
     * @param spacing 间距像素值
     * @param includeEdge 是否包含边缘偏移
     */
    public GridSpacingItemDecoration(int spanCount, int spacing, boolean includeEdge) {
        this.spanCount = spanCount;
        this.spacing = spacing;
        this.includeEdge = includeEdge;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // spanCount must be non-zero. The integer division truncates, so spacing values not
        // divisible by spanCount lose a pixel or so per column.
        int pos = parent.getChildAdapterPosition(view), column = pos % spanCount;
        if (includeEdge) {
            outRect.left = spacing - column * spacing / spanCount;
            outRect.right = (column + 1) * spacing / spanCount;
            // With edges, only the first row gets a top inset, and every row gets a bottom inset,
            // so the vertical gaps also equal spacing.
            if (pos < spanCount) outRect.top = spacing;
            outRect.bottom = spacing;
        } else {
            outRect.left = column * spacing / spanCount;
            outRect.right = spacing - (column + 1) * spacing / spanCount;
            // Without edges, every row but the first gets a top gap, and no bottom inset is set.
            if (pos >= spanCount) outRect.top = spacing;
        }
    }
}
