/*
 * Runs a parallel walk of directory trees looking for audio files and reports to a Handler. It
 * sends throttled messages with what 0 carrying the current path, and one message with what 1
 * carrying the found paths as a String array. startScan seeds one ScanTask per root. The tasks
 * share the executor, the cancel flag, the path filter and a counter of pending directories. They
 * call addPendingPath, reportProgress and flushPending from pool threads, which is why those
 * methods lock.
 */
package app.rendavan;

import app.concurrent.NamedThreadFactory;
import app.keyframe.MediaPathIndex;
import app.util.BooleanFlag;

import android.os.Handler;
import android.os.SystemClock;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

public final class AudioScanner
{
    private final BooleanFlag cancelToken;
    private final ThreadPoolExecutor executor;
    private final Handler handler;
    private long lastReportTime;
    /**
     * These zero-length arrays serve only as monitors, one for the found-path list and one for the
     * progress timestamp, so the two callbacks do not block each other.
     */
    private final byte[] listLock;
    private final ArrayList paths;
    private final MediaPathIndex pathFilter;
    private final ArrayList pendingPaths;
    private final byte[] progressLock;

    public AudioScanner(Handler theHandler, ArrayList thePaths)
    {
        lastReportTime = 0L;
        listLock = new byte[0];
        progressLock = new byte[0];
        SystemClock.elapsedRealtime();
        
        {
            // The roots are copied into a new list, so later changes to the caller's list do not
            // affect the scan.
            paths = new ArrayList();
        }
        
        paths.addAll(thePaths);
        handler = theHandler;
        cancelToken = new BooleanFlag();
        // The pool has one more thread than there are CPU cores. Its queue is unbounded, so work
        // submitted through execute waits in the queue rather than being rejected.
        int threadLen = 1 + Runtime.getRuntime().availableProcessors();
        executor = new ThreadPoolExecutor(threadLen, threadLen, 1L, TimeUnit.MINUTES, 
                new LinkedBlockingQueue(), new NamedThreadFactory("RendaVanThread"));
        // Each scan has its own pool: its threads end after the keep-alive once the walk is done.
        executor.allowCoreThreadTimeOut(true);
        pathFilter = new MediaPathIndex(1);
        pendingPaths = new ArrayList();
    }

    public final void cancel()
    {
        cancelToken.set();
    }

    public final void addPendingPath(String s)
    {
        synchronized(listLock)
        {
            pendingPaths.add(s);
        }
    }

    public final void flushPending()
    {
        synchronized(listLock)
        {
            if(!cancelToken.isSet())
            {
                // The list is copied into a new array under the lock, so the message does not
                // share the list with scanning threads.
                String as[] = new String[pendingPaths.size()];
                pendingPaths.toArray(as);
                handler.obtainMessage(1, as).sendToTarget();
            }
        }
    }

    public final void reportProgress(String s)
    {
        synchronized(progressLock)
        {
            long l = SystemClock.elapsedRealtime();
            
            // At most one progress message is sent per 100 ms. Calls at 1000, 1050 and 1101 ms
            // post only the first and the last, and skipped paths are never reported later.
            if(l - lastReportTime > 100L)
            {
                lastReportTime = l;
                handler.obtainMessage(0, s).sendToTarget();
            }
        }
    }

    public final void startScan()
    {
        SystemClock.elapsedRealtime();
        
        int size = paths.size();
        // The counter starts at the number of roots, and the tasks adjust it so it reaches zero
        // after every directory is done. With no roots, no task runs and flushPending is never
        // called.
        AtomicInteger count = new AtomicInteger(size);
        
        for(Iterator iterator = paths.iterator(); iterator.hasNext();)
        {
            String path = (String)iterator.next();
            executor.execute(new ScanTask(executor, pathFilter, count, this, cancelToken, new File(path)));
        }
    }
}
