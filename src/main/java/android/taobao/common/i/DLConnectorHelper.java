package android.taobao.common.i;

import android.taobao.apirequest.ConnectorHelper;

import unnamed.StringTable;

/**
 * Data logic连接器
 * 
 */
public interface DLConnectorHelper extends ConnectorHelper{
	/** 设置数据逻辑对应的参数表 */
	void setParam(StringTable param);
}
