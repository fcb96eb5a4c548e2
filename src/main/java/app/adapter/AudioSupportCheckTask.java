/*
 * Checks on a background thread whether the holder's audio file passes AudioUtils.checkForSupport
 * with 44100 and 2. On success SelectItemRunnable selects the row on the UI thread; on failure
 * only modes 3 and 2 show a toast.
 */
package app.adapter;

import app.util.ToastUtil;

import com.prisario.audio.AudioUtils;

import tool.music.ringtonemaker.R;

final class AudioSupportCheckTask implements Runnable {
   final AudioViewHolder holder;

   AudioSupportCheckTask(AudioViewHolder holder) {
      this.holder = holder;
   }

   @Override
   public final void run() {
      // Unsupported files are not selected; mix and merge modes show an error instead
      if (AudioUtils.checkForSupport(this.holder.audio.getPath(), 44100, 2)) {
         this.holder.activity.runOnUiThread(new SelectItemRunnable(this));
      } else if (this.holder.mode == 3) {
         ToastUtil.showToast(this.holder.activity, R.string.error_mix_text_tip);
      } else {
         // Every mode other than 3 and 2 gets no feedback.
         if (this.holder.mode != 2) {
            return;
         }

         ToastUtil.showToast(this.holder.activity, R.string.error_merger_text_tip);
      }

   }
}
