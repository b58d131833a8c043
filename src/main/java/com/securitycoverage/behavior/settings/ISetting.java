package com.securitycoverage.behavior.settings;

/**
 * A setting handed in by the library's caller.
 */
public interface ISetting {

    String getValue();

    default int intValue() {
        // Throws NumberFormatException for null, empty or non-numeric values.
        return Integer.parseInt(getValue());
    }
}
