package com.mm.dogidentifier.feed.enums;

/**
 * Kinds of rows in the post list; the type code is the RecyclerView view type.
 */
public enum ItemType {
    /**
     * Codes must stay distinct; they are returned as RecyclerView view types.
     */
    ITEM(0), LOAD(1), HEADER(2);

    private final int typeCode;

    ItemType(int typeCode) {
        this.typeCode = typeCode;
    }

    public int getTypeCode() {
        return typeCode;
    }
}
