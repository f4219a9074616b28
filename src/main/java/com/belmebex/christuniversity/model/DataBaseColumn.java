/*
 * Carries one row of the category table between DataBaseHelper and its callers: an id, an event
 * type and a status that the helper stores as 1 or 0.
 */
package com.belmebex.christuniversity.model;

public class DataBaseColumn {

	int _id;
	String _event_type;
	int _event_status;
	 
	/**
	 * Fields stay at 0 and null until the setters fill them, as getAllRows does column by column.
	 */
	public DataBaseColumn() {
	}

	public DataBaseColumn(int id, String event_type, int event_status){
	        this._id = id;
	        this._event_type = event_type;
	        this._event_status = event_status;
	    }
	
	// getting ID
    public int get_id(){
        return this._id;
    }
    
    // setting id
    public void set_id(int id){
        this._id = id;
    }
     
    // getting event type
    public String get_event_type(){
        return this._event_type;
    }
     
    // setting event type
    public void set_event_type(String event_type){
        this._event_type = event_type;
    }
    
 // getting event status
    public int get_event_status(){
        return this._event_status;
    }
     
    // setting event status
    public void set_event_status(int event_status){
        this._event_status = event_status;
    }
}
