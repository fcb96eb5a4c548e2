package timeedit;

import com.prisario.ringtone.model.soundclip.TimeEditText;

/**
 * Told when the user has finished typing a time into a TimeEditText (done key or keyboard
 * closed), so the text can be checked and applied.
 */
public interface TimeEditCallback {
    void commitInput(TimeEditText editText);
}
