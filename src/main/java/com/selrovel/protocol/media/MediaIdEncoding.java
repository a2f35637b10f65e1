/*
 * Converts media ids between object form and a compact text token, and builds file names and
 * download URLs from them. Encoding packs the id with MediaIdPacker and applies URL-safe Base64
 * without padding or line breaks; decoding reverses this through MediaIdUnpacker. A single shared
 * instance holds the two base URLs, and mediaIdEncoding(...) overwrites them on that instance for
 * every caller.
 */
package com.selrovel.protocol.media;

import android.util.Base64;

import java.io.IOException;

public class MediaIdEncoding {

    private static final MediaIdEncoding mediaIdEncoding = new MediaIdEncoding();

    private String mediaUrl = "http://media.example/media/";

    private String privateMediaUrl = "http://open.example/developer/private/";

    private int flag = Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING;

    public static MediaIdEncoding mediaUrlEncoding() {
        return mediaIdEncoding;
    }

    public static MediaIdEncoding mediaIdEncoding(String mediaUrl, String privateMediaUrl) {
        mediaIdEncoding.mediaUrl = mediaUrl;
        mediaIdEncoding.privateMediaUrl = privateMediaUrl;
        return mediaIdEncoding;
    }

    public String encodingMediaId(MediaId mediaId) throws MediaIdEncodingException {
        try {
            MediaIdPacker packer = new MediaIdPacker();
            byte[] bytes = packer.pack(mediaId);
            return Base64.encodeToString(bytes, flag);
        } catch (IOException e) {
            throw new MediaIdEncodingException(e); //Never happens.
        }
    }

    public MediaId mediaIdDecoding(String mediaId) throws MediaIdEncodingException {
        try {
            byte[] rawBytes = Base64.decode(mediaId, flag);
            MediaIdUnpacker packer = new MediaIdUnpacker(rawBytes);
            return packer.unpack();
        } catch (IOException e) {
            throw new MediaIdEncodingException(e);
        }
    }

    public String mediaIdToUrlWithParas(String mediaId, String thumbSize, boolean hdFlag, boolean isWebp) throws MediaIdEncodingException {
        MediaId mediaIdObj = mediaIdDecoding(mediaId);
        // Burned ids take the private base URL; the webp suffix follows the whole file name,
        // giving for example mediaUrl + "abc_100_200.jpg_.webp".
        return mediaIdObj.isBurn() ?
                privateMediaUrl + getMediaFileName(mediaIdObj, mediaId, thumbSize, hdFlag) + (isWebp ? "_.webp" : "")
                : mediaUrl + getMediaFileName(mediaIdObj, mediaId, thumbSize, hdFlag) + (isWebp ? "_.webp" : "");
    }

    public String getMediaFileName(MediaId mediaIdObj, String mediaId, String thumbSize) throws MediaIdEncodingException {
        return getMediaFileName(mediaIdObj, mediaId, thumbSize, false);
    }

    public String getMediaFileName(MediaId mediaIdObj, String mediaId, String thumbSize, boolean hdFlag) throws MediaIdEncodingException {
        String specMediaId = mediaId;
        String fileName;
        // With no token given the object is re-encoded, so the name reflects its current fields.
        if (mediaId == null) {
            specMediaId = encodingMediaId(mediaIdObj);
        }
        String typeName = mediaIdObj.getType().name().toLowerCase();
        // The extension is the enum name after its last underscore: IMAGE_JPG gives "jpg", and a
        // name with no underscore is used whole.
        String ext = typeName.substring(typeName.lastIndexOf("_") + 1);
        if (typeName.startsWith("image")) {
            // Example: token "abc", width 100, height 200, thumb "120", JPG, not burned gives
            // "abc_100_200.120.jpg", and "abc_hd_100_200.120.jpg" with hdFlag; burned ids put
            // ".tfsprivate_" where the underscore before the width stands.
            String thumbString = (thumbSize == null || thumbSize.length() <= 0) ? "" : "." + thumbSize;
            String hdString = hdFlag ? "_hd" : "";
            fileName = mediaIdObj.isBurn() ? specMediaId + hdString + ".tfsprivate_" + mediaIdObj.getWidth() +
                    "_" + mediaIdObj.getHeight() + thumbString + "." + ext
                    : specMediaId + hdString + "_" + mediaIdObj.getWidth() +
                    "_" + mediaIdObj.getHeight() + thumbString + "." + ext;
        } else {
            // Non-image types get only token and extension, with ".tfsprivate" inserted for burned
            // ids.
            fileName = mediaIdObj.isBurn() ? specMediaId + ".tfsprivate." + ext : specMediaId + "." + ext;
        }
        return fileName;
    }

}
