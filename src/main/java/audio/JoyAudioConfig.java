package audio;

/**
 * Constants shared by the voice classes.
 */
public interface JoyAudioConfig {
    /**
     * Ordinals travel as Message.what and are decoded with values()[what], so reordering changes
     * which case runs.
     */
    public enum JoyAudioNativeInterface {
        kJoyAudioNativeInit,
        kJoyAudioNativeStartRecord,
        kJoyAudioNativeStopRecord,
        kJoyAudioNativeStartPlay,
        kJoyAudioNativeStopPlay,
        VOICE_RECONIZE_COMPLETE,
    }
}
