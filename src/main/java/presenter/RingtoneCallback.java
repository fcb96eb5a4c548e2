package presenter;

import java.util.ArrayList;

/** The screen that picks a contact's ringtone, as the presenter drives it. */
public interface RingtoneCallback {
    void updateList(ArrayList audioEntityList);

    void setContactInfo(String name, String music);

    void setContactRingtoneResult(long contactId, String ringtoneName, String ringtoneUri);

    void showSetError();

    void setRestoreResult(long contactId);

    void showRestoreError();
}
