package app.fragment;

import app.entity.MediaEntry;

/**
 * Told when a row of the video folder list is tapped.
 */
abstract class MediaEntryListener {
    abstract void onEntryClick(MediaEntry entry);
}
