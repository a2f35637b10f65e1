/*
 * Holds a parsed effect, made of its filters in order plus the param overrides read from the
 * effect XML. mergeValues copies those overrides into the filters' uniforms, and mmapBuffer passes
 * every filter to native code.
 */
package com.alibaba.android.babylon.graphic;

public class LWGLEffectObject {

    public static class LWGLEffectParam{
       String mType;
        String mName;
        String mValue;
        String mKey;
        String mFilterName;
        String mModel;
        String mShadeIndex;
        String mFilterIndex;
        String mProgram;
    }

    public LWGLFilterObject[] mFiltes;
    public LWGLEffectParam[] mParams;


    /**
     * Parses each param's filter, program and shader strings as indices. For example, "0", "1",
     * "0" targets mFiltes[0].mPrograms[1].mShaders[0]. Only params whose model is "fs" overwrite
     * the values of uniforms with the same name. The return value is always 0.
     */
    public int mergeValues() {

        for(LWGLEffectParam param : mParams){
           LWGLFilterObject lwglFilter = mFiltes[Integer.parseInt(param.mFilterIndex)];
           LWGLFilterObject.LWGLProgram lwglProgram = lwglFilter.mPrograms[Integer.parseInt(param.mProgram)];
           LWGLFilterObject.LWGLShader lwglShader = lwglProgram.mShaders[Integer.parseInt(param.mShadeIndex)];
            if("fs".equals(param.mModel)){
                for(LWGLFilterObject.LWGLFilterParam filterParam : lwglShader.mUnifimous){
                    if(param.mName.equals(filterParam.mUnifName)){
                        filterParam.mValue = param.mValue;
                    }
                }
            }
        }

        return 0;
    }

    /**
     * Calls nativeMapbuffer on each filter in order with the same binder value and returns 0.
     */
    public int mmapBuffer(long lwgleBinder){

        for(LWGLFilterObject filter : mFiltes){
            filter.nativeMapbuffer(lwgleBinder);
        }

        return 0;
    }
}
