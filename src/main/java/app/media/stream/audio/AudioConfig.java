/*
 * Lists the talk sampling rates; its single value, Intercom_16, carries 16000 Hz, which
 * TalkChannel reads through getRate.
 */
package app.media.stream.audio;

/** 对讲音频参数 */
public class AudioConfig {

    public enum SamplingFrequencyType {
        Intercom_16(16000);

        private final int rate;

        SamplingFrequencyType(int rate) {
            this.rate = rate;
        }

        public int getRate() {
            return rate;
        }
    }
}
