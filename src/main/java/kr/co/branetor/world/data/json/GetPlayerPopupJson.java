package kr.co.branetor.world.data.json;

import java.util.ArrayList;

/**
 * The player's link menu (getPlayerPopup.php): How to Listen and Listen Again pages per language.
 */
public class GetPlayerPopupJson {
	public LinkList about;
	public LinkList listen;

	public static class LinkList {
		public ArrayList<LinkItem> items;
	}
}
