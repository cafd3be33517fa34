/*
 * Declares one public no-argument method whose body is empty.
 */
package jp.gr.java_conf.hatalab.blblib;

public class Settings {

	public void getBookMarkList() {
	}

}
