/*
 * Lazily picks one of two preset strings. On get() it asks the controller's UI to search the
 * command's text inside the command's app, passing whether the command's status is ROUTE, and
 * returns matchedResult if that search reports success, else fallbackResult.
 */
package com.garlalio.youtube;

import com.garlalio.internal.CarCommand;

import java.util.function.Supplier;

public final class ConditionalStringSupplier implements Supplier
{
    public final VoiceController controller;
    public final VoiceCommand command;
    public final String matchedResult;
    public final String fallbackResult;

    public ConditionalStringSupplier(VoiceController controller, VoiceCommand command, String matchedResult, String fallbackResult)
    {
        this.controller = controller;
        this.command = command;
        this.matchedResult = matchedResult;
        this.fallbackResult = fallbackResult;
    }

    @Override
    public final Object get()
    {
        VoiceController controller = this.controller;
        VoiceCommand command = this.command;
        if(controller.ui.searchInApp(command.text, command.status == CarCommand.ROUTE, command.app))
        {
            return matchedResult;
        } else
        {
            return fallbackResult;
        }
    }
}
