/*
 * Named constants for seven HTTP 2xx and 3xx status codes, using the standard numeric values, with
 * no state.
 */
package com.quavolio.evsato.service.device.model;

public final class HttpStatusCodes {
   public static final int CODE_ACCEPTED = 202;
   public static final int CODE_FOUND = 302;
   public static final int CODE_NOT_MODIFIED = 304;
   public static final int CODE_NO_CONTENT = 204;
   public static final int CODE_PARTIAL_CONTENT = 206;
   public static final int CODE_RESET_CONTENT = 205;
   public static final int CODE_USE_PROXY = 305;
}
