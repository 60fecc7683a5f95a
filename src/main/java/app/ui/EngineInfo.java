/*
 * Keeps the engine name and version numbers as modifiable statics; printVersion prints the name
 * and a version line built from the current values to standard output.
 */
package app.ui;

public final class EngineInfo {
    public static int patchVersion = 0;
    public static int minorVersion = 0;
    public static int majorVersion = 3;
    public static String engineName = "Engine Of RPG";

    public static final void printVersion() {
        System.out.println("<<< " + engineName + " >>>");
        System.out.println("\tCurrent Version: v" + majorVersion + "."
                + minorVersion + "." + patchVersion);
    }
}
