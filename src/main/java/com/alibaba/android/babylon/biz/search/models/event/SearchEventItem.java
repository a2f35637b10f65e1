/*
 * Holds one event result for search lists. It reports the EVENT view type and its row layout, and
 * can be packed into and rebuilt from an Android Parcel. The public constructor fills the
 * displayed fields and replaces null hot, extra-info, keyword and title values with empty strings.
 * imageUrls is left null there and is set only when the item is rebuilt from a parcel.
 * writeToParcel and the private Parcel constructor must handle the same fields in the same order,
 * with the image array preceded by its length.
 */
package com.alibaba.android.babylon.biz.search.models.event;

import android.os.Parcel;
import android.os.Parcelable;

import com.alibaba.android.babylon.R;
import com.alibaba.android.babylon.biz.search.ESearchViewType;

import unnamed.TrackableItem;

public class SearchEventItem extends TrackableItem implements Parcelable {
	/**
	 * Used by the framework to rebuild items from a Parcel; it delegates to the private Parcel
	 * constructor.
	 */
	public static final Parcelable.Creator<SearchEventItem> CREATOR = new Creator<SearchEventItem>() {
		@Override
		public SearchEventItem createFromParcel(Parcel source) {
			return new SearchEventItem(source);
		}

		@Override
		public SearchEventItem[] newArray(int size) {
			return new SearchEventItem[size];
		}
	};

	public String thumb;
	public String keyWords;
	public String title;
	public int memberAmount;
	public int sharedCount;
	public String eventId;
	public long lastPostTime;
	public int cert;
	public String eventHot;
	private String extraInfo;
	private String[] imageUrls;

	public SearchEventItem(String title, String thumb, int memberAmount, int sharedCount, String keyWords, String eventId, long lastPostTime, int cert, String event_hot) {
		this.eventId = eventId;
		this.title = title;
		this.thumb = thumb;
		this.memberAmount = memberAmount;
		this.sharedCount = sharedCount;
		this.keyWords = keyWords;
		this.lastPostTime = lastPostTime;
		this.cert = cert;
		this.eventHot = event_hot;

		if (this.eventHot == null) {
			this.eventHot = "";
		}
		// extraInfo is not a constructor argument, so it is always null at this point and ends up
		// as an empty string.
		if (this.extraInfo == null) {
			this.extraInfo = "";
		}

		if (this.keyWords == null) {
			this.keyWords = "";
		}
		if (this.title == null) {
			this.title = "";
		}
	}

	/**
	 * Reads fields in exactly the order writeToParcel writes them. A length of 0 leaves imageUrls
	 * null, so an empty array written out comes back as null.
	 */
	private SearchEventItem(Parcel in) {
		keyWords = in.readString();
		title = in.readString();
		thumb = in.readString();
		memberAmount = in.readInt();
		sharedCount = in.readInt();
		eventId = in.readString();
		lastPostTime = in.readLong();
		cert = in.readInt();
		extraInfo = in.readString();
		eventHot = in.readString();
		int len = in.readInt();
		if (len > 0) {
			imageUrls = new String[len];
			in.readStringArray(imageUrls);
		}
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(keyWords);
		dest.writeString(title);
		dest.writeString(thumb);
		dest.writeInt(memberAmount);
		dest.writeInt(sharedCount);
		dest.writeString(eventId);
		dest.writeLong(lastPostTime);
		dest.writeInt(cert);
		dest.writeString(extraInfo);
		dest.writeString(eventHot);
		// A null array is written as length 0 with no array data, which matches the len > 0 check
		// on the reading side.
		if (imageUrls != null) {
			dest.writeInt(imageUrls.length);
			dest.writeStringArray(imageUrls);
		} else {
			dest.writeInt(0);
		}
	}

	@Override
	public ESearchViewType getViewType() {
		return ESearchViewType.EVENT;
	}

	@Override
	public int getLayoutId() {
		return R.layout.il;
	}
}
