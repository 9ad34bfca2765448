/*
 * Shows the user's trimmed audio files in a list and, for each row, offers playback, sharing,
 * setting the file as a tone, assigning it to a contact and deletion. onCreateView loads the items
 * into trimmedSongs and calls setupAdapter, whose ArrayAdapter sends every getView call to
 * getRowView. A row tap or a row's up button first records the item in selectedPosition,
 * selectedPath and selectedUri, and the later handlers read those fields rather than the item
 * itself. Playing replaces PlayerState.playlist with the editor song list, starts or reuses
 * SongService, and opens AudioPlayerActivity. Picking a contact leaves through
 * startActivityForResult with request code 22 and comes back through onActivityResult, which uses
 * selectedUri.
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
import android.view.View.OnClickListener;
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

import app.promo.PromoManager;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import com.dorsalia.audioeditor.ListActivity;
import com.dorsalia.audioeditor.MainActivity;
import com.dorsalia.audioeditor.RingtoneHelper;
import com.dorsalia.audioeditor.AudioItem;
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

/**
 * Fragment hosting the trimmed-file list. Its selected* fields are the shared state that links the
 * click listeners, the nested dialog handlers and onActivityResult, so each action works on
 * whatever item was chosen last.
 */
public class TrimmedFragment extends Fragment {
    /**
     * Item of the row being bound in getRowView. Every getView call overwrites it, so it only
     * means something during that call.
     */
    private AudioItem currentItem;

    /**
     * Set in onCreateView and again whenever getRowView inflates a new row.
     */
    private LayoutInflater inflater;
    /**
     * List view found in onCreateView. setupAdapter attaches the adapter to it, so it must be set
     * before setupAdapter runs.
     */
    public ListView trimList;
    /**
     * File path of the item chosen last. The play, share, use-as and contact actions all read it,
     * and it is also parsed into selectedUri.
     */
    public String selectedPath;
    /**
     * Created in setupAdapter over trimmedSongs. The delete handlers call notifyDataSetChanged on
     * it after changing that list so the rows redraw.
     */
    ArrayAdapter<AudioItem> adapter;

    /**
     * Holds the result of AudioItem.loadItems. After onCreateView, trimmedSongs refers to this
     * same list object.
     */
    ArrayList<AudioItem> trimmedItems = new ArrayList<AudioItem>();
    /**
     * Index into trimmedSongs of the item chosen last. The single-delete handler uses it both to
     * find the file and to remove the entry.
     */
    public int selectedPosition;
    /**
     * Parsed from selectedPath. The share handler turns its string back into a File, and
     * onActivityResult passes its string to assignToContact.
     */
    Uri selectedUri;
    /**
     * Public no-argument constructor, which the platform needs so it can recreate the fragment
     * itself.
     */
    public TrimmedFragment(){

    }
    /**
     * File extension of the row being bound, recomputed in each getRowView call.
     */
    private String fileExtension;

    /**
     * Builds or reuses the view for one row, wires its up button to the action dialog, and fills
     * in the thumbnail, title and type line. It has three cases: a fresh view when no LinearLayout
     * is recycled, the stored holder when a recycled row has a tag, and a fresh view with a tag
     * when a recycled LinearLayout has none.
     */
    public View getRowView(final int position, View convertView, ViewGroup parent) {
        RowViewHolder rowViewHolder;
        View row = convertView;
        // Runs when there is no recycled view or the recycled view is not a LinearLayout. Unlike
        // the third case, this case does not store the holder as the row's tag.
        if (row == null || !(row instanceof LinearLayout)) {
            rowViewHolder = new RowViewHolder();
            inflater = (LayoutInflater) getActivity()
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            row = inflater.inflate(R.layout.tab_songlist_adapter, parent, false);
            rowViewHolder.thumbnail = (ImageView) row
                    .findViewById(R.id.icon);
            rowViewHolder.nameText = (TextView) row
                    .findViewById(R.id.videoname);
            rowViewHolder.typeText = (TextView) row
                    .findViewById(R.id.videostype);
            TextView videoSize = (TextView) row
                    .findViewById(R.id.videosize);
            rowViewHolder.upButton = (ImageView) row.findViewById(R.id.up);
        }
        else if(row.getTag()!=null) {
            rowViewHolder = (RowViewHolder) row.getTag();

        }else{
            rowViewHolder = new RowViewHolder();
                inflater = (LayoutInflater) getActivity()
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                row = inflater.inflate(R.layout.tab_songlist_adapter, parent, false);
                rowViewHolder.thumbnail = (ImageView) row
                        .findViewById(R.id.icon);
                rowViewHolder.nameText = (TextView) row
                        .findViewById(R.id.videoname);
                rowViewHolder.typeText = (TextView) row
                        .findViewById(R.id.videostype);
                TextView videoSize = (TextView) row
                        .findViewById(R.id.videosize);
                rowViewHolder.upButton = (ImageView) row.findViewById(R.id.up);
                row.setTag(rowViewHolder);
                System.gc();

        }




        // Set on every bind because rows are recycled. The listener captures this bind's position,
        // and rebinding the row replaces it with one for the new position.
        rowViewHolder.upButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reads the item from trimmedSongs when the button is clicked, not when the row
                // was bound. Ad entries and null entries open nothing.
                final AudioItem selectedObject = trimmedSongs.get(position);
                if (selectedObject != null) {
                    if(!selectedObject.isAd())
                    {
                        // The selection is recorded before the dialog is built. The nested
                        // handlers read these fields rather than selectedObject, so they work on
                        // the item chosen last.
                        selectedPosition = position;


                        try {
                            // The list effect runs only on Jelly Bean and later. Any exception it
                            // throws is printed, and the dialog still opens.
                            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {

                                if(v!=null){
                                    ListActivity.listEffect(v);

                                }
                            }
                        } catch (Exception e) {

                            e.printStackTrace();
                        }
                        selectedPath = selectedObject.getPath();
                        selectedUri = Uri.parse(selectedPath);

                        try {
                            // One menu dialog per click, with six actions: share, use as, delete,
                            // play all, delete all and assign to contact. Each action dismisses
                            // this dialog.
                            final Dialog dialog = new Dialog(getActivity(), R.style.CustomStyle);
                            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                            dialog.setContentView(R.layout.trimfile_custome_dialog);
                            LinearLayout share_to = (LinearLayout) dialog
                                    .findViewById(R.id.trim_dialog_share);
                            LinearLayout used_as = (LinearLayout) dialog
                                    .findViewById(R.id.trim_dialog_useas);
                            LinearLayout delete = (LinearLayout) dialog
                                    .findViewById(R.id.trim_dialog_delete);
                            LinearLayout playAll = (LinearLayout) dialog
                                    .findViewById(R.id.trim_dialog_playall);
                            LinearLayout delete_all = (LinearLayout) dialog
                                    .findViewById(R.id.trim_dialog_deleteall);
                            LinearLayout contact = (LinearLayout) dialog
                                    .findViewById(R.id.trim_dialog_contact);

                            TextView titleText = (TextView) dialog
                                    .findViewById(R.id.list_dialog_title);

                            // Falls back to fixed text if getTitle throws.
                            try {
                                titleText.setText(selectedObject.getTitle());
                            } catch (Exception e) {
                                titleText.setText("Unknown Titte");
                            }

                            // Opens the system contact picker with request code 22.
                            // onActivityResult matches that code and assigns selectedUri to the
                            // chosen contact. The menu is dismissed whether or not the picker
                            // starts.
                            contact.setOnClickListener(new OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    try {
                                        startActivityForResult(new Intent(
                                                Intent.ACTION_PICK,
                                                ContactsContract.Contacts.CONTENT_URI), 22);
                                        dialog.dismiss();
                                    } catch (Exception e) {
                                        dialog.dismiss();
                                    }

                                }
                            });

                            //////////// Play  Code
                            playAll.setOnClickListener(new OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    if (dialog != null)
                                        dialog.dismiss();

                                    try {

                                        // Replaces the shared playlist with the full editor song
                                        // list. currentIndex becomes the first entry whose path
                                        // equals selectedPath; for example, if the chosen file is
                                        // the third entry, currentIndex becomes 2. If nothing
                                        // matches, currentIndex keeps its old value.
                                        PlayerState.playlist = MediaUtils.loadEditorSongs(getActivity());
                                        for (int i = 0; i < PlayerState.playlist.size(); i++) {
                                            if (selectedPath.equals(PlayerState.playlist.get(i).getPath().toString())) {
                                                PlayerState.currentIndex = i;
                                                break;
                                            }
                                        }
                                    }catch (Exception e){
                                        e.printStackTrace();
                                    }
                                    // Clears the paused flag and switches off the secondary list,
                                    // so playback runs from the playlist just loaded.
                                    PlayerState.isPaused = false;
                                    PlayerState.useSecondaryList = false ;
                                    // A service that is not yet running is started, as a
                                    // foreground service on Android O and later, which is how the
                                    // platform requires background starts there. A running service
                                    // is told to play the current song instead, and any exception
                                    // from that call is ignored.
                                    if(!MediaUtils.isServiceRunning(SongService.class.getName(), getActivity())){
                                        Intent intent = new Intent(getActivity(), SongService.class);
                                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                            getActivity().startForegroundService(intent);
                                        } else {
                                            getActivity().startService(intent);
                                        }

                                    }else{
                                        try {
                                            SongService.instance.playCurrentSong();
                                        }catch(Exception e){}
                                    }
                                    // The player screen opens in both cases.
                                    Intent intent = new Intent(getActivity(), AudioPlayerActivity.class);
                                    startActivity(intent);

                                }
                            });


                            //////////////// share code
                            share_to.setOnClickListener(new OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    if (dialog != null)
                                        dialog.dismiss();

                                    // selectedUri was parsed from a plain path, so its string form
                                    // is that path again and can be used as a File.
                                    File outputFile = new File(selectedUri
                                            .toString());
                                    Intent sendIntent;
                                    sendIntent = new Intent(Intent.ACTION_SEND)
                                            .setType("audio/*");
                                    Uri uri = null ;
                                    if( Build.VERSION.SDK_INT >= Build.VERSION_CODES.N){

                                        uri=FileProvider.getUriForFile(getContext(), "com.dorsalia.audioeditor.provider", outputFile);
                                        sendIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

                                    }else{
                                        uri = Uri.fromFile(outputFile);

                                    }
                                    sendIntent.putExtra(android.content.Intent.EXTRA_STREAM, uri);
                                    startActivity(Intent.createChooser(
                                            sendIntent, getString(R.string.share_to_text)));
                                }
                            });

                            //////////////// use as code
                            used_as.setOnClickListener(new OnClickListener() {
                                @Override
                                public void onClick(View v) {

                                    dialog.dismiss();
                                    // Second dialog with three tone targets. Each one passes a
                                    // fixed code to RingtoneHelper.setAsTone with selectedPath and
                                    // shows its confirmation only when that call returns true.
                                    final Dialog useAsDialog = new Dialog(
                                            getActivity(), R.style.CustomStyle);

                                    useAsDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                                    useAsDialog.setContentView(R.layout.useas_dialog);
                                    LinearLayout ringtone = (LinearLayout) useAsDialog
                                            .findViewById(R.id.useas_ringtone);
                                    LinearLayout notification_Tone = (LinearLayout) useAsDialog
                                            .findViewById(R.id.useas_notification);
                                    LinearLayout alarmTone = (LinearLayout) useAsDialog
                                            .findViewById(R.id.useas_alarmtone);

                                    // Closes the dialog before setting the tone. The toast is
                                    // shown only when setAsTone reports success.
                                    alarmTone
                                            .setOnClickListener(new OnClickListener() {
                                                @Override
                                                public void onClick(View v) {

                                                    useAsDialog.dismiss();

                                                    if (RingtoneHelper.setAsTone(
                                                            selectedPath,
                                                            1,  getActivity())) {

                                                        Toast.makeText(getActivity(), R.string.alarmtone_set_text,Toast.LENGTH_SHORT).show();
                                                    }
                                                }
                                            });

                                    // Same pattern with a different code. Exceptions are caught
                                    // and ignored, so a failure closes the dialog and shows
                                    // nothing.
                                    ringtone
                                            .setOnClickListener(new OnClickListener() {
                                                @Override
                                                public void onClick(View v) {

                                                    try {
                                                        useAsDialog.dismiss();
                                                        if (RingtoneHelper.setAsTone(
                                                                selectedPath,
                                                                3,  getActivity())) {

                                                            Toast.makeText(getActivity(), R.string.ringtone_set_text,Toast.LENGTH_SHORT).show();
                                                        }
                                                    } catch (Exception e) {

                                                    }
                                                }
                                            });

                                    // Same pattern again. Exceptions are printed and no toast is
                                    // shown.
                                    notification_Tone
                                            .setOnClickListener(new OnClickListener() {
                                                @Override
                                                public void onClick(View v) {
                                                    try {
                                                        useAsDialog.dismiss();

                                                        if (RingtoneHelper.setAsTone(
                                                                selectedPath,
                                                                2,
                                                                 getActivity())) {

                                                            Toast.makeText(
                                                                    getActivity(),
                                                                    R.string.notification_tone_set_text,
                                                                    Toast.LENGTH_SHORT).show();
                                                        }
                                                    } catch (Exception e) {
                                                        e.printStackTrace();
                                                    }
                                                }
                                            });
                                    useAsDialog.show();
                                }
                            });

                            ////////////////////////delete all code
                            delete_all
                                    .setOnClickListener(new OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            // The menu closes first, and a confirmation dialog
                                            // decides whether anything is deleted.
                                            dialog.dismiss();

                                            final Dialog deleteAllDialog = new Dialog(
                                                    getActivity(), R.style.CustomStyle);

                                            deleteAllDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                                            deleteAllDialog.setContentView(R.layout.fragment_delete_alert);
                                            Button button_yes = (Button) deleteAllDialog
                                                    .findViewById(R.id.cf_ok);
                                            Button button_no = (Button) deleteAllDialog
                                                    .findViewById(R.id.cf_cancel);
                                            TextView header = (TextView) deleteAllDialog
                                                    .findViewById(R.id.delete_msg);
                                            header.setText(R.string.delete_all_file_text);

                                            button_yes
                                                    .setOnClickListener(new OnClickListener() {
                                                        @Override
                                                        public void onClick(View v) {

                                                            try {

                                                                // The size is read once before the loop, so the loop
                                                                // visits every original entry. Files are deleted for
                                                                // non-ad entries only, but the clear afterwards
                                                                // removes every entry, ad entries included.
                                                                int songFileSize = trimmedSongs.size();
                                                                for(int i=0;i<songFileSize;i++){
                                                                    if(!trimmedSongs.get(i).isAd()){
                                                                        deleteFile(trimmedSongs.get(i).getPath().toString());
                                                                    }
                                                                }
                                                                trimmedSongs.clear();
                                                                adapter.notifyDataSetChanged();
                                                                deleteAllDialog.dismiss();

                                                                    // Reloads the editor songs to see whether any
                                                                    // remain. If none do, the static player bar in
                                                                    // MainActivity is hidden, its empty layout is shown,
                                                                    // the playback service is stopped, and any open
                                                                    // player or player-list screen is closed.
                                                                    PlayerState.playlist = MediaUtils.loadEditorSongs(getContext());
                                                                    if(PlayerState.playlist.size()==0){
                                                                        MainActivity.playerLayout.setVisibility(View.GONE);
                                                                        MainActivity.emptyLayout.setVisibility(View.VISIBLE);
                                                                        getActivity().stopService(new Intent(getActivity(), SongService.class));
                                                                        if(AudioPlayerActivity.instance!=null) {
                                                                            AudioPlayerActivity.instance.finish();
                                                                        }
                                                                        if(AudioplayerList.activeInstance!=null){
                                                                            AudioplayerList.activeInstance.finish();
                                                                        }
                                                                    }

                                                            } catch (Exception e) {
                                                                e.printStackTrace();
                                                            }
                                                            // Runs after the try block, so the list refreshes
                                                            // even when an exception cut the sequence short.
                                                            adapter.notifyDataSetChanged();

                                                        }
                                                    });

                                            button_no
                                                    .setOnClickListener(new OnClickListener() {
                                                        @Override
                                                        public void onClick(View v) {
                                                            deleteAllDialog.dismiss();

                                                        }
                                                    });
                                            deleteAllDialog.show();
                                        }
                                    });

                            ////////////////////////delete code
                            delete
                                    .setOnClickListener(new OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            // Single delete: the menu closes and a confirmation
                                            // dialog opens. Its Yes handler works on
                                            // selectedPosition.
                                            dialog.dismiss();
                                            final Dialog deleteDialog = new Dialog(
                                                    getActivity(), R.style.CustomStyle);
                                            deleteDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                                            deleteDialog.setContentView(R.layout.fragment_delete_alert);
                                            Button button_yes = (Button) deleteDialog.findViewById(R.id.cf_ok);
                                            Button button_no = (Button) deleteDialog.findViewById(R.id.cf_cancel);

                                            button_yes
                                                    .setOnClickListener(new OnClickListener() {
                                                        @Override
                                                        public void onClick(View v) {

                                                            try {
                                                                // Deletes the file of the entry at selectedPosition,
                                                                // the index stored when the row or its button was
                                                                // clicked. It points at the intended item only while
                                                                // the list has not changed since then.
                                                                deleteFile(trimmedSongs.get(selectedPosition).getPath().toString());
                                                                deleteDialog.dismiss();

                                                            } catch (Exception e) {
                                                                e.printStackTrace();
                                                            }

                                                            try {

                                                                // Same check as in delete all: if the reloaded
                                                                // editor list is empty, the service is stopped and
                                                                // the player screens close, but the layouts in
                                                                // MainActivity are not switched.
                                                                PlayerState.playlist = MediaUtils.loadEditorSongs(getContext());
                                                                if(PlayerState.playlist.size()==0){
                                                                    getActivity().stopService(new Intent(getActivity(), SongService.class));
                                                                    if(AudioPlayerActivity.instance!=null) {
                                                                        AudioPlayerActivity.instance.finish();
                                                                    }
                                                                    if(AudioplayerList.activeInstance!=null){
                                                                        AudioplayerList.activeInstance.finish();
                                                                    }
                                                                }
                                                            } catch (Exception e) {
                                                                e.printStackTrace();
                                                            }

                                                            // Runs even if the file deletion above threw. For
                                                            // example, with the list [A, B, C] and
                                                            // selectedPosition 1, B is removed and C moves to
                                                            // index 1.
                                                            trimmedSongs.remove(selectedPosition);
                                                            adapter.notifyDataSetChanged();

                                                        }
                                                    });
                                            // Cancel only closes the confirmation dialog; nothing
                                            // is deleted.
                                            button_no
                                                    .setOnClickListener(new OnClickListener() {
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

                }
            }
        });
        // Item for this row, used by the binding code below.
        currentItem = trimmedSongs.get(position);
        
        try {
            // Loads the album art for the item's album id, scaled to 100x100, showing the default
            // song icon until it loads. If building the request throws, that icon is set directly.
            RequestCreator request = Picasso.with(getContext()).load(MediaUtils.getAlbumArtUri(getContext(), currentItem.getAlbumId()));
            request.resize(100, 100);
            request.placeholder(R.drawable.list_song);
            request.into(rowViewHolder.thumbnail);
        }catch (Exception e){
                e.printStackTrace();
                rowViewHolder.thumbnail.setImageResource(R.drawable.list_song);
        }
        rowViewHolder.nameText.setText(currentItem.getTitle());
        // The extension is the text after the last dot of the trimmed path, so "/music/clip.mp3"
        // gives "mp3". With no dot, lastIndexOf returns -1 and the substring starts at 0, giving
        // the whole path.
        fileExtension = currentItem.getPath().trim()
                .substring(currentItem.getPath().trim().lastIndexOf(".") + 1, currentItem.getPath().trim().length());
        // The second line reads: the fixed label, the duration formatted by
        // servicestart.formatDuration, and the extension, separated by vertical bars.
        rowViewHolder.typeText.setText("AudioTrim"+"  |  "+servicestart.formatDuration(currentItem.getDuration())+"  |  "+fileExtension);

        rowViewHolder.position = position;
        return row;
    }
    /**
     * Backing list for the adapter and for every click and delete handler. onCreateView points it
     * at the loaded list before setupAdapter runs. The adapter keeps the list it was given, so
     * giving this field a new list afterwards would not reach the adapter.
     */
    public List<AudioItem> trimmedSongs = new ArrayList<>();

    /**
     * Wraps trimmedSongs in an ArrayAdapter whose getView is replaced by getRowView, so the layout
     * id passed to the constructor is never inflated by the adapter itself. trimList and
     * trimmedSongs must both be set before this runs.
     */
    public void setupAdapter() {

        adapter = new ArrayAdapter<AudioItem>(getActivity(),R.layout.tab_songlist_adapter,trimmedSongs ) {
            @Override
            public View getView(final int position, View convertView,  ViewGroup parent) {
                return getRowView(position, convertView, parent);
            }
        };
        trimList.setAdapter(adapter);
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {


        View view = inflater.inflate(R.layout.trimed,container, false);

        trimList =(ListView)view.findViewById(R.id.trimfile_list);

        try{
            // Loads the items filed under the "Trimmed" category.
            trimmedItems = AudioItem.loadItems(getActivity(), "Trimmed");

            // Empties the current list before the field is pointed at the loaded one. From then
            // on, trimmedItems and trimmedSongs name the same list object.
            trimmedSongs.clear();

            trimmedSongs = trimmedItems;

            // The null check guards the size test. randomIndex is called only when there are at
            // least five items.
            if(trimmedSongs!=null){
                if(trimmedSongs.size()>=5){
                    randomIndex();
                }
            }

        }catch (Exception e){

        }
        // Stores an inflater taken from the activity for later row inflation.
        this.inflater = (LayoutInflater) getActivity()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);


        // Runs after loading, so the adapter wraps the list just assigned to trimmedSongs.
        setupAdapter();



        // Each time the view is created, two PromoManager counters are bumped under the same key.
        PromoManager.incrementFacebookInitAppCount(getActivity(), "facebookTrimmed");
        PromoManager.incrementFacebookAppCounter(getActivity(), "facebookTrimmed");


        // A row tap plays the item straight away, following the same selection and playback steps
        // as the dialog's play action without showing the dialog. Ad entries are ignored.
        trimList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                final AudioItem selectedObject = trimmedSongs.get(position);
                if (selectedObject != null) {
                    if(!selectedObject.isAd())
                    {
                        selectedPosition = position;


                        try {
                            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {

                                if(view!=null){
                                    ListActivity.listEffect(view);

                                }
                            }
                        } catch (Exception e) {

                            e.printStackTrace();
                        }
                        selectedPath = selectedObject.getPath();
                        selectedUri = Uri.parse(selectedPath);

                        try {
                            // Shared playlist and currentIndex are set exactly as in the dialog's
                            // play handler: first matching path wins, and the old index is kept if
                            // nothing matches.
                            PlayerState.playlist = MediaUtils.loadEditorSongs(getActivity());
                            for (int i = 0; i < PlayerState.playlist.size(); i++) {
                                if (selectedPath.equals(PlayerState.playlist.get(i).getPath().toString())) {
                                    PlayerState.currentIndex = i;
                                    break;
                                }
                            }
                        }catch (Exception e){
                            e.printStackTrace();
                        }
                        PlayerState.isPaused = false;
                        PlayerState.useSecondaryList = false ;
                        // Starts the service, in the foreground from Android O on, or asks the
                        // running instance to play, ignoring any exception from that call. The
                        // player activity then opens either way.
                        if(!MediaUtils.isServiceRunning(SongService.class.getName(), getActivity())){
                            Intent intent = new Intent(getActivity(), SongService.class);
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                getActivity().startForegroundService(intent);
                            } else {
                                getActivity().startService(intent);
                            }

                        }else{
                            try {
                                SongService.instance.playCurrentSong();
                            }catch(Exception e){}
                        }
                        Intent intent = new Intent(getActivity(), AudioPlayerActivity.class);
                        startActivity(intent);
                    }

                }

            }
        });

        return view;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Acts only on the contact-picker request (code 22) and only on RESULT_OK. The picked
        // contact's Uri arrives in data.getData(), and selectedUri's string is passed as the file
        // path.
        if (requestCode == 22 && resultCode == Activity.RESULT_OK) {
            try {

                // Get Contact from PickContact Activity
                if (RingtoneHelper.assignToContact(selectedUri
                                .toString(),  getActivity(), data.getData())) {

                    Toast.makeText(getActivity(), R.string.ringtone_assing_text,Toast.LENGTH_SHORT).show();

                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


    @Override
    public void onStart() {
        super.onStart();

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Each of onDestroy, onPause and onResume forwards its own event name to PromoManager with
        // the current activity.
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
    public void onStop() {
        super.onStop();

    }



    /**
     * Removes a file from disk, then deletes MediaStore audio rows whose DATA column equals the
     * same path so the media library stops listing it. The result of File.delete is not checked,
     * and the toast is shown whatever happens.
     */
    public void deleteFile(String path) {
        File file = new File(path);
        file.delete();
        getActivity().getContentResolver().delete(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, MediaStore.MediaColumns.DATA + "=?",
                new String[]{path});
        Toast.makeText(getContext(),"Delete Suceesfully",Toast.LENGTH_SHORT).show();

    }


    /**
     * nextInt(3) yields 0, 1 or 2, and 0 is mapped to 1, so the method returns 1 with probability
     * 2/3 and 2 with probability 1/3.
     */
    public int randomIndex(){
        int num = new Random().nextInt(3); // random number from 0 - 2
        if( num ==0)
            return 1;
        else
            return num;
    }


}
