/*
 * Produces the next HKDF expand block in place. expand feeds the previous block, then info, then a
 * one-byte counter into hmac, and writes the result over previousBlock. Callers set every field
 * first and advance outputLength between calls, since the counter comes only from it.
 */
package com.garlalio.internal;

public final class HkdfState {
    public HmacEngine hmac;
    public int hashLength;
    public byte[] info;
    public byte[] previousBlock;
    public int outputLength;

    public final void expand() {
        HmacEngine engine = this.hmac;
        int outputLength = this.outputLength;
        int hashLength = this.hashLength;
        // Example: hashLength 32 and outputLength 64 give block 3. A counter of 256 would not
        // survive the byte cast below, hence the limit.
        int blockIndex = (outputLength / hashLength) + 1;
        if (blockIndex < 256) {
            // every block after the first chains the previous one
            if (outputLength != 0) {
                engine.mac.updateRange(0, hashLength, this.previousBlock);
            }
            engine.mac.updateRange(0, this.info.length, this.info);
            engine.mac.updateByte((byte) blockIndex);
            engine.doFinal(this.previousBlock);
            return;
        }
        throw new ParcelException("HKDF cannot generate more than 255 blocks of HashLen size");
    }
}
