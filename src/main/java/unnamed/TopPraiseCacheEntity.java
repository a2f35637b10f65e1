/*
 * Persisted record per snip, kept by NewTopPraiseDataStoreImpl and converted to and from JSON
 * through these accessors. It holds the top praiser's uid, an expiry time in milliseconds and a
 * show mark: 1 to show, -1 once hidden.
 */
package unnamed;

public class TopPraiseCacheEntity {

    private long snipId;
    private String uid;
    private long expireTime;
    private int needShow;

    public long getSnipId() {
        return snipId;
    }
    public void setSnipId(long id) {
        this.snipId = id;
    }

    public String getUid() {
        return uid;
    }
    public void setUid(String id) {
        this.uid = id;
    }

    public long getExpireTime() {
        return expireTime;
    }
    public void setExpireTime(long time) {
        this.expireTime = time;
    }

    public int getNeedShow() {
        return needShow;
    }
    public void setNeedShow(int v) {
        this.needShow = v;
    }
}
