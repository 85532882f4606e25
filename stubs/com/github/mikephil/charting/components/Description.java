// Stands in for com.github.mikephil.charting.components.Description (MPAndroidChart): a chart's description text; the
// app only clears it (setDescription(null)).
package com.github.mikephil.charting.components;

/**
 * Holds no text, unlike MPAndroidChart's.
 */
public class Description {
}
