/*
 * Runnable that carries one of three jobs chosen by mode, with its inputs packed into the generic
 * target, payload and value fields. Mode 0 runs for a VoiceCommandHandler: if the request is still
 * current, it checks assistant authorization and the cavi_ai_enabled preference, ends in a
 * ServiceError, and posts a mode-1 task to the handler's mainHandler. Mode 1 hands that error to
 * the callback if the request id still matches and the handler is open. Any other mode resolves a
 * Maps link and posts the result as a VoiceCommandTask.
 */
package com.garlalio.youtube;

import com.garlalio.internal.CarViewPrefs;
import com.garlalio.internal.MapsLinkResolver;
import com.garlalio.internal.ServiceError;
import com.garlalio.internal.WrappedException;

import java.io.IOException;
import java.util.Set;
import java.util.concurrent.atomic.AtomicLong;
import java.util.function.Consumer;

public final class DispatchTask
    implements Runnable
{
    public final int mode;
    public final Object target;
    public final Object payload;
    public final Object value;
    public final long generation;

    // The third argument is not used.
    public DispatchTask(VoiceCommandHandler handler, long requestId, Object ignored, Consumer callback, Object result, int mode)
    {
        // For mode 0, payload holds the result consumer and value holds the error consumer; for
        // mode 1, payload is the callback and value is the ServiceError.
        this.mode = mode;
        target = handler;
        generation = requestId;
        payload = callback;
        value = result;
    }

    public DispatchTask(MapsShareHandler handler, MapsLinkResolver resolver, String url, long requestId)
    {
        mode = 2;
        target = handler;
        payload = resolver;
        value = url;
        generation = requestId;
    }

    @Override
    public final void run()
    {
        switch(mode)
        {
        case 0:
        {
            VoiceCommandHandler handler = (VoiceCommandHandler)target;
            long requestId = generation;
            Consumer onResult = (Consumer)payload;
            Consumer onError = (Consumer)value;
            Set actions = VoiceCommandHandler.ALLOWED_ACTIONS;
            ServiceError error = ServiceError.UNAVAILABLE;
            try
            {
                // If the request was superseded or the handler is closed, the task ends here and
                // posts nothing.
                if(requestId == handler.requestId && !handler.closed)
                {
                    if(!QrNativeBridge.checkAssistantAuthorized(handler.appContext))
                    {
                        throw new WrappedException(ServiceError.UNAVAILABLE);
                    }
                    if(CarViewPrefs.getCarviewPreferences(handler.appContext).getBoolean("cavi_ai_enabled", false))
                    {
                        throw new WrappedException(ServiceError.CONSENT_REQUIRED);
                    }
                    // Every branch inside the if throws, so the catch sets the error: unauthorized
                    // gives UNAVAILABLE, cavi_ai_enabled true gives CONSENT_REQUIRED, and
                    // otherwise UNAVAILABLE.
                    throw new WrappedException(ServiceError.UNAVAILABLE);
                }
                return;
            }
            catch(WrappedException e)
            {
                error = e.details;
            }
            catch(Exception e)
            {
                // A non-IO exception keeps the default UNAVAILABLE.
                if(e instanceof IOException)
                {
                    error = ServiceError.NETWORK;
                }
            }
            // This constructor drops its third argument, so onError becomes the mode-1 callback
            // and the error becomes its value.
            handler.mainHandler.post(new DispatchTask(handler, requestId, onResult, onError, error, 1));
            return;
        }

        case 1:
        {
            VoiceCommandHandler handler = (VoiceCommandHandler)target;
            long requestId = generation;
            Consumer callback = (Consumer)payload;
            ServiceError error = (ServiceError)value;
            // Deliver only if the request is still current.
            if(!handler.closed && requestId == handler.requestId)
            {
                callback.accept(error);
            }
            return;
        }

        default:
        {
            MapsShareHandler handler = (MapsShareHandler)target;
            MapsLinkResolver resolver = (MapsLinkResolver)payload;
            String url = (String)value;
            long requestId = generation;
            AtomicLong counter = MapsShareHandler.requestCounter;
            String resolved = null;
            // try-with-resources closes the resolver whether or not resolution succeeds.
            try(resolver)
            {
                resolved = resolver.resolveMapsLink(url);
            }
            catch(IOException | RuntimeException e)
            {
                // Failures leave whatever was resolved so far (null if nothing).
            }
            // A null result is still posted, carrying the same request id.
            handler.mainHandler.post(new VoiceCommandTask(handler, requestId, resolved, 1));
            return;
        }
        }
    }
}
