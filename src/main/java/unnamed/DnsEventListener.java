/*
 * Callback contract through which DnsEventDispatcher delivers DNS events to observers.
 */
package unnamed;

import com.spdu.httpdns.DnsEvent;

import java.util.EventListener;

public interface DnsEventListener extends EventListener {

    void onDnsEvent(DnsEvent e);

}
