package com.welnetra.common.adapter;

import com.chad.library.adapter.base.BaseSectionQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.welnetra.common.R;

import java.util.List;

import app.device.model.VideoSection;

/**
 * The local recordings: a header per day, then each recording's name and length (which the list
 * keeps in the bean's thumbnail).
 */
public class VideosAdapter extends BaseSectionQuickAdapter<VideoSection, BaseViewHolder> {

    public VideosAdapter(List<VideoSection> data) {
        super(R.layout.item_local_video, R.layout.item_section_head, data);
    }

    @Override
    protected void convertHead(BaseViewHolder helper, VideoSection item) {
        helper.setText(R.id.tv_head, SectionDay.of(item.header));
    }

    @Override
    protected void convert(BaseViewHolder helper, VideoSection item) {
        helper.setText(R.id.tv_title, item.t.getTitle());
        helper.setText(R.id.tv_duration, item.t.getThumbnail());
    }
}
