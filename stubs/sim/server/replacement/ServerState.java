/*
 * Stand-in for the state of the product's server API 2.0 (users, tokens, locks, doors, ...),
 * kept in memory by the replacement server. Its public methods are also the seeding API that
 * tests and the other simulators use (add a lock to the catalogue, add users and doors, talk to
 * a bridge's pending commands).
 */
package server.replacement;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class ServerState {

    public static class User {
        public long userId;
        public String account = "";      // e-mail, or the phone number for phone accounts
        public String password = "";
        public int authType = 1;         // AuthType: 1 EvsaTo, 10 Google
        public String googleSubject = "";
        public String name = "";
        public int gender;
        public int age;
        public int agreementMask;
        public String language = "";
        public String profileUrl = "";
        public int phoneLocNum;
        public String phoneNum = "";
        public int accountStop;
        public String nfcId = "";
        public String deviceToken = "";
        public int appType;
        public String appVer = "";
        public int os;
        public String osVer = "";
        public String manufacturer = "";
        public String model = "";
    }

    public static class Session {
        public long userId;
        public String userToken;
        public String accessToken = "";
        public String refreshToken = "";
        public long expiresAt;
    }

    public static class Lock {
        public long doorLockId;
        public String serialNum;
        public String bleMac;
        public long eKey;
        public String cKey = "";
        public String vendor = "";
        public String model = "";
        public String picUrl = "";
        public int moduleDesc;
        public long instDoorId;
    }

    public static class Door {
        public long doorId;
        public String name = "";
        public long doorLockId;
        public String locLat = "0";
        public String locLong = "0";
        public int lastAction;
        public long lastActionTime;
        public String bgUrl = "";
        public long bridgeUid;
        public long updateDate;
    }

    public static class Permission {
        public long doorId;
        public long userId;
        public int userType;             // 0 admin, 1 member, 2 guest, 3 temporary
        public int permStop;
        public int permOption;
        public int doorActLogConfig;
        public int allowedTime;
        public String periodFr = "";
        public String periodTo = "";
        public String accessWeek = "";
    }

    public static class Invitation {
        public long seq;
        public long doorId;
        public int userType;
        public int phoneLocNum;
        public String phoneNum = "";
        public String email = "";
        public String periodFr = "";
        public String periodTo = "";
        public String accessWeek = "";
        public int allowedTime;
        public long regDate;
        public long userIdWhoAdd;
    }

    public static class TmpKey {
        public long tmpDoorKeyId;
        public String name = "";
        public String authCode;
        public long doorId;
        public String periodFr = "";
        public String periodTo = "";
    }

    public static class LogEntry {
        public long seq;
        public long userId;
        public long doorId;
        public int action;
        public String btMac = "";
        public long actTime;
        public String userName = "";
        public String doorName = "";
    }

    public static class Bridge {
        public long uid;
        public String serialNo;
        public String name = "";
        public long ownerId;
        public String pushToken = "";
        public boolean software;
        public long lastSeen;
        public int sensorStatus;
        public int lockStatus;
        public int battStatus;
    }

    /** A command for a bridge: pending until the bridge reports its result (a push-message JSON). */
    public static class BridgeCommand {
        public long cmdUid;
        public long bridgeUid;
        public long doorId;
        public long userId;
        public String type;
        public Map<String, Object> params = new LinkedHashMap<>();
        public boolean done;
        public String result;
    }

    public static class Version {
        public String lastVersion;
        public String minVersion;
        public boolean serverCheck;
    }

    final SecureRandom random = new SecureRandom();
    long nextId = 1;
    int accessTokenLifetime = 3600;
    String firmwareVersion = "1.0.0";

    final Map<Long, User> users = new LinkedHashMap<>();
    final Map<String, Session> sessions = new HashMap<>();            // by userToken
    final Map<String, String> codes = new HashMap<>();                // "email:a@b" / "sms:82:010.." -> code
    final Map<String, String> signatures = new HashMap<>();           // signature -> same key
    final Map<String, List<String>> outbox = new HashMap<>();         // e-mail / SMS sent, by address
    final Map<Long, Lock> locks = new LinkedHashMap<>();
    final Map<Long, Door> doors = new LinkedHashMap<>();
    final List<Permission> permissions = new ArrayList<>();
    final List<Invitation> invitations = new ArrayList<>();
    final Map<Long, TmpKey> tmpKeys = new LinkedHashMap<>();
    final List<LogEntry> logs = new ArrayList<>();
    final Map<Long, Map<String, Object>> appConfigs = new HashMap<>();              // by user
    final Map<String, Map<String, Object>> doorConfigs = new LinkedHashMap<>();     // "user:door"
    final Map<Long, String[]> otpKeys = new HashMap<>();              // door -> {key, time}
    final Map<Long, Bridge> bridges = new LinkedHashMap<>();
    final Map<Long, BridgeCommand> commands = new LinkedHashMap<>();
    final Map<String, Version> versions = new HashMap<>();            // "os:appType", "*" default
    final Map<Long, byte[]> images = new HashMap<>();
    final Map<String, long[]> lockSessions = new HashMap<>();         // pairing token -> {timestamp}
    final Map<String, byte[]> lockRandoms = new HashMap<>();          // pairing token -> app random
    final Map<String, Integer> callCounts = new HashMap<>();
    final List<String> debugMessages = new ArrayList<>();

    public ServerState() {
        setVersion(-1, -1, "2.0.8", "2.0.0");
    }

    synchronized long newId() {
        return nextId++;
    }

    String randomHex(int bytes) {
        byte[] b = new byte[bytes];
        random.nextBytes(b);
        StringBuilder sb = new StringBuilder();
        for (byte x : b) {
            sb.append(String.format(Locale.US, "%02x", x));
        }
        return sb.toString();
    }

    String randomDigits(int n) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < n; i++) {
            sb.append(random.nextInt(10));
        }
        return sb.toString();
    }

    // ---- seeding API ----

    /** Adds a lock to the catalogue; returns its doorLockId. */
    public synchronized long addLock(String serialNum, String bleMac, long eKey, String model, int moduleDesc) {
        Lock lock = new Lock();
        lock.doorLockId = newId();
        lock.serialNum = serialNum;
        lock.bleMac = bleMac;
        lock.eKey = eKey;
        lock.model = model;
        lock.moduleDesc = moduleDesc;
        locks.put(lock.doorLockId, lock);
        return lock.doorLockId;
    }

    /** Gives a catalogue lock its product picture, served at baseUrl + "images/" + its id. */
    public synchronized void setLockPicture(long doorLockId, String baseUrl, byte[] image) {
        long imageId = newId();
        images.put(imageId, image);
        locks.get(doorLockId).picUrl = baseUrl + "images/" + imageId;
    }

    /** Adds an EvsaTo account signed up with an e-mail address; returns its userId. */
    public synchronized long addUser(String email, String password, String name) {
        User user = newUser(email, password, name);
        return user.userId;
    }

    /** Adds an EvsaTo account signed up with a phone number; returns its userId. */
    public synchronized long addPhoneUser(int phoneLocNum, String phoneNum, String password, String name) {
        User user = newUser(phoneNum, password, name);
        user.phoneLocNum = phoneLocNum;
        user.phoneNum = phoneNum;
        return user.userId;
    }

    User newUser(String account, String password, String name) {
        User user = new User();
        user.userId = newId();
        user.account = account;
        user.password = password;
        user.name = name;
        byte[] nfcId = new byte[8];
        random.nextBytes(nfcId);
        user.nfcId = java.util.Base64.getEncoder().encodeToString(nfcId);
        users.put(user.userId, user);
        return user;
    }

    /** Installs a catalogue lock in a new door with the user as its admin; returns the doorId. */
    public synchronized long addDoor(long adminUserId, long doorLockId, String name) {
        Lock lock = locks.get(doorLockId);
        if (lock == null || lock.instDoorId != 0 || !users.containsKey(adminUserId)) {
            throw new IllegalArgumentException("lock " + doorLockId + " free, user " + adminUserId);
        }
        Door door = new Door();
        door.doorId = newId();
        door.name = name;
        door.doorLockId = doorLockId;
        door.updateDate = System.currentTimeMillis();
        doors.put(door.doorId, door);
        lock.instDoorId = door.doorId;
        Permission p = new Permission();
        p.doorId = door.doorId;
        p.userId = adminUserId;
        p.userType = 0;
        permissions.add(p);
        return door.doorId;
    }

    /** Gives a user a permission on a door (userType 0 admin, 1 member, 2 guest). */
    public synchronized void addPermission(long doorId, long userId, int userType) {
        Permission p = new Permission();
        p.doorId = doorId;
        p.userId = userId;
        p.userType = userType;
        permissions.add(p);
    }

    /** Issues a temporary key for a door, valid from now for a day, as its admin would; returns the guest's auth code. */
    public synchronized String addTmpKey(long doorId, String name) {
        TmpKey k = new TmpKey();
        k.tmpDoorKeyId = newId();
        k.doorId = doorId;
        k.name = name;
        k.periodFr = Endpoints.date(System.currentTimeMillis());
        k.periodTo = Endpoints.date(System.currentTimeMillis() + 24 * 3600 * 1000L);
        k.authCode = randomDigits(8);
        tmpKeys.put(k.tmpDoorKeyId, k);
        return k.authCode;
    }

    /** The version table entry for an os and app type; -1, -1 is the default entry. */
    public synchronized void setVersion(int os, int appType, String lastVersion, String minVersion) {
        Version v = new Version();
        v.lastVersion = lastVersion;
        v.minVersion = minVersion;
        versions.put(os < 0 ? "*" : os + ":" + appType, v);
    }

    /** Turns the maintenance flag of the default version entry on or off. */
    public synchronized void setServerCheck(boolean on) {
        versions.get("*").serverCheck = on;
    }

    /** A user's record, to read or change (account stop, device token, NFC id ...). */
    public synchronized User user(long userId) {
        return users.get(userId);
    }

    /** The debug messages the app put (putDebugMessage), oldest first. */
    public synchronized List<String> debugMessages() {
        return new ArrayList<>(debugMessages);
    }

    /** Lifetime in seconds of the access tokens handed out from now on. */
    public synchronized void setAccessTokenLifetime(int seconds) {
        accessTokenLifetime = seconds;
    }

    /** Messages "sent" to an e-mail address or a phone ("82:01012345678"), oldest first. */
    public synchronized List<String> sentMessages(String address) {
        List<String> list = outbox.get(address);
        return list == null ? new ArrayList<>() : new ArrayList<>(list);
    }

    /** The pending commands of the bridge with that serial number, oldest first. */
    public synchronized List<BridgeCommand> pendingCommands(String serialNo) {
        List<BridgeCommand> list = new ArrayList<>();
        Bridge bridge = bridgeBySerial(serialNo);
        if (bridge != null) {
            bridge.lastSeen = System.currentTimeMillis();
            for (BridgeCommand c : commands.values()) {
                if (c.bridgeUid == bridge.uid && !c.done) {
                    list.add(c);
                }
            }
        }
        return list;
    }

    /** A bridge's result for a command (the push-message JSON the app reads). */
    public synchronized void completeCommand(long cmdUid, String resultJson) {
        BridgeCommand c = commands.get(cmdUid);
        if (c != null) {
            c.done = true;
            c.result = resultJson;
        }
    }

    /** The door state a bridge last reported. */
    public synchronized void reportDoorStatus(String serialNo, int lockStatus, int sensorStatus, int battStatus) {
        Bridge bridge = bridgeBySerial(serialNo);
        if (bridge != null) {
            bridge.lastSeen = System.currentTimeMillis();
            bridge.lockStatus = lockStatus;
            bridge.sensorStatus = sensorStatus;
            bridge.battStatus = battStatus;
        }
    }

    /** The access token the user's session holds now ("" without a session). */
    public synchronized String accessTokenOf(long userId) {
        for (Session s : sessions.values()) {
            if (s.userId == userId) {
                return s.accessToken;
            }
        }
        return "";
    }

    /** How often the upgrade counter (v1/system/callcount) was called with this call name. */
    public synchronized int callCount(String callName) {
        return callCounts.getOrDefault(callName, 0);
    }

    /** Activity-log entries of a door, oldest first. */
    public synchronized List<LogEntry> doorLog(long doorId) {
        List<LogEntry> list = new ArrayList<>();
        for (LogEntry e : logs) {
            if (e.doorId == doorId) {
                list.add(e);
            }
        }
        return list;
    }

    // ---- lookups used by the endpoints ----

    Bridge bridgeBySerial(String serialNo) {
        for (Bridge b : bridges.values()) {
            if (b.serialNo.equals(serialNo)) {
                return b;
            }
        }
        return null;
    }

    User userByEmail(String email) {
        if (email == null || email.isEmpty()) {
            return null;
        }
        for (User u : users.values()) {
            if (u.account.equalsIgnoreCase(email)) {
                return u;
            }
        }
        return null;
    }

    User userByPhone(int phoneLocNum, String phoneNum) {
        if (phoneNum == null || phoneNum.isEmpty()) {
            return null;
        }
        for (User u : users.values()) {
            if (u.phoneNum.equals(phoneNum) && (phoneLocNum == 0 || u.phoneLocNum == phoneLocNum)) {
                return u;
            }
        }
        return null;
    }

    Permission permission(long doorId, long userId) {
        for (Permission p : permissions) {
            if (p.doorId == doorId && p.userId == userId) {
                return p;
            }
        }
        return null;
    }

    List<Permission> permissionsOfDoor(long doorId) {
        List<Permission> list = new ArrayList<>();
        for (Permission p : permissions) {
            if (p.doorId == doorId) {
                list.add(p);
            }
        }
        return list;
    }

    int adminCount(long doorId) {
        int n = 0;
        for (Permission p : permissionsOfDoor(doorId)) {
            n += p.userType == 0 ? 1 : 0;
        }
        return n;
    }

    void sendMessage(String address, String text) {
        outbox.computeIfAbsent(address, k -> new ArrayList<>()).add(text);
    }

    Session newSession(long userId) {
        Session s = null;
        for (Session old : sessions.values()) {
            if (old.userId == userId) {
                s = old;
            }
        }
        if (s == null) {
            s = new Session();
            s.userId = userId;
            s.userToken = randomHex(16);
            sessions.put(s.userToken, s);
        }
        renew(s);
        return s;
    }

    void renew(Session s) {
        s.accessToken = randomHex(20);
        s.refreshToken = randomHex(20);
        s.expiresAt = System.currentTimeMillis() + accessTokenLifetime * 1000L;
    }

    /** Removes a door with everything that hangs on it; its lock becomes free again. */
    void removeDoor(long doorId) {
        Door door = doors.remove(doorId);
        if (door == null) {
            return;
        }
        Lock lock = locks.get(door.doorLockId);
        if (lock != null) {
            lock.instDoorId = 0;
        }
        permissions.removeIf(p -> p.doorId == doorId);
        invitations.removeIf(i -> i.doorId == doorId);
        tmpKeys.values().removeIf(k -> k.doorId == doorId);
        logs.removeIf(e -> e.doorId == doorId);
        doorConfigs.keySet().removeIf(k -> k.endsWith(":" + doorId));
        otpKeys.remove(doorId);
    }
}
