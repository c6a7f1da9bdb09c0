package kr.co.branetor.stub;

import android.media.MediaPlayer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/**
 * Stand-in for the host's media player, for the start command and the tests under Robolectric,
 * whose own MediaPlayer plays only sources it was told about: a local MP3 file is played as
 * Robolectric's player plays (its position follows the clock, completion comes at the end), with
 * the duration that its first frame header's bitrate gives for its size. Registered in
 * robolectric.properties.
 */
@Implements(MediaPlayer.class)
public class ShadowFileMediaPlayer extends ShadowMediaPlayer {

    /** Layer III bitrates in kbit/s by index: MPEG-1, then MPEG-2 and 2.5. */
    private static final int[][] BITRATES = {
            {0, 32, 40, 48, 56, 64, 80, 96, 112, 128, 160, 192, 224, 256, 320},
            {0, 8, 16, 24, 32, 40, 48, 56, 64, 80, 96, 112, 128, 144, 160}};

    @Implementation
    @Override
    protected void setDataSource(String path) throws IOException {
        File file = new File(path);
        if (file.isFile()) {
            byte[] header = new byte[4];
            try (InputStream in = new FileInputStream(file)) {
                in.read(header);
            }
            // Frame sync, Layer III, a known bitrate: the duration is the size over the bitrate.
            int bitrateIndex = (header[2] >> 4) & 0x0F;
            if ((header[0] & 0xFF) == 0xFF && (header[1] & 0xE6) == 0xE2 && bitrateIndex > 0 && bitrateIndex < 15) {
                int kbps = BITRATES[(header[1] & 0x18) == 0x18 ? 0 : 1][bitrateIndex];
                addMediaInfo(DataSource.toDataSource(path), new MediaInfo((int) (file.length() * 8 / kbps), 0));
            }
        }
        super.setDataSource(path);
    }
}
