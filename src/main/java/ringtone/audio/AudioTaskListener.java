/*
 * Callbacks for one audio job's prepare, progress, completion and cancellation, plus a no-argument
 * onCancel.
 */
package ringtone.audio;

import com.prisario.ringtone.entity.Audio;

public interface AudioTaskListener {
	void onPrepare(Audio audio);

	void onProgress(Audio audio, int progress);

	void onComplete(Audio audio);

	void onCancelled(Audio audio);

	void onCancel();
}
