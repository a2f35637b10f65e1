/*
 * Thread-safe string map that exposes its entries only as a snapshot array.
 */
package unnamed;

import java.util.Hashtable;
import java.util.Map;

public class StringTable {

    private Hashtable<String, String> map = new Hashtable<String, String>();
    
    @Override
    public String toString(){
        StringBuilder sb = new StringBuilder();
        Object[]entrys = map.entrySet().toArray();
        // Appends each key followed by its value, with no separators, in Hashtable iteration
        // order.
        for(int i=0;i<entrys.length;i++){
            sb.append(((Map.Entry<String, String>)entrys[i]).getKey());
            sb.append(((Map.Entry<String, String>)entrys[i]).getValue());
        }
        return sb.toString();
        
    }
    
    public Object[] entries(){
        // Each element is a Map.Entry.
        return map.entrySet().toArray();
    }
   
}
