package com.dorsalia.audioeditor.gallery;

import android.support.v4.app.Fragment;

/**
 * SKELETON: replaced by the real class in its issue.
 */
public class Ig_GalleryActivityNew extends Fragment {
}
