/*
 * One notice of one language: its title, text and date.
 */
package kr.co.branetor.world.data.json;

public class NoticeDetailItem {
	public String title;
	public String content;
	/** yyyy-MM-dd */
	public String broad_date;
}
