/*
 * Carries a response string and a list of BdListBean records, each holding crossinsurancenum,
 * crossinsurancecompany, starttime, endtime, crossarea and result values, through plain getters
 * and setters.
 */
package com.garnofen.ecj.model;

import java.util.List;

public class CheckRepeatResultBean {
    private String response;
    /**
     * Null until setBdList runs; the setter keeps the caller's list object itself, so later
     * changes to that list show through getBdList.
     */
    private List<BdListBean> bdList;

    public String getResponse() {
        return response;
    }

    public void setResponse(String response) {
        this.response = response;
    }

    public List<BdListBean> getBdList() {
        return bdList;
    }

    public void setBdList(List<BdListBean> bdList) {
        this.bdList = bdList;
    }

    /**
     * Static nested, so a BdListBean can be created without an enclosing CheckRepeatResultBean.
     */
    public static class BdListBean {
        private String crossinsurancenum;
        private String crossinsurancecompany;
        /**
         * Times stay as raw strings; no parsing or format check happens here.
         */
        private String starttime;
        private String endtime;
        /**
         * A primitive double, so it reads 0.0 until set rather than null.
         */
        private double crossarea;
        private String result;

        public String getCrossinsurancenum() {
            return crossinsurancenum;
        }

        public void setCrossinsurancenum(String crossinsurancenum) {
            this.crossinsurancenum = crossinsurancenum;
        }

        public String getCrossinsurancecompany() {
            return crossinsurancecompany;
        }

        public void setCrossinsurancecompany(String crossinsurancecompany) {
            this.crossinsurancecompany = crossinsurancecompany;
        }

        public String getStarttime() {
            return starttime;
        }

        public void setStarttime(String starttime) {
            this.starttime = starttime;
        }

        public String getEndtime() {
            return endtime;
        }

        public void setEndtime(String endtime) {
            this.endtime = endtime;
        }

        public double getCrossarea() {
            return crossarea;
        }

        public void setCrossarea(double crossarea) {
            this.crossarea = crossarea;
        }

        public String getResult() {
            return result;
        }

        public void setResult(String result) {
            this.result = result;
        }
    }
}
