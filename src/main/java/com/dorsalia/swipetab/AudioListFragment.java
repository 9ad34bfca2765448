/*
 * Lists the saved audio items loaded under the "VideoToAudio" key, can mix native ad rows into the
 * same list, and lets the user play, share, delete or assign each file. onCreateView loads the
 * items, binds an ArrayAdapter whose getView hands song rows to createRowView, and runs a
 * promo-counter check that may call one of the two addItems overloads. Row clicks and the dialog's
 * play option rebuild the static PlayerState playlist, then start or reuse SongService before
 * opening the player screen. The fields selectedPosition, selectedPath and selectedUri are set by
 * each click and read later by the dialog actions and by onActivityResult.
 */
package com.dorsalia.swipetab;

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
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import app.promo.PromoKeys;
import app.promo.PromoManager;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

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

public class AudioListFragment extends Fragment {

    /**
     * Backs the adapter directly: onCreateView swaps in the loaded list before setupAdapter runs,
     * and later inserts, removals and clears show up after notifyDataSetChanged. Song rows and ad
     * rows share this list and are told apart by isAd().
     */
    public List<AudioItem> items = new ArrayList<AudioItem>();
    ArrayList<AudioItem> loadedItems;


    /**
     * Created in setupAdapter over items; any change to items needs notifyDataSetChanged on it
     * before the list view shows the change.
     */
    ArrayAdapter<AudioItem> adapter;

    public ListView listView;
    private LayoutInflater inflater;

    /**
     * Row index of the first ad; stays 2 unless at least five items load, in which case
     * pickRandomCount sets it to 3, 4 or 5.
     */
    private int insertOffset = 2;
    /**
     * Counts ad insertions across calls to either addItems overload; its parity decides whether an
     * ad goes exactly at the offset or one row beside it.
     */
    int insertCounter = 0;


    /**
     * Stays -1 until ads are placed; addItems sets it to 1 or 0 by ad type, and any value other
     * than -1 makes getView render ad rows as empty views.
     */
    public int viewMode = -1;
    private String fileExtension;
    /**
     * Index into items of the row last tapped or whose menu was opened; the dialog actions read it
     * after the dialog is shown, so it must be set before they run.
     */
    public int selectedPosition;
    Uri selectedUri;
    /**
     * Path of that row's file; selectedUri is parsed from the same string, so the share and
     * contact actions receive a path rather than a content URI.
     */
    public String selectedPath;

    Handler handler = new Handler();

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.trimed, container, false);
        listView = view.findViewById(R.id.trimfile_list);
        try {

            // Any exception while loading is swallowed, which skips the two lines below and leaves
            // items as the empty list it was created with.
            loadedItems = AudioItem.loadItems(getActivity(), "VideoToAudio");
            items.clear();
            // From here items and loadedItems refer to the same list object.
            items = loadedItems;


            // pickRandomCount redraws until its value fits the list size; requiring five or more
            // items means its first draw of 3 to 5 always fits.
            if (items != null && items.size() >= 5) {
                insertOffset = pickRandomCount();
            }

        } catch (Exception e) {
        }


        // Kept in the field for createRowView, which also refreshes it before each inflation.
        this.inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // Must run after items is assigned, because the adapter keeps a reference to that list and
        // would not see a later reassignment.
        setupAdapter();

        // Both counters are bumped on every view creation, before they are compared below.
        PromoManager.incrementFacebookInitAppCount(getActivity(),"facebookRecordings");
        PromoManager.incrementFacebookAppCounter(getActivity(),"facebookRecordings");
        // Ads are tried only when no purchase flag is stored and a network connection is
        // available.
        if (!PromoManager.parseBoolean(PromoManager.getStoredValue(getActivity(), PromoKeys.purchaseFlag, "InApp")) &&
                PromoManager.isInternetAvailable(getActivity())) {

            // Each stored counter must exceed its fire threshold; for example an init count of 3
            // against a fire count of 2 passes, while equal values do not.
            if(PromoManager.parseInt(PromoManager.getStoredValue(getActivity(), PromoKeys.facebookInitAppCount,"facebookRecordings")) >
                    PromoManager.parseInt(PromoManager.getStoredValue(getActivity(),PromoKeys.facebookInitFireCount,"facebookRecordings"))){
                if(PromoManager.parseInt(PromoManager.getStoredValue(getActivity(),PromoKeys.facebookAppCounter,"facebookRecordings")) >
                        PromoManager.parseInt(PromoManager.getStoredValue(getActivity(),PromoKeys.facebookFireCounter,"facebookRecordings"))){
                    boolean isEnable = PromoManager.parseBoolean(PromoManager.getStoredValue(getActivity(),
                            PromoKeys.facebookRecordings,"facebookRecordings"));
                    // A stored switch for this screen can turn the ad off even when both counters
                    // pass.
                    if (isEnable) {
                        // The result is one of two ad wrapper types or null; each type has its own
                        // addItems overload, and page number 0 spreads ads over the whole list.
                        Object object = AdManager.showNativeAd("SCREEN_2", getActivity());
                        if (object != null) {

                            if (object instanceof AdManager.FacebookAd) {
                                AdManager.FacebookAd facebookAd = (AdManager.FacebookAd) object;

                                addItems(facebookAd, 0);
                            } else if (object instanceof AdManager.GoogleAd) {
                                AdManager.GoogleAd googleAd = (AdManager.GoogleAd) object;
                                addItems(googleAd, 0);
                            }
                            // The counter is reset only after an ad was placed, so a null result
                            // leaves it as it was for the next check.
                            PromoManager.resetFacebookAppCounter(getActivity(),"facebookRecordings");
                        }
                    }
                }
            }
        }


        // Row tap: plays the tapped file through the shared player state and opens the player
        // screen.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                selectedPosition = position;
                try {
                    // listEffect is applied only on Jelly Bean and newer, and any exception from
                    // it is logged so playback still starts.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                        if (view != null)
                            ListActivity.listEffect(view);
                    }


                } catch (Exception e) {
                    e.printStackTrace();
                }

                selectedPath = items.get(selectedPosition).getPath();

                selectedUri = Uri.parse(selectedPath);
                try {
                    // Rebuilds the shared playlist and points currentIndex at the entry whose path
                    // matches the tapped row; if none matches, currentIndex keeps its previous
                    // value.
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
                // Clears the paused flag and the secondary-list flag before playback is requested.
                PlayerState.isPaused = false;
                PlayerState.useSecondaryList = false;
                // A stopped service is started fresh; only an already running instance gets an
                // explicit playCurrentSong call, and failures of that call are ignored.
                if (!MediaUtils.isServiceRunning(
                        SongService.class.getName(), getActivity())) {
                    Intent svc = new Intent(getActivity(), SongService.class);
                    // From Android O, startForegroundService is used because plain startService
                    // can be refused while the app is not in the foreground.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        getActivity().startForegroundService(svc);
                    } else {
                        getActivity().startService(svc);
                    }

                } else {
                    try {
                        SongService.instance.playCurrentSong();
                    } catch (Exception e) {

                    }
                }
                // The player screen opens whether or not the service call above succeeded.
                startActivity(new Intent(getActivity(),
                        AudioPlayerActivity.class));
            }
        });

        return view;
    }

    /**
     * Builds or reuses a row view for position, binds the up button's action dialog to that
     * position, and fills the thumbnail, title and type line from items.
     */
    public View createRowView(final int position,
                              View convertView, ViewGroup parent) {

        View retval = null;
        RowViewHolder holder = null;
        // Recycle existing view if passed as parameter
        if (convertView != null
                && convertView instanceof LinearLayout) {
            // A recycled view is reused only when it carries a holder tag; otherwise a new row is
            // inflated in its place and tagged.
            retval = convertView;


            if (retval.getTag() != null) {
                holder = (RowViewHolder) retval.getTag();
            } else {
                holder = new RowViewHolder();
                inflater = (LayoutInflater) getActivity().getSystemService(
                        Context.LAYOUT_INFLATER_SERVICE);
                retval = inflater.inflate(R.layout.tab_songlist_adapter,
                        parent, false);
                holder.thumbnail = retval.findViewById(R.id.icon);
                holder.nameText = retval
                        .findViewById(R.id.videoname);
                holder.typeText = retval
                        .findViewById(R.id.videostype);
                TextView sizeText = retval
                        .findViewById(R.id.videosize);
                holder.upButton = retval.findViewById(R.id.up);

                // Storing the holder lets the next recycle of this view skip the child lookups.
                retval.setTag(holder);
                System.gc();
            }

        } else {
            // No reusable view was passed, so a new row is inflated and its children are looked
            // up.
            holder = new RowViewHolder();
            inflater = (LayoutInflater) getActivity().getSystemService(
                    Context.LAYOUT_INFLATER_SERVICE);
            retval = inflater.inflate(R.layout.tab_songlist_adapter,
                    parent, false);
            holder.thumbnail = retval.findViewById(R.id.icon);
            holder.nameText = retval.findViewById(R.id.videoname);
            holder.typeText = retval.findViewById(R.id.videostype);
            TextView sizeText = retval.findViewById(R.id.videosize);
            holder.upButton = retval.findViewById(R.id.up);


        }
        // The listener is replaced on every bind so the captured position matches the row this
        // recycled view currently shows.
        holder.upButton.setOnClickListener(new View.OnClickListener() {

            public void onClick(View view) {
                // Records the row first, because every dialog action below reads selectedPosition,
                // selectedPath and selectedUri rather than position.
                selectedPosition = position;
                try {

                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                        if (view != null)
                            ListActivity.listEffect(view);
                    }


                } catch (Exception e) {
                    e.printStackTrace();
                }

                selectedPath = items.get(selectedPosition).getPath();

                selectedUri = Uri.parse(selectedPath);
                try {
                    // Builds the action dialog; any exception while building it is logged and no
                    // dialog appears.
                    final Dialog dialog = new Dialog(getActivity(),
                            R.style.CustomStyle);
                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    dialog.setContentView(R.layout.trimfile_custome_dialog);
                    LinearLayout shareLayout = dialog
                            .findViewById(R.id.trim_dialog_share);
                    LinearLayout userLayout = dialog
                            .findViewById(R.id.trim_dialog_useas);
                    LinearLayout deleteLayout = dialog
                            .findViewById(R.id.trim_dialog_delete);
                    LinearLayout playAllLayout = dialog
                            .findViewById(R.id.trim_dialog_playall);
                    LinearLayout deleteAllLayout = dialog
                            .findViewById(R.id.trim_dialog_deleteall);
                    LinearLayout contactlayout = dialog.findViewById(R.id.trim_dialog_contact);
                    TextView title = dialog
                            .findViewById(R.id.list_dialog_title);
                    // Falls back to a fixed title if the item's title cannot be read.
                    try {

                        title.setText(items.get(selectedPosition).getTitle());

                    } catch (Exception e) {
                        title.setText("Unknown Titte");
                    }

                    // Opens the contact picker with request code 22, which onActivityResult
                    // matches to assign this file to the picked contact.
                    contactlayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Intent contactIntent = new Intent(
                                    Intent.ACTION_PICK,
                                    ContactsContract.Contacts.CONTENT_URI);
                            startActivityForResult(contactIntent, 22);
                            dialog.dismiss();
                        }
                    });
                    // Same playback start as a row tap, triggered from the dialog instead.
                    playAllLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if (dialog != null) {
                                dialog.dismiss();
                            }
                            PlayerState.playlist = MediaUtils.loadEditorSongs(getActivity());
                            for (int i = 0; i < PlayerState.playlist.size(); i++) {
                                if (selectedPath.equals(PlayerState.playlist.get(i).getPath().toString())) {
                                    PlayerState.currentIndex = i;
                                    break;
                                }
                            }
                            PlayerState.isPaused = false;
                            PlayerState.useSecondaryList = false;
                            if (!MediaUtils
                                    .isServiceRunning(
                                            SongService.class
                                                    .getName(),
                                            getActivity())) {
                                Intent svc = new Intent(getActivity(), SongService.class);
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                    getActivity().startForegroundService(svc);
                                } else {
                                    getActivity().startService(svc);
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

                    shareLayout.setOnClickListener(new View.OnClickListener() {

                        public void onClick(View v) {
                            if (dialog != null) {
                                dialog.dismiss();
                            }

                            Uri uri;
                            // selectedUri holds a plain path, so its string form names the file
                            // directly.
                            File uriPath = new File(
                                    selectedUri.toString());

                            Intent shareIntent = new Intent(
                                    Intent.ACTION_SEND).setType("audio/*");

                            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                                uri = Uri.fromFile(uriPath);
                            } else {
                                uri = FileProvider.getUriForFile(getContext(),
                                        "com.dorsalia.audioeditor.provider",
                                        uriPath);
                                shareIntent
                                        .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                            }

                            shareIntent.putExtra(android.content.Intent.EXTRA_STREAM, uri);
                            startActivity(Intent.createChooser(shareIntent,
                                    getString(R.string.share_to_text)));

                        }
                    });

                    // Replaces the action dialog with a second dialog offering three tone uses for
                    // selectedPath.
                    userLayout.setOnClickListener(new View.OnClickListener() {

                        public void onClick(View v) {
                            dialog.dismiss();

                            final Dialog useasdialog = new Dialog(
                                    getActivity(),
                                    R.style.CustomStyle);
                            useasdialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                            useasdialog.setContentView(R.layout.useas_dialog);


                            LinearLayout ringtoneLayout = useasdialog
                                    .findViewById(R.id.useas_ringtone);
                            LinearLayout notificationLayout = useasdialog
                                    .findViewById(R.id.useas_notification);
                            LinearLayout alarmLayout = useasdialog
                                    .findViewById(R.id.useas_alarmtone);


                            alarmLayout
                                    .setOnClickListener(new View.OnClickListener() {
                                        public void onClick(View v) {
                                            useasdialog.dismiss();
                                            // Each option passes a different type argument to
                                            // RingtoneHelper.setAsTone; the toast appears only
                                            // when that call returns true.
                                            if (RingtoneHelper
                                                    .setAsTone(selectedPath, 1,
                                                            getActivity()))
                                                Toast.makeText(getActivity(),
                                                        R.string.alarmtone_set_text,
                                                        Toast.LENGTH_SHORT).show();

                                        }
                                    });
                            ringtoneLayout.setOnClickListener(new View.OnClickListener() {
                                public void onClick(View v) {
                                    // Only this option catches exceptions from setAsTone.
                                    try {
                                        useasdialog.dismiss();
                                        if (RingtoneHelper.setAsTone(selectedPath, 3,
                                                getActivity()))
                                            Toast.makeText(getActivity(),
                                                    R.string.ringtone_set_text,
                                                    Toast.LENGTH_SHORT).show();
                                    } catch (Exception e) {

                                    }

                                }
                            });

                            notificationLayout.setOnClickListener(new View.OnClickListener() {
                                public void onClick(View v) {
                                    useasdialog.dismiss();
                                    if (RingtoneHelper.setAsTone(selectedPath,
                                            2, getActivity()))
                                        Toast.makeText(getActivity(),
                                                R.string.notification_tone_set_text,
                                                Toast.LENGTH_SHORT).show();
                                }
                            });

                            useasdialog.show();

                        }
                    });

                    // Opens a confirmation dialog for deleting every file in the list.
                    deleteAllLayout.setOnClickListener(new View.OnClickListener() {

                        public void onClick(View v) {
                            dialog.dismiss();
                            final Dialog deletedialog = new Dialog(
                                    getActivity(),
                                    R.style.CustomStyle);
                            deletedialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                            deletedialog.setContentView(R.layout.fragment_delete_alert);
                            Button confirmOk = (Button) deletedialog
                                    .findViewById(R.id.cf_ok);
                            Button confirmCancel = (Button) deletedialog
                                    .findViewById(R.id.cf_cancel);
                            TextView message = (TextView) deletedialog
                                    .findViewById(R.id.delete_msg);
                            message.setText(R.string.delete_all_file_text);

                            confirmOk.setOnClickListener(new View.OnClickListener() {
                                public void onClick(View v) {
                                    try {
                                        // Ad rows have no file, so only song rows are deleted; the
                                        // size is read once, and nothing is removed from items
                                        // inside this loop.
                                        for (int i = 0, y = items.size(); i < y; i++) {
                                            if (!items.get(i).isAd()) {
                                                deleteFile(items.get(i).getPath().toString());
                                            }
                                        }

                                        // Clearing also drops the ad rows.
                                        items.clear();
                                        adapter.notifyDataSetChanged();
                                        deletedialog.dismiss();

                                        try {
                                            // Reloads the shared playlist; if it is now empty, the
                                            // main screen switches to its empty layout, the
                                            // playback service is stopped and any open player
                                            // activities are finished.
                                            PlayerState.playlist = MediaUtils.loadEditorSongs(getContext());
                                            if (PlayerState.playlist.size() == 0) {
                                                MainActivity.playerLayout.setVisibility(View.GONE);
                                                MainActivity.emptyLayout.setVisibility(View.VISIBLE);
                                                Intent svc = new Intent(getActivity(), SongService.class);
                                                getActivity()
                                                        .stopService(svc);
                                                if(AudioPlayerActivity.instance != null){
                                                    AudioPlayerActivity.instance.finish();
                                                }
                                                if(AudioplayerList.activeInstance!=null){
                                                    AudioplayerList.activeInstance.finish();
                                                }
                                            }
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                    // Refreshes the list even when the block above threw part-way.
                                    adapter.notifyDataSetChanged();
                                }
                            });

                            confirmCancel
                                    .setOnClickListener(new View.OnClickListener() {
                                        public void onClick(View v) {
                                            deletedialog.dismiss();
                                        }
                                    });

                            deletedialog.show();


                        }
                    });
                    // Opens a confirmation dialog for the single selected file.
                    deleteLayout.setOnClickListener(new View.OnClickListener() {

                        public void onClick(View v) {
                            dialog.dismiss();
                            final Dialog deletedialog = new Dialog(
                                    getActivity(),
                                    R.style.CustomStyle);
                            deletedialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                            deletedialog.setContentView(R.layout.fragment_delete_alert);
                            Button confirmOk = (Button) deletedialog
                                    .findViewById(R.id.cf_ok);
                            Button confirmCancel = (Button) deletedialog
                                    .findViewById(R.id.cf_cancel);
                            // Setting Listeners
                            confirmOk.setOnClickListener(new View.OnClickListener() {
                                public void onClick(View v) {
                                    // The file is deleted before the row is removed, since its
                                    // path is read from items.get(selectedPosition).
                                    deleteFile(items.get(
                                            selectedPosition).getPath()
                                            .toString());

                                    deletedialog.dismiss();
                                    try {
                                        PlayerState.playlist = MediaUtils.loadEditorSongs(getContext());
                                        if (PlayerState.playlist.size() == 0) {
                                            MainActivity.playerLayout.setVisibility(View.GONE);
                                            MainActivity.emptyLayout.setVisibility(View.VISIBLE);
                                            Intent svc = new Intent(getActivity(), SongService.class);
                                            getActivity()
                                                    .stopService(svc);
                                            if(AudioPlayerActivity.instance != null){
                                                AudioPlayerActivity.instance.finish();
                                            }
                                            if(AudioplayerList.activeInstance!=null){
                                                AudioplayerList.activeInstance.finish();
                                            }
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                    // Removing the row last keeps selectedPosition pointing at the
                                    // same item for the lookup above.
                                    items.remove(selectedPosition);

                                    adapter.notifyDataSetChanged();
                                }
                            });

                            confirmCancel
                                    .setOnClickListener(new View.OnClickListener() {
                                        public void onClick(View v) {
                                            deletedialog.dismiss();
                                        }
                                    });
                            deletedialog.show();


                        }
                    });
                    dialog.show();
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        });

        // Stored in a field and read for the rest of this bind.
        currentItem = items.get(position);


        try {
            // Loads album art by the item's album id, resized to 100x100 with a placeholder while
            // loading; any exception thrown while building the request falls back to the default
            // song icon.
            RequestCreator requestCreator = Picasso.with(getContext()).load(MediaUtils.getAlbumArtUri(getContext(), Long.valueOf(currentItem.getAlbumId())));
            requestCreator.resize(100, 100);
            requestCreator.placeholder(R.drawable.list_song);
            requestCreator.into(holder.thumbnail);
        } catch (Exception e) {
            e.printStackTrace();
            holder.thumbnail.setImageResource(R.drawable.list_song);
        }
        holder.nameText.setText(currentItem.getTitle());
        // Takes the text after the last dot of the trimmed path: "/music/a.mp3" gives "mp3"; with
        // no dot, lastIndexOf returns -1, the start becomes 0, and the whole path is shown.
        fileExtension = currentItem.getPath().trim().substring(currentItem.getPath().trim().lastIndexOf(".") + 1, currentItem.getPath().trim().length());
        // Joins a fixed label, the duration text from servicestart.formatDuration and the
        // extension, separated by spaced bars.
        holder.typeText.setText("Video To Audio" + "  |  " + servicestart.formatDuration(currentItem.getDuration()) + "  |  " + fileExtension);
        holder.position = position;
        return retval;


    }

    private AudioItem currentItem;

    /**
     * Must be called after listView is found and items is assigned; it creates a new adapter over
     * the current items list and attaches it.
     */
    public void setupAdapter() {

        // The layout id passed here is not used for inflation because getView() is overridden. Song
        // rows go through createRowView(); an ad row, which the ad network can't fill here, is an
        // empty view.
        adapter = new ArrayAdapter<AudioItem>(getActivity(), R.layout.tab_songlist_adapter, items) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // addItems sets viewMode before placing any ad, so ad rows reach this check with
                // it not -1.
                if (items.get(position).isAd() && viewMode != -1) {
                    return new View(getActivity());
                } else {
                    return createRowView(position, convertView, parent);
                }
            }
        };
        listView.setAdapter(adapter);
    }


    /**
     * Handles only the contact-pick result: data.getData() is the picked contact and selectedUri's
     * string is the file path from the last menu opened; failures are ignored.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 22 && resultCode == getActivity().RESULT_OK) {

            try {
                boolean flag = RingtoneHelper.assignToContact(selectedUri
                        .toString(), getActivity(), data.getData());
                if (flag)
                    Toast.makeText(getActivity(),
                            R.string.ringtone_assing_text,
                            Toast.LENGTH_SHORT).show();
            } catch (Exception e) {
            }
        }
    }


    @Override
    public void onStart() {
        super.onStart();

    }

    /**
     * Resume, pause and destroy are reported to PromoManager by event name.
     */
    @Override
    public void onResume() {
        super.onResume();
        PromoManager.onUnusedEvent("onresume", getActivity());
    }

    @Override
    public void onPause() {
        super.onPause();
        PromoManager.onUnusedEvent("onpause", getActivity());
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        PromoManager.onUnusedEvent("ondestroy", getActivity());
    }


    /**
     * Deletes the file from disk and the MediaStore row whose DATA column equals the same string,
     * so filePath must match the path stored there exactly.
     */
    public void deleteFile(String filePath) {
        File file = new File(filePath);
        file.delete();
        getActivity().getContentResolver()
                .delete(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                        MediaStore.MediaColumns.DATA + "=?",
                        new String[]{filePath});
        Toast.makeText(getActivity(), "Delete Suceesfully", Toast.LENGTH_SHORT).show();
    }


    /**
     * Draws 3, 4 or 5 with equal odds, redrawing while the draw exceeds items.size(); it needs at
     * least three items, and onCreateView calls it only with five or more, so the first draw
     * always passes.
     */
    public int pickRandomCount() {
        int count = 0;
        do {
            count = new Random().nextInt(3) + 3;
        } while (items.size() < count);

        return count;
    }

    /**
     * Both overloads are synchronized on this fragment, so they cannot run their edits to items at
     * the same time.
     */
    public synchronized void addItems(AdManager.FacebookAd facebookAd, int pageNo) {
        // Marks ads as present so getView renders ad rows as empty views.
        viewMode = 1;

        // Strips ad rows left by an earlier call before new ones are placed.
        for (int i = 0; i < items.size(); i++) {
            AudioItem thisItem = items.get(i);
            if (thisItem.isAd())
                items.remove(i);
        }

        // end limits placement to 18 rows per page, so pageNo 2 gives 36; pageNo 0 covers the
        // whole list.
        int end = 0;
        if (pageNo != 0) {
            for (int i = 0; i < pageNo; i++)
                end += 18;
        } else {
            end = items.size();
        }

        // Place an ad near every 20th row, alternating its side of the offset
        for (int i = 0; i < items.size() && i < end; i += 20) {
            try {
                // With insertOffset 3 and 25 songs: at i=0 the counter is even, so an ad goes at
                // index 3; at i=20 the counter and offset are both odd, so it goes at 22, one row
                // before the offset. An even offset places it one row after instead, and only when
                // that index lies inside the list.
                if (insertOffset + i <= items.size()) {
                    if (insertCounter % 2 == 0) {
                        insertCounter++;
                        items.add(insertOffset + i, new AudioItem(facebookAd, true));
                    } else {

                        insertCounter++;
                        if (insertOffset % 2 != 0)
                            items.add(insertOffset + i - 1, new AudioItem(facebookAd, true));
                        else {

                            if (insertOffset + i + 1 < items.size())
                                items.add(insertOffset + i + 1, new AudioItem(facebookAd, true));
                        }
                    }
                }
            } catch (Exception e) {
            }
        }
    }

    /**
     * Same placement as the other overload, for the other ad type, but setting viewMode to 0.
     */
    public synchronized void addItems(AdManager.GoogleAd googleAd, int pageNo) {
        viewMode = 0;
        for (int i = 0; i < items.size(); i++) {
            AudioItem thisItem = items.get(i);
            if (thisItem.isAd())
                items.remove(i);
        }

        int end = 0;
        if (pageNo != 0) {
            for (int i = 0; i < pageNo; i++)
                end += 18;
        } else {
            end = items.size();
        }


        // insertCounter is shared with the other overload, so the alternation carries on across
        // both ad types.
        for (int i = 0; i < items.size() && i < end; i += 20) {
            try {
                if (insertOffset + i <= items.size()) {
                    if (insertCounter % 2 == 0) {
                        insertCounter++;
                        items.add(insertOffset + i, new AudioItem(googleAd, true));
                    } else {

                        insertCounter++;
                        if (insertOffset % 2 != 0)
                            items.add(insertOffset + i - 1, new AudioItem(googleAd, true));
                        else {

                            if (insertOffset + i + 1 < items.size())
                                items.add(insertOffset + i + 1, new AudioItem(googleAd, true));
                        }
                    }
                }
            } catch (Exception e) {
            }
        }
    }

}
