/*
 * Turns a raw MTOP JSON response body into a PageDataObject that holds an error code, error text,
 * the ApiResult, an ItemDataObject array and a total count. syncPaser parses the bytes into the
 * inherited outDOClass and builds the ApiResult from that object. On success it takes one of three
 * routes to the items: a flat array field when the inherited inputObj has no API_NAME value, a
 * caller-set IDataRestructor, or a nested "data" object whose list is wrapped item by item. The
 * key setters must be called before parsing to override the default field names. A totalnum of -1
 * marks a failed call or extraction, and -2 marks a reported total below the item count.
 */
package android.taobao.apirequest;

import android.taobao.common.dataobject.ItemDataObject;
import android.taobao.common.dataobject.PageDataObject;

import com.alibaba.fastjson.JSON;

import java.util.List;

import unnamed.Logger4;

public class MTOPListConnectorHelper extends MTOPConnectorHelper {
  private static final String TAG = "MTOPListConnectorHelper";
  /**
   * When set, this replaces the reflection-based extraction on the API_NAME route, and its result
   * is used only if it is a PageDataObject.
   */
  private IDataRestructor dataRestructor;
  /**
   * A null value falls back to "itemsArray" or "list", depending on the route syncPaser takes.
   */
  private String mDataListKey;
  /**
   * A null value falls back to "totalResults" or "num", depending on the route syncPaser takes.
   */
  private String mTotalNumKey;
  private List<String> mExtKey;

  public void setDataRestructor(IDataRestructor restructor) {
    this.dataRestructor = restructor;
  }

  public void setDataListKey(String dataListKey) {
    mDataListKey = dataListKey;
  }

  public String getDataListKey() {
    return mDataListKey;
  }

  public void setTotalNumKey(String totalNumKey) {
    mTotalNumKey = totalNumKey;
  }

  public String getTotalNumKey() {
    return mTotalNumKey;
  }

  public List<String> getmExtKey() {
    return mExtKey;
  }

  public void setmExtKey(List<String> mExtKey) {
    this.mExtKey = mExtKey;
  }

  public MTOPListConnectorHelper(Class<?> outputDOClass, String api) {
    super(outputDOClass, api);
  }

  @Override
  public Object syncPaser(byte[] jsonResult) {

    String errCode = "";
    String errStr = "";
    PageDataObject dataResult = new PageDataObject();
    if (jsonResult != null && jsonResult.length > 0) {

      Logger4.verbose(TAG, "tag:" + new String(jsonResult) + "length:" + jsonResult.length);
      //fastjson
      Object object = null;
      try {
        // A parse failure leaves object null, and the method still goes on to build an ApiResult
        // from it below.
        object = JSON.parseObject(jsonResult, outDOClass);
      } catch (Exception pe) {
        Logger4.error(TAG, "PARSE EXCEPTION");
        dataResult.errorCode = String.valueOf(-1000);
        dataResult.errStr = "\u670d\u52a1\u7aef\u8fd4\u56de\u6570\u636e\u683c\u5f0f\u4e0d\u6b63\u786e";
        object = null;
      }

      ApiResult apiResult = object2ApiResult(object);

      errCode = apiResult.errCode;
      errStr = apiResult.errDescription;
      dataResult.errorCode = errCode;
      dataResult.errStr = errStr;
      dataResult.result = apiResult;

      if (dataResult.result.isApiSuccess()) {
        try {
          // A null API_NAME on the request input selects the flat layout, where the list and count
          // sit directly on the parsed object. The list field must already be an ItemDataObject
          // array, or the cast throws into the catch below.
          if (null == ReflectUtil.getPublicFieldValueByName("API_NAME", inputObj)) {
            String dataKey = getDataListKey() == null ? "itemsArray" : getDataListKey();
            String numKey = getTotalNumKey() == null ? "totalResults" : getTotalNumKey();

            ItemDataObject[] data = (ItemDataObject[]) ReflectUtil.getFieldValueByName(dataKey,
              object);
            dataResult.data = data;

            Object totalNum = ReflectUtil.getFieldValueByName(numKey, object);
            if (totalNum != null) {
              dataResult.totalnum = Integer.valueOf(totalNum.toString());
            }
          } else {
            if (null != this.dataRestructor) {
              Object outData = this.dataRestructor.restruct(object);
              if (outData instanceof PageDataObject) {
                // The restructured object replaces dataResult entirely, so the error code, text
                // and ApiResult set above survive only if the restructor fills them in.
                dataResult = (PageDataObject) outData;
              }
            } else {
              String dataKey = getDataListKey() == null ? "list" : getDataListKey();
              String numKey = getTotalNumKey() == null ? "num" : getTotalNumKey();

              Object data = ReflectUtil.getFieldValueByName("data", object);
              if (null == data) {
                dataResult.data = null;
              } else {
                // The list is read from the nested data object, and each element is wrapped in its
                // own ItemDataObject. An empty or missing list gives null data rather than an
                // empty array.
                List<?> result = (List<?>) ReflectUtil.getFieldValueByName(dataKey,
                  data);
                if (null != result && result.size() > 0) {
                  ItemDataObject[] datas = new ItemDataObject[result.size()];
                  for (int i = 0; i < result.size(); i++) {
                    datas[i] = new ItemDataObject();
                    datas[i].setData(result.get(i));
                  }

                  dataResult.data = datas;
                } else {
                  dataResult.data = null;
                }

                Integer apiTotalNum = null;
                Object totalNum = ReflectUtil.getFieldValueByName(numKey, data);
                if (totalNum != null) {
                  apiTotalNum = Integer.valueOf(totalNum.toString());
                  int dataLength = dataResult.data == null ? 0 : dataResult.data.length;
                  // For example, num "20" with 5 items gives totalnum 20, while num "3" with 5
                  // items gives -2. A non-numeric value throws and lands in the catch.
                  if (apiTotalNum >= dataLength) {
                    dataResult.totalnum = apiTotalNum;
                  } else {
                    dataResult.totalnum = -2;
                  }
                }
              }
            }
          }
        } catch (Exception e) {
          // Any reflection, cast or number-format failure above discards partial data and sets
          // totalnum to -1.
          dataResult.data = null;
          dataResult.totalnum = -1;
        }
      } else {
        String apiName = "";
        if (outDOClass != null) {
          apiName = outDOClass.getName();
        }
        // Failures are reported under the output class name, or under an empty name when
        // outDOClass is null.
        ApiResMonitor.report(apiResult, apiName);
        dataResult.data = null;
        dataResult.totalnum = -1;
      }
    } else {
      Logger4.error(TAG, "PARSE INPUT PARMA IS NULL OR LENGHT = 0---");
      dataResult.errorCode = String.valueOf(-1000);
      dataResult.errStr = "\u670d\u52a1\u7aef\u8fd4\u56de\u6570\u636e\u683c\u5f0f\u4e0d\u6b63\u786e!";
    }
    return dataResult;
  }
}
