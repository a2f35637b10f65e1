/*
 * Accepts a file only if its modification time falls within a range, then defers to the parent
 * filter.
 */
package unnamed;

import java.io.File;

/**
 * 根据文件修改时间过滤文件
 */
public class ModifiedTimeFilter extends AcceptAllFileFilter{
    
    private long after;
    private long before;

    public long getAfter(){
        return after;
    }
    
    public void setRange(long after, long before) {
        this.after = after;
        this.before = before;
    }

    @Override
    public boolean accept(File pathname) {
        long modified = pathname.lastModified();

        // The range excludes after and includes before. Until setRange is called, both are 0, so
        // every file is rejected.
        if(modified <= this.after || modified > this.before){

            return false;
        }

        return super.accept(pathname);
    }
}
