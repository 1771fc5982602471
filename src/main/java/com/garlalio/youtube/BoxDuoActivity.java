package com.garlalio.youtube;

public class BoxDuoActivity {
}
