package com.garlalio.internal;

import android.webkit.ValueCallback;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Hands the page's video choices (the script's JSON array, one element per choice) to the consumer.
 * An answer that arrives after the presentation changed, or that is not an array, gives an empty list.
 */
public final class VideoChoicesCallback implements ValueCallback<String> {
    private final BrowserController2 player;
    private final BrowserController presentation;
    private final ResultConsumer consumer;

    public VideoChoicesCallback(BrowserController2 player, BrowserController presentation, ResultConsumer consumer) {
        this.player = player;
        this.presentation = presentation;
        this.consumer = consumer;
    }

    @Override
    public void onReceiveValue(String value) {
        List<Object> choices = new ArrayList<>();
        if (player.playerView == presentation && player.active && value != null) {
            try {
                JSONArray array = new JSONArray(value);
                for (int i = 0; i < array.length(); i++) {
                    choices.add(array.get(i));
                }
            } catch (JSONException e) {
                choices.clear();
            }
        }
        consumer.accept(choices.isEmpty() ? Collections.EMPTY_LIST : choices);
    }
}
