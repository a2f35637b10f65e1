package com.selrovel.openapi.model;

import com.selrovel.servicecenter.model.PubEventMenuVO;

import java.io.Serializable;
import java.util.Date;
import java.util.List;
import java.util.Map;


public class EventVO implements Serializable {

    private static final long serialVersionUID = 1L;

    protected String id;
    protected String title;
    protected String type;
    protected String bulletin;
    protected boolean top;
    protected Integer sortType;
    protected int memberApplyStatus;
    protected int openType;
    protected Map<String, Boolean> operationMap;
    protected String coverPic;
    protected int certification;
    protected UserVO creator;
    protected List<PubEventMenuVO> menu;
    protected long totalMemberCount;
    protected MemberSignStatus memberSignStatus;
    protected String logo;
    protected String tag;
    protected String certificationMsg;
    protected long maxTopPostNumber;
    protected long postCount;
    protected String newNick;
    protected Integer nickSwitch;
    protected Float hot;
    protected EventSettingsVO eventSettings;
    protected String code;
    protected Integer role;
    protected String eventCategory;
    protected int restNum;
    protected boolean subscribed;
    protected boolean checkIn;
    protected String description;
    protected String extra;
    protected long unreadPostCount;
    protected String newestPostContent;
    protected String newestPostEventMemberNick;
    protected FeedVO post;
    protected String coverPostPic;
    protected Boolean canPost;
    protected Date createdAt;
    protected Double distance;
    protected Integer eventType;
    protected Boolean favorite;
    protected List<UserVO> followers;
    protected Boolean invited;
    protected Date lastModifiedAt;
    protected LocationVO location;
    protected List<UserVO> members;
    protected String newestPostTitle;
    protected String nick;
    protected Integer score;
    protected Integer shareCount;
    protected String status;
    protected String style;
    protected Integer totalFollowCount;
    protected Integer visible;
    protected Integer voiceMemberCount;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getBulletin() {
        return bulletin;
    }

    public void setBulletin(String bulletin) {
        this.bulletin = bulletin;
    }

    public boolean isTop() {
        return top;
    }

    public void setTop(boolean top) {
        this.top = top;
    }

    public Integer getSortType() {
        return sortType;
    }

    public void setSortType(Integer sortType) {
        this.sortType = sortType;
    }

    public int getMemberApplyStatus() {
        return memberApplyStatus;
    }

    public void setMemberApplyStatus(int memberApplyStatus) {
        this.memberApplyStatus = memberApplyStatus;
    }

    public int getOpenType() {
        return openType;
    }

    public void setOpenType(int openType) {
        this.openType = openType;
    }

    public Map<String, Boolean> getOperationMap() {
        return operationMap;
    }

    public void setOperationMap(Map<String, Boolean> operationMap) {
        this.operationMap = operationMap;
    }

    public String getCoverPic() {
        return coverPic;
    }

    public void setCoverPic(String coverPic) {
        this.coverPic = coverPic;
    }

    public int getCertification() {
        return certification;
    }

    public void setCertification(int certification) {
        this.certification = certification;
    }

    public UserVO getCreator() {
        return creator;
    }

    public void setCreator(UserVO creator) {
        this.creator = creator;
    }

    public List<PubEventMenuVO> getMenu() {
        return menu;
    }

    public void setMenu(List<PubEventMenuVO> menu) {
        this.menu = menu;
    }

    public long getTotalMemberCount() {
        return totalMemberCount;
    }

    public void setTotalMemberCount(long totalMemberCount) {
        this.totalMemberCount = totalMemberCount;
    }

    public MemberSignStatus getMemberSignStatus() {
        return memberSignStatus;
    }

    public void setMemberSignStatus(MemberSignStatus memberSignStatus) {
        this.memberSignStatus = memberSignStatus;
    }

    public String getLogo() {
        return logo;
    }

    public void setLogo(String logo) {
        this.logo = logo;
    }

    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public String getCertificationMsg() {
        return certificationMsg;
    }

    public void setCertificationMsg(String certificationMsg) {
        this.certificationMsg = certificationMsg;
    }

    public long getMaxTopPostNumber() {
        return maxTopPostNumber;
    }

    public void setMaxTopPostNumber(long maxTopPostNumber) {
        this.maxTopPostNumber = maxTopPostNumber;
    }

    public long getPostCount() {
        return postCount;
    }

    public void setPostCount(long postCount) {
        this.postCount = postCount;
    }

    public String getNewNick() {
        return newNick;
    }

    public void setNewNick(String newNick) {
        this.newNick = newNick;
    }

    public Integer getNickSwitch() {
        return nickSwitch;
    }

    public void setNickSwitch(Integer nickSwitch) {
        this.nickSwitch = nickSwitch;
    }

    public Float getHot() {
        return hot;
    }

    public void setHot(Float hot) {
        this.hot = hot;
    }

    public EventSettingsVO getEventSettings() {
        return eventSettings;
    }

    public void setEventSettings(EventSettingsVO eventSettings) {
        this.eventSettings = eventSettings;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public Integer getRole() {
        return role;
    }

    public void setRole(Integer role) {
        this.role = role;
    }

    public String getEventCategory() {
        return eventCategory;
    }

    public void setEventCategory(String eventCategory) {
        this.eventCategory = eventCategory;
    }

    public int getRestNum() {
        return restNum;
    }

    public void setRestNum(int restNum) {
        this.restNum = restNum;
    }

    public boolean isSubscribed() {
        return subscribed;
    }

    public void setSubscribed(boolean subscribed) {
        this.subscribed = subscribed;
    }

    public boolean isCheckIn() {
        return checkIn;
    }

    public void setCheckIn(boolean checkIn) {
        this.checkIn = checkIn;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getExtra() {
        return extra;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }

    public long getUnreadPostCount() {
        return unreadPostCount;
    }

    public void setUnreadPostCount(long unreadPostCount) {
        this.unreadPostCount = unreadPostCount;
    }

    public String getNewestPostContent() {
        return newestPostContent;
    }

    public void setNewestPostContent(String newestPostContent) {
        this.newestPostContent = newestPostContent;
    }

    public String getNewestPostEventMemberNick() {
        return newestPostEventMemberNick;
    }

    public void setNewestPostEventMemberNick(String newestPostEventMemberNick) {
        this.newestPostEventMemberNick = newestPostEventMemberNick;
    }

    public FeedVO getPost() {
        return post;
    }

    public void setPost(FeedVO post) {
        this.post = post;
    }

    public String getCoverPostPic() {
        return coverPostPic;
    }

    public void setCoverPostPic(String coverPostPic) {
        this.coverPostPic = coverPostPic;
    }

    public Boolean getCanPost() {
        return canPost;
    }

    public void setCanPost(Boolean canPost) {
        this.canPost = canPost;
    }

    public Date getCreatedAt() {
        return createdAt;
    }

    public void setCreatedAt(Date createdAt) {
        this.createdAt = createdAt;
    }

    public Double getDistance() {
        return distance;
    }

    public void setDistance(Double distance) {
        this.distance = distance;
    }

    public Integer getEventType() {
        return eventType;
    }

    public void setEventType(Integer eventType) {
        this.eventType = eventType;
    }

    public Boolean getFavorite() {
        return favorite;
    }

    public void setFavorite(Boolean favorite) {
        this.favorite = favorite;
    }

    public List<UserVO> getFollowers() {
        return followers;
    }

    public void setFollowers(List<UserVO> followers) {
        this.followers = followers;
    }

    public Boolean getInvited() {
        return invited;
    }

    public void setInvited(Boolean invited) {
        this.invited = invited;
    }

    public Date getLastModifiedAt() {
        return lastModifiedAt;
    }

    public void setLastModifiedAt(Date lastModifiedAt) {
        this.lastModifiedAt = lastModifiedAt;
    }

    public LocationVO getLocation() {
        return location;
    }

    public void setLocation(LocationVO location) {
        this.location = location;
    }

    public List<UserVO> getMembers() {
        return members;
    }

    public void setMembers(List<UserVO> members) {
        this.members = members;
    }

    public String getNewestPostTitle() {
        return newestPostTitle;
    }

    public void setNewestPostTitle(String newestPostTitle) {
        this.newestPostTitle = newestPostTitle;
    }

    public String getNick() {
        return nick;
    }

    public void setNick(String nick) {
        this.nick = nick;
    }

    public Integer getScore() {
        return score;
    }

    public void setScore(Integer score) {
        this.score = score;
    }

    public Integer getShareCount() {
        return shareCount;
    }

    public void setShareCount(Integer shareCount) {
        this.shareCount = shareCount;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getStyle() {
        return style;
    }

    public void setStyle(String style) {
        this.style = style;
    }

    public Integer getTotalFollowCount() {
        return totalFollowCount;
    }

    public void setTotalFollowCount(Integer totalFollowCount) {
        this.totalFollowCount = totalFollowCount;
    }

    public Integer getVisible() {
        return visible;
    }

    public void setVisible(Integer visible) {
        this.visible = visible;
    }

    public Integer getVoiceMemberCount() {
        return voiceMemberCount;
    }

    public void setVoiceMemberCount(Integer voiceMemberCount) {
        this.voiceMemberCount = voiceMemberCount;
    }
}
