/*
 * Carries one page of a user list plus two page-level flags, as a serializable bean. Each User row
 * holds its server fields and three transient placement flags that the code building the list sets
 * on each row.
 */
package com.peltevan.direct.business.pushflow.module;

import java.io.Serializable;
import java.util.List;

/**
 * One page of the users an administrator may be picked from (liveAdmin.listFavoriteUsers).
 */
public class MTUserSearchBean implements Serializable {
    private List<User> userList;
    private boolean hasMore;
    private boolean searchShow;

    /**
     * Hands back the stored list itself, which is null until set.
     */
    public List<User> getUserList() {
        return userList;
    }

    public void setUserList(List<User> userList) {
        this.userList = userList;
    }

    /**
     * hasMore and searchShow both read false until set.
     */
    public boolean isHasMore() {
        return hasMore;
    }

    public void setHasMore(boolean hasMore) {
        this.hasMore = hasMore;
    }

    public boolean isSearchShow() {
        return searchShow;
    }

    public void setSearchShow(boolean searchShow) {
        this.searchShow = searchShow;
    }

    /**
     * A user row; first, last and footer mark its place in the list for the row's look.
     */
    public static class User implements Serializable {
        private String userId;
        private String nickName;
        private String headImg;
        /**
         * admin is serialized with the row, unlike the three placement flags below.
         */
        private boolean admin;
        /**
         * Marked transient, so Java serialization skips these flags: a row passed through a Bundle
         * comes back with all three false, and they must be set again.
         */
        private transient boolean first;
        private transient boolean last;
        private transient boolean footer;

        public String getUserId() {
            return userId;
        }

        public void setUserId(String userId) {
            this.userId = userId;
        }

        public String getNickName() {
            return nickName;
        }

        public void setNickName(String nickName) {
            this.nickName = nickName;
        }

        public String getHeadImg() {
            return headImg;
        }

        public void setHeadImg(String headImg) {
            this.headImg = headImg;
        }

        public boolean isAdmin() {
            return admin;
        }

        public void setAdmin(boolean admin) {
            this.admin = admin;
        }

        public boolean isFirst() {
            return first;
        }

        public void setFirst(boolean first) {
            this.first = first;
        }

        public boolean isLast() {
            return last;
        }

        public void setLast(boolean last) {
            this.last = last;
        }

        public boolean isFooter() {
            return footer;
        }

        public void setFooter(boolean footer) {
            this.footer = footer;
        }
    }
}
