package de.zalnenex.livestarchart;

public final class BuildConfig {
    public static final boolean DEBUG = true;
}
