package kr.co.branetor.world.data.json;

/**
 * A child of a drawer menu group. A server child without a menuType is a web link (11).
 */
public class SubMenuItem {
	public int menuType = 11;
	public String sub_title;
	/** Site path loaded in the contents view, or an absolute http(s) link opened outside. */
	public String sub_addr;
}
