/*
 * Tracks the segments of a recording and acts as the recorder's RecordListener. onRecordStarted
 * makes the given bean the in-progress segment in the CAPTURING state. onRecordFrame updates that
 * segment's time. onRecordPaused moves it into the saved list and recomputes the total. Each
 * callback then forwards to the delegate, so setDelegate must be called before recording starts.
 * The lock guards the moves between currentSegment and segments. SegmentListener hears about
 * additions and removals, while SegmentChangeListener hears about state and time changes.
 */
package unnamed;

import com.duanqu.qupai.bean.VideoBean;

import java.util.ArrayList;
import java.util.List;

public class RecordSession implements RecordListener {


    /**
     * Despite the name, these listeners receive only onSegmentChanged calls, from recording
     * progress, pauses and selection.
     */
    private final ArrayList<SegmentChangeListener> startListeners =
            new ArrayList<SegmentChangeListener>();
    private final ArrayList<SegmentListener> segmentListeners =
            new ArrayList<SegmentListener>();

    // 收藏片段
    private final ArrayList<VideoBean> segments = new ArrayList<VideoBean>();

    private VideoBean currentSegment; // 当前拍摄片段

    // 拍摄录制时间
    private long recordedTime;

    private int maxDuration;

    private int duration;

    private final Object lock = new Object();

    private RecordListener delegate;

    public RecordSession() {}

    public void addListener(SegmentChangeListener listener) {
        // Asserts that the same listener is not registered twice.
        TestAssertions.assertFalse(startListeners.contains(listener));
        startListeners.add(listener);
    }

    public void addSegmentListener(SegmentListener listener) {
        TestAssertions.assertFalse(segmentListeners.contains(listener));
        segmentListeners.add(listener);
    }

    public void setDelegate(RecordListener delegate) {
        this.delegate = delegate;
    }

    /**
     * 获得当前收藏的vb文件列表
     * @return 列表
     */
    public List<VideoBean> getSegments(){
        return this.segments;
    }

    @Override
    public void onRecordStarted(long timestamp, VideoBean vb) {
        /**
         * 录制已开始
         */
        synchronized (lock) {
            currentSegment = vb;
            currentSegment.setState(VideoBean.State.CAPTURING);
        }
        notifySegmentAdded(vb);
        // The delegate is called with no null check, so it must be set first.
        delegate.onRecordStarted(timestamp, vb);
    }

    /**
     * 录制已更新
     * @param partTimes
     *  视频时间
     */
    @Override
    public void onRecordFrame(long partTimes) {
        /**
         * 更新时间
         * 此处的videoTime是包括现在正在拍摄的时间
         */
        currentSegment.videoTimes = partTimes;
        /**
         * 收藏文件发生改变
         */
        notifySegmentChanged(currentSegment);
        // currentSegment is read outside the lock, so onRecordStarted must come first or this
        // dereferences null.
        delegate.onRecordFrame(partTimes);
    }

    /**
     * on record stop
     * @param partTime the part duration
     * @param videoBean the part video file
     */
    @Override
    public void onRecordPaused(long partTime, VideoBean videoBean) {
        TestAssertions.assertSame(currentSegment, videoBean);  // 确保同一个

        synchronized (lock) {
            // A segment that is no longer CAPTURING, for example one marked SELECTED, keeps its
            // state when saved.
            if(currentSegment.getState() == VideoBean.State.CAPTURING){ // 收藏未完成
                // 准备保存
                videoBean.setState(VideoBean.State.READY);
            }
            /**
             * 保存视频录制片段列表
             */
            segments.add(currentSegment);
            /**
             * 更新当前片段信息
             */
            currentSegment = null;
        }

        /**
         * 更新片段集的总时间并通知视频文件改变
         */
        updateRecordedTime();
        // The notification comes after the total is recomputed, so listeners calling
        // getRecordedTime see the new sum.
        notifySegmentChanged(videoBean);

        delegate.onRecordPaused(partTime, videoBean);
    }


    @Override
    public void onRecordToMaxTimes() {
        delegate.onRecordToMaxTimes();
    }
    /**
     * @param duration the minimum duration
     */
    public void setDuration(int duration) {
        this.duration = duration;
    }

    public float getDuration(){
        return duration;
    }

    /**
     * @param maxDuration the maximum duration
     */
    public void setMaxDuration(int maxDuration){
        this.maxDuration = maxDuration;
    }

    /**
     * 返回片段所用的时间
     * @return 录制片段时间
     */
    private long getCurrentPartTime(){
        return currentSegment == null ? 0 : currentSegment.videoTimes;
    }

    public boolean isMaxReached(){

        // The in-progress segment counts toward the limit. For example, 8000 saved plus 2000
        // current against a max of 10000 gives true.
        return recordedTime + getCurrentPartTime() >= maxDuration;

    }

    /**
     * 返回总时间
     * @return 总时间
     */
    public int getRecordedTime(){
        return (int)(recordedTime + getCurrentPartTime());
    }

    public int getRemainingTime(){
        /**
         * Math.max用于比较大小。
         */
        return Math.max((int)(duration - recordedTime), 0);
    }


    /**
     * 计算总时间
     */
    private void updateRecordedTime(){
        // The total is rebuilt from every saved segment, not adjusted by a delta, so removals and
        // clears stay consistent.
        long sum = 0;
        for(VideoBean item : segments){
            sum += item.videoTimes;
        }
        this.recordedTime = sum;
    }

    /**
     * 将视频文件信息保存到数组中
     * @return vb数组
     */
    public VideoBean[] getSegmentArray(){
        return this.segments.toArray(new VideoBean[0]);
    }

    /**
     * @param index the segmentArray index
     */
    public VideoBean getSegment(int index){
        /**
         * segments.size()返回ArrayList所存储的元素数目。
         */
        if(index == segments.size()){
            // An index equal to the saved count refers to the in-progress segment, which may be
            // null. Larger indexes fail in ArrayList.get.
            return currentSegment;
        }else{
            return this.segments.get(index);
        }
    }

    /**
     * 返回收藏列表数量
     * @return 数量
     */
    public int getSegmentCount(){
        // The count includes the in-progress segment. For example, 2 saved plus a capture in
        // progress gives 3.
        synchronized (lock) {
            // 当前片段不为空时计1，加上已保存的片段数
            return (currentSegment == null ? 0 : 1) + segments.size();
        }
    }

    /**
     * 删除一个视频片段
     * @param vb VideoBean
     */
    public void removeSegment(VideoBean vb){
        /**
         * isEmpty()用于判断List的元素数目是否为0。
         */
        if(!this.segments.isEmpty()){
            // Only the most recently saved segment can be removed. A non-null vb is only checked
            // against it, and an empty list makes this a no-op.
            VideoBean toRemove =  this.segments.get(segments.size()-1);
            if(vb != null){
                TestAssertions.assertSame(toRemove, vb);
            }
            /**
             * remove()用于删除某一指定位置上的元素。
             */
            this.segments.remove(segments.size()-1);

            // The segment's file on disk is deleted along with the list entry, then the total and
            // listeners are updated.
            FileUtils2.deleteFile(toRemove.videoFile);
            updateRecordedTime();
            notifySegmentRemoved(toRemove);

        }
    }


    /**
     * 清除所有片段，重置计时
     */
    public void clearSegments(){
        // Unlike removeSegment, this deletes no files, sends no notifications, and leaves any
        // in-progress segment in place.
        this.segments.clear();
        updateRecordedTime();
    }

    /**
     * 删除视频通知
     * @param vb vb
     */
    private void notifySegmentRemoved(VideoBean vb){
        for(SegmentListener listener : segmentListeners){
            listener.onSegmentRemoved(this, vb);
        }
    }

    /**
     * 增加视频通知
     * @param vb vb
     */
    private void notifySegmentAdded(VideoBean vb){
        for(SegmentListener listener : segmentListeners){
            listener.onSegmentAdded(this, vb);
        }
    }

    /**
     * vb有变化通知
     * @param vb vb
     */
    private void notifySegmentChanged(VideoBean vb){
        for(SegmentChangeListener listener : startListeners){
            listener.onSegmentChanged(this, vb);
        }
    }

    /**
     *
     * @param value last selected state to set
     */
    public void setLastSelected(boolean value){
        VideoBean toAnalyze;
        synchronized (lock){
            // The saved list must not be empty, because this get runs even when the in-progress
            // segment ends up chosen.
            toAnalyze = this.segments.get(segments.size()-1);
            // Selecting prefers the in-progress segment. Deselecting always resets the last saved
            // one to READY.
            if(currentSegment != null && value){
                toAnalyze = currentSegment;
            }
            toAnalyze.setState(value ? VideoBean.State.SELECTED : VideoBean.State.READY);
        }


        notifySegmentChanged(toAnalyze);
    }

    /**
     * Notified whenever a segment's time or state changes.
     */
    public interface SegmentChangeListener {

        void onSegmentChanged(RecordSession session, VideoBean vb);
    }

    /**
     * Notified when a segment starts capturing and when a saved segment is removed.
     */
    public interface SegmentListener {

        void onSegmentAdded(RecordSession session, VideoBean vb);

        void onSegmentRemoved(RecordSession session, VideoBean vb);
    }
}
