/*
 * Static pass-throughs to Notification.CallStyle. Three factories build a style for an incoming,
 * ongoing or screening call. The other methods each set one option on an existing style and return
 * that same style, so calls can be chained.
 */
package com.garlalio.internal;

import android.app.Notification;
import android.app.PendingIntent;
import android.app.Person;
import android.graphics.drawable.Icon;

public abstract class CallStyles {
    /**
     * Builds the incoming-call layout, with decline and answer actions bound to the given intents.
     */
    public static Notification.CallStyle createIncomingCallStyle(Person caller, PendingIntent declineIntent, PendingIntent answerIntent) {
        return Notification.CallStyle.forIncomingCall(caller, declineIntent, answerIntent);
    }

    /**
     * The ongoing-call layout carries only a hang-up action.
     */
    public static Notification.CallStyle createOngoingCallStyle(Person caller, PendingIntent hangupIntent) {
        return Notification.CallStyle.forOngoingCall(caller, hangupIntent);
    }

    /**
     * The screening layout pairs a hang-up action with an answer action.
     */
    public static Notification.CallStyle createScreeningCallStyle(Person caller, PendingIntent hangupIntent, PendingIntent answerIntent) {
        return Notification.CallStyle.forScreeningCall(caller, hangupIntent, answerIntent);
    }

    /**
     * Button colors are only hints, which the system may ignore.
     */
    public static Notification.CallStyle setAnswerButtonColor(Notification.CallStyle style, int color) {
        return style.setAnswerButtonColorHint(color);
    }

    public static Notification.CallStyle setDeclineButtonColor(Notification.CallStyle style, int color) {
        return style.setDeclineButtonColorHint(color);
    }

    /**
     * The verification icon and text are shown alongside the caller in the call layout.
     */
    public static Notification.CallStyle setVerificationIcon(Notification.CallStyle style, Icon verificationIcon) {
        return style.setVerificationIcon(verificationIcon);
    }

    public static Notification.CallStyle setVerificationText(Notification.CallStyle style, CharSequence verificationText) {
        return style.setVerificationText(verificationText);
    }

    /**
     * Marks the call as a video call instead of audio only.
     */
    public static Notification.CallStyle setVideo(Notification.CallStyle style, boolean isVideo) {
        return style.setIsVideo(isVideo);
    }
}
