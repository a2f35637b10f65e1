package com.selrovel.sdk.android.spi;

/**
 * Used to manager the request sessions. 
 */
public interface SessionStatus {

    public void resume();
    
    public void suspend();
    
    public void cancel();
    
    /**
     * CallbackAdapter checks this before every callback and drops events once it is true.
     */
    public boolean isCancelled();
}
