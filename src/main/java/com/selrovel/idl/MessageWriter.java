/*
 * Encodes Java values into an in-memory buffer through a chain of streams ending in a
 * MessagePackPacker. write dispatches on the runtime class: Marshal objects become maps from short
 * field id to value, maps, lists and arrays recurse through write, and scalars go straight to the
 * packer. toByteArray returns everything encoded so far, and further writes append.
 */
package com.selrovel.idl;

import com.selrovel.idl.msgpacklite.FieldConfig;
import com.selrovel.idl.msgpacklite.FieldInfo;
import com.selrovel.idl.msgpacklite.MarshalHelper;
import com.selrovel.idl.msgpacklite.MessageException;
import com.selrovel.idl.msgpacklite.packer.MessagePackPacker;
import com.selrovel.idl.msgpacklite.packer.StreamOutput;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class MessageWriter {
    /**
     * The fields form one pipeline: the packer writes to output, over a DataOutputStream, over the
     * buffer toByteArray reads.
     */
    ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
    DataOutputStream dataOutputStream = new DataOutputStream(byteArrayOutputStream);
    StreamOutput output = new StreamOutput(dataOutputStream);
    MessagePackPacker packer = new MessagePackPacker(output);

    public byte[] toByteArray() {
        return byteArrayOutputStream.toByteArray();
    }

    /**
     * Selects fields by MarshalHelper.canMarshal over declared fields and keys each one by its
     * FieldId value.
     */
    public void writeMarshalObject1(Class<?> clazz, Object object) throws IOException, IllegalAccessException {
        Field[] fields = clazz.getDeclaredFields();
        if (fields != null) {
            List<Field> fieldList = new LinkedList<Field>();
            for (Field field : fields) {
                if (MarshalHelper.canMarshal(field)) {
                    fieldList.add(field);
                }
            }
            packer.writeMapBegin((short) fieldList.size());
            for (Field field : fieldList) {
                FieldId fieldId = field.getAnnotation(FieldId.class);
                packer.write((short) fieldId.value());
                write(field.get(object));
            }
            packer.writeMapEnd();

        } else {
            packer.writeArrayBegin(0);
            packer.writeArrayEnd();
        }
    }


    /**
     * An object with no configured fields is written as an empty array, not an empty map.
     * Otherwise each field id goes out as a short key followed by its value, which
     * Converter.asMarshalObject reads back by id.
     */
    public void writeMarshalObject(Class<?> clazz, Object object) throws IOException, IllegalAccessException {
        FieldInfo[] fields = FieldConfig.getFields(clazz);
        if (fields == null || fields.length == 0) {
            packer.writeArrayBegin(0);
            packer.writeArrayEnd();
            return;
        }

        packer.writeMapBegin((short) fields.length);
        for (FieldInfo field : fields) {
            packer.write((short) field.fieldId);
            write(field.field.get(object));
        }
        packer.writeMapEnd();
    }

    /**
     * Marshal is tested first, so a Marshal that is also a Map is written as an object. A Date is
     * written as its millisecond long with no marker and decodes as a Number, which
     * Converter.primitive turns back into a Date. Unlisted classes such as Character throw.
     */
    public void write(Object object) throws IOException, IllegalAccessException {
        if (object == null) {
            packer.writeNil();
        } else {
            Class marshalClass = Marshal.class;
            Class<?> clazz = object.getClass();
            boolean hasMarshal = marshalClass.isAssignableFrom(clazz);
            if (hasMarshal) {
                writeMarshalObject(clazz, object);
            } else if (object instanceof Map) {
                writeMap((Map) object);
            } else if (object instanceof List) {
                Object[] vlists = ((List) object).toArray();
                writeArray(vlists.getClass(), vlists);
            } else if (clazz.isArray()) {
                writeArray(clazz, object);
            } else if (clazz == String.class) {
                packer.write((String) object);
            } else if (clazz == Integer.class) {
                packer.write((Integer) object);
            } else if (clazz == Short.class) {
                packer.write((Short) object);
            } else if (clazz == Date.class) {
                packer.write(((Date) object).getTime());
            } else if (clazz == Long.class) {
                packer.write((Long) object);
            } else if (clazz == Boolean.class) {
                packer.write((Boolean) object);
            } else if (clazz == Float.class) {
                packer.write((Float) object);
            } else if (clazz == Double.class) {
                packer.write((Double) object);
            } else if (clazz == Byte.class) {
                packer.write((Byte) object);
            } else {
                throw new MessageException("unknown objectype:" + clazz.getName());
            }
        }

    }

    /**
     * A byte[] goes to the packer whole as one value. Other arrays are written element by element,
     * with Array.get boxing primitives for dispatch.
     */
    private void writeArray(Class<?> clazz, Object object) throws IOException, IllegalAccessException {
        if (clazz.getComponentType() != byte.class) {
            int len = Array.getLength(object);
            packer.writeArrayBegin(len);
            for (int i = 0; i < len; i++) {
                Object arrayItem = Array.get(object, i);
                write(arrayItem);
            }
            packer.writeArrayEnd();
        } else {
            packer.write((byte[]) object);
        }
    }

    /**
     * Each key is written before its value, in the map's iteration order.
     */
    private void writeMap(Map object) throws IOException, IllegalAccessException {
        packer.writeMapBegin(object.size());
        for (Object o : object.entrySet()) {
            Map.Entry kv = (Map.Entry) o;
            write(kv.getKey());
            write(kv.getValue());
        }
        packer.writeMapEnd();
    }

    /**
     * Close failures are ignored, and the buffer stays readable because closing a
     * ByteArrayOutputStream has no effect.
     */
    public void close() {
        try {
            output.close();
            dataOutputStream.close();
        } catch (Exception ignored) {

        }
    }

}
