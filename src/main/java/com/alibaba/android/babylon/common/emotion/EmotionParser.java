/*
 * Turns bracketed emotion keys such as "[微笑]" inside text into Android ImageSpans that draw the
 * matching drawable. The EmotionIdentifier enum holds every key with a large and a small resource
 * id. When the class loads, those keys fill a key-to-constant map and are joined into one
 * alternation regex. Each apply method scans text with that regex, looks up each match in the map
 * and spans the matched characters with an image. applyEmotionsLimited also shortens long text
 * without splitting a key, insertEmotionSpan marks a range inside an EditText, and the enum also
 * keeps a pre-sorted list of its panel-visible constants.
 */
package com.alibaba.android.babylon.common.emotion;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.widget.EditText;

import com.alibaba.android.babylon.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Utils for replace emotion symbol in text with according emotion image span.
 *
 */
public class EmotionParser {

    /**
     * Sized to the number of constants and filled by the static block below; if a key appeared
     * twice, the constant put later would replace the earlier one.
     */
    private static final HashMap<String, EmotionIdentifier> identifiersByKey = new HashMap<String, EmotionIdentifier>(EmotionIdentifier.values().length);

    /**
     * Built straight from the enum values, so it does not need the map; static initializers run in
     * textual order, so this runs before the map is filled.
     */
    private static final Pattern emotionPattern = buildEmotionPattern();

    static {
        populateIdentifierMap();
    }

    private static void populateIdentifierMap() {
        for (EmotionIdentifier id : EmotionIdentifier.values()) {
            identifiersByKey.put(id.key(), id);
        }
    }

    /**
     * For two keys the result is "(\Q[哈哈]\E|\Q[苦笑]\E)": Pattern.quote stops the brackets from
     * being read as a character class, and the replace on the last character turns the trailing
     * "|" into the closing ")". Every key is one bracketed run with no inner "]", so no key is a
     * prefix of another and the alternation order does not change what matches.
     */
    public static Pattern buildEmotionPattern() {
        final StringBuilder sb = new StringBuilder();
        sb.append('(');

        for (EmotionIdentifier id : EmotionIdentifier.values()) {
            sb.append(Pattern.quote(id.key()));
            sb.append('|');
        }

        sb.replace(sb.length() - 1, sb.length(), ")");
        return Pattern.compile(sb.toString());
    }

    /**
     * An unknown key makes get return null, and the call then throws NullPointerException; callers
     * here pass only regex matches, which are always map keys.
     */
    public static int getSmallResId(final String key) {
        return identifiersByKey.get(key).smallresid();
    }

    /**
     * Same lookup as getSmallResId but returns the large resource; an unknown key throws in the
     * same way.
     */
    public static int getResId(final String key) {
        return identifiersByKey.get(key).resid();
    }

    /**
     * Returns null for an unknown key, so callers can test a key without risking an exception.
     */
    public static EmotionIdentifier findIdentifier(final String key) {
        return identifiersByKey.get(key);
    }

    /**
     * True only when the whole string equals one key: "[微笑]" gives true, "hi [微笑]" gives false.
     */
    public static boolean containsEmotion(final String text) {
        return identifiersByKey.get(text) != null;
    }

    /**
     * The matcher runs over the original text while spans go on the copy; both hold the same
     * characters and spans never change the length, so the match offsets are valid in the builder.
     * The key characters stay in the result and the image only draws over them.
     */
    public static CharSequence applyEmotions(final Context context, final CharSequence text) {
        final SpannableStringBuilder builder = new SpannableStringBuilder(text);
        final Matcher matcher = emotionPattern.matcher(text);

        while (matcher.find()) {
            final String key = matcher.group();
            final int resourceId = getSmallResId(key);
            // EXCLUSIVE_EXCLUSIVE keeps text later typed at either edge of the key outside the
            // image span.
            builder.setSpan(new ImageSpan(context, resourceId, ImageSpan.ALIGN_BOTTOM), matcher.start(), matcher.end(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return builder;
    }

    public static CharSequence applyEmotionsScaled(final Context context, final CharSequence text, final int size) {
        final SpannableStringBuilder builder = new SpannableStringBuilder(text);
        final Matcher matcher = emotionPattern.matcher(text);

        while (matcher.find()) {
            final String key = matcher.group();
            final int resourceId = getSmallResId(key);
            // A new Drawable is loaded for each match, so each span has its own bounds; the size
            // is used for both width and height, so the image is drawn square.
            final Drawable drawable = context.getResources().getDrawable(resourceId);
            drawable.setBounds(0, 0, size, size);
            builder.setSpan(new ImageSpan(drawable, ImageSpan.ALIGN_BOTTOM), matcher.start(), matcher.end(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return builder;
    }

    /**
     * Unlike the other two apply methods, this one passes no alignment to ImageSpan and picks the
     * large or small drawable per call.
     */
    public static CharSequence applyEmotionsBySize(final Context context, final CharSequence text, boolean isBig) {
        final SpannableStringBuilder builder = new SpannableStringBuilder(text);
        final Matcher matcher = emotionPattern.matcher(text);

        while (matcher.find()) {
            final String key = matcher.group();
            int resourceId;
            if (isBig) {
                resourceId = getResId(key);
            } else {
                resourceId = getSmallResId(key);
            }
            builder.setSpan(new ImageSpan(context, resourceId), matcher.start(), matcher.end(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return builder;
    }

    /**
     * 插入表情符号
     * @param context 上下文环境
     * @param editor  输入框
     * @param identifier 标识
     * @param aStart 开始位置
     * @param aEnd 结束位置
     */
    public static void insertEmotionSpan(final Context context,
                                         final EditText editor,
                                         final String identifier,
                                         final int aStart,
                                         final int aEnd) {
        // Only places a span over characters already in the field, so the key text must already
        // sit at [aStart, aEnd). An empty or inverted range, an unknown identifier or an end past
        // the text length all leave the field unchanged.
        Editable editable = editor.getEditableText();
        if (aStart < aEnd) {
            EmotionIdentifier emotionId = findIdentifier(identifier);
            if (emotionId != null && aEnd <= editable.length()) {
                ImageSpan span = null;
                try {
                    span = new ImageSpan(context, emotionId.smallresid());
                } catch (Throwable e) {
                    // span stays null and nothing is inserted
                }
                if (span != null) {
                    // Always uses the small drawable, matching applyEmotions.
                    editable.setSpan(span, aStart, aEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
            }
        }
    }

    public static CharSequence applyEmotionsToText(final Context context,
                                                   final String text) {
        // Thin wrapper that keeps the small, bottom-aligned images of applyEmotions.
        return applyEmotions(context, text);
    }

    /**
     * 表情转换
     */
    public static CharSequence applyEmotionsToTextBig(final Context context,
                                                      final String text, boolean isBig) {
        // Delegates unchanged; isBig chooses the resid drawable over smallresid.
        return applyEmotionsBySize(context, text, isBig);
    }

    public static CharSequence applyEmotionsToTextScaled(final Context context,
                                                         final String text, final int size) {
        // The size argument is passed on as the character limit maxNum, and res 0 selects
        // default-size images.
        return applyEmotionsLimited(context, text, size, 0);
    }

    public static CharSequence applyEmotionsToTextLimited(final Context context,
                                                          final String text, final int size, final int res) {
        // Same as applyEmotionsLimited, but it only takes a String.
        return applyEmotionsLimited(context, text, size, res);
    }

    /**
     * 添加表情
     * @param context 上下文
     * @param text  文本
     * @param maxNum 最大长度
     * @param res 表情大小，0 表示默认大小
     * @return 可设置表情文本
     */
    public static CharSequence applyEmotionsLimited(final Context context,
                                                    final CharSequence text,
                                                    final int maxNum,
                                                    final int res) {
        // Text no longer than maxNum is not shortened and only gets its emotions applied.
        CharSequence result = text;
        if (text.length() > maxNum) {
            int infactMaxNumber = maxNum;

            final Matcher matcher = emotionPattern.matcher(text);
            // Matches arrive in increasing order, so the first one that starts at or past the
            // limit ends the scan, because no later one can cross it.
            while (matcher.find()) {
                final int startIndex = matcher.start();
                final int endIndex = matcher.end();
                if (startIndex >= maxNum) {
                    break;
                }
                // an emotion crossing the limit is kept whole
                if (endIndex >= maxNum) {
                    infactMaxNumber = endIndex;
                }
            }
            // infactMaxNumber starts at maxNum and only ever grows, so this branch is taken
            // whenever the length check above passed.
            if (infactMaxNumber >= maxNum) {
                // Adding "..." builds a plain String, so any spans on the input are dropped here;
                // the emotion spans are added again just below.
                result = text.subSequence(0, infactMaxNumber) + "...";
            }
        }
        // res 0 keeps the intrinsic drawable size, and any other value is the square size in
        // pixels given to applyEmotionsScaled.
        if (0 == res) {
            return applyEmotions(context, result);
        } else {
            return applyEmotionsScaled(context, result, res);
        }
    }

    /**
     * Each constant is one emotion: the literal key text, a large and a small drawable id, a group
     * and a position within that group. Constants built with the constructors that take an
     * explicit egroup get the given value (0 in the first block), the others get 1.
     */
    public static enum EmotionIdentifier {

        /*-------------------- wwe ---------------------*/
        wwe_001(0, "[微微笑]", R.drawable.wc, R.drawable.v_, 1),
        wwe_002(0, "[羞羞]", R.drawable.wd, R.drawable.va, 2),
        wwe_003(0, "[吐舌头]", R.drawable.we, R.drawable.vb, 3),
        wwe_004(0, "[偷笑]", R.drawable.wf, R.drawable.vc, 4),
        wwe_006(0, "[哈哈大笑]", R.drawable.wh, R.drawable.ve, 6),
        wwe_008(0, "[飞吻]", R.drawable.wi, R.drawable.vf, 8),
        wwe_009(0, "[安慰一下]", R.drawable.wj, R.drawable.vg, 9),
        wwe_011(0, "[加油]", R.drawable.wl, R.drawable.vi, 11),
        wwe_012(0, "[耶]", R.drawable.wm, R.drawable.vj, 12),
        wwe_014(0, "[亲一个]", R.drawable.wo, R.drawable.vl, 14),
        wwe_015(0, "[花痴]", R.drawable.wp, R.drawable.vm, 15),
        wwe_016(0, "[露齿笑]", R.drawable.wq, R.drawable.vn, 16),
        wwe_019(0, "[算下账]", R.drawable.wr, R.drawable.vo, 19),
        wwe_023(0, "[天使]", R.drawable.ws, R.drawable.vp, 23),
        wwe_027(0, "[色情狂]", R.drawable.wu, R.drawable.vr, 27),
        wwe_031(0, "[疑问]", R.drawable.wv, R.drawable.vs, 31),
        wwe_033(0, "[无聊发呆]", R.drawable.ww, R.drawable.vt, 33),
        wwe_036(0, "[小样]", R.drawable.wx, R.drawable.vu, 36),
        wwe_037(0, "[摇头]", R.drawable.wy, R.drawable.vv, 37),
        wwe_040(0, "[傻傻笑]", R.drawable.wz, R.drawable.vw, 40),
        wwe_041(0, "[不会吧]", R.drawable.x0, R.drawable.vx, 41),
        wwe_043(0, "[流汗]", R.drawable.x1, R.drawable.vy, 43),
        wwe_045(0, "[困了]", R.drawable.x2, R.drawable.vz, 45),
        wwe_049(0, "[眼泪掉下来]", R.drawable.x3, R.drawable.w0, 49),
        wwe_051(0, "[痛哭]", R.drawable.x4, R.drawable.w1, 51),
        wwe_064(0, "[鄙视你]", R.drawable.x6, R.drawable.w3, 64),
        wwe_065(0, "[大怒]", R.drawable.x7, R.drawable.w4, 65),
        wwe_069(0, "[恭喜发财]", R.drawable.x9, R.drawable.w6, 69),
        wwe_071(0, "[老大]", R.drawable.x_, R.drawable.w7, 71),
        wwe_072(0, "[邪恶]", R.drawable.xa, R.drawable.w8, 72),
        wwe_077(0, "[惊声尖叫]", R.drawable.xc, R.drawable.w_, 77),
        wwe_081(0, "[成交]", R.drawable.xd, R.drawable.wa, 81),
        wwe_082(0, "[拍手]", R.drawable.xe, R.drawable.wb, 82),

        /**
         * These take orders 83 to 89, so in visibleValues they follow the order-82 entry whatever
         * their names suggest.
         */
        wwe_005(0, "[爱慕]", R.drawable.wg, R.drawable.vd, 83),
        wwe_010(0, "[抱抱]", R.drawable.wk, R.drawable.vh, 84),
        wwe_013(0, "[你牛]", R.drawable.wn, R.drawable.vk, 85),
        wwe_024(0, "[拜拜]", R.drawable.wt, R.drawable.vq, 86),
        wwe_054(0, "[委屈]", R.drawable.x5, R.drawable.w2, 87),
        wwe_068(0, "[学习雷锋]", R.drawable.x8, R.drawable.w5, 88),
        wwe_073(0, "[约架啊]", R.drawable.xb, R.drawable.w9, 89),
        /*--------------------end---------------------*/

        emotion_001("[哈哈]", R.drawable.emotion_001, R.drawable.emotion_small_001, 0),
        /**
         * These use the four-argument constructor, which sets group 1, so they come after every
         * group-0 entry in visibleValues and are then ranked by their own order starting at 0.
         */
        emotion_002("[苦笑]", R.drawable.emotion_002, R.drawable.emotion_small_002, 1),
        emotion_003("[晕]", R.drawable.emotion_003, R.drawable.emotion_small_003, 2),
        emotion_004("[亲亲]", R.drawable.emotion_004, R.drawable.emotion_small_004, 3),
        emotion_005("[色眯眯]", R.drawable.emotion_005, R.drawable.emotion_small_005, 4),
        emotion_006("[害羞]", R.drawable.emotion_006, R.drawable.emotion_small_006, 5),
        emotion_007("[调皮]", R.drawable.emotion_007, R.drawable.emotion_small_007, 6),
        emotion_008("[微笑]", R.drawable.emotion_008, R.drawable.emotion_small_008, 7),
        emotion_009("[可爱]", R.drawable.emotion_009, R.drawable.emotion_small_009, 8),
        emotion_010("[疑惑]", R.drawable.emotion_010, R.drawable.emotion_small_010, 9),
        emotion_011("[暴汗]", R.drawable.emotion_011, R.drawable.emotion_small_011, 10),
        emotion_058("[闭嘴]", R.drawable.emotion_058, R.drawable.emotion_small_058, 11),
        emotion_057("[欠揍]", R.drawable.emotion_057, R.drawable.emotion_small_057, 12),
        emotion_012("[抠鼻屎]", R.drawable.emotion_012, R.drawable.emotion_small_012, 13),
        emotion_013("[伤心]", R.drawable.emotion_013, R.drawable.emotion_small_013, 14),
        emotion_014("[傻笑]", R.drawable.emotion_014, R.drawable.emotion_small_014, 15),
        emotion_046("[咸蛋超人]", R.drawable.emotion_046, R.drawable.emotion_small_046, 16),
        emotion_047("[浮云]", R.drawable.emotion_047, R.drawable.emotion_small_047, 17),
        emotion_0141("[囧]", R.drawable.emotion_0141, R.drawable.emotion_small_0141, 18),
        emotion_041("[乌鸦]", R.drawable.emotion_041, R.drawable.emotion_small_041, 19),
        emotion_059("[便便]", R.drawable.emotion_059, R.drawable.emotion_small_059, 20),
        emotion_015("[怒]", R.drawable.emotion_015, R.drawable.emotion_small_015, 21),
        emotion_016("[暴怒]", R.drawable.emotion_016, R.drawable.emotion_small_016, 22),
        emotion_017("[惊恐]", R.drawable.emotion_017, R.drawable.emotion_small_017, 23),
        emotion_018("[衰]", R.drawable.emotion_018, R.drawable.emotion_small_018, 24),
        emotion_0181("[呕吐]", R.drawable.emotion_0181, R.drawable.emotion_small_0181, 25),
        emotion_019("[大哭]", R.drawable.emotion_019, R.drawable.emotion_small_019, 26),
        emotion_020("[困]", R.drawable.emotion_020, R.drawable.emotion_small_020, 27),
        emotion_021("[得意]", R.drawable.emotion_021, R.drawable.emotion_small_021, 28),
        emotion_022("[鼓掌]", R.drawable.emotion_022, R.drawable.emotion_small_022, 29),
        emotion_023("[财迷]", R.drawable.emotion_023, R.drawable.emotion_small_023, 30),
        emotion_0231("[酷]", R.drawable.emotion_0231, R.drawable.emotion_small_0231, 31),
        emotion_024("[赞]", R.drawable.emotion_024, R.drawable.emotion_small_024, 32),
        emotion_025("[鄙视]", R.drawable.emotion_025, R.drawable.emotion_small_025, 33),
        emotion_026("[胜利]", R.drawable.emotion_026, R.drawable.emotion_small_026, 34),
        emotion_027("[LOVE]", R.drawable.emotion_027, R.drawable.emotion_small_027, 35),
        emotion_028("[OK]", R.drawable.emotion_028, R.drawable.emotion_small_028, 36),
        emotion_0281("[握手]", R.drawable.emotion_0281, R.drawable.emotion_small_0281, 37),
        emotion_060("[示爱]", R.drawable.emotion_060, R.drawable.emotion_small_060, 38),
        emotion_029("[心动]", R.drawable.emotion_029, R.drawable.emotion_small_029, 39),
        emotion_030("[心碎]", R.drawable.emotion_030, R.drawable.emotion_small_030, 40),
        emotion_031("[猪头]", R.drawable.emotion_031, R.drawable.emotion_small_031, 41),
        emotion_032("[火星人]", R.drawable.emotion_032, R.drawable.emotion_small_032, 42),
        emotion_056("[骷髅头]", R.drawable.emotion_056, R.drawable.emotion_small_056, 43),
        emotion_042("[菜刀]", R.drawable.emotion_042, R.drawable.emotion_small_042, 44),
        emotion_043("[钞票]", R.drawable.emotion_043, R.drawable.emotion_small_043, 45),
        emotion_045("[红包]", R.drawable.emotion_045, R.drawable.emotion_small_045, 46),
        emotion_044("[购物]", R.drawable.emotion_044, R.drawable.emotion_small_044, 47),
        emotion_048("[礼物]", R.drawable.emotion_048, R.drawable.emotion_small_048, 48),
        emotion_050("[太阳]", R.drawable.emotion_050, R.drawable.emotion_small_050, 49),
        emotion_049("[月亮]", R.drawable.emotion_049, R.drawable.emotion_small_049, 50),
        emotion_052("[下雨]", R.drawable.emotion_052, R.drawable.emotion_small_052, 51),
        emotion_051("[闪电]", R.drawable.emotion_051, R.drawable.emotion_small_051, 52),
        emotion_053("[雪花]", R.drawable.emotion_053, R.drawable.emotion_small_053, 53),
        emotion_054("[雨伞]", R.drawable.emotion_054, R.drawable.emotion_small_054, 54),
        emotion_055("[灯泡]", R.drawable.emotion_055, R.drawable.emotion_small_055, 55),
        emotion_033("[苹果]", R.drawable.emotion_033, R.drawable.emotion_small_033, 56),
        emotion_034("[米饭]", R.drawable.emotion_034, R.drawable.emotion_small_034, 57),
        emotion_035("[咖啡]", R.drawable.emotion_035, R.drawable.emotion_small_035, 58),
        emotion_036("[蛋糕]", R.drawable.emotion_036, R.drawable.emotion_small_036, 59);

        /**
         * The exact text the regex matches and the map is keyed by, brackets included.
         */
        private String key;

        /**
         * Drawable used by getResId and by applyEmotionsBySize when isBig is true.
         */
        private int resid;

        /**
         * Drawable used by every other apply method and by insertEmotionSpan.
         */
        private int smallresid;

        /**
         * Primary sort key for visibleValues; lower groups come first.
         */
        private int egroup;

        /**
         * Secondary sort key within a group; it is read only by the comparator below.
         */
        private int order;

        /**
         * The only filter for visibleEmotions; every constant above uses a constructor that sets
         * it to true.
         */
        private boolean isVisibleInEmotionPanel;

        /**
         * Filled once by the static block below and shared by every caller of visibleValues.
         */
        private static final EmotionIdentifier[] visibleEmotions;


        static {
            // Enum static blocks run after all constants are built, so values() is complete here.
            ArrayList<EmotionIdentifier> innerEmotions = new ArrayList<>();
            for (EmotionIdentifier identifier : EmotionIdentifier.values()) {
                if (identifier.isVisibleInEmotionPanel) {
                    innerEmotions.add(identifier);
                }
            }

            Collections.sort(innerEmotions, new Comparator() {
                @Override
                public int compare(Object u, Object v) {
                    return compareByGroupAndOrder((EmotionIdentifier) u, (EmotionIdentifier) v);
                }

                public int compareByGroupAndOrder(EmotionIdentifier un, EmotionIdentifier vn) {
                    if (un.egroup == vn.egroup) {
                        // Within each group above every order value is distinct, so equal orders
                        // never reach this comparison.
                        return un.order > vn.order ? 1 : -1;
                    } else {
                        return un.egroup > vn.egroup ? 1 : -1;
                    }
                }
            });
            // Copied into an array so visibleValues can hand out the same sorted result without
            // sorting again.
            visibleEmotions = new EmotionIdentifier[innerEmotions.size()];
            for (int j = 0; j < innerEmotions.size(); j++) {
                visibleEmotions[j] = innerEmotions.get(j);
            }
        }

        /**
         * Defaults to group 1 and visible.
         */
        private EmotionIdentifier(final String key, final int resid, final int smallresid, final int order) {
            this(key, resid, smallresid, order, true);
        }

        /**
         * Fixes the group at 1 and passes visibility through.
         */
        private EmotionIdentifier(final String key, final int resid, final int smallresid, final int order, boolean visible) {
            this(1, key, resid, smallresid, order, visible);
        }

        /**
         * Used by the group-0 constants; visibility defaults to true.
         */
        private EmotionIdentifier(int egroup, final String key, final int resid, final int smallresid, final int order) {
            this(egroup, key, resid, smallresid, order, true);
        }

        /**
         * Every other constructor ends here, so all fields are set in this one place.
         */
        private EmotionIdentifier(int egroup, final String key, final int resid, final int smallresid, final int order, boolean visible) {
            this.key = key;
            this.resid = resid;
            this.smallresid = smallresid;
            this.order = order;
            this.isVisibleInEmotionPanel = visible;
            this.egroup = egroup;
        }

        public String key() {
            return key;
        }

        public int resid() {
            return resid;
        }

        public int smallresid() {
            return smallresid;
        }

        public int egroup() {
            return egroup;
        }

        /**
         * Returns the shared array itself, so a write by one caller is seen by every later caller.
         */
        public static EmotionIdentifier[] visibleValues() {
            return visibleEmotions;
        }
    }
}
