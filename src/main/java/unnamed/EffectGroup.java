/*
 * Holds one group's effects plus its timing: a total duration in milliseconds (default 5000), a
 * gap (default 3), and optional start and end dates. EggRenderer uses the duration to bound how
 * long cycle effects keep spawning, and the gap as the number of cycle effects spawned per round.
 */
package unnamed;

import java.util.ArrayList;
import java.util.Date;

public class EffectGroup {
    private int count;
    private ArrayList<EggEffect> effects;
    private long totalDuration;
    private Date startTime;
    private Date endTime;
    private int gap;
    private int groupId;

    public EffectGroup(int groupId) {
        count = 0;
        totalDuration = 5000;
        startTime = null;
        endTime = null;
        gap = 3;
        this.groupId = groupId;

        effects = new ArrayList<EggEffect>();
    }

    public void addEffect(EggEffect e) {
        // Null effects are skipped, so count always equals effects.size().
        if (null != e) {
            effects.add(e);
            count++;
        }
    }
    
    public int getGroupId() {
    	return this.groupId;
    }

    public EggEffect getEffect(int index) {
        // An index outside 0 to count-1 returns null instead of throwing.
        if ( index >=0 && index < count) {
            return effects.get(index);
        }

        return null;
    }

    public int getEffectCount() {
        return count;
    }

    public void setTotalDuration(long duration) {
        this.totalDuration = duration;
    }

    public long getTotalDuration() {
        return this.totalDuration;
    }

    public void setGap(int gap) {
        this.gap = gap;
    }

    public int getGap() {
        return this.gap;
    }

    public Date getStartTime() {
        return startTime;
    }

    public void setStartTime(Date time) {
        this.startTime = time;
    }

    public Date getEndTime() {
        return endTime;
    }

    public void setEndTime(Date time) {
        this.endTime = time;
    }
}
