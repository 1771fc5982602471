/*
 * Immutable key of four ints, with field-by-field equality and a matching hash.
 */
package com.garlalio.internal;

public final class QuadInts extends BaseKey {

    public final int first;

    public final int second;

    public final int third;

    public final int fourth;

    public QuadInts(int first, int second, int third, int fourth) {
        this.first = first;
        this.second = second;
        this.third = third;
        this.fourth = fourth;
    }

    @Override
    public boolean equals(Object object) {
        if (!(object instanceof QuadInts)) {
            return false;
        }
        QuadInts quadInts = (QuadInts) object;
        return this.first == quadInts.first && this.second == quadInts.second && this.third == quadInts.third && this.fourth == quadInts.fourth;
    }

    @Override
    public int hashCode() {
        // Uses the usual 31-multiplier combination; e.g. (1,2,3,4) gives ((1*31+2)*31+3)*31+4 =
        // 31810. Overflow simply wraps.
        return (((((this.first * 31) + this.second) * 31) + this.third) * 31) + this.fourth;
    }

    @Override
    public String toString() {
        Object[] values = {Integer.valueOf(this.first), Integer.valueOf(this.second), Integer.valueOf(this.third), Integer.valueOf(this.fourth)};
        // The labels come from a fixed list, so output reads e.g. QuadInts[a=1, b=2, c=3, d=4],
        // using letters rather than the field names.
        String[] names = "a;b;c;d".length() == 0 ? new String[0] : "a;b;c;d".split(";");
        StringBuilder sb = new StringBuilder(QuadInts.class.getSimpleName());
        sb.append("[");
        for (int i = 0; i < names.length; i++) {
            sb.append(names[i]).append("=").append(values[i]);
            if (i != names.length - 1) {
                sb.append(", ");
            }
        }
        sb.append("]");
        return sb.toString();
    }
}
