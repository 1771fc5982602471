package com.garlalio.internal;

import javax.crypto.Mac;
import javax.crypto.ShortBufferException;

/** An HMAC over the JCE Mac: input goes in through mac, each block comes out of doFinal. */
public final class HmacEngine {
    public final Input mac;

    public HmacEngine(Mac jceMac) {
        this.mac = new Input(jceMac);
    }

    public final void doFinal(byte[] out) {
        try {
            mac.jceMac.doFinal(out, 0);
        } catch (ShortBufferException e) {
            throw new IllegalStateException(e);
        }
    }

    public static final class Input {
        public final Mac jceMac;

        public Input(Mac jceMac) {
            this.jceMac = jceMac;
        }

        public final void updateRange(int offset, int length, byte[] data) {
            jceMac.update(data, offset, length);
        }

        public final void updateByte(byte b) {
            jceMac.update(b);
        }
    }
}
