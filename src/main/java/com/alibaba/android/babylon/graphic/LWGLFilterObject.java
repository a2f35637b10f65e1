/*
 * Data model for one parsed filter, made of programs of shaders, each shader holding its source
 * text and its uniform and attribute params, plus a repeat count and a native method.
 */
package com.alibaba.android.babylon.graphic;

public class LWGLFilterObject {
    public static class LWGLFilterParam{
        public String mType;
        public String mKey;
        public String mUnifName;
        public String mAttrName;
        public String mModel;
        public String mValue;
    }

    public static class LWGLShader{
        public String mName;
        public String mType;
        public String mInputImage;
        public String mShaderGLSL;
        public LWGLFilterParam[] mUnifimous;
        public LWGLFilterParam[] mAttributes;
    }
    public static class LWGLProgram{
        public LWGLShader[] mShaders;
        public String mInputFormat;
    }

    public LWGLProgram[] mPrograms;
    /**
     * Keeps the value 1 when the effect XML gives no repeattime for this filter.
     */
    public int mRepeatTime = 1;

    public native int nativeMapbuffer(long lwgleBinder);
}
