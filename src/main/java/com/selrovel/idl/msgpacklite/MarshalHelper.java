package com.selrovel.idl.msgpacklite;

import com.selrovel.idl.FieldId;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

public final class MarshalHelper {

    /**
     * A field takes part in marshalling when it carries a FieldId and is an instance field.
     */
    public static boolean canMarshal(Field field) {
        int modifiers = field.getModifiers();
        return field.isAnnotationPresent(FieldId.class)
                && !Modifier.isStatic(modifiers)
                && !Modifier.isTransient(modifiers);
    }

    private MarshalHelper() {}
}
