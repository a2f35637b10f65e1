/*
 * Cached public-account menu built from a ClientPubMenuVO. The factory copies the button list,
 * account uid and version, stamps the current time, and keeps the whole VO as JSON text. The list
 * factory converts each VO in turn.
 */
package com.alibaba.android.babylon.model;

import com.alibaba.android.babylon.infrastructure.db.CacheModel;
import com.alibaba.fastjson.JSON;
import com.selrovel.openapi.model.ClientPubButton;
import com.selrovel.openapi.model.ClientPubMenuVO;

import java.util.ArrayList;
import java.util.List;

public class PubMenuModel extends CacheModel {

	private static final long serialVersionUID = -5268064234179007965L;

	/**
	 * 创建一个空的model
	 */
	public static PubMenuModel createEmptyModel() {
		// Returns a model with each field declared here at its default: null strings and list, and
		// zero time and version.
		return new PubMenuModel();
	}

	private String pubUid;

	private long updateAt;

	private int version;

	private List<ClientPubButton> buttonList;

	private String menuContent;

	public String getPubUid() {
		return pubUid;
	}

	public void setPubUid(String pubUid) {
		this.pubUid = pubUid;
	}

	public long getUpdateAt() {
		return updateAt;
	}

	public void setUpdateAt(long updateAt) {
		this.updateAt = updateAt;
	}

	public int getVersion() {
		return version;
	}

	public void setVersion(int version) {
		this.version = version;
	}

	public List<ClientPubButton> getButtonList() {
		return buttonList;
	}

	public void setButtonList(List<ClientPubButton> buttonList) {
		this.buttonList = buttonList;
	}

	public String getMenuContent() {
		return menuContent;
	}

	public void setMenuContent(String menuContent) {
		this.menuContent = menuContent;
	}

	public static PubMenuModel createByClientPubMenu(ClientPubMenuVO result) {
		PubMenuModel pubMenuModel = null;
		// Returns null when the result or its menu is missing, so callers must check before use.
		if (result != null && result.getMenuVO() != null) {
			pubMenuModel = new PubMenuModel();
			pubMenuModel.setButtonList(result.getMenuVO().getButton());
			// The update time is the local clock at conversion, in milliseconds, and is not taken
			// from the server result.
			pubMenuModel.setUpdateAt(System.currentTimeMillis());
			pubMenuModel.setPubUid(result.getPubUid());
			// The whole result, not only its menu, is kept as a fastjson string.
			pubMenuModel.setMenuContent(JSON.toJSONString(result));
			pubMenuModel.setVersion(result.getVersion());
		}
		return pubMenuModel;

	}

	public static List<PubMenuModel> createListPubMenuModel(
			List<ClientPubMenuVO> results) {
		List<PubMenuModel> pubMenuModelList = new ArrayList<PubMenuModel>();
		// The output keeps the input order and size. A VO without a menu adds a null element
		// rather than being skipped, and a null list throws NullPointerException.
		for (ClientPubMenuVO vo : results) {
			pubMenuModelList.add(createByClientPubMenu(vo));
		}
		return pubMenuModelList;

	}
}
