package app.popup;

/**
 * Told which kind of ringtone the user picked: the type (8 ringtone, 4 notification, 2 alarm,
 * 1 music) and the string id of its name.
 */
public interface OnRingtoneTypeListener {
    void setRingtoneType(int type, int nameRes);
}
