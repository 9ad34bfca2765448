/*
 * Keeps path and screen-state strings in the "filedir" SharedPreferences file through a lazily
 * created singleton. Each setter commits synchronously through one shared editor. The getters
 * supply defaults when nothing is stored: "true" for the Facebook input value and "/" for the file
 * path.
 */
package com.dorsalia.audioeditor;

import android.content.Context;
import android.content.SharedPreferences;

@SuppressWarnings("unused")
public class PathPreferences {
    /**
     * Built by the first getInstance call, whose context picks the preferences object; later
     * contexts are ignored.
     */
    private static PathPreferences instance;

    private SharedPreferences prefs;
    private SharedPreferences.Editor editor;


    private String facebookProgressKey = "Facebook_Progress_Activity";
    private String facebookInputKey = "FaceboookInputGallery";
    private String defaultFlagKey = "defoult_flag3";
    private String filePathKey = "file_path";
    private String galleryActivityKey = "galleryActivity";
    private String fileDirKey = "filedir";

    /**
     * Private, so getInstance is the only way to get an instance.
     */
    private PathPreferences(Context context) {
        // MODE_PRIVATE: only this app can read the "filedir" file.
        prefs = context.getSharedPreferences(fileDirKey, Context.MODE_PRIVATE);
        editor = prefs.edit();
    }

    public static PathPreferences getInstance(Context context) {
        if (instance == null)
            instance = new PathPreferences(context);

        return instance;

    }

    public void setFacebookInput(String input) {
        editor.putString(facebookInputKey, input).commit();
    }

    public void setGalleryActivity(String input){
        editor.putString(galleryActivityKey,input).commit();
    }

    public void setFacebookProgress(String input) {
        editor.putString(facebookProgressKey, input).commit();
    }

    public void setDefaultFlag(String input) {
        editor.putString(defaultFlagKey, input).commit();
    }

    /**
     * Returns the string "true", not a boolean, until setFacebookInput stores something else.
     */
    public String getFacebookInput() {
        return prefs.getString(facebookInputKey, "true");
    }

    public  void setFilePath(String input)
    {
        editor.putString(filePathKey, input).commit();
    }

    public String getFilePath()
    {
        // "/" is returned until setFilePath has stored a path.
        return prefs.getString(filePathKey, "/");
    }

}
