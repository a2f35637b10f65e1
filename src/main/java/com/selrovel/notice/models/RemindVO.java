/*
 * Record moved through the Marshal interface, with each public field tagged by a numeric FieldId;
 * decode sets the field whose id matches and casts the value to that field's type.
 */
package com.selrovel.notice.models;

import com.selrovel.idl.FieldId;
import com.selrovel.idl.Marshal;

import java.util.Date;

public final class RemindVO implements Marshal {  

	@FieldId(1)
	public  String title;
	
	@FieldId(2)
	public String type;
	
	@FieldId(3)
	public String resourceType;
	
	@FieldId(4)
	public String resourceItem;
	
	@FieldId(5)
	public Date createdAt;
	
	@FieldId(6)
    public String sendAvatar;
	
	public void decode(int fieldId, Object value) { 
	    switch (fieldId) {  
	        case 1:  
	            title = (String)value;  
	            break;
	        case 2:  
	            type = (String)value;  
	            break;
	        case 3:  
	        	resourceType = (String)value;
	            break;
	        case 4:
	        	resourceItem = (String) value;
	            break;
	        case 5:
	        	createdAt = (java.util.Date) value;
	            break;
	        case 6:
                sendAvatar = (java.lang.String) value;
                break;
	        // Unknown ids are ignored and leave every field unchanged; a value of the wrong type
	        // throws ClassCastException.
	        default:  
	            break;  
	    }  
	} 
}
