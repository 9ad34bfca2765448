/*
 * Builds one page of the gallery pager from the phone's videos, read through MediaStore. The page
 * tagged as pager position 1 shows every video in a grid. The other page groups the videos by
 * parent folder into a list, and tapping a folder swaps the list for a grid of that folder's
 * videos. Both views live in one layout and only their visibility changes, with openedFolder
 * telling which one is shown. The folder page also installs the back handler on Gallery_activity.
 * Tapping any video saves its path and opens the converter.
 */
package com.dorsalia.audioeditor.gallery;

import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.dorsalia.audioeditor.gallery.j.GalleryNavigator;
import com.dorsalia.audioeditor.gallery.j.SettingsStore;
import com.videotomp3.converter.mp3converter.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * A page of Gallery_activity. The "Folder" page lists the folders that hold videos, then the
 * videos of the tapped folder; the "Video" page lists every video. A tapped video opens the
 * converter.
 */
public class Ig_GalleryActivityNew extends Fragment {

    ListView folderListView;
    GridView videoGridView;
    /**
     * Rows of the folder list: name holds the full folder path, and count holds the number of its
     * videos as text.
     */
    List<SelectableItem> folders = new ArrayList<>();
    /**
     * Replaced wholesale by showVideos, and read at click time, so a grid click position always
     * indexes the list the grid was last given.
     */
    List<GalleryItem> videos = new ArrayList<>();
    /**
     * The folder whose videos the Folder page shows; null while it shows the folders.
     */
    FolderPath openedFolder;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.gallery_page, container, false);
        folderListView = (ListView) view.findViewById(R.id.gallery_folder_list);
        videoGridView = (GridView) view.findViewById(R.id.gallery_video_grid);
        videoGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View item, int position, long id) {
                GalleryItem video = videos.get(position);
                SettingsStore.getInstance(getActivity()).saveVideoPath(video.path);
                GalleryNavigator.openConverter(video.path, video.id, Ig_GalleryActivityNew.this);
            }
        });

        // Both pages are this class: the pager adapter adds page n under the tag
        // "android:switcher:<pager id>:n".
        if (getTag() != null && getTag().endsWith(":1")) {
            // The Video page needs no folder list and no back handler, so it returns before either
            // is set up.
            showVideos(loadVideos(getActivity(), null));
            return view;
        }
        // TreeMap keeps the folders sorted by path while each video is counted once. For example,
        // /a/x.mp4, /a/y.mp4 and /b/z.mp4 give /a → 2 and /b → 1.
        Map<String, Integer> counts = new TreeMap<>();
        for (GalleryItem video : loadVideos(getActivity(), null)) {
            String folder = new File(video.path).getParent();
            counts.put(folder, counts.containsKey(folder) ? counts.get(folder) + 1 : 1);
        }
        for (Map.Entry<String, Integer> entry : counts.entrySet()) {
            // The count is stored as text because the row sets it directly on a TextView.
            folders.add(new SelectableItem(entry.getKey(), "" + entry.getValue(), false));
        }
        folderListView.setAdapter(new ArrayAdapter<SelectableItem>(getActivity(), R.layout.folder_row, folders) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                if (convertView == null) {
                    convertView = LayoutInflater.from(getContext()).inflate(R.layout.folder_row, parent, false);
                }
                ((TextView) convertView.findViewById(R.id.folder_name)).setText(new File(folders.get(position).name).getName());
                ((TextView) convertView.findViewById(R.id.folder_count)).setText(folders.get(position).count);
                return convertView;
            }
        });
        folderListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View item, int position, long id) {
                // FolderPath keeps the row position with the path; its getPath() supplies the
                // folder that loadVideos compares with each video's parent.
                openedFolder = new FolderPath(folders.get(position).name, position);
                showVideos(loadVideos(getActivity(), openedFolder.getPath()));
            }
        });
        showFolders();

        // One handler serves both pages: back inside a folder of the Folder page returns to the
        // folders, any other back closes the gallery.
        Gallery_activity.backHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what != 1) {
                    return;
                }
                // Only the Folder page reaches this handler, because the Video page returned
                // earlier. With page 0 current and a folder open, back steps out of the folder
                // instead of leaving.
                if (Gallery_activity.currentPage == 0 && openedFolder != null) {
                    showFolders();
                } else if (getActivity() != null) {
                    // currentPage is static, so it is reset to 0 before finishing rather than left
                    // at the page that was showing.
                    Gallery_activity.currentPage = 0;
                    getActivity().finish();
                }
            }
        };
        GalleryNavigator.showGalleryAd(this);
        return view;
    }

    void showFolders() {
        // Clearing openedFolder is what makes the next back finish the activity instead of coming
        // here again. The hidden grid keeps its last adapter.
        openedFolder = null;
        videoGridView.setVisibility(View.GONE);
        folderListView.setVisibility(View.VISIBLE);
    }

    void showVideos(List<GalleryItem> list) {
        videos = list;
        // A new adapter is built on the new list at each call, so the grid never shows rows from
        // the previous folder.
        videoGridView.setAdapter(new ArrayAdapter<GalleryItem>(getActivity(), R.layout.file_grid_item, videos) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                if (convertView == null) {
                    convertView = LayoutInflater.from(getContext()).inflate(R.layout.file_grid_item, parent, false);
                }
                // The duration field shows the extension: /v/clip.mp4 gives mp4. A path with no
                // dot shows whole, because lastIndexOf returns -1 and the substring starts at 0.
                String path = videos.get(position).path;
                ((TextView) convertView.findViewById(R.id.file_name)).setText(videos.get(position).title);
                ((TextView) convertView.findViewById(R.id.file_duration)).setText(path.substring(path.lastIndexOf('.') + 1));
                return convertView;
            }
        });
        folderListView.setVisibility(View.GONE);
        videoGridView.setVisibility(View.VISIBLE);
    }

    /**
     * The videos of the phone, newest first; with a folder, only the videos directly in it.
     */
    static List<GalleryItem> loadVideos(Context context, String folder) {
        List<GalleryItem> list = new ArrayList<>();
        // The projection order fixes the cursor indexes used below: 0 is the id, 1 the title, 2
        // the path.
        Cursor cursor = context.getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Video.Media._ID, MediaStore.Video.Media.TITLE, MediaStore.Video.Media.DATA},
                null, null, MediaStore.Video.Media.DATE_ADDED + " DESC");
        // A null cursor gives an empty list rather than an error.
        if (cursor == null) {
            return list;
        }
        while (cursor.moveToNext()) {
            String path = cursor.getString(2);
            // The parent must equal the folder exactly, so videos in its subfolders are left out.
            // With folder null, every video passes.
            if (folder == null || folder.equals(new File(path).getParent())) {
                list.add(new GalleryItem(cursor.getInt(0), cursor.getString(1), path, false));
            }
        }
        cursor.close();
        return list;
    }
}
