package unnamed;

import com.alibaba.fastjson.asm.ByteVector;
import com.alibaba.fastjson.asm.ClassWriter;
import com.alibaba.fastjson.asm.FieldVisitor;

/**
 * An {@link FieldVisitor} that generates Java fields in bytecode form. Each
 * Java field of a class is represented by a single FieldWriter instance. The
 * fields of a class form a linked list, in the order in which they are added
 * to its {@link ClassWriter ClassWriter}. This linked list is built using the
 * {@link #next} field.
 * 
 */
public final class FieldWriter implements FieldVisitor {

    /**
     * The access flags of this field.
     */
    private final int access;

    /**
     * The name index constant pool item of this field.
     */
    private final int nameIndex;
    /**
     * The descriptor index constant pool item of this field.
     */
    private final int descIndex;

    /**
     * The next field in the list of fields to which this field belongs.
     */
    public FieldWriter next;

    /**
     * Constructs a new {@link FieldWriter FieldWriter}.
     * 
     * @param cw the class writer to which this field must be added.
     * @param access the field's access flags.
     * @param name the field's name.
     * @param desc the field's descriptor.
     */
    public FieldWriter(final ClassWriter cw, final int access, String name, String desc) {
        // Appends this field to the class writer's list. An empty list has firstField null, so
        // lastField is read only once a field exists.
        if (cw.firstField == null) {
            cw.firstField = this;
        } else {
            cw.lastField.next = this;
        }
        cw.lastField = this;
        this.access = access;
        // The name and descriptor enter the constant pool now, so writeTo only emits their
        // indexes.
        this.nameIndex = cw.newUTF8(name);
        this.descIndex = cw.newUTF8(desc);
    }

    // ------------------------------------------------------------------------
    // Implementation of the FieldVisitor interface
    // ------------------------------------------------------------------------

    @Override
    public void visitEnd() {
    // nothing to do
    }

    // ------------------------------------------------------------------------
    // Utility methods
    // ------------------------------------------------------------------------

    /**
     * Returns the size of this field.
     * 
     * @return the size of this field.
     */
    public int computeSize() {
        // Four two-byte values: flags, name index, descriptor index and attribute count. This must
        // stay equal to what writeTo emits.
        int size = 8;
        return size;
    }

    /**
     * Puts the content of this field into the given byte vector.
     * 
     * @param out where the content of this field must be put.
     */
    public void writeTo(final ByteVector out) {
        // Clears 0x20000 and 0x40000, which do not fit in two bytes, and also 0x1000 when 0x40000
        // is set (0x40000 / 64 = 0x1000). Example: access 0x41001 gives mask 0x61000 and flags
        // 0x0001.
        int mask = 0x60000 | (access & 0x40000) / 64;

        int flags = access & ~mask;

        out.putShort(flags).putShort(nameIndex).putShort(descIndex);
        // No attributes follow, matching the fixed size from computeSize.
        int attributeCount = 0;

        out.putShort(attributeCount);
    }
}
