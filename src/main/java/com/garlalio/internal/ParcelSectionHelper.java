package com.garlalio.internal;

import android.os.Parcel;
import android.util.SparseIntArray;

import androidx.collection.ArrayMap;

/**
 * Reads and writes id-tagged, length-prefixed sections in a single Parcel.
 */
public final class ParcelSectionHelper extends ParcelReaderBase {
    /**
     * Despite its name, this holds the id of the section most recently read by seekTag. It is -1
     * before any read.
     */
    public int currentSectionEnd;
    /**
     * The id of the section being written, or -1 while none is open.
     */
    public int currentSectionStart;
    public final Parcel parcel;
    public int position;
    public final int endPosition;
    public final int startPosition;
    /**
     * Maps a section id to the parcel position of that section's length word.
     */
    public final SparseIntArray sectionStarts;
    public final String tag;

    /**
     * Creates a stateful helper over one bounded view of a parcel.
     *
     * @param parcel platform parcel positioned at the start of the readable range
     * @param startPosition inclusive byte position where reading may begin
     * @param endPosition exclusive byte position where reading must stop
     * @param tag indentation prefix showing nesting depth
     * @param primaryHeader first map passed to the base class
     * @param secondaryHeader second map passed to the base class
     * @param tertiaryHeader third map passed to the base class
     */
    public ParcelSectionHelper(Parcel parcel, int startPosition, int endPosition, String tag, ArrayMap primaryHeader, ArrayMap secondaryHeader, ArrayMap tertiaryHeader) {
        super(primaryHeader, secondaryHeader, tertiaryHeader);
        SparseIntArray sparseIntArray = new SparseIntArray();
        this.sectionStarts = sparseIntArray;
        this.currentSectionEnd = -1;
        this.currentSectionStart = -1;
        this.parcel = parcel;
        this.startPosition = startPosition;
        this.endPosition = endPosition;
        this.position = startPosition;
        this.tag = tag;
    }

    public ParcelSectionHelper(Parcel parcel) {
        // Covers the current data position to the end of data, at top nesting level.
        this(parcel, parcel.dataPosition(), parcel.dataSize(), "", new ArrayMap(0), new ArrayMap(0), new ArrayMap(0));
    }

    @Override
    public ParcelSectionHelper fork() {
        Parcel parcel = this.parcel;
        int dataPosition = parcel.dataPosition();
        int i = this.position;
        // Before any section is read, the child spans to endPosition. Otherwise it spans to the
        // end of the current section.
        if (i == this.startPosition) {
            i = this.endPosition;
        }
        String appendTwoToBuilder = MathUtil.appendTwoToBuilder(new StringBuilder(), tag, "  ");
        ArrayMap decoder = this.secondaryHeader;
        ArrayMap utf16Decoder = this.tertiaryHeader;
        // The child starts at the parcel's data position, just after the header that seekTag read.
        return new ParcelSectionHelper(parcel, dataPosition, i, appendTwoToBuilder, this.primaryHeader, decoder, utf16Decoder);
    }

    /**
     * Skips sections until the one with the given id is reached.
     *
     * @param n section id to find
     * @return true when the section was found
     */
    @Override
    public boolean seekTag(int n) {
        while (true) {
            int position = this.position;
            int currentSectionEnd = this.currentSectionEnd;
            if (position >= this.endPosition) {
                // At the end, this succeeds only if the last section read has the wanted id.
                return currentSectionEnd == n;
            }
            if (currentSectionEnd == n) {
                return true;
            }
            // Ids are compared as decimal strings. For example, current 3 seeking 12 fails because
            // "3" sorts after "12". Sections must be written in this order to be found.
            if (String.valueOf(currentSectionEnd).compareTo(String.valueOf(n)) > 0) {
                return false;
            }
            this.parcel.setDataPosition(this.position);
            // Each header is a length, counting from the length word and including both header
            // ints, followed by the id.
            int readInt = this.parcel.readInt();
            this.currentSectionEnd = this.parcel.readInt();
            this.position += readInt;
        }
    }

    /**
     * Back-patches the length of the previous section, then starts a new one with the given id.
     *
     * @param n id of the new section
     */
    @Override
    public void beginSection(int n) {
        int length = this.currentSectionStart;
        SparseIntArray sparseIntArray = this.sectionStarts;
        Parcel parcel = this.parcel;
        // Back-patches the open section. For example, a section started at 100 with data now at
        // 140 gets 40 written at 100.
        if (length >= 0) {
            length = sparseIntArray.get(length);
            int dataPosition = parcel.dataPosition();
            parcel.setDataPosition(length);
            parcel.writeInt(dataPosition - length);
            parcel.setDataPosition(dataPosition);
        }
        this.currentSectionStart = n;
        sparseIntArray.put(n, parcel.dataPosition());
        // The zero length is a placeholder, overwritten when the next section begins.
        parcel.writeInt(0);
        parcel.writeInt(n);
    }
}
