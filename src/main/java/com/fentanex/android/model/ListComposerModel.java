package com.fentanex.android.model;

import java.util.List;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

/**
 * List of Composer model class
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class ListComposerModel {
	
	// Video composers
    private List<ComposerModel> objects;

	/**@return the composers*/ 
    public List<ComposerModel> getObjects() {
        // Returns null when the JSON held no "objects" field, so check it before iterating.
        return objects;
    }

    /**@param composers the composers to set*/
    public void setObjects(List<ComposerModel> composers) {
        // The JSON field "objects" is mapped through this setter, and other fields are ignored.
        this.objects = composers;
    }
}
