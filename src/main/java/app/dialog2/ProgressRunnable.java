/*
 * Shows one progress value on the owning `FadeRenderDialog`, both as text and on its bar. For
 * example, 42 shows "42%". It touches views, so it has to run on the UI thread.
 */
package app.dialog2;

final class ProgressRunnable implements Runnable {
    final int progress;

    final FadeRenderDialog owner;

    ProgressRunnable(FadeRenderDialog owner, int progress) {
        this.owner = owner;
        this.progress = progress;
    }

    @Override
    public final void run() {
        owner.progressText.setText(progress + "%");
        owner.progressBar.setProgress(progress);
    }
}
