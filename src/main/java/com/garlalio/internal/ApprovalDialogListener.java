package com.garlalio.internal;

public class ApprovalDialogListener {
}
