/*
 * Names the two widget sizes, small and large, as plain constants without codes.
 */
package com.quavolio.evsato.widget.home.type;

public enum  WidgetSize {

    SMALL,LARGE
}
