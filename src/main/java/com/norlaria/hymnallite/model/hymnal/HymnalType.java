package com.norlaria.hymnallite.model.hymnal;

/**
 * One hymnal (an HT row); index is its place in the list of hymnals.
 */
public class HymnalType {

    private String id;
    private String nameEs;
    private String nameEn;
    private int index;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getNameEs() {
        return nameEs;
    }

    public void setNameEs(String nameEs) {
        this.nameEs = nameEs;
    }

    public void setNameEn(String nameEn) {
        this.nameEn = nameEn;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    /**
     * The Spanish name, as the hymnal picker shows it.
     */
    @Override
    public String toString() {
        return nameEs;
    }
}
