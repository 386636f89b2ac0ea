/*
 * Plain mutable holder for one game's properties, reached only through getters and setters with no
 * validation or other logic; WebViewActivity receives it as the payload of the ApiResponse
 * returned by getGameInfo.
 */
package com.alneto.mazuhd.bean;

public class GameItem {

    /**
     * No constructor or setter assigns defaults, so numeric fields stay 0 and String fields stay
     * null until set.
     */
    private int id;
    private String name;
    private String imageUrl;
    private String zipUrl;
    private int weight;
    private String category;
    private long playTime;
    private int screenOrientation;
    private int openType;
    private String statusFlag;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public long getPlayTime() {
        return playTime;
    }

    public void setPlayTime(long playTime) {
        this.playTime = playTime;
    }

    public int getWeight() {
        return weight;
    }

    public void setWeight(int weight) {
        this.weight = weight;
    }

    /**
     * bannerPosition is declared apart from the other fields but is an ordinary property with its
     * own getter and setter, and it defaults to 0.
     */
    private int bannerPosition;


    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public int getBannerPosition() {
        return bannerPosition;
    }

    public void setBannerPosition(int bannerPosition) {
        this.bannerPosition = bannerPosition;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getZipUrl() {
        return zipUrl;
    }

    public void setZipUrl(String zipUrl) {
        this.zipUrl = zipUrl;
    }

    public String getStatusFlag() {
        return statusFlag;
    }

    /**
     * The given reference is stored as is, so passing null makes getStatusFlag return null
     * afterwards.
     */
    public void setStatusFlag(String statusFlag) {
        this.statusFlag = statusFlag;
    }
    public int getScreenOrientation() {
        return screenOrientation;
    }

    public void setScreenOrientation(int screenOrientation) {
        this.screenOrientation = screenOrientation;
    }

    public int getOpenType() {
        return openType;
    }

    public void setOpenType(int openType) {
        this.openType = openType;
    }
}
