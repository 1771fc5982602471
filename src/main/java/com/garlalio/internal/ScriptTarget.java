package com.garlalio.internal;

/**
 * A player command script that PlayerControls re-evaluates until the page answers "playing" or
 * "cancelled", the attempts run out or the deadline passes.
 */
public final class ScriptTarget {
    public final String script;
    public final long delayMs;
    public final long deadline;
    public int attemptsLeft;

    public ScriptTarget(String script, long delayMs, int attempts, long deadline) {
        this.script = script;
        this.delayMs = delayMs;
        this.attemptsLeft = attempts;
        this.deadline = deadline;
    }
}
