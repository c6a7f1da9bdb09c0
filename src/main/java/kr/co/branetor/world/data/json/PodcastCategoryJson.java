package kr.co.branetor.world.data.json;

import java.util.ArrayList;

/**
 * The podcast categories of one language (Podcast_Category_LANG.json).
 */
public class PodcastCategoryJson {
	public ArrayList<PodCastCategoryItem> items;

	public static class PodCastCategoryItem {
		public String title;
		public String description;
		/** Thumbnail address. */
		public String images;
		/** Address of the category's episode list. */
		public String podcast_item;
	}
}
