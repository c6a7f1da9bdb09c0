package kr.co.branetor.world.data.json;

/**
 * The live channel list (getStreaming.json).
 */
public class GetStreamingJson {
	public ChannelItem Channel;
}
