/*
 * Turns effect and filter XML files stored in the app's assets into plain object trees built from
 * LWGLEffectObject and LWGLFilterObject. loadEffectXML reads the effect file and, for each filter
 * element, calls loadFilterXML to parse that filter's own XML on a separate stream. It then
 * collects the param children of the filter element from the effect parser. loadFilterXML goes
 * down through program, shader, uniform and attribute elements, and readShader loads the shader
 * source text from the filter's asset folder. IO and parse errors are only printed, and the
 * returned object then keeps null arrays.
 */
package com.alibaba.android.babylon.graphic;

import android.content.Context;
import android.util.Xml;

import com.alibaba.android.babylon.graphic.LWGLEffectObject.LWGLEffectParam;
import com.alibaba.android.babylon.graphic.LWGLFilterObject.LWGLFilterParam;
import com.alibaba.android.babylon.graphic.LWGLFilterObject.LWGLProgram;
import com.alibaba.android.babylon.graphic.LWGLFilterObject.LWGLShader;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class LWGLAssetsUtil {
    // We don't use namespaces
    private static final String ns = null;
    /**
     * Shared instance that getInstance creates lazily; it is public and can be reassigned from
     * outside.
     */
    public static LWGLAssetsUtil sLWGLAssetsUtil = null;

    /**
     * Creates the instance on the first call and returns that same instance on later calls.
     */
    public static LWGLAssetsUtil getInstance() {
        if (sLWGLAssetsUtil == null) {
            sLWGLAssetsUtil = new LWGLAssetsUtil();
        }
        return sLWGLAssetsUtil;
    }

    /**
     * Parses effect/<effectName>/<effectName>.xml, so effectName "warm" opens
     * effect/warm/warm.xml, whose root must be an effect element.
     */
    public LWGLEffectObject loadEffectXML(Context context, String effectName) {
        LWGLEffectObject lwglEffect = new LWGLEffectObject();
        InputStream in = null;
        try {
            in = context.getAssets().open(
                    "effect/" + effectName + "/" + effectName + ".xml");
            XmlPullParser parser = Xml.newPullParser();
            // Namespace processing is turned off, so names are compared as plain strings and ns
            // stays null in every require call.
            parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
            parser.setInput(in, null);
            // Moves past the prolog and whitespace to the root start tag, which the following
            // require call checks.
            parser.nextTag();
            ArrayList<LWGLFilterObject> arrFilters = new ArrayList<LWGLFilterObject>();
            ArrayList<LWGLEffectParam> arrEffectParam = new ArrayList<LWGLEffectParam>();
            parser.require(XmlPullParser.START_TAG, ns, "effect");
            // The loop stops at the first END_TAG it reaches. Each child element is consumed
            // completely by readEffectParam or skip, so that END_TAG is the closing effect tag.
            while (parser.next() != XmlPullParser.END_TAG) {
                if (parser.getEventType() == XmlPullParser.START_TAG) {
                    if (parser.getName().equals("filter")) {
                        String filterName = parser.getAttributeValue(null,
                                "name");
                        String repeadTime = parser.getAttributeValue(null,
                                "repeattime");
                        // Opens and parses a different asset file, so the effect parser does not
                        // move and still sits on the filter start tag.
                        LWGLFilterObject filterObj = loadFilterXML(context,
                                filterName);
                        // If repeattime is absent, mRepeatTime keeps its default of 1. A value
                        // that is not a number makes Integer.parseInt throw NumberFormatException,
                        // which the catch blocks below do not handle.
                        if(repeadTime != null){
                            filterObj.mRepeatTime = Integer.parseInt(repeadTime);
                        }
                        arrFilters.add(filterObj);
                        // This must come after the filter is loaded, because it consumes the
                        // filter element up to its end tag. Params from all filters go into one
                        // flat list in document order, each tagged with its filter name.
                        readEffectParam(context, filterName, arrEffectParam,
                                parser);
                    } else {
                        skip(context, parser);
                    }
                }
            }
            // Both arrays are assigned only after the whole document parses. If an exception is
            // caught, mFiltes and mParams stay null.
            lwglEffect.mFiltes = arrFilters
                    .toArray(new LWGLFilterObject[arrFilters.size()]);
            lwglEffect.mParams = arrEffectParam
                    .toArray(new LWGLEffectObject.LWGLEffectParam[arrEffectParam
                            .size()]);
        } catch (IOException e) {
            e.printStackTrace();
        } catch (XmlPullParserException e) {
            e.printStackTrace();
        } finally {
            // The stream is closed in every case, including after a parse failure. A failure to
            // close is only printed.
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return lwglEffect;
    }

    /**
     * Parses filter/<filterName>/<filterName>.xml, whose root must be a filter element, and keeps
     * the program elements in document order.
     */
    public LWGLFilterObject loadFilterXML(Context context, String filterName) {
        LWGLFilterObject lwglFilter = new LWGLFilterObject();
        InputStream in = null;
        try {
            in = context.getAssets().open(
                    "filter/" + filterName + "/" + filterName + ".xml");
            XmlPullParser parser = Xml.newPullParser();
            parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
            parser.setInput(in, null);
            parser.nextTag();

            ArrayList<LWGLFilterObject.LWGLProgram> arrProgram = new ArrayList<LWGLFilterObject.LWGLProgram>();
            parser.require(XmlPullParser.START_TAG, ns, "filter");
            while (parser.next() != XmlPullParser.END_TAG) {
                if (parser.getEventType() == XmlPullParser.START_TAG) {
                    if (parser.getName().equals("program")) {
                        // The filter name is passed down so that readShader can build asset paths
                        // relative to this filter's folder.
                        arrProgram.add(readProgram(context, filterName, parser));
                    } else {
                        skip(context, parser);
                    }
                }
            }

            // mPrograms is assigned only when parsing succeeds, and otherwise stays null.
            lwglFilter.mPrograms = arrProgram
                    .toArray(new LWGLFilterObject.LWGLProgram[arrProgram.size()]);

        } catch (IOException e) {
            e.printStackTrace();
        } catch (XmlPullParserException e) {
            e.printStackTrace();
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        return lwglFilter;
    }

    /**
     * Must be called while the parser is on a filter start tag. It copies each param element's
     * attributes as raw strings, and a missing attribute becomes null. The return value is always
     * 0.
     */
    private int readEffectParam(Context context,String filterName,ArrayList<LWGLEffectParam> arrEffectParam, XmlPullParser parser)
            throws XmlPullParserException, IOException {

        parser.require(XmlPullParser.START_TAG, ns, "filter");
        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() == XmlPullParser.START_TAG) {
                if (parser.getName().equals("param")) {
                    LWGLEffectParam lwglEffectParam = new LWGLEffectParam();
                    parser.require(XmlPullParser.START_TAG, ns, "param");
                    lwglEffectParam.mFilterName = filterName;
                    lwglEffectParam.mType = parser.getAttributeValue(null,"type");
                    lwglEffectParam.mName = parser.getAttributeValue(null,"name");
                    lwglEffectParam.mValue = parser.getAttributeValue(null,"value");
                    lwglEffectParam.mProgram = parser.getAttributeValue(null,"program");
                    lwglEffectParam.mModel = parser.getAttributeValue(null, "model");
                    lwglEffectParam.mFilterIndex = parser.getAttributeValue(null,"filter");
                    lwglEffectParam.mShadeIndex = parser.getAttributeValue(null,"shader");
                    arrEffectParam.add(lwglEffectParam);
                    // nextTag allows only whitespace before the param end tag. A param with child
                    // elements or text makes nextTag or require throw.
                    parser.nextTag();
                    parser.require(XmlPullParser.END_TAG, ns, "param");
                } else {
                    skip(context, parser);
                }
            }
        }

        return 0;
    }

    /**
     * Must be called on a program start tag. It reads inputFormat and gathers the shader children
     * in order, leaving the parser on the program end tag.
     */
    private LWGLProgram readProgram(Context context,String filterName, XmlPullParser parser)
            throws XmlPullParserException, IOException {

        LWGLFilterObject.LWGLProgram lwglProgram = new LWGLFilterObject.LWGLProgram();
        ArrayList<LWGLFilterObject.LWGLShader> arrShader = new ArrayList<LWGLFilterObject.LWGLShader>();
        parser.require(XmlPullParser.START_TAG, ns, "program");
        lwglProgram.mInputFormat = parser.getAttributeValue(null, "inputFormat");

        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() == XmlPullParser.START_TAG) {
                if (parser.getName().equals("shader")) {
                    LWGLFilterObject.LWGLShader shader = readShader(context,filterName, parser);
                    arrShader.add(shader);
                } else {
                    skip(context, parser);
                }
            }
        }

        lwglProgram.mShaders = arrShader
                .toArray(new LWGLFilterObject.LWGLShader[arrShader.size()]);

        return lwglProgram;
    }

    /**
     * Returns the asset's bytes decoded with the platform default charset, or null if opening or
     * reading throws. The buffer size comes from available(), and the bytes are read until the
     * buffer is full or the stream ends.
     */
    private String readAssertFileData(Context context, String filePath){
        // If the asset is empty, or available() reports 0, the result is an empty string rather
        // than null.
        byte[] buffer = new byte[0];
        int total = 0;
        InputStream in = null;
        try{
            in = context.getAssets().open(filePath);
            if(in.available() > 0){
                buffer = new byte[in.available()];
                int n;
                while (total < buffer.length
                        && (n = in.read(buffer, total, buffer.length - total)) > 0) {
                    total += n;
                }
            }
        }catch (Exception e){
            e.printStackTrace();
            return null;
        }finally {
            if(in != null){
                try{
                    in.close();
                }catch (IOException e){
                    e.printStackTrace();
                }
            }
        }
        return new String(buffer, 0, total);
    }

    /**
     * Must be called on a shader start tag. For type "fs" or "vs", the source is read from
     * filter/<filterName>/<name>; for example, filter "warm" with name "main.fs" reads
     * filter/warm/main.fs. Any other type leaves mShaderGLSL null.
     */
    private LWGLShader readShader(Context context, String filterName, XmlPullParser parser)
            throws XmlPullParserException, IOException {

        LWGLFilterObject.LWGLShader lwglShader = new LWGLFilterObject.LWGLShader();
        ArrayList<LWGLFilterParam> attributes = new ArrayList<LWGLFilterParam>();
        ArrayList<LWGLFilterParam> unifimous = new ArrayList<LWGLFilterParam>();

        parser.require(XmlPullParser.START_TAG, ns, "shader");
        lwglShader.mType = parser.getAttributeValue(null, "type");
        lwglShader.mName = parser.getAttributeValue(null, "name");
        lwglShader.mInputImage = parser.getAttributeValue(null, "input_image");

        // Both branches build the same path. The type only decides whether a source file is loaded
        // at all.
        if ("fs".equals(lwglShader.mType)) {
            lwglShader.mShaderGLSL = readAssertFileData(context,"filter/" + filterName + "/" + lwglShader.mName);
        } else if ("vs".equals(lwglShader.mType)) {
            lwglShader.mShaderGLSL = readAssertFileData(context,"filter/" + filterName + "/" + lwglShader.mName);
        }

        // Uniform and attribute children go into separate lists, each in document order. Any other
        // child element is skipped.
        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() == XmlPullParser.START_TAG) {
                String name = parser.getName();
                if (name.equals("uniform")) {
                    unifimous.add(readUniform(context, filterName, parser));
                } else if(name.equals("attribute")){
                    attributes.add(readAttribute(context,filterName,parser));
                }else {
                    skip(context, parser);
                }
            }
        }

        lwglShader.mAttributes = attributes.toArray(new LWGLFilterParam[attributes.size()]);
        lwglShader.mUnifimous = unifimous.toArray(new LWGLFilterParam[unifimous.size()]);

        return lwglShader;
    }

    /**
     * Must be called on a uniform start tag. The value attribute becomes the uniform's initial
     * value, which LWGLEffectObject.mergeValues may replace with an effect param's value.
     */
    private LWGLFilterParam readUniform(Context context, String filterName, XmlPullParser parser)
            throws IOException, XmlPullParserException {

        LWGLFilterParam lwglFilterParam = new LWGLFilterParam();
        parser.require(XmlPullParser.START_TAG, ns, "uniform");
        lwglFilterParam.mModel = "uniform";
        lwglFilterParam.mKey = parser.getAttributeValue(null, "key");
        lwglFilterParam.mType = parser.getAttributeValue(null, "type");
        lwglFilterParam.mUnifName = parser.getAttributeValue(null, "name");
        lwglFilterParam.mValue = parser.getAttributeValue(null, "value");
        parser.nextTag();
        parser.require(XmlPullParser.END_TAG, ns, "uniform");

        return lwglFilterParam;
    }

    /**
     * Like readUniform, but it stores the name in mAttrName and reads no value attribute.
     */
    private LWGLFilterParam readAttribute(Context context, String filterName, XmlPullParser parser)
            throws IOException, XmlPullParserException {

        LWGLFilterParam lwglFilterParam = new LWGLFilterParam();
        parser.require(XmlPullParser.START_TAG, ns, "attribute");
        lwglFilterParam.mModel = "attribute";
        lwglFilterParam.mKey = parser.getAttributeValue(null, "key");
        lwglFilterParam.mType = parser.getAttributeValue(null, "type");
        lwglFilterParam.mAttrName = parser.getAttributeValue(null, "name");
        parser.nextTag();
        parser.require(XmlPullParser.END_TAG, ns, "attribute");

        return lwglFilterParam;
    }

    /**
     * Consumes the whole current element, including everything nested in it. For <a><b/></a>, the
     * depth goes 1, 2, 1, 0, and the method returns after the a end tag. It throws if the parser
     * is not on a start tag.
     */
    private void skip(Context context, XmlPullParser parser)
            throws XmlPullParserException, IOException {

        if (parser.getEventType() != XmlPullParser.START_TAG) {
            throw new IllegalStateException();
        }
        int depth = 1;
        while (depth != 0) {
            switch (parser.next()) {
                case XmlPullParser.END_TAG:
                    depth--;
                    break;
                case XmlPullParser.START_TAG:
                    depth++;
                    break;
            }
        }
    }

}
