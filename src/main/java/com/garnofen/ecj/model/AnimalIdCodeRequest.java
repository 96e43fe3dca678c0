package com.garnofen.ecj.model;

import java.util.List;

/**
 * Request of verCode.json: the ear tags of a survey.
 */
public class AnimalIdCodeRequest {
    /**
     * Setters only: nothing in the code reads these back, so only reflection-based serialization
     * uses them.
     */
    private List<LabelCode> animalIdCodeList;
    private String bizId;

    public void setAnimalIdCodeList(List<LabelCode> animalIdCodeList) {
        this.animalIdCodeList = animalIdCodeList;
    }

    public void setBizId(String bizId) {
        this.bizId = bizId;
    }
}
