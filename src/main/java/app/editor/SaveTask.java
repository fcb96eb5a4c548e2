package app.editor;

import android.content.Context;

/**
 * Runs one save request on the background executor. A failure is reported through
 * flushListeners; saving is released in every case.
 */
final class SaveTask implements Runnable {
    /** The screen that asked for the running save (one save runs at a time): its result is for it alone. */
    static volatile Context requester;

    final RingtoneMaker maker;
    final RequestBase request;
    final Context context;

    SaveTask(RingtoneMaker maker, RequestBase request, Context context) {
        this.maker = maker;
        this.request = request;
        this.context = context;
    }

    @Override
    public final void run() {
        requester = context;
        try {
            if (request instanceof RecordRequest) {
                RingtoneMaker.recordRingtone(maker, context, (RecordRequest) request);
            } else if (request instanceof MergeRequest) {
                RingtoneMaker.mergeRingtone(maker, (MergeRequest) request);
            } else if (request instanceof ClipRequest) {
                RingtoneMaker.makePreview(maker, (ClipRequest) request);
            } else if (request instanceof CutRequest) {
                RingtoneMaker.cutRingtone(maker, (CutRequest) request);
            } else {
                throw new IllegalArgumentException("Unknown request " + request);
            }
        } catch (Throwable e) {
            e.printStackTrace();
            RingtoneMaker.flushListeners(maker);
        } finally {
            maker.saving.set(false);
        }
    }
}
