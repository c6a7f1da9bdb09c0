package kr.co.branetor.world.data.model;

/**
 * A saved page: one row of the scrap table, and the page info a web page sends for sharing.
 */
public class ScrapInfo {
	public String mThumbnailUrl;
	public String mTitle;
	public String mURL;
	public String mImageURL;
	public String mDate;
}
