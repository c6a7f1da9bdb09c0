package kr.co.branetor.world.data.json;

/**
 * A channel's on-air programme and stream address (getAudioPlaylist.php).
 */
public class GetAudioPlaylistJson {
	public String sch_name;
	public String playurl;
}
