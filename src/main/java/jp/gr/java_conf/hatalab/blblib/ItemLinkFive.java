/*
 * Bundles five ItemLink references in public fields, with no logic.
 */
package jp.gr.java_conf.hatalab.blblib;

public class ItemLinkFive {

	public ItemLink a;
	public ItemLink i;
	public ItemLink u;
	public ItemLink e;
	public ItemLink o;
}
