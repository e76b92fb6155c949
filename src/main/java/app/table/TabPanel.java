/*
 * Provides an AWT panel that holds named child components, shows only the selected one, and draws
 * its own tab strip on any of four sides. Each name's position in the tabNames Vector is its key
 * into three BitSets (active, enabled, highlighted) and into each TabArea's tabBounds slots, while
 * Hashtables keyed by name hold components, images, icons and colors. getInsets sizes the strip
 * from label and image extents, and doLayout gives the selected component the inner area and every
 * other one zero size. Painting enters through paintArea for either mainArea or frameArea and runs
 * layoutTabs and computeButtonBounds before any drawing, because the painters read the rectangles
 * those two fill in. Single tabs can be moved into their own frames, or the whole strip into
 * frameArea inside one shared frame, and listeners get a TabPainter event for each add, selection
 * change, detach and attach.
 */
package app.table;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.IllegalComponentStateException;
import java.awt.Image;
import java.awt.Insets;
import java.awt.Panel;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.MouseListener;
import java.awt.event.WindowListener;
import java.util.BitSet;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import strings.StringTable;

public class TabPanel extends Panel {

    /**
     * The panel's only AWT child, sized by doLayout to cover the whole panel; tab components go
     * here unless the whole strip is detached.
     */
    private TabArea mainArea; // main tab area

    /**
     * Has no parent until detachAllTabs links it to mainArea and places it in detachedFrame; while
     * detachedState is true, added and re-attached components go here instead of mainArea.
     */
    private TabArea frameArea; // tab area shown when the whole panel is detached

    /**
     * Non-null only between detachAllTabs and attachAllTabs, and returned again by detachAllTabs
     * on repeat calls.
     */
    private Frame detachedFrame; // frame holding the whole tab area when detached

    /**
     * One TabWindowListener shared by every frame this panel opens, both per-tab frames and the
     * whole-strip frame.
     */
    private WindowListener windowListener;

    /**
     * A name's index here is its bit in activeTabs, enabledTabs and highlightedTabs and its slot
     * in every tabBounds array, so names are only ever appended and a detached tab keeps its slot.
     */
    private Vector tabNames; // tracks insertion order

    /**
     * detachTab removes a tab's entry and attachTab puts it back, so only attached tabs are sized
     * by doLayout.
     */
    private Hashtable tabComponents; // hashtable of tabs to components

    /**
     * An image is drawn beside a label and counted in its size only while the tab's highlighted
     * bit is also set.
     */
    private Hashtable tabImages;

    /**
     * Read by getInsets, layoutTabs, the painters and getOffscreenImage; any value other than 1, 2
     * or 3 falls to the default branches and is treated like 0.
     */
    private int tabPlacement; // tab placement: 0 top, 1 bottom, 2 left, 3 right

    /**
     * Inactive tabs cannot be selected and draw their labels embossed rather than in the text
     * color.
     */
    private BitSet activeTabs; // bitset of which tabs are active

    /**
     * A tab whose bit is clear is drawn with no label, and its label width is left out of the
     * tab's size.
     */
    private BitSet enabledTabs; // bitset of which tabs are enabled

    private BitSet highlightedTabs; // bitset of which tabs show their image

    private boolean detachable; // whether tabs can be detached

    /**
     * When true and the strip is not detached, a dropdown button is drawn and the usable strip
     * length shrinks by the dropdown width plus 5.
     */
    private boolean closeButtons;

    private String caption; // frame title

    /**
     * Drawn after the last tab when it is not blank, and it can widen the strip in getInsets.
     */
    private String captionText; // displayed caption

    private Font captionFont; // font for the caption

    private Color tabBackground; // background color

    /**
     * Entries missing here fall back to getTabBackground; the selected tab's color also tints the
     * content border.
     */
    private Hashtable tabColors;

    private Color defaultTextColor;

    /**
     * Entries missing here fall back to defaultTextColor.
     */
    private Hashtable tabTextColors;

    private Font labelFont; // font for tab labels

    private boolean leftPressed; // button states

    private Vector listeners;

    /**
     * Icons for detached frames; the entry under the StringTable key used for null names acts as
     * the default for any tab without its own icon.
     */
    private Hashtable tabIcons;

    private boolean offscreenEnabled;

    /**
     * Covers only the tab strip, not the whole area, and is rebuilt by getOffscreenImage when the
     * strip's thickness changes.
     */
    private Image offscreenImage; // offscreen image for flicker-free painting

    private String selectedTab; // current selected tab

    private boolean rightPressed;

    /**
     * The arrow and dropdown rectangles are written during painting and read back through the
     * static accessors, so they describe the most recently painted area.
     */
    private Rectangle leftButtonBounds;

    private Rectangle rightButtonBounds;

    private Rectangle dropdownBounds;

    private boolean dropdownPressed;

    private boolean closeIconShown;

    /**
     * Placed over the selected tab by layoutTabs on each paint.
     */
    private Rectangle closeButtonBounds;

    private Rectangle closeIconBounds;

    private boolean closePressed;

    /**
     * Maps a tab name to its own frame; containing a key is what makes isDetachedState(String)
     * true for that name.
     */
    private Hashtable detachedFrames; // frame of each individually detached tab

    /**
     * True while the whole strip lives in detachedFrame; layout and painting then use frameArea
     * and draw mainArea's tabs as inactive.
     */
    private boolean detachedState;

    /**
     * Stays false when the system property cannot be read or is not set; while true, detached
     * frames get no icon.
     */
    private boolean iconsDisabled;

    private boolean overflowHovered;

    // ----------------------------------------------------------------------------
    // end of class variables
    //

    public TabPanel() {
        // Tabs default to placement 0, drawn along the top edge.
        this(0);
    }

    public TabPanel(int tabPlacement) {
        TabComponentListener componentHandler;
        TabMouseListener mouseHandler;

        // Built once and shared because every detached frame registers this same instance.
        windowListener = new TabWindowListener(this);
        componentHandler = new TabComponentListener(this);
        // The panel and frameArea get the same component handler, so resize events from either
        // reach one object.
        addComponentListener(componentHandler);
        mouseHandler = new TabMouseListener(this);
        mainArea = new TabArea(this);
        mainArea.setLayout(null);
        mainArea.setBackground(Color.lightGray);
        // Both areas get the same mouse handler, so clicks on the strip behave the same whether it
        // is attached or detached.
        mainArea.addMouseListener(mouseHandler);
        mainArea.addMouseMotionListener(mouseHandler);
        // With a null layout AWT never positions mainArea; doLayout does it by hand.
        setLayout(null);
        // Calls the superclass add so this panel's own add(String, Component), which registers
        // tabs, is not reached.
        super.add(mainArea);
        frameArea = new TabArea(this);
        frameArea.setLayout(null);
        frameArea.addMouseListener(mouseHandler);
        frameArea.addMouseMotionListener(mouseHandler);
        frameArea.addComponentListener(componentHandler);
        frameArea.setBackground(Color.lightGray);
        setBackground(Color.lightGray);
        offscreenEnabled = true;
        this.tabPlacement = tabPlacement;
        // Taken after setBackground, so the tab color starts as light gray until setTabBackground
        // changes it.
        tabBackground = getBackground();
        tabColors = new Hashtable();
        defaultTextColor = Color.black;
        tabTextColors = new Hashtable();
        detachable = true;
        // The font family comes from StringTable at plain 11 pt and is what getCaptionFont and
        // getLabelFont return while their own fields are null.
        setFont(
                new Font(
                        StringTable.get(3151), Font.PLAIN, 11));
        tabComponents = new Hashtable();
        tabNames = new Vector();
        tabImages = new Hashtable();
        activeTabs = new BitSet();
        enabledTabs = new BitSet();
        highlightedTabs = new BitSet();
        leftButtonBounds = new Rectangle();
        rightButtonBounds = new Rectangle();
        // Arrow buttons are 10 by 14 pixels; computeButtonBounds places the right arrow 11 pixels
        // after the left one, matching this width plus a 1 pixel gap.
        leftButtonBounds.width = 10;
        leftButtonBounds.height = 14;
        rightButtonBounds.width = 10;
        rightButtonBounds.height = 14;
        // The dropdown and close buttons are 8 by 8; the caption, button placement and
        // needsOverflow all reserve this width plus 5.
        dropdownBounds = new Rectangle();
        dropdownBounds.width = 8;
        dropdownBounds.height = 8;
        closeButtonBounds = new Rectangle();
        closeIconBounds = new Rectangle();
        closeButtonBounds.width = 8;
        closeButtonBounds.height = 8;
        detachedFrames = new Hashtable();
        tabIcons = new Hashtable();
        listeners = new Vector();
        // The property value is trimmed and lower-cased, then prefix-matched against another
        // StringTable entry; a missing property makes getProperty return null, so trim throws and
        // the flag stays false.
        try {
            iconsDisabled =
                    System.getProperty(StringTable.get(9290)).trim()
                            .toLowerCase().startsWith(
                            StringTable.get(9298));
        } catch (SecurityException securityexception) {
            // not disabling icons if not allowed to read system property
        } catch (NullPointerException nullpointerexception) {
            // not disabling icons if the system property is not set
        }
    }

    public final void addMouseListener(MouseListener mouselistener) {
        // Listeners go on both areas rather than on the panel, because mainArea covers the whole
        // panel and frameArea receives events while detached.
        mainArea.addMouseListener(mouselistener);
        frameArea.addMouseListener(mouselistener);
    }

    public final void addTabListener(TabListener tablistener) {
        // Listeners are called in the order they were added; there is no way to remove one.
        listeners.addElement(tablistener);
    }

    public final synchronized Component add(String s, Component component) {
        // A null name or component changes nothing and returns null without firing an event.
        if (s == null || component == null) {
            return null;
        }
        // doLayout finds the selected component by comparing getName with selectedTab, so the name
        // has to be stored on the component.
        component.setName(s); // save tab name inside component
        // For a tab that lives in its own frame only the frame's content is swapped;
        // tabComponents, the BitSets and the layout are left alone, but an event is still fired.
        if (isDetachedState(s)) { // tab has been detached into its own frame
            Frame frame;
            frame = (Frame) detachedFrames.get(s);
            if (frame != null) {
                frame.removeAll();
                // The component is added under a BorderLayout constraint string looked up in
                // StringTable, the same one detachTab uses.
                frame.add(StringTable.get(2439), component);
                frame.doLayout();
            }
        } else {  /* insertion order is maintained in a
                             * TabPanel-owned Vector
                             */
            Component component1; // overwrite component for existing name
            int i;
            // Replacing a tab removes the old component from whichever area holds tabs right now,
            // and the name keeps its index so its BitSet bits stay aligned.
            if (tabComponents.containsKey(s)) {
                int j;
                component1 = (Component) tabComponents.get(s);
                if (detachedState) {
                    frameArea.remove(component1);
                } else {
                    mainArea.remove(component1);
                }
                j = tabNames.indexOf(s);
                if (j > 0) {
                    tabNames.removeElementAt(j);
                    tabNames.insertElementAt(s, j); // keep name at its position
                }
            } else {  // add new component name
                // A new name goes to the end, so its index is the old tab count; the first tab
                // gets index 0.
                tabNames.addElement(s);
            }
            if (detachedState) {
                frameArea.add(component);
                // add to frame area if the whole panel is detached
            } else {
                mainArea.add(component);
                // otherwise add to main area
            }
            tabComponents.put(s, component); // store new component name
            // Both new and replaced tabs are made active, even if the replaced tab had been
            // deactivated.
            activeTabs.set(tabNames.indexOf(s));
            // Only the first tab added becomes selected automatically; later adds never change the
            // selection.
            if (selectedTab == null) {
                selectedTab = s;
            }
            i = tabNames.indexOf(s); // mark new or replaced component
            if (i >= 0) {
                enabledTabs.set(i); // as enabled
            }
            // doLayout runs while the lock is held so the new component is sized as selected or
            // hidden before painting.
            doLayout();
            repaint();
        }
        // Code 4 is the event code this method uses, for both the framed and the normal branch.
        fireTabEvent(
                new TabPainter(
                        4,
                        this,
                        s,
                        component));
        return component;
    }

    public final synchronized Component getTab(String s) {
        return (Component) tabComponents.get(s);
    }

    public final synchronized boolean containsTab(String s) {
        return tabComponents.containsKey(s);
    }

    public final synchronized int getTabCount() {
        return tabNames.size();
    }

    public final synchronized Component selectTab(String s) {
        if (s == null) {
            return null;
        }
        // A detached tab is brought forward instead of selected; its result comes from
        // tabComponents, which has no entry for it once detachTab has run.
        if (isDetachedState(s)) { // bring the frame of a detached tab to front
            Window frame;
            frame = (Frame) detachedFrames.get(s);
            if (frame != null) {
                frame.toFront();
                return getTab(s);
            } else {
                return null;
            }
        }
        // Names that are unknown, deactivated or detached without a frame cannot be selected, and
        // null comes back.
        if (!isTabActive(s)) {
            return null;
        }
        String s1;
        s1 = selectedTab;
        // The old name is kept in s1 so the tab losing selection can be reported after the new
        // layout is applied.
        selectedTab = s;
        // Layout runs before the events so listeners see the newly selected component already
        // sized and the others at zero size.
        doLayout();
        if (!s.equals(s1)) {  // if the tab changed, notify listeners
            // The tab losing selection gets code 1 unless it now lives in its own frame; the newly
            // selected tab always gets code 0.
            if (!isDetachedState(s1)) {
                fireTabEvent(new TabPainter(1, this, s1, getTab(s1)));
            }
            fireTabEvent(new TabPainter(0, this, s, getTab(s)));
        }
        return getTab(s);
    }

    public final boolean isSelected(String s) {
        return s != null && s.equals(selectedTab);
    }

    public final synchronized void setTabPlacement(int i) {
        // Placement changes the insets and the tab geometry, so validate, doLayout and repaint all
        // follow.
        tabPlacement = i;
        validate();
        doLayout();
        repaint();
    }

    public final synchronized void setTabActive(String s, boolean flag) {
        // An unknown name gives index -1 and changes no bit, but a repaint still happens.
        final int index = tabNames.indexOf(s);
        if (flag && index >= 0) {
            activeTabs.set(index);
        } else if (index >= 0) {
            activeTabs.clear(index);
        }
        repaint();
    }

    /**
     * Also false for null or unknown names, since indexOf then returns -1.
     */
    public final synchronized boolean isTabActive(String s) {
        final int index = tabNames.indexOf(s);
        if (index >= 0) {
            return activeTabs.get(index);
        } else {
            return false;
        }
    }

    public final synchronized void setCloseButtons(boolean flag) {
        // Nothing is relaid out here; the change shows on the next paint or layout.
        closeButtons = flag;
    }

    public final synchronized boolean isCloseButtons() {
        return closeButtons;
    }

    public final synchronized void setAdvancedGui(boolean flag) {
        // Switches detaching on or off; the mouse handler offers no detach action while it is off.
        detachable = flag;
        repaint();
    }

    public final void setBackgroundImage(Image image) {
        // Only mainArea gets the image; frameArea keeps whatever it had.
        mainArea.setBackgroundImage(image);
        repaint();
    }

    public final void setTabIcon(String s, Image image) {
        // A null name stores the image under the default key, which is also the fallback for tabs
        // without their own icon; a null image removes the entry.
        if (tabIcons != null) {
            if (s == null) {
                s = StringTable.get(6710);
            }
            if (image != null) {
                tabIcons.put(s, image);
            } else {
                tabIcons.remove(s);
            }
        }
    }

    /**
     * Lookup order is the tab's own icon, then the default entry, then null; a null name goes
     * straight to the default.
     */
    public final Image getTabIcon(String s) {
        Image image;
        if (tabIcons == null) {
            return null;
        } else {
            image = null;
            if (s == null) {
                image = (Image) tabIcons.get(StringTable.get(6710));
            } else {
                image = (Image) tabIcons.get(s);
                if (image == null) {
                    image =
                            (Image) tabIcons.get(StringTable.get(6710));
                }
            }
        }
        return image;
    }

    public final void setCaption(String s) {
        caption = s;
    }

    public final synchronized Frame detachTab(String s) {
        // Null or unknown names, tabs already in a frame, and panels with detaching turned off
        // give null and nothing changes.
        if (s == null || !containsTab(s) || isDetachedState(s) || !detachable) {
            return null;
        } else {
            DetachedFrame detachedframe;
            Component component;
            Dimension dimension;
            Insets insets;
            Insets insets1;
            Point point;
            // The tab is made inactive first so findActiveTab, called at the end, picks a
            // different tab to select.
            setTabActive(s, false);
            detachedframe = new DetachedFrame(this, s);
            detachedframe.setLayout(new BorderLayout());
            // addNotify creates the native peer, so getInsets on the frame returns its real
            // decorations before the size is worked out.
            detachedframe.addNotify();
            detachedframe.addWindowListener(windowListener);
            if (getTabIcon(s) != null && !iconsDisabled) {
                detachedframe.setIconImage(getTabIcon(s));
            }
            // Removing the entry takes the component out of doLayout's reach, while the name keeps
            // its index in tabNames for when it is attached again.
            component = (Component) tabComponents.remove(s);
            detachedframe.add(StringTable.get(2439), component);
            detachedFrames.put(s, detachedframe);
            dimension = null;
            // Size and position come from frameArea when the whole strip is detached, since the
            // panel itself is then not where the tabs appear.
            if (detachedState) {
                dimension = frameArea.getSize();
            } else {
                dimension = getSize();
            }
            insets = getInsets();
            insets1 = detachedframe.getInsets();
            // The frame's content equals the panel's content area: for a 400x300 panel with insets
            // 24,5,5,5 and frame insets 23,4,4,4 the frame is 400-5-5+4+4 = 398 wide and
            // 300-24-5+23+4 = 298 high.
            detachedframe.setSize(
                    dimension.width
                            - insets.left
                            - insets.right
                            + insets1.left
                            + insets1.right, dimension.height
                    - insets.top
                    - insets.bottom
                    + insets1.top
                    + insets1.bottom);
            point = null;
            if (detachedState) {
                point = frameArea.getLocationOnScreen();
            } else if (isShowing()) {
                // getLocationOnScreen throws while the panel is not showing on screen.
                point = getLocationOnScreen();
            }
            // The new frame opens 20 pixels right and down from the panel's top-left corner; from
            // a panel not on screen it keeps its default location, as in detachAllTabs.
            if (point != null) {
                detachedframe.setLocation(point.x + 20, point.y + 20);
            }
            detachedframe.setVisible(true);
            component.setVisible(true);
            // Code 2 is fired before the selection moves, so listeners hear of the detach first.
            fireTabEvent(new TabPainter(2, this, s, component));
            // Selection moves to the first remaining active tab, or to the first tab at all if
            // none is active.
            selectTab(findActiveTab());
            detachedframe.toFront();
            return detachedframe;
        }
    }

    public final boolean isDetachedState(String s) {
        if (s != null) {
            return detachedFrames.containsKey(s);
        } else {
            return false;
        }
    }

    public final boolean hasDetachedTabs() {
        return detachedFrames != null && !detachedFrames.isEmpty();
    }

    public final synchronized void attachTab(String s) {
        // Null names and names without a frame are ignored without an event.
        if (s == null) {
            return;
        }
        Frame frame;
        Component component;
        frame = (Frame) detachedFrames.get(s);
        if (frame == null) {
            return;
        }
        component = null;
        try {
            // The component is taken as the frame's first child; an empty frame makes getComponent
            // throw, and the method returns leaving the tab detached.
            component = frame.getComponent(0);
            if (component == null) {
                return;
            }
        } catch (ArrayIndexOutOfBoundsException arrayindexoutofboundsexception) {
            return;
        }
        // The frame is closed and the map entry removed before re-adding, so isDetachedState(s) is
        // already false when selectTab runs below.
        frame.setVisible(false);
        frame.dispose();
        detachedFrames.remove(s);
        // Zero bounds keep the component hidden until selectTab's doLayout gives it the content
        // area.
        component.setBounds(0, 0, 0, 0);
        if (detachedState) {
            // This is Container.add on the area itself, not this panel's add, so no code 4 event
            // fires and tabNames is untouched.
            frameArea.add(s, component);
        } else {
            mainArea.add(s, component);
        }
        // Putting the entry back lets doLayout size the component again.
        tabComponents.put(s, component);
        setTabActive(s, true);
        // Code 3 is fired before selectTab, which then adds its own code 1 and code 0 events.
        fireTabEvent(new TabPainter(3, this, s, component));
        selectTab(s);
    }

    public final synchronized Frame detachAllTabs() {
        Dimension dimension;
        Insets insets;
        int i;
        int j;
        if (detachedState) {
            // A second call while already detached returns the existing frame instead of opening
            // another.
            return detachedFrame;
        }
        detachedFrame = new Frame();
        detachedFrame.setLayout(new BorderLayout());
        // addNotify makes the frame's insets real before they are used to size it.
        detachedFrame.addNotify();
        detachedFrame.addWindowListener(windowListener);
        if (caption != null) {
            detachedFrame.setTitle(caption);
        }
        // A null name asks getTabIcon for the default icon entry.
        if (getTabIcon(null) != null && !iconsDisabled) {
            detachedFrame.setIconImage(getTabIcon(null));
        }
        frameArea.setLinkedArea(mainArea);
        detachedFrame.add(StringTable.get(2439), frameArea);
        // The flag is set before doLayout so layout measures frameArea, and later adds and
        // attaches go into frameArea.
        detachedState = true;
        dimension = getSize();
        insets = detachedFrame.getInsets();
        // The frame is the panel's size plus its decorations: a 400x300 panel with frame insets
        // 23,4,4,4 gives a 408 by 327 frame.
        i = dimension.width + insets.left + insets.right;
        j = dimension.height + insets.top + insets.bottom;
        detachedFrame.setSize(i, j);
        try {
            Point point;
            point = getLocationOnScreen();
            detachedFrame.setLocation(point.x + 20, point.y + 20);
        } catch (IllegalComponentStateException illegalcomponentstateexception) {
            // When the panel is not on screen the frame is shrunk to 200 by 200 and keeps its
            // default location.
            detachedFrame.setSize(200, 200);
        }
        detachedFrame.show();
        doLayout();
        return detachedFrame;
    }

    public final synchronized void attachAllTabs() {
        // Only acts when a whole-strip frame is open; repeated calls do nothing.
        if (detachedFrame != null && detachedState) {
            // mainArea is linked to frameArea before the frame is disposed, so frameArea's state
            // is passed back while it still exists.
            mainArea.setLinkedArea(frameArea);
            detachedFrame.setVisible(false);
            detachedFrame.dispose();
            detachedFrame = null;
            detachedState = false;
            // With detachedState false again, doLayout measures the panel and not frameArea.
            doLayout();
        }
    }

    public final synchronized boolean isDetachedState() {
        return detachedState;
    }

    public final Font getCaptionFont() {
        // Falls back to the component font, which the constructor set, while no caption font is
        // assigned.
        if (captionFont != null) {
            return captionFont;
        } else {
            return getFont();
        }
    }

    public final Font getLabelFont() {
        if (labelFont != null) {
            return labelFont;
        } else {
            return getFont();
        }
    }

    public final void setTabBackground(Color color) {
        tabBackground = color;
        // A null color only clears the field, so getTabBackground falls back to the panel
        // background while the areas keep their old colors.
        if (tabBackground != null && mainArea != null && frameArea != null) {
            mainArea.setBackground(color);
            frameArea.setBackground(color);
        }
        repaint();
    }

    public final Color getTabBackground() {
        if (tabBackground != null) {
            return tabBackground;
        } else {
            return getBackground();
        }
    }

    public final Color getTabColor(String s) {
        // Null names, and names with no color of their own, use the tab background.
        if (s == null || tabColors == null || tabColors.get(s) == null) {
            return getTabBackground();
        } else {
            return (Color) tabColors.get(s);
        }
    }

    public final Color getDefaultTextColor() {
        return defaultTextColor;
    }

    public final Color getTabTextColor(String s) {
        // A null name gets defaultTextColor through the getter; a name with no entry gets the same
        // field directly.
        if (s != null) {
            Color color;
            color = (Color) tabTextColors.get(s);
            if (color != null) {
                return color;
            } else {
                return defaultTextColor;
            }
        } else {
            return getDefaultTextColor();
        }
    }

    public final synchronized void setTabImage(String s, Image image) {
        // A null image only removes the stored image and leaves the highlight bit set; a null name
        // does nothing but relayout.
        if (s == null || image == null) {
            if (s != null) {
                tabImages.remove(s);
            }
        } else {
            tabImages.put(s, image);
            final int index = tabNames.indexOf(s);
            if (index >= 0) {
                // Storing an image turns its tab's highlight bit on, so the image shows at once.
                highlightedTabs.set(index);
            }
        }
        // The image also becomes the frame icon, but only when getTabIcon finds neither a per-tab
        // icon nor the default entry.
        if (s != null && image != null && getTabIcon(s) == null) {
            setTabIcon(s, image);
        }
        // Images change tab sizes and insets, so the layout is redone.
        doLayout();
        return;
    }

    public final synchronized Image getTabImage(String s) {
        if (s != null) {
            return (Image) tabImages.get(s);
        } else {
            return null;
        }
    }

    public final synchronized void setTabHighlighted(String s, boolean flag) {
        // An unknown name gives index -1, and BitSet.set(-1) throws; the catch swallows it and the
        // layout is skipped.
        try {
            if (flag) {
                highlightedTabs.set(tabNames.indexOf(s));
            } else {
                highlightedTabs.clear(tabNames.indexOf(s));
            }
            doLayout();
        } catch (Exception exception) {
        }
    }

    public final synchronized boolean isTabHighlighted(String s) {
        try {
            // BitSet.get(-1) throws for unknown names, and the catch turns that into false.
            return highlightedTabs.get(tabNames.indexOf(s));
        } catch (Exception exception) {
            return false;
        }
    }

    public final synchronized void setTabEnabled(String s, boolean flag) {
        // Same handling as setTabHighlighted: unknown names throw inside the try, and nothing
        // changes.
        try {
            if (flag) {
                enabledTabs.set(tabNames.indexOf(s));
            } else {
                enabledTabs.clear(tabNames.indexOf(s));
            }
            doLayout();
        } catch (Exception exception) {
        }
    }

    public final synchronized boolean isTabEnabled(String s) {
        try {
            // Unknown names make the BitSet throw, and this returns false.
            return enabledTabs.get(tabNames.indexOf(s));
        } catch (Exception exception) {
            return false;
        }
    }

    public final void setOffscreenEnabled(boolean flag) {
        offscreenEnabled = flag;
        // Dropping the image makes the next paint draw the strip straight to the screen, and
        // drawFrame3D then draws all four sides.
        if (!offscreenEnabled) {
            offscreenImage = null;
        }
    }

    /**
     * Insets give the strip thickness plus a 5 pixel margin on every side; the rest of the class
     * subtracts 5 from an inset to find the strip's inner edge.
     */
    public final synchronized Insets getInsets() {
        FontMetrics fontmetrics = getFontMetrics(getCaptionFont());
        FontMetrics fontmetrics1 = getFontMetrics(getLabelFont());
        Insets insets;
        Enumeration enumeration;
        int i;
        int l;
        // Debug mode adds 10 pixels on the side opposite the strip.
        if (TabPainter.debug) {
            i = 10;
        } else {
            i = 0;
        }
        l = 0;
        int k = 0;
        int j = 0;
        // j ends as the widest enabled label in the label font, and l and k as the tallest and
        // widest highlighted image.
        for (enumeration = tabNames.elements(); enumeration.hasMoreElements(); ) {
            Image image;
            String s;
            s = (String) enumeration.nextElement();
            if (s != null && s.length() > 0 && isTabEnabled(s)) {
                j = Math.max(j, fontmetrics1.stringWidth(s));
            }
            image = getTabImage(s);
            if (image != null && isTabHighlighted(s)) {
                l = Math.max(l, image.getHeight(this));
                k = Math.max(k, image.getWidth(this));
            }
        }

        insets = new Insets(5, 5, 5, 5);
        // The strip is at least the label height plus 5: with a 14 pixel font and no images l is
        // 19, so a top strip with no caption gives insets.top = 5 + 19 = 24.
        l = Math.max(fontmetrics1.getHeight() + 5, l + 5);
        switch (tabPlacement) {
            case 1:
                if (captionText != null && captionText.trim().length() > 0) {
                    insets.bottom =
                            insets.bottom + Math.max(l, fontmetrics.getHeight());
                } else {
                    insets.bottom = insets.bottom + l;
                }
                insets.top = insets.top + i;
                break;

            // Side strips are as wide as the longest label plus 10: a 60 pixel label gives a left
            // inset of 5 + 60 + 10 = 75, widened further if the caption plus 7 is longer.
            case 2:
                if (captionText != null && captionText.length() > 0) {
                    insets.left =
                            insets.left
                                    + Math.max(
                                    j + 10, fontmetrics.stringWidth(captionText) + 7);
                } else {
                    insets.left = insets.left + j + 10;
                }
                insets.bottom = insets.bottom + i;
                break;

            // The right strip also adds the widest image width k, unlike the left strip.
            case 3:
                if (captionText != null && captionText.length() > 0) {
                    insets.right =
                            insets.right
                                    + Math.max(
                                    j + k + 10, fontmetrics.stringWidth(captionText) + 7);
                } else {
                    insets.right = insets.right + j + k + 10;
                }
                insets.bottom = insets.bottom + i;
                break;

            default:
                if (captionText != null && captionText.trim().length() > 0) {
                    insets.top = insets.top + Math.max(l, fontmetrics.getHeight());
                } else {
                    insets.top = insets.top + l;
                }
                insets.bottom = insets.bottom + i;
        }

        return insets;
    }

    public final synchronized void doLayout() {

        Dimension dimension;
        Insets insets;

        dimension = getSize();
        // mainArea always covers the panel, minus one pixel at the right and bottom, even while
        // the strip is detached.
        mainArea.setBounds(0, 0, dimension.width - 1, dimension.height - 1);
        // While detached, the selected component is sized against frameArea, since that is where
        // the tabs are drawn.
        if (detachedState) {
            dimension = frameArea.getSize();
        }
        insets = getInsets();
        Enumeration enumeration;
        // Only components in tabComponents are laid out, so tabs sitting in their own frames are
        // never touched here.
        for (enumeration = tabComponents.elements(); enumeration.hasMoreElements(); ) {
            Component component;
            component = (Component) enumeration.nextElement();
            if (component != null) {
                // The selected component fills the inner area: a 400x300 panel with insets
                // 24,5,5,5 puts it at (5,24) with size 390x271.
                if (component.getName().equals(selectedTab)) { /* only
                                                                                    * set size of selected component */
                    component.setLocation(insets.left, insets.top);
                    int i = dimension.width - insets.left - insets.right;
                    int j = dimension.height - insets.top - insets.bottom;
                    component.setSize(i, j);
                    component.validate();
                } else {
                    // Other tabs stay in the area at zero size instead of being hidden or removed.
                    component.setSize(0, 0);
                }
            }
        }
        repaint();
    }

    /**
     * Painting is done by the areas, so a repaint is passed on to mainArea and, while detached, to
     * frameArea.
     */
    public final void repaint() {
        if (mainArea != null) {
            mainArea.repaint();
            if (detachedState && frameArea != null) {
                frameArea.repaint();
            }
        }
    }

    /**
     * Left empty so AWT never clears or paints the panel itself; all drawing happens through
     * paintArea on the areas.
     */
    public final void update(Graphics g) {
        // do nothing, only handle painting inside paintArea
    }

    /**
     * Package-private entry point that draws the strip of the given area; the debug overlay uses
     * the panel's size rather than the area's.
     */
    final void paintArea(Graphics graphics, TabArea tabarea) {
        if (graphics == null || tabarea == null) {
            return;
        }
        drawTabArea(graphics, tabarea);
        if (TabPainter.debug) {
            TabPainter.drawDebug(graphics, getSize(), tabPlacement, getInsets());
        }
    }

    protected final void drawTabArea(Graphics graphics, TabArea tabarea) {
        if (graphics == null || tabarea == null) {
            return;
        } else {
            // layoutTabs and computeButtonBounds have to run before any drawing, because paintTab
            // reads the tab rectangles, needsOverflow and leftButtonBounds.x; caption and buttons
            // are drawn last so they sit over tabs that run under them.
            layoutTabs(tabarea, getFontMetrics(getLabelFont()));
            computeButtonBounds(tabarea);
            drawAreaBorder(graphics, tabarea);
            paintTabStrip(graphics, tabarea);
            paintCaption(graphics, tabarea);
            paintButtons(graphics, tabarea);
            paintOverflowButton(graphics, tabarea);
            return;
        }
    }

    /**
     * Draws the raised frame around the content region, starting 5 pixels outside the inset on the
     * strip side, which is where the strip meets the content.
     */
    private void drawAreaBorder(Graphics graphics, TabArea tabarea) {
        if (graphics == null || tabarea == null) {
            return;
        }
        Dimension dimension = tabarea.getSize();
        Insets insets = getInsets();
        graphics.setColor(getTabColor(selectedTab));
        switch (tabPlacement) {
            case 1:
                drawFrame3D(
                        graphics, 0, 0, dimension.width - 1,
                        dimension.height - 1 - insets.bottom + 5);
                break;

            case 2:
                drawFrame3D(
                        graphics, insets.left - 5, 0,
                        dimension.width - 1 - insets.left + 5, dimension.height - 1);
                // Side placements also fill a 4 pixel band inside the frame with the tab
                // background, drawn as four nested rectangles.
                graphics.setColor(getTabBackground()); // inner border
                graphics.drawRect(
                        insets.left - 5 + 1, 1, dimension.width - 3 - insets.left + 5,
                        dimension.height - 3);
                graphics.drawRect(
                        insets.left - 5 + 2, 2, dimension.width - 5 - insets.left + 5,
                        dimension.height - 5);
                graphics.drawRect(
                        insets.left - 5 + 3, 3, dimension.width - 7 - insets.left + 5,
                        dimension.height - 7);
                graphics.drawRect(
                        insets.left - 5 + 4, 4, dimension.width - 9 - insets.left + 5,
                        dimension.height - 9);
                break;

            case 3:
                drawFrame3D(
                        graphics, 0, 0, dimension.width - 1 - insets.right + 5,
                        dimension.height - 1);
                graphics.setColor(getTabBackground()); // inner border
                graphics.drawRect(1, 1, dimension.width - 3 - insets.right + 5,
                        dimension.height - 3);
                graphics.drawRect(2, 2, dimension.width - 5 - insets.right + 5,
                        dimension.height - 5);
                graphics.drawRect(3, 3, dimension.width - 7 - insets.right + 5,
                        dimension.height - 7);
                graphics.drawRect(4, 4, dimension.width - 9 - insets.right + 5,
                        dimension.height - 9);
                break;

            default:
                drawFrame3D(
                        graphics, 0, insets.top - 5, dimension.width - 1,
                        dimension.height - 1 - insets.top + 5);
        }
    }

    /**
     * Draws a bevelled rectangle from (i,j) of size k by l: light top and left, black bottom and
     * right, and a darker inner line inside the black sides.
     */
    private void drawFrame3D(Graphics graphics, int i, int j, int k, int l) {
        Color color = getTabColor(selectedTab);
        graphics.setColor(color.brighter());
        // While an offscreen image exists, the side facing the strip is skipped here because
        // paintTabStrip draws that line itself: the top for placement 0, bottom for 1, left for 2,
        // right for 3.
        if (tabPlacement != 2 || offscreenImage == null) {
            graphics.drawLine(i, j, i, j + l);
        }
        if (tabPlacement != 0 || offscreenImage == null) {
            graphics.drawLine(i, j, i + k, j);
        }
        graphics.setColor(Color.black);
        if (tabPlacement != 1 || offscreenImage == null) {
            graphics.drawLine(i, j + l, i + k, j + l);
        }
        if (tabPlacement != 3 || offscreenImage == null) {
            graphics.drawLine(i + k, j, i + k, j + l);
        }
        graphics.setColor(color.darker());
        if (tabPlacement != 1 || offscreenImage == null) {
            graphics.drawLine(i + 1, (j + l) - 1, (i + k) - 1, (j + l) - 1);
        }
        if (tabPlacement != 3 || offscreenImage == null) {
            graphics.drawLine((i + k) - 1, j + 1, (i + k) - 1, (j + l) - 1);
        }
    }

    /**
     * Fills tabarea.tabBounds with one rectangle per name in tabNames order, and places the close
     * button over the selected tab.
     */
    private void layoutTabs(TabArea tabarea, FontMetrics fontmetrics) {
        if (tabarea == null || fontmetrics == null) {
            return;
        }
        int i = 0;
        int k = 0;
        int l;
        Enumeration enumeration;

        // First pass finds i, the widest label plus image, and k, the tallest label or image; side
        // tabs all share the width l = i + 12.
        for (enumeration = tabNames.elements(); enumeration.hasMoreElements(); ) {
            String s = (String) enumeration.nextElement();
            int i1 = 0;
            int j2 = 0;
            if (s != null && s.length() > 0 && isTabEnabled(s)) {
                i1 = fontmetrics.stringWidth(s);
                j2 = fontmetrics.getHeight();
            }
            int k2 = 0;
            int l2 = 0;
            if (getTabImage(s) != null && isTabHighlighted(s)) {
                Image image1 = getTabImage(s);
                k2 = image1.getWidth(this);
                l2 = image1.getHeight(this);
            }
            i = Math.max(i, i1 + k2);
            k = Math.max(k, Math.max(j2, l2));
        }

        l = i + 12;
        // frameArea is measured itself, as its frame can be resized apart from the panel; mainArea
        // is measured by the panel, one pixel larger.
        Dimension dimension = tabarea == frameArea ? tabarea.getSize() : getSize();
        Insets insets = getInsets();
        int j1 = fontmetrics.getHeight();
        // The 4 pixels of padding make k the height of an unselected top tab.
        k += 4;
        int y = 2;
        // The area's offset moves every horizontal tab left, so tabs scrolled past the start get a
        // negative x.
        int x = 2 - tabarea.offset;

        int l1 = 0;
        for (enumeration = tabNames.elements();
             enumeration.hasMoreElements(); l1++) {
            if (tabarea.tabBounds[l1] == null) {
                tabarea.tabBounds[l1] = new Rectangle();
            }
            Rectangle rectangle = tabarea.tabBounds[l1];
            String s1 = (String) enumeration.nextElement();
            int j = 0;
            if (s1 != null && s1.length() > 0 && isTabEnabled(s1)) {
                j = fontmetrics.stringWidth(s1);
            }
            boolean selected = false;
            // The name match is case-insensitive, unlike isSelected.
            if (s1 != null &&
                    selectedTab != null &&
                    s1.equalsIgnoreCase(selectedTab)) {
                selected = true;
            }
            int i2 = 0;
            int k1 = 0;
            if (getTabImage(s1) != null && isTabHighlighted(s1)) {
                Image image = getTabImage(s1);
                i2 = image.getWidth(this) + 4;
                k1 = image.getHeight(this);
            }
            int l3 = Math.max(j1 + 4, k1);

            // Each horizontal tab is its label width plus 12 plus image width plus 4; with 40 and
            // 60 pixel labels, no images and k = 18, tab 0 is at x=2 width 52 and tab 1 at x=54
            // width 72.
            switch (tabPlacement) {
                case 1:
                    rectangle.x = x;
                    x += j + 12 + i2;
                    // The selected bottom tab grows 2 pixels on the left and reaches 4 pixels
                    // further right, so it overlaps both neighbours.
                    if (selected) {
                        rectangle.x -= 2;
                        rectangle.width = x - rectangle.x + 4;
                        rectangle.height = k + 4;
                        rectangle.y = (dimension.height - insets.bottom) + 1;

                    } else {
                        rectangle.width = x - rectangle.x;
                        rectangle.height = k + 2;
                        rectangle.y = (dimension.height - insets.bottom) + 1;
                    }
                    break;

                case 2:
                    // Left tabs stack down from y=2, each as tall as the font plus 9; the selected
                    // one grows 2 pixels on each side and moves 2 pixels left.
                    rectangle.x = 2;
                    rectangle.width = l;
                    rectangle.y = y;
                    y += fontmetrics.getHeight() + 9;
                    rectangle.height = y - rectangle.y;
                    if (selected) {
                        rectangle.y -= 2;
                        rectangle.height += 4;
                        rectangle.width += 2;
                        rectangle.x -= 2;
                    }
                    break;

                case 3:
                    // Right tabs start just past the content's right inset, and their height uses
                    // l3, which allows for a tall image.
                    rectangle.x = (dimension.width - insets.right) + 1;
                    rectangle.width = l - 1;
                    rectangle.y = y;
                    y += l3 + 9;
                    rectangle.height = y - rectangle.y;
                    if (selected) {
                        rectangle.y -= 2;
                        rectangle.height += 4;
                        rectangle.width += 2;
                    }
                    break;

                default:
                    rectangle.x = x;
                    x += j + 12 + i2;
                    // If tab 1 above is selected, its x drops to 52, x moves to 126, width becomes
                    // 126-52+4 = 78, height k+2 = 20 and y becomes 0.
                    if (selected) {
                        rectangle.x -= 2;
                        rectangle.width = x - rectangle.x + 4;
                        rectangle.height = k + 2;
                        rectangle.y = y - 2;
                    } else {
                        rectangle.width = x - rectangle.x;
                        rectangle.height = k;
                        rectangle.y = y;
                    }
                    break;
            }
            // Only the selected tab moves the close button, so it always sits over the current
            // selection.
            if (!selected) {
                continue;
            }
            switch (tabPlacement) {
                case 0:
                case 3:
                    // For top and right placements the close button sits 11 pixels in from the
                    // tab's right edge and 3 pixels below its top.
                    closeButtonBounds.x = (rectangle.x + rectangle.width) - 11;
                    closeButtonBounds.y = rectangle.y + 3;
                    closeIconBounds.x = closeButtonBounds.x + 2;
                    closeIconBounds.y = closeButtonBounds.y;
                    closeIconBounds.width = 8;
                    closeIconBounds.height = rectangle.height - 4;
                    break;

                case 1:
                    closeButtonBounds.x = (rectangle.x + rectangle.width) - 11;
                    // For bottom tabs the button is at the lower edge, 1 pixel above the tab's
                    // bottom.
                    closeButtonBounds.y =
                            ((rectangle.y + rectangle.height) - closeButtonBounds.height) - 1;
                    closeIconBounds.x = closeButtonBounds.x + 2;
                    closeIconBounds.y = rectangle.y + 4;
                    closeIconBounds.width = 8;
                    closeIconBounds.height = rectangle.height - 4;
                    break;

                case 2:
                    closeButtonBounds.x = rectangle.x + 1;
                    closeButtonBounds.y = rectangle.y + 3;
                    closeIconBounds.x = closeButtonBounds.x + 2;
                    closeIconBounds.y = rectangle.y + 3;
                    closeIconBounds.width = 8;
                    closeIconBounds.height = rectangle.height - 4;
                    break;

                default:
                    break;
            }
        }
    }

    private void paintTabStrip(Graphics graphics, TabArea tabarea) {
        // With no tabs nothing is drawn, not even the background of the strip.
        if (graphics == null || tabarea == null || tabNames.size() == 0) {
            return;
        }

        Dimension dimension = tabarea.getSize();
        Graphics g1 = graphics;
        Insets insets = getInsets();
        // When an offscreen image is available every strip draw goes into it, and g1 keeps the
        // screen graphics for the final copy.
        Image image = getOffscreenImage(dimension);
        if (image != null) {
            graphics = image.getGraphics();
        }
        graphics.setFont(getLabelFont());
        FontMetrics fontmetrics = graphics.getFontMetrics();

        int y = 2;
        int x = 2 - tabarea.offset;

        graphics.setColor(getBackground());
        // With the offscreen image the whole image is cleared; otherwise only the strip band of
        // the area is cleared on screen.
        if (image != null) {
            graphics.fillRect(0, 0, image.getWidth(this), image.getHeight(this));
        } else {
            switch (tabPlacement) {
                case 0:
                    graphics.fillRect(0, 0, dimension.width, insets.top - 5);
                    break;

                case 1:
                    graphics.fillRect(0, dimension.height - insets.bottom + 5,
                            dimension.width, insets.bottom - 5);
                    break;

                case 2:
                    graphics.fillRect(0, 0, insets.left - 5, dimension.height);
                    break;

                case 3:
                    graphics.fillRect(dimension.width - insets.right + 5, 0,
                            insets.right - 5, dimension.height);
                    break;
            }
        }

        // The image covers just the strip at the bottom or right edge, so translating by the image
        // size minus the area size maps the area's last row or column onto the image's last one.
        if (tabPlacement == 1 && image != null && g1 != graphics) {
            graphics.translate(0, -dimension.height + image.getHeight(this));
            // adjust offset within image when painting on screen
        } else if (tabPlacement == 3 && image != null && g1 != graphics) {
            graphics.translate(-dimension.width + image.getWidth(this), 0);
            // adjust offset within image when painting on screen
        }

        // Tabs are painted in index order, so later tabs cover the overlap of earlier ones.
        for (int i1 = 0; i1 < getTabCount(); i1++) // paint tabs
        {
            paintTab(graphics, tabarea, i1);
        }

        // This line along the strip's inner edge joins the tabs to the content border that
        // drawFrame3D leaves open when the image is used.
        switch (tabPlacement) {
            case 0:
                graphics.setColor(getTabColor(selectedTab).brighter());
                graphics.drawLine(0, insets.top - 5, dimension.width - 1,
                        insets.top - 5);
                break; // extra line for all tabs

            case 1:
                graphics.setColor(Color.black);
                graphics.drawLine(0, (dimension.height - insets.bottom + 5) - 1,
                        dimension.width - 1,
                        (dimension.height - insets.bottom + 5) - 1);
                graphics.drawLine(
                        dimension.width - 1, (dimension.height - insets.bottom + 5) - 1,
                        dimension.width - 1, (dimension.height - insets.bottom + 5) - 2);
                graphics.setColor(getTabColor(selectedTab).darker());
                graphics.drawLine(0, (dimension.height - insets.bottom + 5) - 2,
                        dimension.width - 2,
                        (dimension.height - insets.bottom + 5) - 2);
                break;

            case 2:
                graphics.setColor(getTabColor(selectedTab).brighter());
                graphics.drawLine(insets.left - 5, 0, insets.left - 5,
                        dimension.height - insets.bottom + 5);
                break; // extra line for all tabs

            case 3:
                graphics.setColor(Color.black);
                graphics.drawLine((dimension.width - insets.right + 5) - 1, 1,
                        (dimension.width - insets.right + 5) - 1,
                        dimension.height - insets.bottom + 5);
                graphics.drawLine(
                        (dimension.width - insets.right + 5) - 1,
                        (dimension.height - insets.bottom + 5) - 1,
                        (dimension.width - insets.right + 5) - 3,
                        (dimension.height - insets.bottom + 5) - 1);
                graphics.setColor(getTabColor(selectedTab).darker());
                graphics.drawLine((dimension.width - insets.right + 5) - 2, 1,
                        (dimension.width - insets.right + 5) - 2,
                        (dimension.height - insets.bottom + 5) - 2);
                break;
        }
        // The selected tab is painted again last so it covers the line just drawn and its
        // neighbours, looking raised and joined to the content.
        paintTab(graphics, tabarea, tabNames.indexOf(selectedTab));
        // paint current tab last over strip
        if (image == null || g1 == graphics) {
            return;
        }
        switch (tabPlacement) {
            case 1:
                // The image goes back to the strip's edge of the area: bottom-aligned for
                // placement 1, right-aligned for 3, top-left otherwise.
                g1.drawImage(image, 0, dimension.height - image.getHeight(this), this);
                break;

            case 3:
                g1.drawImage(image, dimension.width - image.getWidth(this), 0, this);
                break;

            default:
                g1.drawImage(image, 0, 0, this);
                break;
        }
        // The image's own graphics, made for this paint, is released once copied.
        graphics.dispose();

    }

    private void paintTab(
            Graphics graphics, TabArea tabarea, int i) {
        boolean flag, flag1;
        String s;
        Color color;
        FontMetrics fontmetrics;
        boolean flag2;
        Image image;
        Rectangle rectangle;
        int j, k, k1;
        Dimension dimension, dimension1;

        // Bad indexes, including the -1 that indexOf gives when nothing is selected, and slots not
        // yet filled by layoutTabs, draw nothing.
        if (graphics == null
                || tabarea == null
                || tabarea.tabBounds == null
                || i < 0
                || i >= tabarea.tabBounds.length
                || tabarea.tabBounds[i] == null) {
            return;
        }
        if (tabNames == null || i >= tabNames.size()) {
            return;
        }
        rectangle = tabarea.tabBounds[i];
        s = (String) tabNames.elementAt(i);
        flag = isTabEnabled(s);
        fontmetrics = graphics.getFontMetrics();

        flag1 = false;
        if (s != null &&
                selectedTab != null &&
                s.equalsIgnoreCase(selectedTab)) {
            flag1 = true;
        }
        flag2 = isTabActive(s);
        // While the whole strip is detached, mainArea's leftover tabs are all drawn as inactive.
        if (tabarea == mainArea && detachedState) {
            flag2 = false;
        } // main area shows no active tabs while the whole panel is detached
        color = getTabColor(s);
        graphics.setColor(color);
        // The fill stops 3 pixels short on the right so the darker and black edge lines drawn
        // below are not covered.
        graphics.fillRect(
                rectangle.x + 1, rectangle.y + 1, rectangle.width - 3,
                rectangle.height - 1); // fill tab background
        image = getTabImage(s);
        int l2 = 0;
        boolean flag3 = isTabHighlighted(s);
        if (image != null && flag3) {
            l2 = image.getWidth(this);
        }

        int textXOffset;
        int imageXOffset;
        int imageYOffset = rectangle.y + 4;
        // Horizontal labels start 6 pixels in, 8 when selected, and move right past any image; the
        // image sits 4 pixels before the text, and the baseline is the tab bottom minus the
        // descent.
        if (tabPlacement == 0 || tabPlacement == 1) {
            textXOffset = rectangle.x + 6 + (flag1 ? 2 : 0); // right
            k1 = rectangle.y + rectangle.height - fontmetrics.getDescent();
            if (flag1 && tabPlacement == 0) {
                k1 -= 2; // bottom
            }
            if (image != null && flag3) {
                textXOffset += image.getWidth(this) + 4;  // right adjust
            }
            imageXOffset = textXOffset - l2 - 4;
        } else {
            // Side labels are centred across the tab width, with the baseline 6 pixels above the
            // bottom and 2 more for the selected tab.
            textXOffset = rectangle.x + (rectangle.width / 2) - (fontmetrics.stringWidth(s) / 2);
            k1 = rectangle.y + rectangle.height - 6 - (flag1 ? 2 : 0);
            imageXOffset = rectangle.x + 4;
            if (flag1) {
                imageYOffset += 2;  // top
                imageXOffset += 2;  // left
            }
        }

        if (flag) { // paint tab label
            Color color1 = getTabTextColor(s);
            // Active tabs use their text color; inactive ones are embossed, with a lighter copy
            // one pixel down and right under a darker copy.
            if (flag2) {
                graphics.setColor(color1);
                graphics.drawString(s, textXOffset, k1);
            } else {
                graphics.setColor(color.brighter());
                graphics.drawString(s, textXOffset + 1, k1 + 1);
                graphics.setColor(color.darker());
                graphics.drawString(s, textXOffset, k1);
            }
        }
        if (flag3 && image != null) {
            graphics.drawImage(image, imageXOffset, imageYOffset, this);
        }

        dimension = tabarea == frameArea ? tabarea.getSize() : getSize();
        boolean flag4 = true;
        if (tabPlacement == 0 || tabPlacement == 1) {
            dimension1 = dimension;
            // When arrows are shown the visible strip ends at the left arrow, so a tab is complete
            // only if its right edge is left of leftButtonBounds.x.
            if (needsOverflow(tabarea)) {
                dimension1 = new Dimension(leftButtonBounds.x, dimension.height);
            }
            // mainArea's tabs while detached are always treated as fully visible.
            if (tabarea != mainArea || !detachedState) {
                flag4 = rectangle.x + rectangle.width < dimension1.width;
                // within visible extent of tabstrip
            }
        }
        if (tabPlacement == 0) {
            graphics.setColor(color.brighter());
            graphics.drawLine(
                    rectangle.x + 2, rectangle.y, rectangle.x + rectangle.width - 4,
                    rectangle.y);  // top
            // A tab scrolled off the left edge gets no left side; instead a jagged edge is drawn
            // at x=0 over background and tab color to mark it as cut off.
            if (rectangle.x >= 0) {
                graphics.drawLine(
                        rectangle.x + 2, rectangle.y, rectangle.x,
                        rectangle.y + 2);  // left corner
                graphics.drawLine(
                        rectangle.x, rectangle.y + 2, rectangle.x,
                        rectangle.y + rectangle.height - 2);  // left
            } else {
                Insets insets1 = getInsets();
                j = rectangle.height;
                // i2 puts the jagged edge's top just above the strip's inner line: with insets.top
                // 24 and a tab 18 high it is 24-5-18+1 = 2.
                int i2 = (insets1.top - 5) - j + 1; // overlap main tabstrip inner border
                graphics.setColor(getBackground());
                graphics.fillRect(0, i2, 3, j - 2);  // erase upper portion
                graphics.fillRect(0, i2 + 1, 5, j - 4);
                graphics.setColor(color);  // fill characteristic color
                graphics.fillRect(2, i2 + 1, 3, j - 4);
                graphics.setColor(color.darker());
                graphics.drawLine(2, i2 + 1, 0, i2 + (int) (j * .25));
                graphics.drawLine(0, i2 + (int) (j * .25), 2, i2 + (int) (j * .5));
                graphics.drawLine(2, i2 + (int) (j * .5), 0, i2 + (int) (j * .75));
                graphics.setColor(color.brighter());
                graphics.drawLine(0, i2 + (int) (j * .75), 0, (i2 + j) + 1);
                graphics.drawLine(4, i2, 1, i2 + (int) (j * .25));
                graphics.drawLine(1, i2 + (int) (j * .25), 3, i2 + (int) (j * .5));
                graphics.drawLine(3, i2 + (int) (j * .5), 1, i2 + (int) (j * .75));
            }
            // A tab that reaches past the visible end gets a jagged edge 5 pixels before the left
            // arrow instead of its normal right side, and the rest of it is covered in background.
            if (flag4) {
                graphics.setColor(color.darker());
                graphics.drawLine(
                        (rectangle.x + rectangle.width) - 2, rectangle.y + 1,
                        (rectangle.x + rectangle.width) - 2,
                        (rectangle.y + rectangle.height) - 1);
                graphics.setColor(Color.black);
                graphics.drawLine(
                        (rectangle.x + rectangle.width) - 1, rectangle.y + 2,
                        (rectangle.x + rectangle.width) - 1,
                        (rectangle.y + rectangle.height) - 1);
            } else {
                Insets insets1 = getInsets();
                j = rectangle.height;
                k = rectangle.width;
                final int l = leftButtonBounds.x - 5; // overlap buttons and rear scroll area
                final int i1 = (insets1.top - 5) - j + 1;  // overlap main tabstrip inner border
                graphics.setColor(getBackground());
                graphics.fillRect(l, i1, k, j - 2);
                graphics.setColor(color.darker());
                graphics.drawLine(l, i1, l + 1, i1 + (int) (j * .25));
                graphics.drawLine(l + 1, i1 + (int) (j * .25), l, i1 + (int) (j * .5));
                graphics.drawLine(l, i1 + (int) (j * .5), l + 1, i1 + (int) (j * .75));
                graphics.drawLine(l + 1, i1 + (int) (j * .75), l, (i1 + j) - 3);
                graphics.setColor(Color.black);
                graphics.drawLine(l + 1, i1 + 1, l + 2, i1 + (int) (j * .25));
                graphics.drawLine(l + 2, i1 + (int) (j * .25), l + 1, i1 + (int) (j * .5));
                graphics.drawLine(l + 1, i1 + (int) (j * .5), l + 2, i1 + (int) (j * .75));
                graphics.drawLine(l + 2, i1 + (int) (j * .75), l + 1, (i1 + j) - 3);
            }
        } else if (tabPlacement == 1) {
            graphics.setColor(Color.black);
            graphics.drawLine(
                    rectangle.x + 2, (rectangle.y + rectangle.height) - 1,
                    (rectangle.x + rectangle.width) - 2,
                    (rectangle.y + rectangle.height) - 1);
            graphics.setColor(color.darker());
            graphics.drawLine(
                    rectangle.x + 1, (rectangle.y + rectangle.height) - 2,
                    (rectangle.x + rectangle.width) - 2,
                    (rectangle.y + rectangle.height) - 2);
            // Bottom tabs get the same cut-off marks, made from thirds of the tab height at x=0.
            if (rectangle.x >= 0) {
                graphics.setColor(color.brighter());
                graphics.drawLine(
                        rectangle.x, rectangle.y, rectangle.x,
                        (rectangle.y + rectangle.height) - 3);  // left
            } else {
                j = rectangle.y - 1;
                k = rectangle.height;
                k1 = k / 3;
                graphics.setColor(getBackground());
                graphics.fillRect(0, j + 2, 2, k + 2);  // erase rear area
                graphics.fillRect(0, (j + k) + 2, 3, 2);
                graphics.setColor(color);  // fill characteristic color
                graphics.fillRect(2, j + 2, 3, k - 2);
                graphics.setColor(color.darker());
                graphics.drawLine(0, j, 2, j + k1);
                graphics.drawLine(2, j + k1, 0, j + 2 * k1);
                graphics.drawLine(0, j + 2 * k1, 3, (j + k) + 2);
                graphics.setColor(color.brighter());
                graphics.drawLine(1, j, 3, j + k1);
                graphics.drawLine(3, j + k1, 1, j + 2 * k1);
                graphics.drawLine(1, j + 2 * k1, 4, (j + k) + 1);
            }
            if (flag4) {
                graphics.setColor(color.darker());
                graphics.drawLine(
                        (rectangle.x + rectangle.width) - 2, rectangle.y + 2,
                        (rectangle.x + rectangle.width) - 2,
                        (rectangle.y + rectangle.height) - 3);
                graphics.setColor(Color.black);
                graphics.drawLine(
                        (rectangle.x + rectangle.width) - 1, rectangle.y + 2,
                        (rectangle.x + rectangle.width) - 1,
                        (rectangle.y + rectangle.height) - 2);
            } else {
                j = rectangle.y - 1;
                k = rectangle.height;
                graphics.setColor(getBackground());
                graphics.fillRect(
                        leftButtonBounds.x - 5, j + 4, (dimension.width - leftButtonBounds.x) + 5,
                        k + 2);  // erase rear area
                int j2 = leftButtonBounds.x - 4;
                graphics.setColor(color.darker());
                graphics.drawLine(j2, j, j2 - 1, j + (int) (k * .3));
                graphics.drawLine(j2 - 1, j + (int) (k * .3), j2, j + (int) (k * .6));
                graphics.drawLine(j2, j + (int) (k * .6), j2 - 1, (j + k) + 1);
                graphics.setColor(Color.black);
                graphics.drawLine(j2 + 1, j, j2, j + (int) (k * .3));
                graphics.drawLine(j2, j + (int) (k * .3), j2 + 1, j + (int) (k * .6));
                graphics.drawLine(j2 + 1, j + (int) (k * .6), j2 - 1, (j + k) + 1);
                // When the cut-off tab is the selected one, two lines from the jagged edge to the
                // area's right side carry its border on past the cut.
                if (flag1) {
                    graphics.setColor(color.darker());
                    graphics.drawLine(j2, j + 2, dimension.width - 1, j + 2);
                    graphics.setColor(Color.black);
                    graphics.drawLine(j2, j + 3, dimension.width - 1, j + 3);
                }
            }
        } else if (tabPlacement == 2) {
            graphics.setColor(color.brighter());
            graphics.drawLine(
                    rectangle.x + 2, rectangle.y, rectangle.x + rectangle.width - 1,
                    rectangle.y);  // top
            graphics.drawLine(
                    rectangle.x + 2, rectangle.y, rectangle.x, rectangle.y + 2);  // left corner
            graphics.drawLine(
                    rectangle.x, rectangle.y + 2, rectangle.x,
                    (rectangle.y + rectangle.height) - 3);
            graphics.setColor(color.darker());
            graphics.drawLine(
                    rectangle.x + 1, (rectangle.y + rectangle.height) - 2,
                    (rectangle.x + rectangle.width) - 1,
                    (rectangle.y + rectangle.height) - 2);  // bottom
            graphics.setColor(Color.black);
            graphics.drawLine(
                    rectangle.x + 2, (rectangle.y + rectangle.height) - 1,
                    (rectangle.x + rectangle.width) - 1,
                    (rectangle.y + rectangle.height) - 1);
        } else if (tabPlacement == 3) {
            graphics.setColor(color.brighter());
            graphics.drawLine(
                    rectangle.x, rectangle.y, rectangle.x + rectangle.width - 3,
                    rectangle.y);  // top
            graphics.setColor(color.darker());
            graphics.drawLine(
                    rectangle.x + 2, (rectangle.y + rectangle.height) - 2,
                    (rectangle.x + rectangle.width) - 3,
                    (rectangle.y + rectangle.height) - 2);  // bottom
            graphics.drawLine(
                    (rectangle.x + rectangle.width) - 2, (rectangle.y + rectangle.height) - 3,
                    (rectangle.x + rectangle.width) - 2, rectangle.y + 1);  // back
            graphics.setColor(Color.black);
            graphics.drawLine(
                    rectangle.x + 2, (rectangle.y + rectangle.height) - 1,
                    (rectangle.x + rectangle.width) - 3,
                    (rectangle.y + rectangle.height) - 1);
            graphics.drawLine(
                    (rectangle.x + rectangle.width) - 1, (rectangle.y + rectangle.height) - 3,
                    (rectangle.x + rectangle.width) - 1, rectangle.y + 2);
            graphics.drawLine(
                    (rectangle.x + rectangle.width) - 2, (rectangle.y + rectangle.height) - 2,
                    (rectangle.x + rectangle.width) - 2, (rectangle.y + rectangle.height) - 2);
        }

        try {
            // The close button is drawn over the selected tab only while closeIconShown is set,
            // the tab is fully visible, and this is the area that holds the tabs now; a null name
            // lands in the catch.
            if (closeIconShown && s.equalsIgnoreCase(selectedTab) && flag4
                    && (!isDetachedState() || tabarea == frameArea)) {
                graphics.setColor(color);
                drawButton(
                        graphics, tabarea, closeButtonBounds, color, closePressed, true);
            }
        } catch (NullPointerException nullpointerexception) {
        }
    }

    private void paintCaption(Graphics g, TabArea tabarea) {
        if (g == null || tabarea == null) {
            return;
        }
        Dimension dimension = tabarea.getSize();
        int i = 0;
        int k = tabNames.size();
        // For horizontal strips the clip starts after the last tab's right edge so the caption can
        // never paint over a tab.
        if (tabarea.tabBounds != null && k < tabarea.tabBounds.length && k > 0 && tabarea.tabBounds[k - 1] != null) {
            if (tabPlacement == 0 || tabPlacement == 1) {
                g.setClip(
                        tabarea.tabBounds[k - 1].x + tabarea.tabBounds[k - 1].width, i,
                        dimension.width, dimension.height);
            }
        }
        if (captionText != null && captionText.trim().length() > 0) {
            Insets insets = getInsets();
            FontMetrics fontmetrics = getFontMetrics(getCaptionFont());
            int k1 = 0;
            int l1 = 0;
            switch (tabPlacement) {
                case 0:
                    // The caption is right-aligned to the area on top and bottom strips, and to
                    // the strip's inner edge, near the bottom, on the left strip.
                    k1 = dimension.width - fontmetrics.stringWidth(captionText);
                    l1 = (insets.top - 5) - fontmetrics.getDescent();
                    break;

                case 1:
                    k1 = dimension.width - fontmetrics.stringWidth(captionText);
                    l1 = (dimension.height - insets.bottom + 5) +
                            fontmetrics.getHeight() -
                            fontmetrics.getDescent();
                    break;

                case 2:
                    k1 = (insets.left - 5) - fontmetrics.stringWidth(captionText) - 1;
                    l1 = dimension.height - fontmetrics.getDescent();
                    break;

                case 3:
                    k1 = (dimension.width - insets.right + 5) + 3;
                    l1 = dimension.height - fontmetrics.getDescent();
                    break;
            }
            // The caption moves left to clear the dropdown button (8 + 5 pixels) and, while
            // scrolled, both arrows plus 3 pixels.
            if (!detachedState && isCloseButtons() &&
                    (tabPlacement == 0 || tabPlacement == 1)) {
                k1 -= dropdownBounds.width + 5;
            }
            if (tabarea.offset != 0) {
                k1 -= leftButtonBounds.width + rightButtonBounds.width + 3;
            }
            g.setFont(getCaptionFont());
            g.setColor(getForeground());
            g.drawString(captionText, k1, l1);
        }
        // The clip goes back to the whole area so the buttons painted next are not cut off.
        g.setClip(i, i, dimension.width, dimension.height);
    }

    private void paintOverflowButton(Graphics g, TabArea tabarea) {
        // The dropdown exists only while close buttons are on and the strip is attached.
        if (g == null || tabarea == null || detachedState || !closeButtons) {
            return;
        }
        Dimension dimension = tabarea.getSize();
        Insets insets = getInsets();
        switch (tabPlacement) {
            case 0:
                // On a top strip the button is 9 pixels from the right edge at a fixed y of 7; on
                // a bottom strip it is 3 pixels below the strip's inner edge.
                dropdownBounds.x = dimension.width - 8 - 1;
                dropdownBounds.y = 4 + 3;
                break;

            case 1:
                dropdownBounds.x = dimension.width - 8 - 1;
                dropdownBounds.y = (dimension.height - insets.bottom + 5) + 3;
                break;

            case 2:
                dropdownBounds.x = 3;
                dropdownBounds.y = (dimension.height - insets.bottom) - 5;
                break;

            case 3:
                dropdownBounds.x = dimension.width - 8;
                dropdownBounds.y = (dimension.height - insets.bottom) - 5;
                break;
        }

        // The position is stored in the shared dropdownBounds rectangle, so the static accessor
        // exposes the spot last painted.
        drawButton(g, tabarea, dropdownBounds, getBackground(), dropdownPressed, false);
    }

    private void drawButton(Graphics g, TabArea tabarea,
                            Rectangle rectangle, Color color, boolean pressed, boolean single) {
        // Draws one 5 by 5 box with a black frame and a line under its top edge, darker while
        // pressed; unless single is asked for, a second box is drawn 2 pixels left and 3 down over
        // it.
        if (g == null || tabarea == null || rectangle == null) {
            return;
        }
        Color color1;
        if (pressed) {
            color1 = color != null ? color.darker() : getBackground().darker();
        } else {
            color1 = color != null ? color : getBackground();
        }
        g.setColor(color1);
        int i = rectangle.x + 2;
        int j = rectangle.y;
        g.fillRect(i, j, 5, 5);
        g.setColor(Color.black);
        g.drawRect(i, j, 5, 5);
        g.drawLine(i, j + 1, i + 5, j + 1);

        if (!single) {
            i -= 2;
            j += 3;
            g.setColor(color1);
            g.fillRect(i, j, 5, 5);
            g.setColor(Color.black);
            g.drawRect(i, j, 5, 5);
            g.drawLine(i, j + 1, i + 5, j + 1);
        }
    }

    private void computeButtonBounds(TabArea tabarea) {
        if (tabarea == null) {
            return;
        }
        Dimension dimension = tabarea.getSize();
        int i = 0, j = 0;
        Insets insets = getInsets();

        // The arrows sit at the strip's right end: on a 400 pixel wide top strip the left arrow is
        // at 400-20-2 = 378 and the right one at 389, with y 20 pixels above the strip's inner
        // edge.
        switch (tabPlacement) {
            case 0:
                i = dimension.width - 2 * 10 - 2;
                j = (insets.top - 5 - 14) - 1;
                break;

            case 1:
                i = dimension.width - 2 * 10 - 2;
                j = dimension.height - insets.bottom + 5;
                break;
        }

        // With the dropdown shown both arrows move left by 8 + 5, to 365 and 376 in the example
        // above.
        if (closeButtons && !detachedState) {
            i -= dropdownBounds.width + 5;
        }
        // mainArea returns before writing while detached, so it cannot overwrite the positions
        // frameArea just stored in the shared rectangles.
        if (tabarea == mainArea && detachedState) {
            return;
        }
        leftButtonBounds.x = i;
        leftButtonBounds.y = j;
        rightButtonBounds.x = i + 10 + 1;
        rightButtonBounds.y = j;
    }

    private void paintButtons(Graphics g, TabArea tabarea) {
        if (g == null || tabarea == null) {
            return;
        }
        if (tabarea == mainArea && detachedState) {
            return;
        }
        // Arrows appear only when the tabs are longer than the strip or already scrolled.
        if (needsOverflow(tabarea)) {
            paintLeftArrow(g, leftButtonBounds);
            paintRightArrow(g, rightButtonBounds);
        }
    }

    private void paintLeftArrow(Graphics g, Rectangle rectangle) {
        if (g == null || rectangle == null) {
            return;
        }
        // paint button background in button position
        g.setColor(getTabBackground());
        g.fillRect(rectangle.x, rectangle.y, rectangle.width, rectangle.height);
        g.draw3DRect(
                rectangle.x, rectangle.y, rectangle.width, rectangle.height, !leftPressed);
        // paint arrow in button center
        g.setColor(Color.black);
        Point point = new Point(
                rectangle.x + rectangle.width / 2, rectangle.y + rectangle.height / 2);
        point.x += leftPressed ? 1 : 0;
        point.y += leftPressed ? 1 : 0;
        g.drawLine(point.x + 1, point.y - 3, point.x + 1, point.y + 3);
        g.drawLine(point.x, point.y - 2, point.x, point.y + 2);
        g.drawLine(point.x - 1, point.y - 1, point.x - 1, point.y + 1);
        g.drawLine(point.x - 2, point.y - 0, point.x - 2, point.y + 0);
    }

    /**
     * Mirror of paintLeftArrow, with the triangle's long side on the left so it points right,
     * using rightPressed.
     */
    private void paintRightArrow(Graphics g, Rectangle rectangle) {
        if (g == null || rectangle == null) {
            return;
        }
        // paint button background in button position
        g.setColor(getTabBackground());
        g.fillRect(rectangle.x, rectangle.y, rectangle.width, rectangle.height);
        g.draw3DRect(
                rectangle.x, rectangle.y, rectangle.width, rectangle.height, !rightPressed);
        // paint arrow in button center
        g.setColor(Color.black);
        Point point = new Point(
                rectangle.x + rectangle.width / 2, rectangle.y + rectangle.height / 2);
        point.x += rightPressed ? 1 : 0;
        point.y += rightPressed ? 1 : 0;
        g.drawLine(point.x - 1, point.y - 3, point.x - 1, point.y + 3);
        g.drawLine(point.x, point.y - 2, point.x, point.y + 2);
        g.drawLine(point.x + 1, point.y - 1, point.x + 1, point.y + 1);
        g.drawLine(point.x + 2, point.y - 0, point.x + 2, point.y + 0);
    }

    private Image getOffscreenImage(Dimension dimension) {
        int i, j;
        // Turning buffering off also drops the image on every paint, so paintTabStrip draws
        // straight to the screen.
        if (!offscreenEnabled) {
            offscreenImage = null;
            return offscreenImage;
        }

        // The image is as thick as the strip, its inset minus the 5 pixel margin plus 1 or 2, and
        // as long as the area: a top strip with insets.top 24 on a 400 pixel area gives 400 by 20.
        switch (tabPlacement) {
            case 1:
                i = dimension.width;
                j = getInsets().bottom - 5 + 2;
                break;

            case 2:
                i = getInsets().left - 5 + 1;
                j = dimension.height;
                break;

            case 3:
                i = getInsets().right - 5 + 2;
                j = dimension.height;
                break;

            default:
                i = dimension.width;
                j = getInsets().top - 5 + 1;
                break;
        }

        // Both sizes are at least 1, since createImage cannot make an empty image.
        i = Math.max(1, i);
        j = Math.max(1, j);

        if (offscreenImage == null) { // need first image
            // createImage gives null while the panel has no peer, and paintTabStrip then draws
            // straight to the screen.
            offscreenImage = createImage(i, j);
        } else if (tabPlacement == 0 || tabPlacement == 1) {
            // A horizontal image is kept while its thickness still matches and it is long enough;
            // growing the 400 wide area to 405 makes a new 415 by 20 image, so small resizes do
            // not reallocate.
            if (offscreenImage.getHeight(this) != j || offscreenImage.getWidth(this) < i) {
                offscreenImage.flush();
                offscreenImage = createImage(i + 10, j); // pad width for top and bottom strips
            }
        } else {
            if (offscreenImage.getWidth(this) != i || offscreenImage.getHeight(this) < j) {
                offscreenImage.flush();
                offscreenImage = createImage(i, j + 10); // pad height for side strips
            }
        }

        return offscreenImage;
    }

    private boolean needsOverflow(TabArea tabarea) {
        boolean flag = false;
        // Side strips never scroll, and mainArea's strip does not while the whole strip is
        // detached.
        if (tabPlacement == 2 || tabPlacement == 3) {
            return flag;
        }
        if (tabarea == mainArea && detachedState) {
            return flag;
        }
        final int j = tabNames.size();
        try {
            // With no tabs j - 1 is -1, the array access throws and the catch returns false.
            Rectangle rectangle = tabarea.tabBounds[j - 1];
            int i = rectangle.x + rectangle.width;
            // The selected tab overhangs its slot by 2 pixels, which is counted so it is not
            // clipped at the end.
            if (isSelected((String) tabNames.elementAt(j - 1))) {
                i += 2;
            }

            int k = tabarea.getSize().width;
            if (closeButtons && !detachedState) {
                k -= dropdownBounds.width + 5;
            }

            // Overflow also holds while the area is scrolled, so the arrows stay up to scroll
            // back: a last tab ending at 410 in a 400 pixel area shows them.
            flag = i > k || tabarea.offset > 0;
        } catch (Exception exception) {
            flag = false;
        }
        return flag;
    }

    private String getTabAt(TabArea tabarea, int i, int j) {
        if (tabarea == null || tabarea.tabBounds == null) {
            return null;
        }
        String s = null;
        // The scan stops at the first empty slot, and the first rectangle that holds the point
        // wins, so where a selected tab overlaps a neighbour the lower index is returned.
        for (int k = 0; k < tabarea.tabBounds.length && tabarea.tabBounds[k] != null; k++) {
            if (tabarea.tabBounds[k].contains(i, j)) {
                s = (String) tabNames.elementAt(k);
                break;
            }
        }

        return s;
    }

    private String findActiveTab() {
        int i = tabNames.size();
        String s1;
        // The first active tab in insertion order is chosen; if none is active the first tab is
        // returned anyway, even though selectTab will reject it.
        for (int j = 0; j < i; j++) {
            s1 = (String) tabNames.elementAt(j);
            if (isTabActive(s1)) {
                return s1;
            }
        }

        if (tabNames.size() > 0) {
            return ((String) tabNames.elementAt(0));
        } else {
            // An empty panel clears the selection as a side effect.
            selectedTab = null;
            return null;
        }
    }

    private void fireTabEvent(TabPainter tabevent) {
        if (tabevent == null || listeners == null) {
            return;
        }
        // Listeners run one after another on the calling thread while its lock is held; an
        // exception from one stops the rest.
        for (Enumeration enumeration = listeners.elements();
             enumeration.hasMoreElements(); ((TabListener) enumeration.nextElement())
                .tabChanged(tabevent)) {
            ;
        }
    }

    /**
     * These static methods give other classes in the package access to private state; the setters
     * return the value they stored.
     */
    static final TabArea getMainArea(TabPanel tabpanel) {
        return tabpanel.mainArea;
    }

    static final boolean isDetachedState(TabPanel tabpanel) {
        return tabpanel.detachedState;
    }

    /**
     * Lets callers check overflow for a given area; it reads the tab rectangles from the last
     * layoutTabs pass.
     */
    static final boolean needsOverflowFor(TabPanel tabpanel, TabArea tabarea) {
        return tabpanel.needsOverflow(tabarea);
    }

    static final Rectangle getLeftButtonBounds(TabPanel tabpanel) {
        return tabpanel.leftButtonBounds;
    }

    static final boolean setLeftPressed(TabPanel tabpanel, boolean flag) {
        return tabpanel.leftPressed = flag;
    }

    static final Rectangle getRightButtonBounds(TabPanel tabpanel) {
        return tabpanel.rightButtonBounds;
    }

    static final boolean setRightPressed(TabPanel tabpanel, boolean flag) {
        return tabpanel.rightPressed = flag;
    }

    static final boolean isCloseButtons(TabPanel tabpanel) {
        return tabpanel.closeButtons;
    }

    static final Rectangle getDropdownBounds(TabPanel tabpanel) {
        return tabpanel.dropdownBounds;
    }

    static final boolean setDropdownPressed(TabPanel tabpanel, boolean flag) {
        return tabpanel.dropdownPressed = flag;
    }

    static final Rectangle getCloseIconBounds(TabPanel tabpanel) {
        return tabpanel.closeIconBounds;
    }

    static final boolean setClosePressed(TabPanel tabpanel, boolean flag) {
        return tabpanel.closePressed = flag;
    }

    static final String getTabAt(
            TabPanel tabpanel, TabArea tabarea, int i, int j) {
        return tabpanel.getTabAt(tabarea, i, j);
    }

    static final String getSelectedTab(TabPanel tabpanel) {
        return tabpanel.selectedTab;
    }

    static final boolean isDetachable(TabPanel tabpanel) {
        return tabpanel.detachable;
    }

    /**
     * Returns the live table itself, so changes made through it alter which components doLayout
     * sizes.
     */
    static final Hashtable getTabComponents(TabPanel tabpanel) {
        return tabpanel.tabComponents;
    }

    static final boolean isCloseIconShown(TabPanel tabpanel) {
        return tabpanel.closeIconShown;
    }

    static final boolean setCloseIconShown(TabPanel tabpanel, boolean flag) {
        return tabpanel.closeIconShown = flag;
    }

    static final Frame getDetachedFrame(TabPanel tabpanel) {
        return tabpanel.detachedFrame;
    }

    static final TabArea getFrameArea(TabPanel tabpanel) {
        return tabpanel.frameArea;
    }

    static final boolean isOverflowHovered(TabPanel tabpanel) {
        return tabpanel.overflowHovered;
    }

    static final boolean setOverflowHovered(TabPanel tabpanel, boolean flag) {
        return tabpanel.overflowHovered = flag;
    }

}
