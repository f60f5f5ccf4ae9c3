package yt.DeepHost.Mega_Video_Player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;

import com.google.appinventor.components.runtime.AndroidViewComponent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import yt.DeepHost.Mega_Video_Player.Layout.activity_player;
import yt.DeepHost.Screen;

@RunWith(RobolectricTestRunner.class)
public class Mega_Video_PlayerTest {
    private Screen screen;
    private Mega_Video_Player player;
    private AndroidViewComponent arrangement;

    @Before
    public void setUp() {
        screen = Robolectric.buildActivity(Screen.class).setup().get();
        player = new Mega_Video_Player(screen);
        arrangement = screen.arrangement();
        ((ViewGroup) arrangement.getView()).addView(new View(screen));
    }

    @Test
    public void showsThePlayerAndLoadsTheEmbedPage() {
        player.Video_ID("AbC123#key");
        player.Mega_Video_Player(arrangement);

        ViewGroup view = (ViewGroup) arrangement.getView();
        assertEquals(1, view.getChildCount());
        assertTrue(view.getChildAt(0) instanceof activity_player.layout);
        assertEquals("https://mega.nz/embed/AbC123#key", shadowOf(player.megaWebView).getLastLoadedUrl());
    }
}
