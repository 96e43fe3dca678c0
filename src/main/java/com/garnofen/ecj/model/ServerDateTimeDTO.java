/*
 * Holds a head and a time/location body; both nested classes are non-static, so each needs an
 * enclosing ServerDateTimeDTO.
 */
package com.garnofen.ecj.model;

public class ServerDateTimeDTO {

	public Head head;
	public Body body;
	
	public class Body{		
		public String time; //服务器时间
		public String location; //服务器地址
		
	}
	
	public class LocationRequest{
		public double x;
		public double y;
		public LocationRequest(double x,double y){
			this.x = x;
			this.y = y;
		}
	}
	
}
