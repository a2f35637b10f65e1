/*
 * Classifies a chat MessageVO into a TypeEnum value, picking the To variant when the current user
 * sent it and the From variant otherwise. getType first checks for null and system messages, then
 * chooses between read-burn, timer-burn, VIP and ordinary content rules, and all but VIP rely on
 * getContentType. getContentType walks the attachments and hands the first one whose "type" has a
 * registered TypeResolver to that resolver. The resolvers live in a static map that registerTypes
 * fills once during class initialization. Image-like attachments and plain text are recognized
 * inline, and anything unmatched becomes an Invaild variant.
 */
package com.alibaba.android.babylon.model;

import static com.alibaba.android.babylon.model.ChatMessageType.TypeEnum.*;

import android.text.TextUtils;

import com.selrovel.openapi.model.MessageVO;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import unnamed.AppContextHolder;
import unnamed.MessageHelper;

public class ChatMessageType {

    /**
     * Most values come in To/From pairs chosen by direction; System, SystemNg, ErrorMessage and
     * the two Show…PublicNews values do not depend on it.
     */
    public static enum TypeEnum {
        FromInvaild,
        ToInvaild,
        System,
        SystemNg,
        FromUserVoice,
        FromUserImageText,
        FromUserText,
        FromUserMagic,
        FromLBSInfo,
        FromBurnLBSInfo,
        ToBurnLBSInfo,
        FromCardInfo,
        FromBurnCardInfo,
        ToBurnCardInfo,
        FromPublicCard,
        ShowSinglePublicNews,
        ShowMutiPublicNews,
        FromPublicNews,
        ToUserVoice,
        ToUserImageText,
        ToUserText,
        ToUserMagic,
        ToUserLbsInfo,
        ToCardInfo,
        ToPublicCard,
        ToPublicNews,
        ToVipUserText,
        FromVipUserText,
        ToVipUserVoice,
        FromVipUserVoice,
        ErrorMessage,
        FromShareSdk,
        ToShareSdk,
        FromShareSdkMusic,
        ToShareSdkMusic,
        FromShareSdkVideo,
        ToShareSdkVideo,
        ToDynamicImage,
        FromDynamicImage,
        FromLaiCard,
        ToLaiCard,
        ToTextBurn,
        FromTextBurn,
        ToVoiceBurn,
        FromVoiceBurn,
        FromImageBurn,
        ToImageBurn,
        ToUserBurn,
        FromUserBurn,
        ToUserMagicBurn,
        FromUserMagicBurn,
        FromTextTimeBurn,
        ToTextTimeBurn,
        FromEventCard,
        ToEventCard,
        FromVideoCall,
        ToVideoCall,
        FromVoiceCall,
        ToVoiceCall
    }

    /**
     * Maps an attachment "type" string to its resolver; a later put with the same key replaces the
     * earlier one.
     */
    private static HashMap<String, ChatMessageType.TypeResolver> handlers;
    /**
     * Compared by the link resolver against each attachment's clientId; because it is public and
     * mutable, changing it changes how later link messages are classified.
     */
    public static String clientId = "YOUR_CLIENT_ID";

    static {
        // Created before registerTypes so the register helpers have a map to put into.
        handlers = new HashMap<String, ChatMessageType.TypeResolver>();
        registerTypes();
    }

    /**
     * Each call binds one attachment type string to a resolver; types not listed here fall through
     * to the image and text rules in getContentType.
     */
    protected static void registerTypes() {

        registerSimpleType("magic_face", TypeEnum.ToUserMagic, TypeEnum.FromUserMagic);

        registerSimpleType("audio", TypeEnum.ToUserVoice, TypeEnum.FromUserVoice);

        registerSimpleType("location", TypeEnum.ToUserLbsInfo, TypeEnum.FromLBSInfo);

        registerCardType("namecard");

        registerNewsType("news");

        registerLinkType("link");

        registerSimpleType("music", TypeEnum.ToShareSdkMusic, TypeEnum.FromShareSdkMusic);

        registerSimpleType("video", TypeEnum.ToShareSdkVideo, TypeEnum.FromShareSdkVideo);
        
        // A visitcard attachment resolves to an event card only when its "ver" is exactly "2".
        registerVersionedType("visitcard", "2", TypeEnum.ToEventCard, TypeEnum.FromEventCard);
        
        registerSimpleType("voip",TypeEnum.ToVideoCall,TypeEnum.FromVideoCall);
        
        registerSimpleType("voipvoice",TypeEnum.ToVoiceCall,TypeEnum.FromVoiceCall);
        
        registerSimpleType("dynamic_image",TypeEnum.ToDynamicImage,TypeEnum.FromDynamicImage);


    }

    /**
     * Receives the message, its direction and the matching attachment map, and returns the final
     * type.
     */
    interface TypeResolver {
        TypeEnum resolve(MessageVO message, boolean isTo, Map<String, Object> header);
    }

    private static void registerCardType(final String typeName) {
        final TypeResolver resolver = new TypeResolver() {

            @Override
            public TypeEnum resolve(MessageVO message, boolean isTo, Map<String, Object> header) {
                if (isTo) {
                    // A business account is recognized only when "accountType" holds the String
                    // "1"; a numeric 1 does not match and yields a regular card.
                    return isBusinessAccount(header) ? ToPublicCard : ToCardInfo;
                } else {
                    return isBusinessAccount(header) ? FromPublicCard : FromCardInfo;
                }
            }
        };
        handlers.put(typeName, resolver);
    }

    private static void registerSimpleType(final String typeName, final TypeEnum to, final TypeEnum from) {
        final TypeResolver resolver = new TypeResolver() {

            @Override
            public TypeEnum resolve(MessageVO message, boolean isTo, Map<String, Object> header) {
                return isTo ? to : from;
            }
        };

        handlers.put(typeName, resolver);
    }

    private static void registerNewsType(final String typeName) {
        final TypeResolver resolver = new TypeResolver() {

            @Override
            public TypeEnum resolve(MessageVO message, boolean isTo, Map<String, Object> header) {
                // Without an id, direction is ignored: 3 attachments give ShowMutiPublicNews, and
                // 1 gives ShowSinglePublicNews.
                if (header.get("id") == null) {
                    // 没有id时按附件数量区分单条或多条新闻
                    if (message.getAttachments().size() > 1) {
                        return ShowMutiPublicNews;
                    } else {
                        return ShowSinglePublicNews;
                    }
                }
                return isTo ? ToPublicNews : FromPublicNews;
            }
        };

        handlers.put(typeName, resolver);
    }

    private static void registerLinkType(final String typeName) {
        final TypeResolver resolver = new TypeResolver() {

            @Override
            public TypeEnum resolve(MessageVO message, boolean isTo, Map<String, Object> header) {
                // Concatenation turns a missing clientId into "null", so such a link never matches
                // and falls to the ShareSdk pair.
                String clientId = "" + header.get("clientId");
                if (ChatMessageType.clientId.equals(clientId)) {
                    return isTo ? ToShareSdkMusic : FromShareSdkMusic;
                }
                return isTo ? ToShareSdk : FromShareSdk;
            }
        };

        handlers.put(typeName, resolver);
    }

    private static void registerVersionedType(final String typeName, final String version, final TypeEnum to, final TypeEnum from) {
        final TypeResolver resolver = new TypeResolver() {

            @Override
            public TypeEnum resolve(MessageVO message, boolean isTo, Map<String, Object> header) {
                // The version must match as text: an Integer 2 becomes "2" and matches, while a
                // key present with a null value becomes "null" and gives an Invaild type.
                if (!header.containsKey("ver")) {
                    return isTo ? ToInvaild : FromInvaild;
                } else {
                    String actVer = String.valueOf(header.get("ver"));
                    if (TextUtils.isEmpty(actVer)) {
                        return isTo ? ToInvaild : FromInvaild;
                    } else if (actVer.equals(version)) {
                        return isTo ? to : from;
                    }
                    return isTo ? ToInvaild : FromInvaild;
                }
            }
        };

        handlers.put(typeName, resolver);
    }

    /**
     * Order matters: system checks come before direction, read-burn wins over timer-burn, and
     * timer-burn wins over the vip flag.
     */
    public static TypeEnum getType(MessageVO message) {
        if (message == null) {
            return TypeEnum.ErrorMessage;
        }
        if (MessageHelper.isSystemMessage(message)) {
            return TypeEnum.System;
        }

        if (MessageHelper.isSystemNgMessage(message)) {
            return TypeEnum.SystemNg;
        }

        // With no sender the message counts as received and gets From variants.
        boolean isTo = false;
        if (message.getSender() != null) {
            isTo = message.getSender().getId().equals(AppContextHolder.getInstance().getUserId());
        }
        ChatMessageType.TypeEnum type;
        if (MessageHelper.isReadBurned(message)) {
            type = getBurnType(message, isTo);
        } else if (MessageHelper.isSenderTimerBurned(message)) {
            type = getTimeBurnType(message, isTo);
        } else {
            String flag = message.getFlag();
            if ("vip".equals(flag)) {
                type = getVipType(message, isTo);
            } else {
                type = getContentType(message, isTo);
            }
        }
        return type;
    }

    /**
     * Reclassifies by content, then swaps to the burn variant; content with no burn counterpart,
     * such as a shared link, becomes Invaild.
     */
    public static TypeEnum getBurnType(MessageVO message, boolean isTo) {
        TypeEnum type = getContentType(message, isTo);
        if (matches(type, ToUserText, FromUserText)) {
            type = isTo ? ToTextBurn : FromTextBurn;
        } else if (matches(type, ToUserImageText, FromUserImageText)) {
            type = isTo ? ToImageBurn : FromImageBurn;
        } else if (matches(type, ToUserVoice, FromUserVoice)) {
            type = isTo ? ToVoiceBurn : FromVoiceBurn;
        } else if (matches(type, ToCardInfo, FromCardInfo)) {
            type = isTo ? ToBurnCardInfo : FromBurnCardInfo;
        } else if (matches(type, ToUserLbsInfo, FromLBSInfo)) {
            type = isTo ? ToBurnLBSInfo : FromBurnLBSInfo;
        } else if (matches(type, ToUserMagic, FromUserMagic)) {
            type = isTo ? ToUserMagicBurn : FromUserMagicBurn;
        } else {
            type = isTo ? ToInvaild : FromInvaild;
        }
        return type;
    }
    
    /**
     * Only text can be timer-burned; every other content type becomes Invaild.
     */
    public static TypeEnum getTimeBurnType(MessageVO message, boolean isTo) {
        TypeEnum type = getContentType(message, isTo);
        if (matches(type, ToUserText, FromUserText)) {
            type = isTo ? ToTextTimeBurn : FromTextTimeBurn;
        } else {
            type = isTo ? ToInvaild : FromInvaild;
        }
        return type;
    }

    private static boolean matches(TypeEnum target, TypeEnum to, TypeEnum from) {
        return target == to || target == from;
    }

    /**
     * An audio attachment anywhere in the list makes it a VIP voice message; otherwise, including
     * when there are no attachments, it is VIP text.
     */
    private static TypeEnum getVipType(MessageVO message, boolean isTo) {
        List<Map<String, Object>> attachments = message.getAttachments();
        if (attachments == null || attachments.isEmpty()) {
            return isTo ? ToVipUserText : FromVipUserText;
        }

        String type = null;
        Map<String, Object> header = null;
        for (Iterator iterator = attachments.iterator(); iterator.hasNext(); ) {
            header = (Map<String, Object>) iterator.next();
            type = "" + header.get("type");
            if ("audio".equals(type)) {
                return isTo ? ToVipUserVoice : FromVipUserVoice;
            }
        }
        return isTo ? ToVipUserText : FromVipUserText;
    }

    /**
     * The first attachment with a registered type decides the result at once, even if an earlier
     * attachment already set isImage.
     */
    public static TypeEnum getContentType(MessageVO message, boolean isTo) {
        if (message == null) {
            return TypeEnum.ErrorMessage;
        } else {
            boolean isImage = false;
            List<Map<String, Object>> attachments = message.getAttachments();

            if (attachments != null && !attachments.isEmpty()) {
                String type = null;
                Map<String, Object> header = null;
                for (Iterator iterator = attachments.iterator(); iterator
                        .hasNext(); ) {
                    header = (Map<String, Object>) iterator.next();
                    type = "" + header.get("type");

                    if (handlers.containsKey(type)) {
                        TypeResolver action = handlers.get(type);
                        if (action != null) {
                            return action.resolve(message, isTo, header);
                        }
                    }

                    // Image detection does not return: isImage stays set while the loop goes on,
                    // so a later registered attachment still wins.
                    if ("thumbnail".equals(type) || "photo".equals(type) || "image".equals(type)) {
                        String desc;

                        desc = (String) header.get("thumbnail");
                        // A non-empty thumbnail is enough; otherwise a non-empty picture, the
                        // presence of picUrl or thumbUrl whatever their values, or a non-empty
                        // localPicPath marks the attachment as an image.
                        if (!TextUtils.isEmpty(desc)) {
                            isImage = true;
                        } else {
                            desc = (String) header.get("picture");
                            if (!TextUtils.isEmpty(desc)) {
                                isImage = true;
                            }
                            if (header.containsKey("picUrl") || header.containsKey("thumbUrl")) {
                                isImage = true;
                            }
                            if (!isImage) {
                                if (header.containsKey("localPicPath")) {
                                    desc = (String) header.get("localPicPath");
                                    if (!TextUtils.isEmpty(desc)) {
                                        isImage = true;
                                    }
                                }
                            }
                        }

                        // For these image-like types a read_burned flag forces image even without
                        // any picture field.
                        if ("read_burned".toString().equals(message.getFlag())) {
                            isImage = true;
                        }
                    }
                }

                if (isImage) {
                    return isTo ? ToUserImageText : FromUserImageText;
                }

            } else {

                // With no attachments, non-empty content is text, and empty or null content is
                // Invaild.
                if (TextUtils.isEmpty(message.getContent())) {
                    return isTo ? ToInvaild : FromInvaild;
                }
                return isTo ? ToUserText : FromUserText;
            }

            // Reached when attachments exist but none was registered or image-like.
            return isTo ? ToInvaild : FromInvaild;
        }
    }

    private static boolean isBusinessAccount(Map<String, Object> header) {
        return header.containsKey("accountType") && "1".equals(header.get("accountType"));
    }
}
