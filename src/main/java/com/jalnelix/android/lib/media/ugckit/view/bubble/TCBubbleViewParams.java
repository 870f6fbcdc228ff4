/*
 * Holds a bubble's text, selected index and TCWordParamsInfo style, and can be parceled,
 * serialized and cloned. textClipCallback is transient and is not written to the parcel, so copies
 * rebuilt from either form come back without it. equals compares only text and wordParamsInfo, so
 * two params that differ only in selectedIndex are equal.
 */
package com.jalnelix.android.lib.media.ugckit.view.bubble;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.jalnelix.android.lib.media.materialbox.effect.bubble.TCWordParamsInfo;

import java.io.Serializable;

public class TCBubbleViewParams implements Parcelable,Serializable,Cloneable {
    public TCWordParamsInfo wordParamsInfo;
    public int selectedIndex;
    public String text;
    public transient TextClipCallback textClipCallback;

    /**
     * With the no-argument constructor, selectedIndex starts at 0.
     */
    public TCBubbleViewParams() {}

    public interface TextClipCallback {

    }

    public static TCBubbleViewParams createDefaultParams(String text, TCWordParamsInfo wordParamsInfo) {
        TCBubbleViewParams params = new TCBubbleViewParams();
        params.text = text;
        params.wordParamsInfo = wordParamsInfo;
        return params;
    }

    @Override
    public boolean equals(Object obj) {
        // The null check is redundant, since instanceof is already false for null.
        if(obj==null||!(obj instanceof TCBubbleViewParams)){
            return false;
        }
        TCBubbleViewParams params= (TCBubbleViewParams) obj;
        if(TextUtils.equals(params.text, text)&&(params.wordParamsInfo==null?wordParamsInfo==null:params.wordParamsInfo.equals(wordParamsInfo))){
            return true;
        }
        return false;
    }

    @Override
    public int hashCode() {
        int result = text != null ? text.hashCode() : 0;
        result = 31 * result + (wordParamsInfo != null ? wordParamsInfo.hashCode() : 0);
        return result;
    }

    @Override
    public TCBubbleViewParams clone() throws CloneNotSupportedException {
        // super.clone copies the text and textClipCallback references into the copy; only
        // wordParamsInfo is cloned separately, so style edits on the copy leave the original
        // untouched.
        TCBubbleViewParams params= (TCBubbleViewParams) super.clone();
        params.wordParamsInfo = (TCWordParamsInfo) params.wordParamsInfo.clone();
        return params;
    }


    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order (int, String, value) must match the read order in the Parcel
        // constructor, or the fields are read back misaligned.
        dest.writeInt(selectedIndex);
        dest.writeString(text);
        dest.writeValue(wordParamsInfo);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    protected TCBubbleViewParams(Parcel in) {
        selectedIndex = in.readInt();
        text = in.readString();
        // readValue uses TCWordParamsInfo's class loader to rebuild the object written by
        // writeValue.
        wordParamsInfo = (TCWordParamsInfo) in.readValue(TCWordParamsInfo.class.getClassLoader());
    }

    public static final Parcelable.Creator<TCBubbleViewParams> CREATOR = new Parcelable.Creator<TCBubbleViewParams>() {
        @Override
        public TCBubbleViewParams createFromParcel(Parcel in) {
            return new TCBubbleViewParams(in);
        }

        @Override
        public TCBubbleViewParams[] newArray(int size) {
            return new TCBubbleViewParams[size];
        }
    };
}
