/*
 * Marks the holder's checkbox selected on the UI thread and records the audio in EventBus
 * selection, calling setSelected only when isSelected is false.
 */
package app.adapter;

import app.editor.EventBus;

final class SelectItemRunnable implements Runnable {
   final AudioSupportCheckTask task;

   SelectItemRunnable(AudioSupportCheckTask task) {
      this.task = task;
   }

   @Override
   public final void run() {
      this.task.holder.checkBox.setSelected(true);
      if (!EventBus.getInstance().isSelected(this.task.holder.audio)) {
         EventBus.getInstance().setSelected(this.task.holder.audio, true);
      }

   }
}
