/*
 * Declares an empty bridge list item type with no fields or behaviour.
 */
package com.quavolio.unicor.adapter;

public class BridgeListItem {
}
