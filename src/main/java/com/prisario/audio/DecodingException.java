package com.prisario.audio;

import java.io.IOException;

/**
 * A decode or encode failure with its error code (an FFmpeg error code, or a negative code of the
 * audio library).
 */
public class DecodingException extends IOException {
    private final int errorCode;

    public DecodingException(int errorCode) {
        this(errorCode, "Audio processing failed: " + errorCode);
    }

    public DecodingException(int errorCode, String message) {
        super(message);
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }
}
