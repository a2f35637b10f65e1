/*
 * Lists media kinds with the numeric codes used in encoded media ids; getMediaType maps a code
 * back to its constant.
 */
package com.selrovel.protocol.media;

public enum MediaType {
    IMAGE_JPG(0),
    IMAGE_GIF(1),
    IMAGE_PNG(2),
    IMAGE_BMP(3),

    AUDIO_AMR(4),
    AUDIO_MP3(5),

    VIDEO_MP4(6),

    AUDIO_WAV(7),

    NORMAL_FILE(8);

    private int value;

    MediaType(int type) {
        value = type;
    }

    public int getValue() {
        return value;
    }

    /**
     * Maps codes 0 through 8 to the constant with the same value through an explicit switch, so a
     * new constant also needs a case here. Any other code, such as 9 or -1, raises
     * MediaIdEncodingException rather than returning null.
     */
    public static MediaType getMediaType(int id) throws MediaIdEncodingException {
        MediaType mediaType;
        switch (id) {
            case 0:
                mediaType = IMAGE_JPG;
                break;
            case 1:
                mediaType = IMAGE_GIF;
                break;
            case 2:
                mediaType = IMAGE_PNG;
                break;
            case 3:
                mediaType = IMAGE_BMP;
                break;
            case 4:
                mediaType = AUDIO_AMR;
                break;
            case 5:
                mediaType = AUDIO_MP3;
                break;
            case 6:
                mediaType = VIDEO_MP4;
                break;
            case 7:
                mediaType = AUDIO_WAV;
                break;
            case 8:
                mediaType = NORMAL_FILE;
                break;
            default:
                throw new MediaIdEncodingException("Unsupported media type: " + id);
        }
        return mediaType;
    }


}
