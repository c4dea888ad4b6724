package androidx.fragment.app;

/** Stand-in for AndroidX's Fragment, which is not on Maven Central: the SDK only names it by its class. */
public class Fragment {
}
