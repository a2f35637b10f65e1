/*
 * Holds a contact's name and number as public fields.
 */
package unnamed;

import java.util.List;

public class Contact2 {
	public String name;
	public String number;
	
	public static List<Contact2> getContacts(){
		return null;
	}
}
