/*
 * Maps device model strings to connection limits, retry counts and a set of yes/no capability
 * groups, all by exact, case-sensitive String.equals against fixed lists. Every method is static
 * and keeps no state, so no instance is needed for a lookup. Most checks answer false for null;
 * isTypeC and isTypeD dereference the model at once, so they need a non-null argument. Several
 * groups overlap or repeat: isTypeF and isTypeG hold the same list, as do isTypeD and isTypeK, and
 * isTypeL is exactly the union of isTypeA and isTypeB.
 */
package com.quavolio.evsato.util;

public class DeviceModelUtil {
    public DeviceModelUtil() {}

    /**
     * Three tiers: the two models in the first branch get 10, the five in the second get 5, and
     * null or any other string, including a different letter case of a listed one, gets 20.
     */
    public static int getMaxConnections(String deviceModel) {
        if (deviceModel == null) {
            return 20;
        }

        if (deviceModel.equals("PDS-100") || deviceModel.equals("CDL-107U")) {
            return 10;

        } else if (deviceModel.equals("M1302") || deviceModel.equals("M1302-LK") ||
                   deviceModel.equals("M132K") || deviceModel.equals("M132K-LK") ||
                   deviceModel.equals("ML-Series")) {
            return 5;

        } else {
            return 20;
        }
    }

    /**
     * The same five models that get 5 connections get 7 retries; null and all others get 3, so a
     * model outside both lists gets 20 connections and 3 retries.
     */
    public static int getRetryCount(String deviceModel) {
        if (deviceModel == null) {
            return 3;
        }

        if (deviceModel.equals("M1302") || deviceModel.equals("M1302-LK") ||
                deviceModel.equals("M132K") || deviceModel.equals("M132K-LK") ||
                deviceModel.equals("ML-Series")) {
            return 7;
        } else {
            return 3;
        }
    }

    /**
     * Five models; each is also listed by isTypeH, isTypeD, isTypeF, isTypeI, isTypeJ, isTypeK and
     * isTypeL, and each is in isNotSpecialModel's list, so true here means isNotSpecialModel is
     * false.
     */
    public static boolean isTypeA(String model) {
        if (model == null) {
            return false;
        }

        if (model.equals("GKW-2000") ||
                model.equals("GKW-1000Z") ||
                model.equals("GKT-3000Z") ||
                model.equals("GKBC-3100Z") ||
                model.equals("GKDL-8000Z")
        ) {
            return true;

        } else {
            return false;
        }
    }

    /**
     * Eight models: the seven that getMaxConnections limits to 10 or 5, plus one that isTypeA also
     * lists; so true here means a limit below 20 except for that one model.
     */
    public static boolean isTypeB(String model) {
        if (model == null) {
            return false;
        }

        if (model.equals("GKW-1000Z") ||
                model.equals("PDS-100") ||
                model.equals("CDL-107U") ||
                model.equals("M1302") ||
                model.equals("M1302-LK") ||
                model.equals("M132K") ||
                model.equals("M132K-LK") ||
                model.equals("ML-Series")) {
            return true;

        } else {
            return false;
        }
    }

    /**
     * Eleven models with no null guard, so a null model throws NullPointerException at the first
     * equals. Several of these models appear nowhere else in this class, and it leaves out one
     * model that isTypeA includes, so it is not a subset of the other groups.
     */
    public static boolean isTypeC(String model) {
        if (model.equals("GKP-1000X") ||
                model.equals("GKT-1000A") ||
                model.equals("GWK-1000A") ||
                model.equals("GKW-1000Z") ||
                model.equals("GKW-2000") ||
                model.equals("GKT-3000Z") ||
                model.equals("GKDL-6000A") ||
                model.equals("GKDL-8000Z") ||
                model.equals("GKDL-8100Z") ||
                model.equals("GKDL-5100Z") ||
                model.equals("GKDL-5000Z")) {
            return true;

        } else {
            return false;
        }
    }

    /**
     * Same 21-model list as isTypeK but without its null check: for null, isTypeK returns false
     * while this method throws at the first equals.
     */
    public static boolean isTypeD(String model) {
        if (
                model.equals("GKW-2000") ||
                model.equals("GKW-1000Z") ||
                model.equals("GKT-3000Z") ||
                model.equals("GKBC-3100Z") ||
                model.equals("GKDL-8000Z") ||
                model.equals("PDS-100") ||
                model.equals("CDL-107U") ||
                model.equals("R1001") ||
                model.equals("R1001-TS") ||
                model.equals("R1002") ||
                model.equals("R1002-TS") ||
                model.equals("RA-Series") ||
                model.equals("M1302") ||
                model.equals("M1302-LK") ||
                model.equals("M132K") ||
                model.equals("M132K-LK") ||
                model.equals("ML-Series") ||
                model.equals("K500") ||
                model.equals("K500F") ||
                model.equals("M120NF") ||
                model.equals("M120N")
        ) {

            return true;
        } else {
            return false;
        }
    }

    /**
     * Inverted test: false for null and for the 25 listed models, true for any other string. Its
     * list is isTypeJ's twenty plus five more, so whenever isTypeJ is true this returns false.
     */
    public static boolean isTypeE(String model) {
        if (model == null) {
            return false;
        }

        if (
            model.equals("GKW-2000") ||
            model.equals("PDS-100") ||
            model.equals("CDL-107U") ||
            model.equals("GKT-1000A") ||
            model.equals("GKW-1000Z") ||
            model.equals("GKT-3000Z") ||
            model.equals("GKBC-3100Z") ||
            model.equals("GKDL-8000Z") ||
            model.equals("M104F-PC") ||
            model.equals("M114F-PK") ||
            model.equals("MP-Series") ||
            model.equals("R1001") || model.equals("R1001-TS") ||
            model.equals("R1002") || model.equals("R1002-TS") ||
            model.equals("RA-Series") || model.equals("M1302") ||
            model.equals("M1302-LK") || model.equals("M132K") ||
            model.equals("M132K-LK") || model.equals("ML-Series") ||
            model.equals("K500") ||
            model.equals("K500F") ||
            model.equals("M120NF") ||
            model.equals("M120N")
        ) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * Nineteen models; isTypeG holds exactly the same list, so the two always agree, and isTypeH
     * is the first seven of these.
     */
    public static boolean isTypeF(String model) {
        if (model == null) {
            return false;
        }

        if (
                model.equals("GKW-2000") ||
                model.equals("GKW-3000Z") ||
                model.equals("GKW-1000Z") ||
                model.equals("GKP-1000Z") ||
                model.equals("GKT-3000Z") ||
                model.equals("GKBC-3100Z") ||
                model.equals("GKDL-8000Z") ||
                model.equals("PDS-100") ||
                model.equals("CDL-107U") ||
                model.equals("R1001") ||
                model.equals("R1001-TS") ||
                model.equals("R1002") ||
                model.equals("R1002-TS") ||
                model.equals("RA-Series") ||
                model.equals("M1302") ||
                model.equals("M1302-LK") ||
                model.equals("M132K") ||
                model.equals("M132K-LK") ||
                model.equals("ML-Series")
        ) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Identical in list and null handling to isTypeF; a change to one list is not carried over to
     * the other.
     */
    public static boolean isTypeG(String model) {
        if (model == null) {
            return false;
        }

        if (
                model.equals("GKW-2000") ||
                        model.equals("GKW-3000Z") ||
                        model.equals("GKW-1000Z") ||
                        model.equals("GKP-1000Z") ||
                        model.equals("GKT-3000Z") ||
                        model.equals("GKBC-3100Z") ||
                        model.equals("GKDL-8000Z") ||
                        model.equals("PDS-100") ||
                        model.equals("CDL-107U") ||
                        model.equals("R1001") ||
                        model.equals("R1001-TS") ||
                        model.equals("R1002") ||
                        model.equals("R1002-TS") ||
                        model.equals("RA-Series") ||
                        model.equals("M1302") ||
                        model.equals("M1302-LK") ||
                        model.equals("M132K") ||
                        model.equals("M132K-LK") ||
                        model.equals("ML-Series")
        ) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Single exact match; null gives false.
     */
    public static boolean isGkw2000(String model) {
        if (model == null) {
            return false;
        }
        if (model.equals("GKW-2000")) {
            return true;

        } else {
            return false;
        }
    }

    /**
     * Seven models, all within isTypeF's list; every isTypeA model is among them, plus two that
     * isTypeA lacks.
     */
    public static boolean isTypeH(String model) {
        if (model == null) {
            return false;
        }

        if (
                model.equals("GKW-2000") ||
                model.equals("GKW-3000Z") ||
                model.equals("GKW-1000Z") ||
                model.equals("GKP-1000Z") ||
                model.equals("GKT-3000Z") ||
                model.equals("GKBC-3100Z") ||
                model.equals("GKDL-8000Z")) {

            return true;
        } else {
            return false;
        }
    }

    /**
     * isTypeF's nineteen models plus one more, so any model for which isTypeF is true also passes
     * here.
     */
    public static boolean isTypeI(String model) {
        if (model == null) {
            return false;
        }
        if (
                model.equals("GKW-2000") ||
                model.equals("GKW-3000Z") ||
                model.equals("GKW-1000Z") ||
                model.equals("GKP-1000Z") ||
                model.equals("GKT-1000Z") ||
                model.equals("GKT-3000Z") ||
                model.equals("GKBC-3100Z") ||
                model.equals("GKDL-8000Z") ||
                model.equals("PDS-100") ||
                model.equals("CDL-107U") ||
                model.equals("R1001") ||
                model.equals("R1001-TS") ||
                model.equals("R1002") ||
                model.equals("R1002-TS") ||
                model.equals("RA-Series") ||
                model.equals("M1302") ||
                model.equals("M1302-LK") ||
                model.equals("M132K") ||
                model.equals("M132K-LK") ||
                model.equals("ML-Series")) {

            return true;
        } else {
            return false;
        }
    }

    /**
     * Twenty models including all eight of isTypeM; isTypeE excludes every one of them, so true
     * here implies isTypeE is false.
     */
    public static boolean isTypeJ(String model) {
        if (model == null) {
            return false;
        }
        if (
                model.equals("GKW-2000") ||
                model.equals("PDS-100") ||
                model.equals("CDL-107U") ||
                model.equals("GKW-1000Z") ||
                model.equals("GKT-3000Z") ||
                model.equals("GKBC-3100Z") ||
                model.equals("GKDL-8000Z") ||
                model.equals("M104F-PC") ||
                model.equals("M114F-PK") ||
                model.equals("MP-Series") ||
                model.equals("R1001") || model.equals("R1001-TS") ||
                model.equals("R1002") || model.equals("R1002-TS") ||
                model.equals("RA-Series") || model.equals("M1302") ||
                model.equals("M1302-LK") || model.equals("M132K") ||
                model.equals("M132K-LK") || model.equals("ML-Series")) {

            return true;
        } else {
            return false;
        }
    }

    /**
     * Same list as isTypeD; the null check makes this the variant that tolerates a missing model.
     */
    public static boolean isTypeK(String model) {
        if (model == null) {
            return false;
        }

        if (
                model.equals("GKW-2000") ||
                model.equals("GKW-1000Z") ||
                model.equals("GKT-3000Z") ||
                model.equals("GKBC-3100Z") ||
                model.equals("GKDL-8000Z") ||
                model.equals("PDS-100") ||
                model.equals("CDL-107U") ||
                model.equals("R1001") ||
                model.equals("R1001-TS") ||
                model.equals("R1002") ||
                model.equals("R1002-TS") ||
                model.equals("RA-Series") ||
                model.equals("M1302") ||
                model.equals("M1302-LK") ||
                model.equals("M132K") ||
                model.equals("M132K-LK") ||
                model.equals("ML-Series") ||
                model.equals("K500") ||
                model.equals("K500F") ||
                model.equals("M120NF") ||
                model.equals("M120N")
        ) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Exactly the union of isTypeA and isTypeB, twelve models, so it is true for every model that
     * getMaxConnections limits below 20.
     */
    public static boolean isTypeL(String model) {
        if (model == null) {
            return false;
        }

        if (
                model.equals("GKW-2000") ||
                model.equals("PDS-100") ||
                model.equals("CDL-107U") ||
                model.equals("GKW-1000Z") ||
                model.equals("GKT-3000Z") ||
                model.equals("GKBC-3100Z") ||
                model.equals("GKDL-8000Z") ||
                model.equals("M1302") ||
                model.equals("M1302-LK") ||
                model.equals("M132K") ||
                model.equals("M132K-LK") ||
                model.equals("ML-Series")
        ) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * True only for two exact vendor and model pairs; a listed model with the other vendor string,
     * or any null argument, gives false.
     */
    public static boolean isValidVendorModel(String vendor, String model) {
        if ((vendor == null) || (model == null)) {
            return false;
        }

        if ((vendor.equals("QUAVOLIO")) && (model.equals("GKW-2000"))) {
            return true;
        }

        if ((vendor.equals("PHILIA")) && (model.equals("PDS-100"))) {
            return true;
        }

        return false;
    }

    /**
     * Inverted like isTypeE: false for null and for the thirteen listed models, true otherwise.
     * The list is isTypeL's twelve plus one, so whenever isTypeL is true this returns false.
     */
    public static boolean isNotSpecialModel(String model) {
        if (model == null) {
            return false;
        }

        if (
                model.equals("GKW-2000") ||
                model.equals("PDS-100") ||
                model.equals("CDL-107U") ||
                model.equals("GKT-1000A") ||
                model.equals("GKT-3000Z") ||
                model.equals("GKBC-3100Z") ||
                model.equals("GKW-1000Z") ||
                model.equals("GKDL-8000Z") ||
                model.equals("M1302") ||
                model.equals("M1302-LK") ||
                model.equals("M132K") ||
                model.equals("M132K-LK") ||
                model.equals("ML-Series")
        ) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * Eight models, none in isTypeA, isTypeB or isTypeL, so for these isNotSpecialModel is true,
     * isTypeJ is true and isTypeE is false.
     */
    public static boolean isTypeM(String model) {
        if (model == null) {
            return false;
        }
        if (
                model.equals("M104F-PC") ||
                model.equals("M114F-PK") ||
                model.equals("MP-Series") ||
                model.equals("R1001") || model.equals("R1001-TS") ||
                model.equals("R1002") || model.equals("R1002-TS") ||
                model.equals("RA-Series")
        ) {
            return true;
        } else {
            return false;
        }
    }
}
