// Stand-in for PictureSelector's PictureMimeType.
package com.luck.picture.lib.config;

public class PictureMimeType {
    public static int ofImage() {
        return 1;
    }

    /**
     * 1 image, 2 video, 3 audio.
     */
    public static int pictureToVideo(String pictureType) {
        if (pictureType != null && pictureType.startsWith("video")) {
            return 2;
        }
        if (pictureType != null && pictureType.startsWith("audio")) {
            return 3;
        }
        return 1;
    }
}
