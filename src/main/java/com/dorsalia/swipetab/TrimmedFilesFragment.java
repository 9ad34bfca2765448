/*
 * Shows the audio files that AudioItem.loadItems returns for "Mix" in a list, and may place native
 * ad rows into that same list. Each song can be played, shared, deleted or set as a tone.
 * onCreateView loads the list, picks the ad offset, builds the adapter and only then asks
 * AdManager for an ad, so any ad rows go into the list the adapter already wraps. A row tap and
 * the dialog's play-all option both rebuild PlayerState's playlist, point its index at the chosen
 * path, and then start or reuse SongService before opening the player screen. The row dialogs
 * share selectedPosition, selectedPath and currentUri, which each tap sets before any option reads
 * them.
 */
package com.dorsalia.swipetab;

import android.app.Activity;
import android.app.Dialog;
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
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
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

public class TrimmedFilesFragment extends Fragment {


    /**
     * Found in onCreateView, and must be set before setupAdapter runs, since setupAdapter calls
     * setAdapter on it.
     */
    public ListView listView;




    /**
     * Index into items of the row last tapped or whose button was pressed. The dialog options and
     * delete confirmations read it later, so each tap sets it before opening them.
     */
    public int selectedPosition;
    /**
     * Path of that item. currentUri is parsed from it, and the share option turns currentUri back
     * into a File, so both carry the same path text.
     */
    public String selectedPath;


    /**
     * Built by setupAdapter over items. The delete actions call notifyDataSetChanged on it after
     * changing the list.
     */
    ArrayAdapter<AudioItem> adapter;

    private LayoutInflater inflater;


    private String fileExtension;

    /**
     * Kept as a field because onActivityResult reads it when the contact picker returns, so it
     * still names the file chosen before the picker opened.
     */
    Uri currentUri;
    /**
     * Raw result of AudioItem.loadItems. items is pointed at this same list in onCreateView.
     */
    ArrayList<AudioItem> loadedItems;

    private AudioItem currentItem;

    /**
     * Index where an ad lands within each 20-row block. It stays 2 unless onCreateView finds at
     * least five items, in which case it draws 3, 4 or 5.
     */
    private int insertOffset = 2;

    /**
     * Counts ad insertions across calls to addItems. Its parity picks between the plain offset and
     * a neighbouring slot, so successive placements alternate.
     */
    int insertCounter = 0;

    /**
     * Stays -1 until an ad is placed. addItems sets it to 1 for a Facebook ad and 0 for a Google
     * ad, and the adapter swaps ad rows for empty views only once it is no longer -1.
     */
    public int viewMode = -1;

    public List<AudioItem> items = new ArrayList<>();


    /**
     * Builds or recycles a song row for position and binds it to items. A recycled view is reused
     * only when it is a LinearLayout with a RowViewHolder tag; anything else gets a fresh layout.
     * The row's button opens the per-file options dialog, and the row shows album art, title,
     * duration and extension.
     */
    public View createRowView(final int position, View convertView, ViewGroup parent) {

        RowViewHolder holder = null;
        View view = convertView;

        // A null or non-LinearLayout convertView, such as the bare View the adapter returns for ad
        // rows, cannot be reused, so a new row layout is inflated.
        if (convertView == null || !(convertView instanceof LinearLayout)) {

            holder = new RowViewHolder();
            inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = inflater.inflate(R.layout.tab_songlist_adapter, parent, false);


            holder.thumbnail = view.findViewById(R.id.icon);
            holder.nameText = view.findViewById(R.id.videoname);
            holder.typeText = view.findViewById(R.id.videostype);
            TextView sizeText = view.findViewById(R.id.videosize);
            holder.upButton = view.findViewById(R.id.up);


        } else {

            // A LinearLayout without a holder tag is inflated afresh and tagged, so the next
            // recycle of this view takes the tagged path.
            if (convertView.getTag() != null) {
                holder = (RowViewHolder) convertView.getTag();

            } else {
                holder = new RowViewHolder();
                inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                view = inflater.inflate(R.layout.tab_songlist_adapter, parent, false);


                holder.thumbnail = view.findViewById(R.id.icon);
                holder.nameText = view.findViewById(R.id.videoname);
                holder.typeText = view.findViewById(R.id.videostype);
                TextView sizeText = view.findViewById(R.id.videosize);
                holder.upButton = view.findViewById(R.id.up);
                view.setTag(holder);
                System.gc();


            }
        }

        // The listener is set on every bind so that a recycled button acts on the row's current
        // position, not the one it was first built for.
        holder.upButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selectedPosition = position;
                try {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                        if (view != null) {
                            ListActivity.listEffect(view);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Path and URI are captured now, so every dialog option below, and the later
                // contact result, work on this row's file.
                selectedPath = items.get(selectedPosition).getPath();
                currentUri = Uri.parse(selectedPath);
                try {


                    // A new options dialog is built on each button press. Six option rows each get
                    // a listener below.
                    final Dialog dialog = new Dialog(getActivity(), R.style.CustomStyle);
                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    dialog.setContentView(R.layout.trimfile_custome_dialog);

                    final LinearLayout sharelayout = dialog.findViewById(R.id.trim_dialog_share);
                    final LinearLayout useaslayout = dialog.findViewById(R.id.trim_dialog_useas);
                    final LinearLayout deletelayout = dialog.findViewById(R.id.trim_dialog_delete);
                    final LinearLayout playalllayout = dialog.findViewById(R.id.trim_dialog_playall);
                    final LinearLayout deletealllayout = dialog.findViewById(R.id.trim_dialog_deleteall);
                    final LinearLayout contactlayout = dialog.findViewById(R.id.trim_dialog_contact);
                    TextView titleText = dialog.findViewById(R.id.list_dialog_title);
                    // If reading the title fails, the dialog still opens, with a fixed fallback
                    // title.
                    try {
                        titleText.setText(items.get(selectedPosition).getTitle());
                    } catch (Exception e) {
                        titleText.setText("Unknown Titte");
                    }


                    // Starts the contact picker with request code 22. onActivityResult matches
                    // that code and assigns currentUri's file to the picked contact.
                    contactlayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            Intent pickIntent = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
                            startActivityForResult(pickIntent, 22);
                            dialog.dismiss();
                        }
                    });
                    playalllayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            if (dialog != null) {

                                dialog.dismiss();
                            }
                            try {
                                // If no playlist entry matches selectedPath,
                                // PlayerState.currentIndex keeps its previous value.
                                PlayerState.playlist = MediaUtils.loadEditorSongs(getActivity());
                                for (int k = 0; k < PlayerState.playlist.size(); k++) {
                                    if (selectedPath.equals(PlayerState.playlist.get(k).getPath().toString())) {
                                        PlayerState.currentIndex = k;
                                        break;
                                    }
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            // Clearing both flags makes the service play unpaused from the main
                            // playlist just loaded.
                            PlayerState.isPaused = false;
                            PlayerState.useSecondaryList = false;

                            // A stopped service is started, as a foreground service from Android O
                            // on as the platform requires. Otherwise the running instance is told
                            // to play the newly set current song.
                            if (!MediaUtils.isServiceRunning(SongService.class.getName(), getActivity())) {
                                Intent intent = new Intent(getActivity(), SongService.class);
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                    getActivity().startForegroundService(intent);
                                } else {
                                    getActivity().startService(intent);
                                }


                            } else {
                                try {
                                    SongService.instance.playCurrentSong();

                                } catch (Exception e) {
                                }
                            }
                            startActivity(new Intent(
                                    getActivity(), com.dorsalia.audioplayer.AudioPlayerActivity.class));

                        }
                    });
                    sharelayout.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View view) {

                            Uri uri;
                            if (dialog != null) {
                                dialog.dismiss();
                            }

                            // currentUri came from Uri.parse on a plain path, so its string form
                            // is that path again.
                            File mfile = new File(currentUri.toString());

                            Intent shareIntent = new Intent(Intent.ACTION_SEND).setType("audio/*");

                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {

                                // The authority string must match a FileProvider declared under
                                // the same authority, or getUriForFile throws.
                                uri = FileProvider.getUriForFile(getContext(), "com.dorsalia.audioeditor.provider", mfile);
                                shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

                            } else {
                                uri = Uri.fromFile(mfile);
                            }

                            shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
                            startActivity(Intent.createChooser(shareIntent, getString(R.string.share_to_text)));
                        }
                    });
                    // Closes the options dialog and opens a second one. The inner dialog variable
                    // shadows the outer one, so each tone option below dismisses only the tone
                    // dialog.
                    useaslayout.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View view) {

                            dialog.dismiss();

                            final Dialog dialog = new Dialog(getActivity(), R.style.CustomStyle);
                            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                            dialog.setContentView(R.layout.useas_dialog);

                            LinearLayout useasringtonelayout = dialog.findViewById(R.id.useas_ringtone);
                            LinearLayout useasnotificationlayout = dialog.findViewById(R.id.useas_notification);
                            LinearLayout useasalarmlayout = dialog.findViewById(R.id.useas_alarmtone);

                            useasalarmlayout.setOnClickListener(new View.OnClickListener() {

                                @Override
                                public void onClick(View v) {
                                    dialog.dismiss();
                                    // RingtoneHelper.setAsTone takes a type code: 1 here for
                                    // alarm, 3 for ringtone and 2 for notification. A toast
                                    // appears only when it returns true.
                                    if (RingtoneHelper.setAsTone(selectedPath, 1, getActivity())) {
                                        Toast.makeText(getActivity(), R.string.alarmtone_set_text, Toast.LENGTH_SHORT).show();
                                    }
                                }
                            });


                            useasringtonelayout.setOnClickListener(new View.OnClickListener() {
                                public void onClick(View view) {
                                    try {
                                        dialog.dismiss();
                                        if (RingtoneHelper.setAsTone(selectedPath, 3, getActivity())) {
                                            Toast.makeText(getActivity(), R.string.ringtone_set_text, Toast.LENGTH_SHORT).show();
                                        }
                                    } catch (Exception e) {
                                    }
                                }
                            });
                            useasnotificationlayout.setOnClickListener(new View.OnClickListener() {

                                @Override
                                public void onClick(View v) {
                                    dialog.dismiss();
                                    if (RingtoneHelper.setAsTone(selectedPath, 2, getActivity())) {
                                        Toast.makeText(getActivity(), R.string.notification_tone_set_text, Toast.LENGTH_SHORT).show();
                                    }
                                }
                            });

                            dialog.show();
                        }

                    });

                    // Replaces the options dialog with a confirmation dialog; nothing is deleted
                    // unless its OK button is pressed.
                    deletealllayout.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                            final Dialog dialog = new Dialog(getActivity(), R.style.CustomStyle);
                            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                            dialog.setContentView(R.layout.fragment_delete_alert);
                            Button cf_ok = dialog.findViewById(R.id.cf_ok);
                            Button cf_cancel = dialog.findViewById(R.id.cf_cancel);
                            TextView message = dialog.findViewById(R.id.delete_msg);
                            message.setText(R.string.delete_all_file_text);

                            cf_ok.setOnClickListener(new View.OnClickListener() {

                                @Override
                                public void onClick(View v) {
                                    try {
                                        // Ad rows have no file of their own, so only song rows go
                                        // to deleteFile. The whole list is then emptied in one
                                        // step.
                                        int size = items.size();
                                        for (int m = 0; m < size; m++)
                                            if (!items.get(m).isAd()) {
                                                deleteFile(items.get(m).getPath().toString());
                                            }
                                        items.clear();
                                        adapter.notifyDataSetChanged();
                                        dialog.dismiss();
                                        try {
                                            // The playlist is reloaded after deleting. If it is
                                            // empty, the player bar is hidden, the empty layout
                                            // shown, SongService stopped and any open player
                                            // screens finished.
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
                                    adapter.notifyDataSetChanged();


                                }
                            });

                            cf_cancel.setOnClickListener(new View.OnClickListener() {

                                @Override
                                public void onClick(View v) {
                                    dialog.dismiss();

                                }
                            });
                            dialog.show();


                        }
                    });
                    deletelayout.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View view) {

                            dialog.dismiss();
                            final Dialog dialog = new Dialog(getActivity(), R.style.CustomStyle);
                            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                            dialog.setContentView(R.layout.fragment_delete_alert);
                            Button cf_cancel = dialog.findViewById(R.id.cf_cancel);
                            Button cf_ok = dialog.findViewById(R.id.cf_ok);

                            // Confirms deletion of the single file at selectedPosition.
                            cf_ok.setOnClickListener(new View.OnClickListener() {

                                public void onClick(View v) {


                                    // The file is deleted first, then the playlist reloaded, and
                                    // only then is the row removed from items, so selectedPosition
                                    // still names the deleted row when it is read here.
                                    deleteFile(items.get(selectedPosition).getPath().toString());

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

                                    // Removal is by index, so every later row moves up one
                                    // position.
                                    items.remove(selectedPosition);

                                    adapter.notifyDataSetChanged();


                                }
                            });


                            cf_cancel.setOnClickListener(new View.OnClickListener() {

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


        // currentItem is a field, but it only serves this bind and is overwritten on each call.
        currentItem = items.get(position);


        try {
            // Album art comes from the item's album id. Long.valueOf throws on a non-numeric id,
            // and that case, like any other failure setting up the load, falls to the catch and
            // shows the default icon.
            RequestCreator imageRequest = Picasso.with(getContext()).load(MediaUtils.getAlbumArtUri(getContext(), Long.valueOf(currentItem.getAlbumId())));
            imageRequest.resize(100, 100);
            imageRequest.placeholder(R.drawable.list_song);
            imageRequest.into(holder.thumbnail);
        } catch (Exception e) {
            e.printStackTrace();
            holder.thumbnail.setImageResource(R.drawable.list_song);

        }

        // set the text for the list item
        holder.nameText.setText(currentItem.getTitle());
        // Takes the text after the last dot of the trimmed path. For example,
        // "/music/Mix/take.mp3" gives "mp3". With no dot, lastIndexOf gives -1, so the whole path
        // is used.
        fileExtension = currentItem.getPath().trim().substring(currentItem.getPath().trim().lastIndexOf(".") + 1, currentItem.getPath().trim().length());
        holder.typeText.setText("AudioMix" + "  |  " + servicestart.formatDuration(currentItem.getDuration()) + "  |  " + fileExtension);

        holder.position = position;
        return view;
    }


    /**
     * Wraps items in an ArrayAdapter whose getView hands song rows to createRowView. It must run
     * after listView is found.
     */
    public void setupAdapter() {
        adapter = new ArrayAdapter<AudioItem>(getActivity(), R.layout.tab_songlist_adapter, items) {

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // While viewMode is still -1, ad rows are not swapped out and go through
                // createRowView like songs.
                if (items.get(position).isAd() && viewMode != -1) {
                    // The ad network's row can't be had here: an empty view holds the ad's place.
                    return new View(getActivity());
                }

                return createRowView(position, convertView, parent);
            }
        };


        listView.setAdapter(adapter);
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == 22 && resultCode == Activity.RESULT_OK) {

            try {
                Uri contactData = data.getData();
                boolean statusFlag = RingtoneHelper.assignToContact(currentUri.toString(), getActivity(), contactData);
                if (statusFlag) {
                    Toast.makeText(getActivity(), R.string.ringtone_assing_text, Toast.LENGTH_SHORT).show();
                }

            } catch (Exception e) {

            }


        }

    }


    @Override
    public View onCreateView(
            final LayoutInflater inflater, final ViewGroup container,
            final Bundle savedInstanceState) {

        final View rootView = inflater.inflate(R.layout.trimed, container, false);


        listView = rootView.findViewById(R.id.trimfile_list);

        try {
            // Loading runs inside try, so a failure leaves the previous list and the default
            // offset in place. items.clear() empties the list object the field held before it is
            // repointed.
            loadedItems = AudioItem.loadItems(getActivity(), "Mix");

            items.clear();

            items = loadedItems;

            // pickRandomCount keeps drawing until its draw fits the list size, so it is only
            // called with five or more items; there, any draw from 3 to 5 fits at once.
            if (items != null && items.size() >= 5) {
                insertOffset = pickRandomCount();
            }

        } catch (Exception e) {

        }
        this.inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // The adapter is created before the ad step, over the same items list that addItems later
        // changes.
        setupAdapter();


        // ads


        PromoManager.incrementFacebookInitAppCount(getActivity(),"facebookMixed");

        // Both counters are bumped on every view creation. The checks below compare them with
        // stored fire counts.
        PromoManager.incrementFacebookAppCounter(getActivity(),"facebookMixed");

        // Ads are considered only when the stored purchase flag parses to false and the device is
        // online.
        if (!PromoManager.parseBoolean(PromoManager.getStoredValue(getActivity(),PromoKeys.purchaseFlag,"InApp"))) {
            if (PromoManager.isInternetAvailable(getActivity())) {

                int fbInitAppCount = PromoManager.parseInt(PromoManager.getStoredValue(getActivity(),PromoKeys.facebookInitAppCount,"facebookMixed"));
                int fbfixedInit = PromoManager.parseInt(PromoManager.getStoredValue(getActivity(),PromoKeys.facebookInitFireCount,"facebookMixed"));

                // Two thresholds must both be passed: the init count must exceed its init fire
                // count, and the app counter must exceed its fire counter.
                if (fbInitAppCount > fbfixedInit) {

                    int fbcount = PromoManager.parseInt(PromoManager.getStoredValue(getActivity(),PromoKeys.facebookAppCounter,"facebookMixed"));
                    int fixedcount = PromoManager.parseInt(PromoManager.getStoredValue(getActivity(),PromoKeys.facebookFireCounter,"facebookMixed"));

                    if (fbcount > fixedcount) {
                        // The stored facebookMixed value acts as an on/off switch for this
                        // screen's ad.
                        boolean facebook = PromoManager.parseBoolean(PromoManager.getStoredValue(getActivity(),PromoKeys.facebookMixed,"facebookMixed"));
                        if (facebook) {

                            // showNativeAd may return null or either ad type. Each type has its
                            // own addItems overload, and each sets viewMode differently.
                            Object object = AdManager.showNativeAd("SCREEN_2", getActivity());

                            if (object != null) {

                                if (object instanceof AdManager.FacebookAd) {
                                    AdManager.FacebookAd fbAd = (AdManager.FacebookAd) object;
                                    addItems(fbAd, 0);
                                } else if (object instanceof AdManager.GoogleAd) {
                                    AdManager.GoogleAd googleAd = (AdManager.GoogleAd) object;
                                    addItems(googleAd, 0);
                                }

                                // The app counter is reset only after an ad object came back. If
                                // none arrived, the counter stays above its threshold and the next
                                // view creation passes this check again.
                                PromoManager.resetFacebookAppCounter(getActivity(),"facebookMixed");

                            }
                        }
                    }
                }
            }
        }


        // A row tap plays that file directly, with the same playlist, flag and service steps as
        // the dialog's play-all option.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {


            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {

                selectedPosition = position;


                try {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                        if (view != null) {
                            ListActivity.listEffect(view);
                        }

                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }


                selectedPath = items.get(selectedPosition).getPath();
                currentUri = Uri.parse(selectedPath);


                try {
                    PlayerState.playlist = MediaUtils.loadEditorSongs(getActivity());

                    // find the selected file in the player's playlist
                    for (int k = 0; k < PlayerState.playlist.size(); k++) {
                        if (selectedPath.equals(PlayerState.playlist.get(k).getPath().toString())) {
                            PlayerState.currentIndex = k;
                            break;
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                PlayerState.isPaused = false;
                PlayerState.useSecondaryList = false;

                if (!MediaUtils.isServiceRunning(SongService.class.getName(), getActivity())) {
                    Intent intent = new Intent(getActivity(), SongService.class);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        getActivity().startForegroundService(intent);
                    } else {
                        getActivity().startService(intent);
                    }
                } else {
                    try {
                        SongService.instance.playCurrentSong();

                    } catch (Exception e) {
                    }
                }
                startActivity(new Intent(
                        getActivity(), com.dorsalia.audioplayer.AudioPlayerActivity.class));

            }
        });


        return rootView;
    }

    /**
     * Fragments need a public no-argument constructor so the system can re-create them.
     */
    public TrimmedFilesFragment() {
        new ArrayList<AudioItem>();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // This and the next two lifecycle callbacks report their event name to
        // PromoManager.onUnusedEvent, along with the hosting activity.
        PromoManager.onUnusedEvent("ondestroy",getActivity());
    }

    @Override
    public void onPause() {
        super.onPause();
        PromoManager.onUnusedEvent("onpause",getActivity());
    }

    @Override
    public void onResume() {
        super.onResume();
        PromoManager.onUnusedEvent("onresume",getActivity());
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
     * Removes the file from storage, then removes the MediaStore audio row whose DATA column
     * equals the same path, so media queries stop listing it. The toast is shown after both calls.
     */
    public void deleteFile(String filePath) {

        File file = new File(filePath);
        file.delete();
        getActivity().getContentResolver().delete(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, MediaStore.MediaColumns.DATA + "=?", new String[]{filePath});
        Toast.makeText(getContext(), "Delete Suceesfully", Toast.LENGTH_SHORT).show();

    }


    /**
     * Returns 3, 4 or 5 with equal chance, drawing again while the draw exceeds items.size(); for
     * example, nextInt(3) returning 1 gives 4. Precondition: items holds at least three entries,
     * or the loop never ends.
     */
    public int pickRandomCount() {

        Random random = new Random();
        int count = 0;

        do {
            count = 3 + random.nextInt(3);

        } while (items.size() < count);

        return count;

    }


    /**
     * Removes earlier ad rows, then places Facebook ad rows near the start of each 20-row block
     * using insertOffset and the alternating insertCounter. The loop rechecks items.size() on
     * every pass, so inserted rows count toward later blocks.
     */
    public synchronized void addItems(AdManager.FacebookAd fbAd, int pageNo) {

        viewMode = 1;

        // Ad rows left by an earlier call are removed first, so each call places a fresh set.
        for (int ind = 0; ind < items.size(); ind++) {
            if (items.get(ind).isAd()) {
                items.remove(ind);
            }
        }


        int add = 0;
        int maxCount = 0;

        if (pageNo != 0) {
            for (int ind = 0; ind < pageNo; ind++) {

                maxCount = maxCount + add + 18;
            }
        } else {
            maxCount = items.size();

        }
        // Places at most one ad per block of 20 rows, starting at index 0. With pageNo 0
        // (the only value passed here) the limit is the list size; with a non-zero count the limit
        // is 18 per count because add stays 0. For example, 2 gives 36, so blocks start at 0 and
        // 20 only.
        for (int index = 0; index < items.size() && index < maxCount; index += 20) {

            try {
                // Example with insertOffset 4, 45 songs and insertCounter 0. Block 0 puts an ad at
                // 4 (now 46 rows). At block 20 the counter is odd and the offset even, and 25 <
                // 46, so the ad goes to 25. At block 40 the counter is even again and 44 ≤ 47, so
                // it goes to 44. Block 60 is past maxCount 45, which was taken before any insert.
                if (insertOffset + index <= items.size()) {
                    if (insertCounter % 2 == 0) {
                        insertCounter += 1;
                        items.add(insertOffset + index, new AudioItem(fbAd, true));
                    } else {
                        insertCounter += 1;
                        // On odd-numbered insertions, an odd offset moves the ad one index earlier
                        // and an even offset one index later. The later slot is skipped when it
                        // would reach the list end, but insertCounter has already advanced either
                        // way.
                        if (insertOffset % 2 != 0) {

                            items.add(insertOffset + index - 1, new AudioItem(fbAd, true));
                        } else {

                            if (insertOffset + index + 1 < items.size()) {

                                items.add(insertOffset + index + 1, new AudioItem(fbAd, true));
                            }

                        }
                    }
                }
            } catch (Exception ex) {


            }

        }

    }


    /**
     * Same placement as the Facebook overload, but sets viewMode to 0 and inserts Google ad rows.
     * Both overloads share insertOffset and insertCounter, so the alternation carries across them.
     */
    public synchronized void addItems(AdManager.GoogleAd googleAd, int pageNo) {

        viewMode = 0;


        for (int ind = 0; ind < items.size(); ind++) {
            if (items.get(ind).isAd()) {
                items.remove(ind);
            }
        }
        int add = 0;
        int maxCount = 0;

        if (pageNo != 0) {
            for (int ind = 0; ind < pageNo; ind++) {

                maxCount = maxCount + add + 18;
            }
        } else {

            maxCount = items.size();
        }
        // maxCount is fixed before any insertion while items.size() grows, so with pageNo 0 blocks
        // start only below the song count measured before ads were added.
        for (int index = 0; index < items.size() && index < maxCount; index += 20) {
            try {
                if (insertOffset + index <= items.size()) {
                    if (insertCounter % 2 == 0) {
                        insertCounter += 1;
                        items.add(insertOffset + index, new AudioItem(googleAd, true));
                    } else {
                        insertCounter += 1;
                        if (insertOffset % 2 != 0) {

                            items.add(insertOffset + index - 1, new AudioItem(googleAd, true));
                        } else {

                            if (insertOffset + index + 1 < items.size()) {

                                items.add(insertOffset + index + 1, new AudioItem(googleAd, true));
                            }

                        }
                    }
                }
            } catch (Exception e) {

            }

        }


    }

}
