/*
 * Mutable holder for one status row: several text fields, a link, free text, and a type that marks
 * it as a status entry or a text entry.
 */
package jp.gr.java_conf.hatalab.blblib;

public class ItemStatus {

	/**
	 * New objects are TYPE_STATUS until setType changes them.
	 */
	public static final int TYPE_STATUS=0;
	public static final int TYPE_TEXT=1;

	/**
	 * Both keywords are HTML fragments that include the <br /> tags around the text.
	 */
	public static final String KEYWORD_JIKOKUHYO="<br />時刻表<br />";
	public static final String KEYWORD_KEITO_UNKO_JOUHOU="<br />系統運行状況<br />";

	/**
	 * Every string field starts as "", so getters return null only if a setter was given null.
	 */
	private String jikoku = "";
	private String yosoku = "";
	private String joukyou = "";
	private String noriba = "";
	private String keitou = "";
	private String ikisaki = "";
	private String syaryou = "";
	private String href ="";
	private String text = "";
	private int type = TYPE_STATUS;


	public void setJikoku( String value) {
		jikoku = value;
	}

	public String getJikoku( ) {
		return jikoku;
	}
	public void setYosoku( String value) {
		yosoku = value;
	}

	public String getYosoku( ) {
		return yosoku;
	}
	public void setJoukyou( String value) {
		joukyou = value;
	}

	public String getJoukyou( ) {
		return joukyou;
	}
	public void setNoriba( String value) {
		noriba = value;
	}

	public String getNoriba( ) {
		return noriba;
	}
	
	public String getKeitou() {
		return keitou;
	}
	
	public void setKeitou( String value) {
		keitou = value;
	}
	
	public String getIkisaki() {
		return ikisaki;
	}

	public void setIkisaki( String ikisaki) {
		this.ikisaki = ikisaki;
	}

	public String getSyaryou() {
		return syaryou;
	}
	
	public void setSyaryou( String syaryou) {
		this.syaryou = syaryou;
	}

	public String getHref() {
		return href;
	}
	
	public void setHref( String href) {
		this.href = href;
	}

	public String getText() {
		return text;
	}
	
	public void setText( String text) {
		this.text = text;
	}

	public int getType() {
		return type;
	}
	
	public void setType( int type) {
		this.type = type;
	}
}
