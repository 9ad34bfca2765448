/*
 * Static hooks called by the gallery fragment. openConverter starts VideoToMp3Activity with the
 * chosen video uri in extra "videouri" and remembers the fragment in a static field, and
 * showGalleryAd schedules a promo through PromoManager. The other hooks do nothing or return a
 * fixed value.
 */
package com.dorsalia.audioeditor.gallery.j;

import android.content.Intent;

import app.promo.PromoManager;
import com.dorsalia.audioeditor.VideoToMp3Activity;
import com.dorsalia.audioeditor.gallery.Ig_GalleryActivityNew;

import java.util.List;

public class GalleryNavigator {

    public static Ig_GalleryActivityNew galleryFragment;

    public static void openConverter(String uri, int galleryId,
                                     Ig_GalleryActivityNew fragment){
        Intent intent = new Intent(fragment.getContext(),
                VideoToMp3Activity.class);
        intent.putExtra("videouri", uri);
        fragment.startActivity(intent);
        // The static reference keeps the fragment reachable after the converter starts, until
        // another call replaces it.
        galleryFragment = fragment;
    }

    public static void onVideoPicked(String s,
                                     Ig_GalleryActivityNew fragment) {
    }

    public static void onImagePicked(String video,
                                     Ig_GalleryActivityNew fragment){}

    /**
     * Always 0.
     */
    public static int getDefaultIndex(){
        return 0;
    }

    public static void onGalleryReady(Ig_GalleryActivityNew fragment) {
    }

    public static void showGalleryAd(Ig_GalleryActivityNew fragment) {

        PromoManager.scheduleFinishPromo(fragment.getContext(), 318, true, "video_Gallery_Activity");
    }

    public static void logImageUris(String tag,
                                    List<String> uris, int galleryId, Ig_GalleryActivityNew fragment) {

        for (int i = 0; i < uris.size(); i++) {
            String log = "imageuri " + i + "==" + uris.get(i).toString();

        }
    }
}
