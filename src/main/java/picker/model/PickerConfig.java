/*
 * Holds one list item's configuration as public fields with plain getters and setters. A second
 * group of setters, meant for a paged request, writes into the same fields. setDataKey stores the
 * key as a one-element options array. setPageKey writes leftText, setPaging writes checked, setTag
 * writes text, setUrl writes subtitle, setParams writes extras and setEmptyType writes emptyState.
 * setCallback and its aliases replace tags with a one-element array. Display and request setters
 * therefore overwrite each other: calling setText and then setTag leaves only the tag. Readers
 * must use the matching getter, for example getSubtitle for the URL.
 */
package picker.model;

import com.welnetra.common.widget.EmptyLayout;

import lib.framework.core.util.Choice;
import app.frame.core.util.InputValidator;

import java.util.Map;

/**
 * 列表配置项数据模型。
 * <p>
 * 封装标题、副标题、左右文本、选项、标签、
 * 状态标识及附加数据。
 */
public class PickerConfig {
    /**
     * Also holds the response data key as its single element after setDataKey.
     */
    public CharSequence[] options;
    /**
     * After setCallback or any of its aliases, this holds exactly one listener.
     */
    public Choice.OnDataReturnListener[] tags;
    /**
     * text, subtitle and leftText also carry the request tag, URL and page parameter name
     * respectively.
     */
    public String text, subtitle, leftText, rightText;
    public String[] labels;
    /**
     * Defaults: not selectable, single choice, unchecked, visible.
     */
    public boolean selectable = false, multiSelect = false;
    public boolean checked = false;
    public boolean visible = true;
    /**
     * The empty-state type; setEmptyState and setEmptyType both write this one field.
     */
    public EmptyLayout.EmptyLayoutType emptyState;
    public Map<String, Object> extras;

    // ==================== Getters / Setters ====================
    public String[] getLabels() { return labels; }
    public EmptyLayout.EmptyLayoutType getEmptyState() { return emptyState; }
    public CharSequence[] getOptions() { return options; }
    public Choice.OnDataReturnListener[] getTags() { return tags; }
    public String getLeftText() { return leftText; }
    public String getRightText() { return rightText; }
    public Map<String, Object> getExtras() { return extras; }
    public String getText() { return text; }
    public String getSubtitle() { return subtitle; }
    public boolean isChecked() { return checked; }
    /**
     * Both InputValidator checks must report non-empty: one over text, subtitle and leftText, and
     * one over the options array.
     */
    public boolean hasContent() { return !InputValidator.isEmpty(text, subtitle, leftText) && !InputValidator.isEmpty(options); }
    public boolean isVisible() { return visible; }
    public boolean isSelectable() { return selectable; }

    /** 设置是否选中 */
    public void setChecked(boolean c) { checked = c; }

    /** 设置空状态类型 */
    public void setEmptyState(EmptyLayout.EmptyLayoutType e) { emptyState = e; }

    /** 设置选项列表 */
    public void setOptions(CharSequence... o) { options = o; }

    /** 设置回调标签列表 */
    public void setTags(Choice.OnDataReturnListener... t) { tags = t; }

    /** 设置左侧文本 */
    public void setLeftText(String t) { leftText = t; }

    /** 设置右侧文本 */
    public void setRightText(String r) { rightText = r; }

    /** 设置扩展数据 */
    public void setExtras(Map<String, Object> e) { extras = e; }

    /** 设置标题文本 */
    public void setText(String t) { text = t; }

    /** 设置副标题文本 */
    public void setSubtitle(String s) { subtitle = s; }

    /** The key of the item list in the response. */
    public void setDataKey(String k) { options = new CharSequence[]{k}; }

    /** The request parameter that carries the page number. */
    public void setPageKey(String k) { leftText = k; }

    /** Whether more pages load on scrolling. */
    public void setPaging(boolean p) { checked = p; }

    /** The request's tag. */
    public void setTag(String t) { text = t; }

    /**
     * The request URL is kept in the subtitle field.
     */
    public void setUrl(String u) { subtitle = u; }

    /**
     * The request parameters share the extras map, and the map reference is stored as given.
     */
    public void setParams(Map<String, Object> p) { extras = p; }

    public void setEmptyType(EmptyLayout.EmptyLayoutType e) { emptyState = e; }

    /** Receives each page's response. */
    public void setCallback(Choice.OnDataReturnListener l) { tags = new Choice.OnDataReturnListener[]{l}; }

    /**
     * Like the two aliases below, this only forwards to setCallback, so whichever is called last
     * wins.
     */
    public void setDataCallback(Choice.OnDataReturnListener l) { setCallback(l); }

    public void setOnDataLoaded(Choice.OnDataReturnListener l) { setCallback(l); }

    public void setResponseListener(Choice.OnDataReturnListener l) { setCallback(l); }

    public void setRequestListener(Choice.OnDataReturnListener l) { setCallback(l); }
}
