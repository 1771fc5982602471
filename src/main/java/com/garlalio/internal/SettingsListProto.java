/*
 * Message describing a key set: a primary key number and a repeated list of SettingsProto2
 * entries. The default instance is registered when the class loads and newBuilder starts from it.
 * The static setters change a message directly, and addEntry swaps a list that is not mutable for
 * a growable copy before it appends.
 */
package com.garlalio.internal;

import java.util.Objects;

/**
 * Description of a key set without key material: the primary key number and one SettingsProto2
 * per key.
 */
public final class SettingsListProto extends ProtoMessage {
    private static final SettingsListProto DEFAULT_INSTANCE;
    private int number;
    private RandomAccessList entries = MutableObjectArrayList.EMPTY_LIST;

    static {
        SettingsListProto defaultInstance = new SettingsListProto();
        DEFAULT_INSTANCE = defaultInstance;
        ProtoMessage.registerDefaultInstance(SettingsListProto.class, defaultInstance);
    }

    public static SettingsListProto getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    public static MessageBuilder newBuilder() {
        return DEFAULT_INSTANCE.createBuilder();
    }

    public static void setNumber(SettingsListProto list, int number) {
        list.number = number;
    }

    public static void addEntry(SettingsListProto list, SettingsProto2 entry) {
        Objects.requireNonNull(entry);
        // The cast relies on entries always holding a MutableObjectArrayList, which holds because
        // only this method assigns it after construction.
        MutableObjectArrayList current = (MutableObjectArrayList) list.entries;
        if (!current.mutable) {
            // A frozen list is copied with room to grow: 10 when empty, else twice its size.
            list.entries = current.copyPrefix(current.size == 0 ? 10 : current.size * 2);
        }
        // The list is mutable by now, so add appends in place; for example, a frozen list of 3 is
        // copied with room for 6 and the entry becomes its fourth element.
        list.entries.add(entry);
    }

    @Override
    public final Object dynamicMethod(int method) {
        // Request 5 returns a MessageBuilder3 seeded with the default instance, and the message
        // info names SettingsProto2 among its objects.
        switch (method - 1) {
            case 2:
                return new MessageInfo(DEFAULT_INSTANCE, "", new Object[]{"", "", SettingsProto2.class});
            case 3:
                return new SettingsListProto();
            case 4:
                return new MessageBuilder3(DEFAULT_INSTANCE);
            case 5:
                return DEFAULT_INSTANCE;
            default:
                return null;
        }
    }
}
