package com.garlalio.internal;

import com.google.zxing.FormatException;
import com.google.zxing.common.CharacterSetECI;

import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.Map;

/** A character set named by an ECI designator; VALUES_BY_ID holds every designator below 900 that has one. */
public final class CharacterSetEci {
    public static final Map<Integer, CharacterSetEci> VALUES_BY_ID = new HashMap<>();
    public final Charset charset;

    private CharacterSetEci(Charset charset) {
        this.charset = charset;
    }

    static {
        for (int id = 0; id < 900; id++) {
            try {
                CharacterSetECI eci = CharacterSetECI.getCharacterSetECIByValue(id);
                if (eci != null) {
                    VALUES_BY_ID.put(id, new CharacterSetEci(eci.getCharset()));
                }
            } catch (FormatException | IllegalArgumentException e) {
                // A designator whose charset this runtime lacks stays unknown.
            }
        }
    }
}
