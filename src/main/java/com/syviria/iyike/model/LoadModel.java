/*
 * Bundles the URLs for one downloadable model of a book: its marker, its XML and the model file.
 * It also keeps its own id, a model ID and the ID of the book it belongs to. All members are plain
 * getters and setters with no validation. The int fields default to 0 and the URLs to null until
 * set.
 */
package com.syviria.iyike.model;

public class LoadModel {
    /**
     * id
     */
    private int id;

    /**
     * 模型ID
     */
    private int modelId;

    /**
     * 图书ID
     */
    private int bookId;

    /**
     * marker 地址
     */
    private String markerUrl;

    /**
     * xml 地址
     */
    private String xmlUrl;

    /**
     * model地址
     */
    private String modelUrl;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getModelId() {
        return modelId;
    }

    public void setModelId(int modelId) {
        this.modelId = modelId;
    }

    public int getBookId() {
        return bookId;
    }

    public void setBookId(int bookId) {
        this.bookId = bookId;
    }

    public String getMarkerUrl() {
        return markerUrl;
    }

    public void setMarkerUrl(String markerUrl) {
        this.markerUrl = markerUrl;
    }

    public String getXmlUrl() {
        return xmlUrl;
    }

    public void setXmlUrl(String xmlUrl) {
        this.xmlUrl = xmlUrl;
    }

    public String getModelUrl() {
        return modelUrl;
    }

    public void setModelUrl(String modelUrl) {
        this.modelUrl = modelUrl;

    }

}
