/*
 * Plain holder for one video's id, name, size, duration, thumbnail URL, rating and an optional
 * decoded Bitmap, each read and written through its own getter and setter with no checks. Size and
 * duration are kept as text, and unlike VideoModel this class is not Serializable and carries no
 * key annotations.
 */
package com.fentanex.android.model;

import android.graphics.Bitmap;

public class VideoModelTemp {

    private String video_id;
    private String video_name;
    private String video_size;
    private String video_duration;
    private String video_thumbUrl;
    /**
     * The rating is a float that reads 0.0 until setVideoRating is called.
     */
    private float video_rating;

    /**
     * The image stays null until setImage runs, so getImage callers must handle null before
     * drawing.
     */
    private Bitmap image = null;

    public void setVideoRating(float rating) {
        this.video_rating = rating;
    }

    public float getVideoRating() {
        return video_rating;
    }

    public Bitmap getImage() {
        return image;
    }

    public void setImage(Bitmap image) {
        this.image = image;
    }

    public String getVideoId() {
        return video_id;
    }

    public void setVideoId(String video_id) {
        this.video_id = video_id;
    }

    public String getVideoName() {
        return video_name;
    }

    public void setVideoName(String video_name) {
        this.video_name = video_name;
    }

    public String getVideoSize() {
        return video_size;
    }

    public void setVideoSize(String video_size) {
        this.video_size = video_size;
    }

    public String getVideoDuration() {
        return video_duration;
    }

    public void setVideoDuration(String video_duration) {
        this.video_duration = video_duration;
    }

    /**
     * @return the video_thumbUrl
     */
    public String getVideoThumbUrl() {
        return video_thumbUrl;
    }

    /**
     * @param video_thumb_url the video_thumbUrl to set
     */
    public void setVideoThumbUrl(String video_thumb_url) {
        this.video_thumbUrl = video_thumb_url;
    }
}
