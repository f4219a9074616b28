/*
 * Holds one subject's attendance summary: its name, attendance type, two integer totals and a
 * percentage. The values are boxed Integer and Double, so the setters accept null, but a fresh
 * object starts at empty strings and zeros.
 */
package com.belmebex.christuniversity.model;

public class SubjectDetails {
    private String subjectName = "", attdType = "";
    private Integer subTotCond = 0, subTotAtten = 0;
    private Double subTotPerc = 0.0;

    /**
     * The constructor repeats the field initialisers, so the getters never return null until a
     * setter passes one.
     */
    public SubjectDetails() {
        this.subjectName = "";
        this.attdType = "";
        this.subTotCond = 0;
        this.subTotAtten = 0;
        this.subTotPerc = 0.0;
    }

    public String getSubjectName() {
        return subjectName;
    }

    public void setSubjectName(String subjectName) {
        this.subjectName = subjectName;
    }

    public String getAttdType() {
        return attdType;
    }

    public void setAttdType(String attdType) {
        this.attdType = attdType;
    }

    public Integer getSubTotCond() {
        return subTotCond;
    }

    public void setSubTotCond(Integer subTotCond) {
        this.subTotCond = subTotCond;
    }

    public Integer getSubTotAtten() {
        return subTotAtten;
    }

    public void setSubTotAtten(Integer subTotAtten) {
        this.subTotAtten = subTotAtten;
    }

    public Double getSubTotPerc() {
        return subTotPerc;
    }

    public void setSubTotPerc(Double subTotPerc) {
        this.subTotPerc = subTotPerc;
    }
}
