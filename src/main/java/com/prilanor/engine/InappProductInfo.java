package com.prilanor.engine;

/** An in-app product as the store reports it; isActive when owned. */
public class InappProductInfo {
	public String name;
	public String productId;
	public String price = "";
	public boolean isActive = false;
	public String token;
}
