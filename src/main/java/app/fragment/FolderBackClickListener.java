/*
 * Handles the folder screen's back button: inside MainActivity the tap toggles that activity's
 * menu, and in any other host activity it goes to the fragment's handleBack.
 */
package app.fragment;

import android.view.View;

import com.prisario.ringtone.activity.MainActivity;

final class FolderBackClickListener implements View.OnClickListener {
    final FolderFragment fragment;

    FolderBackClickListener(FolderFragment folderFragment) {
        this.fragment = folderFragment;
    }

    @Override
    public final void onClick(View view) {
        FolderFragment folderFragment = this.fragment;
        if (folderFragment.activity instanceof MainActivity) {
            ((MainActivity) folderFragment.activity).toggleMenu();
        } else {
            folderFragment.handleBack();
        }
    }
}
