package com.peltevan.direct.business.pushflow.sticker;

/**
 * One sticker of the library (live.material.list): its material id, image url and review status
 * (0 in review, 1 passed, -2 rejected); uploading and uploadFailed mark a local image on its way up.
 */
public class MTStickerItem {
    private Long materialId;
    private String url;
    private int status;
    private int type;
    private long createTime;
    private boolean uploading;
    private boolean uploadFailed;

    /**
     * The id the library selects and deletes by: the material id as text.
     */
    public String getId() {
        return materialId == null ? null : String.valueOf(materialId);
    }

    public Long getMaterialId() {
        return materialId;
    }

    public void setMaterialId(Long materialId) {
        this.materialId = materialId;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public boolean isUploading() {
        return uploading;
    }

    public void setUploading(boolean uploading) {
        this.uploading = uploading;
    }

    public boolean isUploadFailed() {
        return uploadFailed;
    }

    public void setUploadFailed(boolean uploadFailed) {
        this.uploadFailed = uploadFailed;
    }
}
