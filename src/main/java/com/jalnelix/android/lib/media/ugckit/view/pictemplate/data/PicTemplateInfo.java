/*
 * Holds one picture-template selection: its material, bubbles, pasters, filter, image layout,
 * business type id, segment bitmap path, effect and a list of nested entries. It has two
 * encodings: a Parcel layout (writeToParcel and readFromParcel, used by CREATOR) and a JSON text
 * (getJSONString and getInstanceFromJSON). Nested entries always travel as JSON text, even inside
 * the Parcel, so both paths rebuild children through getInstanceFromJSON. When a section fails,
 * the Parcel reader restores its read position, so it can carry on with data that lacks later
 * sections.
 */
package com.jalnelix.android.lib.media.ugckit.view.pictemplate.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.serializer.SerializerFeature;
import com.jalnelix.android.lib.media.base.IBubbles;
import com.jalnelix.android.lib.media.base.IFilterContext;
import com.jalnelix.android.lib.media.base.IPasters;
import com.jalnelix.android.lib.media.materialbox.model.PictureTemplateMaterial;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class PicTemplateInfo implements Serializable {
    private static final String TAG = "PicTemplateInfo";
    private PictureTemplateMaterial material;
    private IBubbles bubbles;
    private IPasters pasters;
    private IFilterContext filterInfo;
    private TemplateImageLayoutInfo imageLayoutInfo;
    private String bizTypeId = null;
    private IFilterContext fxEffect;

    private static final String KEY_IMAGE_LAYOUT_LIST = "imageLayoutList";

    /**
     * Starts as an empty list so readFromJSON can append to it directly; getInstanceFromJSON
     * replaces it with a new list.
     */
    private List<PicTemplateInfo> templateInfoList = new ArrayList<>();

    public List<PicTemplateInfo> getTemplateInfoList() {
        return templateInfoList;
    }

    public void setTemplateInfoList(List<PicTemplateInfo> templateInfoList) {
        this.templateInfoList = templateInfoList;
    }

    public PictureTemplateMaterial getMaterial() {
        return material;
    }

    public void setMaterial(PictureTemplateMaterial material) {
        this.material = material;
    }

    public IBubbles getBubbles() {
        return bubbles;
    }

    public void setBubbles(IBubbles bubbles) {
        this.bubbles = bubbles;
    }

    public IPasters getPasters() {
        return pasters;
    }

    public void setPasters(IPasters pasters) {
        this.pasters = pasters;
    }

    public IFilterContext getFilterInfo() {
        return filterInfo;
    }

    public void setFilterInfo(IFilterContext filterInfo) {
        this.filterInfo = filterInfo;
    }

    public TemplateImageLayoutInfo getImageLayoutInfo() {
        return imageLayoutInfo;
    }

    public void setImageLayoutInfo(TemplateImageLayoutInfo imageLayoutInfo) {
        this.imageLayoutInfo = imageLayoutInfo;
    }

    public String getBizTypeId() {
        return bizTypeId;
    }

    public void setBizTypeId(String bizTypeId) {
        this.bizTypeId = bizTypeId;
    }

    /**
     * Goes through the Parcel only inside the optional JSON section, and getJSONString leaves it
     * out.
     */
    private String segmentBitmapPath;

    public String getSegmentBitmapPath() {
        return segmentBitmapPath;
    }

    public void setSegmentBitmapPath(String segmentBitmapPath) {
        this.segmentBitmapPath = segmentBitmapPath;
    }

    public IFilterContext getFxEffect() {
        return fxEffect;
    }

    public void setFxEffect(IFilterContext fxEffect) {
        this.fxEffect = fxEffect;
    }

    @Override
    public String toString() {
        return "PicTemplateInfo{" +
                "material=" + material +
                ", bubbles=" + bubbles +
                ", pasters=" + pasters +
                ", filterInfo=" + filterInfo +
                ", imageLayoutInfo=" + imageLayoutInfo +
                ", bizTypeId='" + bizTypeId + '\'' +
                ", templateInfoList=" + templateInfoList +
                '}';
    }

    protected PicTemplateInfo(Parcel in) {
        readFromParcel(in);
    }

    public PicTemplateInfo() {
    }

    public int describeContents() {
        return 0;
    }

    /**
     * readFromParcel follows this exact order: material, bubbles, pasters, filterInfo,
     * imageLayoutInfo, bizTypeId, an optional JSON string, then fxEffect. Changing one side
     * without the other shifts every later read.
     */
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeSerializable(material);
        dest.writeParcelable(bubbles, flags);
        dest.writeParcelable(pasters, flags);
        dest.writeParcelable(filterInfo, flags);
        dest.writeValue(imageLayoutInfo);
        dest.writeString(bizTypeId);
        // Packs the nested entries and segmentBitmapPath into one JSON string; each child is its
        // own getJSONString text, and the array is stored as text too.
        JSONObject jsonObject = new JSONObject();
        if (templateInfoList != null && !templateInfoList.isEmpty()) {
            JSONArray jsonArray = new JSONArray();
            for (PicTemplateInfo value : templateInfoList) {
                jsonArray.add(value.getJSONString());
            }
            jsonObject.put(KEY_IMAGE_LAYOUT_LIST, jsonArray.toJSONString());
        }
        if (segmentBitmapPath != null) {
            jsonObject.put("segmentBitmapPath", segmentBitmapPath);
        }

        // With no nested entries and no path, a null string is written, which readFromJSON
        // passes over.
        dest.writeString(jsonObject.isEmpty() ? null : jsonObject.toJSONString());

        dest.writeValue(fxEffect);
    }

    private void readFromJSON(Parcel in) {
        // A null string leaves both the list and the path as they were.
        String jsonString = in.readString();
        if (jsonString != null) {
            JSONObject jsonObject = JSONObject.parseObject(jsonString);
            if (jsonObject.containsKey(KEY_IMAGE_LAYOUT_LIST)) {
                JSONArray jsonArray = jsonObject.getJSONArray(KEY_IMAGE_LAYOUT_LIST);
                // Each element is a child's getJSONString text, decoded by getInstanceFromJSON and
                // appended in order.
                for (int i = 0; i < jsonArray.size(); i++) {
                    PicTemplateInfo picTemplateInfo = new PicTemplateInfo();
                    picTemplateInfo.getInstanceFromJSON(jsonArray.getString(i));
                    templateInfoList.add(picTemplateInfo);
                }
            }
            if (jsonObject.containsKey("segmentBitmapPath")) {
                segmentBitmapPath = jsonObject.getString("segmentBitmapPath");
            }
        }
    }

    public void readFromParcel(Parcel in) {
        // A failed material read is only logged; material keeps its current value and reading goes
        // on.
        try {
            material = (PictureTemplateMaterial) in.readSerializable();
        } catch (Exception e) {
            e.printStackTrace();
        }
        bubbles = in.readParcelable(IBubbles.class.getClassLoader());

        pasters = in.readParcelable(IPasters.class.getClassLoader());
        filterInfo = in.readParcelable(IFilterContext.class.getClassLoader());

        // Marks where the layout, id and JSON section begin; if any of them throws, the position
        // returns here and fxEffect is read from this point.
        final int pos1 = in.dataPosition();
        Object object1;
        try {
            object1 = in.readValue(TemplateImageLayoutInfo.class.getClassLoader());
            imageLayoutInfo = (TemplateImageLayoutInfo) object1;
            bizTypeId = in.readString();
            readFromJSON(in);
        } catch (Exception e) {
            in.setDataPosition(pos1);
        }
        //如果之后还需要读取，需要再次定位readPosition
        final int pos = in.dataPosition();
        // Second checkpoint: if the fxEffect read fails, the error is logged and the position is
        // restored so a caller can read on from here.
        try {
            fxEffect = (IFilterContext) in.readValue(IFilterContext.class.getClassLoader());
        } catch (Exception e) {
            e.printStackTrace();
            in.setDataPosition(pos);
            return;
        }
    }

    /**
     * createFromParcel and newArray hand off to the helper methods, which call the Parcel
     * constructor and allocate the array.
     */
    public static final Parcelable.Creator<PicTemplateInfo> CREATOR = new Parcelable.Creator<PicTemplateInfo>() {
        public PicTemplateInfo readPicTemplateInfo(Parcel in) {
            return new PicTemplateInfo(in);
        }

        public PicTemplateInfo[] newPicTemplateInfoArray(int size) {
            return new PicTemplateInfo[size];
        }

        @Override
        public PicTemplateInfo createFromParcel(final Parcel source) {
            return readPicTemplateInfo(source);
        }

        @Override
        public PicTemplateInfo[] newArray(final int size) {
            return newPicTemplateInfoArray(size);
        }
    };

    /**
     * Each field value is itself a JSON text nested in the outer object; for example, "material"
     * holds the material's text rather than an object. That is why getInstanceFromJSON reads each
     * value with getString before parsing it. bizTypeId, segmentBitmapPath and fxEffect are not
     * written.
     */
    public String getJSONString() {
        JSONObject jsonObject = new JSONObject();
        // DisableCircularReferenceDetect makes fastjson write repeated references out in full
        // instead of as $ref markers.
        String materialString = JSON.toJSONString(material, SerializerFeature.DisableCircularReferenceDetect);
        jsonObject.put("material", materialString);
        jsonObject.put("bubbles", JSON.toJSONString(bubbles));
        jsonObject.put("pasters", JSON.toJSONString(pasters));
        jsonObject.put("filterInfo", JSON.toJSONString(filterInfo));
        jsonObject.put("imageLayoutInfo", JSON.toJSONString(imageLayoutInfo));
        // Children recurse through getJSONString, so a tree of entries becomes nested texts; an
        // empty list writes no key at all.
        if (templateInfoList != null && templateInfoList.size() > 0) {
            JSONArray jsonArray = new JSONArray();
            for (PicTemplateInfo picTemplateInfo : templateInfoList) {
                jsonArray.add(picTemplateInfo.getJSONString());
            }
            jsonObject.put("templateInfoList", jsonArray);
        }

        return jsonObject.toJSONString();
    }

    /**
     * Fills this instance in place and also returns it, so callers may use either. A missing key
     * leaves the matching field null. The nested list is always replaced with a new list, which
     * stays empty when the key is absent.
     */
    public PicTemplateInfo getInstanceFromJSON(String jsonString) {
        JSONObject jsonObject = JSONObject.parseObject(jsonString);
        material = JSONObject.parseObject(jsonObject.getString("material"), PictureTemplateMaterial.class);
        bubbles = JSONObject.parseObject(jsonObject.getString("bubbles"), IBubbles.class);
        pasters = JSONObject.parseObject(jsonObject.getString("pasters"), IPasters.class);
        filterInfo = JSONObject.parseObject(jsonObject.getString("filterInfo"), IFilterContext.class);
        imageLayoutInfo = JSONObject.parseObject(jsonObject.getString("imageLayoutInfo"), TemplateImageLayoutInfo.class);
        JSONArray jsonArray = jsonObject.getJSONArray("templateInfoList");
        // getJSONString never writes this key, so text it produced brings the path back as null.
        segmentBitmapPath = jsonObject.getString("segmentBitmapPath");
        templateInfoList = new ArrayList<>();
        if (jsonArray != null && jsonArray.size() > 0) {
            int size = jsonArray.size();
            for (int i = 0; i < size; i++) {
                PicTemplateInfo temp = new PicTemplateInfo();
                temp = temp.getInstanceFromJSON(jsonArray.getString(i));
                templateInfoList.add(temp);
            }
        }


        return this;
    }
}
