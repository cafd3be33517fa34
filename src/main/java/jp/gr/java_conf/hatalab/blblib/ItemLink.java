/*
 * Holds one list entry: display text, a URL and a suffix appended to it, a checked flag, an order
 * string and a content type. Constructors without an explicit order stamp it with the creation
 * time.
 */
package jp.gr.java_conf.hatalab.blblib;

import java.text.SimpleDateFormat;
import java.util.Date;

public class ItemLink {
	private String name;
	private String nameURL;
	/**
	 * Defaults to "" so the two-argument constructor leaves nameURL + param1 equal to nameURL.
	 */
	private String param1 = "";
	private boolean checked;
	private String order;
	/**
	 * No constructor changes this, so every new item starts as TYPE_LISTVIEW.
	 */
	private int contentType=TYPE_LISTVIEW;

	public static final int TYPE_LISTVIEW=0;
	public static final int TYPE_WEBVIEW=1;
	public static final int TYPE_SEPARATOR=8;
	public static final int TYPE_NONE=9;

	public ItemLink() {
		this.name = "";
		this.nameURL = "";
		this.param1 = "";
		this.checked = false;
		this.order = getOrderString();
	}

	public ItemLink(String name, String nameURL) {
		this.name = name;
		this.nameURL = nameURL;
		this.checked = false;
		this.order = getOrderString();
	}

	public ItemLink(String name, String nameURL, String param1) {
		this.name = name;
		this.nameURL = nameURL;
		this.param1 = param1;
		this.checked = false;
		this.order = getOrderString();
	}

	/**
	 * Uses the given order string instead of the time stamp.
	 */
	public ItemLink(String name, String nameURL, String param1, String order) {
		this.name = name;
		this.nameURL = nameURL;
		this.param1 = param1;
		this.checked = false;
		this.order = order;
	}

	public boolean isChecked() {
		return checked;
	}

	public void setChecked(boolean checked) {
		this.checked = checked;
	}

	public String getName() {
		return name;
	}

	public void setName(String _name) {
		this.name = _name;
	}

	public String getNameURL() {
		return nameURL;
	}

	public void setNameURL(String _nameURL) {
		this.nameURL = _nameURL;
	}

	public String getParam1() {
		return param1;
	}

	public void setParam1(String _param1) {
		this.param1 = _param1;
	}

	public void setOrder(String order) {
		this.order = order;
	}
	public String getOrder() {
		return this.order;
	}

	/**
	 * Formats the current local time as 14 digits (year, month, day, hour, minute, second), so
	 * string order matches time order; if formatting throws, the all-nines fallback sorts after
	 * every real stamp.
	 */
	private String getOrderString() {
		Date date = new Date();
		String strRet = "99999999999999";
		try {
			SimpleDateFormat sdf1 = new SimpleDateFormat("yyyyMMddHHmmss");
			strRet = sdf1.format(date);
		} catch (Exception e9) {
		}

		return strRet;
	}

	public int getContentType() {
		return this.contentType;
	}

	public void setContentType(int cType) {
		this.contentType = cType;
	}
}
