package com.valdelix.macrochip.mode;

/**
 * Type that LGDataUtils names; no caller reads or writes its fields.
 */
public class LGPlaneHyBean {
}
