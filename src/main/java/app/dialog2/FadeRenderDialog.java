/*
 * Runs a MergeTask that joins the AudioSource clips from the arguments into one mp3 while a
 * non-cancelable progress dialog is shown. The task applies fade-in, fade-out, tempo and one
 * shared volume. onCreateView builds the output Audio, then configures and starts the task. Each
 * RenderListener callback is posted through MainThreadExecutor, so view updates and dismissal are
 * handled on the main thread. An error closes the dialog with a failure toast via
 * RenderTaskRunnable, and the cancel button only asks the task to stop.
 */
package app.dialog2;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import app.ui.ThemedDialogFragment;
import app.util.MainThreadExecutor;

import com.prisario.ringtone.entity.Audio;
import com.prisario.ringtone.entity.AudioSource;
import ringtone.audio.MergeTask;
import ringtone.audio.RenderListener;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;

import tool.music.ringtonemaker.R;

public class FadeRenderDialog extends ThemedDialogFragment implements View.OnClickListener, RenderListener {
    private ArrayList sourceList;
    private String fileName;
    /**
     * These fields are package-private, so other classes in app.dialog2 can read the progress
     * views and the output Audio.
     */
    TextView progressText;
    ProgressBar progressBar;
    Audio audio;
    private MainThreadExecutor handler;
    private MergeTask renderer;
    private float fadeIn, fadeOut, volume, speed;
    private int audioType;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        handler = MainThreadExecutor.getInstance();
        Bundle bundle = getArguments();
        if (bundle != null) {
            sourceList = bundle.getParcelableArrayList("sourceList");
            fileName = bundle.getString("fileName");
            fadeIn = bundle.getFloat("fadeIn");
            fadeOut = bundle.getFloat("fadeOut");
            volume = bundle.getFloat("volume");
            speed = bundle.getFloat("speed");
            audioType = bundle.getInt("audioType");
        }
        // Back presses and outside touches don't close the dialog; it is closed from the render
        // callbacks.
        setCancelable(false);
        View parent = inflater.inflate(R.layout.dialog_fade_render, container, false);
        View cancel = parent.findViewById(R.id.dialog_button_cancel);
        cancel.setOnClickListener(this);
        TextView title = parent.findViewById(R.id.title);
        progressText = parent.findViewById(R.id.progress_text);
        progressBar = parent.findViewById(R.id.progress);
        progressBar.setMax(100);
        progressBar.setProgress(0);
        title.setText(fileName);
        progressText.setText("0");
        // The output path is AppHelpers.cutterFolder() followed by fileName and ".mp3".
        String path = androidx.work.c0_2.b(new StringBuilder().append(android.support.v4.media.session.AppHelpers.cutterFolder()), fileName, ".mp3");
        Audio audio = new Audio();
        audio.setId(-1);
        audio.setTitle(fileName);
        audio.setPath(path);
        audio.setSize(1024);
        // The output duration is the sum of every source's length; for example, clips of 3000 and
        // 5000 give 8000. sourceList must be present in the arguments, since it is iterated
        // without a null check.
        int duration = 0;
        for (Object source : sourceList) {
            duration += ((AudioSource) source).length;
        }
        audio.setDuration(duration);
        audio.setDisplayName(android.support.v4.media.session.AppHelpers.titleKey(audio.getTitle()));
        audio.setFormat("mp3");
        audio.setFolder(new File(path).getParent());
        audio.setArtist("RingtoneMaker");
        audio.setAlbum("RingtoneMaker");
        audio.setMediaType(1);
        audio.setAudioType(audioType);
        audio.setStatus(1);
        audio.setDateAdded(new Date().getTime());
        this.audio = audio;
        renderer = new MergeTask(activity, this, audio);
        renderer.setFadeInSeconds(fadeIn);
        renderer.setFadeOutSeconds(fadeOut);
        renderer.setTempo(speed);
        // Every source gets the same volume; start and end select the span of each file that is
        // merged.
        for (AudioSource audioSource : (ArrayList<AudioSource>) sourceList) {
            renderer.addAudioSource2(audioSource.path, audioSource.start, audioSource.end, volume);
        }
        // With no sources in the task, it is not started, and ReloadRunnable is posted after 230
        // ms instead.
        if (renderer.hasSources()) {
            renderer.start();
        } else {
            handler.postDelayed(new ReloadRunnable(this), 230L);
        }
        return parent;
    }

    @Override
    public void onRenderPrepared(Audio resampledAudio) {

    }

    @Override
    public void onRenderStart() {
    }

    @Override
    public void onRenderFinished(Audio audio) {
        handler.post(new ExportRunnable(this, audio));
    }

    @Override
    public void onRenderError(Audio audio, int errorCode) {
        Log.v("myout", "error = " + errorCode);
        // Action 0 of RenderTaskRunnable dismisses this dialog and shows the convert_fail toast.
        handler.post(new RenderTaskRunnable(this, 0));
    }

    @Override
    public void onRenderProgress(Audio audio, int progress) {
        handler.post(new ProgressRunnable(this, progress));
    }

    @Override
    public void onRenderCancelled(Audio audio) {
        handler.post(new DismissRunnable(this, 0));
    }

    @Override
    public void onClick(View v) {
        // The button itself does not dismiss anything; closing is left to the callbacks, such as
        // onRenderCancelled.
        renderer.cancel();
    }
}
