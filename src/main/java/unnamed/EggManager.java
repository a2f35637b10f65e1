/*
 * Keeps the in-memory list of eggs, each a set of keywords plus images to show when a chat message
 * matches. Egg data comes from EggDao at construction or from server JSON via parseEggData. reload
 * then compiles one regex per egg, builds one EffectGroup per egg and starts image downloads. Each
 * finished download writes the local file path back into the egg's image list, saves the egg and
 * rebuilds its group, which is how remote images become usable effects. matchEgg returns the first
 * egg whose pattern matches and whose date window includes today.
 */
package unnamed;

import android.content.Context;
import android.text.TextUtils;

import com.alibaba.android.babylon.im.module.egg.EggImgDownloader;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.ConcurrentModificationException;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class EggManager {
    public static int displayDays = 30;
    /**
     * Longest text message, in characters, that can set off an egg on the chat screen: eggs
     * answer short greetings, not long texts.
     */
    public static int maxContentLength = 50;
    private static EggManager instance = null;
    /**
     * Set by init and null until then. The constructor's reload already passes it to the
     * downloaders, so init should run before the first getInstance.
     */
    private static Context appContext;
    /**
     * Year marker in Date.getYear terms (years since 1900, so 1970) that parseDate puts on "MM-dd"
     * dates; isEffectActive treats a window whose two dates both carry it as repeating every year.
     */
    private static int defaultYear = 70;
    private List<PromotionInfo> eggDataList = null;
    /**
     * Egg id to its EffectGroup; a null value marks an egg with no image list.
     */
    private HashMap<String, EffectGroup> effectGroups;
    /**
     * Egg id to compiled keyword regex, rebuilt from scratch on each reload.
     */
    private HashMap<String, Pattern> keywordPatterns;
    /**
     * Sent as the "type=" argument of the stats event logged on a match.
     */
    private String chatType = "oto";

    /**
     * Receives each finished image download. The extras carry the egg id and the image's list
     * position as strings, set in downloadImages, and index must parse as an int.
     */
    private EggImgDownloader.DownloadObserver downloadListener = new EggImgDownloader.DownloadObserver() {
        @Override
        public void onDownloaded(HashMap<String, Object> obj, EggImgDownloader.DownloadResult data) {
            String id = (String)obj.get("id");
            int index = Integer.parseInt((String)obj.get("index"));

            try {
                updateImagePath(id, index, data.getFilePath());
            }catch (ConcurrentModificationException x) {
                Logger2.error("EggMgr", x.getMessage());
            }
        }
    };

    /**
     * Loads saved eggs and builds patterns, groups and downloads at once, so the first getInstance
     * does all of this before returning.
     */
    public EggManager() {
        initData();
    }

    public static synchronized EggManager getInstance() {
        if (instance == null) {
            instance = new EggManager();
        }
        return instance;
    }

    public static void init(Context context) {
        appContext = context.getApplicationContext();
    }

    private void initData() {
        eggDataList = Collections.synchronizedList(EggDao.loadEggs());
        reload();
    }

    /**
     * Does nothing for a null or empty list, leaving earlier patterns and groups in place.
     * Patterns and groups are built before downloads start because each download callback rebuilds
     * a group inside effectGroups, which must already exist.
     */
    public void reload() {
        if (eggDataList != null && eggDataList.size() > 0) {
            buildKeywordPatterns();
            buildEffectGroups();
            downloadImages();
        }
    }

    /**
     * Replaces the egg list from a payload shaped {"1":{"conf":{"data":[...]}}}. The list is
     * cleared first, so a payload missing any of these levels leaves it empty. Nothing is saved or
     * rebuilt here: call reload afterwards before matchEgg sees the new eggs, and saveEggData to
     * persist them.
     */
    public void parseEggData(JSONObject eggDataJsonObject) {
        if(eggDataList == null) {
            eggDataList = Collections.synchronizedList(new ArrayList<PromotionInfo>());
        }else {
            eggDataList.clear();
        }

        JSONObject index1JsonObject = eggDataJsonObject.getJSONObject("1");
        if(index1JsonObject != null) {
            JSONObject confJsonObject = index1JsonObject.getJSONObject("conf");
            if (confJsonObject != null) {
                JSONArray dataJsonArray = confJsonObject.getJSONArray("data");
                if(dataJsonArray != null && dataJsonArray.size() > 0) {
                    for (int i = 0; i < dataJsonArray.size(); i++) {
                        JSONObject dataJsonObject = dataJsonArray.getJSONObject(i);
                        if(dataJsonObject != null) {
                            PromotionInfo eggDataModel = new PromotionInfo();
                            // Ids are the array position plus 1000: the first entry gets "1000",
                            // the third "1002", and a skipped null entry still uses up its number.
                            eggDataModel.setId(Integer.toString(i + 1000));
                            eggDataModel.setTitle(dataJsonObject.getString("title"));
                            // Unboxing to int means an entry without this key throws
                            // NullPointerException, leaving only the entries before it in the
                            // list.
                            eggDataModel.setAnimationPath((int)dataJsonObject.getInteger("AnitamtionPath"));
                            eggDataModel.setStartTime(dataJsonObject.getString("starttime"));
                            eggDataModel.setEndTime(dataJsonObject.getString("endTime"));

                            JSONArray keywordJSONArray = dataJsonObject.getJSONArray("keyword");
                            // Without a non-empty keyword array the egg has no keywords, so
                            // buildKeywordPatterns gives it no regex and matchEgg skips it.
                            if(keywordJSONArray != null && keywordJSONArray.size() > 0) {
                                int size = keywordJSONArray.size();
                                String[] keywords = new String[size];
                                for (int j = 0; j < size; j++) {
                                    keywords[j] = keywordJSONArray.getString(j);
                                }
                                eggDataModel.setKeywords(keywords);
                            }

                            JSONArray imageResourceJSONArray = dataJsonObject.getJSONArray("ImageResource");
                            List<PromotionInfo.ImageResource> imageResourceList = parseImageResources(imageResourceJSONArray);
                            eggDataModel.setImageList(imageResourceList);
                            eggDataList.add(eggDataModel);
                        }
                    }
                }
            }
        }
    }

    /**
     * Maps each object's "s", "m" and "l" fields to type, url and path, skipping null entries.
     * Returns null, not an empty list, when the array is missing or empty, and createEffectGroup
     * turns that into a null group.
     */
    private List<PromotionInfo.ImageResource> parseImageResources(JSONArray imageResourceJSONArray) {
        List<PromotionInfo.ImageResource> imageResourceList = null;
        if (imageResourceJSONArray != null && imageResourceJSONArray.size() > 0) {
            imageResourceList = new ArrayList<PromotionInfo.ImageResource>();
            for (int j = 0; j < imageResourceJSONArray.size(); j++) {
                PromotionInfo.ImageResource imageResource = new PromotionInfo.ImageResource();
                JSONObject imageResourceJsonObject = imageResourceJSONArray.getJSONObject(j);
                if(imageResourceJsonObject != null) {
                    imageResource.setType(imageResourceJsonObject.getString("s"));
                    imageResource.setUrl(imageResourceJsonObject.getString("m"));
                    imageResource.setPath(imageResourceJsonObject.getString("l"));
                    imageResourceList.add(imageResource);
                }
            }
        }
        return imageResourceList;
    }

    /**
     * Inserts every egg through EggDao and carries on after a failed insert. Returns false when
     * the list is empty or any insert failed, and true only if all succeeded.
     */
    public boolean saveEggData() {
        boolean result = true;
        if (eggDataList != null && eggDataList.size() > 0) {
            for (PromotionInfo eggDataModel : eggDataList) {
                boolean inserted = EggDao.insertEgg(appContext, eggDataModel);
                if (inserted) {
                    Logger2.debug("EggMgr", "Egg data insert succeed.");
                } else {
                    result = false;
                    Logger2.debug("EggMgr", "Egg data insert failed.");
                }
            }
        } else {
            result = false;
        }
        return result;
    }

    /**
     * Starts one download per image whose url starts with "http"; other urls are taken as already
     * local. j counts every image, downloaded or not, so the index passed along matches the
     * image's list position: images [local, http, http] start downloads with index 1 and 2.
     */
    private void downloadImages() {
        for (PromotionInfo eggDataModel : eggDataList) {
            List<PromotionInfo.ImageResource> imageResourceList = eggDataModel.getImageList();
            if(imageResourceList != null && imageResourceList.size() > 0) {
                int j = 0;
                for (PromotionInfo.ImageResource imageResource : imageResourceList) {
                    String url = imageResource.getUrl();
                    if(url != null && url.startsWith("http")) {
                        EggImgDownloader eggImgDownloader = new EggImgDownloader(appContext, eggDataModel.getId(), j, url);
                        eggImgDownloader.setObserver(downloadListener);
                        HashMap<String, Object> maps = new HashMap<String, Object>();
                        maps.put("id", eggDataModel.getId());
                        maps.put("index", String.valueOf(j));
                        eggImgDownloader.setExtras(maps);
                        eggImgDownloader.startDownload();
                    }
                    j++;
                }
            }
        }
    }

    /**
     * Joins each egg's keywords into one alternation, each prefixed by ".*": keywords {"hi","yo"}
     * give "(.*hi|.*yo)", with the last "|" swapped for ")". Keywords enter as regex syntax, not
     * as quoted text.
     */
    private void buildKeywordPatterns() {
        keywordPatterns = new HashMap<String, Pattern>();
        Pattern pattern = null;
        for (PromotionInfo eggDataModel : eggDataList) {
            String[] keywords = eggDataModel.getKeywords();
            if (keywords != null && keywords.length > 0) {
                StringBuilder patternSb = new StringBuilder();
                patternSb.append('(');
                for (String keyword : keywords) {
                    patternSb.append(".*").append(keyword).append("|");
                }
                patternSb.replace(patternSb.length() - 1, patternSb.length(), ")");
                pattern = Pattern.compile(patternSb.toString());
                keywordPatterns.put(eggDataModel.getId(), pattern);
            }
        }
    }

    /**
     * Replaces the whole map, storing a group for every egg, null for eggs with no images.
     */
    private void buildEffectGroups() {
        effectGroups = new HashMap<String, EffectGroup>();
        for (PromotionInfo eggDataModel : eggDataList) {
            String[] keywords = eggDataModel.getKeywords();
            EffectGroup effectGroup = createEffectGroup(eggDataModel);
            effectGroups.put(eggDataModel.getId(), effectGroup);
        }
    }

    /**
     * Rebuilds one egg's group after a download changed its image urls.
     */
    private void refreshEffectGroup(PromotionInfo eggDataModel){
        String[] keywords = eggDataModel.getKeywords();
        EffectGroup effectGroup = createEffectGroup(eggDataModel);
        effectGroups.put(eggDataModel.getId(), effectGroup);
    }

    /**
     * The group id is the egg id as an int, so ids must be numeric or parseInt throws. Only images
     * whose url is a local path become effects, each 2500 ms with the egg's animation type, so an
     * egg with only remote urls gets a group with no effects until downloads finish. Missing or
     * unparseable dates come back null, which isEffectActive treats as always active.
     */
    private EffectGroup createEffectGroup(PromotionInfo eggDataModel) {
        EffectGroup effectGroup = new EffectGroup(Integer.parseInt(eggDataModel.getId()));
        List<PromotionInfo.ImageResource> imageResourceList = eggDataModel.getImageList();
        if (imageResourceList != null && imageResourceList.size() > 0) {
            for (PromotionInfo.ImageResource imageResource : imageResourceList) {
                String path = imageResource.getUrl();
                if(isLocalPath(path)) {
                    EggEffect effect = new EggEffect(path, true);
                    effect.setAnimationType(eggDataModel.getAnimationPath());
                    effect.setDuration(2500);
                    effectGroup.addEffect(effect);
                }
            }
            effectGroup.setGap(2);
            effectGroup.setTotalDuration(6000L);

            effectGroup.setStartTime(parseDate(eggDataModel.getStartTime()));
            effectGroup.setEndTime(parseDate(eggDataModel.getEndTime()));
        }else {
            effectGroup = null;
        }

        return effectGroup;
    }

    /**
     * Checks eggs in list order and returns the first whose regex finds a match and whose group
     * exists and is active today; a matching egg that is inactive does not stop the search. Both
     * maps must have been built by reload for the current list. Because of the leading ".*", the
     * logged group(0) runs from the start of the line: "oh hi there" against "(.*hi)" logs "oh
     * hi".
     */
    public EffectGroup matchEgg(String content) {
        EffectGroup effectGroup = null;
        if (!TextUtils.isEmpty(content)) {
            String eggKey = null;
            Matcher matcher = null;
            for (PromotionInfo eggDataModel : eggDataList) {
                eggKey = null;
                Pattern pattern = keywordPatterns.get(eggDataModel.getId());
                // eggs without keywords have no pattern
                if (pattern == null) {
                    continue;
                }
                matcher = pattern.matcher(content);
                if (matcher.find()) {
                    eggKey = eggDataModel.getId();
                }
                if (!TextUtils.isEmpty(eggKey)) {
                    effectGroup = effectGroups.get(eggKey);
                    if (effectGroup != null && isEffectActive(effectGroup)) {
                        StatsTracker.clickButtonWithArgs("chat_egg_fall",
                                new String[] { "type=" + chatType, "keyword=" + matcher.group(0) });
                        return effectGroup;
                    }
                }
            }
        }
        return null;
    }

    public EffectGroup findEgg(String content) {
        EffectGroup effectGroup = null;
        if (TextUtils.isEmpty(content)) {
            return null;
        }
        effectGroup = matchEgg(content);
        return effectGroup;
    }

    /**
     * All comparisons are inclusive. With a null start or end the group is always active. When
     * both dates are yearless and start is on or before end, today must lie between them, so 12-20
     * to 12-31 is active on 12-25. Otherwise the window wraps the new year, and today must be on
     * or after start or on or before end, so 12-25 to 01-05 is active on 01-03. Any other case,
     * including only one yearless date, compares full dates with 1970 as a real year.
     */
    private boolean isEffectActive(EffectGroup eggGroup) {
        boolean result = false;
        Date startTime = eggGroup.getStartTime();
        Date endTime = eggGroup.getEndTime();
        Date currentDate = getCurrentDate();

        if(startTime != null && endTime != null) {
            if(startTime.getYear() == defaultYear && endTime.getYear() == defaultYear) {
                if(isMonthDayBeforeOrEqual(startTime, endTime, true)) {
                    // Both calls pass false, so an equal date counts as not before, and the pair
                    // holds exactly for start <= today <= end.
                    if(!isMonthDayBeforeOrEqual(currentDate, startTime, false) &&
                            !isMonthDayBeforeOrEqual(endTime, currentDate, false)) {
                        result = true;
                    }else {
                        result = false;
                    }
                } else {
                    if(isMonthDayBeforeOrEqual(startTime, currentDate, true)) {
                        result = true;
                    }else {
                        if(isMonthDayBeforeOrEqual(currentDate, endTime, true)) {
                            result = true;
                        }else {
                            result = false;
                        }
                    }
                }
            }else {
                if(!isYearBeforeOrEqual(currentDate, startTime, false) &&
                        !isYearBeforeOrEqual(endTime, currentDate, false)) {
                    result = true;
                }else {
                    result = false;
                }
            }
        }else {
            result = true;
        }

        return result;
    }

    /**
     * The comparisons read only year, month and day, so the time of day left in this Date has no
     * effect.
     */
    private Date getCurrentDate() {
        Date date = new Date();
        Calendar calendar = Calendar.getInstance();
        date.setYear(calendar.get(Calendar.YEAR) - 1900);
        date.setMonth(calendar.get(Calendar.MONTH));
        date.setDate(calendar.get(Calendar.DAY_OF_MONTH));
        return date;
    }

    /**
     * Compares year, then month, then day, and returns isInclude only when all three are equal. So
     * true means date1 is before date2, or equal to it when isInclude is true.
     */
    private boolean isYearBeforeOrEqual(java.util.Date date1, java.util.Date date2, boolean isInclude) {
        if(date1.getYear() < date2.getYear()) {
            isInclude = true;
        }else if(date1.getYear() > date2.getYear()) {
            isInclude = false;
        }else {
            if(date1.getMonth() < date2.getMonth()) {
                isInclude = true;
            }else if(date1.getMonth() > date2.getMonth()) {
                isInclude = false;
            }else {
                if(date1.getDate() < date2.getDate()) {
                    isInclude = true;
                }else if(date1.getDate() > date2.getDate()) {
                    isInclude = false;
                }
            }
        }

        return isInclude;
    }

    /**
     * Same as isYearBeforeOrEqual without the year, used for yearly windows.
     */
    private boolean isMonthDayBeforeOrEqual(java.util.Date date1, java.util.Date date2, boolean isInclude) {
        if (date1.getMonth() < date2.getMonth()) {
            isInclude = true;
        } else if (date1.getMonth() > date2.getMonth()) {
            isInclude = false;
        } else {
            if (date1.getDate() < date2.getDate()) {
                isInclude = true;
            } else if (date1.getDate() > date2.getDate()) {
                isInclude = false;
            }
        }

        return isInclude;
    }

    /**
     * Strings of five characters or fewer, such as "12-25", are read as "MM-dd" and tagged with
     * defaultYear; longer ones are read as "yyyy-MM-dd". Returns null for null, empty or
     * unparseable text, and failures are only logged.
     */
    public static Date parseDate(String dateStr){
        Date date = null;
        if (!TextUtils.isEmpty(dateStr)) {
            try {
                if (dateStr.length() <= 5) {
                    SimpleDateFormat sdfWithoutYear = new SimpleDateFormat("MM-dd");
                    date = sdfWithoutYear.parse(dateStr);
                    date.setYear(defaultYear);
                } else {
                    SimpleDateFormat sdfWithYear = new SimpleDateFormat("yyyy-MM-dd");
                    date = sdfWithYear.parse(dateStr);
                }
            } catch (ParseException pe) {
                Logger2.debug("EggMgr", "Date parse failed: " + pe.getMessage());
            } catch (Exception e) {
                Logger2.debug("EggMgr", "Date parse failed: " + e.getMessage());
            }
        }
        return date;
    }

    /**
     * For every egg with this id, points the image at index to the downloaded file, which
     * isLocalPath then accepts, and saves the egg. The in-memory url changes even if the database
     * update fails, but the group is rebuilt only on success. An index past the end of the list is
     * ignored.
     */
    private void updateImagePath(String id, int index, String path) {
        if(eggDataList != null && eggDataList.size() > 0) {
            for (PromotionInfo eggDataModel : eggDataList) {
                if (id != null && id.equals(eggDataModel.getId())) {
                    List<PromotionInfo.ImageResource> imageResourceList = eggDataModel.getImageList();
                    if (imageResourceList != null && imageResourceList.size() > index) {
                        imageResourceList.get(index).setUrl(path);//update url path to local
                        //update in database
                        boolean updated = EggDao.updateEggImages(appContext, eggDataModel);
                        if (updated) {
                            refreshEffectGroup(eggDataModel);
                            Logger2.debug("EggMgr", "Egg data update succeed.");
                        } else {
                            Logger2.debug("EggMgr", "Egg data update failed.");
                        }
                    }
                }
            }
        }
    }

    /**
     * True for anything that is not null and does not start with "http", which also covers
     * "https".
     */
    public boolean isLocalPath(String url) {
        boolean result = true;
        if(url == null || url.startsWith("http")) {
            result = false;
        }
        return result;
    }

    public void setChatType(String chatType) {
        this.chatType = chatType;
    }
}
