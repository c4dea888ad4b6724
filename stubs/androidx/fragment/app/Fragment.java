package androidx.fragment.app;

/**
 * Stand-in for AndroidX's Fragment, which is not on Maven Central: an empty class, enough for the
 * SDK's screen calls that take a fragment and name it by its class.
 */
public class Fragment {
}
