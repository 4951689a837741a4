/*
 * Subclasses TalkChannel, passing the constructor's context, sampling type and agreement type
 * straight to it. stop() does nothing but call close().
 */
package modules.media.core.talk;

import android.content.Context;

import com.galsania.avlib.basemedia.MediaControl;

import app.media.core.talk.TalkChannel;
import app.media.stream.audio.AudioConfig;

/** TalkChannel as the intercom screen names it. */
public class IntercomSession extends TalkChannel {

    public IntercomSession(Context context, AudioConfig.SamplingFrequencyType type, MediaControl.AgreementType agreementType) {
        super(context, type, agreementType);
    }

    public void stop() {
        close();
    }
}
