package com.selrovel.idl.msgpacklite;

import com.selrovel.idl.FieldId;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

public class FieldConfig {

    private static ConcurrentHashMap<Integer, FieldInfo[]> fieldsConfig = new ConcurrentHashMap<Integer, FieldInfo[]>();

    /**
     * Caches the marshalable fields of a class, keyed by its identity hash. Only fields declared
     * on the class itself are read, not inherited ones.
     */
    public static FieldInfo[] getFields(Class<?> clazz) {
        int keyCode = System.identityHashCode(clazz);
        FieldInfo[] infos = fieldsConfig.get(keyCode);
        // Identity hashes may coincide, so a cached entry is used only if it belongs to this class.
        if(infos != null && (infos.length == 0 || infos[0].field.getDeclaringClass() != clazz)) {
            infos = null;
        }
        if(infos == null) {
            Field[] fields = clazz.getDeclaredFields();
            List<FieldInfo> fieldArray = new ArrayList<FieldInfo>();
            for (Field field : fields) {
                if (MarshalHelper.canMarshal(field)) {
                    FieldInfo fieldInfo = new FieldInfo();
                    fieldInfo.field = field;
                    fieldInfo.fieldId = field.getAnnotation(FieldId.class).value();
                    fieldInfo.fieldClazz = field.getType();
                    fieldInfo.genericType = field.getGenericType();
                    fieldArray.add(fieldInfo);
                }
            }
            // The first caller gets its own array and the cache keeps a separate one. Later calls
            // return the cached array itself when it is non-empty and belongs to the same class.
            // If threads race, putIfAbsent keeps the first stored result.
            infos = fieldArray.toArray(new FieldInfo[fieldArray.size()]);
            fieldsConfig.putIfAbsent(keyCode, fieldArray.toArray(new FieldInfo[fieldArray.size()]));
        }

        return infos;
    }

}
