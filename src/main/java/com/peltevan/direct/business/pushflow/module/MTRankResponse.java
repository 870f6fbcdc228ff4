/*
 * Holds one rank board response: its titles, update times, the entries in rankList, one separate
 * entry in currentRank, and the tabs for switching boards. ActivityTabItem pairs a tab's label
 * with an int rankType, the same kind of value as the response's own rankType field. Every value
 * passes through plain getters and setters with no checks, so the lists stay null when nothing
 * sets them.
 */
package com.peltevan.direct.business.pushflow.module;

import java.io.Serializable;
import java.util.List;

public class MTRankResponse implements Serializable {

	private String rankName;
	/**
	 * jumpRankType and jumpRankName form a second type-and-name pair, set and read apart from
	 * rankType and rankName.
	 */
	private int jumpRankType;
	private String jumpRankName;
    private String rankSubName;
    private String awardDetailUrl;
    /**
     * Both times are kept as text exactly as supplied; nothing here parses or compares them.
     */
    private String updateTime;
    private String nextUpdateTime;
    private int rankType;
    private List<MTRankItem> rankList;

	/**
	 * A single MTRankItem held apart from rankList; nothing here checks whether it also appears in
	 * that list.
	 */
	private MTRankItem currentRank;
	private List<ActivityTabItem> tabList;

    public String getRankName() {
        return rankName;
    }

    public void setRankName(String rankName) {
        this.rankName = rankName;
    }

	public String getJumpRankName() {
		return jumpRankName;
	}

	public void setJumpRankName(String jumpRankName) {
		this.jumpRankName = jumpRankName;
	}

	public int getJumpRankType() {
		return jumpRankType;
	}

	public void setJumpRankType(int jumpRankType) {
		this.jumpRankType = jumpRankType;
	}

    public String getRankSubName() {
        return rankSubName;
    }

    public void setRankSubName(String rankSubName) {
        this.rankSubName = rankSubName;
    }

    public String getAwardDetailUrl() {
        return awardDetailUrl;
    }

    public void setAwardDetailUrl(String awardDetailUrl) {
        this.awardDetailUrl = awardDetailUrl;
    }

    public String getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(String updateTime) {
        this.updateTime = updateTime;
    }

    public String getNextUpdateTime() {
        return nextUpdateTime;
    }

    public void setNextUpdateTime(String nextUpdateTime) {
        this.nextUpdateTime = nextUpdateTime;
    }

    public int getRankType() {
        return rankType;
    }

    public void setRankType(int rankType) {
        this.rankType = rankType;
    }

    /**
     * Returns the stored list itself, not a copy, so changes the caller makes show up in this
     * response.
     */
    public List<MTRankItem> getRankList() {
        return rankList;
    }

    public void setRankList(List<MTRankItem> rankList) {
        this.rankList = rankList;
    }

	public MTRankItem getCurrentRank() {
		return currentRank;
	}

	public void setCurrentRank(MTRankItem currentRank) {
		this.currentRank = currentRank;
	}

	public List<ActivityTabItem> getTabList() {
		return tabList;
	}

	public void setTabList(List<ActivityTabItem> tabList) {
		this.tabList = tabList;
	}

	//榜单切换tab
	public static class ActivityTabItem implements Serializable {
		private String tabName;
		private int rankType;

		/**
		 * The empty constructor lets an instance be created bare and filled through the setters,
		 * beside the two-argument form.
		 */
		public ActivityTabItem() {

		}
		public ActivityTabItem(String tabName, int rankType) {
			this.tabName = tabName;
			this.rankType = rankType;
		}

		public String getTabName() {
			return tabName;
		}

		public void setTabName(String tabName) {
			this.tabName = tabName;
		}

		public int getRankType() {
			return rankType;
		}

		public void setRankType(int rankType) {
			this.rankType = rankType;
		}
	}

}
