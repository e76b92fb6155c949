/*
 * Shows a modal AWT dialog with an optional icon, a message painted straight onto the window, and
 * one button that closes it. The constructor builds the button row, stores icon and message, then
 * packs and centres, so getPreferredSize must already see both. getPreferredSize and paint size
 * and draw the message through measureText and drawText. Both split the text with splitText on the
 * same delimiter and use the same line spacing, so the height reserved matches the height drawn.
 * Closing goes through close(), reached from the button's action or from a window-closing event
 * that enableEvents routes into processEvent.
 */
package com.bridalix.probe.client;

import java.awt.AWTEvent;
import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Insets;
import java.awt.Panel;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;

import strings.StringTable;

public class MessageDialog extends Dialog implements ActionListener {

    // ----- Instance variables ---------------------------------------------
    
    private String message;
    /**
     * Public so callers can reach the button; actionPerformed closes the dialog only for events
     * whose source is this exact button.
     */
    public Button okButton;
    private Image icon;
    private Frame owner;
    /**
     * Its preferred size is the starting point of getPreferredSize, so the dialog is never
     * narrower than the button row plus the insets.
     */
    private Panel buttonPanel;
    /**
     * One Frame shared as parent by every dialog made through the zero- and one-argument
     * constructors; when it is not visible, center() centres on the screen instead.
     */
    protected static Frame defaultOwner = new Frame();

    // ----- Constructors ---------------------------------------------------
    
    public MessageDialog() { this(null); }

    /**
     * A null message is allowed: measureText returns an empty size for it and paint skips the
     * text, leaving a dialog with only the button.
     */
    public MessageDialog(String message) {
        this(message, null, defaultOwner);
    }

    public MessageDialog(String message, Image icon, Frame owner) {
        // The true argument makes the dialog modal, so showing it blocks input to its owner until
        // it is hidden.
        super(owner, true);
        this.owner = owner;
        setResizable(false);
        setLayout(new BorderLayout(0, 0));
        setFont(new Font(StringTable.get(3144), Font.PLAIN, 12));
        okButton = new Button(StringTable.get(6466));
        buttonPanel = new Panel();
        buttonPanel.setLayout(new FlowLayout());
        buttonPanel.add(okButton);
        add(StringTable.get(6469), buttonPanel);
        this.icon = icon;
        this.message = message;
        okButton.addActionListener(this);
        // No WindowListener is registered, so window events must be enabled here or WINDOW_CLOSING
        // and WINDOW_OPENED would never reach processEvent.
        enableEvents(AWTEvent.WINDOW_EVENT_MASK);
        // pack() takes its size from getPreferredSize, which reads message and icon, so those are
        // assigned first; center() runs after pack so it halves a real size instead of zero.
        pack();
        center();
    }

    // ----- Positioning ----------------------------------------------------

    public final void center(Component c) {
        // Places the dialog's centre on c's centre, e.g. c at (100,100) sized 400x300 and a
        // 200x100 dialog gives (100+200-100, 100+150-50) = (200,200).
        if(c != null) {
            Point p = c.getLocationOnScreen();
            p.x += c.getSize().width / 2 - getSize().width / 2;
            p.y += c.getSize().height / 2 - getSize().height / 2;
            setLocation(p);
        }
    }

    public final void center() {
        // getLocationOnScreen needs a component that is on screen, so a null or hidden owner falls
        // back to centring on the whole screen.
        if(owner != null && owner.isVisible()) {
            center(owner);
        } else {
            Dimension screenDim = Toolkit.getDefaultToolkit().getScreenSize();
            setLocation(screenDim.width / 2 - getSize().width / 2,
                screenDim.height / 2 - getSize().height / 2);
        }
    }

    // ----- Closing --------------------------------------------------------

    protected final void close() { setVisible(false); dispose(); }
    
    // ----- Sizing ---------------------------------------------------------

    public final Dimension getPreferredSize() {
        // A new Dimension, so the additions below never alter the object the panel returned.
        Dimension dim = new Dimension(buttonPanel.getPreferredSize());
        Insets i = getInsets();

        dim.width += i.left + i.right;
        dim.height += i.top + i.bottom;

        FontMetrics fm = getFontMetrics(getFont());
        Dimension d = measureText(message, fm);
        int msgWidth = d.width;
        int msgHeight = d.height;
        try {
            // An icon widens the message row by its width and makes the row at least icon height
            // plus 7, e.g. a 32x32 icon beside two 15-pixel text lines gives a row height of
            // max(30, 39) = 39.
            if(icon != null && icon.getWidth(this) > 0) {
                msgWidth += icon.getWidth(this);
                msgHeight = java.lang.Math.max(msgHeight, icon.getHeight(this) + 7);
            }
        } catch(NullPointerException npe) {}

        // Width is the larger of button row plus insets and message row plus insets plus a
        // 20-pixel margin; height stacks the message row on top of the button row.
        dim.width = java.lang.Math.max(dim.width, msgWidth + i.left + i.right + 20);
        dim.height += msgHeight;

        return dim;
    }

    // ----- Painting -------------------------------------------------------

    public final void paint(Graphics g) {
        Insets i = getInsets();
        Dimension dim = getSize();
        int lineY = 0;

        if(icon != null && icon.getWidth(this) > 0) {
            g.drawImage(icon, i.left + 6, i.top + 6, this);
        }
        if(message != null) {
            g.setFont(getFont());
            int msgStartX = i.left + 10;
            int msgIndentX = 20;
            FontMetrics fm = g.getFontMetrics();
            if(icon != null && icon.getHeight(this) > 0) {
                msgStartX = i.left + icon.getWidth(this) + 14;
                lineY = i.top + 6 + icon.getHeight(this) / 2 + fm.getHeight() / 2;
            } else {
                lineY = i.top + fm.getHeight() + 6;
            }
            // drawText sets no colour itself, so the foreground must be set on g before the call.
            // Its box starts one font height above lineY, where it puts the first baseline.
            g.setColor(getForeground());
            drawText(g, new Rectangle(msgStartX, lineY - fm.getHeight(), dim.width - msgStartX - i.right, dim.height - lineY + fm.getHeight() - i.bottom), message);
        }
    }

    private void drawText(Graphics g, Rectangle bounds, String text) {
        // Any null argument draws nothing.
        if(g == null || text == null || bounds == null) { return; }

        FontMetrics fm = g.getFontMetrics();
        String[] lines = splitText(text, StringTable.get(1)); // an array of all lines in text.

        // First baseline is one full font height below the top, and each further line sits
        // maxAscent+1 lower, the same spacing measureText uses for the height.
        int y = bounds.y + fm.getHeight(); // location of each line to be drawn
        int startX = bounds.x; // location of each line to be drawn
        for(int i = 0; i < lines.length; i++) {
            // Draw this line
            startX = bounds.x + 3;
            g.drawString(lines[i], startX, y);
            y += (fm.getMaxAscent() + 1);
        }
    }

    private Dimension measureText(String text, FontMetrics fm) {
        Dimension dim = new Dimension();
        if(text == null || fm == null) { return dim; }
        
        String[] lines = splitText(text, StringTable.get(1)); // an array of all lines in text.
        if(lines == null) { return dim; }
        
        // Each line reserves maxAscent+1, and the descent part of the last line is added once,
        // e.g. 3 lines with maxAscent 12 and height 15 give 13*3 + (15-12-1) = 41.
        dim.height += (fm.getMaxAscent() + 1) * lines.length;
        if(lines.length >= 1) {
            dim.height += fm.getHeight() - fm.getMaxAscent() - 1;
        }

        for(int i = 0; i < lines.length; i++) {
            // Empty lines add height but never widen the result; the width is that of the widest
            // line.
            if(lines[i] != null && lines[i].length() > 0) {
                dim.width = java.lang.Math.max(dim.width, fm.stringWidth(lines[i]));
            }
        }
        return dim;
    }

    private static String[] splitText(String text, String delimiter) {
        // A null delimiter falls back to StringTable.get(590).
        if(delimiter == null) { delimiter = StringTable.get(590); }
        String[] lines = null;
        // Null text yields an empty array; text without the delimiter yields one untrimmed element
        // holding the whole text.
        if(text == null || text.indexOf(delimiter) != -1) {
            // The text contains the delimiter or is null.
            if(text == null) { // see if text is null
                lines = new String[0]; // there is no text
            } else {
                // Count the parts separated by the delimiter
                int ndx = 0;  // initialize text search position
                // Counts parts as one plus one per delimiter, e.g. with a one-character delimiter
                // D, "abDcd" finds D at 2, moves to 3, finds none and ends with nls = 2.
                int nls = 1;  // initialize part count
                while(ndx >= 0) { // there are more delimiters
                    ndx = text.indexOf(delimiter, ndx); // is there a delimiter ahead of here?
                    if(ndx != -1 && ndx != text.length() - 1) { // maybe 
                        ++ndx;  // bump to next location
                        ++nls;  // bump part count
                    } else if(ndx == text.length() - 1){
                        ndx = -1;  // end adding to part count
                        ++nls;     // bump part count for a trailing delimiter
                    }
                }

                // Create an element for each part.
                lines = new String[nls];

                // Split text at the delimiters
                int beg = 0;   // begin search at index 0
                for(int i = 0; i < nls; ++i) {
                    // A delimiter at the current position yields an empty element, so "Dab" gives
                    // "" then "ab".
                    if(beg < text.length() && text.charAt(beg) == delimiter.charAt(0)) {
                        lines[i] = ""; // empty element
                        ++beg;
                    } else {
                        // Searching from beg+1 skips the current character, and a missing
                        // delimiter takes the rest of the text, e.g. "abDcd" gives "ab" (n = 2)
                        // then "cd".
                        int n = text.indexOf(delimiter, beg + 1);
                        if(n > 0) {
                            lines[i] = text.substring(beg, n); // pick up string up to the delimiter
                        } else {
                            lines[i] = text.substring(beg); // pick up remaining string
                        }
                        // Trim the element unless it starts or ends with StringTable.get(1).
                        if(lines[i] != null && !lines[i].startsWith(StringTable.get(1)) && !lines[i].endsWith(StringTable.get(1))) {
                            // Whitespace is trimmed only from elements that neither start nor end
                            // with StringTable.get(1).
                            lines[i] = lines[i].trim();
                        }
                        // Moves past the delimiter; after the last element n is -1, so beg becomes
                        // 0, but the loop has already reached nls.
                        beg = n + 1;
                    }
                }
            }
        } else {
            // The delimiter is not in the text.
            lines = new String[1];
            lines[0] = text;
        }
        return lines;
    }

    // ------- Event handling -----------------------------------------------

    protected final void processEvent(AWTEvent e) {
        // WINDOW_CLOSING and WINDOW_OPENED are handled here and not passed to super, so registered
        // WindowListeners do not receive them; every other event goes to the default processing.
        switch(e.getID()) {
            case WindowEvent.WINDOW_CLOSING:
                close();
                break;
            case WindowEvent.WINDOW_OPENED:
                // Packs again when the window opens, gives the button keyboard focus, then
                // repaints the button panel; getGraphics can return null when the panel is not
                // displayable, hence the check.
                pack();
                okButton.requestFocus();
                Graphics g = buttonPanel.getGraphics();
                if(g != null) { buttonPanel.update(g); }
                break;
            default:
                super.processEvent(e);
                break;
        }
    }

    public final void actionPerformed(ActionEvent e) {
        // Action events from any other source are ignored.
        if(e.getSource() == okButton) {
            close();
        }
    }
}
