// Stands in for com.github.mikephil.charting.components.Legend (MPAndroidChart): a chart's legend, which can be
// switched off.
package com.github.mikephil.charting.components;

public class Legend {

    private boolean enabled = true;

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }
}
