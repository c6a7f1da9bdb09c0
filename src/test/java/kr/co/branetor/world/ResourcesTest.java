package kr.co.branetor.world;

import static org.junit.Assert.assertTrue;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** The built resources reach the app: one of its own layouts inflates with its views. */
public class ResourcesTest extends AppTestBase {

    @Test
    public void introLayoutInflatesWithItsImage() {
        View v = LayoutInflater.from(RuntimeEnvironment.getApplication()).inflate(R.layout.activity_intro, null);
        assertTrue(v.findViewById(R.id.introImg) instanceof ImageView);
    }
}
