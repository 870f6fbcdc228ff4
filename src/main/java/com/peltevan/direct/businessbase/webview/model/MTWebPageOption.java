/*
 * Parcelable value that pairs an action code with a menu title and a JSON parameter object, so it
 * can ride inside an Intent extra. The params cross the parcel as JSON text and are parsed again
 * on read. equals and hashCode use all three fields.
 */
package com.peltevan.direct.businessbase.webview.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.qualator.framework.annotation.Export;

import org.json.JSONException;
import org.json.JSONObject;

@Export
public class MTWebPageOption implements Parcelable {

    public int actionType;
    public String title;
    public JSONObject params;

    public MTWebPageOption(){

    }

    /**
     * Reads in the same order writeToParcel writes: int, title, then params text. A null or empty
     * params string, or text that fails to parse, leaves params null.
     */
    protected MTWebPageOption(Parcel in) {
        actionType = in.readInt();
        title = in.readString();
        String p = in.readString();
        if(!TextUtils.isEmpty(p)){
            try {
                params = new JSONObject(p);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(actionType);
        dest.writeString(title);
        // A null params object is written as a null string, which the parcel constructor treats as
        // empty and reads back as null params.
        dest.writeString(params == null ? null : params.toString());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<MTWebPageOption> CREATOR = new Creator<MTWebPageOption>() {
        @Override
        public MTWebPageOption createFromParcel(Parcel in) {
            return new MTWebPageOption(in);
        }

        @Override
        public MTWebPageOption[] newArray(int size) {
            return new MTWebPageOption[size];
        }
    };

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        MTWebPageOption that = (MTWebPageOption) o;

        if (actionType != that.actionType) return false;
        if (title != null ? !title.equals(that.title) : that.title != null) return false;
        return params != null ? params.equals(that.params) : that.params == null;

    }

    @Override
    public int hashCode() {
        int result = actionType;
        result = 31 * result + (title != null ? title.hashCode() : 0);
        result = 31 * result + (params != null ? params.hashCode() : 0);
        return result;
    }

    /**
     * Accepts exactly 0 through 4, the same codes the activity's menu click listener dispatches
     * on.
     */
    public static boolean isValidActionType(int actionType){
        return actionType == 0 || actionType == 1 || actionType == 2 || actionType == 3 || actionType == 4;
    }
}
