/*
 * Pairs a list of label codes with a SynSrvy record. The fields are public and also have getters
 * and setters, so either route reads or changes the same values.
 */
package com.garnofen.ecj.event;

import com.garnofen.ecj.db.entity.SynSrvy;
import com.garnofen.ecj.model.LabelCode;

import java.util.List;

public class TagStatusEvent {
    public List<LabelCode> tags;
    public SynSrvy synSrvy;

    public TagStatusEvent(List<LabelCode> tags, SynSrvy synSrvy) {
        this.tags = tags;
        this.synSrvy = synSrvy;
    }

    public List<LabelCode> getTags() {
        return tags;
    }

    public void setTags(List<LabelCode> tags) {
        this.tags = tags;
    }

    public SynSrvy getSynSrvy() {
        return synSrvy;
    }

    public void setSynSrvy(SynSrvy synSrvy) {
        this.synSrvy = synSrvy;
    }
}
