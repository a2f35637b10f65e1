/*
 * Passes a DnsEvent to each DnsEventListener in list order, synchronously, on the calling thread.
 */
package unnamed;

import com.spdu.httpdns.DnsEvent;

import java.util.List;

public class DnsEventDispatcher {
    
    private List<DnsEventListener> listeners;

    public void dispatch(DnsEvent e){
        for(DnsEventListener listener : listeners){
            listener.onDnsEvent(e);
        }
    }
}
