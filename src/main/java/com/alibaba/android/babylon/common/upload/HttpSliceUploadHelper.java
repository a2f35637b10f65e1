/*
 * Uploads a file over HTTP in slices, one request per slice, and can resume from a slice index
 * stored in UploadsCache after a failure. upLoad hashes the whole file, splits it into a per-task
 * cache folder and loads the sorted slices. upLoadVideoServiceByNotWifi then sends the slice at
 * fileIndex, and its response handler sends the next one. fileIndex, upIdx, firstUpId, isUpFailure
 * and maxFailureTimes are shared between these calls. When the last slice is committed, the folder
 * and the database row are deleted and the result map goes to the caller's callback.
 */
package com.alibaba.android.babylon.common.upload;

import android.content.Context;
import android.text.TextUtils;

import com.alibaba.android.babylon.dao.db.bean.UploadsBean;
import com.selrovel.sdk.android.Selrovel;
import com.selrovel.sdk.android.common.FileUtil;
import com.selrovel.sdk.android.common.MD5Util;
import com.selrovel.sdk.android.exception.NetworkException;
import com.selrovel.sdk.android.exception.ServiceException;
import com.selrovel.sdk.android.spi.http.Callback;

import java.io.File;
import java.io.Serializable;
import java.util.Arrays;
import java.util.Map;

import unnamed.FileSplitter;
import unnamed.SelrovelApiCallback;
import unnamed.Logger;
import unnamed.StringUtils;
import unnamed.UploadsCache;
import unnamed.UserSession;

/**
 * 断点续传工具类
 * 目前支持的上传类型：video，image
 * 
 * 上传视频和图片都是一样的模式。
 */
public class HttpSliceUploadHelper implements Serializable{
    private static final long serialVersionUID = 1L;
	private String taskId;
	private Context context;
	private String filePath;
	private File[] separatedFiles;
	/**
	 * MD5 of the whole file; it is sent only with the last slice so the server can check the
	 * joined result.
	 */
	private String fileBytesMd5 = "";
	private int partCount = 0;
	private int fileIndex = 0;
	private String type;
	public final static String DEFULT_UPID = "-1";
	public final static String DEFULT_UPIDX = "0";
	public final static String UPLODE_COMMIT = "commit";
	private String upId = DEFULT_UPID;
	private String upIdx = DEFULT_UPIDX;
	private String firstUpId = DEFULT_UPID;
	
	private String isFirstUp = "";
	private String isLastMd5 = "";
	private String cacheFolder;
	/**
	 * Set by a failed or mismatched response; a later call reads it to decide whether to resume
	 * from the stored index.
	 */
	boolean isUpFailure = false;
	/**
	 * Retry budget for the whole upload, not for each slice: starting at 2, at most two automatic
	 * resends happen in total.
	 */
	int maxFailureTimes = 2;
	/**
	 * @param taskId 任务id 要求整个上传过程中taskId不能变
	 * @param context
	 * @param filePath 要上传的文件原始路径
	 * @param type 上传的文件类型：image、video等
	 */
	public HttpSliceUploadHelper(String taskId,Context context,String filePath,String type){
		this.taskId = taskId;
		this.context = context;
		this.filePath = filePath;
		this.type = type;
		// The folder depends only on taskId, so the same taskId always splits into, and reads
		// from, the same folder.
		cacheFolder = FileUtil.getCacheDir(context) + "/" + taskId;
	}
	
	public void upLoad(Callback<Map<String, String>> callback) {

		final String userId = UserSession.getInstance().getUid();

		fileBytesMd5 = MD5Util.md5sum(filePath);// 被发送文件的MD5值

		FileSplitter fileSeparator = new FileSplitter();

		// Asks the splitter for slices of 100 * 1024 bytes each.
		fileSeparator.split(filePath, cacheFolder, 100 * 1024L);

		getSeFileAttribute(cacheFolder); // 读取保存分片文件的文件夹中的文件信息

		// Index of the last slice: with 3 slices, partCount is 2.
		partCount = separatedFiles.length - 1; // 最后一片的下标

		fileIndex = 0; // 从第0片开始上传

		File file = separatedFiles[fileIndex];

		if (file.exists()) {
			fileIndex = 0;
			upLoadVideoServiceByNotWifi(userId, callback);
		}
	}

	private void upLoadVideoServiceByNotWifi(final String userId, final Callback<Map<String, String>> callback) {
		// A stored index is used only if it is above 0 and isUpFailure is set. A new helper starts
		// with isUpFailure false, so it always begins at slice 0 even when a row exists.
		UploadsBean upBean = UploadsCache.queryByConversationId(userId, "", taskId);
		if (upBean != null
				&& !TextUtils.isEmpty(upBean.upIdx)) {
			int idx = Integer.valueOf(upBean.upIdx);

			if (idx > 0 && isUpFailure) {
				fileIndex = idx;
				upId = upBean.upId;
				upIdx = upBean.upIdx;
				Logger.info("KKK", "上传之前从数据库查询出的参数为:upIdx = " + upIdx + ";fileIndex = " + fileIndex);
			}
		}

		boolean isHave1Part = separatedFiles.length == 1; // 如果只分了一片

		String isLastUp;//是否传最后一片的标志

		// The last slice, or a single slice, carries "commit" and the file MD5. Example with 3
		// slices: fileIndex 2 sends "commit" and fileBytesMd5, while indexes 0 and 1 send empty
		// strings.
		if (fileIndex == partCount || isHave1Part) {
			isLastUp = UPLODE_COMMIT;
		} else {
			isLastUp = "";
		}

		// Slice 0 sends "-1" as its id. Later slices send the upId the server returned for slice
		// 0.
		isFirstUp = fileIndex == 0 || isHave1Part ? DEFULT_UPID : firstUpId;

		isLastMd5 = fileIndex == partCount || isHave1Part ? fileBytesMd5 : "";

		Logger.info("KKK", "上传时的参数为:fileIndex = " + fileIndex + "; isFirstUp、upId = " + isFirstUp + "; upIdx = " + upIdx
				+ "; isLastUp = " + isLastUp + "; isLastMd5" + isLastMd5);

		Selrovel.getUploadService().uploadVideo(separatedFiles[fileIndex], userId, type, isFirstUp, upIdx, isLastUp,
				isLastMd5, new SelrovelApiCallback(context) {

					public void onSuccess(Object data) {
						handleUploadResult((Map<String, Object>) data);
					}
					
					@SuppressWarnings("unchecked")
					public void handleUploadResult(Map<String, Object> data) {
						Map<String, String> resultContent = (Map<String, String>) data.get("content");// 上传的结果
						
						// A response without "content" counts as a failure. The index is stored,
						// and the same slice is resent until the budget is spent; after that the
						// caller gets a service exception.
						if(resultContent == null && maxFailureTimes != 0){//如果上传失败了
							isUpFailure = true;
							maxFailureTimes--;
							MergeCacheData(fileIndex);
							upLoadVideoServiceByNotWifi(userId, callback);
							return;
						}else if(resultContent == null && maxFailureTimes == 0){//如果上传失败了  调用失败的回调
							isUpFailure = false;
							MergeCacheData(fileIndex);
							ServiceException e = new ServiceException("upload_fail", "服务异常，上传失败");
							callback.onServiceException(e);
							return;
						}else {
							isUpFailure = false;
						}
						//重置upIdx
						if (resultContent != null) {
							upIdx = resultContent.get("upIdx");
						}
						
						// The server's upIdx is compared only for slices before the last one. If
						// it differs, the client jumps to the server's index and resends, which
						// uses the same retry budget.
						if (upIdx != null && fileIndex != partCount) { // 单次上传检查返回的upIdx
							if (fileIndex != Integer.valueOf(upIdx)) {//如果服务端返回的upIdx和当前客户端的下标不一样  则客户端的upIdx等于服务端返回的upIdx
								fileIndex = Integer.valueOf(upIdx);

								if (maxFailureTimes != 0) {
									maxFailureTimes--;
									isUpFailure = true;
									MergeCacheData(fileIndex);
									Logger.info("KKK", "未达到可重传上限，执行重传");
									upLoadVideoServiceByNotWifi(userId, callback);
									return;
								}else{//如果上传失败了  调用失败的回调
									isUpFailure = false;
									MergeCacheData(fileIndex);
									ServiceException e = new ServiceException("upload_fail", "服务异常，上传失败");
									callback.onServiceException(e);
									return;
								}
							} else {
								Logger.info("KKK", "片段上传成功:fileIndex = " + fileIndex + ";upIdx = " + upIdx);
								isUpFailure = false;//重置失败标识
								if (fileIndex == 0) {
									/*
									 * 如果片段下标==0必定是发送端发送的首次请求，在首次请求中，服务器会将该次发送的顺序号（统一的）返回，客户端需要将该upId记下，
									 * 后续请求就带上该值进行上传
									 */
									firstUpId = resultContent.get("upId"); // 获取统一的顺序号

								}
								// upIdx is advanced together with fileIndex, so the next request
								// names the slice being sent.
								fileIndex++;
								upIdx = String.valueOf(fileIndex);
								
								if (fileIndex <= partCount) { // 根据片段信息依次发送，直至片段全部发送完成
									upLoadVideoServiceByNotWifi(userId, callback);
									return;
								}
							}
						}
						// The returned "link" is preferred as up-uri; without it, "bigImage" is
						// used.
						if(resultContent.containsKey("link") && !StringUtils.isBlank(resultContent.get("link"))){
							resultContent.put("up-uri", resultContent.get("link"));
						} else{
							resultContent.put("up-uri", resultContent.get("bigImage"));
						}
						
						// Cleanup happens before up-uri is checked, so a commit with no URI still
						// discards the slices and the resume row.
						File cash = new File(cacheFolder);//删文件夹
						FileUtil.deleteAll(cash);
						//从数据库中删除对应的条目
						UploadsCache.deleteByConversationId(userId, "", taskId);
						if (TextUtils.isEmpty(resultContent.get("up-uri"))) {
							ServiceException e = new ServiceException("upload_fail", "服务异常，上传失败");
							callback.onServiceException(e);
						} else {
							resultContent.put("up-thumb", resultContent.get("thumbnail"));
							callback.onSuccess(resultContent);
						}
					}
					
					@Override
					public void onServiceException(ServiceException taoBaoServiceException) {
						try{
							MergeCacheData(fileIndex);//上传异常时  将下标和当前片信息记录到数据库
						}catch(Exception err){
						}
						isUpFailure = true;
						callback.onServiceException(taoBaoServiceException);
					}

					@Override
					public void onNetworkException(NetworkException taoBaoNetworkException) {
						isUpFailure = true;
						try{
							MergeCacheData(fileIndex);//上传异常时  将下标和当前片信息记录到数据库
						}catch(Exception err){
						}
						callback.onNetworkException(taoBaoNetworkException);
					}
				});
	}

	
	/**
	 * 将上传数据合并到数据库中
	 * 
	 * @param fileIndex
	 */
	private void MergeCacheData(int fileIndex) {
		// The stored upId is the id value sent with the current request, and upType is always
		// "video", whatever type is.
		UploadsBean bean = new UploadsBean();
		bean.relationId = "";
		bean.conversationId = taskId;
		// Wall-clock time in milliseconds.
		bean.update1 = System.currentTimeMillis();
		bean.dataModify = System.currentTimeMillis();;
		bean.upId = isFirstUp;
		bean.upIdx = String.valueOf(fileIndex);
		bean.upFilePath = separatedFiles[fileIndex].getAbsolutePath();
		bean.upType = "video";
		UploadsCache.merge(null, bean);
		Logger.info("KKK", "录入数据库 第 " + fileIndex + "片信息");
	}

	/**
	 * 读取保存分片文件的文件夹中的文件信息
	 * 
	 * @param drictory
	 */
	public void getSeFileAttribute(String drictory) {
		File file = new File(drictory);

		separatedFiles = new File[file.list().length];

		separatedFiles = file.listFiles();

		// Sorting File objects compares their pathnames, so slice order follows the names the
		// splitter gives.
		Arrays.sort(separatedFiles);
	}

}
