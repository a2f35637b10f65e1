/*
 * Base for a reporting sink kept in a static slot: init installs an instance, and the static
 * helpers read its configuration so UTHttpTransportMetric and networkEvent decide whether to track
 * and report. networkEvent formats one network event per metric, sampled by rate, and passes it to
 * the installed sink's commitEvent.
 */
package com.selrovel.sdk.android.lwut;

public abstract class LWSdkCustomUT implements LWCustomUT {

    protected static LWCustomUT lwut;
    private int networkeventid = 61002;
    private boolean trackstatus = false;
    private boolean error = false;
    private boolean perf = false;
    private int rate = 100;

    public static void networkEvent(UTHttpTransportMetric utmetric) {
        try {
            // Sampling is checked before the evented flag is set, so an unsampled call leaves the
            // metric eligible for a later one, while a sampled one marks it so it is sent at most
            // once.
            if (lwut != null && utmetric.isNetworkCommit() && isRate() && !utmetric.isEvented()) {
                utmetric.setEvented(true);
                StringBuffer sb = new StringBuffer();
                if (utmetric.isPerf()) {
                    // Example with perf on: 120 ms, 320 sent, 900 received, declared 800 and read
                    // 800, error "0", gives "wt=120,fu=320,fd=900,cl=800,rl=800,ec=0"; cl and rl
                    // are left out when the declared length is -1 or 0.
                    sb.append("wt=").append(utmetric.getTime())
                            .append(",fu=").append(utmetric.sendByteCount)
                            .append(",fd=").append(utmetric.receiveByteCount);
                    if(utmetric.receiveContentLength > 0){
                        sb.append(",cl=").append(utmetric.receiveContentLength).append(",rl=").append(utmetric.receiveRealyContentLength);
                    }
                }
                sb.append(",ec=").append(utmetric.getErrorCode());
                lwut.commitEvent(getNETWORKEVENTID(), null, utmetric.getRid(), utmetric.httpStatusCode, sb.toString());
            }
        } catch (Throwable e) {
        }
    }

    public static void init(LWSdkCustomUT lwut) {
        LWSdkCustomUT.lwut = lwut;
    }

    public void initConfig(int networkeventid, boolean trackstatus, boolean error, boolean perf) {
        this.networkeventid = networkeventid;
        this.trackstatus = trackstatus;
        this.error = error;
        this.perf = perf;
    }

    public void initConfig(int networkeventid, boolean trackstatus, boolean error, boolean perf, int rate) {
        initConfig(networkeventid, trackstatus, error, perf);
        this.rate = rate;
    }

    public static int getNETWORKEVENTID() {
        // Falls back to a fixed id when no sink has been installed.
        return lwut == null ? 98062 : lwut.getNEID();
    }

    public static boolean isCommitEvent() {
        return lwut != null && lwut.isCE();
    }

    public static boolean isTestUser() {
        return lwut != null && lwut.isTU();
    }

    public static boolean isRate() {
        return lwut != null && lwut.isRateUT();
    }

    @Override
    public int getNEID() {
        return networkeventid;
    }

    @Override
    public boolean isCE() {
        // Commit tracking needs both trackstatus and error set through initConfig.
        return trackstatus && error;
    }

    @Override
    public boolean isTU() {
        return perf;
    }

    public boolean isRateUT() {
        // Random value 0..99 against rate: 100 always samples, 0 never, 30 about three times in
        // ten.
        int radom = (int) (Math.random() * 100);
        return (radom < rate);
    }
}
