/*
 * Holds licence data: a list of per-app entries, each with type, feature, date range and app
 * identifiers, plus one separate licence string.
 */
package com.peltevan.direct.business.main.model;

import java.io.Serializable;
import java.util.ArrayList;

public class MTLiveLicenseInfo implements Serializable {

    public ArrayList<AppLicenseData> appData;
    public String pituLicense;

    public static class AppLicenseData {
        public String type;
        public String feature;
        public String endDate;
        public String startDate;
        public String bundleId;
        public String packageName;
    }
}
