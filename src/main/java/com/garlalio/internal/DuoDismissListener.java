package com.garlalio.internal;

public class DuoDismissListener {
}
