/*
 * Keeps one shop's administrator list beside two ints, total and maxLimit, and answers capacity
 * and membership questions from them. The capacity checks compare only total with maxLimit and
 * never look at the list size, so they reflect whatever total was last set. findAdminByUid scans
 * adminList in order, and isAdmin is built on it. The nested Admin type holds one entry's
 * identity, display name, head image and two long timestamps.
 */
package com.peltevan.direct.business.pushflow.module;

import java.io.Serializable;
import java.util.List;

/**
 * 管理员列表数据模型
 */
public class MTAdministratorBean implements Serializable {
    /**
     * An explicit serialVersionUID stops Java from computing one from the class shape, so
     * serialized data still loads after compatible field changes.
     */
    private static final long serialVersionUID = 1L;

    private String shopId;
    private List<Admin> adminList;
    /**
     * Used by every capacity check in place of adminList.size(); nothing in this class keeps the
     * two in step.
     */
    private int total;
    private int maxLimit;

    public String getShopId() {
        return shopId;
    }

    public void setShopId(String shopId) {
        this.shopId = shopId;
    }

    public List<Admin> getAdminList() {
        return adminList;
    }

    public void setAdminList(List<Admin> adminList) {
        this.adminList = adminList;
    }

    public int getTotal() {
        return total;
    }

    public void setTotal(int total) {
        this.total = total;
    }

    public int getMaxLimit() {
        return maxLimit;
    }

    public void setMaxLimit(int maxLimit) {
        this.maxLimit = maxLimit;
    }

    /**
     * 是否已达到管理员上限（total >= maxLimit）
     */
    public boolean isReachMaxLimit() {
        // This is the exact complement of canAddAdmin for any pair of ints, e.g. total 5 and
        // maxLimit 5 gives true here and false there.
        return total >= maxLimit;
    }

    /**
     * 是否可以新增管理员
     * total < maxLimit 时可以新增
     */
    public boolean canAddAdmin() {
        return total < maxLimit;
    }

    /**
     * 获取可添加的管理员数量
     */
    public int getRemainingSlots() {
        // Clamped at zero, so a total above the cap (total 7, maxLimit 5 gives -2) reports 0 free
        // slots instead of a negative number.
        return Math.max(0, maxLimit - total);
    }

    /**
     * 根据UID查找管理员
     */
    public Admin findAdminByUid(String uid) {
        // A missing list or a null uid returns null instead of throwing, so isAdmin simply answers
        // false.
        if (adminList == null || uid == null) {
            return null;
        }
        for (Admin admin : adminList) {
            // equals is called on the argument, so an entry whose adminSuperUserId is null never
            // matches. If two entries share a uid, the first one in list order is returned.
            if (uid.equals(admin.getAdminSuperUserId())) {
                return admin;
            }
        }
        return null;
    }

    /**
     * 检查指定UID是否已是管理员
     */
    public boolean isAdmin(String uid) {
        return findAdminByUid(uid) != null;
    }

    @Override
    public String toString() {
        // adminList is printed through each Admin's own toString.
        return "MTAdministratorBean{" +
                "shopId='" + shopId + '\'' +
                ", adminList=" + adminList +
                ", total=" + total +
                ", maxLimit=" + maxLimit +
                '}';
    }

    /**
     * 管理员项数据模型
     */
    public static class Admin implements Serializable {
        private static final long serialVersionUID = 1L;

        /**
         * id and both gmt fields are primitive longs, so they read 0 when the source left them
         * unset.
         */
        private long id;
        private String shopId;
        private String adminSuperUserId;
        private String adminUserName;
        private String adminHeadImg;
        private long gmtCreate;
        private long gmtUpdate;

        public String getAdminSuperUserId() {
            return adminSuperUserId;
        }

        public void setAdminSuperUserId(String adminSuperUserId) {
            this.adminSuperUserId = adminSuperUserId;
        }

        public String getAdminUserName() {
            return adminUserName;
        }

        public void setAdminUserName(String adminUserName) {
            this.adminUserName = adminUserName;
        }

        public String getShopId() {
            return shopId;
        }

        public void setShopId(String shopId) {
            this.shopId = shopId;
        }

        public long getId() {
            return id;
        }

        public void setId(long id) {
            this.id = id;
        }

        public long getGmtCreate() {
            return gmtCreate;
        }

        public void setGmtCreate(long gmtCreate) {
            this.gmtCreate = gmtCreate;
        }

        public long getGmtUpdate() {
            return gmtUpdate;
        }

        public void setGmtUpdate(long gmtUpdate) {
            this.gmtUpdate = gmtUpdate;
        }

        public String getAdminHeadImg() {
            return adminHeadImg;
        }

        public void setAdminHeadImg(String adminHeadImg) {
            this.adminHeadImg = adminHeadImg;
        }

        @Override
        public String toString() {
            // shopId and adminHeadImg are left out of this text.
            return "Admin{" +
                    "id=" + id +
                    ", adminUid='" + adminSuperUserId + '\'' +
                    ", adminName='" + adminUserName + '\'' +
                    ", gmtCreate=" + gmtCreate +
                    ", gmtUpdate=" + gmtUpdate +
                    '}';
        }
    }
}
