package kr.co.branetor.world.data.json;

import java.util.ArrayList;

/**
 * The drawer menu of one language (mobile_all_menu_LANG.json).
 */
public class MobileAllMenuJson {
	public AllMenu allmenu;

	public static class AllMenu {
		/** Site path of the home page, appended to the site address. */
		public String home_addr;
		public ArrayList<MainMenuItem> main_item;
	}
}
