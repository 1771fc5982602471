/*
 * Wraps a Runnable with two ints so the three can be compared and hashed as one value. equals and
 * hashCode both use id, flags and action, and toString labels them a, b and c.
 */
package com.garlalio.internal;

public final class TaggedRunnable extends BaseKey {
    
    public final int id;
    
    public final int flags;
    
    public final Runnable action;

    public TaggedRunnable(int id, int flags, Runnable action) {
        this.id = id;
        this.flags = flags;
        this.action = action;
    }

    @Override
    public final boolean equals(Object obj) {
        if (obj instanceof TaggedRunnable) {
            TaggedRunnable other = (TaggedRunnable) obj;
            // Two wrappers are equal only when both ints match and their actions are equal by the
            // actions' own equals.
            return id == other.id
                    && flags == other.flags
                    && action.equals(other.action);
        }
        return false;
    }

    @Override
    public final int hashCode() {
        // Example: id 2 and flags 1 give 31 * (31 * 2 + 1) = 1953, which is added to the action's
        // hash.
        return action.hashCode() + (31 * (31 * id + flags));
    }

    @Override
    public final String toString() {
        String fields = "a;b;c";
        Integer id = this.id;
        Integer flags = this.flags;
        Object[] values = new Object[]{id, flags, action};
        // The names split on semicolons pair with the values by index, giving output such as
        // TaggedRunnable[a=2, b=1, c=...].
        String[] names = fields.length() == 0 ? new String[0] : fields.split(";");
        StringBuilder builder = new StringBuilder();
        builder.append(TaggedRunnable.class.getSimpleName());
        builder.append("[");
        for (int i = 0; i < names.length; ++i) {
            builder.append(names[i]);
            builder.append("=");
            builder.append(values[i]);
            if (i != names.length - 1) {
                builder.append(", ");
            }
        }
        return builder.append("]").toString();
    }
}
