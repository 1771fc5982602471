/*
 * DER-encodable set backed by a Hashtable. Encoding writes every table value as one tagged group,
 * using a tag made by DerTag.of from true and 0. Equality, hashing and text output all come from
 * the table.
 */
package com.garlalio.internal;

import java.io.IOException;
import java.io.OutputStream;
import java.util.Collection;
import java.util.Collections;
import java.util.Hashtable;

public final class DerSet implements DerEncodable {
    public Hashtable entries;

    @Override
    public void derEncode(OutputStream out) throws IOException {
        Hashtable entries = this.entries;
        // Values are written in the table's iteration order, which Hashtable does not define. So
        // the output byte order follows the table's internal layout, not insertion order.
        DerEncodable[] values = (DerEncodable[]) entries.values().toArray(new DerEncodable[entries.size()]);
        DerByteWriter writer = new DerByteWriter();
        writer.writeTagged(DerTag.of(true, (byte) 0), values);
        out.write(writer.toByteArray());
    }

    @Override
    public boolean equals(Object obj) {
        if(obj == this) {
            return true;
        }
        if(!(obj instanceof DerSet)) {
            return false;
        }
        Collection collection = Collections.unmodifiableCollection(((DerSet)obj).entries.values());
        DerEncodable[] others = (DerEncodable[])collection.toArray(new DerEncodable[collection.size()]);
        // Sizes are compared first. Two empty sets are equal without comparing the tables;
        // otherwise Hashtable equality decides, by both keys and values.
        if(others.length != this.entries.size()) {
            return false;
        }
        if(others.length > 0) {
            return this.entries.equals(((DerSet)obj).entries);
        }
        return true;
    }

    @Override
    public int hashCode() {
        return this.entries.hashCode();
    }

    @Override
    public String toString() {
        return this.entries.size() + "\n" + this.entries.toString();
    }
}
