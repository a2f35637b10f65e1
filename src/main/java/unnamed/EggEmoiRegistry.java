/*
 * Holds a fixed set of two built-in egg emoticons, built once when the class loads and indexed two
 * ways: by a "cid#dataId" key and by the exact trigger word that produces them. Each egg is marked
 * as an egg and has both its gif and sound flags set. The maps are not changed after class load,
 * and both lookups return null for any key or word that was not registered.
 */
package unnamed;

import com.alibaba.android.babylon.R;
import com.alibaba.android.babylon.emotion.BuildInEmoiDetail;

import java.util.HashMap;

public class EggEmoiRegistry {
    private static HashMap<String, BuildInEmoiDetail> eggsById = new HashMap<String, BuildInEmoiDetail>();
    private static HashMap<String, BuildInEmoiDetail> eggsByWord = new HashMap<String, BuildInEmoiDetail>();

    private static String snowWord = "[雪花][雪花][雪花][雪花][雪花]";
    private static String cryWord = "[痛哭][痛哭][痛哭][痛哭][痛哭]";

    static {
        // The snow egg is stored under the key "4#8", and the cry egg below under "4#12"; both
        // share cid "4".
        BuildInEmoiDetail snow = createEgg("4", "8", R.drawable.a1w, R.drawable.a1x, R.raw.f);
        eggsById.put(keyOf(snow), snow);
        eggsByWord.put(snowWord, snow);

        BuildInEmoiDetail cry = createEgg("4", "12", R.drawable.a1y, R.drawable.a1z, R.raw.g);
        eggsById.put(keyOf(cry), cry);
        eggsByWord.put(cryWord, cry);
    }

    /**
     * This key format must match the concatenation in findEgg, or id lookups miss.
     */
    private static String keyOf(BuildInEmoiDetail emoi) {
        return emoi.getCid() + "#" +emoi.getDataId();
    }

    private static BuildInEmoiDetail createEgg(String cid, String dataId, int smallStaticId, int gifStaticId, int soundStaticId) {
        BuildInEmoiDetail buildInEmoiDetail = new BuildInEmoiDetail();
        buildInEmoiDetail.setCid(cid);
        buildInEmoiDetail.setDataId(dataId);
        buildInEmoiDetail.imageSmallResourceId = smallStaticId;
        buildInEmoiDetail.imageBigResourceId = smallStaticId;
        buildInEmoiDetail.imageGifRawId = gifStaticId;
        buildInEmoiDetail.soundRawId = soundStaticId;
        buildInEmoiDetail.isEggEmoi = true;
        buildInEmoiDetail.setHasGif(true);
        buildInEmoiDetail.setHasSound(true);
        return buildInEmoiDetail;
    }

    /**
     * Only an exact whole-string match hits, so four repeated tokens or extra surrounding text
     * give null.
     */
    public static BuildInEmoiDetail findEggByWord(String word) {
        return eggsByWord.get(word);
    }

    public static BuildInEmoiDetail findEgg(String cid, String dataId) {
        return eggsById.get(cid + "#" + dataId);
    }

}
