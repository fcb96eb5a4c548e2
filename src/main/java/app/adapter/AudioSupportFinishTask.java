/*
 * Runs the same AudioUtils.checkForSupport check in the background; on success
 * FinishResultRunnable runs on the UI thread, and an unsupported file is silently ignored.
 */
package app.adapter;

import com.prisario.audio.AudioUtils;

final class AudioSupportFinishTask implements Runnable {
   final AudioViewHolder holder;

   AudioSupportFinishTask(AudioViewHolder holder) {
      this.holder = holder;
   }

   @Override
   public final void run() {
      if (AudioUtils.checkForSupport(this.holder.audio.getPath(), 44100, 2)) {
         this.holder.activity.runOnUiThread(new FinishResultRunnable(this));
      }

   }
}
