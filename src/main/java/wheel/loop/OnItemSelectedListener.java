package wheel.loop;

/**
 * 循环滚轮选中回调接口。
 */
public interface OnItemSelectedListener {
    /** 项被选中时回调 */
    void onItemSelected(int index);
}
