/*
 * Builds the tag form for one song and turns it into a "changemetadata" job. Three parallel arrays
 * tie each form field to the metadata key that fills it and to the extra that sends it, so index i
 * means the same tag in all three. The cover pick goes through the list activity. setCover copies
 * the picture to the shared temp image path and sets coverPicked, which OK requires before it
 * builds the intent.
 */
package com.dorsalia.audioeditor;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.videotomp3.converter.mp3converter.R;

import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * The tag form of the song list: the tags of one mp3 file, filled with its current ones, and a cover
 * picture from the phone's pictures, for the "changemetadata" job. The job needs the cover.
 */
public class TagDialog extends Dialog {

    /**
     * FIELDS, KEYS and EXTRAS must keep the same length and order: index 4 is the year field,
     * filled from METADATA_KEY_YEAR and sent as "year".
     */
    static final int[] FIELDS = {R.id.tag_title, R.id.tag_artist, R.id.tag_album, R.id.tag_genre, R.id.tag_year,
            R.id.tag_track, R.id.tag_disk, R.id.tag_composer};
    static final int[] KEYS = {MediaMetadataRetriever.METADATA_KEY_TITLE, MediaMetadataRetriever.METADATA_KEY_ARTIST,
            MediaMetadataRetriever.METADATA_KEY_ALBUM, MediaMetadataRetriever.METADATA_KEY_GENRE,
            MediaMetadataRetriever.METADATA_KEY_YEAR, MediaMetadataRetriever.METADATA_KEY_CD_TRACK_NUMBER,
            MediaMetadataRetriever.METADATA_KEY_DISC_NUMBER, MediaMetadataRetriever.METADATA_KEY_COMPOSER};
    /**
     * The servicestart extra of each field.
     */
    static final String[] EXTRAS = {"title", "artistname", "albumname", "genere", "year", "track", "disk", "composer"};

    ListActivity activity;
    /**
     * Set only after a picture is fully copied and never cleared, so one good pick allows OK from
     * then on.
     */
    boolean coverPicked;

    public TagDialog(final ListActivity activity, final AlbumArtCache song) {
        super(activity, R.style.CustomStyle);
        this.activity = activity;
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.tag_dialog);
        try {
            MediaMetadataRetriever retriever = new MediaMetadataRetriever();
            retriever.setDataSource(song.getPath());
            for (int i = 0; i < FIELDS.length; i++) {
                // A tag the file lacks comes back null and shows as an empty field. If the file
                // cannot be opened at all, the fields keep their layout text.
                String value = retriever.extractMetadata(KEYS[i]);
                ((EditText) findViewById(FIELDS[i])).setText(value == null ? "" : value);
            }
            retriever.release();
        } catch (Exception e) {
            e.printStackTrace();
        }
        findViewById(R.id.tag_cover_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Started on the activity, so the picked picture's result goes to the activity
                // under PICK_COVER, not to this dialog.
                activity.startActivityForResult(new Intent(Intent.ACTION_PICK,
                        MediaStore.Images.Media.EXTERNAL_CONTENT_URI), ListActivity.PICK_COVER);
            }
        });
        findViewById(R.id.tag_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        findViewById(R.id.tag_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!coverPicked) {
                    Toast.makeText(activity, R.string.cover_required_text, Toast.LENGTH_SHORT).show();
                    return;
                }
                Intent intent = new Intent();
                intent.putExtra("flag", "changemetadata");
                intent.putExtra("audiopath", song.getPath());
                intent.putExtra("imageurl", MainActivity.getTempImagePath());
                for (int i = 0; i < FIELDS.length; i++) {
                    // Every field is sent trimmed under its EXTRAS key, with empty fields sent as
                    // "".
                    intent.putExtra(EXTRAS[i], ((EditText) findViewById(FIELDS[i])).getText().toString().trim());
                }
                // The job title is read back from the "title" extra just set, which is the trimmed
                // title field. The dialog closes only when startJob accepts the job.
                if (activity.startJob(intent.getStringExtra("title"), intent)) {
                    dismiss();
                }
            }
        });
    }

    /**
     * Copies the picked picture to MainActivity.getTempImagePath() and shows it.
     */
    void setCover(Uri picture) {
        try {
            InputStream in = activity.getContentResolver().openInputStream(picture);
            OutputStream out = new FileOutputStream(MainActivity.getTempImagePath());
            // The picture is copied in 8 KB chunks; read returns -1 at the end, which stops the
            // loop.
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            in.close();
            out.close();
            // The flag and the preview come after the copy, so a failed copy leaves both as they
            // were. The preview is decoded from the copied file, the same file the job gets as
            // imageurl.
            coverPicked = true;
            ((ImageView) findViewById(R.id.tag_cover)).setImageBitmap(BitmapFactory.decodeFile(MainActivity.getTempImagePath()));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
