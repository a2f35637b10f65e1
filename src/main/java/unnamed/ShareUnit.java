/*
 * Abstract share target that keeps its ShareUnitInfo and leaves delivering a ShareContent to
 * subclasses.
 */
package unnamed;

public abstract class ShareUnit {

    private ShareUnitInfo shareUnitInfo;

    public ShareUnit(ShareUnitInfo shareUnitInfo) {
        this.shareUnitInfo = shareUnitInfo;
    }

    public ShareUnitInfo getShareUnitInfo() {
        return shareUnitInfo;
    }

    public abstract void share(ShareContent shareContent);

}
