import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * Simple text utility methods.
 * 
 */
public final class TextUtil {

    /**
     * Draw an outlined string on a Graphics object.
     * 
     * @param g the Graphics object to use
     * @param s the String to draw
     * @param x x coordinate of the text, relative to the anchor argument
     * @param y y coordinate of the text, relative to the anchor argument
     * @param anchor the anchor for alignment of the text
     * @param colorFG the foreground text color
     * @param colorBG the outline color, or the same color if no outline is desired
     * @param font the text Font
     */
    public static void drawOutlinedString(
        Graphics g,
        String s,
        final int x,
        final int y,
        final int anchor,
        final int colorFG,
        final int colorBG,
        final Font font)
    {        
        // Use the font for this call
        g.setFont(font);
        
        // Draw outline
        if (colorBG != colorFG)
        {
            // Four copies offset one pixel diagonally form the outline; passing equal colors skips
            // them.
            g.setColor(colorBG);
            g.drawString(s, x - 1, y - 1, anchor);
            g.drawString(s, x - 1, y + 1, anchor);
            g.drawString(s, x + 1, y - 1, anchor);
            g.drawString(s, x + 1, y + 1, anchor);
        }

        // Draw text
        g.setColor(colorFG);
        // Foreground is drawn last so it sits on top of the outline.
        g.drawString(s, x, y, anchor);
    }
    
    /**
     * Fast absolute value method.
     * 
     * @param n number
     * @return absolute value
     */
    public static int abs(int n)
    {
        // Callers pass random.nextInt() % 10, which lies in -9..9, so the result lies in 0..9.
        return n > 0 ? n : -n;
    }
    
    /**
     * This is a very simple text wrapping algorithm.
     * 
     * @param lines
     * @param maxWidth
     * @param font
     * @param breakBefore
     * @param breakAfter
     * @param hardSpace
     * @return wrapped lines
     */
    public static String[] wrapLines(
        String[] lines,
        final int maxWidth,
        final Font font,
        final String breakBefore,
        final String breakAfter,
        final String hardSpace)
    {
        // Use a vector to handle dynamic arrays
        Vector v = new Vector(lines.length);
        
        // Each input line yields one or more output lines, and empty input lines are kept as empty
        // lines. A null entry throws on length().
        for (int i = 0, n = lines.length; i < n; i++)
        {
            String line = lines[i];
            
            // Preserve empty lines to honor the desired text layout
            if (line.length() == 0)
            {
                v.addElement(line);
                continue;
            }
            
            // Try adding as many words as possible to each line
            for (int start = 0, end; start < line.length(); start = end)
            {
                // Grows [start, end) one word at a time. The first word is always taken (end !=
                // start), so a single word wider than maxWidth becomes an overlong line instead of
                // looping forever.
                for (end = start; end < line.length(); )
                {
                    // Try adding one more word to the line
                    int nextEnd = findWordEnd(line, end, breakBefore, breakAfter);
                    // Guarantees at least one character of progress so the loop always ends.
                    if (nextEnd == end)
                    {
                        nextEnd++;
                    }
                    
                    // Line is too long?
                    if (end != start && font.stringWidth(cutWord(line, start, nextEnd, hardSpace)) > maxWidth)
                    {
                        // Stops before the word that would overflow; that word starts the next
                        // line. With breakAfter " ", "ab cd" becomes "ab " and "cd". When too
                        // wide, the lines are "ab" (trailing hard space trimmed) and "cd".
                        break;
                    }
                    
                    // Continue...
                    end = nextEnd;
                }
                
                // Add the line to the vector
                v.addElement(cutWord(line, start, end, hardSpace));
            }
        }
        
        // Convert vector to array
        String[] wrappedLines = new String[v.size()];
        for (int i = 0; i < wrappedLines.length; i++)
        {
            wrappedLines[i] = (String)v.elementAt(i);
        }
        return wrappedLines;
    }
    
    /**
     * Find the index for the beginning of the next "word."
     * 
     * @param text text to search
     * @param start starting search index
     * @param breakBefore "break-before" characters - break the line before this text.
     * @param breakAfter "break-after" characters - break the line after this text.
     * @return index where the next word starts
     */
    private static int findWordEnd(final String text, final int start, final String breakBefore, final String breakAfter)
    {
        // Search for the next "word" after this offset
        int i = start;
        // Returns the index just past a break-after character, the index of a break-before
        // character, or text.length() when neither is found. A break-before character at start
        // itself is skipped, so the result is past start whenever start < length.
        while (i < text.length())
        {
            char c = text.charAt(i);

            // Is the character a break before character? (e.g. hyphen)
            if (i > start && breakBefore.indexOf(c) >= 0)
            {
                break;
            }

            // Is the character a break after character? (e.g. space, hard-space, hyphen)
            if (breakAfter.indexOf(c) >= 0)
            {
                // If so, break after this character
                i++;
                break;
            }

            i++;
        }
        return i;
    }
    
    /**
     * Cut a word from a line, adjusting for hard spaces.
     */
    private static String cutWord(String line, final int start, int end, final String hardSpace)
    {
        // Trim the end at the last character if last whitespace character is a hard space
        if (end - start > 1 && hardSpace.indexOf(line.charAt(end - 1)) >= 0)
        {
            // Drops one trailing hard-space character. A one-character piece is never trimmed, so
            // the result is never empty.
            end--;
        }
        
        // Cut this word
        return line.substring(start, end);
    }
}
