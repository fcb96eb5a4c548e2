/*
 * Opens SearchActivity with a type extra of 1 when the toolbar's search item is tapped, starting
 * it from the fragment's activity.
 */
package app.fragment;

import android.content.Context;
import android.content.Intent;
import android.view.MenuItem;

import androidx.appcompat.widget.Toolbar;

import com.prisario.ringtone.activity.SearchActivity;

import tool.music.ringtonemaker.R;

final class SearchMenuItemListener implements Toolbar.OnMenuItemClickListener {
    final FolderFragment fragment;

    SearchMenuItemListener(FolderFragment folderFragment) {
        this.fragment = folderFragment;
    }

    @Override
    public final boolean onMenuItemClick(MenuItem menuItem) {
        if (menuItem.getItemId() == R.id.menu_search) {
            Context context = this.fragment.activity;
            // reads SearchActivity's static state before launching it
            int flag = SearchActivity.initFlag;
            Intent intent = new Intent(context, SearchActivity.class);
            intent.putExtra("type", 1);
            context.startActivity(intent);
        }
        // Returns true for every item, marking the click as handled even when it is not the search
        // item.
        return true;
    }
}
