/*
 * Starts a YouTube search or music playback for a voice query and returns a localized status
 * message, or null if nothing started. It tries the controller's UI first, passing whether the
 * command's status is MUSIC, and treats a RuntimeException there as not started.
 */
package com.garlalio.youtube;

import android.content.Context;

import com.garlalio.internal.CarCommand;
import com.garlalio.internal.CarViewHelpers3;
import com.garlalio.internal.AndroidUtil;
import com.garlalio.internal.ExecutorHolder;
import com.nghien.carviewapp.duodirect.auto.R;

import java.util.function.Supplier;

public final class SearchStatusSupplier implements Supplier
{
    public final VoiceController controller;
    public final String query;
    public final boolean music;
    public final VoiceCommand command;

    public SearchStatusSupplier(VoiceController controller, String query, boolean music, VoiceCommand command)
    {
        this.controller = controller;
        this.query = query;
        this.music = music;
        this.command = command;
    }

    @Override
    public final Object get()
    {
        String query = this.query;
        boolean music = this.music;
        VoiceCommand command = this.command;
        VoiceController controller = this.controller;
        Context context = controller.context;
        boolean started = false;
        try
        {
            started = controller.ui.openYoutube(query, music, command.status == CarCommand.MUSIC);
        }
        catch(RuntimeException e)
        {
            started = false;
        }
        // Fall back to launching the search directly when the UI did not start it.
        if(started || CarViewHelpers3.playVoiceSearch(context, query, music))
        {
            int initialState = ExecutorHolder.INITIAL_STATE;
            // The message follows the music flag given to this supplier, not the command's status.
            if(music)
            {
                return AndroidUtil.getLocalizedString(context, R.string.cavi_music_started);
            } else
            {
                return AndroidUtil.getLocalizedString(context, R.string.cavi_search_started);
            }
        } else
        {
            // null means neither the UI nor the fallback started anything.
            return null;
        }
    }
}
