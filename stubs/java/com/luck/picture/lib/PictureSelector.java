// Stand-in for PictureSelector's entry class: opens the stand-in picker, reads its result and shows
// plain previews.
package com.luck.picture.lib;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.luck.picture.lib.entity.LocalMedia;

import java.util.ArrayList;
import java.util.List;

public class PictureSelector {
    private final Activity activity;

    private PictureSelector(Activity activity) {
        this.activity = activity;
    }

    public static PictureSelector create(Activity activity) {
        return new PictureSelector(activity);
    }

    /**
     * The stand-in picker lists the device's images whatever the mime type; the camera is not used.
     */
    public PictureSelectionModel openGallery(int mimeType) {
        return new PictureSelectionModel(activity);
    }

    /**
     * Opens the same file list as openGallery, where PictureSelector's openCamera takes a new
     * photo.
     */
    public PictureSelectionModel openCamera(int mimeType) {
        return new PictureSelectionModel(activity);
    }

    @SuppressWarnings("unchecked")
    public static List<LocalMedia> obtainMultipleResult(Intent data) {
        List<LocalMedia> result = data == null ? null : (List<LocalMedia>) data.getSerializableExtra(PictureSelectorActivity.EXTRA_RESULT);
        return result == null ? new ArrayList<LocalMedia>() : result;
    }

    public void externalPicturePreview(int position, List<LocalMedia> medias) {
        ImageView imageView = new ImageView(activity);
        imageView.setImageBitmap(BitmapFactory.decodeFile(medias.get(position).getPath()));
        show(imageView);
    }

    /**
     * Video and audio previews only show the path in a dialog, where PictureSelector plays the
     * file.
     */
    public void externalPictureVideo(String path) {
        showText(path);
    }

    public void externalPictureAudio(String path) {
        showText(path);
    }

    private void showText(String path) {
        TextView textView = new TextView(activity);
        textView.setText(path);
        show(textView);
    }

    private void show(View view) {
        Dialog dialog = new Dialog(activity);
        dialog.setContentView(view);
        dialog.show();
    }
}
