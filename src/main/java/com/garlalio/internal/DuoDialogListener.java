package com.garlalio.internal;

public class DuoDialogListener {
}
