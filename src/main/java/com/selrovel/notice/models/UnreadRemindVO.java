/*
 * Unread data tagged with FieldId numbers 1 to 11 and filled field by field through the Marshal
 * decode callback. Eight fields are Integer and two are String, and id 11 holds a nested list of
 * RemindVO entries that each decode the same way.
 */
package com.selrovel.notice.models;

import com.selrovel.idl.FieldId;
import com.selrovel.idl.Marshal;

import java.util.List;

public final class UnreadRemindVO implements Marshal {  
	
	@FieldId(1)
	public  Integer notification;
	
	@FieldId(2)
	public Integer friend;
	
	@FieldId(3)
	public Integer post;
	
	@FieldId(4)
    public String postAvatar;
	
	@FieldId(5)
	public Integer message;
	
	@FieldId(6)
	public Integer feed;
	
	@FieldId(7)
	public Integer event_feed;
	
	@FieldId(8)
	public Integer lwsession;
	
	@FieldId(9)
    public Integer event;  
	
	@FieldId(10)
    public String eventAvatar;  
	
	@FieldId(11)
    public List<RemindVO> reminds;  
	
	public void decode(int fieldId, Object value) { 
	    switch (fieldId) {  
	        case 1:  
	            notification = (Integer)value;  
	            break;
	        case 2:  
	            friend = (Integer)value;  
	            break;
	        case 3:  
	        	post = (Integer)value;
	            break;
	        case 4:
	        	postAvatar = (String)value;
	            break;
	        case 5:
	        	message = (Integer)value;
	            break;
	        case 6:
	        	feed = (Integer)value;
	            break;
	        case 7:
	            event_feed = (Integer)value;  
	            break;
	        case 8:
	            lwsession = (Integer)value;
	            break;
	        case 9:  
	            event = (Integer)value;  
	            break;
	        case 10:  
	            eventAvatar = (String)value;  
	            break;
	        case 11:  
	            // The cast is unchecked: only the List itself is checked, so a wrong element type
	            // fails later, when an element is read as RemindVO.
	            reminds = (List<RemindVO>)value;  
	            break;
	        // Ids outside 1 to 11 fall through and change nothing.
	        default:  
	            break;  
	    }  
	} 
}
