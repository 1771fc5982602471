package com.garlalio.youtube;

public class DirectUsbEntryActivity {
}
