/*
 * Section adapter for the local album. Header rows show the day that SectionDay cuts from the
 * section header, and item rows load the bean's URL into the photo view with the default image.
 */
package com.welnetra.common.adapter;

import android.widget.ImageView;

import com.chad.library.adapter.base.BaseSectionQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.welnetra.common.R;

import java.util.List;

import app.device.model.VideoSection;
import app.device.util.ImageLoader;

/**
 * The local album: a header per day, then that day's pictures.
 */
public class PhotosAdapter extends BaseSectionQuickAdapter<VideoSection, BaseViewHolder> {

    public PhotosAdapter(List<VideoSection> data) {
        super(R.layout.item_local_photo, R.layout.item_section_head, data);
    }

    @Override
    protected void convertHead(BaseViewHolder helper, VideoSection item) {
        // Keeps the first 10 characters of a longer header; headers of 10 characters or fewer, and
        // null, pass through unchanged.
        helper.setText(R.id.tv_head, SectionDay.of(item.header));
    }

    @Override
    protected void convert(BaseViewHolder helper, VideoSection item) {
        // item.t is the bean wrapped by the section entry.
        ImageLoader.loadWithDefault((ImageView) helper.getView(R.id.iv_photo), item.t.getUrl());
    }
}
