package data;

import android.util.Log;

/**
 * Start-up loading of the audio data, run off the main thread by the welcome screen.
 * initialize() is the first run: it creates the app's database and reads the device's audio;
 * load() is every later start: it opens the database and reads the audio again.
 */
public final class DataLoader {
    private static final String TAG = "DataLoader";
    private static final DataLoader INSTANCE = new DataLoader();

    private DataLoader() {
    }

    public static DataLoader getInstance() {
        return INSTANCE;
    }

    public void initialize() {
        AudioRepository2 repository = AudioRepository2.getInstance();
        try {
            repository.getWritableDatabase();
        } catch (Exception e) {
            Log.e(TAG, "database", e);
        }
        readAudios(repository);
    }

    public void load() {
        AudioRepository2 repository = AudioRepository2.getInstance();
        try {
            repository.getReadableDatabase();
        } catch (Exception e) {
            Log.e(TAG, "database", e);
        }
        readAudios(repository);
    }

    private void readAudios(AudioRepository2 repository) {
        repository.loadAudios();
    }
}
