package unnamed;

/**
 * A constant pool item.
 */
public final class ConstantItem {
    /**
     * Type of the constant pool item.
     */
    public int type;

    /**
     * Value of an int item.
     */
    int intVal;

    /**
     * Value of a long item.
     */
    long longVal;

    /**
     * First string value of this item.
     */
    String stringValue1;

    /**
     * Second string value of this item.
     */
    String stringValue2;

    /**
     * Third string value of this item.
     */
    String stringValue3;

    /**
     * The hash code of this {@link ConstantItem}.
     */
    public int hash;

    /**
     * Link to another {@link ConstantItem}.
     */
    public ConstantItem next;

    public int index;

    /**
     * Constructs an uninitialized {@link ConstantItem}.
     */
    public ConstantItem() {
    }

    /**
     * Constructs a copy of the given item.
     *
     * @param index the index of the new item.
     * @param item  the item that must be copied.
     */
    public ConstantItem(int index, ConstantItem item) {
        // The copy takes the given index and does not copy next, so it starts outside any chain.
        this.index = index;
        this.type = item.type;
        this.intVal = item.intVal;
        this.longVal = item.longVal;
        this.stringValue1 = item.stringValue1;
        this.stringValue2 = item.stringValue2;
        this.stringValue3 = item.stringValue3;
        this.hash = item.hash;
    }


    /**
     * Sets the type and string values of this item and computes its hash code.
     */
    public void set(
            int type,
            String strVal1,
            String strVal2,
            String strVal3) {
        this.type = type;
        this.stringValue1 = strVal1;
        this.stringValue2 = strVal2;
        this.stringValue3 = strVal3;
        // Types 1, 7, 8 and 13 read only strVal1, and type 12 reads two strings. Any other type
        // needs all three strings non-null.
        switch (type) {
        case 1:
        case 7:
        case 8:
        case 13:
            // The mask clears the sign bit, so the hash is never negative even when the sum
            // overflows.
            this.hash = 0x7FFFFFFF & (type + strVal1.hashCode());
            return;
        case 12:
            // The product may overflow; the wrapped value still works once it is masked.
            this.hash = 0x7FFFFFFF & (type + strVal1.hashCode() * strVal2.hashCode());
            return;
        default:
            this.hash = 0x7FFFFFFF & (type + strVal1.hashCode() * strVal2.hashCode() * strVal3.hashCode());
        }
    }

    /**
     * Sets this item to an int constant.
     * @param intVal
     */
    public void setIntValue(final int intVal) {
        this.type = 3;
        this.intVal = intVal;
        // Example: intVal -5 gives a sum of -2, and masking yields 0x7FFFFFFE.
        this.hash = 0x7FFFFFFF & (type + intVal);
    }

    /**
     * Returns true if the given constant equals to this one.
     *
     * @param constantItem The other {@link ConstantItem}.
     * @return true if the given constant equals to this one, false otherwise.
     */
    public boolean isEqualTo(ConstantItem constantItem) {
        // Compares only the fields this item's type uses. The other item's type and hash are not
        // checked, so callers must match them first.
        switch (type) {
        case 1:
        case 7:
        case 8:
        case 13:
            return constantItem.stringValue1.equals(stringValue1);
        case 3:
        case 4:
            return constantItem.intVal == intVal;
        case 5:
        case 6:
        case 15:
            return constantItem.longVal == longVal;
        case 12:
            return constantItem.stringValue1.equals(stringValue1)
                    && constantItem.stringValue2.equals(stringValue2);
        default:
            // A null stringValue2 or stringValue3 on either item throws here.
            return constantItem.stringValue1.equals(stringValue1)
                    && constantItem.stringValue2.equals(stringValue2)
                    && constantItem.stringValue3.equals(stringValue3);
        }
    }
}
