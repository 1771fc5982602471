package com.garlalio.youtube;

public class DirectDuoPreviewActivity {
}
