/*
 * Decodes a tagged binary value stream held in memory and extracts a window rectangle from it.
 * readValue reads one tag byte and then the matching primitive, string or nested map, with
 * counters that cap the total number of values and the nesting depth. readWindowRect reads up to
 * 32 top-level values and takes the last map as an index of property names. It then expects one
 * root view map plus Short-keyed geometry pairs, and builds a Rect from window:left/top and
 * layout:width/height when the root is visible. In strict mode it also requires a valid size per
 * LiveAlertConnection and exactly one visible widget view, as counted by countVisibleViews.
 */
package com.garlalio.youtube;

import android.graphics.Rect;

import com.garlalio.internal.ThrowingDispatcher;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.Serializable;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public final class TypedValueReader
{
    // Stored in place of a value whose map key repeats.
    public static final Object duplicateMarker = new Object();
    /**
     * Counts every readValue call over this reader's lifetime; it is never reset, so the 150000
     * limit spans all values read.
     */
    public int readCount;
    public final DataInputStream input;

    public TypedValueReader(byte bytes[])
    {
        input = new DataInputStream(new ByteArrayInputStream(bytes));
    }

    /**
     * Counts visible views whose id is one of the widget ids, stopping early once more than one is found.
     */
    public static int countVisibleViews(Map node, HashMap propertyIndex, boolean parentVisible, int depth, int counter[])
    {
        // Enforces three limits: depth at most 48, at most 1024 nodes visited in total through the
        // shared counter[0], and at most 1024 children per node.
        if(depth <= 48)
        {
            int childIndex = 0;
            if(++counter[0] <= 1024)
            {
                boolean visible;
                // A node is visible only if its parent is visible and its own misc:visibility is
                // 0. A missing property gives -1, so such a node counts as hidden.
                if(parentVisible && getIntProperty(node, propertyIndex, "misc:visibility", -1) == 0)
                {
                    visible = true;
                } else
                {
                    visible = false;
                }
                if(!visible)
                {
                    // A hidden node's subtree is not searched.
                    return 0;
                }
                Object id = node.get(propertyIndex.get("id"));
                // Ids of any type other than String or Integer are rejected; an Integer id is
                // allowed but never matches.
                if(id != null && !(id instanceof String) && !(id instanceof Integer))
                {
                    ThrowingDispatcher.throwIoExceptionMessage("Ambiguous view identity");
                    return 0;
                }
                int matches = 0;
                if(id instanceof String)
                {
                    matches = Set.of(new Object[] {
                        "id/h_widget_id", "id/v_widget_id", "id/sq_widget_id", "id/js_widget_id", "id/u_widget_id"
                    }).contains(id) ? 1 : 0;
                }
                int childCount = getIntProperty(node, propertyIndex, "meta:__childCount__", 0);
                if(childCount >= 0 && childCount <= 1024)
                {
                    for(; childIndex < childCount; childIndex++)
                    {
                        // Children are stored under keys meta:__child__0 up to
                        // meta:__child__(childCount - 1), and each must be a map.
                        Object child = node.get(propertyIndex.get("meta:__child__" + childIndex));
                        if(!(child instanceof Map))
                        {
                            ThrowingDispatcher.throwIoExceptionMessage("Missing child");
                            return 0;
                        }
                        matches += countVisibleViews((Map)child, propertyIndex, visible, depth + 1, counter);
                        // More than one match already fails the == 1 check in readWindowRect, so
                        // the rest of the tree is skipped.
                        if(matches > 1)
                        {
                            return matches;
                        }
                    }
                    return matches;
                }
                ThrowingDispatcher.throwIoExceptionMessage("Too many children");
                return 0;
            }
        }
        ThrowingDispatcher.throwIoExceptionMessage("Hierarchy too deep");
        return 0;
    }

    /**
     * Resolves the name through the name-to-index map and widens a Byte, Short or Integer value to
     * int. A missing value yields fallback, and any other type is rejected.
     */
    public static int getIntProperty(Map map, HashMap propertyIndex, String name, int fallback)
    {
        Object value = map.get(propertyIndex.get(name));
        if(value == null)
        {
            return fallback;
        }
        if(!(value instanceof Integer) && !(value instanceof Short) && !(value instanceof Byte))
        {
            ThrowingDispatcher.throwIoExceptionMessage("Invalid integer property");
            return 0;
        }
        return ((Number)value).intValue();
    }

    public final Rect readWindowRect(boolean strict)
        throws IOException
    {
        ArrayList values = new ArrayList();
        // Reads at most 32 values; any leftover bytes keep available() above zero, and the method
        // returns null.
        while(input.available() > 0 && values.size() < 32)
        {
            values.add(readValue(0));
        }
        // For example, the root map, two pairs for window:left and window:top, and the name map
        // make the minimum of six values.
        if(input.available() == 0 && values.size() >= 6)
        {
            Object last = values.get(values.size() - 1);
            if(last instanceof Map)
            {
                // The last value maps property indexes to property names.
                Map names = (Map)last;
                HashMap propertyIndex = new HashMap();
                for(Map.Entry entry : (Set<Map.Entry>)names.entrySet())
                {
                    Object key = entry.getKey();
                    // Entries with non-Integer keys or non-String names are skipped; a name that
                    // appears twice is rejected.
                    if(key instanceof Integer)
                    {
                        Integer index = (Integer)key;
                        Object name = entry.getValue();
                        if(name instanceof String && propertyIndex.put((String)name, index) != null)
                        {
                            ThrowingDispatcher.throwIoExceptionMessage("Ambiguous property index");
                            return null;
                        }
                    }
                }
                HashMap geometry = new HashMap();
                Map root = null;
                // Values before the name map must be Short key/value pairs followed by a single
                // root map. A second map, or a pair after the root, returns null.
                for(int i = 0; i < values.size() - 1; i++)
                {
                    Object item = values.get(i);
                    if(item instanceof Map)
                    {
                        Map map = (Map)item;
                        if(root != null)
                        {
                            return null;
                        }
                        root = map;
                    } else
                    {
                        if(root != null || !(item instanceof Short))
                        {
                            return null;
                        }
                        Short key = (Short)item;
                        i++;
                        if(i >= values.size())
                        {
                            return null;
                        }
                        // Keys are sign-extended shorts; the same key twice is rejected.
                        if(geometry.put((int)key.shortValue(), values.get(i)) != null)
                        {
                            ThrowingDispatcher.throwIoExceptionMessage("Ambiguous window geometry");
                            return null;
                        }
                    }
                }
                if(root != null && getIntProperty(root, propertyIndex, "misc:visibility", -1) == 0)
                {
                    Object leftValue = geometry.get(propertyIndex.get("window:left"));
                    int left;
                    if(leftValue instanceof Integer)
                    {
                        left = (Integer)leftValue;
                    } else
                    {
                        // A missing or non-Integer left or top becomes -1, which fails the range
                        // check below.
                        left = -1;
                    }
                    Object topValue = geometry.get(propertyIndex.get("window:top"));
                    int top;
                    if(topValue instanceof Integer)
                    {
                        top = (Integer)topValue;
                    } else
                    {
                        top = -1;
                    }
                    int width = getIntProperty(root, propertyIndex, "layout:width", -1);
                    int height = getIntProperty(root, propertyIndex, "layout:height", -1);
                    // All four values must lie in 0..16384; for example, left 100, top 50, width
                    // 300 and height 200 give Rect(100, 50, 400, 250). The strict checks come
                    // last, so the tree walk runs only when the cheaper tests pass.
                    if(left >= 0 && top >= 0 && left <= 16384 && top <= 16384 && width >= 0 && height >= 0
                            && width <= 16384 && height <= 16384
                            && (!strict || LiveAlertConnection.isValidSize(new Rect(0, 0, width, height)))
                            && (!strict || countVisibleViews(root, propertyIndex, true, 0, new int[] {0}) == 1))
                    {
                        return new Rect(left, top, width + left, height + top);
                    }
                }
            }
        }
        return null;
    }

    public final Serializable readValue(int depth)
        throws IOException
    {
        // Allows 150000 values per reader and nesting depth 64; map entries are read at depth + 1.
        // The counter is incremented even on the call that exceeds the limit.
        if(++readCount <= 150000 && depth <= 64)
        {
            // The leading tag byte selects the encoded type.
            int type = input.readUnsignedByte();
            // Any tag not listed is rejected. Tag 83 as a value reads a short, and the same byte
            // prefixes each map entry.
            switch(type)
            {
            case 66:
                return input.readByte();
            case 68:
                return input.readDouble();
            case 70:
                return input.readFloat();
            case 77:
            {
                // Entries are 'S' + key; a key of 0 ends the map.
                HashMap map = new HashMap();
                // Each entry must start with byte 83; any other byte before the terminating key 0
                // is an error.
                while(input.readUnsignedByte() == 83)
                {
                    int key = input.readUnsignedShort();
                    if(key == 0)
                    {
                        return map;
                    }
                    // Up to 1024 entries are allowed; a further non-zero key is rejected.
                    if(map.size() >= 1024)
                    {
                        ThrowingDispatcher.throwIoExceptionMessage("Invalid map");
                        return null;
                    }
                    // The value is read before the duplicate check, so the stream stays aligned
                    // even when the key repeats.
                    Object entryValue = readValue(depth + 1);
                    Integer boxedKey = key;
                    if(map.containsKey(key))
                    {
                        entryValue = duplicateMarker;
                    }
                    map.put(boxedKey, entryValue);
                }
                ThrowingDispatcher.throwIoExceptionMessage("Invalid key");
                return null;
            }
            case 90:
                return input.readBoolean();
            case 73:
                return input.readInt();
            case 74:
                return input.readLong();
            case 82:
            {
                int length = input.readUnsignedShort();
                // The length is an unsigned short (0..65535) and must not exceed the remaining
                // bytes, which are checked before allocating; the bytes are decoded as UTF-8.
                if(length > input.available())
                {
                    throw new EOFException();
                }
                byte bytes[] = new byte[length];
                input.readFully(bytes);
                return new String(bytes, StandardCharsets.UTF_8);
            }
            case 83:
                return input.readShort();
            default:
                ThrowingDispatcher.throwIoExceptionMessage("Unknown encoded type");
                return null;
            }
        }
        ThrowingDispatcher.throwIoExceptionMessage("Hierarchy limit");
        return null;
    }
}
