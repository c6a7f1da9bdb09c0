/*
 * One link of the player menu: language, title and page.
 */
package kr.co.branetor.world.data.json;

public class LinkItem {
	public String lang_code;
	public String title;
	public String url;
}
