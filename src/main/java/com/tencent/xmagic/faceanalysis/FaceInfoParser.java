/*
 * Converts the analysis reply into FaceAttributes by reading the first entry of "FaceDetailInfos"
 * and its "FaceDetailAttributesInfo" object. It fills holders for eye, eyebrow, hair and hat, and
 * int fields for moustache, nose, shape and skin. Each attribute passes through ProbableType. That
 * yields the reported "Type" only when its "Probability" exceeds 0.8, and INVALID_VALUE (-1)
 * otherwise, so consumers compare against -1 to skip uncertain results. A missing sub-object
 * leaves -1 in the matching field.
 */
package com.tencent.xmagic.faceanalysis;

import org.json.JSONArray;
import org.json.JSONObject;

public class FaceInfoParser {
    /**
     * Returns null when info is null or "FaceDetailInfos" is missing or empty, and the analyzer
     * reports that as code 30. Only the first face is read. If that entry is not a JSON object,
     * parseDetail gets null and the result is again null.
     */
    public static FaceAttributes parseFaceInfo(JSONObject info) {
        if (info == null) {
            return null;
        }
        String FACE_DETAIL_INFOS = "FaceDetailInfos";
        JSONArray faceDetailInfos = info.optJSONArray(FACE_DETAIL_INFOS);
        if (faceDetailInfos != null && faceDetailInfos.length() > 0) {
            JSONObject detail = faceDetailInfos.optJSONObject(0);
            FaceDetailInfo all = FaceDetailInfo.parseDetail(detail);
            return all.attributes;
        }
        return null;
    }

    private static class FaceDetailInfo {
        /**
         * Never returns null. Its attributes field stays null when the item is null, and that null
         * is what parseFaceInfo passes back.
         */
        private static FaceDetailInfo parseDetail(JSONObject item) {
            FaceDetailInfo res = new FaceDetailInfo();
            if (item != null) {
                String FACE_RECT = "FaceRect";

                FaceRect.parseRect(item.optJSONObject(FACE_RECT));
                String FACE_DETAIL_ATTRIBUTES_INFO = "FaceDetailAttributesInfo";
                res.attributes = FaceAttributes.parseAttributes(item.optJSONObject(FACE_DETAIL_ATTRIBUTES_INFO));
            }
            return res;
        }

        private FaceAttributes attributes;
    }

    public static class FaceAttributes {
        public static final int INVALID_VALUE = -1;
        /**
         * For a non-null object, the eye, eyebrow, hair and hat holders are always created, even
         * when their keys are absent, because each parse method returns a fresh holder. The
         * analyzer's null checks on those holders therefore pass, and the individual fields carry
         * the -1. A null object leaves all four holders null.
         */
        private static FaceAttributes parseAttributes(JSONObject jsonObject) {
            FaceAttributes res = new FaceAttributes();
            if (jsonObject!= null) {
                String N_AGE = "Age";
                jsonObject.optInt(N_AGE, 0);

                String N_EMOTION = "Emotion";
                JSONObject emotion = jsonObject.optJSONObject(N_EMOTION);
                ProbableType.parseType(emotion);

                String N_EYE = "Eye";
                JSONObject eye = jsonObject.optJSONObject(N_EYE);
                res.eye = EyeInfo.parseEye(eye);

                String N_EYEBROW = "Eyebrow";
                JSONObject eyebrow = jsonObject.optJSONObject(N_EYEBROW);
                res.eyebrow = EyebrowInfo.parseEyebrow(eyebrow);

                String N_GENDER = "Gender";
                JSONObject gender = jsonObject.optJSONObject(N_GENDER);
                ProbableType.parseType(gender);

                String N_HAIR = "Hair";
                JSONObject hair = jsonObject.optJSONObject(N_HAIR);
                res.hair = HairInfo.parseHair(hair);

                String N_HAT = "Hat";
                JSONObject hat = jsonObject.optJSONObject(N_HAT);
                res.hat = HatInfo.parseHat(hat);

                String N_MASK = "Mask";
                JSONObject mask = jsonObject.optJSONObject(N_MASK);
                ProbableType.parseType(mask);

                String N_MOUSTACHE = "Moustache";
                JSONObject moustache = jsonObject.optJSONObject(N_MOUSTACHE);
                res.moustache = ProbableType.parseType(moustache);

                String N_NOSE = "Nose";
                JSONObject nose = jsonObject.optJSONObject(N_NOSE);
                res.nose =  ProbableType.parseType(nose);

                String N_SHAPE = "Shape";
                JSONObject shape = jsonObject.optJSONObject(N_SHAPE);
                res.shape =  ProbableType.parseType(shape);

                String N_SKIN = "Skin";
                JSONObject skin = jsonObject.optJSONObject(N_SKIN);
                res.skin =  ProbableType.parseType(skin);

                String N_SMILE = "Smile";
                jsonObject.optInt(N_SMILE, 0);
            }
            return res;
        }

        public EyeInfo eye;
        public EyebrowInfo eyebrow;
        public HairInfo hair;
        public HatInfo hat;
        /**
         * Starting at INVALID_VALUE means a key absent from the reply reads as unusable instead of
         * as type 0.
         */
        public int moustache = INVALID_VALUE;
        public int nose = INVALID_VALUE;
        public int shape = INVALID_VALUE;
        public int skin = INVALID_VALUE;
    }

    public static class EyeInfo {
        /**
         * Keeps size from "EyeSize" and glass from "Glass", each filtered through ProbableType.
         */
        public static EyeInfo parseEye(JSONObject item) {
            EyeInfo res = new EyeInfo();
            if (item != null) {
                String N_EYELID_TYPE = "EyelidType";
                JSONObject eyeLidType = item.optJSONObject(N_EYELID_TYPE);
                ProbableType.parseType(eyeLidType);

                String N_EYE_SIZE = "EyeSize";
                JSONObject eyeSize = item.optJSONObject(N_EYE_SIZE);
                res.size = ProbableType.parseType(eyeSize);

                String N_GLASS = "Glass";
                JSONObject glass = item.optJSONObject(N_GLASS);
                res.glass = ProbableType.parseType(glass);
                String N_EYE_OPEN = "EyeOpen";
                JSONObject eyeOpen = item.optJSONObject(N_EYE_OPEN);
                ProbableType.parseType(eyeOpen);
            }
            return res;
        }

        public int size = FaceAttributes.INVALID_VALUE;
        public int glass = FaceAttributes.INVALID_VALUE;
    }

    public static class EyebrowInfo {
        /**
         * Keeps only "EyebrowLength", which the analyzer feeds to the eyebrow slider table.
         */
        public static EyebrowInfo parseEyebrow(JSONObject item) {
            EyebrowInfo res = new EyebrowInfo();
            if (item != null) {
                String N_EYEBROW_LENGTH = "EyebrowLength";
                JSONObject length = item.optJSONObject(N_EYEBROW_LENGTH);
                res.length = ProbableType.parseType(length);

                String N_EYEBROW_DENSITY = "EyebrowDensity";
                JSONObject density = item.optJSONObject(N_EYEBROW_DENSITY);
                ProbableType.parseType(density);

                String N_EYEBROW_CURVE = "EyebrowCurve";
                JSONObject curve = item.optJSONObject(N_EYEBROW_CURVE);
                ProbableType.parseType(curve);
            }
            return res;
        }

        public int length = FaceAttributes.INVALID_VALUE;
    }

    public static class HairInfo {
        /**
         * Keeps "Length" and "Color", which the analyzer uses as item lookups for hair style and
         * hair color.
         */
        public static HairInfo parseHair(JSONObject item) {
            HairInfo res = new HairInfo();
            if (item != null) {
                String N_HAIR_LENGTH = "Length";
                JSONObject length = item.optJSONObject(N_HAIR_LENGTH);
                res.length = ProbableType.parseType(length);

                String N_HAIR_BANG = "Bang";
                JSONObject bang = item.optJSONObject(N_HAIR_BANG);
                ProbableType.parseType(bang);

                String N_HAIR_COL = "Color";
                JSONObject color = item.optJSONObject(N_HAIR_COL);
                res.color =  ProbableType.parseType(color);
            }
            return res;
        }

        public int length = FaceAttributes.INVALID_VALUE;
        public int color = FaceAttributes.INVALID_VALUE;
    }

    public static class HatInfo {
        /**
         * Keeps "Style", which the analyzer uses to pick a hat item.
         */
        public static HatInfo parseHat(JSONObject item) {
            HatInfo res = new HatInfo();
            if (item != null) {
                String N_HAT_STYLE = "Style";
                JSONObject style = item.optJSONObject(N_HAT_STYLE);
                res.style = ProbableType.parseType(style);

                String N_HAT_COL = "Color";
                JSONObject color = item.optJSONObject(N_HAT_COL);
                ProbableType.parseType(color);
            }
            return res;
        }

        public int style = FaceAttributes.INVALID_VALUE;
    }

    /**
     * Holds a type and probability pair only while one attribute is parsed.
     */
    private static class ProbableType {
        private int type;
        private float probability;

        /**
         * optInt("Type") defaults to 0 and optDouble("Probability") defaults to NaN. Because NaN >
         * 0.8 is false, a missing probability yields -1, and a null item also yields -1 because
         * probability stays 0.
         */
        private static int parseType(JSONObject item) {
            ProbableType res = new ProbableType();
            if (item != null) {
                res.type = item.optInt("Type");
                res.probability = (float) item.optDouble("Probability");
            }
            return res.validatedType();
        }

        // only a type detected with probability above 0.8 counts, otherwise -1
        private int validatedType() {
            // The comparison is strict. {"Type":2,"Probability":0.93} gives 2, while
            // {"Type":2,"Probability":0.8} gives -1.
            if (probability > 0.8f) {
                return type;
            }
            return -1;
        }
    }

    private static class FaceRect {
        /**
         * Returns a FaceRect with no fields set, whatever the input contains.
         */
        public static FaceRect parseRect(JSONObject item) {
            FaceRect res = new FaceRect();
            if (item != null) {
                String N_FACERECT_WIDTH = "Width";
                item.optInt(N_FACERECT_WIDTH);

                String N_FACERECT_HEIGHT = "Height";
                item.optInt(N_FACERECT_HEIGHT);

            }
            return res;
        }
    }
}
