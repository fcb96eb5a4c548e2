/*
 * Runnable that calls the owner's processList with its list and start/end pair. The fields are
 * final, so each task keeps the values it was built with.
 */
package app.editor;

import java.util.LinkedList;

final class ListTask implements Runnable {
    final AudioEditor owner;
    final LinkedList list;
    final int start;
    final int end;

    ListTask(AudioEditor owner, LinkedList list, int start, int end) {
        this.owner = owner;
        this.list = list;
        this.start = start;
        this.end = end;
    }

    @Override
    public final void run() {
        int start = this.start;
        int end = this.end;
        owner.processList(this.list, start, end);
    }
}
