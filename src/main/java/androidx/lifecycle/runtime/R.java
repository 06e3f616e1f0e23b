package androidx.lifecycle.runtime;

public final class R {
    /** aapt-generated IDs */
    public static final class id {
        public static final int view_tree_lifecycle_owner = 0x7F0801B9;
    }
}
