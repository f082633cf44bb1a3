package com.lorletro.steel.model.homefragmentmodel;

import com.google.gson.annotations.Expose;

import java.util.ArrayList;

/**
 * Gson data holder for the home response; each list starts empty so callers can loop without a
 * null check when the key is absent.
 */
public class HomeModel {

    /**
     * Boxed Integer, so a missing "status" stays null; unboxing it into an int would throw.
     */
    @Expose
    private Integer status;
    @Expose
    private java.util.List<TopBanner> topBanner = new ArrayList<TopBanner>();
    @Expose
    private java.util.List<Apimodular> apimodular = new ArrayList<Apimodular>();
    @Expose
    private java.util.List<Article> article = new ArrayList<Article>();
    @Expose
    private java.util.List<Modular> modular = new ArrayList<Modular>();
    @Expose
    private Intro intro;


    /**
     * @return The status
     */
    public Integer getStatus() {
        return status;
    }

    /**
     * @param status The status
     */
    public void setStatus(Integer status) {
        this.status = status;
    }

    /**
     * @return The topBanner
     */
    public java.util.List<TopBanner> getTopBanner() {
        return topBanner;
    }

    /**
     * @param topBanner The topBanner
     */
    public void setTopBanner(java.util.List<TopBanner> topBanner) {
        this.topBanner = topBanner;
    }

    /**
     * @return The apimodular
     */
    public java.util.List<Apimodular> getApimodular() {
        return apimodular;
    }

    /**
     * @param apimodular The apimodular
     */
    public void setApimodular(java.util.List<Apimodular> apimodular) {
        this.apimodular = apimodular;
    }

    /**
     * @return The article
     */
    public java.util.List<Article> getArticle() {
        return article;
    }

    /**
     * @param article The article
     */
    public void setArticle(java.util.List<Article> article) {
        this.article = article;
    }

    /**
     * @return The modular
     */
    public java.util.List<Modular> getModular() {
        return modular;
    }

    /**
     * @param modular The modular
     */
    public void setModular(java.util.List<Modular> modular) {
        this.modular = modular;
    }

    /**
     * @return The intro
     */
    public Intro getIntro() {
        return intro;
    }

    /**
     * @param intro The intro
     */
    public void setIntro(Intro intro) {
        this.intro = intro;
    }
}
