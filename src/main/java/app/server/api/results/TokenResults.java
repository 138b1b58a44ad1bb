/*
 * Gson targets for the RequestToken reply: TokenResult wraps the data object and Token holds the
 * three values named by the SerializedName tags, set by reflection.
 */
package app.server.api.results;

import com.google.gson.annotations.SerializedName;

/**
 * Reply of Lock/RequestToken: {"result":1,"data":{"token","timestamp","appRandom"}}, token and
 * appRandom in Base64.
 */
public class TokenResults {

    public static class TokenResult {
        @SerializedName("data")
        private Token data;

        public Token getData() {
            return data;
        }
    }

    public static class Token {
        @SerializedName("token")
        private String token;
        /**
         * A reply without timestamp leaves this primitive at 0, which cannot be told apart from a
         * sent 0.
         */
        @SerializedName("timestamp")
        private long timestamp;
        @SerializedName("appRandom")
        private String appRandom;

        public String getToken() {
            return token;
        }

        public long getTimestamp() {
            return timestamp;
        }

        public String getAppRandom() {
            return appRandom;
        }
    }
}
