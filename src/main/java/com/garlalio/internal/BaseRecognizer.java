package com.garlalio.internal;

import com.sun.jna.Function;
import com.sun.jna.NativeLibrary;

import org.vosk.Model;
import org.vosk.Recognizer;

/** The Vosk recognizer plus the endpointer setting that newer native Vosk builds offer. */
public class BaseRecognizer extends Recognizer {
    public BaseRecognizer(Model model, float sampleRate, String grammar) {
        super(model, sampleRate, grammar);
    }

    /** 0 default, 1 short, 2 long, 3 very long pauses end an utterance. */
    public void setEndpointerMode(int mode) {
        try {
            Function function = NativeLibrary.getInstance("vosk").getFunction("vosk_recognizer_set_endpointer_mode");
            function.invokeVoid(new Object[] {getPointer(), mode});
        } catch (UnsatisfiedLinkError e) {
            // The served library (0.3.45) has no endpointer: its default pauses stay in force.
        }
    }
}
