/*
 * Stand-in for the value formatter interface of the material range bar library
 * (com.appyvet.rangebar), which no registry serves here: turns a pin value into its label.
 */
package com.appyvet.rangebar;

public interface IRangeBarFormatter {
    String format(String value);
}
