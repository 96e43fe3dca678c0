/*
 * Mutable record for one shape: t_id and f_id, a shape string with its wgs84_shape counterpart,
 * status, creation time and creator strings, an integer bussinesstype, a double area and
 * recognizees, each reached through a plain getter and setter.
 */
package com.garnofen.ecj.model;

public class T_Shape {

    /**
     * Each String field stays null until its setter is called.
     */
    private String t_id;

    private String f_id;

    private String shape;

    private String wgs84_shape;//表示地理坐标

    private String status;

    /**
     * Kept as a string, so no date format is checked or parsed here.
     */
    private String created_tm;

    private String created_by;

    /**
     * A primitive int, so it reads 0 until setBussinesstype runs; no range is checked.
     */
    private int bussinesstype;
    //图斑面积
    private double area;

    private String recognizees;

    public String getT_id() {
        return t_id;
    }

    public void setT_id(String t_id) {
        this.t_id = t_id;
    }

    public String getF_id() {
        return f_id;
    }

    public void setF_id(String f_id) {
        this.f_id = f_id;
    }

    public String getShape() {
        return shape;
    }

    public void setShape(String shape) {
        this.shape = shape;
    }

    public String getWgs84_shape() {
        return wgs84_shape;
    }

    public void setWgs84_shape(String wgs84_shape) {
        this.wgs84_shape = wgs84_shape;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getCreated_tm() {
        return created_tm;
    }

    public void setCreated_tm(String created_tm) {
        this.created_tm = created_tm;
    }

    public String getCreated_by() {
        return created_by;
    }

    public void setCreated_by(String created_by) {
        this.created_by = created_by;
    }

    public int getBussinesstype() {
        return bussinesstype;
    }

    public void setBussinesstype(int bussinesstype) {
        this.bussinesstype = bussinesstype;
    }

    public double getArea() {
        return area;
    }

    /**
     * Stores the value as given; nothing here rejects negative or NaN areas.
     */
    public void setArea(double area) {
        this.area = area;
    }

    public String getRecognizees() {
        return recognizees;
    }

    public void setRecognizees(String recognizees) {
        this.recognizees = recognizees;
    }
}
