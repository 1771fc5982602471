package com.garlalio.internal;

public class RecoveryAction {
}
