/*
 * Wraps a list of SynSrvy records through a getter and setter; the list is null until set.
 */
package com.garnofen.ecj.event;

import com.garnofen.ecj.db.entity.SynSrvy;

import java.util.List;

@SuppressWarnings("ALL")
public class SearchSurveyRecordBean {
    private List<SynSrvy> list;

    public List<SynSrvy> getList() {
        return list;
    }

    public void setList(List<SynSrvy> list) {
        this.list = list;
    }
}
