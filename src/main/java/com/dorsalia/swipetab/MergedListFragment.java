/*
 * Shows the audio items loaded under the "Merged" category as a list and gives each one play,
 * share, set-as-tone, assign-to-contact, delete and delete-all actions. Each row shows album art,
 * title, duration and file extension; ad rows are mixed into the same list and drawn as empty
 * views. Tapping a row, or the play action in the row's dialog, loads the editor playlist into the
 * static PlayerState, points it at the chosen path, starts or nudges SongService, and opens the
 * player screen. Click handlers record the chosen row in selectedPosition, selectedPath and
 * fileUri, and the dialogs and the contact-picker result read those fields later. onCreateView
 * must load items before setupAdapter, because the adapter is built around the list object items
 * refers to at that moment.
 */
package com.dorsalia.swipetab;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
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

public class MergedListFragment extends Fragment {

    /**
     * Index into items of the last row the user acted on. Both the row button and the list's item
     * click set it, and the delete confirmation reads it only when OK is pressed.
     */
    public int selectedPosition;
    /**
     * Backing list of the adapter; ad rows sit beside real audio rows in it. onCreateView replaces
     * it with the loaded list, and later changes must happen in place so the adapter keeps seeing
     * them.
     */
    public List<AudioItem> items = new ArrayList<AudioItem>();
    /**
     * File path of the selected item. The play lookup matches it against playlist paths, and the
     * tone actions pass it to RingtoneHelper.
     */
    public String selectedPath;
    /**
     * Kept as a field because the contact picker returns later, in onActivityResult, which then
     * needs the file that was chosen here.
     */
    Uri fileUri;
    public ListView listView;
    private String extension;
    /**
     * List index of the first ad row. It stays 2 unless the list has at least 5 items, in which
     * case pickRandomCount sets it to 3, 4 or 5.
     */
    private int insertStart = 2;
    /**
     * Counts ad insertions across every insertItems call; whether it is odd or even selects which
     * insertion offset is used.
     */
    int insertCount = 0;

    /**
     * Item being bound in the current createItemView call; it is reassigned on every bind.
     */
    private AudioItem currentItem;
    private LayoutInflater inflater;
    ArrayAdapter<AudioItem> adapter;


    /**
     * Result of the last load in onCreateView; after loading, items points to this same list.
     */
    ArrayList<AudioItem> mergedItems;

    /**
     * Fragments need a public no-argument constructor so the framework can create them again when
     * needed.
     */
    public MergedListFragment() {
        new Handler();
        new ArrayList<>();
    }

    /**
     * Builds or reuses a row view, attaches the per-row action button, then fills in thumbnail,
     * title and the type line for items.get(position). A LinearLayout convertView whose tag holds
     * a RowViewHolder is reused as is; any other convertView leads to a fresh inflate.
     */
    public View createItemView(final int position, View itemView, ViewGroup parent)
    {
        final RowViewHolder holder;
        // getting holder or inflating view
        if (itemView != null && itemView instanceof LinearLayout)
        {
            if (itemView.getTag() != null)
            {
                // Recycled row: its child views were already looked up when it was first tagged.
                holder = (RowViewHolder) itemView.getTag();
            }
            else
            {
                // A LinearLayout without a holder tag is thrown away and replaced by a new
                // inflate, which is then tagged so later recycling takes the fast path.
                holder = new RowViewHolder();
                inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                itemView = inflater.inflate(R.layout.tab_songlist_adapter, parent, false);
                holder.thumbnail = (ImageView) itemView.findViewById(R.id.icon);
                holder.nameText = (TextView) itemView.findViewById(R.id.videoname);
                holder.typeText = (TextView) itemView.findViewById(R.id.videostype);
                TextView sizeText = (TextView) itemView.findViewById(R.id.videosize);
                holder.upButton = (ImageView) itemView.findViewById(R.id.up);

                itemView.setTag(holder);
                System.gc();
            }

        }
        else
        {
            // A null or non-LinearLayout convertView also gets a new inflate, but no tag is set in
            // this branch, so when this view is recycled it goes through the untagged path above.
            holder = new RowViewHolder();
            inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            itemView = inflater.inflate(R.layout.tab_songlist_adapter, parent, false);
            holder.thumbnail = (ImageView) itemView.findViewById(R.id.icon);
            holder.nameText = (TextView) itemView.findViewById(R.id.videoname);
            holder.typeText = (TextView) itemView.findViewById(R.id.videostype);
            TextView sizeText = (TextView) itemView.findViewById(R.id.videosize);
            holder.upButton = (ImageView) itemView.findViewById(R.id.up);
        }

        // The listener is set again on every bind so that it captures this call's position; a
        // recycled view therefore never keeps the listener of the row it showed before.
        holder.upButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Records the row this button belongs to, not the row the list last saw tapped.
                selectedPosition = position;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    try{
                        if (v != null)
                            ListActivity.listEffect(v);
                    }catch (Exception e){
                        e.printStackTrace();
                    }

                }
                // The path is parsed into a Uri because share and the contact assignment both read
                // it back through fileUri.toString().
                selectedPath = items.get(selectedPosition).getPath();
                // Uri.parse keeps the original string, so toString() later returns the same plain
                // path again.
                fileUri = Uri.parse(selectedPath);
                try {
                    // Dialog with the six actions. Every action reads the selected* fields when
                    // clicked, not when the dialog is built.
                    final Dialog dialog = new Dialog(getActivity(), R.style.CustomStyle);
                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    dialog.setContentView(R.layout.trimfile_custome_dialog);

                    LinearLayout share = (LinearLayout) dialog.findViewById(R.id.trim_dialog_share);
                    LinearLayout useas = (LinearLayout) dialog.findViewById(R.id.trim_dialog_useas);
                    LinearLayout delete = (LinearLayout) dialog.findViewById(R.id.trim_dialog_delete);
                    LinearLayout play = (LinearLayout) dialog.findViewById(R.id.trim_dialog_playall);
                    LinearLayout deleteall = (LinearLayout) dialog.findViewById(R.id.trim_dialog_deleteall);
                    LinearLayout contact = (LinearLayout) dialog.findViewById(R.id.trim_dialog_contact);

                    TextView dialogTitle = (TextView) dialog.findViewById(R.id.list_dialog_title);
                    try{
                        // If the title lookup throws, a fixed fallback title is shown and the
                        // dialog still opens.
                        dialogTitle.setText(items.get(selectedPosition).getTitle());
                    }catch (Exception e){
                        dialogTitle.setText("Unknown Titte");
                    }

                    // Opens the system contact picker with request code 22; onActivityResult
                    // handles that code and assigns this file to the picked contact.
                    contact.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent contactpickerintent = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
                            startActivityForResult(contactpickerintent, 22);
                            dialog.dismiss();
                        }
                    });
                    // Plays the selected file in the shared player, using the same steps as a tap
                    // on the row itself.
                    play.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            if (dialog != null) {
                                dialog.dismiss();
                            }
                            try {
                                // Reloads the editor playlist and sets currentIndex to the entry
                                // whose path equals selectedPath. If no entry matches,
                                // currentIndex keeps its old value.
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

                            // Clears the pause flag and selects the primary playlist so the
                            // service plays from the list loaded above.
                            PlayerState.isPaused = false;
                            PlayerState.useSecondaryList = false;


                            // A service that is not running reads PlayerState when it starts. One
                            // that is already running is told to play the current song now, and
                            // any failure there, such as a missing instance, is ignored.
                            if (!MediaUtils.isServiceRunning(SongService.class.getName(), getActivity())) {

                                Intent serviceIntent = new Intent(getActivity(), SongService.class);
                                //IF ANDROID VERSION IS O OR ABOVE
                                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
                                    //START A FOREGROUND SERVICE AND WORK IN THE BACKGROUND
                                    getActivity().startForegroundService(serviceIntent);
                                } else {
                                    //OTHERWISE JUST START A NORMAL BACKGROUND SERVICE
                                    getActivity().startService(serviceIntent);
                                }
                            } else {

                                try {
                                    SongService.instance.playCurrentSong();
                                } catch (Exception e) {

                                }
                            }

                            // The player screen is opened on both branches, whether the service
                            // was just started or was already running.
                            Intent playerIntent = new Intent(getActivity(), AudioPlayerActivity.class);
                            startActivity(playerIntent);
                        }
                    });
                    share.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (dialog != null) {
                                dialog.dismiss();
                            }
                            // fileUri's string is the plain path, so this File points at the file
                            // on disk.
                            File file = new File(fileUri.toString());
                            Intent shareintent = new Intent(Intent.ACTION_SEND).setType("audio/*");
                            Uri contentUri = null;
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                contentUri = FileProvider.getUriForFile(getContext(), "com.dorsalia.audioeditor.provider", file);
                                shareintent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                            } else {
                                contentUri = Uri.fromFile(file);
                            }
                            shareintent.putExtra(Intent.EXTRA_STREAM, contentUri);
                            startActivity(Intent.createChooser(shareintent, getString(R.string.share_to_text)));

                        }
                    });
                    // Replaces the action dialog with a second dialog that offers alarm, ringtone
                    // and notification.
                    useas.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                            final Dialog useasDialog = new Dialog(getActivity(), R.style.CustomStyle);
                            useasDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                            useasDialog.setContentView(R.layout.useas_dialog);
                            LinearLayout ringtone = (LinearLayout) useasDialog.findViewById(R.id.useas_ringtone);
                            LinearLayout notification = (LinearLayout) useasDialog.findViewById(R.id.useas_notification);
                            LinearLayout alarm = (LinearLayout) useasDialog.findViewById(R.id.useas_alarmtone);

                            alarm.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    useasDialog.dismiss();
                                    // The alarm button passes code 1 to setAsTone; the toast
                                    // appears only when that call returns true.
                                    if (RingtoneHelper.setAsTone(selectedPath, 1, getActivity())) {
                                        Toast.makeText(getActivity(), R.string.alarmtone_set_text, Toast.LENGTH_SHORT).show();
                                    }

                                }
                            });
                            ringtone.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    try {
                                        useasDialog.dismiss();
                                        // The ringtone button passes code 3; any exception in this
                                        // handler is swallowed after the dialog closes.
                                        if (RingtoneHelper.setAsTone(selectedPath, 3, getActivity())) {
                                            Toast.makeText(getActivity(), R.string.ringtone_set_text, Toast.LENGTH_SHORT).show();
                                        }
                                    } catch (Exception e) {

                                    }

                                }
                            });
                            notification.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    useasDialog.dismiss();
                                    // The notification button passes code 2.
                                    if (RingtoneHelper.setAsTone(selectedPath, 2, getActivity())) {
                                        Toast.makeText(getActivity(), R.string.notification_tone_set_text, Toast.LENGTH_SHORT).show();
                                    }
                                }
                            });
                            useasDialog.show();
                        }
                    });

                    // Asks for confirmation before deleting the file of every non-ad row.
                    deleteall.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                            final Dialog deleteAllDialog = new Dialog(getActivity(), R.style.CustomStyle);
                            deleteAllDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                            deleteAllDialog.setContentView(R.layout.fragment_delete_alert);
                            Button ok = (Button) deleteAllDialog.findViewById(R.id.cf_ok);
                            Button cancel = (Button) deleteAllDialog.findViewById(R.id.cf_cancel);

                            TextView message = (TextView) deleteAllDialog.findViewById(R.id.delete_msg);
                            // The shared delete layout gets the delete-all message here; the
                            // single delete dialog keeps the layout's default text.
                            message.setText(R.string.delete_all_file_text);
                            ok.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    try {

                                        // The size is read once, but the list is not changed
                                        // inside the loop, so every row is visited. Ad rows have
                                        // no file to delete and are skipped.
                                        int listSize = items.size();
                                        for (int i = 0; i < listSize; i++) {
                                            if (!items.get(i).isAd()) {
                                                deleteFile(items.get(i).getPath().toString());
                                            }
                                        }


                                        // Clears every row, ad rows included, once the files are
                                        // gone.
                                        items.clear();
                                        adapter.notifyDataSetChanged();
                                        deleteAllDialog.dismiss();

                                            /*
                                             *   HIDE PLAYER IF NO SONG IS AVAILABLE.
                                             */
                                        try {
                                            // Reloads the playlist after deleting. When it is
                                            // empty, the player bar is hidden, the empty view is
                                            // shown, the service is stopped and any open player
                                            // screens are closed.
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
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                    // Runs even when an exception above skipped the first notify,
                                    // so the list always matches items afterwards.
                                    adapter.notifyDataSetChanged();
                                }
                            });
                            cancel.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    deleteAllDialog.dismiss();
                                }
                            });
                            deleteAllDialog.show();
                        }
                    });
                    // Asks for confirmation before deleting only the selected row's file.
                    delete.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                            final Dialog deleteDialog = new Dialog(getActivity(), R.style.CustomStyle);
                            deleteDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                            deleteDialog.setContentView(R.layout.fragment_delete_alert);
                            Button cancel = (Button) deleteDialog.findViewById(R.id.cf_cancel);
                            Button ok = (Button) deleteDialog.findViewById(R.id.cf_ok);
                            ok.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // selectedPosition is read at confirm time, so it is the row
                                    // whose button opened the dialog, unless a later tap changed
                                    // it in the meantime.
                                    deleteFile(items.get(selectedPosition).getPath().toString());
                                    deleteDialog.dismiss();
                                    try {
                                        // Same empty-playlist handling as delete-all: hide the
                                        // player and stop playback when nothing is left.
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
                                    // The row is removed only after the file and its MediaStore
                                    // entry are deleted and the playlist is reloaded.
                                    items.remove(selectedPosition);
                                    adapter.notifyDataSetChanged();
                                }
                            });
                            cancel.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    deleteDialog.dismiss();
                                }
                            });
                            deleteDialog.show();
                        }
                    });
                    dialog.show();
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        });


        // Binds the row data; this runs on every call, whether the view was reused or inflated.
        currentItem = items.get(position);
        try {
            RequestCreator request;
            // Album art is loaded by album id and scaled to 100x100, with a default song icon
            // while it loads. A non-numeric album id makes Long.valueOf throw, and the catch then
            // sets that same icon.
            request = Picasso.with(getContext()).load(MediaUtils.getAlbumArtUri(getContext(), Long.valueOf(currentItem.getAlbumId())));
            request.resize(100, 100);
            request.placeholder(R.drawable.list_song);
            request.into(holder.thumbnail);
        } catch (Exception e) {
            e.printStackTrace();
            holder.thumbnail.setImageResource(R.drawable.list_song);
        }
        holder.nameText.setText(currentItem.getTitle());
        // Takes the text after the last dot of the trimmed path: "/music/a.mp3" gives "mp3". A
        // path with no dot gives lastIndexOf -1, so the substring starts at 0 and the whole path
        // is shown.
        extension = currentItem.getPath().trim().substring(currentItem.getPath().trim().lastIndexOf(".") + 1, currentItem.getPath().trim().length());
        // Produces, for example, "AudioMerge  |  <formatted duration>  |  mp3".
        holder.typeText.setText("AudioMerge"+"  |  " + servicestart.formatDuration(currentItem.getDuration())+"  |  "+extension);
        holder.position = position;
        return itemView;
    }

    /**
     * Wraps the current items object in an ArrayAdapter and attaches it to listView; call it only
     * after listView is found and items holds its final list.
     */
    public void setupAdapter()
    {
        adapter = new ArrayAdapter<AudioItem>(getActivity(), R.layout.tab_songlist_adapter, items)
        {
            @Override
            public View getView(int position, View convertView, ViewGroup parent)
            {
                // An ad row, which the ad network can't fill here, is an empty view.
                if (items.get(position).isAd())
                    return new View(getActivity());
                // Real rows go through createItemView, which does its own view recycling.
                return createItemView(position, convertView, parent);
            }
        };
        listView.setAdapter(adapter);
    }

    /**
     * Handles only request code 22, the contact picker opened from a row's dialog. On RESULT_OK,
     * the file at fileUri is assigned to the picked contact, and a toast appears only if that
     * succeeds; exceptions are ignored.
     */
    @Override
    public void onActivityResult(int reqCode, int resultCode, Intent data) {
        super.onActivityResult(reqCode, resultCode, data);

        if (reqCode == 22) {
            if (resultCode == Activity.RESULT_OK) {
                try {
                    if (RingtoneHelper.assignToContact(fileUri.toString(), getActivity(), data.getData())) {
                        Toast.makeText(getActivity(), R.string.ringtone_assing_text, Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                }
            }
        }
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout must contain the trimfile_list ListView, which every later step uses.
        View rootView = inflater.inflate(R.layout.trimed, container, false);
        listView = (ListView) rootView.findViewById(R.id.trimfile_list);

        try{
            // Loads the stored items for the "Merged" category. If loading throws, items stays the
            // list it held before.
            mergedItems = AudioItem.loadItems(getActivity(),"Merged");
            // Empties the old list before the field is pointed at the loaded one.
            items.clear();
            items = mergedItems;
            // The random first ad position is drawn only for lists of 5 or more items; smaller
            // lists keep 2.
            if(items != null && items.size() >= 5)
            {
                insertStart = pickRandomCount();
            }
        }catch (Exception e){

        }

        // Kept in the field as well, although createItemView fetches its own inflater whenever it
        // inflates a row.
        this.inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        setupAdapter();

        //..........Show native Ad ........................
        PromoManager.incrementFacebookInitAppCount(getActivity(), "facebookMerged");
        PromoManager.incrementFacebookAppCounter(getActivity(), "facebookMerged");

        // No ad is tried when the stored purchase flag is true or no network is available.
        boolean ad = PromoManager.parseBoolean(PromoManager.getStoredValue(getActivity(), PromoKeys.purchaseFlag, "InApp"));
        if (!ad && PromoManager.isInternetAvailable(getActivity())) {
            // b1 is true when the init count is above the init fire count. b is true when the app
            // counter is above the fire counter and the stored flag for this screen is true; an ad
            // is requested only when both hold.
            boolean b1 = PromoManager.parseInt(PromoManager.getStoredValue(getActivity(), PromoKeys.facebookInitAppCount, "facebookMerged")) > PromoManager.parseInt(PromoManager.getStoredValue(getActivity(), PromoKeys.facebookInitFireCount, "facebookMerged"));
            boolean b = PromoManager.parseInt(PromoManager.getStoredValue(getActivity(), PromoKeys.facebookAppCounter, "facebookMerged")) > PromoManager.parseInt(PromoManager.getStoredValue(getActivity(), PromoKeys.facebookFireCounter, "facebookMerged")) && PromoManager.parseBoolean(PromoManager.getStoredValue(getActivity(), PromoKeys.facebookMerged, "facebookMerged"));
            if (b1) {
                if (b) {
                    // The returned ad is either a Facebook or a Google ad and is spread through
                    // the whole list, since pagecount is 0. The counter is reset only when an ad
                    // object came back.
                    Object nativeAd = AdManager.showNativeAd("SCREEN_2", getActivity());
                    if (nativeAd != null) {
                        if (nativeAd instanceof AdManager.FacebookAd) {
                            insertItems((AdManager.FacebookAd) nativeAd, 0);
                        } else if (nativeAd instanceof AdManager.GoogleAd) {
                            insertItems((AdManager.GoogleAd) nativeAd, 0);
                        }
                        PromoManager.resetFacebookAppCounter(getActivity(), "facebookMerged");
                    }
                }
            }
        }
        // Tapping a row plays it right away, using the same steps as the dialog's play action.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                selectedPosition = position;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    try{
                        if (view != null)
                            ListActivity.listEffect(view);
                    }catch (Exception e){
                        e.printStackTrace();
                    }

                }
                // position here counts ad rows too, because items holds them.
                selectedPath = items.get(selectedPosition).getPath();
                fileUri = Uri.parse(selectedPath);
                try {
                    // Finds the tapped file in the reloaded playlist by exact path; if nothing
                    // matches, the previous currentIndex is kept.
                    PlayerState.playlist = MediaUtils.loadEditorSongs(getActivity());

                    for (int i1 = 0; i1 < PlayerState.playlist.size(); i1++) {

                        if (selectedPath.equals(PlayerState.playlist.get(i1).getPath().toString())) {


                            PlayerState.currentIndex = i1;

                            break;

                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }


                PlayerState.isPaused = false;
                PlayerState.useSecondaryList = false;


                // Either starts the service, in the foreground from API 26, or has the running
                // instance play the newly selected song.
                if (!MediaUtils.isServiceRunning(SongService.class.getName(), getActivity())) {


                    Intent serviceIntent = new Intent(getActivity(), SongService.class);
                    //IF ANDROID VERSION IS O OR ABOVE
                    if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
                        //START A FOREGROUND SERVICE AND WORK IN THE BACKGROUND
                        getActivity().startForegroundService(serviceIntent);
                    } else {
                        //OTHERWISE JUST START A NORMAL BACKGROUND SERVICE
                        getActivity().startService(serviceIntent);
                    }
                } else {

                    try {
                        SongService.instance.playCurrentSong();
                    } catch (Exception e) {

                    }
                }


                // Opens the player screen for every tap that gets this far.
                Intent playerIntent = new Intent(getActivity(), AudioPlayerActivity.class);
                startActivity(playerIntent);
            }
        });
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Passes the event name to PromoManager; onPause and onResume below do the same with their
        // own names.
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
     * Removes the file from disk, then deletes the MediaStore audio row whose DATA column equals
     * the same path, so later playlist loads no longer list it. The result of File.delete is not
     * checked, and the toast is shown after both steps.
     */
    public void deleteFile(final String filePath) {
        File file = new File(filePath);
        file.delete();
        getActivity().getContentResolver().delete(
                MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                MediaStore.MediaColumns.DATA + "=?",
                new String[]{filePath}
        );
        Toast.makeText(getContext(), "Delete Suceesfully", Toast.LENGTH_SHORT).show();
    }

    /**
     * nextInt(3) + 3 gives 3, 4 or 5; a draw larger than items.size() is retried. onCreateView
     * calls this only with at least 5 items, so the first draw is always accepted there.
     */
    public int pickRandomCount() {
        int count;
        do {
            count = new Random().nextInt(3) + 3;
        } while (items.size() < count);
        return count;
    }

    // Removes earlier ad rows, then inserts the ad every 20 rows
    public synchronized void insertItems(final AdManager.FacebookAd fbAd, int pagecount) {
        // Clears out ad rows left from an earlier call before new ones are placed.
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).isAd()) {
                items.remove(i);
            }
        }
        // pagecount 0 spreads ads over the whole list; otherwise the range is 18 rows per page, so
        // pagecount 2 covers the first 36 rows.
        int resultSize = items.size();
        if (pagecount != 0) {
            resultSize = 0;
            for (int k = 0; k < pagecount; k++) {
                resultSize += 18;
            }
        }
        // Moves in steps of 20 and checks items.size() again on each pass, so ads already inserted
        // count toward the bound.
        for (int i = 0; i < items.size() && i < resultSize; i = i + 20) {
            try {
                // Inserting at index size() appends, so a position just past the end is still
                // allowed.
                if (insertStart + i <= items.size()) {
                    // Even counts insert at insertStart + i. Odd counts insert one row earlier
                    // when insertStart is odd, or one row later when it is even. Example:
                    // insertStart 3, 30 rows, insertCount 0: the first pass inserts at 3 (31 rows,
                    // count 1), then i = 20 inserts at 22.
                    if (insertCount % 2 == 0) {
                        insertCount++;
                        items.add(insertStart + i, new AudioItem(fbAd, true));
                    } else {
                        insertCount++;
                        if (insertStart % 2 != 0) {
                            items.add((insertStart + i - 1), new AudioItem(fbAd, true));
                        } else {
                            // The later position is used only if it lies strictly inside the list;
                            // otherwise no ad is added for this step.
                            if (insertStart + i + 1 < items.size()) {
                                items.add((insertStart + i + 1), new AudioItem(fbAd, true));
                            }
                        }
                    }
                }
            } catch (Exception ignored) {
            }

        }
    }

    // Removes earlier ad rows, then inserts the ad every 20 rows
    public synchronized void insertItems(final AdManager.GoogleAd googleAd, int pagecount) {
        // The Google variant follows the same removal, range and placement steps as the Facebook
        // one; only the wrapped ad type differs.
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).isAd()) {
                items.remove(i);
            }
        }
        // Same range rule: 0 means the whole list, otherwise 18 rows per page.
        int resultSize = items.size();
        if (pagecount != 0) {
            resultSize = 0;
            for (int k = 0; k < pagecount; k++) {
                resultSize += 18;
            }
        }
        for (int i = 0; i < items.size() && i < resultSize; i = i + 20) {
            try {
                if (insertStart + i <= items.size()) {
                    // Shares insertCount with the Facebook variant, so alternating ad types still
                    // alternate offsets.
                    if (insertCount % 2 == 0) {
                        insertCount++;
                        items.add(insertStart + i, new AudioItem(googleAd, true));
                    } else {
                        insertCount++;
                        if (insertStart % 2 != 0) {
                            items.add((insertStart + i - 1), new AudioItem(googleAd, true));
                        } else {
                            if (insertStart + i + 1 < items.size()) {
                                items.add((insertStart + i + 1), new AudioItem(googleAd, true));
                            }
                        }
                    }
                }
            } catch (Exception ignored) {
            }

        }
    }
}
