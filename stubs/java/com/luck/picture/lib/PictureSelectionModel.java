// Stand-in for PictureSelector's PictureSelectionModel: the builder; only theme, the counts, compress and the
// selection handed in reach the picker, the other settings are accepted and ignored.
package com.luck.picture.lib;

import android.app.Activity;
import android.content.Intent;

import com.luck.picture.lib.entity.LocalMedia;

import java.util.ArrayList;
import java.util.List;

public class PictureSelectionModel {
    private final Activity activity;
    private int theme, maxSelectNum = 9, minSelectNum;
    private boolean compress;
    private List<LocalMedia> selected;

    PictureSelectionModel(Activity activity) {
        this.activity = activity;
    }

    public PictureSelectionModel theme(int theme) {
        this.theme = theme;
        return this;
    }

    public PictureSelectionModel maxSelectNum(int maxSelectNum) {
        this.maxSelectNum = maxSelectNum;
        return this;
    }

    public PictureSelectionModel minSelectNum(int minSelectNum) {
        this.minSelectNum = minSelectNum;
        return this;
    }

    public PictureSelectionModel compress(boolean compress) {
        this.compress = compress;
        return this;
    }

    /**
     * Ignored, so SINGLE still lets up to maxSelectNum images be checked, while in PictureSelector
     * SINGLE allows one pick.
     */
    public PictureSelectionModel selectionMode(int mode) { return this; }

    public PictureSelectionModel previewImage(boolean enable) { return this; }

    public PictureSelectionModel previewVideo(boolean enable) { return this; }

    public PictureSelectionModel enablePreviewAudio(boolean enable) { return this; }

    public PictureSelectionModel isCamera(boolean enable) { return this; }

    /**
     * Ignored, so images come back uncropped, where PictureSelector would open its cropper after
     * the pick.
     */
    public PictureSelectionModel enableCrop(boolean enable) { return this; }

    public PictureSelectionModel glideOverride(int width, int height) { return this; }

    public PictureSelectionModel hideBottomControls(boolean hide) { return this; }

    public PictureSelectionModel isGif(boolean enable) { return this; }

    public PictureSelectionModel selectionMedia(List<LocalMedia> selected) {
        this.selected = selected;
        return this;
    }

    public PictureSelectionModel previewEggs(boolean enable) { return this; }

    public PictureSelectionModel cropCompressQuality(int quality) { return this; }

    public PictureSelectionModel minimumCompressSize(int size) { return this; }

    public void forResult(int requestCode) {
        Intent intent = new Intent(activity, PictureSelectorActivity.class);
        intent.putExtra(PictureSelectorActivity.EXTRA_THEME, theme);
        intent.putExtra(PictureSelectorActivity.EXTRA_MAX, maxSelectNum);
        intent.putExtra(PictureSelectorActivity.EXTRA_MIN, minSelectNum);
        intent.putExtra(PictureSelectorActivity.EXTRA_COMPRESS, compress);
        if (selected != null) {
            intent.putExtra(PictureSelectorActivity.EXTRA_SELECTED, new ArrayList<>(selected));
        }
        activity.startActivityForResult(intent, requestCode);
    }
}
