package com.garlalio.internal;

public class PhoneConnectionCallback {
}
