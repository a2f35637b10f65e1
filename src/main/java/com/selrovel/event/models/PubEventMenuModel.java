/*
 * Holds a menu entry's nine text fields plus its child entries; decode stores each value under the
 * field whose @FieldId equals sq and skips any other number.
 */
package com.selrovel.event.models;

import com.selrovel.idl.FieldId;
import com.selrovel.idl.Marshal;

import java.util.List;

// this plain object represents a menu entry, which may hold sub entries.
public final class PubEventMenuModel implements Marshal { 
    @FieldId(1)
    public String pubUid;
    @FieldId(2)
    public String keywords;
    @FieldId(3)
    public String dataSource;
    @FieldId(4)
    public String poiRadius;
    @FieldId(5)
    public String name;
    @FieldId(6)
    public String key;
    @FieldId(7)
    public String type;
    @FieldId(8)
    public String target;
    @FieldId(9)
    public String url;
    /**
     * Children use the same type, so a menu forms a tree of any depth; this stays null unless
     * field 10 is decoded.
     */
    @FieldId(10)
    public List<PubEventMenuModel> sub_button;
 
    @Override
    public void decode(int sq, Object obj) {
        switch (sq) {
            case 1:
                pubUid = (String) obj;
                break;
            case 2:
                keywords = (String)obj;
                break;
            case 3:
                dataSource = (String) obj;
                break;
            case 4:
                poiRadius = (String)obj;
                break;
            case 5:
                name = (String)obj;
                break;
            case 6:
                key = (String)obj;
                break;
            case 7:
                type = (String)obj;
                break;
            case 8:
                target = (String)obj;
                break;
            case 9:
                url = (String)obj;
                break;
            case 10:
                // The list cast does not check its elements; a non-menu element only throws
                // ClassCastException when it is read as PubEventMenuModel.
                sub_button = (List<PubEventMenuModel>)obj;
                break;
        }
    }
}
