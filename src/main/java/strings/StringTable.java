/*
 * Stand-in for the program's table of hidden strings. The code looks its texts up by number; the
 * real entries are kept hidden, so every entry n answers the placeholder "_" + n and nothing else.
 */
package strings;

public class StringTable {
  public static final StringTable TABLE = new StringTable();

  public static String get(int entry) {
    return "_" + entry;
  }
}
