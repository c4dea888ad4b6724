package sdk.main.core.inappmessaging;

/** Android's font families; null means the default typeface. */
public enum FontFamily {
    SANS_SERIF, SERIF, MONOSPACE
}
