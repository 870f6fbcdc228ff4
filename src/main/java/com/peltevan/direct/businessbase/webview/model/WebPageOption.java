/*
 * Carries one web-page menu option made of an action type code, a display title and optional JSON
 * extras, and passes it between components as a Parcelable. Extras travel through the parcel as
 * JSON text and are parsed again on read, so an empty or malformed string arrives as null extras.
 * Equality and hashing cover all three fields.
 */
package com.peltevan.direct.businessbase.webview.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.qualator.framework.annotation.Export;

import org.json.JSONException;
import org.json.JSONObject;

@Export
public class WebPageOption implements Parcelable {
    /**
     * Action code; isValidType accepts only 0 to 4, and the web view activity maps 0 to refresh, 1
     * to copy link, 2 to share, 3 to cover setting and 4 to a custom link.
     */
    public int type;
    public String title;
    public JSONObject extras;

    public WebPageOption(Parcel in) {
        type = in.readInt();
        title = in.readString();
        // A null or empty string skips parsing, and a JSONException only prints its trace, so in
        // both cases extras stays null.
        String extraStr = in.readString();
        if (!TextUtils.isEmpty(extraStr)) {
            try {
                this.extras = new JSONObject(extraStr);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    public WebPageOption() {

    }

    public static boolean isValidType(int type) {
        return type == 0 || type == 1 || type == 2 || type == 3 || type == 4;
    }

    public static final Creator<WebPageOption> CREATOR = new Creator<WebPageOption>() {
        @Override
        public WebPageOption createFromParcel(Parcel in) {
            return new WebPageOption(in);
        }

        @Override
        public WebPageOption[] newArray(int size) {
            return new WebPageOption[size];
        }
    };

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        // Requires the exact same class, so an instance of a subclass is never equal to a
        // WebPageOption.
        if (obj != null && WebPageOption.class == obj.getClass()) {
            WebPageOption that = (WebPageOption) obj;
            if (this.type != that.type) {
                return false;
            } else {
                if (this.title != null) {
                    if (!this.title.equals(that.title)) {
                        return false;
                    }
                } else if (that.title != null) {
                    return false;
                }

                if (this.extras != null) {
                    return this.extras.equals(that.extras);
                } else {
                    return that.extras == null;
                }
            }
        } else {
            return false;
        }
    }

    @Override
    public int hashCode() {
        int result = this.type;
        // Combines the same three fields as equals, with 31 as the multiplier and 0 for null; for
        // example type 2 with null title and extras gives 2, then 62, then 1922.
        result = 31 * result + (this.title != null ? this.title.hashCode() : 0);
        result = 31 * result + (this.extras != null ? this.extras.hashCode() : 0);
        return result;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order int, string, string must match the reads in the Parcel constructor, or
        // fields are read into the wrong slots.
        dest.writeInt(type);
        dest.writeString(title);
        dest.writeString(extras == null ? null : extras.toString());
    }
}
