package app.editor;

import android.os.Handler;
import android.os.Looper;

import app.event.AudioChangedEvent;
import app.ui.ThemeCallback;

import com.prisario.ringtone.entity.Audio;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * App-wide event bus and the shared store of selected audios. Payloads go to the registered
 * callbacks' onPayload and data changes to their onReady, always on the main thread. Every change
 * of the selection posts an AudioChangedEvent with the new count.
 */
public final class EventBus {
    private static final EventBus INSTANCE = new EventBus();

    private final CopyOnWriteArrayList<ThemeCallback> callbacks = new CopyOnWriteArrayList<>();
    private final ArrayList<Audio> selected = new ArrayList<>();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable dataChangedTask = new Runnable() {
        @Override
        public void run() {
            for (ThemeCallback callback : callbacks) {
                callback.onReady();
            }
        }
    };

    private EventBus() {
    }

    public static EventBus getInstance() {
        return INSTANCE;
    }

    public static EventBus getDefault() {
        return INSTANCE;
    }

    public void register(ThemeCallback callback) {
        if (callback != null) {
            callbacks.addIfAbsent(callback);
        }
    }

    public void unregister(ThemeCallback callback) {
        callbacks.remove(callback);
    }

    public void post(final Object payload) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            deliver(payload);
        } else {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    deliver(payload);
                }
            });
        }
    }

    private void deliver(Object payload) {
        for (ThemeCallback callback : callbacks) {
            callback.onPayload(payload);
        }
    }

    /** Tells the callbacks that stored data changed; calls close together are merged into one. */
    public void notifyDataChanged() {
        handler.removeCallbacks(dataChangedTask);
        handler.post(dataChangedTask);
    }

    public void notifyChanged() {
        notifyDataChanged();
    }

    public void notifyMediaChanged() {
        notifyDataChanged();
    }

    public void flush() {
        notifyDataChanged();
    }

    // Selection store.

    /** The selected audios, in selection order (the live list). */
    public ArrayList<Audio> getAudioList() {
        return selected;
    }

    public ArrayList<Audio> getAudios() {
        return selected;
    }

    public List<Audio> getItems() {
        return selected;
    }

    public int getCount() {
        return selected.size();
    }

    public int getAudioCount() {
        return selected.size();
    }

    public int getSelectedCount() {
        return selected.size();
    }

    public boolean isSelected(Audio audio) {
        return audio != null && selected.contains(audio);
    }

    public void setSelected(Audio audio, boolean select) {
        if (audio == null) {
            return;
        }
        boolean changed = select ? !selected.contains(audio) && selected.add(audio) : selected.remove(audio);
        if (changed) {
            selectionChanged();
        }
    }

    public void addAudio(Object audio) {
        if (audio instanceof Audio && !selected.contains(audio)) {
            selected.add((Audio) audio);
            selectionChanged();
        }
    }

    public void removeAudio(Object audio) {
        if (selected.remove(audio)) {
            selectionChanged();
        }
    }

    public void setAudioList(List list) {
        selected.clear();
        if (list != null) {
            for (Object item : list) {
                if (item instanceof Audio && !selected.contains(item)) {
                    selected.add((Audio) item);
                }
            }
        }
        selectionChanged();
    }

    public void setAudios(List list) {
        setAudioList(list);
    }

    /**
     * Empties the selection. The empty count is always posted, so a screen that resets while it is
     * built, before it registers, learns its start state too.
     */
    public void reset() {
        selected.clear();
        handler.post(new Runnable() {
            @Override
            public void run() {
                deliver(new AudioChangedEvent(0));
            }
        });
    }

    private void selectionChanged() {
        post(new AudioChangedEvent(selected.size()));
    }
}
