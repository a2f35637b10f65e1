/*
 * Stateless shared Converter2 that casts its input to SpringFestivalPraiseVO and returns the
 * result of PraiseHelper.map2StringPairOneToOneWithPairKey.
 */
package unnamed;

import com.alibaba.android.babylon.im.module.SpringFestivalPraiseVO;

final class PraiseVoMapper implements Converter2 {

    private final static PraiseVoMapper INSTANCE = new PraiseVoMapper();

    private PraiseVoMapper() {
    }

    public static Converter2 getInstance() {
        return INSTANCE;
    }

    @Override
    public Object convert(Object springFestivalPraiseVO) {
        // Input of any other type throws ClassCastException.
        return PraiseHelper.map2StringPairOneToOneWithPairKey((SpringFestivalPraiseVO) springFestivalPraiseVO);
    }
}
