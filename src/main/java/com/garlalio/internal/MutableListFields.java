package com.garlalio.internal;

public final class MutableListFields {
    // Replaces an immutable list stored at the given field offset with a growable copy.
    public static ListWithRandomAccess getMutableList(Object obj, long offset) {
        // Reads the list stored at the raw field offset. Any list that is not a ProtoArrayList
        // fails the cast below.
        ListWithRandomAccess list = (ListWithRandomAccess) Platform.unsafe.getObject(obj, offset);
        if (!((ProtoArrayList) list).isMutable) {
            ProtoArrayList protoArrayList = (ProtoArrayList) list;
            int size = protoArrayList.size;
            // Capacity grows to 10 when empty, otherwise doubles: size 6 gives 12. The copy is
            // written back so later calls see the mutable list.
            int newSize = size == 0 ? 10 : size * 2;
            list = protoArrayList.mutableCopyWithCapacity(newSize);
            Platform.putObject(obj, offset, list);
        }
        return list;
    }
}
