/*
 * Writes each byte as two characters from a 16-character alphabet, using a 512-entry table filled
 * once in the constructor.
 */
package com.garlalio.internal;

import java.io.IOException;

public final class HexEncoder extends StandardEncoder {
  public final char[] digits;

  public HexEncoder(
      EncodingAlphabet newCharAlphabet) {
    super(newCharAlphabet, null);
    digits = new char[512];
    char[] alphabetDigits = newCharAlphabet.chars;
    // Any alphabet whose length isn't exactly 16 is rejected.
    if (alphabetDigits.length != 16) {
      ErrorThrower.throwIllegalArgument();
      throw null;
    }
    // High nibble characters in the first half, low nibble characters in the second half.
    for (int i = 0; i < 256; i++) {
      digits[i] = alphabetDigits[i >>> 4];
      digits[i | 0x100] = alphabetDigits[i & 0xF];
    }
  }

  @Override
  public void encodeTo(StringBuilder target, byte[] bytes, int len) throws IOException {
    CheckUtils.checkPositionRange(0, len, bytes.length);
    for (int i = 0; i < len; ++i) {
      // Masking maps the signed byte to 0..255, so byte -1 reads digits[255] and then digits[511].
      int b = bytes[i] & 0xFF;
      target.append(digits[b]);
      target.append(digits[b | 0x100]);
    }
  }
}
