/*
 * Walks one directory tree, breadth first within the task. Subdirectories go to new tasks while
 * the pool appears to have idle core threads, and into the task's local list otherwise. A file
 * goes to AudioScanner.addPendingPath when it is readable, not hidden, longer than one byte, has
 * an extension that AppHelpers.isAudioExtension accepts, and is not already in pathFilter. All
 * tasks of a scan share pendingCounter, which counts directories not yet finished. The task that
 * decrements it to zero calls flushPending.
 */
package app.rendavan;

import app.keyframe.MediaPathIndex;
import app.util.BooleanFlag;
import app.util.FileUtils;

import android.support.v4.media.session.AppHelpers;

import java.io.File;
import java.util.LinkedList;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.atomic.AtomicInteger;

public final class ScanTask implements Runnable
{
    private final BooleanFlag cancelToken;
    private final ThreadPoolExecutor executor;
    private final MediaPathIndex pathFilter;
    private final AtomicInteger pendingCounter;
    private final AudioScanner scanner;
    private final File root;

    public final void run()
    {
        ThreadPoolExecutor es = executor;
        ScanTask self = this;
        
        LinkedList fileList = new LinkedList();
        fileList.add(root);
        // remaining keeps the value of this task's last decrement. Only a zero there triggers the
        // flush.
        int remaining = -1;
        
        do
        {
            if(fileList.isEmpty())
                break;
    
            try
            {
                File file = (File)fileList.remove(0);
                
                // After cancel, dequeued directories are skipped but still decremented in finally,
                // so the counter still drains. flushPending then sends nothing.
                if (cancelToken.isSet()) {
                    // outside -> finally
                    continue;
                }
    
                scanner.reportProgress(file.getAbsolutePath());
                
                // listFiles returns null for a non-directory or on an I/O error, so a root that is
                // a plain file is dropped here.
                File fileArray[] = file.listFiles();
                
                if(fileArray == null || fileArray.length == 0) {
                    // outside -> finally
                    continue;
                }
                
                File childFiles[] = fileArray;
                
                for(int filePos = 0; filePos < childFiles.length; filePos++)
                {
                    File childFile = childFiles[filePos];
                   
                    if (cancelToken.isSet()) {
                        break;
                    }
                    else if(childFile.isDirectory())
                    {
                        // The counter is incremented before the child is scheduled, so it stays
                        // above zero while this directory is still open. Example: one root with
                        // subdirectories A and B starts at 1 and rises to 3. It then falls to 2, 1
                        // and 0 as the root, A and B finish, and the task finishing last flushes.
                        pendingCounter.incrementAndGet();
                        
                        // getActiveCount is approximate, so this is only a best-effort check for a
                        // free core thread.
                        if(es.getActiveCount() < es.getCorePoolSize())
                        {
                            es.execute(new ScanTask(es, 
                                            self.pathFilter, 
                                            self.pendingCounter, 
                                            self.scanner, 
                                            self.cancelToken, 
                                            childFile));
                        } else {
                            fileList.add(childFile);
                        }
                    } else {
                        if(!childFile.canRead() || 
                                childFile.isHidden() || 
                                    childFile.length() <= 1L)
                            continue;
                        
                        String absolutePath = childFile.getAbsolutePath();
                        
                        String ext = FileUtils.getFileExtension(childFile.getAbsolutePath(), false);
                        
                        // A path already present in pathFilter is skipped even when AppHelpers.isAudioExtension accepts
                        // its extension.
                        if(AppHelpers.isAudioExtension(ext) && !self.pathFilter.containsPath(absolutePath))
                        {
                        	scanner.addPendingPath(absolutePath);
                        }
                    }
                }
            } finally {
                // finally runs for every dequeued directory, including skipped ones and ones whose
                // listing throws, so each is counted down exactly once.
                remaining = pendingCounter.decrementAndGet();
            }
        } while(true);

        if(remaining == 0)
            scanner.flushPending();
    }

    public ScanTask(ThreadPoolExecutor theExecutor, MediaPathIndex thePathFilter, AtomicInteger theCount, 
            AudioScanner theScanner, BooleanFlag theCancelToken, File theRoot)
    {
        executor = theExecutor;
        pathFilter = thePathFilter;
        pendingCounter = theCount;
        scanner = theScanner;
        cancelToken = theCancelToken;
        root = theRoot;
    }
}
