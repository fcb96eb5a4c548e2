/*
 * Runs on the UI thread after a successful support check. Unless the audio is already selected in
 * EventBus, it adds it, sets RESULT_OK and finishes the holder's activity; an already selected
 * audio leaves the screen open.
 */
package app.adapter;

import android.app.Activity;

import app.editor.EventBus;

final class FinishResultRunnable implements Runnable {
   final AudioSupportFinishTask task;

   FinishResultRunnable(AudioSupportFinishTask task) {
      this.task = task;
   }

   @Override
   public final void run() {
      if (!EventBus.getInstance().isSelected(this.task.holder.audio)) {
         EventBus.getInstance().addAudio(this.task.holder.audio);
         this.task.holder.activity.setResult(Activity.RESULT_OK);
         this.task.holder.activity.finish();
      }

   }
}
