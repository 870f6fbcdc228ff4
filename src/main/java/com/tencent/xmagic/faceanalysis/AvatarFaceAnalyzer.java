/*
 * Turns a photo into avatar settings. On a background thread it checks license data, loads the
 * image, scales it so its longer side is at most 1080 px, and encodes it as JPEG and then Base64.
 * It posts the image to an analysis service together with license fields and a SHA-256 salt.
 * FaceInfoParser turns the JSON reply into face attributes. Each valid attribute is matched,
 * through feature tables loaded from the first resource path, to either a set of slider values or
 * an item id to select. The chosen and slider items are then passed to the listener through
 * XmagicApi.exportAvatar. Failures found along the way are reported through listener.onError with
 * a numeric code, and nothing is returned to the caller directly.
 */
package com.tencent.xmagic.faceanalysis;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.text.TextUtils;
import android.util.Log;

import com.tencent.xmagic.XmagicApi;
import com.tencent.xmagic.avatar.AvatarConfigUtil;
import com.tencent.xmagic.avatar.AvatarData;
import com.tencent.xmagic.avatar.AvatarFeature;
import com.tencent.xmagic.avatar.AvatarResourceLoader;
import com.tencent.xmagic.network.HttpPoster;
import com.tencent.xmagic.telicense.TELicenseCheck;
import com.tencent.xmagic.util.FileUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.light.BeautyController;

public class AvatarFaceAnalyzer {
    private static final String TAG = "a";


    /**
     * Builds the request body from the license's nonce, endDate and appId, the image and the
     * current time in milliseconds. The license token is not sent itself and only feeds the salt.
     * Returns the raw reply from HttpPoster, or null when a JSON put fails or the hash comes back
     * empty.
     */
    private static String requestAnalysis(String base64Image, JSONObject licenseInfo) {
        JSONObject params = new JSONObject();
        String IMAGE_BASE64 = "imageBase64";
        String NONCE = "nonce";
        String SALT = "salt";
        String END_DATE = "endDate";
        String APP_ID = "appID";
        String TS = "ts";
        try {
            String tok = licenseInfo.optString("token", "");
            String nonce = licenseInfo.optString("nonce", "");
            String endDate = licenseInfo.optString("endDate", "");
            String appId = licenseInfo.optString("appId", "");
            String ts = System.currentTimeMillis() + "";
            params.put(NONCE, nonce);
            params.put(END_DATE, endDate);
            params.put(APP_ID, appId);
            params.put(IMAGE_BASE64, base64Image);
            params.put(TS, ts);
            // request signature: SHA-256 over token, image prefix and the request fields
            String saltTmp = tok + base64Image.substring(0, 256) + nonce + endDate + appId + ts;
            // The salt input joins token, the first 256 Base64 characters, nonce, endDate, appId
            // and ts in that order, so changing the order or the prefix length changes the hash.
            // substring(0, 256) can only succeed because encodeScaledPhoto rejects strings shorter
            // than 256 characters.
            String salt = sha256Hex(saltTmp);
            // sha256Hex returns "" when hashing throws, so an empty salt means hashing failed and
            // no request is sent.
            if (TextUtils.isEmpty(salt)) {
                return null;
            }
            params.put(SALT, salt);
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
        String result = HttpPoster.postForResult("https://avatar.trtc.tencent-cloud.com/avatar/base/v1/analyze", params);

        Log.i(TAG, "postForResult result = " + result);
        return result;

    }

    /**
     * Returns null when the path is null, missing or not a regular file, when decoding yields no
     * bitmap, or when the Base64 text is shorter than 256 or longer than 2 * 1024 * 1024 = 2097152
     * characters. Otherwise it returns the Base64 JPEG of the possibly scaled image.
     */
    private static String encodeScaledPhoto(String imgPath) {
        if (imgPath == null || !new File(imgPath).exists() || !new File(imgPath).isFile()) {
            return null;
        }
        Bitmap rawImg = null;
        try (FileInputStream in = new FileInputStream(imgPath)) {
            rawImg = BitmapFactory.decodeStream(in);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return null;
        } catch (IOException e) {
            e.printStackTrace();
        }
        // An IOException raised while closing the stream still leaves the decoded bitmap in
        // rawImg, so only a null bitmap stops here.
        if (rawImg == null) {
            return null;
        }
        int width = rawImg.getWidth();
        int height = rawImg.getHeight();
        String MAX_PIXELS = "1080";
        Log.d(TAG, String.format("parsePhoto: width=%d,height=%d", width, height));
        byte[] byteArray;
        // scale down so that the longer side is at most 1080 px
        if (Math.max(width, height) > Integer.parseInt(MAX_PIXELS)) {
            float size = Float.parseFloat(MAX_PIXELS);
            float maxPx = width > height ? width : height;
            float scale = size / maxPx;
            Matrix m = new Matrix();
            m.postScale(scale, scale);
            Bitmap newBmpCache = Bitmap.createBitmap(rawImg, 0, 0, width, height, m, true);
            Log.d(TAG, "parsePhoto: new width=" + newBmpCache.getWidth() + ",new height = " + newBmpCache.getHeight());
            // The scaled copy now holds the pixels, so the source bitmap is recycled before
            // compressing. The copy is recycled right after its bytes are taken.
            rawImg.recycle();
            byteArray = compressToJpeg(newBmpCache);
            newBmpCache.recycle();
        } else {
            byteArray = compressToJpeg(rawImg);
            rawImg.recycle();
        }
        // Base64.DEFAULT wraps output with line breaks, and those characters count toward the 256
        // and 2097152 length limits below.
        String bmpBase64Str = android.util.Base64.encodeToString(byteArray, android.util.Base64.DEFAULT);
        Log.d(TAG, "parsePhoto: bmpBase64Str.length = " + bmpBase64Str.length());
        if (TextUtils.isEmpty(bmpBase64Str) || bmpBase64Str.length() < 256) {
            return null;
        }
        if (bmpBase64Str.length() > 2 * 1024 * 1024) {
            return null;
        }
        return bmpBase64Str;
    }

    /**
     * The authorization check runs on the caller's thread, and all remaining work runs on a new
     * thread, so every later listener callback arrives on that worker thread. Codes raised here
     * are 1 for no authorization or license, 5 for an empty resource list, 10 for an unusable
     * image and 20 for an empty reply. Codes 30, 40 and 50 come from later steps.
     */
    public static void analyzeFace(BeautyController mContext, String imagePath, List<String> resPathList, boolean containBorder, final XmagicApi.FaceAttributeListener listener) {
        if (!mContext.isBeautyAuthorized("face_analyze")) {
            listener.onError(1, "no auth, please update auth by TELicenseCheck");
            return;
        }
        if (listener == null) {
            return;
        }
        // Each call starts its own unmanaged thread. Nothing here cancels or serializes concurrent
        // analyses.
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (resPathList == null || resPathList.isEmpty()) {
                    listener.onError(5, "avatar resource path empty");
                    return;
                }
                JSONObject licenseInfo = TELicenseCheck.getInstance().getFaceAnalyzeLicense();
                if (licenseInfo == null) {
                    listener.onError(1, "no license info, please update license by TELicenseCheck");
                    return;
                }

                String fileEncoded = encodeScaledPhoto(imagePath);
                if (TextUtils.isEmpty(fileEncoded)) {
                    listener.onError(10, "bitmap invalid");
                    return;
                }

                String response = requestAnalysis(fileEncoded, licenseInfo);
                if (TextUtils.isEmpty(response)) {
                    listener.onError(20, "Network request failed,please check if network is connected");
                    return;
                }
                parseAnalysisResult(response, resPathList, containBorder, listener);
            }
        }).start();
    }

    /**
     * Hashes the UTF-8 bytes of the text and returns the 32-byte digest as 64 lowercase hex
     * characters, or "" when either checked exception occurs.
     */
    private static String sha256Hex(String plainText) {

        try {
            MessageDigest md = MessageDigest.getInstance("SHA-256");
            md.update(plainText.getBytes("UTF-8"));

            return toHex(md.digest());
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Expects a reply shaped like {"errorCode":0,"data":{"Response":{...}}}. A missing errorCode
     * reads as -1 and is reported as code 40. A missing "data" or "Response" makes getJSONObject
     * throw, which ends in code 30. A Response from which no face can be parsed also gives code
     * 30.
     */
    private static void parseAnalysisResult(String res, List<String> resPathList, boolean containBorder, XmagicApi.FaceAttributeListener listener) {
        try {
            JSONObject jsonObject = new JSONObject(res);
            int errCode = jsonObject.optInt("errorCode", -1);
            String errMms = jsonObject.optString("errorMessage", "");
            if (errCode != 0) {
                listener.onError(40, "analyze failed, server errCode=" + errCode + ",errorMessage=" + errMms);
                return;
            }
            JSONObject jsonResponse = jsonObject.getJSONObject("data");
            if (jsonResponse != null && jsonResponse.getJSONObject("Response") != null) {
                FaceInfoParser.FaceAttributes faceAttributes = FaceInfoParser.parseFaceInfo(jsonResponse.getJSONObject("Response"));
                if (faceAttributes == null) {
                    listener.onError(30, "parse face info failed,please try again");
                    return;
                }
                applyFaceInfo(faceAttributes, resPathList, containBorder, listener);
            } else {
                listener.onError(40, "analyze failed,data or response empty");
            }
        } catch (JSONException e) {
            e.printStackTrace();
            listener.onError(30, "data parse json exception,please try again");
        }
    }

    /**
     * Compresses the whole bitmap in memory at JPEG quality 100, so the byte array grows with the
     * image size. That growth is why the caller scales large photos first.
     */
    private static byte[] compressToJpeg(Bitmap bmp) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        bmp.compress(Bitmap.CompressFormat.JPEG, 100, baos);
        byte[] raw = baos.toByteArray();
        try {
            baos.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return raw;
    }

    /**
     * Builds hex two characters per byte, turning a negative byte into 0..255 by adding 256.
     * Values below 16 are padded with "0". Example: byte -1 becomes 255 and gives "ff", and byte
     * 10 gives "0a".
     */
    private static String toHex(byte[] bytes) {
        StringBuffer md5str = new StringBuffer();
        // 把数组每一字节换成16进制连成字符串
        int digital;
        for (int i = 0; i < bytes.length; i++) {
            digital = bytes[i];
            if (digital < 0) {
                digital += 256;
            }
            if (digital < 16) {
                md5str.append("0");
            }
            md5str.append(Integer.toHexString(digital));
        }
        return md5str.toString();
    }

    /**
     * Only resPathList.get(0) is used as the resource root. Defaults from
     * default_avatar_custom_config_file.json are applied to the loaded categories before any
     * attribute overrides them, so detected values replace defaults rather than the other way
     * round. An empty or null category map ends with code 50.
     */
    private static void applyFaceInfo(FaceInfoParser.FaceAttributes faceAttributes, List<String> resPathList, boolean containBorder, XmagicApi.FaceAttributeListener listener) {

        String resRootPath = resPathList.get(0);

        String keyEye = "eyes_shape_value";
        String keyEye1 = "glass";
        String keyEye2 = "lens";
        String keyFace = "face_shape_value";
        String keySkin = "skin_color";
        String keySkin1 = "neck_color";
        String keyEyeBorder = "eyebrow_shape_value";
        String keyMoustache = "beard_makeup";
        String keyNose = "nose_shape_value";
        String keyHair = "hair_style";
        String keyHairColor = "hair_color";
        String keyHat = "hat";

        Map<String, List<AvatarData>> resLoad = AvatarResourceLoader.loadAvatarCategories(resRootPath);
        String avatarConfig = FileUtil.readFile(resRootPath + File.separator + "default_avatar_custom_config_file.json");
        Map<String, String> configMap = AvatarConfigUtil.parseConfigJson(avatarConfig);
        AvatarConfigUtil.applySelection(resLoad, configMap);
        if (resLoad == null || resLoad.isEmpty()) {
            listener.onError(50, "avatar source data empty");
            return;
        }
        // Feature tables are keyed by the same category names as resLoad. They link a detected
        // attribute value to either slider values or an item id.
        Map<String, List<AvatarFeature>> features = AvatarResourceLoader.loadFeatures(resRootPath);


        if (faceAttributes.eye != null) {
            applySliderFeature(resLoad, features, keyEye, faceAttributes.eye.size);
        }

        // One glass value drives both the "glass" and "lens" categories, so both switch together.
        if (faceAttributes.eye != null) {
            applyIdFeature(resLoad, features, keyEye1, faceAttributes.eye.glass);
            applyIdFeature(resLoad, features, keyEye2, faceAttributes.eye.glass);
        }


        if (faceAttributes.shape != FaceInfoParser.FaceAttributes.INVALID_VALUE) {
            applySliderFeature(resLoad, features, keyFace, faceAttributes.shape);
        }

        if (faceAttributes.skin != FaceInfoParser.FaceAttributes.INVALID_VALUE) {
            // The skin value selects an item in both "skin_color" and "neck_color" so the two stay
            // matched.
            applyIdFeature(resLoad, features, keySkin, faceAttributes.skin);
            applyIdFeature(resLoad, features, keySkin1, faceAttributes.skin);
        }


        if (faceAttributes.eyebrow != null) {
            applySliderFeature(resLoad, features, keyEyeBorder, faceAttributes.eyebrow.length);
        }

        if (faceAttributes.moustache != FaceInfoParser.FaceAttributes.INVALID_VALUE) {
            applyIdFeature(resLoad, features, keyMoustache, faceAttributes.moustache);
        }

        if (faceAttributes.nose != FaceInfoParser.FaceAttributes.INVALID_VALUE) {
            applySliderFeature(resLoad, features, keyNose, faceAttributes.nose);
        }

        if (faceAttributes.hair != null) {
            applyIdFeature(resLoad, features, keyHair, faceAttributes.hair.length);
        }

        if (faceAttributes.hair != null) {
            applyIdFeature(resLoad, features, keyHairColor, faceAttributes.hair.color);
        }

        if (faceAttributes.hat != null) {
            applyIdFeature(resLoad, features, keyHat, faceAttributes.hat.style);
        }


        // When containBorder is false, the "face_type" category is left out of the export.
        List<AvatarData> exportData = collectAvatarData(resLoad, containBorder);
        listener.onFinish(resRootPath, XmagicApi.exportAvatar(exportData));
    }

    /**
     * Looks up the feature entry whose feature equals sliderIndex, then writes its values into
     * that category's slider items. If several entries match, the last one wins because the loop
     * does not stop early. A missing category, missing table or no match leaves the items
     * unchanged. An index of -1 only matches a table entry whose feature is also -1.
     */
    private static void applySliderFeature(Map<String, List<AvatarData>> resMap, Map<String, List<AvatarFeature>> features, String key, int sliderIndex) {
        List<AvatarData> full = resMap.get(key);
        if (full == null || full.isEmpty()) {
            return;
        }
        List<AvatarFeature> list = features.get(key);
        if (list == null || list.isEmpty()) {
            return;
        }
        Map<String, Float> dstFeature = null;
        for (AvatarFeature feat : list) {
            if (feat.feature == sliderIndex) {
                dstFeature = feat.values;
            }
        }
        if (dstFeature != null) {
            applySliderValues(full, dstFeature);
        }
    }

    /**
     * Returns null for a null map, or otherwise a new list built category by category in the map's
     * iteration order. Empty and null categories are skipped.
     */
    static private List<AvatarData> collectAvatarData(Map<String, List<AvatarData>> resMap, boolean containBorder) {
        String keyBorder = "face_type";
        if (resMap == null) {
            return null;
        }
        List<AvatarData> res = new ArrayList<>();
        for (Map.Entry<String, List<AvatarData>> entry : resMap.entrySet()) {
            if (!containBorder) {
                if (keyBorder.equals(entry.getKey())) {
                    continue;
                }
            }
            if (entry == null || entry.getValue() == null || entry.getValue().size() == 0) {
                continue;
            }
            collectSelectedItems(entry.getValue(), res);
        }
        return res;
    }

    // type 0: selectable item, type 1: slider item
    private static void collectSelectedItems(List<AvatarData> full, List<AvatarData> selected) {
        // Appends every selected type-0 item and every type-1 item, in list order. Null items and
        // items of any other type are skipped.
        for (AvatarData avatarData : full) {
            if (avatarData == null) {
                continue;
            }
            if (avatarData.type == 0) {
                if (avatarData.selected) {
                    selected.add(avatarData);
                }
            } else if (1 == avatarData.type) {
                selected.add(avatarData);
            }
        }
    }

    /**
     * Finds the id of the last feature entry whose feature equals featureIndex and selects that
     * item in the category. An empty id, or a missing category or table, leaves the current
     * selection as it was.
     */
    private static void applyIdFeature(Map<String, List<AvatarData>> resMap, Map<String, List<AvatarFeature>> output, String key, int featureIndex) {
        List<AvatarData> full = resMap.get(key);
        if (full == null || full.isEmpty()) {
            return;
        }
        List<AvatarFeature> list = output.get(key);
        if (list == null || list.isEmpty()) {
            return;
        }
        String dstId = "";
        for (AvatarFeature feat : list) {
            if (feat.feature == featureIndex) {
                dstId = feat.id;
            }
        }
        if (!TextUtils.isEmpty(dstId)) {
            selectById(full, dstId);
        }
    }

    /**
     * Only keys that an item's value object already has are overwritten, and new keys are never
     * added. Example: with values {a:0.3, b:0.5} and an item holding only a, a becomes 0.3 and b
     * is ignored. Items that are not sliders or that have a null value are skipped.
     */
    private static void applySliderValues(List<AvatarData> items, Map<String, Float> values) {
        for (AvatarData item : items) {
            if (item.type == 1 && item.value != null) {
                for (Map.Entry<String, Float> e : values.entrySet()) {
                    if (e == null || TextUtils.isEmpty(e.getKey())) {
                        continue;
                    }
                    if (item.value.has(e.getKey())) {
                        Log.e("fixSliderValue", e.getKey() + "  " + e.getValue());
                        item.value.addProperty(e.getKey(), e.getValue());
                    }
                }
            }
        }
    }

    /**
     * Walks the type-0 items, clearing each one's selection and remembering the latest one that
     * was selected. It selects the first item whose id matches and stops at a match once a
     * previously selected item has been seen. Example: with [A selected, B, C] and id "C", A and B
     * are cleared and C is selected. With id "X", nothing matches, every item is cleared and A is
     * selected again.
     */
    private static void selectById(List<AvatarData> items, String id) {
        AvatarData lastSelected = null;
        AvatarData currentSelected = null;
        for (AvatarData avatarData : items) {
            if (avatarData.type != 0) {
                continue;
            }
            if (avatarData.selected) {
                lastSelected = avatarData;
            }
            avatarData.selected = false;

            if (avatarData.id != null && avatarData.id.equals(id)) {
                if (currentSelected == null) {
                    avatarData.selected = true;
                    currentSelected = avatarData;
                }
                if (lastSelected != null) {
                    break;
                }
            }
        }
        if (currentSelected == null) {
            if (lastSelected != null) {
                lastSelected.selected = true;
            }
        }
    }
}
