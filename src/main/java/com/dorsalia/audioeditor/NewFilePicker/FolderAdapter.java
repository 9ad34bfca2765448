/*
 * Adapter for a list of folders, built from a map of folder path to file count. The constructor
 * copies the map's keys once into folders, which fixes the row order to the map's iteration order.
 * Keys added to the map later get no row. Counts are read from the map each time a row is drawn,
 * so they follow later changes.
 */
package com.dorsalia.audioeditor.NewFilePicker;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.videotomp3.converter.mp3converter.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The folders that hold audio, each with its number of files.
 */
public class FolderAdapter extends BaseAdapter {

    /**
     * The folder paths in the order shown.
     */
    public List<String> folders;
    Map<String, Integer> folderMap;
    Context context;

    public FolderAdapter(Map<String, Integer> folderMap, Context context) {
        this.folderMap = folderMap;
        this.context = context;
        folders = new ArrayList<>(folderMap.keySet());
    }

    @Override
    public int getCount() {
        return folders.size();
    }

    @Override
    public Object getItem(int position) {
        return folders.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.folder_row, parent, false);
            holder = new ViewHolder();
            holder.icon = (ImageView) convertView.findViewById(R.id.folder_icon);
            holder.title = (TextView) convertView.findViewById(R.id.folder_name);
            holder.subtitle = (TextView) convertView.findViewById(R.id.folder_count);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.position = position;
        // Only the last path segment is shown, so "/sdcard/Music/Rock" shows as "Rock", and two
        // folders with the same name look alike.
        holder.title.setText(new File(folders.get(position)).getName());
        // Concatenation with "" turns the Integer count, e.g. 12, into the text "12".
        holder.subtitle.setText("" + folderMap.get(folders.get(position)));
        return convertView;
    }
}
