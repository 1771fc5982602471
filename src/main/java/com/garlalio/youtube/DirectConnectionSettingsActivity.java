package com.garlalio.youtube;

public class DirectConnectionSettingsActivity {
}
