/*
 * Lazily builds the set of file paths of audio that MediaStore lists on external storage and
 * answers membership queries on it. containsPath fills the set on first use under a lock, so the
 * query runs once per instance. With a constructor argument other than 1, the same two fields hold
 * different objects, and dispatchState forwards states to them.
 */
package app.keyframe;

import app.util.ActivityTracker;
import app.util.WindowUtils2;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import androidx.lifecycle.x_2;
import androidx.work.a0_2;
import androidx.work.b0_2;
import androidx.work.impl.utils.futures.l_2;
import androidx.work.z_2;

import java.util.HashSet;
import java.util.Set;

public final class MediaPathIndex implements b0_2 {
   private Object paths;
   private Object lock;

   /**
    * Argument 1 prepares the path index with a byte-array lock; any other value stores the other
    * objects and dispatches b0_2.b at once.
    */
   public MediaPathIndex(int dummy) {
      if (dummy != 1) {
         paths = new x_2();
         lock = l_2.i();
         dispatchState(b0_2.b);
      } else {
         this.lock = new byte[0];
      }
   }

   /**
    * Needs the constructor with 1, which makes the lock a byte array. Matching uses the exact
    * stored string, so another spelling of the same file is not found.
    */
   public boolean containsPath(String wrapped) {
      if (((Set)paths) == null) {
         synchronized(((byte[])lock)) {
            if (((Set)paths) == null) {
               paths = queryAudioPaths();
            }
         }
      }

      return ((Set)paths).contains(wrapped);
   }

   private static HashSet queryAudioPaths() {
      HashSet set = new HashSet();
      Cursor cursor = null;
      try {
         final Uri uri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
         String[] projection = {"_data"}; // file path column
         Context application = ActivityTracker.getInstance().getApplication2();
         final ContentResolver contentResolver = application.getContentResolver();
         String selection = null;
         String[] selectionValues = null;
         String orderBy = null;
         // Null selection, arguments and sort order return every row of the external audio table.
         cursor = contentResolver.query(uri, projection, selection, selectionValues, orderBy);
         if (cursor != null) {
            while(cursor.moveToNext())
               set.add(cursor.getString(0));
         }
      } catch (Exception e) {
      } finally {
         // The cursor is closed whether or not the query failed. A failure is swallowed, and the
         // paths read so far are returned and then cached by containsPath.
         WindowUtils2.closeCursor(cursor);
      }
      return set;
   }

   public void setState(Object paths, Object lock) {
      this.paths = paths;
      this.lock = lock;
   }

   /**
    * Each state goes to the first field; z_2 and androidx.work.x_2 states are also passed on to
    * the second.
    */
   public void dispatchState(a0_2 state) {
      ((x_2)this.paths).h(state);
      if (state instanceof z_2) {
         ((l_2)this.lock).h(((z_2)state));
      } else if (state instanceof androidx.work.x_2) {
         ((l_2)this.lock).j(((androidx.work.x_2)state).a());
      }

   }

   public MediaPathIndex() {}
}
