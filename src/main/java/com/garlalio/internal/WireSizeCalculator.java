/*
 * Computes how many bytes a key/value entry takes when encoded. The key is sized as field 1 and
 * the value as field 2, each as its tag size plus the size of its payload. computeFieldSize reads
 * the key's FieldType from fieldInfo.primary and the value's from fieldInfo.secondary, and picks
 * the payload rule by the type's ordinal. The two switches repeat the same rules, so a change for
 * one type must be made in both.
 */
package com.garlalio.internal;

public final class WireSizeCalculator {
    /**
     * Built from the key type, value type and entry default given to the constructor.
     */
    public final EncryptedAccountStore fieldInfo;

    public WireSizeCalculator(FieldType fieldType, FieldType fieldType2, Object entryDefault) {
        this.fieldInfo = new EncryptedAccountStore(fieldType, fieldType2, entryDefault, 6);
    }

    public static int computeFieldSize(EncryptedAccountStore fieldInfo, Object obj, Object obj2) {
        FieldType fieldType = (FieldType) fieldInfo.primary;
        int constant = WireConstants.value;
        // Starts at 1 because the Boolean case of the value switch does not assign it, leaving one
        // byte.
        int valueSize = 1;
        int h = WireSizes.tagSize(1);
        FieldType group = FieldType.GROUP;
        // A GROUP key counts its tag twice, once for the start tag and once for the end tag.
        if (fieldType == group) {
            h *= 2;
        }
        int keySize;
        int length;
        int lengthSize;
        switch (fieldType.ordinal()) {
            // Fixed-width cases only cast and call getClass, so a null or wrongly typed value
            // throws before a fixed size is chosen.
            case 0:
                ((Double) obj).getClass();
                keySize = 8;
                break;
            case 1:
                ((Float) obj).getClass();
                keySize = 4;
                break;
            case 2:
                // Cases 2 and 3 share the 64-bit varint rule, and cases 4 and 13 share int32Size.
                keySize = WireSizes.varint64Size((Long) obj);
                break;
            case 3:
                keySize = WireSizes.varint64Size((Long) obj);
                break;
            case 4:
                keySize = WireSizes.int32Size(((Integer) obj).intValue());
                break;
            case 5:
                ((Long) obj).getClass();
                keySize = 8;
                break;
            case 6:
                ((Integer) obj).getClass();
                keySize = 4;
                break;
            case 7:
                ((Boolean) obj).getClass();
                keySize = 1;
                break;
            case 8:
                // A ByteString2 is counted as its byte size plus the length prefix for that size;
                // a String goes through stringSize instead.
                if (obj instanceof ByteString2) {
                    length = ((ByteString2) obj).size();
                    lengthSize = WireSizes.uint32Size(length);
                    keySize = length + lengthSize;
                    break;
                }
                keySize = WireSizes.stringSize((String) obj);
                break;
            case 9:
                // Case 9 counts the message size alone, while case 10 adds a length prefix.
                keySize = ((ProtoMessage) obj).getSerializedSize();
                break;
            case 10:
                length = ((ProtoMessage) obj).getSerializedSize();
                lengthSize = WireSizes.uint32Size(length);
                keySize = length + lengthSize;
                break;
            case 11:
                if (obj instanceof ByteString2) {
                    length = ((ByteString2) obj).size();
                    lengthSize = WireSizes.uint32Size(length);
                    keySize = length + lengthSize;
                    break;
                }
                // For example, a 300-byte array needs a two-byte varint prefix, so the payload is
                // 302.
                length = ((byte[]) obj).length;
                lengthSize = WireSizes.uint32Size(length);
                keySize = length + lengthSize;
                break;
            case 12:
                keySize = WireSizes.uint32Size((Integer) obj);
                break;
            case 13:
                keySize = WireSizes.int32Size(((Integer) obj).intValue());
                break;
            case 14:
                ((Integer) obj).getClass();
                keySize = 4;
                break;
            case 15:
                ((Long) obj).getClass();
                keySize = 8;
                break;
            case 16: {
                int intValue = (Integer) obj;
                // Zig-zag mapping before sizing: -3 gives -1 ^ -6 = 5, and 2 gives 0 ^ 4 = 4, so
                // small magnitudes of either sign stay short.
                keySize = WireSizes.uint32Size(intValue >> 31 ^ intValue << 1);
                break;
            }
            case 17: {
                long longValue = (Long) obj;
                // Same mapping on 64 bits, with the sign taken by shifting right 63.
                keySize = WireSizes.varint64Size(longValue >> 63 ^ longValue << 1);
                break;
            }
            default:
                // Reached only if the FieldType has an ordinal above 17.
                throw new RuntimeException("There is no way to get here, but the compiler thinks otherwise.");
        }
        // Key tag and key payload are summed here, before the value is sized.
        int keyTotal = keySize + h;
        FieldType fieldType2 = (FieldType) fieldInfo.secondary;
        // The value tag is for field number 2 and is doubled for GROUP, as the key's is.
        int h2 = WireSizes.tagSize(2);
        if (fieldType2 == group) {
            h2 *= 2;
        }
        switch (fieldType2.ordinal()) {
            case 0:
                ((Double) obj2).getClass();
                valueSize = 8;
                break;
            case 1:
                ((Float) obj2).getClass();
                valueSize = 4;
                break;
            case 2:
                valueSize = WireSizes.varint64Size((Long) obj2);
                break;
            case 3:
                valueSize = WireSizes.varint64Size((Long) obj2);
                break;
            case 4:
                valueSize = WireSizes.int32Size(((Integer) obj2).intValue());
                break;
            case 5:
                ((Long) obj2).getClass();
                valueSize = 8;
                break;
            case 6:
                ((Integer) obj2).getClass();
                valueSize = 4;
                break;
            case 7:
                ((Boolean) obj2).getClass();
                // No assignment here: the initial 1 stands as the Boolean size.
                break;
            case 8:
                if (obj2 instanceof ByteString2) {
                    length = ((ByteString2) obj2).size();
                    lengthSize = WireSizes.uint32Size(length);
                    valueSize = lengthSize + length;
                    break;
                }
                valueSize = WireSizes.stringSize((String) obj2);
                break;
            case 9:
                valueSize = ((ProtoMessage) obj2).getSerializedSize();
                break;
            case 10:
                length = ((ProtoMessage) obj2).getSerializedSize();
                lengthSize = WireSizes.uint32Size(length);
                valueSize = lengthSize + length;
                break;
            case 11:
                if (obj2 instanceof ByteString2) {
                    length = ((ByteString2) obj2).size();
                    lengthSize = WireSizes.uint32Size(length);
                    valueSize = lengthSize + length;
                    break;
                }
                length = ((byte[]) obj2).length;
                lengthSize = WireSizes.uint32Size(length);
                valueSize = lengthSize + length;
                break;
            case 12:
                valueSize = WireSizes.uint32Size((Integer) obj2);
                break;
            case 13:
                valueSize = WireSizes.int32Size(((Integer) obj2).intValue());
                break;
            case 14:
                ((Integer) obj2).getClass();
                valueSize = 4;
                break;
            case 15:
                ((Long) obj2).getClass();
                valueSize = 8;
                break;
            case 16: {
                int intValue = (Integer) obj2;
                valueSize = WireSizes.uint32Size(intValue >> 31 ^ intValue << 1);
                break;
            }
            case 17: {
                long longValue = (Long) obj2;
                valueSize = WireSizes.varint64Size(longValue >> 63 ^ longValue << 1);
                break;
            }
            default:
                throw new RuntimeException("There is no way to get here, but the compiler thinks otherwise.");
        }
        // Nothing is added for a tag or length of the entry itself; only the two fields are
        // counted.
        return valueSize + h2 + keyTotal;
    }
}
