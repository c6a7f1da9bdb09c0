package kr.co.branetor.world.data.json;

import java.util.ArrayList;

/**
 * The notices of one language (getNotice.php).
 */
public class GetNoticeJson {
	public ArrayList<NoticeDetailItem> item;
}
