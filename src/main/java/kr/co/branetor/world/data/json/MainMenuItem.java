package kr.co.branetor.world.data.json;

import java.util.ArrayList;

/**
 * A group of the drawer menu. A server group without a menuType is a web link (1); the app adds
 * its own groups with other types. Gson keeps these defaults for keys missing from the JSON.
 */
public class MainMenuItem {
	public int menuType = 1;
	public String main_title;
	/** Site path loaded in the contents view, or an absolute http(s) link opened outside. */
	public String main_addr;
	public String main_icon_up;
	public String main_icon_dn;
	public ArrayList<SubMenuItem> item = new ArrayList<SubMenuItem>();
}
