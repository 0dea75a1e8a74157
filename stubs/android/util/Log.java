// Stand-in for Android's android.util.Log, so that the console game runs on a plain JVM: only the
// members that Board, Chain and HighScores call, each writing its line to System.err. It goes on
// the console game's class path only, never on the app's or Robolectric's.
package android.util;

public final class Log {
    private Log() { }

    public static int d(String tag, String msg) {
        return println("D", tag, msg);
    }

    public static int d(String tag, String msg, Throwable tr) {
        return println("D", tag, msg + '\n' + tr);
    }

    public static int e(String tag, String msg) {
        return println("E", tag, msg);
    }

    private static int println(String priority, String tag, String msg) {
        String line = priority + "/" + tag + ": " + msg;
        System.err.println(line);
        return line.length();
    }
}
