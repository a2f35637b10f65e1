/*
 * RxJava Func1 bound to one SpringFestivalHelper. call casts its argument to SpringFestivalVO and
 * returns helper.buildUrl's string, which is the URL fetchFestivalUrl emits.
 */
package unnamed;

import com.alibaba.android.babylon.im.module.SpringFestivalVO;

import rx.functions.Func1;

final class SpringFestivalMapper implements Func1 {
    private final SpringFestivalHelper helper;

    private SpringFestivalMapper(SpringFestivalHelper helper) {
        this.helper = helper;
    }

    public static Func1 create(SpringFestivalHelper helper) {
        return new SpringFestivalMapper(helper);
    }

    @Override
    public Object call(Object argument) {
        return this.helper.buildUrl((SpringFestivalVO) argument);
    }
}
