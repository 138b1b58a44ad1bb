/*
 * Declares an empty class with no fields or methods.
 */
package com.quavolio.evsato.door;

public class Placeholder {
}
