package lu.jalnofen.lolcloud;

public final class BuildConfig {
    public static final boolean DEBUG = true;
}
