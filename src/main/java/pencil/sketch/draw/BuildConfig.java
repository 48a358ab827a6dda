package pencil.sketch.draw;

public final class BuildConfig {
    public final static boolean DEBUG = Boolean.parseBoolean("false");
}
