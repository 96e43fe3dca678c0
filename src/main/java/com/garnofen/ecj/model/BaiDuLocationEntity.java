package com.garnofen.ecj.model;

import java.util.List;

/**
 * A place suggestion reply of the outside map service: status 0 on success and the places found.
 */
public class BaiDuLocationEntity {
    /**
     * 0 means success; check it before reading result.
     */
    private int status;
    private List<ResultBean> result;

    public int getStatus() {
        return status;
    }

    public List<ResultBean> getResult() {
        return result;
    }

    /** One suggested place with its city and district. */
    public static class ResultBean {
        /**
         * Public fields with no accessors, so they are filled and read directly.
         */
        public String name;
        public String city;
        public String district;
    }
}
