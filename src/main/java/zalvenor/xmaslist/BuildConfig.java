package zalvenor.xmaslist;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
