package kr.co.branetor.world.data.json;

import java.util.ArrayList;

public class ChannelItem {
	/** One entry per language. */
	public ArrayList<ChannelDetailItem> items;
}
