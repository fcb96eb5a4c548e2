/*
 * Fetches the scan result from the ScanManager singleton on a new thread and posts it to the
 * Handler as a message with what 4.
 */
package app.rendavan;

import app.scan.ScanManager;
import app.scan.ScanResult;

import android.content.Context;
import android.os.Handler;

public final class ConfigLoadThread extends Thread
{
    private Handler handler;

    private ConfigLoadThread(Context context, Handler theHandler)
    {
        super();
        
        handler = theHandler;
        
        context.getApplicationContext();
    }
    
    public static void start2(Context context, Handler theHandler)
    {
        (new ConfigLoadThread(context, theHandler)).start();       
    }

    
    public final void run()
    {
        ScanResult r =  ScanManager.getInstance().getScanResult();

        if(handler != null)
        {
            handler.obtainMessage(4, r).sendToTarget();
        }
        
        // The handler is cleared after the single post, so the finished thread keeps no reference
        // to it.
        handler = null;
    }
}
