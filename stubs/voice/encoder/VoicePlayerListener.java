package voice.encoder;

/** Stand-in for the sonic-wave encoder's VoicePlayerListener; called on the playing thread. */
public interface VoicePlayerListener {
    void onPlayStart(VoicePlayer player);

    void onPlayEnd(VoicePlayer player);
}
