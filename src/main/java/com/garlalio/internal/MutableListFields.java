package com.garlalio.internal;

public final class MutableListFields {
    // Replaces an immutable list stored at the given field offset with a growable copy.
    public static RandomAccessList getMutableList(Object obj, long offset) {
        // Reads the list stored at the raw field offset. Any list that is not a
        // MutableObjectArrayList fails the cast below.
        RandomAccessList list = (RandomAccessList) UnsafeAccess.unsafe.getObject(obj, offset);
        if (!((MutableObjectArrayList) list).mutable) {
            MutableObjectArrayList protoArrayList = (MutableObjectArrayList) list;
            int size = protoArrayList.size;
            // Capacity grows to 10 when empty, otherwise doubles: size 6 gives 12. The copy is
            // written back so later calls see the mutable list.
            int newSize = size == 0 ? 10 : size * 2;
            list = protoArrayList.copyPrefix(newSize);
            UnsafeAccess.putObject(obj, offset, list);
        }
        return list;
    }
}
