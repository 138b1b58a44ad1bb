/*
 * Gson targets for the RequestKeys reply: KeysResult holds the nested data object and Keys holds
 * its three strings. Both are filled by reflection from the JSON names, so neither class needs
 * setters, and a key missing from the reply stays null.
 */
package app.server.api.results;

import com.google.gson.annotations.SerializedName;

/**
 * Reply of Lock/RequestKeys: {"result":1,"data":{"key1","key2","key3"}}, each key in Base64.
 */
public class KeysResults {

    public static class KeysResult {
        @SerializedName("data")
        private Keys data;

        public Keys getData() {
            return data;
        }
    }

    public static class Keys {
        @SerializedName("key1")
        private String key1;
        @SerializedName("key2")
        private String key2;
        @SerializedName("key3")
        private String key3;

        public String getKey1() {
            return key1;
        }

        public String getKey2() {
            return key2;
        }

        public String getKey3() {
            return key3;
        }
    }
}
