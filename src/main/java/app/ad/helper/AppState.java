package app.ad.helper;

/**
 * Whether the ad screen (BingActivity) exists.
 */
public class AppState {
    public static boolean adActivityVisible = false;
}
