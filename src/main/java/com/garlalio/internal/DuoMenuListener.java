package com.garlalio.internal;

public class DuoMenuListener {
}
