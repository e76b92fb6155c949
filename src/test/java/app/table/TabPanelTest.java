/*
 * Tests the tab panel and its tab strips (TabArea) without showing a window. Each test builds a
 * sized panel of named Canvas tabs and paints a strip into an off-screen image before it reads
 * tabBounds or button bounds. It then dispatches synthetic mouse events straight to the strip and
 * checks selection, scrolling, hover icons, linking and painted pixels. The panel's static
 * accessors expose the main strip, the detached frame strip, the arrow buttons and the close icon
 * to the tests.
 */
package app.table;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.awt.Canvas;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

public class TabPanelTest {

    /**
     * With no names the panel comes back empty, so a test can register a tab listener before the
     * adds and see their events.
     */
    private static TabPanel panel(int width, int height, String... names) {
        TabPanel panel = new TabPanel();
        panel.setSize(width, height);
        // invokeAndWait on an empty task returns only after every event queued before it has run,
        // so the resize layout is finished when this thread goes on.
        try {
            // The resize event lays the panel out on the event thread under the tree lock; let it
            // finish before this thread takes the panel's lock in add.
            EventQueue.invokeAndWait(() -> { });
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        for (String name : names) {
            panel.add(name, new Canvas());
        }
        return panel;
    }

    /**
     * The image is always 400 x 300 whatever the area's size, so pixel comparisons between paints
     * of one area line up index for index.
     */
    private static BufferedImage paint(TabArea area) {
        BufferedImage image = new BufferedImage(400, 300, BufferedImage.TYPE_INT_RGB);
        Graphics g = image.getGraphics();
        g.setColor(Color.white);
        g.fillRect(0, 0, 400, 300);
        area.paint(g);
        g.dispose();
        return image;
    }

    /**
     * dispatchEvent runs the area's listeners synchronously on this thread, so the effect can be
     * asserted on the next line; every event is button 1 with one click and no modifiers.
     */
    private static void mouse(TabArea area, int id, int x, int y) {
        area.dispatchEvent(new MouseEvent(area, id, 0L, 0, x, y, 1, false, MouseEvent.BUTTON1));
    }

    private static void click(TabArea area, Rectangle r) {
        // Press and release both hit the centre; for r = (10, 0, 50, 20) that is (35, 10).
        mouse(area, MouseEvent.MOUSE_PRESSED, r.x + r.width / 2, r.y + r.height / 2);
        mouse(area, MouseEvent.MOUSE_RELEASED, r.x + r.width / 2, r.y + r.height / 2);
    }

    /**
     * Only exact RGB matches count, so blended edge pixels are left out.
     */
    private static int count(BufferedImage image, Color color) {
        int n = 0;
        for (int x = 0; x < image.getWidth(); x++) {
            for (int y = 0; y < image.getHeight(); y++) {
                n += image.getRGB(x, y) == color.getRGB() ? 1 : 0;
            }
        }
        return n;
    }

    /**
     * Each event is recorded as "type:title". Adding reports type 4 per tab, and selecting c
     * reports 1 for a, then 0 for c, which shows the first added tab was the selected one.
     */
    @Test
    public void addsSelectionChangeAndLayoutOfThreeTabs() {
        TabPanel panel = panel(400, 300);
        List<String> events = new ArrayList<>();
        panel.addTabListener(e -> {
            assertSame(panel, e.getSource());
            events.add(e.getType() + ":" + e.getTitle());
        });
        Component[] tabs = {new Canvas(), new Canvas(), new Canvas()};
        panel.add("a", tabs[0]);
        panel.add("b", tabs[1]);
        panel.add("c", tabs[2]);
        assertEquals(Arrays.asList("4:a", "4:b", "4:c"), events);

        events.clear();
        panel.selectTab("c");
        assertEquals(Arrays.asList("1:a", "0:c"), events);
        Insets in = panel.getInsets();
        // The selected tab fills the panel inside its insets; with insets of 2 on every side it
        // would get (2, 2, 396, 296).
        assertEquals(new Rectangle(in.left, in.top, 400 - in.left - in.right,
                300 - in.top - in.bottom), tabs[2].getBounds());
        // Unselected tabs are left at zero size rather than laid out behind the selected one.
        assertEquals(new Dimension(0, 0), tabs[0].getSize());
        assertEquals(new Dimension(0, 0), tabs[1].getSize());
    }

    @Test
    public void pressAndReleaseOnTabSelectsIt() {
        TabPanel panel = panel(400, 300, "a", "b", "c");
        TabArea area = TabPanel.getMainArea(panel);
        paint(area);
        // tabBounds holds the painted bounds, so the click lands on the middle of tab b.
        click(area, area.tabBounds[1]);
        assertTrue(panel.isSelected("b"));
    }

    @Test
    public void arrowsScrollStripThatDoesNotFit() {
        // Six tabs cannot fit in 120 pixels, so the strip needs its scroll arrows.
        TabPanel panel = panel(120, 100, "t0", "t1", "t2", "t3", "t4", "t5");
        TabArea area = TabPanel.getMainArea(panel);
        paint(area);
        assertTrue(TabPanel.needsOverflowFor(panel, area));

        click(area, TabPanel.getRightButtonBounds(panel));
        // The right arrow moves the strip's offset forward, and the left one brings it back to 0.
        assertTrue(area.offset > 0);
        paint(area);
        click(area, TabPanel.getLeftButtonBounds(panel));
        assertEquals(0, area.offset);
    }

    @Test
    public void resizedDetachedBottomStripLaysTabsOutInItsOwnSize() throws Exception {
        TabPanel panel = panel(40, 300, "a", "b", "c");
        // Placement 1 puts the strip at the bottom, where the frame strip is hit below.
        panel.setTabPlacement(1);
        TabArea frame = TabPanel.getFrameArea(panel);
        frame.setSize(400, 200); // the whole strip's frame resized apart from the panel
        // Lets the layout caused by the frame's resize run before the frame is painted.
        EventQueue.invokeAndWait(() -> { });
        paint(frame);
        int x = frame.tabBounds[2].x + 4;
        // Aims at the middle of the bottom inset band; with a bottom inset of 24 that is y = 188
        // in the 200-high frame.
        int y = 200 - panel.getInsets().bottom / 2;
        mouse(frame, MouseEvent.MOUSE_PRESSED, x, y);
        assertTrue(panel.isSelected("c"));
        // Tab c ends past the panel's width but inside the frame's, so it shows the window icon.
        int[] plain = paint(frame).getRGB(0, 0, 400, 300, null, 0, 400);
        // A hover over tab c must change the picture, which is the window icon showing.
        mouse(frame, MouseEvent.MOUSE_MOVED, x, y);
        assertFalse(Arrays.equals(plain, paint(frame).getRGB(0, 0, 400, 300, null, 0, 400)));
    }

    @Test
    public void tabImageAndBackgroundImageArePainted() {
        // Tab b carries a 6 x 6 image, and the whole panel carries a background image the size of
        // the area.
        TabPanel panel = panel(400, 300, "a", "b");
        BufferedImage red = new BufferedImage(6, 6, BufferedImage.TYPE_INT_RGB);
        BufferedImage blue = new BufferedImage(400, 300, BufferedImage.TYPE_INT_RGB);
        fill(red, Color.red);
        fill(blue, Color.blue);
        panel.setTabImage("b", red);
        panel.setBackgroundImage(blue);
        BufferedImage image = paint(TabPanel.getMainArea(panel));
        // Exactly 36 red pixels means the tab image is drawn once at its own size. More than 60000
        // blue pixels means the background covers most of the 120000-pixel paint.
        assertEquals(36, count(image, Color.red));
        assertTrue(count(image, Color.blue) > 300 * 200);
    }

    /**
     * Fills the whole image with one color so its pixels can be counted after painting.
     */
    private static void fill(BufferedImage image, Color color) {
        Graphics g = image.getGraphics();
        g.setColor(color);
        g.fillRect(0, 0, image.getWidth(), image.getHeight());
        g.dispose();
    }

    @Test
    public void hoverOffersDetachOnlyWhenAdvancedGuiIsOn() {
        TabPanel panel = panel(400, 300, "a", "b");
        TabArea area = TabPanel.getMainArea(panel);
        paint(area);
        Rectangle a = area.tabBounds[0];
        // Hovering with advanced GUI off shows no close icon; after turning it on the same hover
        // shows it, and leaving the strip hides it again.
        panel.setAdvancedGui(false);
        mouse(area, MouseEvent.MOUSE_MOVED, a.x + 4, a.y + 4);
        assertFalse(TabPanel.isCloseIconShown(panel));
        panel.setAdvancedGui(true);
        mouse(area, MouseEvent.MOUSE_MOVED, a.x + 4, a.y + 4);
        assertTrue(TabPanel.isCloseIconShown(panel));
        mouse(area, MouseEvent.MOUSE_EXITED, -1, -1);
        assertFalse(TabPanel.isCloseIconShown(panel));
    }

    @Test
    public void detachingStopsAtHiddenFrameConstraint() {
        TabPanel panel = panel(400, 300, "a", "b");
        TabArea area = TabPanel.getMainArea(panel);
        paint(area);
        Rectangle a = area.tabBounds[0];
        // The hover makes the close icon appear, so its bounds exist before the press.
        mouse(area, MouseEvent.MOUSE_MOVED, a.x + 4, a.y + 4);
        Rectangle icon = TabPanel.getCloseIconBounds(panel);
        try {
            // Pressing inside the icon starts the detach, and the test expects that path to throw.
            mouse(area, MouseEvent.MOUSE_PRESSED, icon.x + 4, icon.y + 2);
            fail();
        } catch (IllegalArgumentException expected) {
            // BorderLayout rejects the placeholder constraint (DECISIONS §1)
        }
    }

    @Test
    public void linkedAreaTakesOverAttachedTabsAndOffset() {
        TabPanel panel = panel(400, 300, "a", "b");
        TabArea main = TabPanel.getMainArea(panel);
        TabArea frame = TabPanel.getFrameArea(panel);
        // setLinkedArea on frame takes over main's two attached tabs and copies its offset of 30.
        main.offset = 30;
        frame.setLinkedArea(main);
        assertEquals(2, frame.getComponentCount());
        assertEquals(0, main.getComponentCount());
        assertEquals(30, frame.offset);
        // Linking back the other way returns the tabs to main, as tab a's parent shows.
        main.setLinkedArea(frame);
        assertSame(main, panel.getTab("a").getParent());
    }
}
