package com.garlalio.internal;

import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;
import com.google.zxing.qrcode.decoder.Version;

/** A QR version (1-40) with its layout, taken from the served zxing tables. */
public final class QrVersion {
    public final int versionNumber;
    public final int totalCodewords;
    public final int[] alignmentPatternCenters;
    /** One kind-1 CodewordBlock per level, in the order L, M, Q, H. */
    public final CodewordBlock[] ecBlocks;
    public final int dimension;

    private QrVersion(Version version) {
        versionNumber = version.getVersionNumber();
        totalCodewords = version.getTotalCodewords();
        alignmentPatternCenters = version.getAlignmentPatternCenters();
        dimension = version.getDimensionForVersion();
        ErrorCorrectionLevel[] levels = ErrorCorrectionLevel.values();
        ecBlocks = new CodewordBlock[levels.length];
        for (int i = 0; i < levels.length; i++) {
            Version.ECBlocks blocks = version.getECBlocksForLevel(levels[i]);
            Version.ECB[] ecb = blocks.getECBlocks();
            BlockGroup[] groups = new BlockGroup[ecb.length];
            for (int g = 0; g < ecb.length; g++) {
                groups[g] = new BlockGroup(ecb[g].getCount(), ecb[g].getDataCodewords());
            }
            ecBlocks[i] = new CodewordBlock(groups, blocks.getECCodewordsPerBlock(), 1);
        }
    }

    public static QrVersion forNumber(int number) {
        return new QrVersion(Version.getVersionForNumber(number));
    }

    /** The version whose 18-bit version information is nearest to the bits read, up to 3 wrong bits. */
    static QrVersion decodeVersionBits(int bits) {
        int best = -1;
        int bestDistance = 4;
        for (int number = 7; number <= 40; number++) {
            int distance = Integer.bitCount(bits ^ QrTables.bchCode(number, 0x1F25));
            if (distance < bestDistance) {
                best = number;
                bestDistance = distance;
            }
        }
        return best < 0 ? null : forNumber(best);
    }
}
