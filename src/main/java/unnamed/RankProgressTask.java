/*
 * Animates a ProgressBar toward a member's new score on a background thread. It publishes
 * percentage steps out of 100, and the UI thread applies them. The start is the bar's current max
 * and progress. When the new score passes the old max, the bar fills to 100, pauses, then restarts
 * from zero toward the new level's percentage.
 */
package unnamed;

import android.os.AsyncTask;
import android.widget.ProgressBar;

import com.selrovel.openapi.model.MemberSignStatus;

public class RankProgressTask extends AsyncTask<Void,Integer,Boolean> {
    private ProgressBar progressBar;
    private MemberSignStatus signStatus;

    public RankProgressTask(ProgressBar progressBar,MemberSignStatus signStatus){
        this.progressBar = progressBar;
        this.signStatus = signStatus;
    }
    @Override
    //Background thread
    protected Boolean doInBackground(Void... voids) {
        if(isCancelled())
            return false;
        int levelMax = progressBar.getMax();
        int progress = progressBar.getProgress();
        int newProgress = signStatus.getScore();
        int newMax = signStatus.getLevelScore();
        // Percent of the old level, using integer division; progress 2 of max 5 gives 40.
        int pro = progress*100/levelMax;
        //new score exceeds the current level max: fill up, then animate the new level
        if(newProgress > levelMax){
            if(pro != 100){
                for(int i=pro;i<=100;i++){
                    publishProgress(i,100);
                    try {
                        // Step delays spread each phase over about 500 ms for the fill, 800 ms for
                        // the new level or 500 ms within the same level. For example, going from
                        // 40% to 80% sleeps 500/40 = 12 ms per step.
                        Thread.sleep(500/(100-pro));
                    } catch (InterruptedException e) {
                        // cancel(true) interrupts the sleep and the loop carries on, but
                        // updateProgressBar drops the updates that follow.
                        e.printStackTrace();
                    }
                }
            }
            try {
                Thread.sleep(600);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

            int newPro = newProgress*100/newMax;
            if(newPro != 0){
                for(int i=0;i<=newPro;i++){
                    publishProgress(i,100);
                    try {
                        Thread.sleep(800/newPro);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        }else{
            int newPro = newProgress*100/newMax;
            if(pro != newPro){
                for(int i=pro;i<=newPro;i++){
                    publishProgress(i,100);
                    try {
                        Thread.sleep(500/(newPro-pro));
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        return true;
    }

    @Override
    //UI Thread
    protected void onPostExecute(Boolean aBoolean) {
        onAnimationDone(aBoolean);
    }

    @Override
    //UI Thread
    protected void onProgressUpdate(Integer... values) {
        updateProgressBar(values);
    }

    //UI Thread
    protected void updateProgressBar(Integer... values){
        if(isCancelled())
            return;
        // Every published pair is a percent followed by 100, so during animation the bar's max
        // becomes 100.
        progressBar.setMax(values[1]);
        progressBar.setProgress(values[0]);
    }

    //UI Thread
    protected void onAnimationDone(Boolean aBoolean){
    }
}
