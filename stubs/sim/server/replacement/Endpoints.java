/*
 * Stand-in for the product's server API 2.0 logic: answers every endpoint the app calls
 * (Registration, Authentication, Mobile, Bridge, Toast, Test, the image uploads, the lock pairing
 * and the upgrade call counter) from ServerState and the request, as the app's api classes read
 * them: {"apiName", "result", "data"|"data1"/"data2"}, dates as "/Date(ms)/".
 */
package server.replacement;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Calendar;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import server.replacement.ServerState.*;

class Endpoints {
    static final int SUCCESS = 1, NOT_FOUND = -1, ALREADY_EXIST = -2, NOT_CORRESPOND = -100,
            AUTH_TYPE = -101, INVALID_PARAMETERS = -200, PERMISSION = -201, LAST_ADMIN = -202,
            NOT_ADMIN = -203, EXPIRED = -204;
    static final int GOOGLE = 10;

    /** The API 2.0 paths served (lower case; the app sends one of them in lower camel case). */
    static final Set<String> PATHS = new HashSet<>(Arrays.asList(
            "registration/requestaccountexistence", "registration/requestauthcodeemail",
            "registration/requestauthcodesms", "registration/verifyauthcodeemail",
            "registration/verifyauthcodesms", "registration/registeruser", "toast/adduser",
            "toast/removeuseraddition", "toast/updatemyuserinfo", "toast/requestaccountexistence",
            "toast/requestaccesstoken", "authentication/requestaccesstoken",
            "authentication/removeaccesstoken", "authentication/requestauthcodeemailforpasswordchanging",
            "authentication/requestauthcodesmsforpasswordchanging", "authentication/resetpassword",
            "authentication/requestusertoken", "authentication/refreshaccesstoken",
            "authentication/changepassword", "bridge/registerbridge", "bridge/registerswbridge",
            "bridge/requestbridgeinfo", "bridge/requestbridgeresult", "bridge/removebridge",
            "bridge/requestbridgelist", "bridge/updatebridge", "bridge/updateswbridgepushtoken",
            "bridge/requestbridgeexistance", "bridge/requestdoorstatus", "bridge/requestdeviceota",
            "bridge/requestbridgereset", "bridge/requestconnectdoor", "bridge/requestdisconnectdoor",
            "bridge/requestnewbridgefirmwarever", "mobile/registerotpkey", "mobile/requestotp",
            "mobile/requestdoorlockinfo", "mobile/adduser", "mobile/requestserverenv",
            "mobile/requestuseraddition", "mobile/removeuseraddition", "mobile/registerdoor",
            "mobile/withdrawuser", "mobile/requestversioncheck", "mobile/requestlinkbridgetodoor",
            "mobile/registertmpdoorkey", "mobile/updatetmpdoorkey", "mobile/requesttmpdoorkeybyauthcode",
            "mobile/requesttmpdoorkeylist", "mobile/requestunlinkbridgefromdoor",
            "mobile/requestgetpasscodebybridge", "mobile/requestsetpasscodebybridge",
            "mobile/requestsetpasscodeoldbybridge", "mobile/requestremovepasscodebybridge",
            "mobile/requestsetcardnobybridge", "mobile/requestremovecardnobybridge",
            "mobile/requestsetotptimebybridge", "mobile/requestdooropenbybridge",
            "mobile/requestdoorclosebybridge", "mobile/requestbankstatusbybridge",
            "mobile/requestdooractivitylog", "mobile/requestdoorpermissions",
            "mobile/requestdoorpermissionsfordoor", "mobile/requestdoorstatusbybridge",
            "mobile/requestset1timepasscodebybridge", "mobile/updatedoorinfo", "mobile/removedoor",
            "mobile/requestdoorinfo", "mobile/removetmpdoorkey", "mobile/requestnfcid",
            "mobile/updatedoorpermission", "mobile/removepermissionfromdoor", "mobile/putdooractivitylog",
            "mobile/putdooractivitylogfortmpdoorkey", "mobile/verifypassword",
            "mobile/requestappconfigfordoor", "mobile/requestappconfigfordoorlist",
            "mobile/requestappconfig", "mobile/updateappconfig", "mobile/removeappconfig",
            "mobile/updateappconfigfordoor", "mobile/removeappconfigfordoor", "mobile/putdebugmessage",
            "mobile/requestmyuserinfo", "mobile/updatemyuserinfo", "mobile/updateappinfo",
            "test/pushtestresult"));

    private final ServerState s;
    private final Gson gson = new Gson();
    String baseUrl = "";

    Endpoints(ServerState state) {
        this.s = state;
    }

    // ---- JSON helpers ----

    static String str(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }

    static long num(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? 0 : e.getAsLong();
    }

    static boolean has(JsonObject o, String key) {
        return o.has(key) && !o.get(key).isJsonNull();
    }

    static String date(long ms) {
        return "/Date(" + ms + ")/";
    }

    /** The epoch ms of "/Date(ms)/" (an offset after the digits is ignored); -1 if none. */
    static long parseDate(String text) {
        int start = text.indexOf('(') + 1;
        int end = start;
        while (end < text.length() && (Character.isDigit(text.charAt(end)) || (end == start && text.charAt(end) == '-'))) {
            end++;
        }
        return start > 0 && end > start ? Long.parseLong(text.substring(start, end)) : -1;
    }

    private JsonObject reply(String apiName, int result) {
        JsonObject o = new JsonObject();
        o.addProperty("apiName", apiName);
        o.addProperty("result", result);
        return o;
    }

    private JsonObject reply(String apiName, int result, Object data) {
        JsonObject o = reply(apiName, result);
        o.add("data", gson.toJsonTree(data));
        return o;
    }

    // ---- access ----

    private boolean client(JsonObject req) {
        return !str(req, "clientId").isEmpty() && !str(req, "clientSecret").isEmpty();
    }

    /** The signed-in user the request's userToken and accessToken stand for, or null. */
    User user(JsonObject req) {
        Session session = s.sessions.get(str(req, "userToken"));
        if (session == null) {
            return null;
        }
        User u = s.users.get(session.userId);
        if (u == null) {
            return null;
        }
        String accessToken = str(req, "accessToken");
        if (u.authType == GOOGLE) {
            JsonObject claims = jwtClaims(accessToken);
            return claims != null && str(claims, "sub").equals(u.googleSubject)
                    && (!has(claims, "exp") || num(claims, "exp") * 1000 > System.currentTimeMillis()) ? u : null;
        }
        return !accessToken.isEmpty() && accessToken.equals(session.accessToken)
                && session.expiresAt > System.currentTimeMillis() ? u : null;
    }

    /** The payload of a JWT (a Google ID token); its signature is not checked here. */
    JsonObject jwtClaims(String jwt) {
        String[] parts = jwt.split("\\.");
        if (parts.length < 2) {
            return null;
        }
        try {
            return gson.fromJson(new String(Base64.getUrlDecoder().decode(parts[1]), StandardCharsets.UTF_8), JsonObject.class);
        } catch (Exception e) {
            return null;
        }
    }

    // ---- model shapes ----

    private JsonObject userJson(User u) {
        JsonObject o = new JsonObject();
        o.addProperty("userId", u.userId);
        o.addProperty("account", u.account);
        o.addProperty("accountStop", u.accountStop);
        o.addProperty("language", u.language);
        o.addProperty("name", u.name);
        o.addProperty("gender", u.gender);
        o.addProperty("age", u.age);
        o.addProperty("profileUrl", u.profileUrl);
        o.addProperty("agreementMask", u.agreementMask);
        o.addProperty("phoneLocalNum", u.phoneLocNum);
        o.addProperty("phoneNum", u.phoneNum);
        return o;
    }

    private JsonObject permissionJson(Permission p) {
        Door d = s.doors.get(p.doorId);
        Lock l = s.locks.get(d.doorLockId);
        User u = s.users.get(p.userId);
        JsonObject o = new JsonObject();
        o.addProperty("accountStop", u.accountStop);
        o.addProperty("userId", u.userId);
        o.addProperty("phoneLocalNum", u.phoneLocNum);
        o.addProperty("userType", p.userType);
        o.addProperty("permStop", p.permStop);
        o.addProperty("doorActLogConfig", p.doorActLogConfig);
        o.addProperty("allowedTime", p.allowedTime);
        o.addProperty("doorId", d.doorId);
        o.addProperty("doorLockId", l.doorLockId);
        o.addProperty("eKey", l.eKey);
        o.addProperty("moduleDesc", l.moduleDesc);
        o.addProperty("bleMac", l.bleMac);
        o.addProperty("doorLockModel", l.model);
        o.addProperty("locLat", d.locLat);
        o.addProperty("locLong", d.locLong);
        o.addProperty("doorName", d.name);
        o.addProperty("doorBgUrl", d.bgUrl);
        o.addProperty("account", u.account);
        o.addProperty("userName", u.name);
        o.addProperty("profileUrl", u.profileUrl);
        o.addProperty("phoneNum", u.phoneNum);
        o.addProperty("periodFr", p.periodFr);
        o.addProperty("periodTo", p.periodTo);
        o.addProperty("accessWeek", p.accessWeek);
        return o;
    }

    private JsonObject doorJson(Door d) {
        Bridge b = s.bridges.get(d.bridgeUid);
        JsonObject o = new JsonObject();
        o.addProperty("doorId", d.doorId);
        o.addProperty("name", d.name);
        o.addProperty("doorLockId", d.doorLockId);
        o.addProperty("lastActionTime", date(d.lastActionTime));
        o.addProperty("lastAction", d.lastAction);
        o.addProperty("locLat", d.locLat);
        o.addProperty("locLong", d.locLong);
        o.addProperty("bridgeUid", d.bridgeUid);
        o.addProperty("bridgeName", b != null ? b.name : "");
        o.addProperty("bridgeSerialNo", b != null ? b.serialNo : "");
        o.addProperty("updateDate", date(d.updateDate));
        return o;
    }

    private JsonObject lockJson(Lock l) {
        JsonObject o = new JsonObject();
        o.addProperty("doorLockId", l.doorLockId);
        o.addProperty("bleMac", l.bleMac);
        // the key is handed out once the lock is installed in a door (registerDoor)
        if (l.instDoorId != 0) {
            o.addProperty("eKey", l.eKey);
        }
        o.addProperty("cKey", l.cKey);
        o.addProperty("serialNum", l.serialNum);
        o.addProperty("vendor", l.vendor);
        o.addProperty("model", l.model);
        o.addProperty("picUrl", l.picUrl);
        o.addProperty("instDoorId", l.instDoorId);
        o.addProperty("moduleDesc", l.moduleDesc);
        return o;
    }

    private JsonObject tmpKeyJson(TmpKey k) {
        Door d = s.doors.get(k.doorId);
        Lock l = s.locks.get(d.doorLockId);
        JsonObject o = new JsonObject();
        o.addProperty("tmpDoorKeyId", k.tmpDoorKeyId);
        o.addProperty("tmpDoorKeyName", k.name);
        o.addProperty("authCode", k.authCode);
        o.addProperty("doorId", k.doorId);
        o.addProperty("doorName", d.name);
        o.addProperty("periodFr", k.periodFr);
        o.addProperty("periodTo", k.periodTo);
        o.addProperty("eKey", l.eKey);
        o.addProperty("bleMac", l.bleMac);
        o.addProperty("moduleDesc", l.moduleDesc);
        o.addProperty("doorLockModel", l.model);
        return o;
    }

    private JsonObject invitationJson(Invitation i) {
        JsonObject o = new JsonObject();
        o.addProperty("seq", i.seq);
        o.addProperty("doorId", i.doorId);
        o.addProperty("userType", i.userType);
        o.addProperty("phoneLocalNum", i.phoneLocNum);
        o.addProperty("phoneNum", i.phoneNum);
        o.addProperty("email", i.email);
        o.addProperty("periodFr", i.periodFr);
        o.addProperty("periodTo", i.periodTo);
        o.addProperty("accessWeek", i.accessWeek);
        o.addProperty("regDate", date(i.regDate));
        o.addProperty("userIdWhoAdd", i.userIdWhoAdd);
        return o;
    }

    private JsonObject logJson(LogEntry e) {
        JsonObject o = new JsonObject();
        o.addProperty("seq", e.seq);
        o.addProperty("userId", e.userId);
        o.addProperty("doorId", e.doorId);
        o.addProperty("action", e.action);
        o.addProperty("btMac", e.btMac);
        o.addProperty("actTime", date(e.actTime));
        o.addProperty("userName", e.userName);
        o.addProperty("doorName", e.doorName);
        return o;
    }

    private JsonObject bridgeJson(Bridge b) {
        JsonObject o = new JsonObject();
        o.addProperty("uid", b.uid);
        o.addProperty("serialNo", b.serialNo);
        o.addProperty("name", b.name);
        return o;
    }

    private JsonObject tokensJson(Session session) {
        JsonObject token = new JsonObject();
        token.addProperty("access_token", session.accessToken);
        token.addProperty("refresh_token", session.refreshToken);
        token.addProperty("token_type", "bearer");
        token.addProperty("expires_in", (int) ((session.expiresAt - System.currentTimeMillis() + 999) / 1000));
        JsonObject o = new JsonObject();
        o.add("accessToken", token);
        o.addProperty("userToken", session.userToken);
        return o;
    }

    // ---- dispatch ----

    /** Answers one POST; path is relative to the base ("Mobile/AddUser"), matched case-blind. */
    JsonObject handle(String path, JsonObject req) {
        String last = path.substring(path.lastIndexOf('/') + 1);
        String name = last.isEmpty() ? last : Character.toUpperCase(last.charAt(0)) + last.substring(1);
        if (!PATHS.contains(path.toLowerCase(Locale.US))) {
            return null;
        }
        synchronized (s) {
            switch (path.toLowerCase(Locale.US)) {
                case "registration/requestaccountexistence":
                case "toast/requestaccountexistence":
                    return accountExistence(name, req);
                case "registration/requestauthcodeemail":
                case "authentication/requestauthcodeemailforpasswordchanging":
                    return sendCode(name, req, "email:" + str(req, "emailAddr").toLowerCase(Locale.US), str(req, "emailAddr"),
                            name.endsWith("PasswordChanging") ? s.userByEmail(str(req, "emailAddr")) : null, name.endsWith("PasswordChanging"));
                case "registration/requestauthcodesms":
                case "authentication/requestauthcodesmsforpasswordchanging":
                    return sendCode(name, req, "sms:" + num(req, "phoneLocNum") + ":" + str(req, "phoneNum"), num(req, "phoneLocNum") + ":" + str(req, "phoneNum"),
                            name.endsWith("PasswordChanging") ? s.userByPhone((int) num(req, "phoneLocNum"), str(req, "phoneNum")) : null, name.endsWith("PasswordChanging"));
                case "registration/verifyauthcodeemail":
                    return verifyCode(name, req, "email:" + str(req, "emailAddr").toLowerCase(Locale.US));
                case "registration/verifyauthcodesms":
                    return verifyCode(name, req, "sms:" + num(req, "phoneLocNum") + ":" + str(req, "phoneNum"));
                case "registration/registeruser":
                    return registerUser(name, req);
                case "authentication/requestaccesstoken":
                case "toast/requestaccesstoken":
                    return requestAccessToken(name, req);
                case "authentication/refreshaccesstoken":
                    return refreshAccessToken(name, req);
                case "authentication/requestusertoken":
                    return requestUserToken(name, req);
                case "authentication/resetpassword":
                    return resetPassword(name, req);
                case "authentication/changepassword":
                    return changePassword(name, req);
                case "mobile/requestversioncheck":
                    return versionCheck(name, req);
                case "mobile/putdebugmessage":
                case "test/pushtestresult":
                    s.debugMessages.add(name + " " + req);
                    return reply(name, SUCCESS);
                case "mobile/requesttmpdoorkeybyauthcode":
                    return tmpKeyByAuthCode(name, req);
                case "mobile/putdooractivitylogfortmpdoorkey":
                    return putLogForTmpKey(name, req);
                case "bridge/updateswbridgepushtoken":
                    return updateSwBridgePushToken(name, req);
                default:
                    break;
            }
            User u = user(req);
            if (u == null) {
                return reply(name, PERMISSION);
            }
            return handleSignedIn(path.toLowerCase(Locale.US), name, req, u);
        }
    }

    private JsonObject handleSignedIn(String path, String name, JsonObject req, User u) {
        switch (path) {
            case "authentication/removeaccesstoken": {
                Session session = s.sessions.get(str(req, "userToken"));
                session.accessToken = "";
                session.refreshToken = "";
                session.expiresAt = 0;
                return reply(name, SUCCESS);
            }
            case "mobile/requestserverenv":
                return serverEnv(name);
            case "mobile/updateappinfo":
                u.deviceToken = str(req, "deviceToken");
                u.appType = (int) num(req, "appType");
                u.appVer = str(req, "appVer");
                u.os = (int) num(req, "os");
                u.osVer = str(req, "osVer");
                u.manufacturer = str(req, "tManuf");
                u.model = str(req, "tModel");
                return reply(name, SUCCESS);
            case "mobile/requestmyuserinfo":
                return reply(name, SUCCESS, userJson(u));
            case "mobile/updatemyuserinfo":
            case "toast/updatemyuserinfo":
                return updateMyUserInfo(name, req, u);
            case "mobile/withdrawuser":
                return withdrawUser(name, u);
            case "mobile/verifypassword":
                return reply(name, str(req, "password").equals(u.password) ? SUCCESS : NOT_CORRESPOND);
            case "mobile/requestnfcid": {
                User target = s.users.get(num(req, "userId"));
                return target == null ? reply(name, NOT_FOUND) : reply(name, SUCCESS, target.nfcId);
            }
            case "mobile/updateappconfig":
                s.appConfigs.put(u.userId, fields(req, "favDoorId", "useNoti", "useSmartNfc", "useFingerprint",
                        "useNotiBarWidget", "notiBarWidgetType", "notiBarWidgetBackColorType"));
                return reply(name, SUCCESS);
            case "mobile/requestappconfig": {
                Map<String, Object> config = s.appConfigs.get(u.userId);
                return config == null ? reply(name, NOT_FOUND) : reply(name, SUCCESS, config);
            }
            case "mobile/removeappconfig":
                return reply(name, s.appConfigs.remove(u.userId) != null ? SUCCESS : NOT_FOUND);
            default:
                break;
        }
        if (path.startsWith("bridge/")) {
            return bridgeApi(path, name, req, u);
        }
        return doorApi(path, name, req, u);
    }

    private Map<String, Object> fields(JsonObject req, String... keys) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (String k : keys) {
            m.put(k, num(req, k));
        }
        return m;
    }

    // ---- registration and sign-in ----

    private JsonObject accountExistence(String name, JsonObject req) {
        if (!client(req)) {
            return reply(name, PERMISSION);
        }
        User u = has(req, "emailAddr") && !str(req, "emailAddr").isEmpty()
                ? s.userByEmail(str(req, "emailAddr"))
                : s.userByPhone((int) num(req, "phoneLocNum"), str(req, "phoneNum"));
        return reply(name, u != null ? ALREADY_EXIST : NOT_FOUND);
    }

    private JsonObject sendCode(String name, JsonObject req, String key, String address, User existing, boolean mustExist) {
        if (!client(req)) {
            return reply(name, PERMISSION);
        }
        if (address.isEmpty() || address.endsWith(":")) {
            return reply(name, INVALID_PARAMETERS);
        }
        if (mustExist && existing == null) {
            return reply(name, NOT_FOUND);
        }
        String code = s.randomDigits(4);   // the app verifies a code once 4 digits are typed
        s.codes.put(key, code);
        s.sendMessage(address, code);
        return reply(name, SUCCESS);
    }

    private JsonObject verifyCode(String name, JsonObject req, String key) {
        if (!client(req)) {
            return reply(name, PERMISSION);
        }
        String code = s.codes.get(key);
        if (code == null) {
            return reply(name, NOT_FOUND);
        }
        if (!code.equals(str(req, "authCode"))) {
            return reply(name, NOT_CORRESPOND);
        }
        s.codes.remove(key);
        String signature = s.randomHex(16);
        s.signatures.put(signature, key);
        return reply(name, SUCCESS, signature);
    }

    private boolean signed(String signature, String key) {
        return key.equals(s.signatures.get(signature));
    }

    private JsonObject registerUser(String name, JsonObject req) {
        if (!client(req)) {
            return reply(name, PERMISSION);
        }
        String account = str(req, "account");
        int authType = (int) num(req, "authType");
        int phoneLocNum = (int) num(req, "phoneLocNum");
        String phoneNum = str(req, "phoneNum");
        if (account.isEmpty()) {
            return reply(name, INVALID_PARAMETERS);
        }
        if (s.userByEmail(account) != null || s.userByPhone(phoneLocNum, phoneNum) != null) {
            return reply(name, ALREADY_EXIST);
        }
        String subject = "";
        if (authType == GOOGLE) {
            JsonObject claims = jwtClaims(str(req, "extServiceAccessToken"));
            if (claims == null || str(claims, "sub").isEmpty()) {
                return reply(name, NOT_CORRESPOND);
            }
            subject = str(claims, "sub");
        } else if (!signed(str(req, "emailSignature"), "email:" + account.toLowerCase(Locale.US))) {
            return reply(name, NOT_CORRESPOND);
        }
        if (!phoneNum.isEmpty() && !signed(str(req, "phoneSignature"), "sms:" + phoneLocNum + ":" + phoneNum)) {
            return reply(name, NOT_CORRESPOND);
        }
        User u = s.newUser(account, str(req, "password"), str(req, "name"));
        u.authType = authType == GOOGLE ? GOOGLE : 1;
        u.googleSubject = subject;
        u.gender = (int) num(req, "gender");
        u.age = (int) num(req, "age");
        u.agreementMask = (int) num(req, "agreementMask");
        u.language = str(req, "languageCode");
        u.phoneLocNum = phoneLocNum;
        u.phoneNum = phoneNum;
        acceptInvitations(u);
        return reply(name, SUCCESS, String.valueOf(u.userId));
    }

    // invitations waiting for this e-mail or phone become permissions
    private void acceptInvitations(User u) {
        List<Invitation> taken = new ArrayList<>();
        for (Invitation i : s.invitations) {
            boolean mine = (!i.email.isEmpty() && i.email.equalsIgnoreCase(u.account))
                    || (!i.phoneNum.isEmpty() && i.phoneNum.equals(u.phoneNum) && i.phoneLocNum == u.phoneLocNum);
            if (mine && s.doors.containsKey(i.doorId) && s.permission(i.doorId, u.userId) == null) {
                Permission p = new Permission();
                p.doorId = i.doorId;
                p.userId = u.userId;
                p.userType = i.userType;
                p.periodFr = i.periodFr;
                p.periodTo = i.periodTo;
                p.accessWeek = i.accessWeek;
                p.allowedTime = i.allowedTime;
                s.permissions.add(p);
                taken.add(i);
            }
        }
        s.invitations.removeAll(taken);
    }

    private JsonObject requestAccessToken(String name, JsonObject req) {
        if (!client(req)) {
            return reply(name, PERMISSION);
        }
        User u = has(req, "phoneLocNum") ? s.userByPhone((int) num(req, "phoneLocNum"), str(req, "account"))
                : s.userByEmail(str(req, "account"));
        if (u == null) {
            return reply(name, NOT_FOUND);
        }
        if (u.authType == GOOGLE) {
            JsonObject o = reply(name, AUTH_TYPE);
            o.addProperty("data2", u.authType);
            return o;
        }
        if (!u.password.equals(str(req, "password"))) {
            return reply(name, NOT_CORRESPOND);
        }
        u.deviceToken = str(req, "deviceToken");
        u.appType = (int) num(req, "appType");
        u.appVer = str(req, "appVer");
        JsonObject o = reply(name, SUCCESS);
        o.add("data1", tokensJson(s.newSession(u.userId)));
        o.addProperty("data2", u.authType);
        return o;
    }

    private JsonObject refreshAccessToken(String name, JsonObject req) {
        if (!client(req)) {
            return reply(name, PERMISSION);
        }
        Session session = s.sessions.get(str(req, "userToken"));
        if (session == null || session.refreshToken.isEmpty() || !session.refreshToken.equals(str(req, "refreshToken"))) {
            return reply(name, NOT_CORRESPOND);
        }
        s.renew(session);
        return reply(name, SUCCESS, tokensJson(session));
    }

    private JsonObject requestUserToken(String name, JsonObject req) {
        if (!client(req)) {
            return reply(name, PERMISSION);
        }
        JsonObject claims = jwtClaims(str(req, "token"));
        if (claims == null) {
            return reply(name, NOT_CORRESPOND);
        }
        User u = null;
        for (User x : s.users.values()) {
            if (x.authType == GOOGLE && x.googleSubject.equals(str(claims, "sub"))) {
                u = x;
            }
        }
        if (u == null) {
            User byEmail = s.userByEmail(str(claims, "email"));
            if (byEmail != null) {
                JsonObject o = reply(name, AUTH_TYPE);
                o.addProperty("data2", byEmail.authType);
                return o;
            }
            return reply(name, NOT_FOUND);
        }
        Session session = s.newSession(u.userId);
        JsonObject o = reply(name, SUCCESS);
        o.addProperty("data1", session.userToken);
        o.addProperty("data2", u.authType);
        return o;
    }

    private JsonObject resetPassword(String name, JsonObject req) {
        if (!client(req)) {
            return reply(name, PERMISSION);
        }
        User u = s.userByEmail(str(req, "account"));
        if (u == null || (!str(req, "phoneNum").isEmpty() && !str(req, "phoneNum").equals(u.phoneNum))) {
            return reply(name, NOT_FOUND);
        }
        u.password = s.randomHex(4);
        s.sendMessage(u.account, u.password);
        return reply(name, SUCCESS);
    }

    private JsonObject changePassword(String name, JsonObject req) {
        if (!client(req)) {
            return reply(name, PERMISSION);
        }
        String email = str(req, "emailAddr");
        int phoneLocNum = (int) num(req, "phoneLocNum");
        String phoneNum = str(req, "phoneNum");
        User u = !email.isEmpty() ? s.userByEmail(email) : s.userByPhone(phoneLocNum, phoneNum);
        if (u == null) {
            return reply(name, NOT_FOUND);
        }
        String key = !email.isEmpty() ? "email:" + email.toLowerCase(Locale.US) : "sms:" + phoneLocNum + ":" + phoneNum;
        if (!signed(str(req, "serverSign"), key) || str(req, "newPassword").isEmpty()) {
            return reply(name, NOT_CORRESPOND);
        }
        s.signatures.remove(str(req, "serverSign"));
        u.password = str(req, "newPassword");
        return reply(name, SUCCESS);
    }

    // ---- user and app ----

    private JsonObject versionCheck(String name, JsonObject req) {
        Version v = s.versions.get(num(req, "os") + ":" + num(req, "appType"));
        if (v == null) {
            v = s.versions.get("*");
        }
        JsonObject o = new JsonObject();
        o.addProperty("os", num(req, "os"));
        o.addProperty("lastVersion", v.lastVersion);
        o.addProperty("minVersion", v.minVersion);
        o.addProperty("serverCheck", v.serverCheck);
        o.addProperty("serverCheckPeriodFrom", date(0));
        o.addProperty("serverCheckPeriodTo", date(0));
        return reply(name, SUCCESS, o);
    }

    // svrTime: the six bytes the lock takes as date and time (year % 100, month, day, hour, min, sec)
    private JsonObject serverEnv(String name) {
        Calendar c = Calendar.getInstance();
        byte[] t = {(byte) (c.get(Calendar.YEAR) % 100), (byte) (c.get(Calendar.MONTH) + 1), (byte) c.get(Calendar.DAY_OF_MONTH),
                (byte) c.get(Calendar.HOUR_OF_DAY), (byte) c.get(Calendar.MINUTE), (byte) c.get(Calendar.SECOND)};
        JsonObject o = new JsonObject();
        o.addProperty("serverTime", date(c.getTimeInMillis()));
        o.addProperty("svrTime", Base64.getEncoder().encodeToString(t));
        return reply(name, SUCCESS, o);
    }

    private JsonObject updateMyUserInfo(String name, JsonObject req, User u) {
        if (has(req, "phoneNum") && !str(req, "phoneNum").equals(u.phoneNum)) {
            int loc = has(req, "phoneLocNum") ? (int) num(req, "phoneLocNum") : u.phoneLocNum;
            if (!signed(str(req, "phoneSignature"), "sms:" + loc + ":" + str(req, "phoneNum"))) {
                return reply(name, NOT_CORRESPOND);
            }
            u.phoneLocNum = loc;
            u.phoneNum = str(req, "phoneNum");
        }
        if (has(req, "password")) {
            u.password = str(req, "password");
        }
        if (has(req, "name")) {
            u.name = str(req, "name");
        }
        if (has(req, "gender")) {
            u.gender = (int) num(req, "gender");
        }
        if (has(req, "age")) {
            u.age = (int) num(req, "age");
        }
        if (has(req, "agreementMask")) {
            u.agreementMask = (int) num(req, "agreementMask");
        }
        if (has(req, "languageCode")) {
            u.language = str(req, "languageCode");
        }
        if (has(req, "profileUrl")) {
            u.profileUrl = str(req, "profileUrl");
        }
        return reply(name, SUCCESS);
    }

    private JsonObject withdrawUser(String name, User u) {
        for (Permission p : new ArrayList<>(s.permissions)) {
            if (p.userId == u.userId && p.userType == 0 && s.adminCount(p.doorId) == 1
                    && s.permissionsOfDoor(p.doorId).size() > 1) {
                return reply(name, LAST_ADMIN);
            }
        }
        for (Permission p : new ArrayList<>(s.permissions)) {
            if (p.userId == u.userId) {
                s.permissions.remove(p);
                if (s.permissionsOfDoor(p.doorId).isEmpty()) {
                    s.removeDoor(p.doorId);
                }
            }
        }
        s.sessions.values().removeIf(x -> x.userId == u.userId);
        s.appConfigs.remove(u.userId);
        s.doorConfigs.keySet().removeIf(k -> k.startsWith(u.userId + ":"));
        s.bridges.values().removeIf(b -> b.ownerId == u.userId);
        s.users.remove(u.userId);
        return reply(name, SUCCESS);
    }

    // ---- doors, permissions, keys, logs ----

    private JsonObject doorApi(String path, String name, JsonObject req, User u) {
        switch (path) {
            case "mobile/requestdoorlockinfo": {
                Lock found = null;
                for (Lock l : s.locks.values()) {
                    if ((num(req, "doorLockId") != 0 && l.doorLockId == num(req, "doorLockId"))
                            || (!str(req, "serialNum").isEmpty() && l.serialNum.equalsIgnoreCase(str(req, "serialNum")))) {
                        found = l;
                    }
                }
                return found == null ? reply(name, NOT_FOUND) : reply(name, SUCCESS, lockJson(found));
            }
            case "mobile/registerdoor": {
                Lock l = s.locks.get(num(req, "doorLockId"));
                if (l == null) {
                    return reply(name, NOT_FOUND);
                }
                if (l.instDoorId != 0) {
                    return reply(name, ALREADY_EXIST);
                }
                long doorId = s.addDoor(u.userId, l.doorLockId, str(req, "name"));
                Door d = s.doors.get(doorId);
                d.locLat = has(req, "locLat") ? str(req, "locLat") : "0";
                d.locLong = has(req, "locLong") ? str(req, "locLong") : "0";
                return reply(name, SUCCESS, doorId);
            }
            case "mobile/requestdoorpermissions": {
                JsonArray list = new JsonArray();
                for (Permission p : s.permissions) {
                    if (p.userId == u.userId) {
                        list.add(permissionJson(p));
                    }
                }
                return reply(name, SUCCESS, list);
            }
            case "mobile/requestuseraddition": {
                JsonArray list = new JsonArray();
                for (Invitation i : s.invitations) {
                    Permission p = s.permission(i.doorId, u.userId);
                    if (p != null && p.userType == 0) {
                        list.add(invitationJson(i));
                    }
                }
                return reply(name, SUCCESS, list);
            }
            case "mobile/requestappconfigfordoorlist": {
                JsonArray list = new JsonArray();
                for (Map.Entry<String, Map<String, Object>> e : s.doorConfigs.entrySet()) {
                    if (e.getKey().startsWith(u.userId + ":")) {
                        list.add(gson.toJsonTree(e.getValue()));
                    }
                }
                return reply(name, SUCCESS, list);
            }
            case "mobile/updatetmpdoorkey":
            case "mobile/removetmpdoorkey": {
                TmpKey k = s.tmpKeys.get(num(req, "tmpDoorKeyId"));
                if (k == null) {
                    return reply(name, NOT_FOUND);
                }
                Permission p = s.permission(k.doorId, u.userId);
                if (p == null || p.userType != 0) {
                    return reply(name, NOT_ADMIN);
                }
                if (path.endsWith("removetmpdoorkey")) {
                    s.tmpKeys.remove(k.tmpDoorKeyId);
                } else {
                    k.name = str(req, "tmpDoorKeyName");
                    k.periodFr = str(req, "periodFr");
                    k.periodTo = str(req, "periodTo");
                }
                return reply(name, SUCCESS);
            }
            default:
                break;
        }
        long doorId = num(req, "doorId");
        Door door = s.doors.get(doorId);
        if (door == null) {
            return reply(name, NOT_FOUND);
        }
        Permission mine = s.permission(doorId, u.userId);
        if (mine == null || mine.permStop != 0) {
            return reply(name, PERMISSION);
        }
        boolean admin = mine.userType == 0;
        switch (path) {
            case "mobile/requestdoorinfo":
                return reply(name, SUCCESS, doorJson(door));
            case "mobile/updatedoorinfo":
                if (!admin) {
                    return reply(name, NOT_ADMIN);
                }
                door.name = str(req, "name");
                door.locLat = has(req, "locLat") ? str(req, "locLat") : door.locLat;
                door.locLong = has(req, "locLong") ? str(req, "locLong") : door.locLong;
                door.updateDate = System.currentTimeMillis();
                return reply(name, SUCCESS);
            case "mobile/removedoor":
                if (!admin) {
                    return reply(name, NOT_ADMIN);
                }
                s.removeDoor(doorId);
                return reply(name, SUCCESS);
            case "mobile/requestdoorpermissionsfordoor": {
                JsonArray list = new JsonArray();
                for (Permission p : s.permissionsOfDoor(doorId)) {
                    list.add(permissionJson(p));
                }
                return reply(name, SUCCESS, list);
            }
            case "mobile/updatedoorpermission":
                return updateDoorPermission(name, req, u, door, admin);
            case "mobile/removepermissionfromdoor": {
                Permission target = s.permission(doorId, num(req, "userIdToRemove"));
                if (target == null) {
                    return reply(name, NOT_FOUND);
                }
                if (target != mine && !admin) {
                    return reply(name, NOT_ADMIN);
                }
                if (target.userType == 0 && s.adminCount(doorId) == 1 && s.permissionsOfDoor(doorId).size() > 1) {
                    return reply(name, LAST_ADMIN);
                }
                s.permissions.remove(target);
                if (s.permissionsOfDoor(doorId).isEmpty()) {
                    s.removeDoor(doorId);
                }
                return reply(name, SUCCESS);
            }
            case "mobile/adduser":
            case "toast/adduser":
                return addUser(name, req, u, door, admin);
            case "mobile/removeuseraddition":
            case "toast/removeuseraddition": {
                if (!admin) {
                    return reply(name, NOT_ADMIN);
                }
                boolean removed = s.invitations.removeIf(i -> i.doorId == doorId && (path.startsWith("toast/")
                        ? i.email.equalsIgnoreCase(str(req, "email"))
                        : i.phoneNum.equals(str(req, "phoneNum")) && i.phoneLocNum == num(req, "phoneLocNum")));
                return reply(name, removed ? SUCCESS : NOT_FOUND);
            }
            case "mobile/registertmpdoorkey": {
                if (!admin) {
                    return reply(name, NOT_ADMIN);
                }
                TmpKey k = new TmpKey();
                k.tmpDoorKeyId = s.newId();
                k.doorId = doorId;
                k.name = str(req, "tmpDoorKeyName");
                k.periodFr = str(req, "periodFr");
                k.periodTo = str(req, "periodTo");
                k.authCode = s.randomDigits(8);
                s.tmpKeys.put(k.tmpDoorKeyId, k);
                return reply(name, SUCCESS, tmpKeyJson(k));
            }
            case "mobile/requesttmpdoorkeylist": {
                JsonArray list = new JsonArray();
                for (TmpKey k : s.tmpKeys.values()) {
                    if (k.doorId == doorId) {
                        list.add(tmpKeyJson(k));
                    }
                }
                return reply(name, SUCCESS, list);
            }
            case "mobile/putdooractivitylog":
                addLog(door, u.userId, str(req, "userName").isEmpty() ? u.name : str(req, "userName"), req);
                return reply(name, SUCCESS);
            case "mobile/requestdooractivitylog":
                return activityLog(name, req, doorId);
            case "mobile/registerotpkey":
                return reply(name, SUCCESS, otpKeyJson(doorId, true));
            case "mobile/requestotp":
                return reply(name, SUCCESS, otp(doorId));
            case "mobile/updateappconfigfordoor": {
                Map<String, Object> config = fields(req, "doorId", "useSmartOpen", "smartOpenRange", "smartOpenDuration",
                        "smartOpenSensitivity", "smartOpenNotify", "useMagicTouch", "magicTouchRange", "magicTouchDuration",
                        "magicTouchSensitivity", "magicTouchNotify");
                s.doorConfigs.put(u.userId + ":" + doorId, config);
                return reply(name, SUCCESS);
            }
            case "mobile/requestappconfigfordoor": {
                Map<String, Object> config = s.doorConfigs.get(u.userId + ":" + doorId);
                return config == null ? reply(name, NOT_FOUND) : reply(name, SUCCESS, config);
            }
            case "mobile/removeappconfigfordoor": {
                Map<String, Object> config = s.doorConfigs.remove(u.userId + ":" + doorId);
                return config == null ? reply(name, NOT_FOUND) : reply(name, SUCCESS, config);
            }
            case "mobile/requestlinkbridgetodoor": {
                Bridge b = s.bridges.get(num(req, "bridgeUid"));
                if (b == null) {
                    return reply(name, NOT_FOUND);
                }
                if (!admin || b.ownerId != u.userId) {
                    return reply(name, PERMISSION);
                }
                door.bridgeUid = b.uid;
                return reply(name, SUCCESS);
            }
            case "mobile/requestunlinkbridgefromdoor":
                if (!admin) {
                    return reply(name, NOT_ADMIN);
                }
                door.bridgeUid = 0;
                return reply(name, SUCCESS);
            default:
                return byBridge(path, name, req, u, door);
        }
    }

    private JsonObject updateDoorPermission(String name, JsonObject req, User u, Door door, boolean admin) {
        Permission target = s.permission(door.doorId, num(req, "targetUserId"));
        if (target == null) {
            return reply(name, NOT_FOUND);
        }
        boolean self = target.userId == u.userId;
        boolean onlyOwnLogConfig = self && !has(req, "userType") && !has(req, "periodFr") && !has(req, "userActivation");
        if (!admin && !onlyOwnLogConfig) {
            return reply(name, NOT_ADMIN);
        }
        if (has(req, "userType") && target.userType == 0 && num(req, "userType") != 0 && s.adminCount(door.doorId) == 1) {
            return reply(name, LAST_ADMIN);
        }
        if (has(req, "userType")) {
            target.userType = (int) num(req, "userType");
        }
        if (has(req, "permOption")) {
            target.permOption = (int) num(req, "permOption");
        }
        if (has(req, "accessWeek")) {
            target.accessWeek = str(req, "accessWeek");
        }
        if (has(req, "periodFr")) {
            target.periodFr = str(req, "periodFr");
        }
        if (has(req, "periodTo")) {
            target.periodTo = str(req, "periodTo");
        }
        if (has(req, "allowedTime")) {
            target.allowedTime = (int) num(req, "allowedTime");
        }
        if (has(req, "userActivation")) {
            target.permStop = num(req, "userActivation") == 1 ? 0 : 1;
        }
        if (has(req, "doorActLogConfig")) {
            target.doorActLogConfig = (int) num(req, "doorActLogConfig");
        }
        return reply(name, SUCCESS);
    }

    private JsonObject addUser(String name, JsonObject req, User u, Door door, boolean admin) {
        if (!admin) {
            return reply(name, NOT_ADMIN);
        }
        boolean byEmail = has(req, "email");
        User invited = byEmail ? s.userByEmail(str(req, "email")) : s.userByPhone((int) num(req, "phoneLocNum"), str(req, "phoneNum"));
        if (invited != null) {
            if (s.permission(door.doorId, invited.userId) != null) {
                return reply(name, ALREADY_EXIST);
            }
            Permission p = new Permission();
            p.doorId = door.doorId;
            p.userId = invited.userId;
            p.userType = (int) num(req, "userType");
            p.periodFr = str(req, "periodFr");
            p.periodTo = str(req, "periodTo");
            p.accessWeek = str(req, "accessWeek");
            p.allowedTime = (int) num(req, "allowedTime");
            s.permissions.add(p);
            return reply(name, SUCCESS);
        }
        for (Invitation i : s.invitations) {
            if (i.doorId == door.doorId && (byEmail ? i.email.equalsIgnoreCase(str(req, "email"))
                    : i.phoneNum.equals(str(req, "phoneNum")) && i.phoneLocNum == num(req, "phoneLocNum"))) {
                return reply(name, ALREADY_EXIST);
            }
        }
        Invitation i = new Invitation();
        i.seq = s.newId();
        i.doorId = door.doorId;
        i.userType = (int) num(req, "userType");
        i.email = str(req, "email");
        i.phoneLocNum = (int) num(req, "phoneLocNum");
        i.phoneNum = str(req, "phoneNum");
        i.periodFr = str(req, "periodFr");
        i.periodTo = str(req, "periodTo");
        i.accessWeek = str(req, "accessWeek");
        i.allowedTime = (int) num(req, "allowedTime");
        i.regDate = System.currentTimeMillis();
        i.userIdWhoAdd = u.userId;
        s.invitations.add(i);
        return reply(name, SUCCESS);
    }

    private void addLog(Door door, long userId, String userName, JsonObject req) {
        LogEntry e = new LogEntry();
        e.seq = s.newId();
        e.userId = userId;
        e.doorId = door.doorId;
        e.action = (int) num(req, "action");
        e.btMac = str(req, "btMac");
        long actTime = parseDate(str(req, "actTime"));
        e.actTime = actTime >= 0 ? actTime : System.currentTimeMillis();
        e.userName = userName;
        e.doorName = str(req, "doorName").isEmpty() ? door.name : str(req, "doorName");
        s.logs.add(e);
        if (e.actTime >= door.lastActionTime) {
            door.lastAction = e.action;
            door.lastActionTime = e.actTime;
        }
    }

    // newest first, within [startTime, endTime], below seqNumTo when given, at most queryCount
    private JsonObject activityLog(String name, JsonObject req, long doorId) {
        long from = has(req, "startTime") ? parseDate(str(req, "startTime")) : Long.MIN_VALUE;
        long to = has(req, "endTime") ? parseDate(str(req, "endTime")) : Long.MAX_VALUE;
        long seqTo = has(req, "seqNumTo") && num(req, "seqNumTo") > 0 ? num(req, "seqNumTo") : Long.MAX_VALUE;
        long count = num(req, "queryCount") > 0 ? num(req, "queryCount") : Long.MAX_VALUE;
        JsonArray list = new JsonArray();
        for (int i = s.logs.size() - 1; i >= 0 && list.size() < count; i--) {
            LogEntry e = s.logs.get(i);
            if (e.doorId == doorId && e.actTime >= from && e.actTime <= to && e.seq < seqTo) {
                list.add(logJson(e));
            }
        }
        return reply(name, SUCCESS, list);
    }

    private JsonObject otpKeyJson(long doorId, boolean renew) {
        String[] key = s.otpKeys.get(doorId);
        if (key == null || renew) {
            key = new String[]{s.randomHex(20), date(System.currentTimeMillis())};
            s.otpKeys.put(doorId, key);
        }
        JsonObject o = new JsonObject();
        o.addProperty("otpKey", key[0]);
        o.addProperty("otpKeyTime", key[1]);
        return o;
    }

    // a time-based one-time password (HMAC-SHA1 over 30 s steps since the key's time, 6 digits)
    private String otp(long doorId) {
        otpKeyJson(doorId, false);
        String[] key = s.otpKeys.get(doorId);
        try {
            long step = (System.currentTimeMillis() - parseDate(key[1])) / 30000;
            Mac mac = Mac.getInstance("HmacSHA1");
            mac.init(new SecretKeySpec(key[0].getBytes(StandardCharsets.US_ASCII), "HmacSHA1"));
            byte[] h = mac.doFinal(java.nio.ByteBuffer.allocate(8).putLong(step).array());
            int off = h[h.length - 1] & 0xf;
            int bin = ((h[off] & 0x7f) << 24) | ((h[off + 1] & 0xff) << 16) | ((h[off + 2] & 0xff) << 8) | (h[off + 3] & 0xff);
            return String.format(Locale.US, "%06d", bin % 1000000);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    // ---- temporary keys without a login ----

    private JsonObject tmpKeyByAuthCode(String name, JsonObject req) {
        if (!client(req)) {
            return reply(name, PERMISSION);
        }
        for (TmpKey k : s.tmpKeys.values()) {
            if (k.authCode.equals(str(req, "authCode"))) {
                long to = parseDate(k.periodTo);
                if (to >= 0 && to < System.currentTimeMillis()) {
                    return reply(name, EXPIRED, tmpKeyJson(k));
                }
                return reply(name, SUCCESS, tmpKeyJson(k));
            }
        }
        return reply(name, NOT_FOUND);
    }

    private JsonObject putLogForTmpKey(String name, JsonObject req) {
        if (!client(req)) {
            return reply(name, PERMISSION);
        }
        for (TmpKey k : s.tmpKeys.values()) {
            if (k.doorId == num(req, "doorId") && k.name.equals(str(req, "tmpDoorKeyName"))) {
                addLog(s.doors.get(k.doorId), 0, k.name, req);
                return reply(name, SUCCESS, tmpKeyJson(k));
            }
        }
        return reply(name, NOT_FOUND);
    }

    // ---- bridges ----

    private BridgeCommand command(Bridge b, long doorId, long userId, String type, JsonObject req, String... params) {
        BridgeCommand c = new BridgeCommand();
        c.cmdUid = s.newId();
        c.bridgeUid = b.uid;
        c.doorId = doorId;
        c.userId = userId;
        c.type = type;
        for (String p : params) {
            c.params.put(p, req.get(p) == null ? null : req.get(p).getAsString());
        }
        s.commands.put(c.cmdUid, c);
        return c;
    }

    // the ...ByBridge requests: a command for the door's bridge, answered with its uid
    private JsonObject byBridge(String path, String name, JsonObject req, User u, Door door) {
        Bridge b = s.bridges.get(door.bridgeUid);
        if (b == null) {
            return reply(name, NOT_FOUND);
        }
        String type = name.replaceFirst("^[Rr]equest", "").replace("ByBridge", "");
        switch (path) {
            case "mobile/requestdoorstatusbybridge":
            case "mobile/requestdoorclosebybridge":
            case "mobile/requestbankstatusbybridge":
            case "mobile/requestsetotptimebybridge":
                return reply(name, SUCCESS, command(b, door.doorId, u.userId, type, req).cmdUid);
            case "mobile/requestdooropenbybridge":
                return reply(name, SUCCESS, command(b, door.doorId, u.userId, type, req, "openDuration").cmdUid);
            case "mobile/requestsetpasscodebybridge":
                return reply(name, SUCCESS, command(b, door.doorId, u.userId, type, req, "userNo", "passcode").cmdUid);
            case "mobile/requestsetpasscodeoldbybridge":
                return reply(name, SUCCESS, command(b, door.doorId, u.userId, type, req, "passcode").cmdUid);
            case "mobile/requestsetcardnobybridge":
                return reply(name, SUCCESS, command(b, door.doorId, u.userId, type, req, "userNo", "cardNo").cmdUid);
            case "mobile/requestremovecardnobybridge":
            case "mobile/requestremovepasscodebybridge":
            case "mobile/requestgetpasscodebybridge":
                return reply(name, SUCCESS, command(b, door.doorId, u.userId, type, req, "userNo").cmdUid);
            case "mobile/requestset1timepasscodebybridge":
                return reply(name, SUCCESS, command(b, door.doorId, u.userId, type, req, "passcode1Time").cmdUid);
            default:
                return null;
        }
    }

    private JsonObject bridgeApi(String path, String name, JsonObject req, User u) {
        switch (path) {
            case "bridge/registerbridge":
            case "bridge/registerswbridge": {
                String serialNo = str(req, "serialNo");
                if (serialNo.isEmpty()) {
                    return reply(name, INVALID_PARAMETERS);
                }
                Bridge b = s.bridgeBySerial(serialNo);
                if (b != null && b.ownerId != u.userId) {
                    return reply(name, ALREADY_EXIST);
                }
                if (b == null) {
                    b = new Bridge();
                    b.uid = s.newId();
                    b.serialNo = serialNo;
                    b.ownerId = u.userId;
                    s.bridges.put(b.uid, b);
                }
                b.name = str(req, "name");
                b.software = path.endsWith("registerswbridge");
                b.pushToken = str(req, "pushToken");
                return reply(name, SUCCESS, bridgeJson(b));
            }
            case "bridge/requestbridgelist": {
                JsonArray list = new JsonArray();
                for (Bridge b : s.bridges.values()) {
                    if (b.ownerId == u.userId) {
                        list.add(bridgeJson(b));
                    }
                }
                return reply(name, SUCCESS, list);
            }
            case "bridge/requestbridgeexistance": {
                Bridge b = s.bridgeBySerial(str(req, "serialNo"));
                return b == null ? reply(name, NOT_FOUND) : reply(name, SUCCESS, b.name);
            }
            case "bridge/requestbridgeresult": {
                BridgeCommand c = s.commands.get(num(req, "cmdUid"));
                if (c == null || c.userId != u.userId) {
                    return reply(name, NOT_FOUND);
                }
                return c.done ? reply(name, SUCCESS, c.result) : reply(name, NOT_FOUND);
            }
            case "bridge/requestconnectdoor":
            case "bridge/requestdisconnectdoor": {
                Door door = s.doors.get(num(req, "doorId"));
                if (door == null || s.bridges.get(door.bridgeUid) == null) {
                    return reply(name, NOT_FOUND);
                }
                if (s.permission(door.doorId, u.userId) == null) {
                    return reply(name, PERMISSION);
                }
                command(s.bridges.get(door.bridgeUid), door.doorId, u.userId, name.replaceFirst("^Request", ""), req);
                return reply(name, SUCCESS);
            }
            default:
                break;
        }
        Bridge b = s.bridges.get(has(req, "bridgeId") ? num(req, "bridgeId") : num(req, "bridgeUid"));
        if (b == null) {
            return reply(name, NOT_FOUND);
        }
        if (b.ownerId != u.userId) {
            return reply(name, PERMISSION);
        }
        switch (path) {
            case "bridge/removebridge":
                for (Door d : s.doors.values()) {
                    if (d.bridgeUid == b.uid) {
                        d.bridgeUid = 0;
                    }
                }
                s.bridges.remove(b.uid);
                return reply(name, SUCCESS);
            case "bridge/updatebridge":
                b.name = str(req, "name");
                return reply(name, SUCCESS, b.name);
            case "bridge/requestbridgeinfo":
            case "bridge/requestdeviceota":
            case "bridge/requestbridgereset":
                return reply(name, SUCCESS, command(b, 0, u.userId, name.replaceFirst("^Request", ""), req).cmdUid);
            case "bridge/requestnewbridgefirmwarever":
                return reply(name, SUCCESS, s.firmwareVersion);
            case "bridge/requestdoorstatus": {
                JsonObject o = new JsonObject();
                Door linked = null;
                for (Door d : s.doors.values()) {
                    if (d.bridgeUid == b.uid) {
                        linked = d;
                    }
                }
                o.addProperty("bridgeId", b.uid);
                o.addProperty("doorId", linked != null ? linked.doorId : 0);
                o.addProperty("doorLockId", linked != null ? linked.doorLockId : 0);
                o.addProperty("connected", System.currentTimeMillis() - b.lastSeen < 60000);
                o.addProperty("uTime", b.lastSeen);
                o.addProperty("sensorStatus", b.sensorStatus);
                o.addProperty("lockStatus", b.lockStatus);
                o.addProperty("battStatus", b.battStatus);
                return reply(name, SUCCESS, o);
            }
            default:
                return null;
        }
    }

    private JsonObject updateSwBridgePushToken(String name, JsonObject req) {
        Bridge b = s.bridgeBySerial(str(req, "serialNo"));
        if (b == null) {
            return reply(name, NOT_FOUND);
        }
        if (!b.pushToken.equals(str(req, "oldPushToken"))) {
            return reply(name, NOT_CORRESPOND);
        }
        b.pushToken = str(req, "newPushToken");
        return reply(name, SUCCESS);
    }

    // ---- outside API 2.0 ----

    /** Image uploads: raw bytes for the user's profile or a door's background; empty resets it. */
    JsonObject uploadImage(String path, Map<String, String> query, byte[] body) {
        String name = "UpdateProfileImage";
        synchronized (s) {
            JsonObject req = new JsonObject();
            req.addProperty("userToken", query.getOrDefault("userToken", ""));
            req.addProperty("accessToken", query.getOrDefault("accessToken", ""));
            User u = user(req);
            if (u == null) {
                return reply(name, PERMISSION);
            }
            long imageId = s.newId();
            String url = body.length == 0 ? "" : baseUrl + "images/" + imageId;
            if (body.length > 0) {
                s.images.put(imageId, body);
            }
            if (path.equalsIgnoreCase("Mobile/UpdateDoorImage")) {
                Door d = s.doors.get(Long.parseLong(query.getOrDefault("doorId", "0")));
                if (d == null || s.permission(d.doorId, u.userId) == null) {
                    return reply(name, PERMISSION);
                }
                d.bgUrl = url;
            } else {
                if (Long.parseLong(query.getOrDefault("userId", "0")) != u.userId) {
                    return reply(name, PERMISSION);
                }
                u.profileUrl = url;
            }
            return reply(name, SUCCESS, url);
        }
    }

    byte[] image(long imageId) {
        synchronized (s) {
            return s.images.get(imageId);
        }
    }

    /**
     * Lock pairing, step 1: a session token (16 random bytes), its time stamp and the app random
     * (16 random bytes) the lock's start frame is built with; all Base64.
     */
    JsonObject lockToken(JsonObject req) {
        synchronized (s) {
            byte[] token = new byte[16];
            byte[] appRandom = new byte[16];
            s.random.nextBytes(token);
            s.random.nextBytes(appRandom);
            String t = Base64.getEncoder().encodeToString(token);
            long timestamp = System.currentTimeMillis();
            s.lockSessions.put(t, new long[]{timestamp, num(req, "version")});
            s.lockRandoms.put(t, appRandom);
            JsonObject o = new JsonObject();
            o.addProperty("token", t);
            o.addProperty("timestamp", timestamp);
            o.addProperty("appRandom", Base64.getEncoder().encodeToString(appRandom));
            return reply("RequestToken", SUCCESS, o);
        }
    }

    /**
     * Lock pairing, step 2: for a known token and time stamp, keyN = the first 16 bytes of
     * SHA-256(N || token || appRandom || the lock's reply), N = 1, 2, 3; all Base64. The session
     * is used up.
     */
    JsonObject lockKeys(JsonObject req) {
        synchronized (s) {
            String t = str(req, "token");
            long[] session = s.lockSessions.remove(t);
            byte[] appRandom = s.lockRandoms.remove(t);
            if (session == null || session[0] != num(req, "timestamp")) {
                return reply("RequestKeys", NOT_CORRESPOND);
            }
            byte[] lockReply = Base64.getMimeDecoder().decode(str(req, "data"));
            JsonObject o = new JsonObject();
            try {
                for (int n = 1; n <= 3; n++) {
                    MessageDigest md = MessageDigest.getInstance("SHA-256");
                    md.update((byte) n);
                    md.update(Base64.getDecoder().decode(t));
                    md.update(appRandom);
                    md.update(lockReply);
                    byte[] key = new byte[16];
                    System.arraycopy(md.digest(), 0, key, 0, 16);
                    o.addProperty("key" + n, Base64.getEncoder().encodeToString(key));
                }
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
            return reply("RequestKeys", SUCCESS, o);
        }
    }

    /** The upgrade client's counter: needs an API key; answers {"msg"} with the new count. */
    JsonObject callCount(String apiKey, JsonObject req) {
        synchronized (s) {
            if (apiKey == null || apiKey.isEmpty()) {
                return null;
            }
            String callName = str(req, "callName");
            int count = s.callCounts.merge(callName, 1, Integer::sum);
            JsonObject o = new JsonObject();
            o.addProperty("msg", callName + " " + count);
            return o;
        }
    }
}
