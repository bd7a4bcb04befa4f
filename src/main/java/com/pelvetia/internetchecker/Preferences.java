/*
 * Shows a settings screen as a list whose rows are the preference_titles strings; tapping a row
 * toggles its check box or opens a dialog for one of the "net" preferences. onCreate first applies
 * the saved language to the resource configuration, then loads the layout, titles and summaries,
 * so all text appears in that language. Toggle rows write the preference and also update static
 * fields of SpeedMeterService, so the running service's notification changes without reading
 * preferences again. Dialog rows pass the tapped row's text views and the dialog choices to
 * listener classes.
 */
package com.pelvetia.internetchecker;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ListActivity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RemoteViews;
import android.widget.TextView;

import app.speedmeter.ui.TitleListAdapter;
import app.speedmeter.ui.LanguageCancelListener;
import app.speedmeter.ui.LanguageChoiceListener;
import app.speedmeter.ui.BitsUnitListener;
import app.speedmeter.ui.PreferencesNoOpListener;
import app.speedmeter.ui.DataLimitListener;
import app.speedmeter.ui.FocusKeyboardListener;
import app.speedmeter.ui.StartingDayListener;

import java.util.Locale;

public class Preferences extends ListActivity {

    /**
     * prefs is reopened in onCreate and on each click. resources is set in onCreate and used by
     * the speed unit and data limit rows, so those rows depend on onCreate having run.
     */
    public SharedPreferences prefs;
    public String[] summaries;
    public String[] titles;
    /**
     * Refers to this activity and is used for resources, the RTL check and service intents.
     */
    public Context context = this;
    public Resources resources;

    /**
     * These are row positions in the list. The switch in onListItemClick matches the tapped
     * position against them, so their values must follow the order of preference_titles.
     */
    public final int itemNotificationStyle = 0;
    public final int itemShowUpAndDown = 1;
    public final int itemSpeedUnits = 2;
    public final int itemDataLimit = 3;
    public final int itemStartingDay = 4;
    public final int itemLanguage = 5;
    public final int itemReserved6 = 6;
    public final int itemEditor = -1;
    public final int itemReserved7 = 7;
    public final int itemReserved8 = 8;
    public final int itemReserved9 = 9;
    public final int itemReserved10 = 10;
    public final int itemReserved11 = 11;


    /**
     * Searches linearly for the first element equal to s and returns 0, not -1, when nothing
     * matches, so an unknown saved language preselects the first dialog entry. A null s never
     * matches and also gives 0.
     */
    public static int indexOfString(String[] arr, String s) {
        int i;
        for (i = 0; i < arr.length; i++)
            if (arr[i].equals(s))
                return i;
        return 0;
    }

    // When list item is selected
    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        super.onListItemClick(l, v, position, id);
        // Preferences are reopened on every click so that each branch reads current values.
        prefs = getSharedPreferences("net", Context.MODE_PRIVATE);

        // Toggle rows flip checkBox1 in the tapped row themselves and store the new state to
        // match.
        CheckBox checkBox = (CheckBox) v.findViewById(R.id.checkBox1);

        switch (position) {
            case itemEditor:
                startActivity(new Intent(getApplicationContext(), EditorMain.class));
                break;

            case itemNotificationStyle:
                // On Lollipop devices row 0 controls hiding the notification on the lock screen
                // instead of the bold style. The service is stopped and started so it runs again
                // with the new setting, and the break skips the style code below.
                if (SpeedMeterService.isLollipopDevice) {
                    // Android 5 lollipop just show/hide the notification in lockscreen
                    if(checkBox.isChecked()) {
                        checkBox.setChecked(false);
                        prefs.edit().putBoolean("hide_lockscreen_notif", false).apply();
                    } else {
                        checkBox.setChecked(true);
                        prefs.edit().putBoolean("hide_lockscreen_notif", true).apply();
                    }

                    // Restart service
                    stopService(new Intent(context, SpeedMeterService.class));
                    startService(new Intent(context, SpeedMeterService.class));
                    break;
                }

                // Unchecking selects the plain layout notification_2 and checking selects the bold
                // notification_1, each with an RTL variant when the language is right to left. A
                // new RemoteViews for the chosen layout replaces the service's copy, and
                // notifLevel is set to 65 in both cases.
                if(checkBox.isChecked()) {
                    // Normal color settings
                    checkBox.setChecked(false);
                    prefs.edit().putBoolean("UseBold", false).apply();
                    // Check and update notification layout
                    // If rtl language use the rtl variant of the layout
                    SpeedMeterService.notifLayout = SpeedMeterService.isRtlLanguage(context) ? R.layout.notification_2_rtl : R.layout.notification_2;
                    SpeedMeterService.notifViews = new RemoteViews(getPackageName(), SpeedMeterService.notifLayout);
                    SpeedMeterService.notifLevel = 65;
                } else {
                    // Bold color settings
                    checkBox.setChecked(true);
                    prefs.edit().putBoolean("UseBold", true).apply();
                    // If language is rtl use the rtl variant of the layout
                    SpeedMeterService.notifLayout = SpeedMeterService.isRtlLanguage(context) ? R.layout.notification_1_rtl : R.layout.notification_1;
                    SpeedMeterService.notifViews = new RemoteViews(getPackageName(), SpeedMeterService.notifLayout);
                    SpeedMeterService.notifLevel = 65;
                }
                break;

            case itemShowUpAndDown:
                if (checkBox.isChecked()) {
                    // Not showing up down arrows
                    checkBox.setChecked(false);
                    prefs.edit().putBoolean("show_up_and_down", false).apply();
                    // The static flag lets the service show or hide the arrows without rereading
                    // preferences.
                    SpeedMeterService.showUpAndDown = false;
                    SpeedMeterService.notifLevel = 65;
                } else {
                    // Showing up down arrows
                    checkBox.setChecked(true);
                    prefs.edit().putBoolean("show_up_and_down", true).apply();
                    SpeedMeterService.showUpAndDown = true;
                    SpeedMeterService.notifLevel = 65;
                }
                break;

            case itemSpeedUnits:
                final String choices[] = resources.getStringArray(R.array.speed_units);

                AlertDialog.Builder builder = new AlertDialog.Builder(Preferences.this);
                builder.setTitle(getString(R.string.speed_units_dialog_title));
                // Preselects entry 0 when Use_bits is set and entry 1 otherwise. The listener gets
                // the row's second text view and the same choices array.
                builder.setSingleChoiceItems(choices, prefs.getBoolean("Use_bits", false) ? 0 : 1,
                        new BitsUnitListener(this, (TextView) v.findViewById(R.id.textView2),
                                choices));
                final AlertDialog alert = builder.create();
                alert.show();
                break;

            case itemDataLimit:
                builder = new AlertDialog.Builder(Preferences.this);
                final TextView limitTitle = (TextView) v.findViewById(R.id.textViewTitle);
                LayoutInflater inflater = getLayoutInflater();
                View view = inflater.inflate(R.layout.datausagelimit, null);
                final EditText input1 = (EditText) view.findViewById(R.id.editText1);
                // Shows the saved limit, or 0 when none is stored. The OK listener receives this
                // field and the row title.
                input1.setText("" + prefs.getInt("limit", 0));
                builder.setView(view)
                        .setTitle(resources.getString(R.string.data_usage_limit_dialog_title))
                        .setPositiveButton(resources.getString(R.string.OK),
                                new DataLimitListener(this, input1, limitTitle))

                        .setNegativeButton(resources.getString(R.string.Cancel),
                                new PreferencesNoOpListener(this));
                final AlertDialog alert1 = builder.create();
                alert1.show();
                // The focus listener is attached before requestFocus so that the focus change that
                // follows reaches it.
                input1.setOnFocusChangeListener(new FocusKeyboardListener(this, input1));
                input1.requestFocus();
                break;


            case itemStartingDay:
                // These are days 1 to 31 as strings. The stored startingDay maps to index
                // startingDay - 1, so day 5 preselects index 4, which reads "5".
                final CharSequence[] choices1 = {"1", "2", "3", "4", "5", "6", "7", "8", "9", "10", "11", "12",
                        "13", "14", "15", "16", "17", "18", "19", "20", "21", "22", "23", "24", "25", "26", "27", "28", "29", "30", "31"};

                builder = new AlertDialog.Builder(Preferences.this);
                builder.setTitle(getString(R.string.starting_day_of_month_title));
                prefs = getSharedPreferences("net", Context.MODE_PRIVATE);
                builder.setSingleChoiceItems(choices1, prefs.getInt("startingDay", 1) - 1,
                        new StartingDayListener(this,
                                (TextView) v.findViewById(R.id.textViewTitle)));
                final AlertDialog alert2 = builder.create();
                alert2.show();

                break;

            case itemLanguage:
                String[] languages = getResources().getStringArray(R.array.select_language_array);
                String[] languages_code = getResources().getStringArray(R.array.select_language_array_values);
                builder = new AlertDialog.Builder(Preferences.this);
                builder.setTitle(getString(R.string.select_language_dialog_title));
                prefs = getSharedPreferences("net", Context.MODE_PRIVATE);
                // Preselects the position of the saved code in select_language_array_values, or 0
                // by way of indexOfString. The names and codes arrays are matched by index, so
                // they must stay in the same order.
                builder.setSingleChoiceItems(languages,
                        indexOfString(getResources().getStringArray(R.array.select_language_array_values), prefs.getString("language", "default")),
                        new LanguageChoiceListener(this, languages_code,
                                (TextView) v.findViewById(R.id.textView2), languages));
                builder.setNegativeButton(getString(R.string.Cancel), new LanguageCancelListener(this));
                final AlertDialog alerts = builder.create();
                alerts.show();
                break;
        }
    }

    @SuppressLint("NewApi")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        prefs = getSharedPreferences("net", Context.MODE_PRIVATE);
        // The saved code, "default" when unset, becomes the resource locale before setContentView,
        // so the layout and string arrays load in that language.
        String languageToLoad = prefs.getString("language", "default");
        Locale locale;
        Configuration config = context.getResources().getConfiguration();
        // Codes with a region suffix are split into language and country, "default" keeps the
        // device locale, and any other code is used as a bare language.
        switch (languageToLoad) {
            case "default":
                locale = Locale.getDefault();
                config.locale = locale;

                break;

            case "zh_CN":
                locale = new Locale("zh", "CN");
                config.locale = locale;
                break;
            case "zh_TW":
                locale = new Locale("zh", "TW");
                config.locale = locale;
                break;
            case "pt_BR":
                locale = new Locale("pt", "BR");
                config.locale = locale;
                break;
            case "sr_ZZ":
                locale = new Locale("sr", "ZZ");
                config.locale = locale;
                break;
            default:
                locale = new Locale(languageToLoad);
                config.locale = locale;
                break;
        }

        // Applies the changed locale to this context's resources; this must happen before the
        // string arrays below are read.
        context.getResources().updateConfiguration(config,
                context.getResources().getDisplayMetrics());

        // Using a ListView as a layout
        setContentView(R.layout.preferences);
        resources = getApplicationContext().getResources();
        // Loading preference titles and summaries
        titles = getApplicationContext().getResources().getStringArray(R.array.preference_titles);
        summaries = getApplicationContext().getResources().getStringArray(R.array.preference_summary);
        // Update notification hide option, is shown only on lollipop
        if (SpeedMeterService.isLollipopDevice) {
            // On Lollipop devices row 0 is relabelled as the lock screen option that
            // onListItemClick handles.
            titles[0] = getResources().getString(R.string.lockscreen_notif_title);
            summaries[0] = getResources().getString(R.string.lockscreen_notif_summary);
        }

        // Adapting the list into the view
        setListAdapter(new TitleListAdapter(this, this,
                android.R.layout.simple_list_item_1,
                R.id.textViewTitle, titles));

        // for action bar up navigation
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            // getActionBar can return null, for example under a theme without an action bar.
            if (getActionBar() != null)
                getActionBar().setDisplayHomeAsUpEnabled(true);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // Up navigation starts Main with FLAG_ACTIVITY_CLEAR_TOP, which closes activities
            // stacked above an existing Main instead of adding another one.
            case android.R.id.home:
                // launch mainActivity with intent flag clear_top
                Intent intent = new Intent(this, Main.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
