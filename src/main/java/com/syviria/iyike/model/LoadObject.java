/*
 * Extends Book with the download sources for that book: an array of LoadModel entries and three
 * further URLs, for other resources, for markers and for one named through. The setter stores the
 * caller's array reference itself, so later changes to that array show through getLoadModels.
 */
package com.syviria.iyike.model;

public class LoadObject extends Book{
    /**
     * 模型资源
     */
    private LoadModel[] loadModels;
    
    /**
     * 其他资源
     */
    private String othersURL;
    
    /**
     * marker 资源
     */
    private String markersURL;
    
    private String throughURL;
    
    public LoadModel[] getLoadModels() {
        return loadModels;
    }

    public void setLoadModels(LoadModel[] loadModels) {
        this.loadModels = loadModels;
    }

    public String getOthersURL() {
        return othersURL;
    }

    public void setOthersURL(String othersURL) {
        this.othersURL = othersURL;
    }

	public String getMarkersURL() {
		return markersURL;
	}

	public void setMarkersURL(String markersURL) {
		this.markersURL = markersURL;
	}

	public String getThroughURL() {
		return throughURL;
	}

	public void setThroughURL(String throughURL) {
		this.throughURL = throughURL;
	}

}
