package com.fentanex.android.model;

import java.util.List;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

/**
 * List of video objects
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class ListVideoModel {

	// List videos
    private List<VideoModel> objects;

	/**@return the parameter*/ 
    public List<VideoModel> getObjects() {
        // Returns null when the "objects" key is missing, so guard it before iterating.
        return objects;
    }

    /**@param videos The videos to set*/
    public void setObjects(List<VideoModel> videos) {
        // Jackson sets this from the "objects" array and drops unknown properties.
        this.objects = videos;
    }
}
