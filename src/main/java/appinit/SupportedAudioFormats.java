/*
 * Holds the audio file extensions the app accepts, stored lowercase and without a leading dot.
 */
package appinit;

public final class SupportedAudioFormats {

    public static final String[] SUPPORTED_EXTENSIONS = {
            "mp3",
            "aac",
            "amr",
            "wav",
            "ape",
            "flac",
            "wma",
            "opus",
            "ogg",
            "m4a"
    };
}
