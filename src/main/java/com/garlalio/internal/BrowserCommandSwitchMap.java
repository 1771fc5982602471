/*
 * Builds a lookup table that turns the position of a CarCommand constant into a small case number
 * from 1 to 14, so a switch can branch on those numbers. The table is filled once, when the class
 * is first initialized, and is only read afterwards. Fourteen positions receive numbers. Every
 * other slot keeps Java's default 0, so a switch over this table sends those commands to its
 * default branch.
 */
package com.garlalio.internal;

/**
 * Indexes are literal CarCommand ordinals, not ordinal() calls. Reordering or removing enum
 * constants changes which command each case number maps to. The enum needs at least 38 constants,
 * or class initialization fails with ArrayIndexOutOfBoundsException, which these catch blocks do
 * not handle.
 */
class BrowserCommandSwitchMap {
    /**
     * Sized to the number of CarCommand constants. For example, slot 14 holds 1, slot 2 holds 6
     * and slot 37 holds 14, while slot 0 stays 0.
     */
    static final int[] $SwitchMap$com$carview$internal$BrowserCommand = new int[CarCommand.values().length];

    static {
        try {
            // Case numbers follow the order of these assignments, not the order of the slots.
            $SwitchMap$com$carview$internal$BrowserCommand[14] = 1;
        } catch (NoSuchFieldError e) {
        }
        try {
            $SwitchMap$com$carview$internal$BrowserCommand[16] = 2;
        } catch (NoSuchFieldError e) {
        }
        try {
            $SwitchMap$com$carview$internal$BrowserCommand[17] = 3;
        } catch (NoSuchFieldError e) {
        }
        try {
            $SwitchMap$com$carview$internal$BrowserCommand[18] = 4;
        } catch (NoSuchFieldError e) {
        }
        try {
            $SwitchMap$com$carview$internal$BrowserCommand[26] = 5;
        } catch (NoSuchFieldError e) {
        }
        try {
            $SwitchMap$com$carview$internal$BrowserCommand[2] = 6;
        } catch (NoSuchFieldError e) {
        }
        try {
            $SwitchMap$com$carview$internal$BrowserCommand[25] = 7;
        } catch (NoSuchFieldError e) {
        }
        try {
            $SwitchMap$com$carview$internal$BrowserCommand[31] = 8;
        } catch (NoSuchFieldError e) {
        }
        try {
            $SwitchMap$com$carview$internal$BrowserCommand[32] = 9;
        } catch (NoSuchFieldError e) {
        }
        try {
            $SwitchMap$com$carview$internal$BrowserCommand[33] = 10;
        } catch (NoSuchFieldError e) {
        }
        try {
            $SwitchMap$com$carview$internal$BrowserCommand[20] = 11;
        } catch (NoSuchFieldError e) {
        }
        try {
            $SwitchMap$com$carview$internal$BrowserCommand[36] = 12;
        } catch (NoSuchFieldError e) {
        }
        try {
            $SwitchMap$com$carview$internal$BrowserCommand[15] = 13;
        } catch (NoSuchFieldError e) {
        }
        try {
            $SwitchMap$com$carview$internal$BrowserCommand[37] = 14;
        } catch (NoSuchFieldError e) {
        }
    }
}
