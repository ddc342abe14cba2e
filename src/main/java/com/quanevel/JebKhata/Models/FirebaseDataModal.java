/*
 * Holds eleven string settings, among them an app version, base and image URLs, update texts and
 * appPaid. With only a no-argument constructor, each instance starts with every field null and is
 * filled through the setters. Nothing here parses or checks the values, so callers interpret them.
 */
package com.quanevel.JebKhata.Models;

public class FirebaseDataModal {
    String appVersion;
    String baseUrl;
    String baseUrlSplitwise;
    String imagesUrl;
    String clearPreferance;
    /**
     * Capitalised fields Message, Custom and UpdateTitle sit behind getMessage, getCustom and
     * getUpdateTitle, so a mapper that follows JavaBeans accessors sees message, custom and
     * updateTitle, while one that reads fields sees the capitalised names.
     */
    String Message;
    String Custom;
    String UpdateTitle;
    String updates;
    String updateMessage;
    String appPaid;

    /**
     * This is the only constructor, and it sets nothing.
     */
    public FirebaseDataModal() {

    }

    public String getCustom() {
        return Custom;
    }

    public void setCustom(String custom) {
        Custom = custom;
    }

    public String getMessage() {
        return Message;
    }

    public void setMessage(String message) {
        Message = message;
    }

    public String getUpdateTitle() {
        return UpdateTitle;
    }

    public void setUpdateTitle(String updateTitle) {
        UpdateTitle = updateTitle;
    }

    public String getAppPaid() {
        return appPaid;
    }

    public void setAppPaid(String appPaid) {
        this.appPaid = appPaid;
    }

    public String getAppVersion() {
        return appVersion;
    }

    public void setAppVersion(String appVersion) {
        this.appVersion = appVersion;
    }


    public String getBaseUrlSplitwise() {
        return baseUrlSplitwise;
    }

    public void setBaseUrlSplitwise(String baseUrlSplitwise) {
        this.baseUrlSplitwise = baseUrlSplitwise;
    }

    public String getBaseUrl() {
        return baseUrl;
    }

    public void setBaseUrl(String baseUrl) {
        this.baseUrl = baseUrl;
    }

    public String getClearPreferance() {
        return clearPreferance;
    }

    public void setClearPreferance(String clearPreferance) {
        this.clearPreferance = clearPreferance;
    }

    public String getImagesUrl() {
        return imagesUrl;
    }

    public void setImagesUrl(String imagesUrl) {
        this.imagesUrl = imagesUrl;
    }

    public String getUpdateMessage() {
        return updateMessage;
    }

    public void setUpdateMessage(String updateMessage) {
        this.updateMessage = updateMessage;
    }

    public String getUpdates() {
        return updates;
    }

    public void setUpdates(String updates) {
        this.updates = updates;
    }
}
