/*
 * Binds songs to list rows showing a title, album art, a detail line and an animated indicator on
 * the row whose path matches the static currentPath. The songs list is the same list given to the
 * ArrayAdapter superclass, so inserting ad rows changes what is displayed. Ad rows are Song
 * objects flagged isAd. They come from insertAd or from the two add...Ads methods, which remove ad
 * rows met in a forward scan and then insert new ones at spaced offsets. Once either method has
 * set mode, getView returns a blank View for ad rows; all other rows go through bindView.
 */
package com.dorsalia.audioplayer.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import com.dorsalia.audioeditor.AdManager;
import com.dorsalia.audioplayer.playback.MediaUtils;
import com.dorsalia.audioplayer.playback.PlayerState;
import com.dorsalia.audioplayer.playback.Song;
import com.dorsalia.ffmpeg.servicestart;
import com.videotomp3.converter.mp3converter.R;

import java.util.ArrayList;
import java.util.Random;

public class SongListAdapter extends ArrayAdapter<Song> {
    public ArrayList<Song> songs;

    Context context;
    Uri albumArtUri;
    long albumId;
    Song currentSong;
    ViewHolder holder;
    LayoutInflater inflater;
    private String fileExtension;
    AnimationDrawable animation;
    private Bitmap bitmap;
    /**
     * Path of the playing track, read from PlayerState in the constructor; being static, the
     * latest adapter built sets it for all instances.
     */
    public static String currentPath;
    /**
     * Base index for ad insertion; the constructor replaces it with 0, 1 or 2.
     */
    private int startOffset = 2;
    /**
     * Counts insertions across calls; its parity chooses between the base slot and a slot shifted
     * by one.
     */
    int insertCounter = 0;
    /**
     * Stays -1 until an add...Ads method sets it to 0 or 1; getView only checks it against -1.
     */
    private int mode = -1;
    private byte[] embeddedPicture;
    private MediaMetadataRetriever retriever = new MediaMetadataRetriever();
    private String metadataMarker = "AudioEditorCutter/MetadataChange";

    /**
     * Puts one ad row at the given position and shows it.
     */
    public synchronized void insertAd(Object ad, int position) {
        // position must lie in 0..songs.size(), otherwise ArrayList.add throws
        // IndexOutOfBoundsException; later rows shift down by one.
        songs.add(position, new Song(ad, true));
        notifyDataSetChanged();
    }

    public synchronized void addGoogleAds(AdManager.GoogleNativeAd nativeAd, int noOfAdsAdded) {
        mode = 0;
        for (int i = 0; i < songs.size(); i++) {
            if (songs.get(i).isAd())
                songs.remove(i);
        }
        notifyDataSetChanged();
        int limit;
        // limit allows 18 rows per ad already added: for example, noOfAdsAdded 2 gives 36, so
        // insertion is tried only at i = 0 and 20; 0 means the whole list.
        if (noOfAdsAdded != 0) {
            limit = 0;
            for (int j = 0; j < noOfAdsAdded; j++) {
                limit += 18;
            }
        } else {
            limit = songs.size();
        }
        // The loop steps 20 rows at a time, and songs.size() is re-read each pass, so inserted
        // rows count toward the bound.
        for (int i = 0; (i < songs.size()) && (i < limit); i += 20) {
            // An index equal to the size is allowed, because add at size appends.
            if (startOffset + i <= songs.size()) {
                try {
                    // Even counts place the ad at startOffset + i. Odd counts place it one slot
                    // earlier when startOffset is odd, or one slot later when it is even, but only
                    // if that slot is still inside the list. Example with startOffset 2, 50 songs
                    // and counter 0: ads go in at 2, then 23, then 42.
                    if (insertCounter % 2 == 0) {
                        insertCounter++;
                        songs.add(startOffset + i, new Song(nativeAd, true));
                    } else {
                        insertCounter++;
                        if (startOffset % 2 != 0) {
                            songs.add((startOffset + i) - 1, new Song(nativeAd, true));
                        } else {
                            if ((startOffset + i) + 1 < songs.size())
                                songs.add((startOffset + i) + 1, new Song(nativeAd, true));
                        }
                    }
                } catch (Exception e) {

                }
            }
        }
        // A single refresh after all insertions.
        notifyDataSetChanged();
    }

    /**
     * Uses the same placement rules as the method above, for the other native-ad type, and sets
     * mode to 1.
     */
    public synchronized void addFacebookAds(AdManager.FacebookNativeAd nativeAd, int noOfAdsAdded) {
        mode = 1;
        for (int i = 0; i < songs.size(); i++) {
            if (songs.get(i).isAd())
                songs.remove(i);
        }
        notifyDataSetChanged();
        int limit = 0;
        if (noOfAdsAdded != 0) {
            for (int j = 0; j < noOfAdsAdded; j++) {
                limit += 18;
            }
        } else {
            limit = songs.size();
        }
        for (int i = 0; (i < songs.size()) && ((i < limit)); i += 20) {
            if (startOffset + i <= songs.size()) {
                try {
                    if (insertCounter % 2 == 0) {
                        insertCounter++;
                        songs.add(startOffset + i, new Song(nativeAd, true));
                    } else {
                        insertCounter++;
                        if (startOffset % 2 != 0) {
                            songs.add((startOffset + i) - 1, new Song(nativeAd, true));
                        } else {
                            if ((startOffset + i) + 1 < songs.size())
                                songs.add((startOffset + i) + 1, new Song(nativeAd, true));
                        }
                    }
                } catch (Exception e) {
                }
            }

        }
        notifyDataSetChanged();

    }

    /**
     * A fresh Random on each call; nextInt(3) yields 0, 1 or 2.
     */
    public int randomStartOffset() {
        Random random = new Random();
        return random.nextInt(3);
    }

    public SongListAdapter(Context context, int textViewResourceId,
                           ArrayList<Song> songs) {
        super(context, textViewResourceId, songs);

        this.songs = songs;
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        startOffset = randomStartOffset();
        // The index goes into whichever list useSecondaryList selects. An empty list or an
        // out-of-range index throws and is printed, which leaves currentPath at its previous
        // static value (null at first).
        try {
            if (PlayerState.useSecondaryList) {
                currentPath = PlayerState.allSongs.get(PlayerState.currentIndex).getPath();
            } else {
                currentPath = PlayerState.playlist.get(PlayerState.currentIndex).getPath();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Ad rows inserted while mode is still -1 go through bindView, where their null path ends
        // both try blocks early.
        if (songs.get(position).isAd() && (mode != -1)) {
            // The ad network's row can't be had here: an empty view holds the ad's place.
            return new View(context);
        } else {
            return bindView(position, convertView, parent);
        }
    }

    private View bindView(int position, View convertView, ViewGroup parent) {
        holder = new ViewHolder();

        // Rows returned for ads are plain Views, so they fail the instanceof check and force a
        // fresh inflate.
        if (convertView != null && convertView instanceof LinearLayout) {
            if (convertView.getTag() != null) {
                holder = (ViewHolder) convertView.getTag();
            } else {
                convertView = inflater.inflate(R.layout.player_list_adapter_view,
                        parent, false);
                holder = new ViewHolder();
                holder.albumArt = (ImageView) convertView
                        .findViewById(R.id.player_list_albume);
                holder.visualizer = (ImageView) convertView
                        .findViewById(R.id.player_list_zif);
                holder.title = (TextView) convertView
                        .findViewById(R.id.textViewSongName);
                holder.artist = (TextView) convertView
                        .findViewById(R.id.textViewArtist);
                holder.duration = (TextView) convertView
                        .findViewById(R.id.textViewDuration);
                // This background is the AnimationDrawable that is started or stopped below.
                holder.visualizer.setBackgroundResource(R.drawable.animation_list);
                convertView.setTag(holder);
                System.gc();
            }
        } else {
            convertView = inflater.inflate(R.layout.player_list_adapter_view,
                    parent, false);
            holder = new ViewHolder();
            holder.albumArt = (ImageView) convertView
                    .findViewById(R.id.player_list_albume);
            holder.visualizer = (ImageView) convertView
                    .findViewById(R.id.player_list_zif);
            holder.title = (TextView) convertView
                    .findViewById(R.id.textViewSongName);
            holder.artist = (TextView) convertView
                    .findViewById(R.id.textViewArtist);
            holder.duration = (TextView) convertView
                    .findViewById(R.id.textViewDuration);
            holder.visualizer.setBackgroundResource(R.drawable.animation_list);
            convertView.setTag(holder);
        }

        currentSong = songs.get(position);

        holder.title.setText(currentSong.toString());


        try {
            // The embedded picture is read and decoded on the calling thread each time this row is
            // bound.
            if (currentSong.getPath().contains(metadataMarker)) {
                retriever.setDataSource(currentSong.getPath().toString());
                embeddedPicture = retriever.getEmbeddedPicture();
                if (embeddedPicture != null) {
                    bitmap = BitmapFactory.decodeByteArray(embeddedPicture, 0, embeddedPicture.length);
                    holder.albumArt.setImageBitmap(bitmap);
                } else {
                    holder.albumArt.setImageResource(R.drawable.list_song);
                }
            } else {
                albumId = currentSong.getAlbumId();
                albumArtUri = MediaUtils.getAlbumArtUri(context, albumId);
                RequestCreator request;
                request = Picasso.with(context).load(albumArtUri);
                // 100x100 target for list thumbnails, half the size the pager uses.
                request.resize(100, 100);
                request.placeholder(R.drawable.list_song);
                request.into(holder.albumArt);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }


        try {
            // The playing row is found by a case-insensitive match against currentPath. A null
            // currentPath never matches, so every row then hides its indicator.
            if (currentSong.getPath().equalsIgnoreCase(currentPath)) {
                holder.visualizer.setVisibility(View.VISIBLE);
                animation = (AnimationDrawable) holder.visualizer.getBackground();
                animation.start();
            } else {
                // Recycled rows may carry a running animation from the row they showed before, so
                // it is stopped here.
                animation = (AnimationDrawable) holder.visualizer.getBackground();
                animation.stop();
                holder.visualizer.setVisibility(View.INVISIBLE);
            }

            String duration = servicestart.formatDuration(currentSong.getDuration());
            // The extension is the text after the last dot of the trimmed path: "/x/a.b.mp3" gives
            // "mp3". With no dot, lastIndexOf is -1 and the whole path is used.
            fileExtension = currentSong.getPath().trim().substring(currentSong.getPath().trim().lastIndexOf(".") + 1, currentSong.getPath().trim().length());
            // getTitle holds the album column, as set by MediaUtils.loadEditorSongs, followed by
            // the duration and the extension.
            holder.artist.setText(currentSong.getTitle() + "  |  " + duration + "  " + "|  " + fileExtension);

        } catch (Exception e) {

        }
        return convertView;
    }

    /**
     * Caches the row's child views so that recycled rows skip findViewById.
     */
    private class ViewHolder {
        ImageView albumArt;
        ImageView visualizer;
        TextView title;
        TextView artist;
        TextView duration;
    }

}
