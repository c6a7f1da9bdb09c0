package kr.co.branetor.world.data.json;

import java.util.ArrayList;

public class ChannelDetailItem {
	public String lang_code;
	/** Channel names, each also the ch_id of the channel's playlist request. */
	public ArrayList<String> channels;
}
