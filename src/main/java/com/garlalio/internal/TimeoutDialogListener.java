package com.garlalio.internal;

public class TimeoutDialogListener {
}
