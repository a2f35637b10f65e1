/*
 * Plain public-field record; ActivityTracker.history keeps a stack of these.
 */
package unnamed;

public class TaskInfo {
    public int type;
    public String value;
    public String name;
    public String path;
    public boolean enabled;
}
