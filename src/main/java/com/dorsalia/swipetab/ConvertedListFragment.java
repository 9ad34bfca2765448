/*
 * Shows the audio items loaded under "Format Conversion" as a list, and gives each row a menu to
 * play, share, set as a tone, assign to a contact, delete one file or delete all. onCreateView
 * loads items, picks adStartIndex and builds the adapter through setupAdapter. It may then splice
 * native ad rows into the same items list with insertAds, and the adapter's getView passes every
 * other row to buildRow. A row tap, or the menu's play-all entry, reloads PlayerState.playlist,
 * points currentIndex at the chosen path, starts SongService or asks the running instance to play,
 * and opens the player screen. selectedIndex, selectedPath and currentUri are shared by the row
 * handlers, the nested dialogs and onActivityResult, so each entry point sets them before any
 * dialog action reads them.
 */
package com.dorsalia.swipetab;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.content.FileProvider;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import app.promo.PromoKeys;
import app.promo.PromoManager;

import com.dorsalia.audioeditor.AdManager;
import com.dorsalia.audioeditor.AudioItem;
import com.dorsalia.audioeditor.ListActivity;
import com.dorsalia.audioeditor.MainActivity;
import com.dorsalia.audioeditor.RingtoneHelper;
import com.dorsalia.audioplayer.AudioPlayerActivity;
import com.dorsalia.audioplayer.AudioplayerList;
import com.dorsalia.audioplayer.playback.MediaUtils;
import com.dorsalia.audioplayer.playback.PlayerState;
import com.dorsalia.audioplayer.service.SongService;
import com.dorsalia.ffmpeg.servicestart;
import com.videotomp3.converter.mp3converter.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class ConvertedListFragment extends Fragment {
    /**
     * Found in onCreateView; setupAdapter calls setAdapter on it, so it must be assigned before
     * setupAdapter runs.
     */
    public ListView listView;
    /**
     * Wraps the list object that items refers to when setupAdapter runs; later add, remove and
     * clear calls on items show up after notifyDataSetChanged only while items still refers to
     * that same object.
     */
    ArrayAdapter<AudioItem> adapter;
    private LayoutInflater inflater;
    /**
     * Result of AudioItem.loadItems in onCreateView, which then becomes items.
     */
    ArrayList<AudioItem> loadedItems;
    /**
     * Text after the last '.' of the row path being bound, rebuilt in buildRow for each row.
     */
    private String extension;
    /**
     * Item of the row buildRow bound most recently; it is not the selected item.
     */
    private AudioItem currentItem;
    /**
     * Path of the item whose row was tapped or whose menu was opened last; the tone setters in the
     * use-as dialog read it.
     */
    public String selectedPath;
    /**
     * Index into items, which also holds ad rows, so positions count ads as well as audio files.
     */
    public int selectedIndex;
    /**
     * Uri.parse of selectedPath; the share action makes a File from its string, and
     * onActivityResult passes that string to assignToContact.
     */
    Uri currentUri;
    /**
     * Position of the first ad row; it stays 2 unless onCreateView loads at least five items, in
     * which case randomAdCount replaces it with 3, 4 or 5.
     */
    private int adStartIndex = 2;

    /**
     * Backing list for the adapter, holding both audio rows and ad rows marked by isAd;
     * onCreateView replaces this initial empty list with the loaded one.
     */
    public List<AudioItem> items = new ArrayList<AudioItem>();

    /**
     * Public no-argument constructor, which Android needs so it can re-create the fragment.
     */
    public ConvertedListFragment() {
        new ArrayList<AudioItem>();
    }

    /**
     * Binds one audio row and returns the view to show. It reuses the holder tagged on a recycled
     * row when there is one, and otherwise inflates tab_songlist_adapter. It then attaches the
     * menu handler, loads album art, and writes the title and an "AudioConvert | duration |
     * extension" line.
     */
    public View buildRow(final int position, View row, ViewGroup parent) {
        RowViewHolder holder = null;

        // A recycled view that is not a LinearLayout, such as the plain View getView returns for
        // ad rows, is never reused. Only the inner else branch stores the holder with setTag, so a
        // row inflated here carries no tag, and if it comes back it is inflated again in that
        // branch.
        if (row == null || !(row instanceof LinearLayout)) {
            holder = new RowViewHolder();
            inflater = (LayoutInflater) getActivity()
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            row = inflater.inflate(R.layout.tab_songlist_adapter, parent,
                    false);

            holder.thumbnail = (ImageView) row.findViewById(R.id.icon);

            holder.nameText = (TextView) row.findViewById(R.id.videoname);
            holder.typeText = (TextView) row.findViewById(R.id.videostype);
            TextView s_size = (TextView) row.findViewById(R.id.videosize);
            holder.upButton = (ImageView) row.findViewById(R.id.up);
        } else {
            if (row.getTag() != null)
                holder = (RowViewHolder) row.getTag();
            else {
                holder = new RowViewHolder();
                inflater = (LayoutInflater) getActivity()
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                row = inflater.inflate(R.layout.tab_songlist_adapter, parent,
                        false);

                holder.thumbnail = (ImageView) row.findViewById(R.id.icon);

                holder.nameText = (TextView) row.findViewById(R.id.videoname);
                holder.typeText = (TextView) row.findViewById(R.id.videostype);
                TextView s_size = (TextView) row.findViewById(R.id.videosize);
                holder.upButton = (ImageView) row.findViewById(R.id.up);
                row.setTag(holder);
                System.gc();
            }
        }


        // The listener captures the final position, so the menu acts on the index the row had when
        // it was bound.
        holder.upButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(final View view) {
                selectedIndex = position;

                // The touch effect runs only on API 16 and above; any failure is logged and the
                // menu still opens.
                try {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
                        if (view != null)
                            ListActivity.listEffect(view);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // The index counts ad rows too, so it matches items directly rather than a list of
                // audio files only.
                selectedPath = items.get(selectedIndex).getPath();
                currentUri = Uri.parse(selectedPath);
                try {

                    // Top-level action dialog; each entry dismisses it before it acts or opens its
                    // own follow-up dialog.
                    final Dialog dialog = new Dialog(getActivity(),
                            R.style.CustomStyle);
                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    dialog.setContentView(R.layout.trimfile_custome_dialog);
                    LinearLayout shareLayout = (LinearLayout) dialog
                            .findViewById(R.id.trim_dialog_share);
                    LinearLayout useAsLayout = (LinearLayout) dialog
                            .findViewById(R.id.trim_dialog_useas);
                    LinearLayout deleteLayout = (LinearLayout) dialog
                            .findViewById(R.id.trim_dialog_delete);
                    LinearLayout playAllLayout = (LinearLayout) dialog
                            .findViewById(R.id.trim_dialog_playall);
                    LinearLayout deleteAllLayout = (LinearLayout) dialog
                            .findViewById(R.id.trim_dialog_deleteall);
                    LinearLayout contact = (LinearLayout) dialog
                            .findViewById(R.id.trim_dialog_contact);
                    TextView title = (TextView) dialog
                            .findViewById(R.id.list_dialog_title);
                    // If the item or its title cannot be read, the dialog heading falls back to a
                    // fixed text instead of failing to open.
                    try {
                        title.setText(items.get(selectedIndex).getTitle());

                    } catch (Exception e) {
                        title.setText("Unknown Titte");
                    }

                    contact.setOnClickListener(new OnClickListener() {

                        @Override
                        public void onClick(View v) {

                            // The picked contact is handled in onActivityResult (request code 22)
                            startActivityForResult(
                                    new Intent(
                                            Intent.ACTION_PICK,
                                            ContactsContract.Contacts.CONTENT_URI),
                                    22);
                            // The menu closes as soon as the picker starts; currentUri keeps the
                            // value set when the menu opened, and onActivityResult uses it.
                            dialog.dismiss();

                        }
                    });

                    playAllLayout.setOnClickListener(new OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            if (dialog != null) {
                                dialog.dismiss();
                            }
                            try {
                                // The editor playlist is reloaded and searched by path. If the
                                // path is not found, PlayerState.currentIndex keeps its previous
                                // value.
                                PlayerState.playlist = MediaUtils
                                        .loadEditorSongs(getActivity());
                                for (int i = 0; i < PlayerState.playlist.size(); i++) {

                                    if (selectedPath.equals(PlayerState.playlist.get(i).getPath().toString())) {
                                        PlayerState.currentIndex = i;
                                        break;
                                    }
                                }

                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                            // Playback starts unpaused and from the main editor list rather than
                            // the secondary list.
                            PlayerState.isPaused = false;
                            PlayerState.useSecondaryList = false;

                            // If SongService is not running, it is started, as a foreground
                            // service on Android O and later. If it is running, the live instance
                            // is asked to play the new currentIndex, and any error from it, such
                            // as a null instance, is ignored.
                            if (!MediaUtils.isServiceRunning(
                                    SongService.class.getName(), getActivity())) {
                                Intent serviceIntent = new Intent(getActivity(),
                                        SongService.class);
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                    getActivity().startForegroundService(serviceIntent);
                                } else {
                                    getActivity().startService(serviceIntent);
                                }
                            } else {
                                try {
                                    SongService.instance.playCurrentSong();
                                } catch (Exception e) {

                                }
                            }
                            // The player screen opens in both branches, whether or not the service
                            // call worked.
                            startActivity(new Intent(getActivity(),
                                    AudioPlayerActivity.class));
                        }
                    });

                    shareLayout.setOnClickListener(new OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            if (dialog != null) {
                                dialog.dismiss();
                            }
                            // For a plain path, Uri.parse followed by toString gives back the same
                            // string, so this File points at selectedPath.
                            File mFile = new File(currentUri.toString());
                            Intent share = new Intent(Intent.ACTION_SEND).setType("audio/*");
                            Uri uri = null;
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                uri = FileProvider.getUriForFile(getContext(), "com.dorsalia.audioeditor.provider", mFile);
                                share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                            } else {
                                uri = Uri.fromFile(mFile);
                            }
                            share.putExtra(Intent.EXTRA_STREAM, uri);
                            startActivity(Intent.createChooser(share, getString(R.string.share_to_text)));

                        }
                    });
                    useAsLayout.setOnClickListener(new OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                            // This local dialog hides the outer one inside this handler, so the
                            // tone entries below dismiss only the use-as dialog.
                            final Dialog dialog = new Dialog(getActivity(),
                                    R.style.CustomStyle);
                            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                            dialog.setContentView(R.layout.useas_dialog);
                            LinearLayout ringtone = (LinearLayout) dialog
                                    .findViewById(R.id.useas_ringtone);
                            LinearLayout notification = (LinearLayout) dialog
                                    .findViewById(R.id.useas_notification);
                            LinearLayout alarmtone = (LinearLayout) dialog
                                    .findViewById(R.id.useas_alarmtone);

                            alarmtone.setOnClickListener(new OnClickListener() {

                                @Override
                                public void onClick(View v) {
                                    dialog.dismiss();
                                    // The tone type passed to setAsTone here is 1 for alarm, 3 for
                                    // ringtone and 2 for notification, going by the toast each one
                                    // shows; the toast appears only when setAsTone reports
                                    // success.
                                    final boolean ringSuccess = RingtoneHelper
                                            .setAsTone(selectedPath, 1, getActivity());
                                    if (ringSuccess) {

                                        Toast.makeText(getActivity(), R.string.alarmtone_set_text,
                                                Toast.LENGTH_SHORT).show();
                                    }
                                }
                            });

                            ringtone.setOnClickListener(new OnClickListener() {

                                @Override
                                public void onClick(View v) {
                                    // Only the ringtone path is wrapped, so an error there is
                                    // silently swallowed, while the alarm and notification paths
                                    // let it propagate.
                                    try {
                                        dialog.dismiss();
                                        final boolean ringSuccess = RingtoneHelper
                                                .setAsTone(selectedPath, 3, getActivity());
                                        if (ringSuccess) {
                                            Toast.makeText(getActivity(), R.string.ringtone_set_text,
                                                    Toast.LENGTH_SHORT).show();
                                        }
                                    } catch (Exception e) {

                                    }
                                }
                            });
                            notification.setOnClickListener(new OnClickListener() {

                                @Override
                                public void onClick(View v) {
                                    dialog.dismiss();
                                    final boolean ringSuccess = RingtoneHelper
                                            .setAsTone(selectedPath, 2, getActivity());
                                    if (ringSuccess) {
                                        Toast.makeText(getActivity(), R.string.notification_tone_set_text,
                                                Toast.LENGTH_SHORT).show();
                                    }
                                }
                            });
                            dialog.show();
                        }
                    });
                    deleteAllLayout.setOnClickListener(new OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                            // Confirmation dialog that reuses the delete layout, with its message
                            // replaced by the delete-all text.
                            final Dialog dialog = new Dialog(getActivity(),
                                    R.style.CustomStyle);
                            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                            dialog.setContentView(R.layout.fragment_delete_alert);
                            Button okButton = (Button) dialog.findViewById(R.id.cf_ok);
                            Button cancelButton = (Button) dialog
                                    .findViewById(R.id.cf_cancel);
                            TextView text = (TextView) dialog
                                    .findViewById(R.id.delete_msg);
                            text.setText(R.string.delete_all_file_text);
                            okButton.setOnClickListener(new OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    try {
                                        // Only rows that are not ads are deleted from storage,
                                        // then the list is cleared of everything, ads included. If
                                        // a deletion throws, the loop stops there, the list is
                                        // refreshed as it is, and the method returns without
                                        // clearing items or reloading the playlist.
                                        int size = items.size();
                                        for (int i = 0; i < size; i++) {
                                            if( ! items.get(i).isAd() ) {
                                                deleteFile(items.get(i).getPath().toString());
                                            }
                                        }
                                        items.clear();
                                        adapter.notifyDataSetChanged();
                                        dialog.dismiss();
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                        adapter.notifyDataSetChanged();
                                        return;
                                    }
                                    // The playlist is reloaded after deletion; if nothing is left,
                                    // the player bar is hidden, the empty view is shown,
                                    // SongService is stopped and any open player screens are
                                    // finished.
                                    try {
                                        PlayerState.playlist = MediaUtils
                                                .loadEditorSongs(getContext());
                                        if (PlayerState.playlist.size() == 0) {
                                            MainActivity.playerLayout.setVisibility(View.GONE);
                                            MainActivity.emptyLayout
                                                    .setVisibility(View.VISIBLE);
                                            getActivity().stopService(
                                                    new Intent(getActivity(),
                                                            SongService.class));
                                            if (AudioPlayerActivity.instance != null) {
                                                AudioPlayerActivity.instance
                                                        .finish();
                                            }
                                            if (AudioplayerList.activeInstance != null) {
                                                AudioplayerList.activeInstance
                                                        .finish();
                                            }
                                        }
                                    } catch (Exception e) {

                                    }
                                    adapter.notifyDataSetChanged();
                                }
                            });
                            cancelButton.setOnClickListener(new OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    dialog.dismiss();
                                }
                            });
                            dialog.show();
                        }
                    });
                    deleteLayout.setOnClickListener(new OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                            final Dialog dialog = new Dialog(getActivity(),
                                    R.style.CustomStyle);
                            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                            dialog.setContentView(R.layout.fragment_delete_alert);
                            Button okButton = (Button) dialog.findViewById(R.id.cf_ok);
                            Button cancelButton = (Button) dialog.findViewById(R.id.cf_cancel);
                            okButton.setOnClickListener(new OnClickListener() {

                                @Override
                                public void onClick(View v) {
                                    // The file goes first, from disk and MediaStore, so that the
                                    // loadEditorSongs call below no longer returns it.
                                    deleteFile(items.get(selectedIndex).getPath()
                                            .toString());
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
                                    // The row is removed by index only after the playlist check,
                                    // and the adapter is refreshed; selectedIndex is still the
                                    // position captured when the menu opened.
                                    items.remove(selectedIndex);
                                    adapter.notifyDataSetChanged();
                                }
                            });
                            cancelButton.setOnClickListener(new OnClickListener() {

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
        // The row position is used directly on items, so it must be a valid index into the same
        // list the adapter wraps.
        currentItem = items.get(position);

        try {
            // The album id is parsed with Long.valueOf, so a missing or non-numeric id throws and
            // falls to the placeholder set in the catch. Otherwise Picasso loads the art scaled to
            // 100 by 100, showing the placeholder until it arrives.
            RequestCreator requestCreator = Picasso.with(getContext()).load(MediaUtils.getAlbumArtUri(getContext(), Long.valueOf(currentItem.getAlbumId())));
            requestCreator.resize(100, 100);
            requestCreator.placeholder(R.drawable.list_song);
            requestCreator.into(holder.thumbnail);
        } catch (Exception e) {
            e.printStackTrace();
            holder.thumbnail.setImageResource(R.drawable.list_song);
        }
        holder.nameText.setText(currentItem.getTitle());


        // The extension is everything after the last '.' in the trimmed path. For example,
        // "/music/a.b/song.mp3" gives "mp3". With no dot, lastIndexOf gives -1, the substring
        // starts at 0, and the whole path is shown.
        extension = currentItem.getPath().trim().substring(currentItem.getPath().trim().lastIndexOf(".") + 1, currentItem.getPath().trim().length());
        holder.typeText.setText("AudioConvert  |  " + servicestart.formatDuration(currentItem.getDuration()) + "  |  " + extension);
        // Records which position this holder was last bound to.
        holder.position = position;

        return (row);
    }

    /**
     * Builds the adapter over the current items object and attaches it to listView. It has to run
     * after items is assigned its final list, because the adapter keeps that list object rather
     * than a copy.
     */
    public void setupAdapter() {

        adapter = new ArrayAdapter<AudioItem>(getActivity(), R.layout.tab_songlist_adapter, items) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {

                // An ad row, which the ad network can't fill here, is an empty view.
                if (items.get(position).isAd() && adMode!=-1) {
                    return new View(getActivity());

                } else {
                    // Audio rows, and ad rows while adMode is still -1 because no insertAds call
                    // has happened yet, are drawn by buildRow.
                    return buildRow(position, convertView, parent);
                }


            }
        };
        listView.setAdapter(adapter);
    }

    /**
     * Handles the contact pick started with request code 22. On RESULT_OK the chosen contact Uri
     * from data is given the file at currentUri as its ringtone; any failure is ignored, and other
     * request or result codes do nothing.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 22 && resultCode == Activity.RESULT_OK) {
            try {
                final boolean ringSuccess = RingtoneHelper.assignToContact(
                        currentUri.toString(), getActivity(), data.getData());
                if (ringSuccess) {

                    Toast.makeText(getActivity(), R.string.ringtone_assing_text,
                            Toast.LENGTH_SHORT).show();
                }
            } catch (Exception e) {

            }

        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflates the list screen, loads the converted items, sets up the adapter, may insert
        // native ads, and wires row taps to playback.
        View v = inflater.inflate(R.layout.trimed, container, false);

        listView = (ListView) v.findViewById(R.id.trimfile_list);
        try {
            // If loading throws, the assignment below never runs, and items stays the initial
            // empty list.
            loadedItems = AudioItem.loadItems(getActivity(), "Format Conversion");
            items.clear();
            items = loadedItems;
            if (items != null) {
                // With fewer than five items adStartIndex stays 2; otherwise a random start of 3
                // to 5 is picked, and since the list has at least five items the first draw always
                // fits.
                if (items.size() >= 5) {
                    adStartIndex = randomAdCount();

                }
            }
        } catch (final Exception e) {

        }
        this.inflater = (LayoutInflater) getActivity().getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);
        // The adapter is created before any ads are added; insertAds changes items in place, so
        // the same adapter sees the ad rows.
        setupAdapter();
        // Both promo counters for the "facebookAudioConverted" group go up each time this view is
        // created; the check below compares them with their fire thresholds.
        PromoManager.incrementFacebookInitAppCount(getActivity(), "facebookAudioConverted");
        PromoManager.incrementFacebookAppCounter(getActivity(), "facebookAudioConverted");
        // Ads are requested only when all of these hold: the stored purchase flag is false, a
        // connection is available, the init app count is above the init fire count, the app
        // counter is above the fire counter, and the stored facebookAudioConverted flag is true.
        if(!PromoManager.parseBoolean(PromoManager.getStoredValue(getActivity(), PromoKeys.purchaseFlag, "InApp")) &&  PromoManager.isInternetAvailable(getActivity()) && PromoManager.parseInt(PromoManager.getStoredValue(getActivity(), PromoKeys.facebookInitAppCount, "facebookAudioConverted")) > PromoManager.parseInt(PromoManager.getStoredValue(getActivity(), PromoKeys.facebookInitFireCount, "facebookAudioConverted")) && PromoManager.parseInt(PromoManager.getStoredValue(getActivity(), PromoKeys.facebookAppCounter, "facebookAudioConverted")) > PromoManager.parseInt(PromoManager.getStoredValue(getActivity(), PromoKeys.facebookFireCounter, "facebookAudioConverted")) && PromoManager.parseBoolean(PromoManager.getStoredValue(getActivity(), PromoKeys.facebookAudioConverted, "facebookAudioConverted"))) {
            // showNativeAd returns a FacebookAd, a GoogleAd or null. A non-null result goes to the
            // matching insertAds overload with section 0, which covers the whole list, and only
            // then is the app counter reset.
            Object nativeAds = AdManager.showNativeAd("SCREEN_2", getActivity());
            if (nativeAds != null) {
                if (nativeAds instanceof AdManager.FacebookAd) {
                    insertAds((AdManager.FacebookAd) nativeAds , 0);
                } else if (nativeAds instanceof AdManager.GoogleAd) {
                    insertAds((AdManager.GoogleAd) nativeAds, 0);
                }
                PromoManager.resetFacebookAppCounter(getActivity(), "facebookAudioConverted");
            }
        }
        // A row tap follows the same playback steps as the menu's play-all entry: find the path in
        // the reloaded playlist, reset the flags, start or reuse SongService, and open the player.
        listView.setOnItemClickListener(new OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
                // The tapped position indexes items directly, so ad rows count toward it.
                selectedIndex = position;

                try {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
                        if (view != null)
                            ListActivity.listEffect(view);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                selectedPath = items.get(selectedIndex).getPath();
                currentUri = Uri.parse(selectedPath);
                try {
                    PlayerState.playlist = MediaUtils.loadEditorSongs(getActivity());

                    for (int i = 0; i < PlayerState.playlist.size(); i++) {

                        if (selectedPath.equals(PlayerState.playlist.get(i).getPath().toString())) {

                            PlayerState.currentIndex = i;
                            break;
                        }
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
                PlayerState.isPaused = false;
                PlayerState.useSecondaryList = false;
                if (!MediaUtils.isServiceRunning(SongService.class.getName(),
                        getActivity())) {
                    Intent serviceIntent = new Intent(getActivity(), SongService.class);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        getActivity().startForegroundService(serviceIntent);
                    } else {
                        getActivity().startService(serviceIntent);
                    }
                } else {
                    try {
                        SongService.instance.playCurrentSong();
                    } catch (Exception e) {

                    }
                }

                startActivity(new Intent(getActivity(), AudioPlayerActivity.class));

            }
        });

        return v;
    }

    @Override
    public void onDestroy() {
        // Each of these lifecycle hooks reports its own event name to PromoManager after the
        // framework call.
        super.onDestroy();

        PromoManager.onUnusedEvent("ondestroy", getActivity());
    }

    @Override
    public void onPause() {
        super.onPause();

        PromoManager.onUnusedEvent("onpause", getActivity());
    }
    @Override
    public void onResume() {
        super.onResume();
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
     * Deletes the file at filePath, then deletes the MediaStore audio rows whose DATA column
     * equals that path, then shows a toast. The results of both deletes are not checked, so the
     * toast appears either way.
     */
    public void deleteFile(String filePath) {
        // delete from file system
        (new File(filePath)).delete();
        // remove the deleted song from MediaStore Media Database
        ContentResolver cr = getActivity().getContentResolver();
        cr.delete(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                MediaStore.Audio.Media.DATA + "=?", new String[]{filePath});
        Toast.makeText(getContext(),"Delete Suceesfully",Toast.LENGTH_SHORT).show();

    }
    /**
     * Returns a value from 3 to 5, since nextInt(3) plus 3 gives 3, 4 or 5. It redraws while the
     * value is larger than items.size(); onCreateView calls it only when there are at least five
     * items, so the first draw is accepted.
     */
    public int randomAdCount() {
        int max = 5;
        int min = 3;
        int val = 0;
        do {
            val = new Random().nextInt((max - min) + 1) + min;
        } while (items.size() < val);
        return val;
    }

    /**
     * Stays -1 until an ad is inserted, then becomes 1 for Facebook or 0 for Google; getView shows
     * ad rows as empty views only when it is not -1.
     */
    public int adMode = -1;
    /**
     * Counts inserted ad slots across all calls to both overloads; its parity chooses the exact or
     * the shifted position for the next ad.
     */
    int insertCount = 0;

    // Drops earlier ad rows, then inserts an ad row near adStartIndex every 20 items
    public synchronized void insertAds(AdManager.FacebookAd fbAd, int section) {
        adMode = 1;
        for(int i=0; i< items.size();i++){
            if( items.get(i).isAd() == true ) {
                items.remove(i);
            }
        }
        // A non-zero section limits placement to the first 18 times section positions, so section
        // 2 gives 36. Section 0 covers the whole list after the ad rows are removed.
        int endLimit;
        if( section != 0 ) {
            endLimit = 0;
            for( int i=0;i<section;i++ ) {
                endLimit += 18;
            }
        } else {
            endLimit = items.size();
        }
        // i steps by 20, and items.size() is read again on each pass because every insert makes
        // the list longer.
        for (int i = 0; i < items.size() && i < endLimit; i += 20) {
            try {
                // An insert at index size appends, so the ad position may equal size but not go
                // past it.
                if (adStartIndex + i <= items.size()) {
                    // On even counts the ad goes at adStartIndex + i. On odd counts it goes one
                    // place earlier if adStartIndex is odd, or one place later if it is even and
                    // that place is still inside the list. Example: adStartIndex 3, 45 items,
                    // count 0 gives ads at 3, then 22, then 43, and the list ends with 48 rows.
                    if (insertCount % 2 == 0) {
                        ++insertCount;
                        items.add(adStartIndex + i, new AudioItem(fbAd, true));
                    } else {
                        ++insertCount;
                        if (adStartIndex % 2 != 0) {
                            items.add(adStartIndex + i - 1, new AudioItem(fbAd, true));
                        } else {
                            if ((adStartIndex + i + 1) < items.size()) {
                                items.add(adStartIndex + i + 1, new AudioItem(fbAd, true));
                            }
                        }
                    }
                }
            } catch( Exception e ) {

            }
        }
    }

    /**
     * Places ads exactly as the Facebook overload does, but sets adMode to 0 and wraps the
     * GoogleAd in each inserted AudioItem. Both overloads share insertCount, so the alternation
     * carries over between them.
     */
    public synchronized void insertAds(AdManager.GoogleAd googleAd, int section) {
        adMode = 0;
        for(int i=0; i< items.size();i++){
            if( items.get(i).isAd() == true ) {
                items.remove(i);
            }
        }
        int endLimit;
        if( section != 0 ) {
            endLimit = 0;
            for( int i=0;i<section;i++ ) {
                endLimit += 18;
            }
        } else {
            endLimit = items.size();
        }
        for (int i = 0; i < items.size() && i < endLimit; i+=20) {
            try {
                // The same bounds rule applies as in the Facebook overload: the ad index may equal
                // the list size, which appends, but may not exceed it.
                if(adStartIndex + i <= items.size()) {
                    if (insertCount % 2 == 0) {
                        ++insertCount;
                        items.add(adStartIndex + i, new AudioItem(googleAd, true));
                    } else {
                        ++insertCount;
                        // An odd count shifts the ad one place earlier for an odd adStartIndex, or
                        // one place later for an even one, but only if that later index is below
                        // the current size.
                        if (adStartIndex % 2 != 0) {
                            items.add(adStartIndex + i - 1, new AudioItem(googleAd, true));
                        } else {
                            if ((adStartIndex + i + 1) < items.size()) {
                                items.add(adStartIndex + i + 1, new AudioItem(googleAd, true));
                            }
                        }
                    }
                }
            } catch( Exception e ) {
            }
        }
    }

}
