package ringtone.audio;

import com.prisario.audio.AudioProcessor;

/**
 * A render job that listens to the state of its own AudioProcessor.
 */
public interface MenuItemClickListener extends RenderJob, AudioProcessor.OnStateListener {
}
