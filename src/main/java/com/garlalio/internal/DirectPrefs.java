package com.garlalio.internal;

public class DirectPrefs {
}
