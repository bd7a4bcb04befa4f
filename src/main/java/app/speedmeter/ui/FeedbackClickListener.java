/*
 * Builds a plain-text diagnostic report and hands it to a mail app through an ACTION_SEND intent
 * when the view is clicked. The report joins the Android and app versions, device build fields, an
 * interface list read from /sys/class/net/ (only in one case), the two stored interface indices,
 * the default locale, the text now shown in textViewTitle, and the full contents of both the
 * passed preferences and the "netdate" preferences. It then looks for a matching mail activity to
 * target directly, and otherwise falls back to a system chooser.
 */
package app.speedmeter.ui;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Build;
import android.view.View;
import android.widget.TextView;

import com.pelvetia.internetchecker.InterfaceDebug;
import com.pelvetia.internetchecker.R;

import java.io.File;
import java.util.List;
import java.util.Locale;

/**
 * Handles click events for the feedback button in the InterfaceDebug activity.
 * Sends the debug information of Speed Meter to developers via email.
 */
public class FeedbackClickListener implements View.OnClickListener {

    /**
     * Supplies findViewById, the package manager, the "netdate" preferences and startActivity, so
     * it must still be alive when onClick runs.
     */
    public final InterfaceDebug activity;
    /**
     * Read for the wifi_interface and mob_interface indices and also dumped whole into the report
     * through getAll().
     */
    public final SharedPreferences prefs;

/** Constructor
 * @param activity The activity containing the UI element
 * @param prefs The SharedPreferences object holding the network interface settings
 */
    public FeedbackClickListener(InterfaceDebug activity, SharedPreferences prefs)
    {
        this.activity = activity;
        this.prefs = prefs;
    }

/** Handles click events for the feedback button
 * @param v The view that was clicked
 */
    @Override
    public void onClick(View v) {
        TextView textViewTitle = (TextView) activity.findViewById(R.id.textViewTitle);
        StringBuilder interfaces = new StringBuilder();

        // The directory listing is added only when either index reads 0, which is also what getInt
        // returns when the key is absent.
        if ((prefs.getInt("wifi_interface", 0) == 0 || prefs.getInt("mob_interface", 0) == 0)) {
            try {
                File f = new File("/sys/class/net/");
                String[] list = f.list();
                interfaces.append("\nInterfaces=");
                // f.list() returns null if the directory can't be read; the NullPointerException
                // from this loop is caught below, leaving only the "\nInterfaces=" prefix. Each
                // name gets ", " after it, so the list ends with a separator.
                for (String file: list) {
                    interfaces.append(file);
                    interfaces.append(", ");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // start email intent
        String VersionFromManifest;
        try {
            // If the package lookup fails, "unknown" is used so the report can still be built.
            VersionFromManifest = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e1) {
            e1.printStackTrace();
            VersionFromManifest = "unknown";
        }
        String text = "Android Version="+ Build.VERSION.RELEASE+"\nApp Version="+
                VersionFromManifest+"\nBrand="+Build.BRAND+" "+Build.DEVICE+" ("+
                Build.MODEL+")\nBuild="+Build.DISPLAY+interfaces.toString()+"\nWiFi_Iface="+
                prefs.getInt("wifi_interface", 0)+" Mob_Iface="+
                prefs.getInt("mob_interface", 0)+"\nLocale="+Locale.getDefault().getDisplayLanguage()+
                "-"+Locale.getDefault().getDisplayCountry()+"\n"+textViewTitle.getText()+
                "\n\n"+ prefs.getAll().toString()+ "\n\n"+
                activity.getSharedPreferences("netdate", Context.MODE_PRIVATE).getAll().toString()+"\n";
        Intent email = new Intent(Intent.ACTION_SEND);
        email.setType("text/plain");
        ResolveInfo best = null;
        // The query uses the text/plain intent before any class is set, so it lists every activity
        // that accepts such a send.
        final List<ResolveInfo> matches = activity.getPackageManager().queryIntentActivities(email, 0);
        // There is no break, so when several activities match, the last one in the list is the one
        // used.
        for (final ResolveInfo info : matches)
            if (info.activityInfo.packageName.endsWith(".gm") || info.activityInfo.name.toLowerCase().contains("gmail"))
                best=info;
        if (best!=null) {
            // Setting the class name sends the intent straight to that activity with no chooser
            // shown.
            email.setClassName(best.activityInfo.packageName, best.activityInfo.name);
            email.putExtra(Intent.EXTRA_EMAIL, new String[]{"feedback@mail.example"});
            email.putExtra(Intent.EXTRA_SUBJECT, "Internet Speed Meter Lite - Feedback");
            email.putExtra(Intent.EXTRA_TEXT, text);
            activity.startActivity(email);
        } else {
            Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
            // The fallback uses type "text/message" and wraps the intent in a chooser titled by
            // R.string.send_mail.
            emailIntent.setType("text/message");

            emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{"feedback@mail.example"});
            emailIntent.putExtra(Intent.EXTRA_SUBJECT, "Internet Speed Meter Lite - Feedback");
            emailIntent.putExtra(Intent.EXTRA_TEXT, text);

            activity.startActivity(Intent.createChooser(emailIntent, activity.getString(R.string.send_mail)));
        }
    }
}
