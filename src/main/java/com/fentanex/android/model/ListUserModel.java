package com.fentanex.android.model;

import java.util.List;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

/**
 * List of User model class
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class ListUserModel {
	
	// List User
    private List<UserModel> objects;

	/**@return the parameter*/ 
    public List<UserModel> getObjects() {
        // This is null if "objects" was absent from the response, so callers must check it.
        return objects;
    }

    /**@param users The users to set*/
    public void setObjects(List<UserModel> users) {
        // The list is filled from the JSON "objects" array, and unknown fields are ignored.
        this.objects = users;
    }
}
