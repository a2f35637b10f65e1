/*
 * Controls an entry view and builds the page URL shown for it. playEntryAnimation shows the view
 * only while the current time is inside the start–end window from NewMsgAnimIconHelper, and
 * animates it until a preference records that an animation has ended. fetchFestivalUrl wraps one
 * GET request in an RxJava Observable. The JSON reply is parsed into a SpringFestivalVO, and
 * SpringFestivalMapper then turns it into a URL string through buildUrl.
 */
package unnamed;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.alibaba.android.babylon.BBLApplication;
import com.alibaba.android.babylon.R;
import com.alibaba.android.babylon.im.module.SpringFestivalPraiseVO;
import com.alibaba.android.babylon.im.module.SpringFestivalVO;
import com.alibaba.android.babylon.tools.NewMsgAnimIconHelper;
import com.alibaba.fastjson.JSON;
import com.selrovel.sdk.android.Selrovel;
import com.selrovel.sdk.android.common.MapTool;
import com.selrovel.sdk.android.exception.NetworkException;
import com.selrovel.sdk.android.exception.ServiceException;
import com.selrovel.sdk.android.spi.http.impl.ServiceClientProxy;
import com.selrovel.sdk.android.support.APIUrls;

import java.util.Date;
import java.util.List;
import java.util.Map;

import rx.Observable;
import rx.Subscriber;

public class SpringFestivalHelper {

    public void playEntryAnimation(Context context, View festivalView){
        // Visibility is worked out on every call, so the view hides again once the window has
        // closed.
        int visibility = isInFestivalPeriod(context) ? View.VISIBLE : View.GONE;
        // The flag is set only in onAnimationEnd, so an animation that never reaches its end will
        // play again on the next call.
        if(!hasShownAnimation()){
            runEntryAnimation(context, festivalView, visibility);
        }else{
            // Drops any animation still attached, so the view simply takes the computed
            // visibility.
            festivalView.clearAnimation();
            festivalView.setVisibility(visibility);
        }
    }

    private boolean hasShownAnimation() {
        return PreferenceUtils.getInstance().getBoolean("had_show_animate", false);
    }

    private void runEntryAnimation(Context context, View festivalView, int visibility) {
        Animation anim = AnimationUtils.loadAnimation(context, R.anim.o);
        anim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                PreferenceUtils.getInstance().putBoolean2("had_show_animate", true);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        festivalView.setAnimation(anim);
        festivalView.setVisibility(visibility);
    }

    private boolean isInFestivalPeriod(Context context) {
        Date curDate = new Date();
        Date startDate = toDate(getStartTime(context));
        Date endDate = toDate(getEndTime(context));
        // Both bounds are exclusive: a current time exactly equal to the start or the end counts
        // as outside the window.
        return (curDate.after(startDate) && curDate.before(endDate));
    }

    private Date toDate(long second) {
        // Date reads the value as milliseconds since the epoch.
        return new Date(second);
    }

    public Observable<String> fetchFestivalUrl(final Context context) {
        return Observable.create(new Observable.OnSubscribe<SpringFestivalVO>() {
            @Override
            public void call(final Subscriber<? super SpringFestivalVO> subscriber) {
                try {
                    // Skips the request entirely if the subscriber has already unsubscribed.
                    if (!subscriber.isUnsubscribed()) {
                        // Sends the window's start and end times, plus the access token that
                        // buildParams adds.
                        new ServiceClientProxy(APIUrls.getStoryURL("story.21"))
                                .doGet(buildParams(new Object[][]{
                                        {"startTime", getStartTime(context)},
                                        {"endTime", getEndTime(context)},
                                }), new SelrovelApiCallback<String>() {

                                    @Override
                                    public void onSuccess(String result) {
                                        Log.d("SpringFestivalHelper", "result = " + result);

                                        SpringFestivalVO resultVO = JSON.parseObject(result, SpringFestivalVO.class);
                                        // On success the stream emits exactly one value and then
                                        // completes.
                                        subscriber.onNext(resultVO);
                                        subscriber.onCompleted();
                                    }

                                    @Override
                                    public void onServiceException(ServiceException e) {
                                        // The base class's handling runs first, and then the error
                                        // ends the stream.
                                        super.onServiceException(e);
                                        subscriber.onError(e);
                                    }

                                    @Override
                                    public void onNetworkException(NetworkException ne) {
                                        super.onNetworkException(ne);
                                        subscriber.onError(ne);
                                    }
                                });
                    }
                } catch (Throwable e) {
                    subscriber.onError(e);
                }
            }
        }).map(SpringFestivalMapper.create(this));
    }

    protected Map<String, Object> buildParams(Object[][] paramerters) {
        // Reads the current OAuth access token at call time and puts it into the map before the
        // given pairs are added.
        String accessToken = Selrovel.currentOAuthProvider().getOAuthToken().getAccess_token();

        return MapTool.create().put("access_token", accessToken)
                .putAll(paramerters).value();
    }

    /**
     * Package-private so that SpringFestivalMapper can call it.
     */
    String buildUrl(SpringFestivalVO vo) {
        List<Long> storyIds = vo.getStories();
        List<SpringFestivalPraiseVO> praiseVOs = vo.getRanks();

        String storyIdsStr = null, praiseVosStr = null;

        // Ids are converted to strings by StoryIdConverter. The fold lambda returns source alone
        // when previous is null and otherwise appends "," + source, e.g. previous "3" and source
        // "7" give "3,7".
        if(storyIds != null) {
            storyIdsStr = (String) FluentList
                    .map(storyIds, StoryIdConverter.getInstance())
                    .aggregate((source, previous) -> previous != null ? previous + "," + source : source);
        }

        if(praiseVOs != null) {
            praiseVosStr = FluentList
                    .map(praiseVOs, praise -> praise.getName() + "|" + praise.getPraiseCount())
                    .aggregate((source, previous) -> previous != null ? previous + "," + source : source);
        }

        Log.d("SpringFestivalHelper", "buildUrl: " + storyIdsStr + ", " + praiseVosStr);

        String version = getVersion(BBLApplication.getInstance());

        // %1s means width 1, so non-empty values go in unchanged while an empty ranks value
        // becomes one space. The defaults are version "1" and stories "0,0,0,0".
        return String.format("https://files.example/h5/springfestival2018/index.html?showtabbar=false&showmenu=false&v=%1s&stories=%2s&ranks=%3s", TextUtils.isEmpty(version) ? "1" : version,
                storyIdsStr == null ? "0,0,0,0" : storyIdsStr,
                praiseVosStr == null ? "" : praiseVosStr);
    }

    private String getVersion(Context context) {
        return NewMsgAnimIconHelper.getInstance(context).getVersion();
    }

    private long getStartTime(Context context) {
        return NewMsgAnimIconHelper.getInstance(context).getStartTime();
    }

    private long getEndTime(Context context) {
        return NewMsgAnimIconHelper.getInstance(context).getEndTime();
    }
}
