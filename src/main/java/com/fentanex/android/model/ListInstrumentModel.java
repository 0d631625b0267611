package com.fentanex.android.model;

import java.util.List;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

/**
 * List of Instrument objects
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class ListInstrumentModel {
	
	// List instrument
    private List<InstrumentModel> objects;

	/**@return the parameter*/ 
    public List<InstrumentModel> getObjects() {
        // Returns null when the response carried no "objects" field, so check it before use.
        return objects;
    }

    /**@param instruments the instruments to set*/
    public void setObjects(List<InstrumentModel> instruments) {
        // Jackson fills this from the "objects" array and skips any unknown fields.
        this.objects = instruments;
    }
}
