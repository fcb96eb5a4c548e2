/*
 * Binds a list of Audio items to the MediaStore list rows and supplies each row's action menu.
 * getView fills recycled rows through a ViewHolder and picks an icon from the item's flags.
 * Tapping a row's menu icon opens a dialog whose six entries share one listener; that listener
 * stores the item in the owning activity's selAudio and calls the matching action there. The
 * context passed in must be a MakeActivity, because aaa and the listener cast it without checking.
 */
package yong.rington.MainTab;

import android.app.AlertDialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import tool.music.ringtonemaker.R;

public class MakeAdapter extends BaseAdapter {
    private LayoutInflater inflater;
    private Context context;
    private List<Audio> audioList = null;

    public MakeAdapter(Context context, List<Audio> audioList) {
        this.context = context;
        this.audioList = audioList;
        this.inflater = LayoutInflater.from(context);
    }

    /**
     * 标题：aaa
     * 功能描述：从MakeActivity重新获取数据并同步更新列表
     */
    public void aaa() {
        // updateData clears the activity's list and re-queries it; changeData then swaps in the
        // result, or an empty list if updateData returned null.
        List<Audio> audioList = ((MakeActivity) context).updateData();
        changeData(audioList);
    }

    /**
     * 标题：changeData
     * 功能描述：数据为空的就重新赋值
     */
    public void changeData(List<Audio> audioList) {
        if (audioList != null) {
            this.audioList = audioList;
        } else {
            // Replacing null with an empty list keeps getCount at 0 and stops getView and getItem
            // from reaching a null list.
            this.audioList = new ArrayList<Audio>();
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return audioList == null ? 0 : audioList.size();
    }

    @Override
    public Object getItem(int position) {
        return audioList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so it changes whenever filtering or reloading shifts the
        // rows.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        // Rows are inflated once and then reused; the holder saved in the tag avoids repeated
        // findViewById calls on reused rows.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.media_select_row, null);
            viewHolder = new ViewHolder();
            viewHolder.row_artist = (TextView) convertView.findViewById(R.id.row_artist);
            viewHolder.row_album = (TextView) convertView.findViewById(R.id.row_album);
            viewHolder.row_title = (TextView) convertView.findViewById(R.id.row_title);
            viewHolder.row_icon = (ImageView) convertView.findViewById(R.id.row_icon);
            viewHolder.img_menu = (ImageView) convertView.findViewById(R.id.img_menu);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        final Audio audio = audioList.get(position);
        viewHolder.row_artist.setText(audioList.get(position).getArtist());
        viewHolder.row_album.setText(audioList.get(position).getAlbum());
        viewHolder.row_title.setText(audioList.get(position).getTitle());
        viewHolder.row_icon.setBackgroundResource(selectIcon(audio));
        // The click listener is set again on every bind because a reused row may now show a
        // different item.
        viewHolder.img_menu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showMenuDialog(audio);
            }
        });
        return convertView;
    }

    //显示铃声类型的图标
    private int selectIcon(Audio audio) {
        int idx = 0;
        // Priority runs ringtone, alarm, notification; an item with none of those flags set gets
        // the music icon, whatever its music flag.
        if (audio.getRingtone() != 0) {
            idx = R.drawable.ic_phone_pell;
        } else if (audio.getAlarm() != 0) {
            idx = R.drawable.ic_alarm_pell;
        } else if (audio.getNotification() != 0) {
            idx = R.drawable.ic_msg_pell;
        } else {
            idx = R.drawable.ic_music;
        }
        return idx;
    }

    //弹出的菜单选择
    private void showMenuDialog(final Audio audio) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context, AlertDialog.THEME_HOLO_DARK);
        builder.setTitle(audio.getTitle());

        View v = inflater.inflate(R.layout.activity_spinner_tip, null);
        TextView set_Ringtones = (TextView) v.findViewById(R.id.set_Ringtones);
        TextView set_Reminder = (TextView) v.findViewById(R.id.set_Reminder);
        TextView set_alarm = (TextView) v.findViewById(R.id.set_alarm);
        TextView Appoint_Ringtones = (TextView) v.findViewById(R.id.Appoint_Ringtones);
        TextView share = (TextView) v.findViewById(R.id.share);
        TextView delete = (TextView) v.findViewById(R.id.delete);
        builder.setView(v);
        AlertDialog dialog = builder.create();
        // Listeners are attached after show(), which works because the views come from the
        // inflated layout passed to setView.
        dialog.show();
        // One listener instance serves all six entries and tells them apart by view id in onClick.
        ItemClickListener listener = new ItemClickListener(dialog, audio);
        set_Ringtones.setOnClickListener(listener);
        set_Reminder.setOnClickListener(listener);
        set_alarm.setOnClickListener(listener);
        Appoint_Ringtones.setOnClickListener(listener);
        share.setOnClickListener(listener);
        delete.setOnClickListener(listener);
    }

    static class ViewHolder {
        private TextView row_artist;
        private TextView row_album;
        private TextView row_title;
        private ImageView row_icon;
        private ImageView img_menu;
    }

    class ItemClickListener implements View.OnClickListener {
        private Audio audio;
        private AlertDialog dialog;

        public ItemClickListener(AlertDialog dialog, Audio audio) {
            this.dialog = dialog;
            this.audio = audio;
        }

        @Override
        public void onClick(View v) {
            // The dialog is closed and selAudio set before dispatching, because every action
            // method below reads selAudio from the activity.
            dialog.dismiss();
            ((MakeActivity) context).selAudio = audio;//把选中的音频给MakeActivity
            // A view whose id matches none of the cases only closes the dialog.
            switch (v.getId()) {
                case R.id.set_Ringtones:
                    ((MakeActivity) context).makeDefaultRingtone();
                    break;
                case R.id.set_Reminder:
                    ((MakeActivity) context).makeDefaultNotification();
                    break;
                case R.id.set_alarm:
                    ((MakeActivity) context).makeDefaultAlarm();
                    break;
                case R.id.Appoint_Ringtones:
                    ((MakeActivity) context).chooseContactForRingtone();
                    break;
                case R.id.share:
                    ((MakeActivity) context).shareMusic();
                    break;
                case R.id.delete:
                    ((MakeActivity) context).confirmDelete();
                    break;
            }
        }
    }
}
