/*
 * Wraps a list of SynPly records through a getter and setter; the list is null until set.
 */
package com.garnofen.ecj.event;

import com.garnofen.ecj.db.entity.SynPly;

import java.util.List;

@SuppressWarnings("ALL")
public class SearchInsureBean {
    private List<SynPly> list;

    public List<SynPly> getList() {
        return list;
    }

    public void setList(List<SynPly> list) {
        this.list = list;
    }
}
