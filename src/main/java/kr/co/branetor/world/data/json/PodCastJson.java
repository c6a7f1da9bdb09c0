package kr.co.branetor.world.data.json;

import java.util.ArrayList;

/**
 * The episode list of one podcast category.
 */
public class PodCastJson {
	public ArrayList<PodCastJsonItem> items;

	public static class PodCastJsonItem {
		/** Address of the episode file. */
		public String pod_url;
		public String category;
		public String title;
		/** yyyy-MM-dd */
		public String broad_date;
	}
}
