package com.garlalio.internal;

import java.util.Iterator;
import java.util.NoSuchElementException;
import java.util.function.Predicate;
import java.util.regex.Matcher;

/**
 * Yields the parts of toSplit between separators. Kind 0 splits at each single character the
 * separator (a char predicate) accepts; kind 1 finds the separators with a regex Matcher over
 * toSplit.
 */
public final class SplittingIterator implements Iterator {
    public final CharSequence toSplit;
    public final Object separator;
    public final int kind;
    public int offset;
    public String nextPart;
    public boolean fetched;

    public SplittingIterator(CharSequence toSplit, Object separator, int kind) {
        this.toSplit = toSplit;
        this.separator = separator;
        this.kind = kind;
    }

    // Position of the next separator at or after start, or -1.
    private int separatorStart(int start) {
        if (this.kind == 0) {
            Predicate<Character> matcher = (Predicate<Character>) this.separator;
            for (int i = start; i < this.toSplit.length(); i++) {
                if (matcher.test(this.toSplit.charAt(i))) {
                    return i;
                }
            }
            return -1;
        }
        Matcher matcher = (Matcher) this.separator;
        return matcher.find(start) ? matcher.start() : -1;
    }

    private int separatorEnd(int separatorPosition) {
        return this.kind == 0 ? separatorPosition + 1 : ((Matcher) this.separator).end();
    }

    private String computeNext() {
        int nextStart = this.offset;
        while (this.offset != -1) {
            int end;
            int separatorPosition = separatorStart(this.offset);
            if (separatorPosition == -1) {
                end = this.toSplit.length();
                this.offset = -1;
            } else {
                end = separatorPosition;
                this.offset = separatorEnd(separatorPosition);
            }
            if (this.offset == nextStart) {
                // An empty separator match where the part starts: step one character on and look
                // again, keeping the part's start.
                this.offset++;
                if (this.offset > this.toSplit.length()) {
                    this.offset = -1;
                }
                continue;
            }
            return this.toSplit.subSequence(nextStart, end).toString();
        }
        return null;
    }

    @Override
    public boolean hasNext() {
        if (!this.fetched) {
            this.nextPart = computeNext();
            this.fetched = true;
        }
        return this.nextPart != null;
    }

    @Override
    public Object next() {
        if (!hasNext()) {
            throw new NoSuchElementException();
        }
        this.fetched = false;
        return this.nextPart;
    }
}
