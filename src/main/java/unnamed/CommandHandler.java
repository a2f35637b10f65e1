package unnamed;

import android.os.Bundle;

import java.util.Map;

/**
 * a CommandHandler listen a cross compoment operation, do some customize with 
 * Parameter.
 *
 */
public interface CommandHandler {

    /**
     * 
     * @param parameters customize parameter
     * @param extraBundle Bundle extra information for given customize information
     */
    public void execute(Map<String, Object> parameters, Bundle extraBundle);
    
    /**
     * The key under which CommandCenter groups and clears handlers. CommandHandlerBase never
     * returns null.
     */
    public String getCategory();
}
