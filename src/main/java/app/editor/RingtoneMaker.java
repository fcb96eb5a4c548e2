/*
 * Singleton that turns edit requests into new audio files away from the main thread. save lets one
 * job start at a time and tells listeners a save has begun. The static jobs build a list of pieces
 * from the request, encode them through the source AudioPlayInfo into an output file, and add up
 * the piece durations. They then post a NotifyRingtoneTask carrying the new Audio and a job code:
 * 1 cut, 2 merge, 3 record or 4 preview. Listener calls always happen on the main thread.
 */
package app.editor;

import android.content.ContentValues;
import android.content.Context;

import app.audio.AudioPiece;
import app.audio.AudioPlayInfo;
import app.concurrent.BackgroundExecutor;
import app.output.OutputFileHandler;
import app.util.FileUtils;
import app.util.MainThreadExecutor;
import com.prisario.ringtone.entity.Audio;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.concurrent.atomic.AtomicBoolean;

public final class RingtoneMaker {
    /**
     * volatile so the double-checked creation in getInstance publishes a fully built object.
     */
    private static volatile RingtoneMaker instance;
    ArrayList listeners = new ArrayList();
    /**
     * While true, save ignores new requests; they are dropped, not queued.
     */
    AtomicBoolean saving = new AtomicBoolean(false);
    private MainThreadExecutor executor = MainThreadExecutor.getInstance();

    private RingtoneMaker() {
    }

    /**
     * Deletes every cache entry whose name starts with temp_, which covers the temp_cut,
     * temp_cut_2, temp_cut_3 and temp_preview outputs. Every exception is swallowed.
     */
    public static void deleteTempFiles() {
        try {
            String cacheDir = android.support.v4.media.session.AppHelpers.cacheFolder();
            File dir = new File(cacheDir);
            File[] files = dir.listFiles();
            if (files != null) {
                for (File file : files) {
                    if (file.getName().startsWith("temp_")) {
                        FileUtils.deleteRecursively(file);
                    }
                }
            }
        } catch (Exception e) {
        }
    }

    public static RingtoneMaker getInstance() {
        if (instance == null) {
            synchronized (RingtoneMaker.class) {
                if (instance == null) {
                    instance = new RingtoneMaker();
                }
            }
        }
        return instance;
    }

    public final void save(Context context, RequestBase req) {
        // getAndSet makes the check and the claim one atomic step, so two racing callers cannot
        // both start a job.
        if (!saving.getAndSet(true)) {
            notifyListeners();
            BackgroundExecutor.getExecutor().execute(new SaveTask(this, req, context));
        }
    }

    static void flushListeners(RingtoneMaker maker) {
        maker.executor.post(new FlushListenersTask(maker));
    }

    /**
     * Writes a recording into the cutter folder, named after the request with the source's
     * extension, and records request.offset as the Audio's type. Mode 3 builds pieces from the
     * recorded records up to end. Any other mode takes the start..end range, looping when the mode
     * is 1.
     */
    static void recordRingtone(RingtoneMaker maker, Context context, RecordRequest request) {
        AudioPlayInfo audio = request.source;
        String audioPath = audio.getPath();
        boolean success = true;
        String extension = FileUtils.getFileExtension(audioPath, true);
        String newAudioPath = androidx.work.c0_2.b(new StringBuilder().append(android.support.v4.media.session.AppHelpers.cutterFolder()), request.name, extension);
        Audio newAudio = new Audio();
        newAudio.setId(-1);
        newAudio.setTitle(request.name);
        newAudio.setPath(newAudioPath);
        newAudio.setSortKey(android.support.v4.media.session.AppHelpers.titleKey(newAudio.getTitle()));
        newAudio.setExtension(FileUtils.getFileExtension(newAudioPath, false));
        newAudio.setFolder(new File(newAudioPath).getParent());
        newAudio.setArtist("RingtoneMaker");
        newAudio.setAlbum("RingtoneMaker");
        newAudio.setType(request.offset);
        newAudio.setEdited(1);
        newAudio.setFavorite(0);
        newAudio.setDateAdded(new Date().getTime());
        ArrayList parts;
        if (request.mode == 3) {
            parts = androidx.core.view.f0_2.g(request.source, request.options, request.end, request.records);
        } else {
            boolean isLoop = request.mode == 1;
            parts = androidx.core.view.f0_2.f(audio, request.options, request.start, request.end, isLoop);
        }
        OutputFileHandler info = android.support.v4.media.session.AppHelpers.outputFile(newAudio, null);
        int duration;
        // Encoding failures are turned into IllegalStateException. The outer catch calls finish
        // with success false for them and rethrows whatever it caught.
        try {
            try {
                audio.encode(info.openOutput(context), newAudioPath, parts);
                Iterator iterator = parts.iterator();
                duration = 0;
                while (iterator.hasNext()) {
                    duration += ((AudioPiece) iterator.next()).duration;
                }
            } catch (Exception e) {
                success = false;
                throw new IllegalStateException("Failed to create Record entity.");
            }
        } catch (Throwable e) {
            new ContentValues().put("duration", Integer.valueOf(0));
            info.finish(context, null, success);
            throw e;
        }
        // On success, finish is called with true and the summed piece duration is stored on the
        // Audio before listeners hear of it.
        new ContentValues().put("duration", Integer.valueOf(duration));
        info.finish(context, null, true);
        newAudio.setDuration(duration);
        maker.executor.post(new NotifyRingtoneTask(maker, newAudio, 3));
    }

    /**
     * Merges the source with the first record's file into a cache file whose name differs from
     * both inputs, so neither input is overwritten while it is read.
     */
    static void mergeRingtone(RingtoneMaker maker, MergeRequest req) throws IOException {
        String audioPath = req.source.getPath();
        String extension = FileUtils.getFileExtension(audioPath, true);
        String otherAudioPath = ((AudioPiece) req.records.get(0)).source.getPath();
        String outputPath = tempCutPath(audioPath, otherAudioPath, extension);
        ArrayList pieces = androidx.core.view.f0_2.g(req.source, req.options, req.offset, req.records);
        Audio newAudio = buildClip(req.source, req.name, pieces, outputPath);
        maker.executor.post(new NotifyRingtoneTask(maker, newAudio, 2));
    }

    /**
     * The preview always goes to the fixed temp_preview name, so each preview overwrites the last
     * one.
     */
    static void makePreview(RingtoneMaker maker, ClipRequest req) throws IOException {
        String audioPath = req.source.getPath();
        String extension = FileUtils.getFileExtension(audioPath, true);
        String outputPath = android.support.v4.media.session.AppHelpers.cacheFolder() + "temp_preview" + extension;
        ArrayList pieces = androidx.core.view.f0_2.g(req.source, req.options, req.end, req.records);
        Audio newAudio = buildClip(req.source, req.name, pieces, outputPath);
        maker.executor.post(new NotifyRingtoneTask(maker, newAudio, 4));
    }

    /**
     * The source path is passed twice, so the temp name only has to differ from the source.
     */
    static void cutRingtone(RingtoneMaker maker, CutRequest req) throws IOException {
        String audioPath = req.source.getPath();
        String extension = FileUtils.getFileExtension(audioPath, true);
        ArrayList pieces = androidx.core.view.f0_2.f(req.source, req.options, req.start, req.end, false);
        String outputPath = tempCutPath(audioPath, req.source.getPath(), extension);
        Audio newAudio = buildClip(req.source, req.name, pieces, outputPath);
        maker.executor.post(new NotifyRingtoneTask(maker, newAudio, 1));
    }

    /**
     * Creates the output file, encodes the pieces into it and closes the stream even if encoding
     * throws. The Audio's duration is the sum of piece durations, and its size is read from the
     * file after the stream is closed.
     */
    private static Audio buildClip(AudioPlayInfo audio, String name, ArrayList pieces, String outputPath) throws IOException {
        Audio newAudio = new Audio();
        newAudio.setId(-1);
        newAudio.setTitle(name + " - clip");
        newAudio.setPath(outputPath);
        newAudio.setExtension(FileUtils.getFileExtension(outputPath, false));
        FileOutputStream stream = null;
        try {
            FileUtils.createFile(outputPath, true);
            stream = new FileOutputStream(outputPath);
            audio.encode(stream, outputPath, pieces);
        } finally {
            com.airbnb.lottie.CommonHelpers.closeQuietly(stream);
        }
        int duration = 0;
        Iterator iterator = pieces.iterator();
        while (iterator.hasNext()) {
            duration += ((AudioPiece) iterator.next()).duration;
        }
        newAudio.setDuration(duration);
        newAudio.setSize(new File(outputPath).length());
        return newAudio;
    }

    /**
     * Picks temp_cut, temp_cut_2 or temp_cut_3 so the result never equals either input. For
     * example, with inputs temp_cut and temp_cut_2, the first candidate is temp_cut_2. That
     * clashes with the second input, and temp_cut_3 is not the first input, so temp_cut_3 is
     * returned.
     */
    private static String tempCutPath(String filePath1, String filePath2, String extension) {
        String tempCutPath1 = android.support.v4.media.session.AppHelpers.cacheFolder() + "temp_cut" + extension;
        String tempCutPath2 = android.support.v4.media.session.AppHelpers.cacheFolder() + "temp_cut_2" + extension;
        String tempCutPath = tempCutPath1.equals(filePath1) ? tempCutPath2 : tempCutPath1;
        tempCutPath = tempCutPath2.equals(filePath1) ? tempCutPath1 : tempCutPath;
        if (!tempCutPath.equals(filePath2)) {
            return tempCutPath;
        }
        String tempCutPath3 = android.support.v4.media.session.AppHelpers.cacheFolder() + "temp_cut_3" + extension;
        // Reaching here means the first candidate was temp_cut and matched the second input, so
        // temp_cut_2 is free.
        if (tempCutPath3.equals(filePath1)) {
            return tempCutPath1.equals(filePath2) ? tempCutPath2 : tempCutPath1;
        }
        return tempCutPath3;
    }

    final void notifyListeners() {
        // Off the main thread, NotifyListenersTask is posted so onSaveStart always runs on the
        // main thread.
        if (BackgroundExecutor.isMainThread()) {
            for (PlaybackListener listener : (ArrayList<PlaybackListener>) listeners) {
                listener.onSaveStart();
            }
        } else {
            executor.post(new NotifyListenersTask(this, 0));
        }
    }

    public final void addListener(PlaybackListener listener) {
        // A listener already in the list is not added twice.
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public final void removeListener(PlaybackListener listener) {
        listeners.remove(listener);
    }
}
