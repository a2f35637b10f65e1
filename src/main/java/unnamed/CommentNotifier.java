/*
 * Sends and decodes Android broadcasts that report a comment or emotion change on a post. The
 * public broadcast methods ignore a null context, and the comment ones pass on only change types 1
 * and 2. The private senders drop an empty post id and pack the post id, the payload object and
 * the change type into an Intent with the given action. parseCommentChange reverses this into a
 * CommentNotifierVO: it takes the comment branch when a commentVO extra is present and the emotion
 * branch otherwise.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.selrovel.openapi.model.CommentVO;
import com.selrovel.openapi.model.EmotionVO;

public class CommentNotifier {
	
    public static final void broadcastAlbumCommentChange(Context context, String albumId,int commentCount,CommentVO comment,int changeType){
    	if (context == null) {
			return;
		}
    	// Any other change type is dropped silently, so no broadcast goes out.
    	if(changeType == 1 || changeType == 2){
    		sendCommentChange(context, "post.album.comment.changed", albumId, commentCount,comment,changeType);
    	}
    }
    
	public static final void broadcastDetailCommentChange(Context context, String postId,int commentCount,CommentVO comment,int changeType){
    	if (context == null) {
			return;
		}
    	if(changeType == 1 || changeType == 2){
    		sendCommentChange(context, "post.detail.comment.changed", postId, commentCount,comment,changeType);
    	}
    }
	
	public static final void broadcastEmotionChange(Context context, String postId, EmotionVO emotion){
    	if (context == null) {
			return;
		}
        // Emotion changes reuse the detail comment action, so a receiver of that action gets both
        // kinds and must tell them apart through parseCommentChange.
        sendEmotionChange(context, "post.detail.comment.changed", postId, emotion);
    }

	private static void sendCommentChange(Context context, String action,String postId,int commentCount,CommentVO comment,int changeType){
		if(TextUtils.isEmpty(postId)){
			return ;
		}
		Intent intent = new Intent(action);
		intent.putExtra("postId", postId);
		intent.putExtra("commentCount", commentCount);
		intent.putExtra("commentVO", comment);
		intent.putExtra("changedType", changeType);
    	context.sendBroadcast(intent);
	}
	
    private static void sendEmotionChange(Context context, String action,  String postId, EmotionVO emotion) {
        if(TextUtils.isEmpty(postId)){
            return ;
        }
        Intent intent = new Intent(action);
        intent.putExtra("postId", postId);
        intent.putExtra("emotionVO", emotion);
        // The type is fixed at 1 so that parseCommentChange accepts emotion intents. Neither
        // sender writes an emotionCount extra, so parsed emotion changes read it back as -1.
        intent.putExtra("changedType", 1);
        context.sendBroadcast(intent);
    }
	
	public static CommentNotifierVO parseCommentChange(Intent intent){
		if(intent==null){
			return null;
		}
		CommentNotifierVO notifierVO = null;
		// A missing extra reads as -1, which fails the check below, so the method returns null for
		// such intents.
		int changeType = intent.getIntExtra("changedType", -1);
		if(changeType == 1 || changeType == 2){
			notifierVO = new CommentNotifierVO();
			notifierVO.changedType = changeType;
			// The comment branch wins whenever a commentVO extra exists. An intent with neither
			// payload still gets a result, with a null emotionVO.
			if (intent.getSerializableExtra("commentVO") != null) {
	            notifierVO.commentVO = (CommentVO) intent.getSerializableExtra("commentVO");
	            notifierVO.commentCount = intent.getIntExtra("commentCount", -1);
            } else {
                notifierVO.emotionVO = (EmotionVO) intent.getSerializableExtra("emotionVO");
                notifierVO.emotionCount = intent.getIntExtra("emotionCount", -1);
            }
			notifierVO.postId = intent.getStringExtra("postId");
		}
		return notifierVO;
	}
	
	/**
	 * A parsed change, filled by parseCommentChange. A count of -1 means the intent did not carry
	 * it.
	 */
	public static final class CommentNotifierVO {
		
		/**
         * 发生改变的类型
         */
		public int changedType;
		
		/**
         * 评论数
         */
		public int commentCount = -1;
		
		/**
         * 赞的条数
         */
		public int emotionCount = -1;
		
		/**
         * 改变的评论
         */
		public CommentVO commentVO = null;
        /**
         * 改变的赞
         */
		public EmotionVO emotionVO = null;
		
		/**
         * 发生改变的 post的id
         */
		public String postId = null;

		@Override
		public String toString() {
			return "CommentNotifierVO [commentCount=" + commentCount + ", emotionCount="
					+ emotionCount + ", commentVO=" + commentVO + ", changedType=" + changedType
					+ ", postId=" + postId + "]";
		}
	}
	
}
