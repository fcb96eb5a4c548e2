/*
 * Base class for one audio processing job. It owns an AudioProcessor, registers itself as that
 * processor's state listener, and turns processor events into repository updates, change
 * notifications and calls on the TabLayoutListener callback. The expected order is prepare, which
 * creates outputPath and inserts the audio, then execute in a subclass. After that, onCompletion,
 * onCancelled or onError finishes the output file, unregisters the listener and ends with
 * onTaskFinished. The setters only forward their values to the processor.
 */
package ringtone.audio;

import data.AudioRepository2;
import app.editor.EventBus;
import app.output.OutputFileHandler;
import app.util.Logger;
import app.util.MediaUtils;

import android.content.ContentValues;
import android.content.Context;
import android.media.MediaMetadataRetriever;
import android.support.v4.media.session.AppHelpers;

import com.prisario.audio.AudioProcessor;
import com.prisario.ringtone.entity.Audio;

public abstract class AudioProcessTask implements MenuItemClickListener {
    protected Context context;
    protected TabLayoutListener callback;
    protected AudioProcessor processor;
    protected Audio audio;
    protected String outputPath;
    protected OutputFileHandler fileHandler;
    /**
     * Keeps the application context rather than the passed one. The listener registered here is
     * removed only in the three terminal callbacks.
     */
    public AudioProcessTask(Context context, TabLayoutListener callback, AudioProcessor processor, Audio audio) {
        this.context = context.getApplicationContext();
        this.callback = callback;
        this.processor = processor;
        this.audio = audio;
        processor.addOnStateListener(this);
        this.fileHandler = AppHelpers.outputFile(audio, null);
    }
    @Override
    public final boolean prepare() {
        try {
            this.outputPath = this.fileHandler.createOutputPath(this.context);
            this.audio.setState(1);
            AudioRepository2.getInstance().insert(this.audio);
            EventBus.getInstance().notifyChanged();
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }
    @Override
    public final Audio getAudio() {
        return this.audio;
    }
    @Override
    public final void cancel() {
        this.processor.cancel();
    }
    @Override
    public final void discard() {
        this.fileHandler.finish(this.context, null, false);
    }
    @Override
    public final void onCompletion(AudioProcessor audioProcessor) {
        this.fileHandler.finish(this.context, null, true);
        this.audio.setState(0);
        ContentValues contentValues = new ContentValues();
        MediaMetadataRetriever retriever = null;
        int duration;
        // Read the real duration of the written file
        try {
            retriever = new MediaMetadataRetriever();
            MediaUtils.setRetrieverSource(retriever, this.audio);
            duration = Integer.parseInt(retriever.extractMetadata(9));
        } catch (Exception e) {
            boolean debug = Logger.debugEnabled;
            duration = -1;
        } finally {
            if (retriever != null) {
                try {
                    retriever.release();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        // A failure to read or parse leaves duration at -1. Zero or negative values are not
        // stored, so the audio keeps its previous duration.
        if (duration > 0) {
            this.audio.setDuration(duration);
            contentValues.put("duration", Integer.valueOf(duration));
        }
        // State 0 and size are always written; duration is written only when it was read above.
        contentValues.put("state", 0);
        contentValues.put("size", Long.valueOf(this.audio.getSize()));
        AudioRepository2.getInstance().update(this.audio, contentValues);
        EventBus.getInstance().notifyChanged();
        this.callback.onTaskComplete(this.audio);
        // Removed before onTaskFinished, so this finished task gets no further events from the
        // processor.
        this.processor.removeOnStateListener(this);
        this.callback.onTaskFinished();
    }
    @Override
    public final void onCancelled(AudioProcessor audioProcessor) {
        this.fileHandler.finish(this.context, null, false);
        this.callback.onTaskCancelled(audio);
        this.processor.removeOnStateListener(this);
        this.callback.onTaskFinished();
    }
    @Override
    public final void onError(AudioProcessor audioProcessor, int errorCode) {
        this.fileHandler.finish(this.context, null, false);
        this.callback.onTaskError(audio, errorCode);
        this.processor.removeOnStateListener(this);
        this.callback.onTaskFinished();
    }
    @Override
    public final void onPrepare(AudioProcessor audioProcessor) {
        // Moves the state to 2 in memory and in the repository before telling the callback.
        this.audio.setState(2);
        AudioRepository2.getInstance().updateState(audio, 2);
        EventBus.getInstance().notifyChanged();
        this.callback.onTaskPrepare(audio);
    }
    @Override
    public final void onUpdateProgress(AudioProcessor audioProcessor, int progress) {
        this.callback.onTaskProgress(audio, progress);
    }
    public final void setAudioFormat(int format) {
        this.processor.setAudioFormat(format);
    }
    public final void setBitrate(int bitrate) {
        this.processor.setBitrate(bitrate);
    }
    public final void setFadeIn(float seconds) {
        this.processor.setFadeIn(seconds);
    }
    public final void setFadeOut(float seconds) {
        this.processor.setFadeOut(seconds);
    }
    public final void setSampleRate(int sampleRate) {
        this.processor.setSampleRate(sampleRate);
    }
    public final void setTempo(float tempo) {
        this.processor.setTempo(tempo);
    }
    /**
     * setFadeInSeconds, setFadeOutSeconds and setFormat only forward to the setters above.
     */
    public final void setFadeInSeconds(float seconds) {
        setFadeIn(seconds);
    }
    public final void setFadeOutSeconds(float seconds) {
        setFadeOut(seconds);
    }
    public final void setFormat(int format) {
        setAudioFormat(format);
    }
}
