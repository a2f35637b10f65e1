/*
 * Static helpers for media id strings written as "@" followed by an encoded token, turning them
 * into decoded objects, file names or download URLs through the shared MediaIdEncoding instance.
 * Most conversions first test isMediaIdUri; strings that fail it, such as plain URLs or local
 * paths, come back unchanged, while transferToMediaIdObj returns null and checkMediaType false for
 * them. The GIF helpers replace a GIF id with a JPG id carrying the same burn flag, size and
 * sequence before building the name or URL.
 */
package com.selrovel.protocol.media;

public class MediaIdManager {

    /**
     * 判断uri是否是MediaIdUri类型。
     *
     * @param uri MediaId/url/本地路径
     * @return 是MediaIdUri类型返回TRUE, 否则返回FALSE.
     */
    public static boolean isMediaIdUri(String uri) {
        // Leading or trailing whitespace rejects the string, as does a bare "@"; nothing is
        // decoded here, so "@abc" passes whether or not it decodes.
        return uri != null &&
                uri.equals(uri.trim()) &&
                uri.startsWith("@") &&
                uri.length() > 1;
    }

    /**
     * @param uri         MediaId/url/本地路径
     * @param urlOrMediaId 是否需要url或者MediaId标识
     * @return 1、如果传入url，路径(相对路径)是http，则直接返回，无需解码操作
     * 2、如果传入url，路径(相对路径)是MediaId，
     * (1)如果需要mediaId，则直接返回，无需解码操作
     * (2)如果需要url，则需要将解码成url返回
     * 3、如果传入的是mediaId需要转换为URL，urlOrMediaId设为true
     * 4、其它情况下直接返回，如本地路径等
     * @throws MediaIdEncodingException
     */
    public static String transferTo(String uri, boolean urlOrMediaId) throws MediaIdEncodingException {
        // Conversion happens only when urlOrMediaId is true; otherwise even an "@" id is returned
        // as given.
        if (urlOrMediaId && isMediaIdUri(uri)) {
            try {
                uri = MediaIdEncoding.mediaUrlEncoding().mediaIdToUrlWithParas(uri.substring(1), null, false, false);
            } catch (Throwable t) {
                // Any failure, runtime ones included, is rethrown carrying only its message.
                throw new MediaIdEncodingException(t.getMessage());
            }
        }
        return uri;
    }

    public static String transferToTfsFile(String uri, String paras) throws MediaIdEncodingException {
        if (isMediaIdUri(uri)) {
            String mediaId = uri.substring(1);
            MediaIdEncoding encoding = MediaIdEncoding.mediaUrlEncoding();
            MediaId mediaIdObj = encoding.mediaIdDecoding(mediaId);
            String size = null;
            boolean webp = false;
            // Parameters apply only to types whose string form starts with IMAGE: paras
            // "s=120&webp" on a JPG id yield size "120" and a "_.webp" suffix, while other types
            // ignore both.
            if (paras != null && mediaIdObj.getType().toString().startsWith("IMAGE")) {
                String[] parasArray = paras.split("&");
                for (String paraPair : parasArray) {
                    // A bare "s=" is skipped, the last of several "s=" pairs wins, and any pair
                    // other than "webp" is ignored.
                    if (paraPair.length() > 2 && paraPair.startsWith("s=")) {
                        size = paraPair.substring(paraPair.indexOf("s=") + 2);
                    } else if ("webp".equalsIgnoreCase(paraPair)) {
                        webp = true;
                    }
                }
            }
            // Yields a file name, not a URL, with hdFlag left false.
            String srcFileName = encoding.getMediaFileName(mediaIdObj, mediaId, size);
            return webp ? srcFileName + "_.webp" : srcFileName;
        }
        return uri;
    }

    /**
     * 判断是否是期望的媒体类型
     */
    public static boolean checkMediaType(String uri, MediaType expectType) throws MediaIdEncodingException {
        // Decoding failures of any kind are wrapped; a null or non-"@" uri just gives false.
        if (expectType == null || !isMediaIdUri(uri)) {
            return false;
        }
        try {
            MediaIdEncoding encoding = MediaIdEncoding.mediaUrlEncoding();
            MediaType actType = encoding.mediaIdDecoding(uri.substring(1)).getType();
            return actType.equals(expectType);

        } catch (Throwable t) {
            throw new MediaIdEncodingException(t);
        }

    }

    /**
     * 判断是否是期望的媒体类型
     */
    public static boolean checkMediaType(MediaId mediaIdObj, MediaType expectType) throws MediaIdEncodingException {
        // Null-safe form: any missing piece yields false instead of an exception.
        if (expectType == null || mediaIdObj == null || mediaIdObj.getType() == null) {
            return false;
        }
        return mediaIdObj.getType().equals(expectType);
    }

    /**
     * 将mediaId转化为http url
     *
     * @param uri MediaId/url/本地路径
     * @return 1、如果传入url，路径(相对路径)是http，则直接返回，无需解码操作
     * 2、如果传入url，路径(相对路径)是MediaId，
     * (1)则将解码成url返回
     * 3、其它情况下直接返回，如本地路径等
     * @throws MediaIdEncodingException
     */
    public static String transferToHttpUrl(String uri) throws MediaIdEncodingException {
        return transferToHttpWithParas(uri, null, false);
    }

    public static String transferToHttpWithParas(String uri, String thumb, boolean isWebp) throws MediaIdEncodingException {
        if (isMediaIdUri(uri)) {
            try {
                // HD is always off here; thumb and webp pass straight to the URL builder.
                uri = MediaIdEncoding.mediaUrlEncoding().mediaIdToUrlWithParas(uri.substring(1), thumb, false, isWebp);
            } catch (Throwable t) {
                throw new MediaIdEncodingException(t);
            }
        }
        return uri;
    }

    /**
     * 根据MediaId对象生成MediaId字符串
     *
     * @param mediaIdObj MediaId对象
     * @return @MediaId串
     * @throws MediaIdEncodingException
     */
    public static String transferToMediaIdFrom(MediaId mediaIdObj) throws MediaIdEncodingException {
        if (mediaIdObj == null) {
            throw new MediaIdEncodingException("mediaId object empty");
        }
        // A fresh encoder produces the same token as the shared one, because encoding does not use
        // the base URLs.
        MediaIdEncoding encoding = new MediaIdEncoding();
        return "@" + encoding.encodingMediaId(mediaIdObj);
    }

    /**
     * 根据媒体对象，生成媒体文件名称
     *
     * @param mediaIdObj 媒体id对象
     * @param mediaId    @MediaId
     * @return 文件名称
     */
    public static String transferToOriginalFileName(MediaId mediaIdObj, String mediaId) throws MediaIdEncodingException {
        // An "@" string's own token is reused in the name; anything else, null included, makes the
        // name from the re-encoded object.
        return isMediaIdUri(mediaId) ? MediaIdEncoding.mediaUrlEncoding().getMediaFileName(mediaIdObj, mediaId.substring(1), null)
                : MediaIdEncoding.mediaUrlEncoding().getMediaFileName(mediaIdObj, null, null);
    }

    /**
     * 根据媒体对象，生成媒体文件名称
     *
     * @param mediaId 媒体id字符串
     * @return 文件名称
     */
    public static String transferToOriginalFileName(String mediaId) throws MediaIdEncodingException {
        if (isMediaIdUri(mediaId)) {
            String realMediaId = mediaId.substring(1);
            MediaId mediaIdObj = MediaIdEncoding.mediaUrlEncoding().mediaIdDecoding(realMediaId);
            return MediaIdEncoding.mediaUrlEncoding().getMediaFileName(mediaIdObj, realMediaId, null);
        }
        return mediaId;
    }


    /**
     * 媒体id字符串转换为媒体对象
     *
     * @param mediaId 媒体id字符串
     * @return MediaId对象
     */
    public static MediaId transferToMediaIdObj(String mediaId) throws MediaIdEncodingException {
        if (!isMediaIdUri(mediaId)) {
            // Null marks a non-"@" string; decode errors throw instead.
            return null;
        }
        try {
            return MediaIdEncoding.mediaUrlEncoding().mediaIdDecoding(mediaId.substring(1));
        } catch (Throwable t) {
            throw new MediaIdEncodingException(t);
        }
    }

    /**
     * gif类型媒体生成jpg的文件名称
     *
     * @param mediaId 标准mediaId
     * @return gif的第一帧jpg文件文件名称
     */
    public static String getGifThumbFileName(String mediaId) throws MediaIdEncodingException {
        if (isMediaIdUri(mediaId)) {
            String realMediaId = mediaId.substring(1);
            MediaId mediaIdObj = MediaIdEncoding.mediaUrlEncoding().mediaIdDecoding(realMediaId);
            if (!checkMediaType(mediaIdObj, MediaType.IMAGE_GIF)) {
                // Passing null makes the name come from the re-encoded object rather than the
                // caller's text.
                mediaId = transferToOriginalFileName(mediaIdObj, null);
            } else {
                // The JPG id copies burn, height, sequence and width, so its name differs from the
                // GIF's only through the type.
                MediaId thumbObj = new MediaId(MediaType.IMAGE_JPG);
                thumbObj.setBurn(mediaIdObj.isBurn());
                thumbObj.setHeight(mediaIdObj.getHeight());
                thumbObj.setSequence(mediaIdObj.getSequence());
                thumbObj.setWidth(mediaIdObj.getWidth());
                mediaId = transferToOriginalFileName(thumbObj, null);
            }
        }
        return mediaId;
    }


    /**
     * gif类型生成gif的第一帧jpg的http下载地址
     *
     * @param mediaId 标准mediaId
     * @return gif的第一帧jpg文件http下载地址
     */
    public static String getGifThumbHttpUrl(String mediaId, String thumbParas, boolean isWebp)
            throws MediaIdEncodingException {
        if (isMediaIdUri(mediaId)) {
            String realMediaId = mediaId.substring(1);
            MediaId mediaIdObj = MediaIdEncoding.mediaUrlEncoding().mediaIdDecoding(realMediaId);
            if (!checkMediaType(mediaIdObj, MediaType.IMAGE_GIF)) {
                // Non-GIF ids, other images included, get the ordinary URL with the same
                // parameters.
                mediaId = transferToHttpWithParas(mediaId, thumbParas, isWebp);
            } else {
                MediaId thumbObj = new MediaId(MediaType.IMAGE_JPG);
                thumbObj.setBurn(mediaIdObj.isBurn());
                thumbObj.setHeight(mediaIdObj.getHeight());
                thumbObj.setSequence(mediaIdObj.getSequence());
                thumbObj.setWidth(mediaIdObj.getWidth());
                String thumbMediaId = MediaIdEncoding.mediaUrlEncoding().encodingMediaId(thumbObj);
                // The new token is re-prefixed with "@" because transferToHttpWithParas converts
                // only "@" strings.
                mediaId = transferToHttpWithParas("@" + thumbMediaId, thumbParas, isWebp);
            }
        }
        return mediaId;
    }

}
