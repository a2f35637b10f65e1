/*
 * Turns user sends into offline send jobs: each public method builds the job type for its content,
 * picks a burn flag string ("general", "exit_burned", "read_burned" or "sender_timer_burned") or
 * wraps the core job in MiniBurnMsgSendJob, records a stats click, and hands the job to
 * dispatchJob, which tags it with the conversation id and saves it through SendJobService. The
 * SendCondition given at construction is checked first by the send methods except the two
 * dynamic-image ones; a false answer drops the send with no job and no stats. Batch photo sends
 * give each job its position in the array.
 */
package unnamed;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;

import com.alibaba.android.babylon.R;
import com.alibaba.android.babylon.biz.im.chat.jobs.MiniMagicFaceMsgSendJob;
import com.alibaba.android.babylon.biz.offline.SendJobService;
import com.alibaba.android.babylon.common.offline.AbsSendJob;
import com.alibaba.android.babylon.common.offline.TaskCategory;
import com.alibaba.android.babylon.im.chat.job.AbsMiniMsgSendJob;
import com.alibaba.android.babylon.im.chat.job.DynamicImageMsgSendJob;
import com.alibaba.android.babylon.im.chat.job.MiniAudioMsgSendJob;
import com.alibaba.android.babylon.im.chat.job.MiniBurnMsgSendJob;
import com.alibaba.android.babylon.im.chat.job.MiniCardMsgSendJob;
import com.alibaba.android.babylon.im.chat.job.MiniDoobleMsgSendJob;
import com.alibaba.android.babylon.im.chat.job.MiniImageMsgSendJob;
import com.alibaba.android.babylon.im.chat.job.MiniLbsMsgSendJob;
import com.alibaba.android.babylon.im.chat.job.MiniTextMsgSendJob;
import com.alibaba.android.babylon.model.EmoiDetailModel;
import com.alibaba.android.babylon.model.ImageEditResultModel;
import com.selrovel.openapi.model.LocationVO;

import java.io.File;
import java.util.List;

public final class ChatMessageSender {

    /**
     * Asked at the start of each gated send; returning false makes that send return at once, so
     * nothing is saved or tracked.
     */
    public interface SendCondition {

        boolean isSendAllowed();

    }

    private final Context context;

    private final SendCondition precondition;

    /**
     * The context builds the confirm dialog and is passed to SendJobService.saveJob for every
     * dispatched job.
     */
    public ChatMessageSender(Context context, SendCondition precondition) {
        this.context = context;
        this.precondition = precondition;
    }

    /**
     * show通知名片confirm
     *
     * @param uid    uid
     * @param name   name
     * @param avatar url
     */
    public void showCardSendConfirm(final String uid, final String name, final String avatar
            , final List<String> receivedIds, final String conversationId, final boolean isExitBurn) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(context.getString(R.string.a5p));
        builder.setMessage(context.getString(R.string.fb, name));

        // The positive button only closes the dialog; the card is sent from the negative button
        // below.
        builder.setPositiveButton(context.getString(R.string.a0t),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });

        builder.setNegativeButton(context.getString(R.string.hk),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // sendCard still checks the precondition, so a confirmed card is dropped
                        // if sending is disallowed by the time the button is pressed.
                        sendCard(uid, name, avatar, receivedIds, conversationId, isExitBurn);
                        dialog.dismiss();
                    }
                });
        // Non-cancelable, so back or an outside tap can't close it; one of the two buttons must be
        // pressed.
        builder.setCancelable(false);
        builder.create().show();
    }

    /**
     *
     * @param type 2 为阅后即焚，其他为普通发送
     */
    public void sendText(int type, String originContent, List<String> receivedIds, String conversationId) {
        if (!precondition.isSendAllowed()) {
            return;
        }
        AbsMiniMsgSendJob job;
        switch (type) {
            case 2:
                // The burn time comes from the content via estimateReadSeconds and goes into the
                // text job together with the content length; the job keeps the "general" flag and
                // becomes a burn message through the MiniBurnMsgSendJob wrapper.
                int time = CountdownManager.estimateReadSeconds(originContent);
                AbsMiniMsgSendJob coreJob
                        = new MiniTextMsgSendJob(conversationId, receivedIds
                        , originContent, "general", false, null, getTaskCategory(), time, originContent.length());
                job = new MiniBurnMsgSendJob(coreJob);

                StatsTracker.clickButton("chat_send_text_burnafterread");
                break;
            // Any type other than 2, including 0 or negatives, sends an ordinary text without a
            // read time.
            default:
                job = new MiniTextMsgSendJob(conversationId, receivedIds
                        , originContent, "general", false, null, getTaskCategory());

                StatsTracker.clickButton("chat_send_text_common");
                break;
        }

        dispatchJob(job, conversationId);
    }

    public void sendExitBurnText(String originContent, List<String> receivedIds, String conversationId) {
        if (!precondition.isSendAllowed()) {
            return;
        }

        // Exit-burn text uses only the "exit_burned" flag, no wrapper, and is counted as a common
        // text in stats.
        AbsMiniMsgSendJob job = new MiniTextMsgSendJob(conversationId, receivedIds
                , originContent, "exit_burned", false, null, getTaskCategory());
        StatsTracker.clickButton("chat_send_text_common");
        dispatchJob(job, conversationId);
    }

    public void sendTimerBurnText(String originContent, List<String> receivedIds, String conversationId) {
        if (!precondition.isSendAllowed()) {
            return;
        }

        // 24 * 60 * 60 = 86400 seconds, one day, is passed where sendText passes the estimated
        // read seconds; the "sender_timer_burned" job is also wrapped in MiniBurnMsgSendJob.
        AbsMiniMsgSendJob coreJob = new MiniTextMsgSendJob(conversationId, receivedIds, originContent, "sender_timer_burned", false, null, getTaskCategory(), 24 * 60 * 60, originContent.length());
        AbsMiniMsgSendJob job = new MiniBurnMsgSendJob(coreJob);
        StatsTracker.clickButton("chat_send_text_burnon24h");
        dispatchJob(job, conversationId);
    }

    public void sendLocation(LocationVO locationVO, List<String> receivedIds, String conversationId, boolean isExitBurn) {
        if (!precondition.isSendAllowed()) {
            return;
        }

        // isExitBurn picks "exit_burned" over "general"; locations never get a burn wrapper.
        MiniLbsMsgSendJob job = new MiniLbsMsgSendJob(conversationId, receivedIds
                , locationVO, (isExitBurn ? "exit_burned" : "general"), getTaskCategory());
        StatsTracker.clickButton("chat_send_position");
        dispatchJob(job, conversationId);
    }

    public void sendDynamicImage(ImageEditResultModel imageEditVideoModel, List<String> receivedIds
            , String conversationId, boolean isBurn) {
        // Dynamic images mark burn with the "read_burned" flag instead of a wrapper, and this
        // method dispatches without consulting the precondition.
        String burnFlag = isBurn ? "read_burned" : "general";
        AbsMiniMsgSendJob job = new DynamicImageMsgSendJob(conversationId, receivedIds
                , imageEditVideoModel, burnFlag, getTaskCategory());

        // A task id is regenerated before dispatch, as in the batch photo loops.
        job.reinitTaskId();
        dispatchJob(job, conversationId);
    }

    public void sendExitBurnDynamicImage(ImageEditResultModel imageEditVideoModel, List<String> receivedIds
            , String conversationId) {
        AbsMiniMsgSendJob job = new DynamicImageMsgSendJob(conversationId, receivedIds
                , imageEditVideoModel, "exit_burned", getTaskCategory());

        job.reinitTaskId();
        dispatchJob(job, conversationId);
    }

    /**
     * @param photeType "shoot"、"paint" 或其他（相册）
     */
    public void sendPhotos(File[] photoFile, boolean isTuya, boolean isOrigin, String photeType
            , List<String> receivedIds, String conversationId, boolean isBurnImage) {
        if (!precondition.isSendAllowed()) {
            return;
        }

        // pos counts jobs in array order, so three files get batch orders 0, 1 and 2; an empty
        // array dispatches nothing.
        long pos = 0;
        for (File file : photoFile) {
            AbsMiniMsgSendJob job;
            // Doodle images carry burn in the flag ("read_burned"), while plain burn images below
            // keep "general" and are wrapped in MiniBurnMsgSendJob.
            if (isTuya) {
                job = new MiniDoobleMsgSendJob(conversationId, receivedIds
                        , file, (isBurnImage ? "read_burned" : "general"), getTaskCategory());

                if ("paint".equals(photeType)) {
                    StatsTracker.clickButton("chat_send_scrawl_phote");
                } else {
                    StatsTracker.clickButton("chat_send_scrawl");
                }
            } else {
                // Burn images skip the shoot and album stats and record a single burn-after-read
                // click.
                if (isBurnImage)
                {
                    AbsMiniMsgSendJob inijob =  new MiniImageMsgSendJob(conversationId, receivedIds
                            , file, "general", isOrigin, getTaskCategory());
                    job = new MiniBurnMsgSendJob(inijob);
                    StatsTracker.clickButton("chat_send_pic_burnafterread");

                }
                else {
                    job = new MiniImageMsgSendJob(conversationId, receivedIds
                            , file, "general", isOrigin, getTaskCategory());
                    if ("shoot".equals(photeType)) {
                        StatsTracker.clickButton("chat_send_photo_shoot");
                    } else {
                        StatsTracker.clickButton("chat_send_phote_album");
                    }
                }

            }
            // The batch order is set before reinitTaskId, and each file's job is dispatched inside
            // the loop, so earlier files are saved before later jobs are built.
            job.setBatSendOrder(pos);
            job.reinitTaskId();
            pos++;

            dispatchJob(job, conversationId);
        }
    }

    /**
     * 阅后即焚发送照片
     */
    public void sendExitBurnPhotos(File[] photoFile, boolean isTuya, boolean isOrigin, String photeType, List<String> receivedIds, String conversationId) {

        if (!precondition.isSendAllowed()) {
            return;
        }

        long pos = 0;
        for (File file : photoFile) {
            AbsMiniMsgSendJob job;
            // Same loop as sendPhotos, but every job, doodle or not, is flagged "exit_burned" and
            // none is wrapped.
            if (isTuya) {
                job = new MiniDoobleMsgSendJob(conversationId, receivedIds
                        , file, "exit_burned", getTaskCategory());

                if ("paint".equals(photeType)) {
                    StatsTracker.clickButton("chat_send_scrawl_phote");
                } else {
                    StatsTracker.clickButton("chat_send_scrawl");
                }
            } else {
                job = new MiniImageMsgSendJob(conversationId, receivedIds
                        , file, "exit_burned", isOrigin, getTaskCategory());
                if ("shoot".equals(photeType)) {
                    StatsTracker.clickButton("chat_send_photo_shoot");
                } else {
                    StatsTracker.clickButton("chat_send_phote_album");
                }
            }
            job.setBatSendOrder(pos);
            job.reinitTaskId();
            pos++;

            dispatchJob(job, conversationId);
        }
    }

    /**
     * Never burns: every job uses "general"; source and scenario reach only the plain image job,
     * not the doodle job.
     */
    public void sendSourcedPhotos(File[] photoFile, boolean isTuya, boolean isOrigin, String photeType, List<String> receivedIds, String conversationId, String source, String scenario) {
        if (!precondition.isSendAllowed()) {
            return;
        }

        long pos = 0;
        for (File file : photoFile) {
            AbsMiniMsgSendJob job;
            if (isTuya) {
                job = new MiniDoobleMsgSendJob(conversationId, receivedIds
                        , file, "general", getTaskCategory());

                if ("paint".equals(photeType)) {
                    StatsTracker.clickButton("chat_send_scrawl_phote");
                } else {
                    StatsTracker.clickButton("chat_send_scrawl");
                }
            } else {
                job = new MiniImageMsgSendJob(conversationId, receivedIds
                        , file, "general", isOrigin, source, scenario, getTaskCategory());
                if ("shoot".equals(photeType)) {
                    StatsTracker.clickButton("chat_send_photo_shoot");
                } else {
                    StatsTracker.clickButton("chat_send_phote_album");
                }
            }
            job.setBatSendOrder(pos);
            job.reinitTaskId();
            pos++;

            dispatchJob(job, conversationId);
        }
    }

    public void sendSticker(EmoiDetailModel emoiDetailModel, List<String> receivedIds, String conversationId, boolean isExitBurn) {
        // Input is validated before the precondition: a null model or an empty cid or data id
        // returns without sending.
        if (emoiDetailModel == null
                || TextUtils.isEmpty(emoiDetailModel.getCid())
                || TextUtils.isEmpty(emoiDetailModel.getDataId())) {
            return;
        }

        if (!precondition.isSendAllowed()) {
            return;
        }

        MiniMagicFaceMsgSendJob job = new MiniMagicFaceMsgSendJob(conversationId, receivedIds, emoiDetailModel, null
                , (isExitBurn ? "exit_burned" : "general"), getTaskCategory());
        // The job is saved before the stats are recorded.
        dispatchJob(job, conversationId);

        // Sound stickers whose cid is "2" or "3" are reported as plain stickers; e.g. cid "2" with
        // sound logs "sticker_send", cid "5" with sound logs "sound_sticker_send".
        boolean isSound = emoiDetailModel.isHasSound();
        if (isSound
                && ("2".equals(emoiDetailModel.getCid())
                || "3".equals(emoiDetailModel.getCid()))) {
            isSound = false;
        }

        if (isSound) {
            StatsTracker.clickButtonWithArgs("sound_sticker_send", new String[]{
                    "sticker_id=" + emoiDetailModel.getCid()
                            + ",id=" + emoiDetailModel.getDataId()
            });
        } else {
            StatsTracker.clickButtonWithArgs("sticker_send", new String[]{
                    "sticker_id=" + emoiDetailModel.getCid()
                            + ",id=" + emoiDetailModel.getDataId()
            });
        }
    }

    /**
     * @param type 2 为阅后即焚，其他为普通发送
     */
    public void sendAudio(int type, int duration, File audioFile, boolean isRealTimeUpload, List<String> receivedIds, String conversationId) {
        if (!precondition.isSendAllowed()) {
            return;
        }

        AbsMiniMsgSendJob job;

        // The core audio job is always built with "general"; duration is multiplied by 1000 (5
        // becomes 5000), and values above 2147483 overflow int.
        AbsMiniMsgSendJob coreJob = new MiniAudioMsgSendJob(conversationId, receivedIds, audioFile, duration * 1000
                , "general", getTaskCategory(), isRealTimeUpload);
        // Type 2 wraps the core job for burn-after-read; any other type sends the core job
        // unchanged.
        switch (type) {
            case 2:
                job = new MiniBurnMsgSendJob(coreJob);
                StatsTracker.clickButton("chat_send_audio_burnafterread");
                break;
            default:
                job = coreJob;
                StatsTracker.clickButton("chat_send_audio_common");
                break;
        }

        dispatchJob(job, conversationId);
    }

    /**
     * 发送阅后即焚语音消息
     */
    public void sendExitBurnAudio(int duration, File audioFile, boolean isRealTimeUpload, List<String> receivedIds, String conversationId) {
        if (!precondition.isSendAllowed()) {
            return;
        }

        AbsMiniMsgSendJob job;

        // Exit-burn audio uses the "exit_burned" flag with no wrapper and is counted as common
        // audio.
        job = new MiniAudioMsgSendJob(conversationId, receivedIds, audioFile, duration * 1000
                , "exit_burned", getTaskCategory(), isRealTimeUpload);
        StatsTracker.clickButton("chat_send_audio_common");
        dispatchJob(job, conversationId);
    }

    /**
     * Every job built here takes its category from this method, which returns PSMS.
     */
    protected TaskCategory getTaskCategory() {
        return TaskCategory.PSMS;
    }

    private void sendCard(String targetUid, String targetName, String targetAvatar
            , List<String> receivedIds, String conversationId, boolean isExitBurn) {
        if (!precondition.isSendAllowed()) {
            return;
        }

        // The "0" argument is passed unchanged to MiniCardMsgSendJob; stats are recorded only
        // after the job is saved, so a precondition refusal logs nothing.
        MiniCardMsgSendJob job = new MiniCardMsgSendJob(conversationId, receivedIds
                , targetUid, targetName, targetAvatar
                , (isExitBurn ? "exit_burned" : "general"), "0", getTaskCategory());
        dispatchJob(job, conversationId);
        StatsTracker.clickButton("chat_send_card");
    }

    private void dispatchJob(AbsSendJob job, final String conversationId) {
        // Each job is tied to its conversation through the reference id before
        // SendJobService.saveJob stores it with the context.
        job.setReferenceId(conversationId);
        SendJobService.saveJob(context, job);
    }

}
