/*
 * Adapter that shows a fixed list of audio entries, one grid cell per entry, with the list
 * position as the item id. Cells are recycled through a ViewHolder kept in the view's tag, so each
 * cell's child views are looked up only once, when the cell is inflated.
 */
package com.dorsalia.audioeditor.NewFilePicker;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorsalia.audioeditor.AlbumArtCache;
import com.videotomp3.converter.mp3converter.R;

import java.util.List;

/**
 * The audio files of one folder, by title, with their format.
 */
public class FileGridAdapter extends BaseAdapter {

    Context context;
    List<AlbumArtCache> files;

    public FileGridAdapter(Context context, List<AlbumArtCache> files) {
        this.context = context;
        this.files = files;
    }

    @Override
    public int getCount() {
        return files.size();
    }

    @Override
    public Object getItem(int position) {
        return files.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.file_grid_item, parent, false);
            holder = new ViewHolder();
            holder.thumbnail = (ImageView) convertView.findViewById(R.id.file_icon);
            holder.title = (TextView) convertView.findViewById(R.id.file_name);
            holder.duration = (TextView) convertView.findViewById(R.id.file_duration);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // The holder records which position the cell shows now, because a recycled cell may have
        // shown another entry before.
        holder.position = position;
        String path = files.get(position).getPath();
        holder.title.setText(files.get(position).getTitle());
        // The duration view shows the text after the last dot of the path, so "/m/a.mp3" gives
        // "mp3". With no dot, lastIndexOf returns -1 and the whole path is shown.
        holder.duration.setText(path.substring(path.lastIndexOf('.') + 1));
        return convertView;
    }
}
