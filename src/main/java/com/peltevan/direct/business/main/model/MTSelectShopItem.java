/*
 * Holds the result of a shop-selection query as a plain bean: a status and message saying whether
 * another shop may be added, plus two lists of shop entries, one for the account's own shops and
 * one for sub-account shops. Both lists share the ShopInfosInfo element type, and each entry nests
 * a ShopTypeInfoInfo for edition and status and a SubAccountRole for the role held. There is no
 * logic beyond getters and setters, so any field left unset reads back as null, or 0 for the int
 * fields.
 */
package com.peltevan.direct.business.main.model;

import java.util.List;

public class MTSelectShopItem {


    /**
     * canAddShopStatus : 0
     * shopInfos : [{"addTime":"2018-10-18 18:13","shopName":"account_shopname","shopTypeInfo":{"expireTime":71833335600000,"tagTypeStatus":2,"typeDesc":"基础版","type":0}}]
     */

    private int canAddShopStatus;
    /**
     * Text that goes with canAddShopStatus; unlike the status, which defaults to 0 when never
     * assigned, this stays null unless set.
     */
    private String canNotAddShopMsg;
    /**
     * Same element type as subAccountShopListInfos, so the same view code can render entries from
     * either list.
     */
    private List<ShopInfosInfo> shopInfos;
    private List<ShopInfosInfo> subAccountShopListInfos;

    /**
     * Returns the stored list itself, not a copy, so changes made through the returned list show
     * up in this object.
     */
    public List<ShopInfosInfo> getSubAccountShopListInfos() {
        return subAccountShopListInfos;
    }

    /**
     * Stores the caller's list reference directly; later edits to that list change what the
     * getters return.
     */
    public void setSubAccountShopListInfos(List<ShopInfosInfo> subAccountShopListInfos) {
        this.subAccountShopListInfos = subAccountShopListInfos;
    }

    public String getCanNotAddShopMsg() {
        return canNotAddShopMsg;
    }

    public void setCanNotAddShopMsg(String canNotAddShopMsg) {
        this.canNotAddShopMsg = canNotAddShopMsg;
    }

    public int getCanAddShopStatus() {
        return canAddShopStatus;
    }

    public void setCanAddShopStatus(int canAddShopStatus) {
        this.canAddShopStatus = canAddShopStatus;
    }

    public List<ShopInfosInfo> getShopInfos() {
        return shopInfos;
    }

    public void setShopInfos(List<ShopInfosInfo> shopInfos) {
        this.shopInfos = shopInfos;
    }

    /**
     * One shop entry; the sample above shows the nested shopTypeInfo arriving as an object, not a
     * flat field.
     */
    public static class ShopInfosInfo {
        /**
         * addTime : 2018-10-18 18:13
         * shopName : account_shopname
         * shopTypeInfo : {"expireTime":71833335600000,"tagTypeStatus":2,"typeDesc":"基础版","type":0}
         */

        private String addTime;
        /**
         * Held as a String, so comparing shops by id means comparing text, not numbers.
         */
        private String shopId;
        private String subNickName;
        private String shopLogo;
        private String authName;
        private String shopName;
        private ShopTypeInfoInfo shopTypeInfo;
        /**
         * Filled in for entries that belong to a sub-account; stays null when the source omits it.
         */
        private SubAccountRole subAccountRole;
        /**
         * viewType and itemType are public fields with no accessors, unlike the private fields
         * around them, and default to 0.
         */
        public int viewType;
        public int itemType;

        public SubAccountRole getSubAccountRole() {
            return subAccountRole;
        }

        public void setSubAccountRole(SubAccountRole subAccountRole) {
            this.subAccountRole = subAccountRole;
        }

        public String getAddTime() {
            return addTime;
        }

        public void setAddTime(String addTime) {
            this.addTime = addTime;
        }

        public String getShopLogo() {
            return shopLogo;
        }

        public void setShopLogo(String shopLogo) {
            this.shopLogo = shopLogo;
        }

        public String getAuthName() {
            return authName;
        }

        public void setAuthName(String authName) {
            this.authName = authName;
        }

        public String getShopName() {
            return shopName;
        }

        public void setShopName(String shopName) {
            this.shopName = shopName;
        }

        public ShopTypeInfoInfo getShopTypeInfo() {
            return shopTypeInfo;
        }

        public void setShopTypeInfo(ShopTypeInfoInfo shopTypeInfo) {
            this.shopTypeInfo = shopTypeInfo;
        }

        public String getShopId() {
            return shopId;
        }

        public void setShopId(String shopId) {
            this.shopId = shopId;
        }

        public String getSubNickName() {
            return subNickName;
        }

        public void setSubNickName(String subNickName) {
            this.subNickName = subNickName;
        }

        public static class SubAccountRole{
            private String roleDesc;
            private String roleId;
            private String roleName;
            public String getRoleDesc() {
                return roleDesc;
            }

            public void setRoleDesc(String roleDesc) {
                this.roleDesc = roleDesc;
            }

            public String getRoleId() {
                return roleId;
            }

            public void setRoleId(String roleId) {
                this.roleId = roleId;
            }

            public String getRoleName() {
                return roleName;
            }

            public void setRoleName(String roleName) {
                this.roleName = roleName;
            }

        }

        /**
         * Edition and status details for a shop: type and typeDesc pair a code with its label, and
         * shopStatus pairs with shopStatusDesc the same way.
         */
        public static class ShopTypeInfoInfo {
            /**
             * expireTime : 71833335600000
             * tagTypeStatus : 2   // type类型枚举值，1：主账号店铺；2：子账号店铺
             * typeDesc : 基础版
             * type : 0
             */

            private String shopStatusDesc;
            private int shopStatus;
            /**
             * Declared as a String although the sample value 71833335600000 is a number, so any
             * date or numeric comparison first has to parse it.
             */
            private String expireTime;
            private int tagTypeStatus;
            private String typeDesc;
            /**
             * Numeric edition code whose label is typeDesc; in the sample, 0 goes with the basic
             * edition label.
             */
            private int type;

            public String getShopStatusDesc() {
                return shopStatusDesc;
            }

            public void setShopStatusDesc(String shopStatusDesc) {
                this.shopStatusDesc = shopStatusDesc;
            }

            public int getShopStatus() {
                return shopStatus;
            }

            public void setShopStatus(int shopStatus) {
                this.shopStatus = shopStatus;
            }

            public String getTypeDesc() {
                return typeDesc;
            }

            public void setTypeDesc(String typeDesc) {
                this.typeDesc = typeDesc;
            }

            public String getExpireTime() {
                return expireTime;
            }

            public void setExpireTime(String expireTime) {
                this.expireTime = expireTime;
            }

            public int getTagTypeStatus() {
                return tagTypeStatus;
            }

            public void setTagTypeStatus(int tagTypeStatus) {
                this.tagTypeStatus = tagTypeStatus;
            }

            public int getType() {
                return type;
            }

            public void setType(int type) {
                this.type = type;
            }
        }
    }
}
