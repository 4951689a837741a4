/*
 * Section list entry, built either with a header flag and header text or around one VideoBean.
 */
package app.device.model;

import com.chad.library.adapter.base.entity.SectionEntity;
import com.welnetra.common.bean.VideoBean;

public class VideoSection extends SectionEntity<VideoBean> {


    public VideoSection(boolean isHeader, String header) {
        super(isHeader, header);
    }

    public VideoSection(VideoBean t) {
        super(t);

    }

}
