/*
 * Supplies one ImageView page per song to a ViewPager and fills each page with album art.
 * instantiateItem chooses the image source by path. Paths containing the metadata marker have
 * their embedded picture decoded through a shared MediaMetadataRetriever, with a stock drawable as
 * fallback. All other paths load the MediaStore album-art URI from MediaUtils through Picasso.
 * Because getItemPosition returns POSITION_NONE, every page is rebuilt on notifyDataSetChanged.
 */
package com.dorsalia.audioplayer.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import com.dorsalia.audioplayer.EnchantedViewPager;
import com.dorsalia.audioplayer.playback.MediaUtils;
import com.dorsalia.audioplayer.playback.Song;
import com.videotomp3.converter.mp3converter.R;

import java.util.ArrayList;

public class AlbumArtPagerAdapter extends PagerAdapter {

    ArrayList<Song> songs;
    LayoutInflater inflater;
    private Context context;
    /**
     * Static and reassigned on every instantiateItem call, so it holds the page built most
     * recently, which need not be the page on screen.
     */
    public static ImageView currentView;
    Uri albumArtUri;
    long albumId;
    private Bitmap bitmap;
    private byte[] embeddedPicture;
    /**
     * One retriever is reused for all pages; each setDataSource call replaces the previous source.
     */
    private MediaMetadataRetriever retriever = new MediaMetadataRetriever();
    /**
     * Paths containing this substring take their art from the file's embedded picture instead of
     * MediaStore.
     */
    private String metadataMarker = "AudioEditorCutter/MetadataChange";

    public AlbumArtPagerAdapter(Context context, ArrayList<Song> songs) {
        this.context = context;
        inflater = LayoutInflater.from(this.context);
        this.songs = songs;
    }

    @Override
    public int getCount() {
        // One page for each of the songs passed in.
        return songs.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the view itself as the page key, so an identity comparison is
        // enough.
        return view == object;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        currentView = (ImageView) inflater.inflate(R.layout.item_view, container, false);

        // Any failure, such as a null path or an unreadable file, is printed and the page is still
        // tagged and added.
        try {
            if (songs.get(position).getPath().contains(metadataMarker)) {
                retriever.setDataSource(songs.get(position).getPath().toString());
                embeddedPicture = retriever.getEmbeddedPicture();
                if (embeddedPicture != null) {
                    bitmap = BitmapFactory.decodeByteArray(embeddedPicture, 0, embeddedPicture.length);
                    currentView.setImageBitmap(bitmap);
                } else {
                    currentView.setImageResource(R.drawable.list_song);
                }
            } else {
                albumId = songs.get(position).getAlbumId();
                albumArtUri = MediaUtils.getAlbumArtUri(context, albumId);
                RequestCreator request;
                request = Picasso.with(context).load(albumArtUri);
                request.resize(200, 200);
                request.placeholder(R.drawable.list_song);
                request.into(currentView);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }


        // The tag joins EnchantedViewPager.POSITION_TAG with the page index, so each page gets a
        // distinct tag.
        currentView.setTag(EnchantedViewPager.POSITION_TAG + position);
        container.addView(currentView);
        return currentView;
    }

    @Override
    public int getItemPosition(Object object) {
        // POSITION_NONE marks every existing page as stale, so a data change destroys and
        // re-creates all pages.
        return POSITION_NONE;
    }
}
