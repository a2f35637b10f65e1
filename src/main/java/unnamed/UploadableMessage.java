package unnamed;

import com.selrovel.openapi.model.MessageVO;

/**
 * 带附件上传的消息发送任务（如小视频）：先传封面图，转码好的视频路径稍后交给任务，
 * 全部上传后再发送消息。供 {@link TranscodeServiceManager} 在转码完成后续发。
 */
public interface UploadableMessage {

    /**
     * 封面图等图片附件是否都已上传。
     */
    boolean isPicUploaded();

    /**
     * 转码后的本地视频路径。
     */
    void setLocalLink(String localLink);

    MessageVO getMessageVO();
}
