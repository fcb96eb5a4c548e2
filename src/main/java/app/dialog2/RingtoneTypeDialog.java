/*
 * Lets the user pick how an audio is set: ringtone, notification, alarm or music. `onCreateView`
 * turns the audio's set-type code into a row index in `selectedType`. The adapter and its view
 * holders show that index and change it when a row is tapped. OK turns the index back into a code
 * for `RingtoneSetter.setAs`. The `types`, `adapter` and `selectedType` fields are package-visible
 * because the adapter and holders read and write them.
 */
package app.dialog2;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.ringtone.RingtoneSetter;
import app.ui.ThemedDialogFragment;

import com.prisario.ringtone.entity.Audio;

import java.util.ArrayList;

import tool.music.ringtonemaker.R;

public class RingtoneTypeDialog extends ThemedDialogFragment implements View.OnClickListener {

    private Audio audio;

    /**
     * Four string resource ids whose index is the row index used by `selectedType`.
     */
    ArrayList types;

    RingtoneTypeAdapter adapter;

    /**
     * Stays -1 until `onCreateView` picks a row, and any value outside 0 to 2 means the music row.
     */
    int selectedType = -1;

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Bundle extras = getArguments();
        if (extras != null) {
            audio = (Audio) extras.getParcelable("audio");
        }
        if (audio == null) {
            // The empty placeholder keeps `getDisplayName` and `getSetType` working when no audio
            // was passed.
            audio = Audio.createEmpty();
        }

        View root = inflater.inflate(R.layout.dialog_senior, container, false);
        root.findViewById(R.id.dialog_button_cancel).setOnClickListener(this);
        root.findViewById(R.id.dialog_button_ok).setOnClickListener(this);
        ((TextView) root.findViewById(R.id.title)).setText(audio.getDisplayName());

        // set types: 8 ringtone, 4 notification, 2 alarm, otherwise music
        if (audio.getSetType() == 8) {
            selectedType = 0;
        } else if (audio.getSetType() == 4) {
            selectedType = 1;
        } else if (audio.getSetType() == 2) {
            selectedType = 2;
        } else {
            selectedType = 3;
        }

        // This order must match the code-to-row mapping above and the row-to-code mapping in
        // `onClick`.
        types = new ArrayList();
        types.add(R.string.set_ringtone);
        types.add(R.string.set_notifaction);
        types.add(R.string.set_alarm);
        types.add(R.string.set_music);

        adapter = new RingtoneTypeAdapter(this, inflater);
        // Row ids are positions, which are stable because the list never changes after this point.
        adapter.setHasStableIds(true);
        RecyclerView recyclerView = (RecyclerView) root.findViewById(R.id.recyclerview);
        recyclerView.setLayoutManager(new LinearLayoutManager(activity, RecyclerView.VERTICAL, false));
        recyclerView.setHasFixedSize(true);
        recyclerView.setAdapter(adapter);
        return root;
    }

    @Override
    public final void onClick(View v) {
        // The dialog closes on either button, and only OK applies the choice.
        dismiss();
        if (v.getId() == R.id.dialog_button_ok) {
            // Rows 0, 1 and 2 map back to 8, 4 and 2, and the music row maps to 1. So an audio
            // loaded with any other code, for example 0, is saved back as 1.
            RingtoneSetter.setAs(audio.getId(), selectedType == 0 ? 8 : selectedType == 1 ? 4 : selectedType == 2 ? 2 : 1, activity, false);
        }
    }
}
