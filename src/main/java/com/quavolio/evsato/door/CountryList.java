/*
 * Builds an in-memory table of countries when constructed, each with a name, a two-letter code and
 * a dial code stored as display text, and answers code-to-dial-code lookups by scanning that table
 * in insertion order. The constructor fills the list once through loadCountries. getCountries
 * hands out that same list and getDialCode reads it, so any change a caller makes to the returned
 * list or its entries also changes later lookups.
 */
package com.quavolio.evsato.door;

import java.util.ArrayList;
import java.util.List;

public class CountryList {

    /**
     * Initialized before the constructor body runs, so loadCountries always appends to an empty,
     * non-null list; each CountryList holds its own entries, so a checked flag set on one
     * instance's entries does not touch another's.
     */
    private List<CountryEntry> countries = new ArrayList<>();

    public CountryList() {
        // Runs once per instance; loadCountries only appends, so a second call would leave every
        // country in the list twice.
        loadCountries();
    }

    /**
     * The order of the add calls is the order getCountries returns and the order getDialCode
     * scans. Where codes repeat, the earliest entry is the one a lookup finds, so moving lines can
     * change lookup results. Every entry starts unchecked because the CountryEntry constructor
     * sets checked to false.
     */
    private void loadCountries() {
        // Dial codes are kept as text of the form "+ " followed by digits, so callers get a
        // display string; code that needs a number must strip the "+ " and any spaces itself.
        countries.add(new CountryEntry("Afghanistan","AF","+ 93"));
        countries.add(new CountryEntry("Albania","AL","+ 355"));
        countries.add(new CountryEntry("Algeria","DZ","+ 213"));
        // A dial code can have two digit groups separated by a space, as "+ 1 684"; it is still
        // one string, and getDialCode("AS") returns "+ 1 684" whole.
        countries.add(new CountryEntry("American Samoa","AS","+ 1 684"));
        countries.add(new CountryEntry("Andorra","AD","+ 376"));
        countries.add(new CountryEntry("Angola","AO","+ 244"));
        countries.add(new CountryEntry("Anguilla","AI","+ 1 264"));
        countries.add(new CountryEntry("Antarctica","AQ","+ 672"));
        countries.add(new CountryEntry("Antigua and Barbuda","AG","+ 1 268"));
        countries.add(new CountryEntry("Argentina","AR","+ 54"));
        countries.add(new CountryEntry("Armenia","AM","+ 374"));
        countries.add(new CountryEntry("Aruba","AW","+ 297"));
        // Several entries share a dial code, as "+ 61" here and for CX and CC below; lookups only
        // go from code to dial code, so the sharing does not affect getDialCode, but a dial code
        // alone does not identify one entry.
        countries.add(new CountryEntry("Australia","AU","+ 61"));
        countries.add(new CountryEntry("Austria","AT","+ 43"));
        countries.add(new CountryEntry("Azerbaijan","AZ","+ 994"));
        countries.add(new CountryEntry("Bahamas","BS","+ 1 242"));
        countries.add(new CountryEntry("Bahrain","BH","+ 973"));
        countries.add(new CountryEntry("Bangladesh","BD","+ 880"));
        countries.add(new CountryEntry("Barbados","BB","+ 1 246"));
        countries.add(new CountryEntry("Belarus","BY","+ 375"));
        countries.add(new CountryEntry("Belgium","BE","+ 32"));
        countries.add(new CountryEntry("Belize","BZ","+ 501"));
        countries.add(new CountryEntry("Benin","BJ","+ 229"));
        countries.add(new CountryEntry("Bermuda","BM","+ 1 441"));
        countries.add(new CountryEntry("Bhutan","BT","+ 975"));
        countries.add(new CountryEntry("Bolivia","BO","+ 591"));
        countries.add(new CountryEntry("Bosnia and Herzegovina","BA","+ 387"));
        countries.add(new CountryEntry("Botswana","BW","+ 267"));
        countries.add(new CountryEntry("Brazil","BR","+ 55"));
        countries.add(new CountryEntry("British Indian Ocean Territory","IO","+ 246"));
        countries.add(new CountryEntry("British Virgin Islands","VG","+ 1 284"));
        countries.add(new CountryEntry("Brunei","BN","+ 673"));
        countries.add(new CountryEntry("Bulgaria","BG","+ 359"));
        countries.add(new CountryEntry("Burkina Faso","BF","+ 226"));
        // Names are stored exactly as written, punctuation such as these parentheses included, and
        // getName returns the text unchanged.
        countries.add(new CountryEntry("Burma(Myanmar)","MM","+ 95"));
        countries.add(new CountryEntry("Burundi","BI","+ 257"));
        countries.add(new CountryEntry("Cambodia","KH","+ 855"));
        countries.add(new CountryEntry("Cameroon","CM","+ 237"));
        // "+ 1" with no second group is used by three entries in this list: CA, PR and US.
        countries.add(new CountryEntry("Canada","CA","+ 1"));
        countries.add(new CountryEntry("Cape Verde","CV","+ 238"));
        countries.add(new CountryEntry("Cayman Islands","KY","+ 1 345"));
        countries.add(new CountryEntry("Central African Republic","CF","+ 236"));
        countries.add(new CountryEntry("Chad","TD","+ 235"));
        countries.add(new CountryEntry("Chile","CL","+ 56"));
        countries.add(new CountryEntry("China","CN","+ 86"));
        countries.add(new CountryEntry("Christmas Island","CX","+ 61"));
        countries.add(new CountryEntry("Cocos Islands","CC","+ 61"));
        countries.add(new CountryEntry("Colombia","CO","+ 57"));
        countries.add(new CountryEntry("Comoros","KM","+ 269"));
        countries.add(new CountryEntry("Cook Islands","CK","+ 682"));
        countries.add(new CountryEntry("Costa Rica","CR","+ 506"));
        countries.add(new CountryEntry("Croatia","HR","+ 385"));
        countries.add(new CountryEntry("Cuba","CU","+ 53"));
        countries.add(new CountryEntry("Curacao","CW","+ 599"));
        countries.add(new CountryEntry("Cyprus","CY","+ 357"));
        countries.add(new CountryEntry("Czech Republic","CZ","+ 420"));
        countries.add(new CountryEntry("Democratic Republic of the Congo","CD","+ 243"));
        countries.add(new CountryEntry("Denmark","DK","+ 45"));
        countries.add(new CountryEntry("Djibouti","DJ","+ 253"));
        countries.add(new CountryEntry("Dominica","DM","+ 1 767"));
        // Code "DO" appears on three consecutive entries with different dial codes;
        // getDialCode("DO") stops at this first one and returns "+ 1 809", so the "+ 1 829" and "+
        // 1 849" entries are reachable only through getCountries.
        countries.add(new CountryEntry("Dominican Republic","DO","+ 1 809"));
        countries.add(new CountryEntry("Dominican Republic2","DO","+ 1 829"));
        countries.add(new CountryEntry("Dominican Republic3","DO","+ 1 849"));
        countries.add(new CountryEntry("East Timor","TL","+ 670"));
        countries.add(new CountryEntry("Ecuador","EC","+ 593"));
        countries.add(new CountryEntry("Egypt","EG","+ 20"));
        countries.add(new CountryEntry("El Salvador","SV","+ 503"));
        countries.add(new CountryEntry("Equatorial Guinea","GQ","+ 240"));
        countries.add(new CountryEntry("Eritrea","ER","+ 291"));
        countries.add(new CountryEntry("Estonia","EE","+ 372"));
        countries.add(new CountryEntry("Ethiopia","ET","+ 251"));
        countries.add(new CountryEntry("Falkland Islands","FK","+ 500"));
        countries.add(new CountryEntry("Faroe Islands","FO","+ 298"));
        countries.add(new CountryEntry("Fiji","FJ","+ 679"));
        countries.add(new CountryEntry("Finland","FI","+ 358"));
        countries.add(new CountryEntry("France","FR","+ 33"));
        countries.add(new CountryEntry("French Guiana","GF","+ 594"));
        countries.add(new CountryEntry("French Polynesia","PF","+ 689"));
        countries.add(new CountryEntry("Gabon","GA","+ 241"));
        countries.add(new CountryEntry("Gambia","GM","+ 220"));
        countries.add(new CountryEntry("Georgia","GE","+ 995"));
        countries.add(new CountryEntry("Germany","DE","+ 49"));
        countries.add(new CountryEntry("Ghana","GH","+ 233"));
        countries.add(new CountryEntry("Gibraltar","GI","+ 350"));
        countries.add(new CountryEntry("Greece","GR","+ 30"));
        countries.add(new CountryEntry("Greenland","GL","+ 299"));
        countries.add(new CountryEntry("Grenada","GD","+ 1 473"));
        countries.add(new CountryEntry("Guadeloupe","GP","+ 590"));
        countries.add(new CountryEntry("Guam","GU","+ 1 671"));
        countries.add(new CountryEntry("Guatemala","GT","+ 502"));
        // "+ 44" is repeated for GG, IM, JE and GB, each under its own code, so each of those
        // codes still looks up "+ 44".
        countries.add(new CountryEntry("Guernsey","GG","+ 44"));
        countries.add(new CountryEntry("Guinea","GN","+ 224"));
        countries.add(new CountryEntry("Guinea Bissau","GW","+ 245"));
        countries.add(new CountryEntry("Guyana","GY","+ 592"));
        countries.add(new CountryEntry("Haiti","HT","+ 509"));
        countries.add(new CountryEntry("Honduras","HN","+ 504"));
        countries.add(new CountryEntry("Hong Kong","HK","+ 852"));
        countries.add(new CountryEntry("Hungary","HU","+ 36"));
        countries.add(new CountryEntry("Iceland","IS","+ 354"));
        countries.add(new CountryEntry("India","IN","+ 91"));
        countries.add(new CountryEntry("Indonesia","ID","+ 62"));
        countries.add(new CountryEntry("Iran","IR","+ 98"));
        countries.add(new CountryEntry("Iraq","IQ","+ 964"));
        countries.add(new CountryEntry("Ireland","IE","+ 353"));
        countries.add(new CountryEntry("Isle of Man","IM","+ 44"));
        countries.add(new CountryEntry("Israel","IL","+ 972"));
        countries.add(new CountryEntry("Italy","IT","+ 39"));
        countries.add(new CountryEntry("Ivory Coast","CI","+ 225"));
        countries.add(new CountryEntry("Jamaica","JM","+ 1 876"));
        countries.add(new CountryEntry("Japan","JP","+ 81"));
        countries.add(new CountryEntry("Jersey","JE","+ 44"));
        countries.add(new CountryEntry("Jordan","JO","+ 962"));
        // Kazakhstan and Russia both carry "+ 7"; lookups by "KZ" and "RU" each find their own
        // entry.
        countries.add(new CountryEntry("Kazakhstan","KZ","+ 7"));
        countries.add(new CountryEntry("Kenya","KE","+ 254"));
        countries.add(new CountryEntry("Kiribati","KI","+ 686"));
        // This dial code string begins with a space before the "+", unlike the others, and this is
        // the first of three entries with code "KR", so getDialCode("KR") returns " + 82" with
        // that leading space.
        countries.add(new CountryEntry("Korea, Republic of","KR"," + 82"));
        countries.add(new CountryEntry("Kuwait","KW","+ 965"));
        countries.add(new CountryEntry("Kyrgyzstan","KG","+ 996"));
        countries.add(new CountryEntry("Laos","LA","+ 856"));
        countries.add(new CountryEntry("Latvia","LV","+ 371"));
        countries.add(new CountryEntry("Lebanon","LB","+ 961"));
        countries.add(new CountryEntry("Lesotho","LS","+ 266"));
        countries.add(new CountryEntry("Liberia","LR","+ 231"));
        countries.add(new CountryEntry("Libya","LY","+ 218"));
        countries.add(new CountryEntry("Liechtenstein","LI","+ 423"));
        countries.add(new CountryEntry("Lithuania","LT","+ 370"));
        countries.add(new CountryEntry("Luxembourg","LU","+ 352"));
        countries.add(new CountryEntry("Macao","MO","+ 853"));
        countries.add(new CountryEntry("Macedonia","MK","+ 389"));
        countries.add(new CountryEntry("Madagascar","MG","+ 261"));
        countries.add(new CountryEntry("Malawi","MW","+ 265"));
        countries.add(new CountryEntry("Malaysia","MY","+ 60"));
        countries.add(new CountryEntry("Maldives","MV","+ 960"));
        countries.add(new CountryEntry("Mali","ML","+ 223"));
        countries.add(new CountryEntry("Malta","MT","+ 356"));
        countries.add(new CountryEntry("Marshall Islands","MH","+ 692"));
        countries.add(new CountryEntry("Martinique","MQ","+ 596"));
        countries.add(new CountryEntry("Mauritania","MR","+ 222"));
        countries.add(new CountryEntry("Mauritius","MU","+ 230"));
        countries.add(new CountryEntry("Mayotte","YT","+ 262"));
        countries.add(new CountryEntry("Mexico","MX","+ 52"));
        countries.add(new CountryEntry("Micronesia","FM","+ 691"));
        countries.add(new CountryEntry("Moldova","MD","+ 373"));
        countries.add(new CountryEntry("Monaco","MC","+ 377"));
        countries.add(new CountryEntry("Mongolia","MN","+ 976"));
        countries.add(new CountryEntry("Montenegro","ME","+ 382"));
        countries.add(new CountryEntry("Montserrat","MS","+ 1 664"));
        countries.add(new CountryEntry("Morocco","MA","+ 212"));
        countries.add(new CountryEntry("Mozambique","MZ","+ 258"));
        countries.add(new CountryEntry("Namibia","NA","+ 264"));
        countries.add(new CountryEntry("Nauru","NR","+ 674"));
        countries.add(new CountryEntry("Nepal","NP","+ 977"));
        countries.add(new CountryEntry("Netherlands","NL","+ 31"));
        // "+ 599" also appears for CW above; the two entries have different codes, so each code
        // still finds one.
        countries.add(new CountryEntry("Netherlands Antilles","AN","+ 599"));
        countries.add(new CountryEntry("New Caledonia","NC","+ 687"));
        countries.add(new CountryEntry("New Zealand","NZ","+ 64"));
        countries.add(new CountryEntry("Nicaragua","NI","+ 505"));
        countries.add(new CountryEntry("Niger","NE","+ 227"));
        countries.add(new CountryEntry("Nigeria","NG","+ 234"));
        countries.add(new CountryEntry("Niue","NU","+ 683"));
        // getDialCode("KP") finds this entry and returns "+ 672", the same text as the AQ entry.
        countries.add(new CountryEntry("Norfolk Island","KP","+ 672"));
        countries.add(new CountryEntry("Northern Mariana Islands","MP","+ 1 670"));
        countries.add(new CountryEntry("Norway","NO","+ 47"));
        countries.add(new CountryEntry("Oman","OM","+ 968"));
        countries.add(new CountryEntry("Pakistan","PK","+ 92"));
        countries.add(new CountryEntry("Palau","PW","+ 680"));
        countries.add(new CountryEntry("Palestine","PS","+ 970"));
        countries.add(new CountryEntry("Panama","PA","+ 507"));
        countries.add(new CountryEntry("Papua New Guinea","PG","+ 675"));
        countries.add(new CountryEntry("Paraguay","PY","+ 595"));
        countries.add(new CountryEntry("Peru","PE","+ 51"));
        countries.add(new CountryEntry("Philippines","PH","+ 63"));
        // "+ 64" here matches the NZ entry above; each still has its own code.
        countries.add(new CountryEntry("Pitcairn","PN","+ 64"));
        countries.add(new CountryEntry("Poland","PL","+ 48"));
        countries.add(new CountryEntry("Portugal","PT","+ 351"));
        countries.add(new CountryEntry("Puerto Rico","PR","+ 1"));
        countries.add(new CountryEntry("Qatar","QA","+ 974"));
        // Second entry with code "KR"; since the scan in getDialCode returns at the first match,
        // this entry's "+ 82" is never what that method returns.
        countries.add(new CountryEntry("Republic of Korea","KR","+ 82"));
        countries.add(new CountryEntry("Republic of the Congo","CG","+ 242"));
        // "+ 262" is shared with YT, and "+ 590" below with GP, BL and MF; each keeps its own
        // code.
        countries.add(new CountryEntry("Reunion","RE","+ 262"));
        countries.add(new CountryEntry("Romania","RO","+ 40"));
        countries.add(new CountryEntry("Russia","RU","+ 7"));
        countries.add(new CountryEntry("Rwanda","RW","+ 250"));
        countries.add(new CountryEntry("Saint Barthelemy","BL","+ 590"));
        countries.add(new CountryEntry("Saint Helena","SH","+ 290"));
        countries.add(new CountryEntry("Saint Kitts and Nevis","KN","+ 1 869"));
        countries.add(new CountryEntry("Saint Lucia","LC","+ 1 758"));
        countries.add(new CountryEntry("Saint Martin","MF","+ 590"));
        countries.add(new CountryEntry("Saint Pierre and Miquelon","PM","+ 508"));
        countries.add(new CountryEntry("Saint Vincent and the Grenadines","VC","+ 1 784"));
        countries.add(new CountryEntry("Samoa","WS","+ 685"));
        countries.add(new CountryEntry("San Marino","SM","+ 378"));
        countries.add(new CountryEntry("Sao Tome and Principe","ST","+ 239"));
        countries.add(new CountryEntry("Saudi Arabia","SA","+ 966"));
        countries.add(new CountryEntry("Senegal","SN","+ 221"));
        countries.add(new CountryEntry("Serbia","RS","+ 381"));
        countries.add(new CountryEntry("Seychelles","SC","+ 248"));
        countries.add(new CountryEntry("Sierra Leone","SL","+ 232"));
        countries.add(new CountryEntry("Singapore","SG","+ 65"));
        countries.add(new CountryEntry("Sint Maarten","SX","+ 1 721"));
        countries.add(new CountryEntry("Slovakia","SK","+ 421"));
        countries.add(new CountryEntry("Slovenia","SI","+ 386"));
        countries.add(new CountryEntry("Solomon Islands","SB","+ 677"));
        countries.add(new CountryEntry("Somalia","SO","+ 252"));
        countries.add(new CountryEntry("South Africa","ZA","+ 27"));
        // Third "KR" entry, likewise passed over by getDialCode in favor of the first.
        countries.add(new CountryEntry("South Korea","KR","+ 82"));
        countries.add(new CountryEntry("South Sudan","SS","+ 211"));
        countries.add(new CountryEntry("Spain","ES","+ 34"));
        countries.add(new CountryEntry("Sri Lanka","LK","+ 94"));
        countries.add(new CountryEntry("Sudan","SD","+ 249"));
        countries.add(new CountryEntry("Suriname","SR","+ 597"));
        // Shares "+ 47" with NO; a lookup by "SJ" still returns it.
        countries.add(new CountryEntry("Svalbard and Jan Mayen","SJ","+ 47"));
        countries.add(new CountryEntry("Swaziland","SZ","+ 268"));
        countries.add(new CountryEntry("Sweden","SE","+ 46"));
        countries.add(new CountryEntry("Switzerland","CH","+ 41"));
        countries.add(new CountryEntry("Syria","SY","+ 963"));
        countries.add(new CountryEntry("Taiwan","TW","+ 886"));
        countries.add(new CountryEntry("Tajikistan","TJ","+ 992"));
        countries.add(new CountryEntry("Tanzania","TZ","+ 255"));
        countries.add(new CountryEntry("Thailand","TH","+ 66"));
        countries.add(new CountryEntry("Togo","TG","+ 228"));
        countries.add(new CountryEntry("Tokelau","TK","+ 690"));
        countries.add(new CountryEntry("Tonga","TO","+ 676"));
        countries.add(new CountryEntry("Trinidad and Tobago","TT","+ 1 868"));
        countries.add(new CountryEntry("Tunisia","TN","+ 216"));
        countries.add(new CountryEntry("Turkey","TR","+ 90"));
        countries.add(new CountryEntry("Turkmenistan","TM","+ 993"));
        countries.add(new CountryEntry("Turks and Caicos Islands","TC","+ 1 649"));
        countries.add(new CountryEntry("Tuvalu","TV","+ 688"));
        countries.add(new CountryEntry("U.S. Virgin Islands","VI","+ 1 340"));
        countries.add(new CountryEntry("Uganda","UG","+ 256"));
        countries.add(new CountryEntry("Ukraine","UA","+ 380"));
        countries.add(new CountryEntry("United Arab Emirates","AE","+ 971"));
        countries.add(new CountryEntry("United Kingdom","GB","+ 44"));
        countries.add(new CountryEntry("United States","US","+ 1"));
        // Names take no part in getDialCode, which matches on the code alone, so a name can be
        // changed without affecting lookups.
        countries.add(new CountryEntry("United States Minor Outl","UM","+ 699"));
        countries.add(new CountryEntry("Uruguay","UY","+ 598"));
        countries.add(new CountryEntry("Uzbekistan","UZ","+ 998"));
        countries.add(new CountryEntry("Vanuatu","VU","+ 678"));
        countries.add(new CountryEntry("Vatican","VA","+ 379"));
        countries.add(new CountryEntry("Venezuela","VE","+ 58"));
        countries.add(new CountryEntry("Vietnam","VN","+ 84"));
        countries.add(new CountryEntry("Wallis and Futuna","WF","+ 681"));
        // "+ 212" also belongs to MA; scan order does not matter here because the codes differ.
        countries.add(new CountryEntry("Western Sahara","EH","+ 212"));
        countries.add(new CountryEntry("Yemen","YE","+ 967"));
        countries.add(new CountryEntry("Zambia","ZM","+ 260"));
        // Appending a new country below this line puts it last in the scan, so a new entry that
        // reuses an existing code would never be returned by getDialCode.
        countries.add(new CountryEntry("Zimbabwe","ZW","+ 263"));
    }

    /**
     * Returns the internal list itself, not a copy: adding, removing or reordering through it
     * changes what getDialCode sees, and checking an entry here is visible to every holder of this
     * list.
     */
    public List<CountryEntry> getCountries() {
        return countries;
    }

    // Returns the dial code of the first entry with the given country code, or "" if none matches.
    public String getDialCode(String countryCode) {
        // Linear scan in list order, one comparison per entry until a match.
        for (CountryEntry entry : countries) {
            // countryCode is the receiver, so a null argument throws NullPointerException rather
            // than returning ""; the match is exact and case-sensitive, so "us" does not find
            // "US".
            if (countryCode.equals(entry.getCode())) {
                return entry.getDialCode();
            }
        }

        // An empty string, not null, signals no match, so callers must test isEmpty to detect a
        // miss.
        return "";
    }
}
