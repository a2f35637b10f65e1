/*
 * Turns a map of request parameters into Apache HttpClient GET URLs, form-encoded POST bodies, or
 * multipart POST bodies that carry file parts. Every builder flattens values the same way: strings
 * and primitive or wrapper values become one text value, collections and arrays become one value
 * per element under a repeated key, and any other object is serialized to JSON with fastjson. The
 * multipart builders also add a checkFileCode header. genFileCheckCode builds that header from an
 * MD5 of a sampled byte buffer for each file, which getEncodeByte assembles. All methods are
 * static and share only the two constants.
 */
package com.selrovel.sdk.android.spi.http.impl;

import com.alibaba.fastjson.JSON;
import com.selrovel.sdk.android.common.CharsetUtil;
import com.selrovel.sdk.android.common.ClassUtil;
import com.selrovel.sdk.android.common.MD5Util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Array;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.message.BasicNameValuePair;

public class HttpRequestHelper {
    /**
     * Fixed text appended to each file's decimal length before hashing, so the digest covers this
     * text as well as the sampled file bytes.
     */
    private final static String MD5SCODE = "laiwangfile";
    /**
     * Charset used for URL encoding, form entities and multipart string parts.
     */
    private final static String charset = "UTF-8";

    public static HttpGet createHttpGet(String url,
                  Map<String, Object> parameters) throws UnsupportedEncodingException {
        StringBuilder stb = new StringBuilder();
        int size = parameters.size();
        int i = 0;
        boolean hashPrefix = url.indexOf("?") != -1 ? true : false;
        stb.append(url);
        if (size > 0) {
            if (!hashPrefix) {
                stb.append("?");
            } else if (!url.endsWith("?")) {
                stb.append("&");
            }
        }
        for (Map.Entry<String, Object> entry : parameters.entrySet()) {
            if (entry.getValue() != null) {
                if (entry.getValue() instanceof String
                        || ClassUtil.isPrimitiveOrWrapper(entry.getValue().getClass())) {
                    // i counts entries already appended, so only the first written entry lacks a
                    // leading &.
                    stb.append((i > 0 && i < size) ? "&" : "").append(entry.getKey())
                            .append("=").append(URLEncoder.encode(entry.getValue().toString(), charset));
                } else if (Collection.class.isAssignableFrom(entry.getValue().getClass())) {
                    boolean firstValue = true;
                    for (Object value : (Collection) entry.getValue()) {
                        // Within a collection, every element after the first gets a leading & even
                        // when the collection is the first entry overall, and the key is repeated
                        // for each element.
                        stb.append((i > 0 && i < size) || !firstValue ? "&" : "").append(entry.getKey())
                        .append("=").append(URLEncoder.encode(String.valueOf(value), charset));
                        firstValue = false;
                    }
                } else if (entry.getValue().getClass().isArray()) {
                    boolean firstValue = true;
                    // toObjectArray lets primitive arrays such as int[] be iterated the same way
                    // as object arrays.
                    for (Object value : toObjectArray(entry.getValue())) {
                        stb.append((i > 0 && i < size) || !firstValue ? "&" : "").append(entry.getKey())
                        .append("=").append(URLEncoder.encode(String.valueOf(value), charset));
                        firstValue = false;
                    }
                } else {
                    // Any other object is sent as its fastjson JSON text, URL-encoded.
                    stb.append((i > 0 && i < size) ? "&" : "").append(entry.getKey())
                    .append("=").append(URLEncoder.encode(String.valueOf(JSON.toJSONString(entry.getValue())), charset));
                }
                i++;
            }
        }
        return new HttpGet(stb.toString());
    }

    /**
     * Sets a UTF-8 form-urlencoded entity on httpPost, using the same flattening as createHttpGet.
     * A null map leaves the request without an entity, while an empty map gives an empty body.
     */
    public static void buildParameterForPost(HttpPost httpPost, Map<String, Object> parameters) throws UnsupportedEncodingException {
        if (null != parameters) {
            List<NameValuePair> parameterParis = new ArrayList<NameValuePair>(parameters.size());
            for (Map.Entry<String, Object> entry : parameters.entrySet()) {
                if (null != entry.getValue()) {
                    if (entry.getValue() instanceof String
                            || ClassUtil.isPrimitiveOrWrapper(entry.getValue().getClass())) {
                        parameterParis.add(new BasicNameValuePair(entry.getKey(), String.valueOf(entry.getValue())));
                    } else if (Collection.class.isAssignableFrom(entry.getValue().getClass())) {
                        for (Object value : (Collection) entry.getValue()) {
                            // A null element inside a collection becomes the text null through
                            // String.valueOf.
                            parameterParis.add(new BasicNameValuePair(entry.getKey(), String.valueOf(value)));
                        }
                    } else if (entry.getValue().getClass().isArray()) {
                        for (Object value : toObjectArray(entry.getValue())) {
                            parameterParis.add(new BasicNameValuePair(entry.getKey(), String.valueOf(value)));
                        }
                    } else {
                        parameterParis.add(new BasicNameValuePair(entry.getKey(), JSON.toJSONString(entry.getValue())));
                    }
                }
            }
            httpPost.setEntity(new UrlEncodedFormEntity(parameterParis, charset));
        }
    }

    /**
     * Builds a multipart body with the file under the part name filename, plus one text part per
     * flattened parameter, and adds the checkFileCode header for that file. Nothing is done when
     * parameters is null, not even the file check. Otherwise a null or missing file throws
     * FileNotFoundException before any header or part is added.
     */
    public static void buildParameterForMultipartPost(HttpPost httpPost,
                Map<String, Object> parameters, File file, String filename) throws UnsupportedEncodingException, FileNotFoundException {
        if (null != parameters) {
            if (file == null || !file.exists()) {
                throw new FileNotFoundException();
            }
            MultipartEntity entity = new MultipartEntity();
            entity.addPart(filename, new FileBody(file));
            // The header is added before the entity is set; its value is the single MD5 string
            // from genFileCheckCode.
            httpPost.addHeader("checkFileCode", genFileCheckCode(file));
            for (Map.Entry<String, Object> entry : parameters.entrySet()) {
                if (null != entry.getValue()) {
                    if (entry.getValue() instanceof String
                            || ClassUtil.isPrimitiveOrWrapper(entry.getValue().getClass())) {
                        entity.addPart(entry.getKey(), new StringBody(String.valueOf(entry.getValue()),
                                CharsetUtil.getCharset(charset)));
                    } else if (Collection.class.isAssignableFrom(entry.getValue().getClass())) {
                        for (Object value : (Collection) entry.getValue()) {
                            entity.addPart(entry.getKey(), new StringBody(String.valueOf(value),
                                CharsetUtil.getCharset(charset)));
                        }
                    } else if (entry.getValue().getClass().isArray()) {
                        for (Object value : toObjectArray(entry.getValue())) {
                            entity.addPart(entry.getKey(), new StringBody(String.valueOf(value),
                                CharsetUtil.getCharset(charset)));
                        }
                    } else {
                        entity.addPart(entry.getKey(), new StringBody(JSON.toJSONString(entry.getValue()),
                            CharsetUtil.getCharset(charset)));
                    }
                }
            }
            httpPost.setEntity(entity);
        }
    }

    /**
     * Multi-file variant: each existing file becomes a part named by its map key, and files that
     * do not exist are left out silently. Only a null or empty map throws FileNotFoundException.
     */
    public static void buildParameterForMultipartPost(HttpPost httpPost,
                                                      Map<String, Object> parameters, Map<String, File> files) throws UnsupportedEncodingException, FileNotFoundException {
        if (null != parameters) {
            if (files == null || files.size() == 0) {
                throw new FileNotFoundException();
            }
            MultipartEntity entity = new MultipartEntity();
            for (Map.Entry<String, File> fileMap : files.entrySet()) {
                if (fileMap.getValue().exists()) {
                    entity.addPart(fileMap.getKey(), new FileBody(fileMap.getValue()));
                }
            }

            // The header holds comma-joined digests in the map's iteration order. A file that
            // cannot be opened is skipped there too, so the list can be shorter than the map.
            httpPost.addHeader("checkFileCode", genFileCheckCode(files));
            for (Map.Entry<String, Object> entry : parameters.entrySet()) {
                if (null != entry.getValue()) {
                    if (entry.getValue() instanceof String
                            || ClassUtil.isPrimitiveOrWrapper(entry.getValue().getClass())) {
                        entity.addPart(entry.getKey(), new StringBody(String.valueOf(entry.getValue()),
                                CharsetUtil.getCharset(charset)));
                    } else if (Collection.class.isAssignableFrom(entry.getValue().getClass())) {
                        for (Object value : (Collection) entry.getValue()) {
                            entity.addPart(entry.getKey(), new StringBody(String.valueOf(value),
                                    CharsetUtil.getCharset(charset)));
                        }
                    } else if (entry.getValue().getClass().isArray()) {
                        for (Object value : toObjectArray(entry.getValue())) {
                            entity.addPart(entry.getKey(), new StringBody(String.valueOf(value),
                                    CharsetUtil.getCharset(charset)));
                        }
                    } else {
                        entity.addPart(entry.getKey(), new StringBody(JSON.toJSONString(entry.getValue()),
                                CharsetUtil.getCharset(charset)));
                    }
                }
            }
            httpPost.setEntity(entity);
        }
    }

    /**
     * Wraps the single file in a one-entry map; the key does not matter because genFileCheckCode
     * reads only the values.
     */
    private static String genFileCheckCode(File file) {
        Map<String, File> files = new HashMap<String, File>();
        files.put("file", file);
        return genFileCheckCode(files);
    }

    /**
     * Opens each file, hashes the buffer from getEncodeByte with MD5Util.md5, and joins the hashes
     * with commas. index counts successful hashes, so commas appear only between them. An open or
     * read failure drops that file and the method returns whatever was built, possibly an empty
     * string.
     */
    private static String genFileCheckCode(Map<String, File> files ) {
        int index = 0;
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, File> entry : files.entrySet()) {
            FileInputStream fis = null;
            File file = entry.getValue();
            try {
                fis = new FileInputStream(file);
                // available() on a freshly opened FileInputStream serves as the file length. It is
                // both written into the hashed prefix and used to choose between full and sampled
                // reading.
                int length = fis.available();

                String md5Code = MD5Util.md5(getEncodeByte(fis, length), false);
                if (index > 0) {
                    sb.append(",");
                }
                sb.append(md5Code);
                index++;
            } catch (FileNotFoundException e) {
                // ignore
            } catch (IOException e) {
                // ignore
            } finally {
                // Closes the stream on every path, including when hashing throws, so each file's
                // handle is released before the next one is opened.
                if (fis != null) {
                    try {
                        fis.close();
                    } catch (IOException e) {
                        //ignore
                    }
                }
            }
        }
        return sb.toString();
    }

    /**
     * Builds the bytes to hash: the decimal length followed by MD5SCODE, in the platform default
     * charset, then file content. Files longer than 200 bytes contribute only their first and last
     * 100 bytes; shorter files contribute everything.
     */
    private static byte[] getEncodeByte(FileInputStream fis, int length) throws IOException {
        byte[] encodeBytes;
        int preReadSize = 100;
        String filecode = length +  MD5SCODE;
        byte[] filecodeBytes = filecode.getBytes();
        // Example: a 1000-byte file gives the prefix 1000 plus MD5SCODE followed by a 200-byte
        // sample, while a 150-byte file gives the prefix plus all 150 bytes.
        if (length > preReadSize * 2) {
            encodeBytes = new byte[filecodeBytes.length + preReadSize * 2];
            copyByteArray(filecodeBytes,encodeBytes);
            fis.read(encodeBytes, filecodeBytes.length, preReadSize);
            // After the first 100 bytes are read, available() is the remaining length, so skipping
            // that minus 100 leaves exactly the last 100 bytes; for 1000 bytes it skips 800.
            fis.skip(fis.available() - preReadSize);
            fis.read(encodeBytes, filecodeBytes.length + preReadSize, preReadSize);
        } else {
            encodeBytes = new byte[filecodeBytes.length + length];
            copyByteArray(filecodeBytes,encodeBytes);
            fis.read(encodeBytes, filecodeBytes.length, length);
        }
        return encodeBytes;
    }

    /**
     * Copies any array, including primitive arrays, into an Object[] through reflection, boxing
     * each element; an empty array gives an empty result.
     */
    private static Object[] toObjectArray(Object array) {
        int length = Array.getLength(array);
        Object[] result = new Object[length];
        for (int k = 0; k < length; k++) {
            result[k] = Array.get(array, k);
        }
        return result;
    }

    /**
     * Copies the prefix into the start of encodeBytes. encodeBytes must be at least as long as
     * filecodeBytes, which getEncodeByte ensures by sizing it from the prefix length.
     */
    private static void copyByteArray(byte[] filecodeBytes, byte[] encodeBytes) {
        for (int i = 0; i < filecodeBytes.length; i++) {
            encodeBytes[i] = filecodeBytes[i];
        }
    }

}
