package com.garlalio.internal;

import com.google.zxing.common.BitMatrix;

/**
 * Reads the format and version information of a sampled QR symbol. With mirror set, every module
 * is read with x and y swapped.
 */
public final class BitMatrixParser {
    public final BitMatrix bitMatrix;
    public QrVersion parsedVersion;
    public QrFormatInfo parsedFormatInfo;
    public boolean mirror;

    public BitMatrixParser(BitMatrix bitMatrix) throws QrFormatException {
        int dimension = bitMatrix.getHeight();
        if (dimension < 21 || (dimension & 3) != 1) {
            throw QrFormatException.create();
        }
        this.bitMatrix = bitMatrix;
    }

    private int copyBit(int i, int j, int bits) {
        boolean bit = mirror ? bitMatrix.get(j, i) : bitMatrix.get(i, j);
        return bit ? (bits << 1) | 1 : bits << 1;
    }

    /** Both copies are read: beside the top-left finder, and split between the other two. */
    public QrFormatInfo readFormatInformation() throws QrFormatException {
        if (parsedFormatInfo != null) {
            return parsedFormatInfo;
        }
        int copy1 = 0;
        for (int i = 0; i < 6; i++) {
            copy1 = copyBit(i, 8, copy1);
        }
        copy1 = copyBit(7, 8, copy1);
        copy1 = copyBit(8, 8, copy1);
        copy1 = copyBit(8, 7, copy1);
        for (int j = 5; j >= 0; j--) {
            copy1 = copyBit(8, j, copy1);
        }
        int dimension = bitMatrix.getHeight();
        int copy2 = 0;
        for (int j = dimension - 1; j >= dimension - 7; j--) {
            copy2 = copyBit(8, j, copy2);
        }
        for (int i = dimension - 8; i < dimension; i++) {
            copy2 = copyBit(i, 8, copy2);
        }
        parsedFormatInfo = QrFormatInfo.decode(copy1, copy2);
        if (parsedFormatInfo == null) {
            throw QrFormatException.create();
        }
        return parsedFormatInfo;
    }

    /**
     * Versions up to 6 follow from the size; larger ones carry two copies of the version
     * information, top right and bottom left, and one must match the size.
     */
    public QrVersion readVersion() throws QrFormatException {
        if (parsedVersion != null) {
            return parsedVersion;
        }
        int dimension = bitMatrix.getHeight();
        int provisional = (dimension - 17) / 4;
        if (provisional <= 6) {
            parsedVersion = QrVersion.forNumber(provisional);
            return parsedVersion;
        }
        int min = dimension - 11;
        for (int copy = 0; copy < 2; copy++) {
            int bits = 0;
            for (int a = 5; a >= 0; a--) {
                for (int b = dimension - 9; b >= min; b--) {
                    bits = copy == 0 ? copyBit(b, a, bits) : copyBit(a, b, bits);
                }
            }
            QrVersion version = QrVersion.decodeVersionBits(bits);
            if (version != null && version.dimension == dimension) {
                parsedVersion = version;
                return version;
            }
        }
        throw QrFormatException.create();
    }

    /** Applies the data mask again, undoing an earlier unmasking of the same matrix. */
    public void remask() {
        if (parsedFormatInfo == null) {
            return;
        }
        int mask = parsedFormatInfo.dataMask;
        int dimension = bitMatrix.getHeight();
        for (int i = 0; i < dimension; i++) {
            for (int j = 0; j < dimension; j++) {
                if (QrTables.isMasked(mask, i, j)) {
                    bitMatrix.flip(j, i);
                }
            }
        }
    }
}
