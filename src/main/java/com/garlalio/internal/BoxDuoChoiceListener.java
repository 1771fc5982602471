package com.garlalio.internal;

public class BoxDuoChoiceListener {
}
