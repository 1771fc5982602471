package com.garlalio.internal;

/** The curve that a CurveKey's numbers belong to. */
public interface CurveParams {
}
