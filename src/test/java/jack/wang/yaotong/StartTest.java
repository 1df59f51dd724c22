/*
 * Starts the home screen and waits for the notice to load. It then collects the labels of the tile
 * grid and radio-group tabs, prints them with the toolbar, menu, first banner and notice, and
 * checks the logged-out subtitle and the nine tiles.
 */
package jack.wang.yaotong;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import com.daimajia.slider.library.SliderLayout;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

import jack.wang.yaotong.ui.activity.HomeManagerActivity;

/**
 * The start: launches the launcher activity against the backend stand-in and prints what its screen shows.
 */
public class StartTest extends AppTestBase {

    @Test
    public void launcherShowsHomeTabWithItsTiles() {
        HomeManagerActivity home = start(HomeManagerActivity.class);
        TextView notice = home.findViewById(R.id.notice);
        // The notice arrives asynchronously, so the screen is read only after it shows its prefix.
        assertTrue(idleUntil(() -> notice.getText().toString().startsWith("最新公告：")));
        SliderLayout slider = home.findViewById(R.id.slider);
        GridView grid = home.findViewById(R.id.gridView);

        List<String> tiles = new ArrayList<>();
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            // Tiles are built through the adapter with no convertView, so their labels can be read
            // without a layout pass.
            View tile = grid.getAdapter().getView(i, null, grid);
            tiles.add(((TextView) tile.findViewById(R.id.text)).getText().toString());
        }
        List<String> tabs = new ArrayList<>();
        ViewGroup radioGroup = home.findViewById(R.id.radioGroup);
        for (int i = 0; i < radioGroup.getChildCount(); i++) {
            tabs.add(((TextView) radioGroup.getChildAt(i)).getText().toString());
        }
        Toolbar toolbar = home.findViewById(R.id.toolbar);
        System.out.println("== " + home.getString(R.string.app_name) + " ==");
        System.out.println("toolbar: " + ((TextView) home.findViewById(R.id.subTitle)).getText()
                + "  menu: " + toolbar.getMenu().getItem(0).getTitle());
        System.out.println("banners: " + slider.getCurrentSlider().getDescription() + " ...");
        System.out.println("notice:  " + notice.getText());
        System.out.println("tiles:   " + tiles);
        System.out.println("tabs:    " + tabs);

        // A logged-out start shows 登录 as the toolbar subtitle.
        assertEquals("登录", ((TextView) home.findViewById(R.id.subTitle)).getText().toString());
        assertEquals(9, tiles.size());
        // The first and last tiles are compared with string resources rather than literals.
        assertEquals(home.getString(R.string.environment), tiles.get(0));
        assertEquals(home.getString(R.string.action_settings), tiles.get(8));
    }
}
