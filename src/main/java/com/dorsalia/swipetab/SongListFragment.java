/*
 * Shows the saved audio files in a list and handles the actions a user takes on each one.
 * onCreateView loads the items into songs, and initAdapter binds that same list object to the
 * ListView, so the delete handlers can change songs and refresh the adapter. createRowView fills
 * each row with album art from the shared MediaMetadataRetriever, plus size, duration and
 * extension. It also wires a per-row menu for sharing, setting a tone, assigning a contact,
 * playback and deletion. Those handlers communicate through the position, currentPath and
 * currentUri fields, which are set before a menu or playback action runs and read later, including
 * by onActivityResult.
 */
package com.dorsalia.swipetab;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.content.FileProvider;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.dorsalia.audioeditor.ListActivity;
import com.dorsalia.audioeditor.MainActivity;
import com.dorsalia.audioeditor.RingtoneHelper;
import com.dorsalia.audioeditor.AudioItem;
import com.dorsalia.audioplayer.AudioPlayerActivity;
import com.dorsalia.audioplayer.AudioplayerList;
import com.dorsalia.audioplayer.service.SongService;
import com.dorsalia.audioplayer.playback.MediaUtils;
import com.dorsalia.audioplayer.playback.PlayerState;
import com.dorsalia.ffmpeg.servicestart;
import com.videotomp3.converter.mp3converter.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import app.promo.PromoManager;

/**
 * Fragment that owns the song list, the row binding and every dialog opened from a row.
 */
public class SongListFragment extends Fragment {
    /**
     * Scratch buffer for the cover image read during the most recent row bind. It is overwritten
     * on every bind.
     */
    private byte[] embeddedPicture;
    /**
     * Decoded cover of the most recently bound row. Like embeddedPicture, it is shared across
     * binds rather than kept per row.
     */
    private Bitmap albumArt;
    /**
     * Backing list for the adapter. initAdapter hands this exact object to the ArrayAdapter, so
     * reassigning the field afterwards would leave the adapter showing the old list.
     */
    public List<AudioItem> songs = new ArrayList<AudioItem>();
    ArrayAdapter<AudioItem> adapter;
    ArrayList<AudioItem> loadedSongs;
    private LayoutInflater inflater;
    public ListView listView;
    /**
     * Index into songs of the row last tapped or whose menu was last opened. The dialog handlers
     * read it later, so it must be set before a menu is built.
     */
    public int position;
    /**
     * Path of the song last selected. Sharing, tone setting, playback lookup and the contact
     * result all read it.
     */
    public String currentPath;
    /**
     * Parsed form of currentPath. Sharing turns it back into a file with toString, and
     * onActivityResult hands it to the contact assignment.
     */
    Uri currentUri;
    /**
     * Created in onCreateView and released in onDestroy. Row binds after release fall into the
     * catch path and show the default icon.
     */
    private MediaMetadataRetriever metadataRetriever;
    private AudioItem currentSong;

    public SongListFragment() {
        new Handler();
        ArrayList<String> list = new ArrayList<String>();

    }

    /**
     * Builds or reuses the view for one row, attaches the row's menu button listener, and fills
     * the thumbnail and text from songs.get(rowPosition).
     */
    public View createRowView(final int rowPosition, View convertView,
                              ViewGroup parent) {
        View rowView = convertView;
        RowViewHolder viewHolder = null;
        // Reuse happens only when convertView is a LinearLayout. A null or other view goes to the
        // else branch and is inflated fresh.
        if (rowView != null && rowView instanceof LinearLayout) {
            // A tagged view already carries its holder, so the lookups are skipped and only the
            // contents are rebound below.
            if (convertView != null && convertView.getTag() != null) {
                viewHolder = (RowViewHolder) convertView.getTag();
                rowView = convertView;
            } else {
                // Tagged views are reused as they are. An untagged LinearLayout is inflated again
                // and gets its holder stored as the tag for the next bind.
                viewHolder = new RowViewHolder();
                inflater = (LayoutInflater) getActivity().getSystemService(
                        Context.LAYOUT_INFLATER_SERVICE);
                rowView = inflater.inflate(
                        R.layout.tab_songlist_adapter, parent, false);
                viewHolder.thumbnail = (ImageView) rowView
                        .findViewById(R.id.icon);
                viewHolder.nameText = (TextView) rowView
                        .findViewById(R.id.videoname);
                viewHolder.typeText = (TextView) rowView
                        .findViewById(R.id.videostype);
                TextView sizeText = (TextView) rowView
                        .findViewById(R.id.videosize);
                viewHolder.upButton = (ImageView) rowView.findViewById(R.id.up);
                rowView.setTag(viewHolder);
                System.gc();
            }
        } else {
            // No convertView to reuse, so a row is inflated and its child views are looked up
            // directly.
            viewHolder = new RowViewHolder();
            inflater = (LayoutInflater) getActivity().getSystemService(
                    Context.LAYOUT_INFLATER_SERVICE);
            rowView = inflater.inflate(
                    R.layout.tab_songlist_adapter, parent, false);
            viewHolder.thumbnail = (ImageView) rowView.findViewById(R.id.icon);
            viewHolder.nameText = (TextView) rowView
                    .findViewById(R.id.videoname);
            viewHolder.typeText = (TextView) rowView
                    .findViewById(R.id.videostype);
            TextView sizeText = (TextView) rowView.findViewById(R.id.videosize);
            viewHolder.upButton = (ImageView) rowView.findViewById(R.id.up);
        }


        // The listener is replaced on every bind because rows are recycled. It captures rowPosition,
        // the position the row is bound to now, not the row's first position.
        viewHolder.upButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Copies this row's index into the shared field so that the dialog handlers below
                // act on this row.
                position = rowPosition;
                try {
                    // The list effect is applied only on API 16 and above, and any failure in it
                    // is ignored so the menu still opens.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN && v != null) {
                        ListActivity.listEffect(v);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // The path is captured now because every dialog action below uses currentPath or
                // currentUri, not the row index.
                currentPath = songs.get(position).getPath();

                currentUri = Uri.parse(currentPath);
                try {
                    // Menu dialog for the selected song. Each option dismisses it before acting,
                    // and several open a second dialog of their own.
                    final Dialog dialog = new Dialog(getActivity(), R.style.CustomStyle);
                    // The feature must be requested before setContentView, or the dialog throws.
                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    dialog.setContentView(R.layout.trimfile_custome_dialog);
                    LinearLayout trim_dialog_share = (LinearLayout) dialog.findViewById(R.id.trim_dialog_share);
                    LinearLayout trim_dialog_useas = (LinearLayout) dialog.findViewById(R.id.trim_dialog_useas);
                    LinearLayout trim_dialog_delete = (LinearLayout) dialog.findViewById(R.id.trim_dialog_delete);
                    LinearLayout trim_dialog_playall = (LinearLayout) dialog.findViewById(R.id.trim_dialog_playall);
                    LinearLayout trim_dialog_deleteall = (LinearLayout) dialog.findViewById(R.id.trim_dialog_deleteall);
                    LinearLayout trim_dialog_contact = (LinearLayout) dialog.findViewById(R.id.trim_dialog_contact);
                    final TextView title = (TextView) dialog.findViewById(R.id.list_dialog_title);
                    // Falls back to a fixed title if the item's title cannot be read.
                    try {
                        title.setText(songs.get(position).getTitle());
                    } catch (Exception ex) {
                        title.setText("Unknown Titte");
                    }
                    trim_dialog_contact.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            // Opens the contact picker. The result arrives in onActivityResult
                            // under request code 22, which applies currentUri as the contact's
                            // tone.
                            Intent callIntent = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
                            startActivityForResult(callIntent, 22);
                            dialog.dismiss();

                        }
                    });
                    trim_dialog_playall.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            if (dialog != null)
                                dialog.dismiss();
                            try {
                                // Rebuilds the shared playlist, then searches it for the selected
                                // path. If nothing matches, currentIndex keeps whatever value it
                                // had before.
                                PlayerState.playlist = MediaUtils.loadEditorSongs(getActivity());
                                for (int i = 0; i < PlayerState.playlist.size(); i++) {
                                    if (currentPath.equals(PlayerState.playlist.get(i).getPath().toString())) {
                                        PlayerState.currentIndex = i;
                                        break;
                                    }
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            // Clears the pause flag and switches playback to the main list before
                            // the service is started or told to play.
                            PlayerState.isPaused = false;
                            PlayerState.useSecondaryList = false;
                            // A service that is not running is started, and from API 26 it must be
                            // started as a foreground service. A running service is told to play
                            // the current song directly, and any error from that call is ignored.
                            if (!MediaUtils.isServiceRunning(SongService.class.getName(), getActivity())) {

                                Intent theIntent = new Intent(getActivity(), SongService.class);
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                    getActivity().startForegroundService(theIntent);
                                } else {
                                    getActivity().startService(theIntent);
                                }
                            } else {

                                try {
                                    SongService.instance.playCurrentSong();
                                } catch (Exception e) {

                                }
                            }
                            // The player screen opens whether or not the playlist lookup
                            // succeeded.
                            Intent intent = new Intent(getActivity(), AudioPlayerActivity.class);
                            startActivity(intent);
                        }

                    });
                    trim_dialog_share.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            if (dialog != null)
                                dialog.dismiss();
                            // currentUri came from Uri.parse on a plain path, so its string form
                            // gives the file path back.
                            File file = new File(currentUri.toString());
                            Intent shareIntent = new Intent(Intent.ACTION_SEND).setType("audio/*");
                            Uri uri;
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                uri = FileProvider.getUriForFile(SongListFragment.this.getContext(), "com.dorsalia.audioeditor.provider", file);
                                shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                            } else {
                                uri = Uri.fromFile(file);
                            }
                            shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
                            startActivity(Intent.createChooser(shareIntent, getString(R.string.share_to_text)));
                        }

                    });
                    trim_dialog_useas.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                            // This local dialog shadows the menu dialog, which has already been
                            // dismissed. The tone buttons below dismiss only this one.
                            final Dialog dialog = new Dialog(getActivity(), R.style.CustomStyle);
                            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                            dialog.setContentView(R.layout.useas_dialog);

                            LinearLayout ringtone = (LinearLayout) dialog.findViewById(R.id.useas_ringtone);
                            LinearLayout notification = (LinearLayout) dialog.findViewById(R.id.useas_notification);
                            LinearLayout alarmtone = (LinearLayout) dialog.findViewById(R.id.useas_alarmtone);

                            alarmtone.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    dialog.dismiss();
                                    // Each tone button passes its own code to
                                    // RingtoneHelper.setAsTone, and a toast appears only when that
                                    // call returns true.
                                    if (RingtoneHelper.setAsTone(currentPath, 1, getActivity()))
                                        Toast.makeText(getActivity(), R.string.alarmtone_set_text, Toast.LENGTH_SHORT).show();
                                }
                            });
                            ringtone.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    try {
                                        dialog.dismiss();
                                        if (RingtoneHelper.setAsTone(currentPath, 3, getActivity()))
                                            Toast.makeText(getActivity(), R.string.ringtone_set_text, Toast.LENGTH_SHORT).show();
                                    } catch (Exception e) {

                                    }
                                }
                            });
                            notification.setOnClickListener(new View.OnClickListener() {

                                @Override
                                public void onClick(View v) {
                                    dialog.dismiss();
                                    if (RingtoneHelper.setAsTone(currentPath, 2, getActivity()))
                                        Toast.makeText(getActivity(), R.string.notification_tone_set_text, Toast.LENGTH_SHORT).show();
                                }
                            });

                            dialog.show();

                        }

                    });
                    trim_dialog_deleteall.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                            // Confirmation dialog. It also shadows the outer menu dialog, so each
                            // button closes only this dialog.
                            final Dialog dialog = new Dialog(getActivity(), R.style.CustomStyle);
                            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                            dialog.setContentView(R.layout.fragment_delete_alert);

                            Button btn_ok = (Button) dialog.findViewById(R.id.cf_ok);
                            Button btn_cancel = (Button) dialog.findViewById(R.id.cf_cancel);
                            TextView msg = (TextView) dialog.findViewById(R.id.delete_msg);
                            msg.setText(R.string.delete_all_file_text);

                            btn_ok.setOnClickListener(new View.OnClickListener() {

                                @Override
                                public void onClick(View v) {
                                    try {
                                        // Deletes the file of every item whose isAd() is false,
                                        // then clears the whole list, so ad items are removed from
                                        // the screen as well.
                                        int size = songs.size();
                                        for (int a = 0; a < size; a++) {
                                            if (songs.get(a).isAd() == false) {
                                                deleteFile(songs.get(a).getPath().toString());
                                            }
                                        }
                                        songs.clear();
                                        adapter.notifyDataSetChanged();
                                        dialog.dismiss();
                                        // The playlist is reloaded after deletion. When nothing is
                                        // left, the player bar is hidden, the empty view is shown,
                                        // the service is stopped and any open player screens are
                                        // closed.
                                        PlayerState.playlist = MediaUtils.loadEditorSongs(getContext());
                                        if (PlayerState.playlist.size() == 0) {
                                            MainActivity.playerLayout.setVisibility(View.GONE);
                                            MainActivity.emptyLayout.setVisibility(View.VISIBLE);
                                            getActivity().stopService(new Intent(getActivity(), SongService.class));
                                            if (AudioPlayerActivity.instance != null) {
                                                AudioPlayerActivity.instance.finish();
                                            }
                                            if (AudioplayerList.activeInstance != null) {
                                                AudioplayerList.activeInstance.finish();
                                            }
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                    // Runs even when an exception cut the try block short, so the
                                    // list always reflects whatever was removed.
                                    adapter.notifyDataSetChanged();
                                }
                            });
                            btn_cancel.setOnClickListener(new View.OnClickListener() {

                                @Override
                                public void onClick(View v) {
                                    dialog.dismiss();

                                }
                            });
                            dialog.show();

                        }
                    });
                    trim_dialog_delete.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                            // Confirmation for removing only the item at position, the row whose
                            // menu was opened.
                            final Dialog dialog = new Dialog(getActivity(), R.style.CustomStyle);
                            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                            dialog.setContentView(R.layout.fragment_delete_alert);
                            Button btn_cancel = (Button) dialog.findViewById(R.id.cf_cancel);
                            Button btn_ok = (Button) dialog.findViewById(R.id.cf_ok);
                            btn_ok.setOnClickListener(new View.OnClickListener() {

                                @Override
                                public void onClick(View v) {
                                    // Deletes the file and its media store entry first. The
                                    // playlist reload that follows then sees the file as gone.
                                    deleteFile(songs.get(position).getPath().toString());
                                    dialog.dismiss();
                                    try {
                                        PlayerState.playlist = MediaUtils.loadEditorSongs(getContext());
                                        if (PlayerState.playlist.size() == 0) {
                                            MainActivity.playerLayout.setVisibility(View.GONE);
                                            MainActivity.emptyLayout.setVisibility(View.VISIBLE);
                                            getActivity().stopService(new Intent(getActivity(), SongService.class));
                                            if (AudioPlayerActivity.instance != null) {
                                                AudioPlayerActivity.instance.finish();
                                            }
                                            if (AudioplayerList.activeInstance != null) {
                                                AudioplayerList.activeInstance.finish();
                                            }
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                    // The row leaves songs only after the playlist check, and the
                                    // adapter is refreshed right after because it shares this
                                    // list.
                                    songs.remove(position);
                                    adapter.notifyDataSetChanged();

                                }
                            });
                            btn_cancel.setOnClickListener(new View.OnClickListener() {

                                @Override
                                public void onClick(View v) {
                                    dialog.dismiss();

                                }
                            });
                            dialog.show();

                        }

                    });
                    dialog.show();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        // Binds the data for this position. It is stored in a field, so it always holds the most
        // recently bound item.
        currentSong = songs.get(rowPosition);

        try {
            // Reads cover art from the file. Any failure, such as an unreadable file or a
            // retriever released in onDestroy, shows the default icon.
            metadataRetriever.setDataSource(currentSong.getPath().toString());
            embeddedPicture = metadataRetriever.getEmbeddedPicture();
            if (embeddedPicture != null) {
                // The full embedded image is decoded and stretched to fill the thumbnail with
                // FIT_XY.
                albumArt = BitmapFactory.decodeByteArray(embeddedPicture, 0,
                        embeddedPicture.length);
                viewHolder.thumbnail.setImageBitmap(albumArt);
                viewHolder.thumbnail
                        .setScaleType(ImageView.ScaleType.FIT_XY);
            } else {
                viewHolder.thumbnail.setImageResource(R.drawable.list_song);
            }
        } catch (Exception e) {
            e.printStackTrace();
            viewHolder.thumbnail.setImageResource(R.drawable.list_song);
        }
        viewHolder.nameText.setText(currentSong.getTitle());
        String duration = servicestart.formatDuration(currentSong
                .getDuration());
        // The extension is the text after the last dot of the trimmed path. For example,
        // "/music/a.mp3" gives "mp3". A path with no dot gives lastIndexOf -1, so the substring
        // starts at 0 and returns the whole path.
        String extension = currentSong.getPath().trim()
                .substring(currentSong.getPath().trim().lastIndexOf(".") + 1,
                        currentSong.getPath().trim().length());
        // The second line joins size, formatted duration and extension with "  |  " separators.
        viewHolder.typeText.setText(currentSong.getSize() + "  |  "
                + duration + "  |  " + extension);
        // Records the bound index in the holder as well. The click listener above does not read
        // it, because it relies on the captured rowPosition.
        viewHolder.position = rowPosition;

        return rowView;
    }

    /**
     * Wraps songs in an ArrayAdapter whose getView delegates to createRowView. The layout id
     * passed here is never inflated by the adapter itself, because getView is overridden.
     */
    public void initAdapter() {
        adapter = new ArrayAdapter<AudioItem>(
                getActivity(), R.layout.tab_songlist_adapter, songs) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                return createRowView(position, convertView, parent);
            }
        };

        // Must run after songs has its final list, since the adapter keeps the reference it
        // receives here.
        listView.setAdapter(adapter);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Responds only to the contact pick started from the row menu, and only when the user
        // actually picked a contact.
        if (requestCode == 22 && resultCode == Activity.RESULT_OK) {

            try {

                // Assigns the selected song to the picked contact. Failures, including missing
                // result data, are ignored silently.
                if (RingtoneHelper.assignToContact(currentUri.toString(), getActivity(), data.getData()))
                    Toast.makeText(getActivity(), R.string.ringtone_assing_text, Toast.LENGTH_SHORT).show();

            } catch (Exception ex) {
            }
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The retriever is created with the first view and reused by every row bind in
        // createRowView until the fragment is destroyed.
        if (metadataRetriever == null)
            metadataRetriever = new MediaMetadataRetriever();
        // The list view has to exist before initAdapter, which sets the adapter on it.
        View rootView = inflater.inflate(R.layout.trimed, container, false);
        listView = (ListView) rootView.findViewById(R.id.trimfile_list);


        try {

            // Loads the saved items. If loading throws, songs keeps its previous contents.
            loadedSongs = AudioItem.loadItems(
                    getActivity(), "MetadataChanged");
            // Empties the old list object before the field is pointed at the freshly loaded one.
            songs.clear();
            songs = loadedSongs;
            // The random pick only runs when at least four items were loaded.
            if (songs != null && songs.size() >= 4) {

                pickRandomNumber();
            }
        } catch (Exception e) {
        }

        // Stored so that createRowView can inflate rows without asking the activity again.
        this.inflater = (LayoutInflater) getActivity()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        initAdapter();

        // Tapping a row plays that song. This follows the same path as the menu's play option:
        // rebuild the playlist, find the index, then start or signal the service.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int pos,
                                    long id) {
                // Updates the shared position so that a later menu action or contact result sees
                // this selection.
                position = pos;
                try {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN && view != null) {
                        ListActivity.listEffect(view);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                currentPath = songs.get(position).getPath();
                currentUri = Uri.parse(currentPath);
                try {
                    PlayerState.playlist = MediaUtils.loadEditorSongs(getActivity());
                    for (int i = 0; i < PlayerState.playlist.size(); i++) {
                        if (currentPath.equals(PlayerState.playlist.get(i).getPath().toString())) {
                            PlayerState.currentIndex = i;
                            break;
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                PlayerState.isPaused = false;
                PlayerState.useSecondaryList = false;
                // A service that is not running is started, as a foreground service from API 26.
                // Otherwise the existing instance is told to play the newly chosen index, and any
                // error from that call is ignored.
                if (!MediaUtils.isServiceRunning(SongService.class.getName(), getActivity())) {

                    Intent theIntent = new Intent(getActivity(), SongService.class);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        getActivity().startForegroundService(theIntent);
                    } else {
                        getActivity().startService(theIntent);
                    }
                } else {

                    try {
                        SongService.instance.playCurrentSong();
                    } catch (Exception e) {

                    }
                }
                Intent intent = new Intent(getActivity(), AudioPlayerActivity.class);
                startActivity(intent);

            }
        });

        return rootView;
    }

    /**
     * Releases the native retriever and clears the field, then reports the event to PromoManager.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Wrapped in a try because the retriever is null if onCreateView never ran.
        try {
            metadataRetriever.release();
        } catch (Exception e) {
        }
        metadataRetriever = null;
        PromoManager.onUnusedEvent("ondestroy", getActivity());
    }

    @Override
    public void onPause() {
        super.onPause();

        // Reports the pause to PromoManager with the current activity.
        PromoManager.onUnusedEvent("onpause", getActivity());
    }

    @Override
    public void onResume() {
        super.onResume();

        // Reports the resume to PromoManager with the current activity.
        PromoManager.onUnusedEvent("onresume", getActivity());
    }


    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * Removes the file from storage and deletes the media store row whose data column equals this
     * path. The success toast appears whatever either call returned.
     */
    public void deleteFile(String path) {


        File file = new File(path);
        file.delete();
        getActivity().getContentResolver().delete(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, MediaStore.MediaColumns.DATA + "=?", new String[]{path});
        Toast.makeText(getContext(), "Delete Suceesfully", Toast.LENGTH_SHORT).show();
    }

    /**
     * nextInt(3) returns 0, 1 or 2, and 0 is changed to 1. The result is therefore 1 two times in
     * three and 2 otherwise.
     */
    public int pickRandomNumber() {
        Random rand = new Random();
        int randomnumber = rand.nextInt(3);
        if (randomnumber == 0) {
            randomnumber = 1;

        }
        return randomnumber;
    }

}
