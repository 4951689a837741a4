/*
 * Stacks a round image over a line of text, centred. setType fills the image with an oval in the
 * type's colour and shows the type's message. The constructor reads the type index from the
 * empty_type attribute (default 0, the first constant) and applies it at once, so the layout
 * always shows some state. A click anywhere on the layout calls the reload listener.
 */
package com.welnetra.common.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welnetra.common.R;

/**
 * 零貌布局：一个圆形占位图和一行说明文字，内容随状态变化；点击时回调重新加载。
 */
public class EmptyLayout extends LinearLayout {

    /** 空页面的状态：说明文字和占位图颜色 */
    public enum EmptyLayoutType {
        /**
         * The XML attribute picks a constant by its position, so inserting or reordering constants
         * changes what existing layouts show.
         */
        NO_LIST_DATA("No data", 0xFFB0BEC5),
        NO_LIST_DATA_PWD("No passwords yet", 0xFFB0BEC5),
        NO_LIST_DATA_GOBACK("No go-home plans yet", 0xFFB0BEC5),
        NO_LIST_DATA_WHITE("No whitelist users yet", 0xFFB0BEC5),
        NO_NETWORK("Network unavailable, tap to retry", 0xFFE57373),
        REQ_FAIL("Request failed, tap to retry", 0xFFE57373),
        LIST_DATA_FAIL("Loading failed, tap to retry", 0xFFE57373),
        NO_SCENE_DATA("No scenes yet", 0xFF81C784),
        NO_RECORD("No records", 0xFF64B5F6),
        NO_PIC_DATA("No pictures", 0xFF64B5F6),
        NO_VIDEO_DATA("No videos", 0xFF64B5F6),
        NO_VOICE_DATA("No voice messages", 0xFF9575CD),
        LOCK_NO_VOICE_DATA("No lock voice messages", 0xFF9575CD),
        NO_GROUP_DATA("No groups yet", 0xFFFFB74D),
        NO_BIND_CAMERA_DATA("No bound cameras", 0xFFFFB74D),
        HOME_NO_DEVICE("No devices yet, tap + to add one", 0xFFFFB74D),
        FAMILY_ENPTY("No family members yet", 0xFFFFB74D),
        ADD_FEED_PLAN("No feeding plans, add one", 0xFFA1887F),
        ADD_FEED_INTERACTION("No feeding interactions, add one", 0xFFA1887F);

        /**
         * Shown unchanged under the image.
         */
        public final String message;
        /**
         * ARGB fill colour for the oval.
         */
        public final int color;

        EmptyLayoutType(String message, int color) {
            this.message = message;
            this.color = color;
        }
    }

    /** 点击空页面时回调 */
    public interface OnReloadListener {
        void onReload();
    }

    private final ImageView image;
    private final TextView text;

    public EmptyLayout(Context context) {
        this(context, null);
    }

    public EmptyLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public EmptyLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);
        // Image side of 96dp in pixels. The text's top padding is a sixth of it, about 16dp.
        int size = (int) (96 * getResources().getDisplayMetrics().density);
        image = new ImageView(context);
        addView(image, new LayoutParams(size, size));
        text = new TextView(context);
        text.setGravity(Gravity.CENTER);
        text.setTextColor(0xFF999999);
        text.setPadding(0, size / 6, 0, 0);
        addView(text, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.EmptyLayout);
        // An index at or beyond the number of constants throws ArrayIndexOutOfBoundsException.
        setType(EmptyLayoutType.values()[ta.getInt(R.styleable.EmptyLayout_empty_type, 0)]);
        ta.recycle();
    }

    public void setType(EmptyLayoutType type) {
        // A new oval is built on each call, so a change of type never alters a drawable set
        // earlier.
        GradientDrawable shape = new GradientDrawable();
        shape.setShape(GradientDrawable.OVAL);
        shape.setColor(type.color);
        image.setImageDrawable(shape);
        text.setText(type.message);
    }

    public void setOnClickLinsener(OnReloadListener listener) {
        // Replaces any click listener already set. The listener is dereferenced only when a click
        // happens, so passing null fails at the first click, not here.
        setOnClickListener(v -> listener.onReload());
    }
}
