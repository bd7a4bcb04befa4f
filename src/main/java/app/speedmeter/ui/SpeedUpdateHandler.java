/*
 * Runs about once a second as a Handler that queues its own next message. Each tick reads byte
 * counters for the active network and turns the change since the last tick into speeds. It folds
 * the bytes into daily usage kept in SharedPreferences and rebuilds the foreground notification.
 * All state sits in static fields of SpeedMeterService, which this handler reads and writes. The
 * last-sample fields are set at the end of each tick so the next tick can take differences. While
 * no wifi or mobile interface index is known, every fourth tick probes candidate indexes and saves
 * the chosen one.
 */
package app.speedmeter.ui;

import android.annotation.TargetApi;
import android.net.TrafficStats;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.talvovan.speed.meter.lite.TrafficStats1;
import com.pelvetia.internetchecker.R;
import com.pelvetia.internetchecker.SpeedMeterService;

import java.io.File;

public final class SpeedUpdateHandler extends Handler {
    @Override
    @TargetApi(Build.VERSION_CODES.N)
    public void handleMessage(Message message) {
        // tickCount drives the once-a-minute saves (% 60), the probe ticks (% 4 == 1) and the
        // exact checks for ticks 1 and 129 below.
        SpeedMeterService.repeatCount++;
        SpeedMeterService.tickCount++;
        if (SpeedMeterService.wifiConnected) {
            // The counters are read for the saved wifi index. Differences from the last tick give
            // bytes per tick, and a tick lasts about a second.
            SpeedMeterService.rxBytes = TrafficStats1.getTotalRx(SpeedMeterService.wifiInterface);
            SpeedMeterService.txBytes = TrafficStats1.getTotalTx(SpeedMeterService.wifiInterface);
            SpeedMeterService.totalBytes = SpeedMeterService.txBytes + SpeedMeterService.rxBytes;
            // The int casts hold one tick's traffic, which is much smaller than the whole counter.
            SpeedMeterService.totalSpeed = (int) (SpeedMeterService.totalBytes - SpeedMeterService.previousTotalBytes);
            SpeedMeterService.uploadSpeed = (int) (SpeedMeterService.txBytes - SpeedMeterService.lastTxBytes);
            SpeedMeterService.downloadSpeed = (int) (SpeedMeterService.rxBytes - SpeedMeterService.lastRxBytes);
            // A negative total means the counter is lower than on the last tick. Speeds are forced
            // to 0, pending bytes move into usageOffset, and today2 and received2 are committed
            // with the new counter.
            if (SpeedMeterService.totalSpeed < 0) {
                SpeedMeterService.totalSpeed = 0;
                SpeedMeterService.downloadSpeed = 0;
                SpeedMeterService.uploadSpeed = 0;
                SpeedMeterService.usageOffset += SpeedMeterService.pendingBytes;
                SpeedMeterService.prefs.edit().putFloat("today2", SpeedMeterService.usageOffset).putFloat("received2", SpeedMeterService.totalBytes).commit();
                SpeedMeterService.pendingBytes = 0;
            }
            // pendingBytes holds the wifi bytes counted since the last save. usageOffset holds the
            // bytes already saved as today2.
            SpeedMeterService.pendingBytes += SpeedMeterService.totalSpeed;
            // Saves happen only on every 60th tick, and only when more than 4,000,000 bytes are
            // pending. For example, 100,000 bytes a second gives 6,000,000 after a minute, so that
            // minute is saved. commit() writes to disk synchronously, so it is kept rare.
            if ((SpeedMeterService.tickCount % 60) == 0 && SpeedMeterService.pendingBytes > 4000000) {
                SpeedMeterService.usageOffset += SpeedMeterService.pendingBytes;
                SpeedMeterService.prefs.edit().putFloat("today2", SpeedMeterService.usageOffset).putFloat("received2", SpeedMeterService.totalBytes).commit();
                SpeedMeterService.pendingBytes = 0;
            }
            // The shown wifi usage is saved plus pending bytes, divided by 1024 before formatting,
            // as in the mobile branch.
            SpeedMeterService.wifiUsageText = SpeedMeterService.formatBytes(((SpeedMeterService.pendingBytes + SpeedMeterService.usageOffset) / 1024.0f));
            // find the interface that carries the wifi traffic
            if (SpeedMeterService.wifiInterface == 0 && SpeedMeterService.tickCount % 4 == 1) {
                try {
                    // Tick 1 records a baseline for indexes 1 to 4. The sample arrays need at
                    // least five slots, and slot 0 is unused.
                    if (SpeedMeterService.tickCount == 1) {
                        for (short iface = 1; iface <= 4; iface++) {
                            SpeedMeterService.wifiRxSamples[iface] = TrafficStats1.getTotalRx(iface);
                            SpeedMeterService.wifiTxSamples[iface] = TrafficStats1.getTotalTx(iface);
                        }
                    } else {
                        // Later probe ticks compare against the tick-1 baseline. Any index whose
                        // rx and tx both grew is taken. The loop does not stop, so if several grew
                        // the highest one wins.
                        for (short iface = 1; iface <= 4; iface++) {
                            if (TrafficStats1.getTotalRx(iface) - SpeedMeterService.wifiRxSamples[iface] > 0 && TrafficStats1.getTotalTx(iface) - SpeedMeterService.wifiTxSamples[iface] > 0) {
                                SpeedMeterService.wifiInterface = iface;
                                SpeedMeterService.rxBytes = TrafficStats1.getTotalRx(iface);
                                SpeedMeterService.txBytes = TrafficStats1.getTotalTx(iface);
                                // Counters restart from the new index. previousTotalBytes takes
                                // this total at the end of the tick, so the next difference is
                                // measured on the new index, and pending bytes are saved first.
                                SpeedMeterService.totalBytes = SpeedMeterService.txBytes + SpeedMeterService.rxBytes;
                                SpeedMeterService.prefs.edit().putInt("wifi_interface", SpeedMeterService.wifiInterface).commit();
                                SpeedMeterService.usageOffset += SpeedMeterService.pendingBytes;
                                SpeedMeterService.prefs.edit().putFloat("today2", SpeedMeterService.usageOffset).putFloat("received2", SpeedMeterService.totalBytes).commit();
                                SpeedMeterService.pendingBytes = 0;
                            }
                        }
                    }
                    // Tick 129 is the 33rd probe tick. If no index was saved and index 0 reports
                    // received bytes, -5 is stored, which ends probing because the check needs
                    // wifiInterface == 0.
                    if (SpeedMeterService.tickCount == 129 && SpeedMeterService.prefs.getInt("wifi_interface", 0) == 0 && TrafficStats1.getTotalRx(SpeedMeterService.wifiInterface) > 0) {
                        SpeedMeterService.prefs.edit().putInt("wifi_interface", -5).commit();
                        SpeedMeterService.wifiInterface = -5;
                    }
                } catch (UnsatisfiedLinkError e) {
                    // Index 0 stays in place, so the probe runs again on the next matching tick.
                    Log.w("net", "UnsatisfiedLinkError : cannot find method");
                    e.printStackTrace();
                }
            }
        } else if (SpeedMeterService.mobileConnected) {
            // In the mobile branch, usageOffset is the counter value that stands for zero usage
            // today. Today's usage is totalBytes - usageOffset, with usageOffset = received1 -
            // today1.
            SpeedMeterService.rxBytes = TrafficStats1.getMobileRx(SpeedMeterService.mobileInterface);
            SpeedMeterService.txBytes = TrafficStats1.getMobileTx(SpeedMeterService.mobileInterface);
            SpeedMeterService.totalBytes = SpeedMeterService.txBytes + SpeedMeterService.rxBytes;
            SpeedMeterService.totalSpeed = (int) (SpeedMeterService.totalBytes - SpeedMeterService.previousTotalBytes);
            SpeedMeterService.uploadSpeed = (int) (SpeedMeterService.txBytes - SpeedMeterService.lastTxBytes);
            SpeedMeterService.downloadSpeed = (int) (SpeedMeterService.rxBytes - SpeedMeterService.lastRxBytes);
            // The counter fell, so today1 gains the bytes from received1 up to last tick's
            // counter, and received1 becomes the new lower counter. For example, today1 100,
            // received1 1000, previous 1500 and current 200 give today1 600, received1 200 and
            // offset -400. Usage then stays 200 + 400 = 600.
            if (SpeedMeterService.totalSpeed < 0) {
                SpeedMeterService.prefs.edit().putFloat("today1", SpeedMeterService.prefs.getFloat("today1", 0.0f) + SpeedMeterService.previousTotalBytes - SpeedMeterService.prefs.getFloat("received1", TrafficStats1.getMobileTotal(SpeedMeterService.mobileInterface))).putFloat("received1", SpeedMeterService.totalBytes).commit();
                SpeedMeterService.usageOffset = SpeedMeterService.prefs.getFloat("received1", TrafficStats1.getMobileTotal(SpeedMeterService.mobileInterface)) - SpeedMeterService.prefs.getFloat("today1", 0.0f);
                SpeedMeterService.totalSpeed = 0;
                SpeedMeterService.downloadSpeed = 0;
                SpeedMeterService.uploadSpeed = 0;
                SpeedMeterService.mobileUsageText = SpeedMeterService.formatBytes((SpeedMeterService.totalBytes - SpeedMeterService.usageOffset) / 1024.0f);
            }
            // thisMonthMobile is added to the usage after a second division by 1024.
            SpeedMeterService.mobileUsageKb = (SpeedMeterService.totalBytes - SpeedMeterService.usageOffset) / 1024.0f;
            SpeedMeterService.mobileUsageText = SpeedMeterService.formatBytes(SpeedMeterService.mobileUsageKb);
            SpeedMeterService.mobileUsageMb = SpeedMeterService.thisMonthMobile + (SpeedMeterService.mobileUsageKb / 1024.0f);
            // Every 60th tick, once usage passes 1000, today1 gets usage times 1024 and received1
            // the counter. This keeps received1 - today1 equal to usageOffset.
            if ((SpeedMeterService.tickCount % 60) == 0 && SpeedMeterService.mobileUsageKb > 1000.0f) {
                SpeedMeterService.prefs.edit().putFloat("today1", SpeedMeterService.mobileUsageKb * 1024.0f).putFloat("received1", SpeedMeterService.totalBytes).commit();
            }
            // The limit text is built only when trafficLimit is above 0, and it is stored in
            // wifiSignalText. Below the limit it shows one decimal, so 450 of 500 shows 90.0. At
            // or above the limit it adds the warning prefix and a whole-number percentage.
            if (SpeedMeterService.trafficLimit > 0) {
                if (SpeedMeterService.mobileUsageMb < SpeedMeterService.trafficLimit) {
                    SpeedMeterService.wifiSignalText = new StringBuilder().append(SpeedMeterService.formatBytes(SpeedMeterService.mobileUsageMb * 1024.0f)).append(" (").append(SpeedMeterService.oneDecimalFormat.format(100.0f * SpeedMeterService.mobileUsageMb / SpeedMeterService.trafficLimit)).append(SpeedMeterService.notifUsedText).toString();
                } else {
                    SpeedMeterService.wifiSignalText = new StringBuilder().append(SpeedMeterService.notifWarningText).append(SpeedMeterService.formatBytes(SpeedMeterService.mobileUsageMb * 1024.0f)).append(" (").append(SpeedMeterService.integerFormat.format(100.0f * SpeedMeterService.mobileUsageMb / SpeedMeterService.trafficLimit)).append(SpeedMeterService.notifUsedText).toString();
                }
            }
            // find the interface that carries the mobile traffic
            if (SpeedMeterService.mobileInterface == 0 && SpeedMeterService.tickCount % 4 == 1) {
                try {
                    // On platforms older than Lollipop where index 0 already reports received
                    // bytes, the else branch stores -5 at once and no probing happens.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP || TrafficStats1.getMobileRx(SpeedMeterService.mobileInterface) <= 0) {
                        int count;
                        int length;
                        // Tick 1 takes baselines for indexes 1 to 8, then stores rx plus tx for up
                        // to 40 entries of /sys/class/net. Their count goes in ifaceBytes[41], so
                        // that array needs at least 42 slots. File.list() returns null when the
                        // directory can't be read, which gives a count of 0.
                        if (SpeedMeterService.tickCount == 1) {
                            for (short iface = 1; iface <= 8; iface++) {
                                SpeedMeterService.mobileRxSamples[iface] = TrafficStats1.getMobileRx(iface);
                                SpeedMeterService.mobileTxSamples[iface] = TrafficStats1.getMobileTx(iface);
                            }
                            String[] list = new File("/sys/class/net/").list();
                            if (list == null) {
                                count = 0;
                            } else {
                                count = list.length;
                            }
                            if (count > 40) {
                                length = 40;
                            } else {
                                length = count;
                            }
                            SpeedMeterService.ifaceBytes[41] = length;
                            for (int index = 0; index < length; index++) {
                                SpeedMeterService.ifaceBytes[index] = TrafficStats1.getIfaceRxByte(list[index]) + TrafficStats1.getIfaceTxByte(list[index]);
                            }
                        } else {
                            // The index whose rx grew most since the baseline is picked. Ties keep
                            // the lower index. If nothing grew, maxRxDelta stays 0 and nothing is
                            // chosen.
                            long maxRxDelta = 0;
                            int busiestIface = 1;
                            for (short iface = 1; iface <= 8; iface++) {
                                if (maxRxDelta < TrafficStats1.getMobileRx(iface) - SpeedMeterService.mobileRxSamples[iface]) {
                                    maxRxDelta = TrafficStats1.getMobileRx(iface) - SpeedMeterService.mobileRxSamples[iface];
                                    busiestIface = iface;
                                }
                            }
                            // The pick is accepted only if its tx grew too. Bytes counted on the
                            // old index since received1 go into today1 first, with a negative
                            // clamped to 0, so today's total carries over the switch.
                            if (maxRxDelta > 0 && TrafficStats1.getMobileTx(busiestIface) - SpeedMeterService.mobileTxSamples[busiestIface] > 0) {
                                float totalValue = TrafficStats1.getMobileTotal(SpeedMeterService.mobileInterface) - SpeedMeterService.prefs.getFloat("received1", TrafficStats1.getMobileTotal(SpeedMeterService.mobileInterface));
                                if (totalValue < 0.0f) {
                                    totalValue = 0.0f;
                                }
                                SpeedMeterService.prefs.edit().putFloat("today1", SpeedMeterService.prefs.getFloat("today1", 0.0f) + totalValue).putFloat("received1", TrafficStats1.getMobileTotal(SpeedMeterService.mobileInterface)).commit();
                                SpeedMeterService.mobileInterface = (short) busiestIface;
                                SpeedMeterService.rxBytes = TrafficStats1.getMobileRx(busiestIface);
                                SpeedMeterService.txBytes = TrafficStats1.getMobileTx(busiestIface);
                                SpeedMeterService.totalBytes = SpeedMeterService.txBytes + SpeedMeterService.rxBytes;
                                // received1 is written again with the new index's counter.
                                // usageOffset is then rebuilt from it, so the new counter starts
                                // at today's usage.
                                SpeedMeterService.prefs.edit().putInt("mob_interface", SpeedMeterService.mobileInterface).putFloat("received1", SpeedMeterService.totalBytes).commit();
                                SpeedMeterService.usageOffset = SpeedMeterService.prefs.getFloat("received1", TrafficStats1.getMobileTotal(SpeedMeterService.mobileInterface)) - SpeedMeterService.prefs.getFloat("today1", 0.0f);
                            }
                        }
                        // If no index was saved by tick 129, getActiveInterface is asked for a
                        // name, where "0" means none was found.
                        if (SpeedMeterService.tickCount == 129 && SpeedMeterService.prefs.getInt("mob_interface", 0) == 0) {
                            String customIface = SpeedMeterService.getActiveInterface();
                            // With a name, today1 takes the old index's unsaved bytes,
                            // mobileInterface becomes -10, and the name is put in
                            // TrafficStats1.mobileIface before the counters for -10 are read. The
                            // name is also saved as custom_mob_iface.
                            if (!customIface.equals("0")) {
                                float totalValue2 = TrafficStats1.getMobileTotal(SpeedMeterService.mobileInterface) - SpeedMeterService.prefs.getFloat("received1", TrafficStats1.getMobileTotal(SpeedMeterService.mobileInterface));
                                if (totalValue2 < 0.0f) {
                                    totalValue2 = 0.0f;
                                }
                                SpeedMeterService.prefs.edit().putFloat("today1", SpeedMeterService.prefs.getFloat("today1", 0.0f) + totalValue2).putFloat("received1", TrafficStats1.getMobileTotal(SpeedMeterService.mobileInterface)).commit();
                                SpeedMeterService.mobileInterface = -10;
                                TrafficStats1.mobileIface = customIface;
                                SpeedMeterService.rxBytes = TrafficStats1.getMobileRx(SpeedMeterService.mobileInterface);
                                SpeedMeterService.txBytes = TrafficStats1.getMobileTx(SpeedMeterService.mobileInterface);
                                SpeedMeterService.totalBytes = SpeedMeterService.txBytes + SpeedMeterService.rxBytes;
                                SpeedMeterService.prefs.edit().putInt("mob_interface", SpeedMeterService.mobileInterface).putFloat("received1", SpeedMeterService.totalBytes).putString("custom_mob_iface", customIface).commit();
                                SpeedMeterService.usageOffset = SpeedMeterService.prefs.getFloat("received1", TrafficStats1.getMobileTotal(SpeedMeterService.mobileInterface)) - SpeedMeterService.prefs.getFloat("today1", 0.0f);
                            } else if (TrafficStats1.getMobileRx(SpeedMeterService.mobileInterface) > 0) {
                                // With no name and received bytes on index 0, -5 is stored and
                                // probing ends. Otherwise the index stays 0, but tick 129 will not
                                // come again.
                                SpeedMeterService.prefs.edit().putInt("mob_interface", -5).commit();
                                SpeedMeterService.mobileInterface = -5;
                            }
                        }
                    } else {
                        SpeedMeterService.prefs.edit().putInt("mob_interface", -5).commit();
                        SpeedMeterService.mobileInterface = -5;
                    }
                } catch (UnsatisfiedLinkError e) {
                    // Probing is retried on the next matching tick, since mobileInterface is
                    // unchanged.
                    Log.w("internetspeed", "UnsatisfiedLinkError : cannot find method");
                    e.printStackTrace();
                }
            }
        } else if (SpeedMeterService.otherConnected) {
            // totalBytes is used twice here. First it is the mobile counter sum that refreshes the
            // mobile usage text. Then it is replaced by the device-wide totals from
            // android.net.TrafficStats, which the speeds and the end-of-tick baseline use.
            SpeedMeterService.totalBytes = TrafficStats1.getMobileRx(SpeedMeterService.mobileInterface) + TrafficStats1.getMobileTx(SpeedMeterService.mobileInterface);
            SpeedMeterService.mobileUsageKb = (SpeedMeterService.totalBytes - SpeedMeterService.usageOffset) / 1024.0f;
            SpeedMeterService.mobileUsageText = SpeedMeterService.formatBytes(SpeedMeterService.mobileUsageKb);
            SpeedMeterService.mobileUsageMb = SpeedMeterService.thisMonthMobile + SpeedMeterService.mobileUsageKb / 1024.0f;
            SpeedMeterService.rxBytes = TrafficStats.getTotalRxBytes();
            SpeedMeterService.txBytes = TrafficStats.getTotalTxBytes();
            SpeedMeterService.totalBytes = SpeedMeterService.txBytes + SpeedMeterService.rxBytes;
            SpeedMeterService.totalSpeed = (int) (SpeedMeterService.totalBytes - SpeedMeterService.previousTotalBytes);
            SpeedMeterService.uploadSpeed = (int) (SpeedMeterService.txBytes - SpeedMeterService.lastTxBytes);
            SpeedMeterService.downloadSpeed = (int) (SpeedMeterService.rxBytes - SpeedMeterService.lastRxBytes);
        } else {
            // With no connection, the counters are left as they were, so the baseline carries over
            // to the next tick.
            SpeedMeterService.totalSpeed = 0;
            SpeedMeterService.downloadSpeed = 0;
            SpeedMeterService.uploadSpeed = 0;
        }
        // Speeds are multiplied by 8 to show bits, so 1500 bytes becomes 12000 bits. This happens
        // before notifLevel is set below.
        if (SpeedMeterService.useBits) {
            SpeedMeterService.totalSpeed *= 8;
            SpeedMeterService.downloadSpeed *= 8;
            SpeedMeterService.uploadSpeed *= 8;
        }
        // The notification is skipped while the speed stays at zero. It is still refreshed once on
        // the tick where the speed falls to zero, and after notifLevel is set to ask for a redraw.
        if (SpeedMeterService.totalSpeed != 0 || SpeedMeterService.notifLevel != 0.0f) {
            // pick the status bar icon that matches the current speed
            if (SpeedMeterService.totalSpeed < 1024) {
                // The icon is notifIcon plus an offset from 0 to 1281. Below 1024 the offset is 0.
                SpeedMeterService.iconLevel = SpeedMeterService.notifIcon;
            } else if (SpeedMeterService.totalSpeed < 1048576) {
                // 5120 gives an offset of 5. Any speed above 1022976 (999 x 1024) is capped at
                // 1000.
                SpeedMeterService.iconLevel = SpeedMeterService.notifIcon + (SpeedMeterService.totalSpeed / 1024);
                if (SpeedMeterService.totalSpeed > 1022976) {
                    SpeedMeterService.iconLevel = SpeedMeterService.notifIcon + 1000;
                }
            } else if (SpeedMeterService.totalSpeed <= 10485760) {
                // This band uses tenths of 1048576, rounded. 1.5 x 1048576 gives 990 + 15 = 1005,
                // and exactly 10485760 gives 1090.
                SpeedMeterService.iconLevel = (SpeedMeterService.notifIcon + 990) + ((int) ((SpeedMeterService.totalSpeed / 1048576.0f) * 10.0f + 0.5));
            } else if (SpeedMeterService.totalSpeed > 209715200) {
                // Speeds above 209715200 (200 x 1048576) use the last offset.
                SpeedMeterService.iconLevel = SpeedMeterService.notifIcon + 1281;
            } else {
                // Speeds between 10485760 and 209715200 use whole units of 1048576, rounded. 11
                // units give 1091 and 200 give 1280.
                SpeedMeterService.iconLevel = (SpeedMeterService.notifIcon + 1080) + ((int) (SpeedMeterService.totalSpeed / 1048576.0f + 0.5));
            }
            SpeedMeterService.notifBuilder.setSmallIcon(SpeedMeterService.iconLevel);
            SpeedMeterService.textBuilder.delete(0, SpeedMeterService.textBuilder.length());
            // Lollipop and later show the speed as the title and the usage line as the content
            // text. Older devices put everything into one text of a cloned RemoteViews.
            if (SpeedMeterService.isLollipopDevice) {
                if (!SpeedMeterService.showUpAndDown) {
                    SpeedMeterService.textBuilder.append(SpeedMeterService.notifSpeedText).append(SpeedMeterService.formatRate(SpeedMeterService.totalSpeed));
                } else {
                    SpeedMeterService.textBuilder.append(SpeedMeterService.notifDownText).append(SpeedMeterService.formatRate(SpeedMeterService.downloadSpeed)).append(SpeedMeterService.notifUpText).append(SpeedMeterService.formatRate(SpeedMeterService.uploadSpeed));
                }
                if (SpeedMeterService.hasTelephony) {
                    SpeedMeterService.textBuilder.append(SpeedMeterService.wifiSsid).append(" ").append(SpeedMeterService.wifiSignalText);
                }
                SpeedMeterService.speedText = SpeedMeterService.textBuilder.toString();
                SpeedMeterService.textBuilder.delete(0, SpeedMeterService.textBuilder.length());
                if (SpeedMeterService.hasTelephony) {
                    SpeedMeterService.textBuilder.append(SpeedMeterService.notifMobileText).append(SpeedMeterService.mobileUsageText).append("   ").append(SpeedMeterService.notifWifiText).append(SpeedMeterService.wifiUsageText);
                } else {
                    SpeedMeterService.textBuilder.append(SpeedMeterService.notifWifiText).append(SpeedMeterService.wifiUsageText).append("   ").append(SpeedMeterService.wifiSsid).append(" ").append(SpeedMeterService.wifiSignalText);
                }
                SpeedMeterService.notifBuilder.setContentTitle(SpeedMeterService.speedText);
                SpeedMeterService.notifBuilder.setContentText(SpeedMeterService.textBuilder.toString());
            } else {
                // The template is cloned each tick, so the text set below goes on a fresh copy.
                SpeedMeterService.remoteViews = SpeedMeterService.notifViews.clone();
                if (!SpeedMeterService.showUpAndDown) {
                    SpeedMeterService.textBuilder.append(SpeedMeterService.notifSpeedText).append(SpeedMeterService.formatRate(SpeedMeterService.totalSpeed));
                } else {
                    SpeedMeterService.textBuilder.append(SpeedMeterService.notifDownText).append(SpeedMeterService.formatRate(SpeedMeterService.downloadSpeed)).append(SpeedMeterService.notifUpText).append(SpeedMeterService.formatRate(SpeedMeterService.uploadSpeed));
                }
                if (SpeedMeterService.hasTelephony) {
                    SpeedMeterService.textBuilder.append(SpeedMeterService.wifiSsid).append(" ").append(SpeedMeterService.wifiSignalText).append("\n").append(SpeedMeterService.notifMobileText).append(SpeedMeterService.mobileUsageText).append("   ").append(SpeedMeterService.notifWifiText).append(SpeedMeterService.wifiUsageText);
                } else {
                    SpeedMeterService.textBuilder.append("\n").append(SpeedMeterService.notifWifiText).append(SpeedMeterService.wifiUsageText).append("   ").append(SpeedMeterService.wifiSsid).append(" ").append(SpeedMeterService.wifiSignalText);
                }
                SpeedMeterService.remoteViews.setTextViewText(R.id.title, SpeedMeterService.textBuilder.toString());
                SpeedMeterService.notifBuilder.setContent(SpeedMeterService.remoteViews);
            }
            // startForeground with id 1 on every drawn tick re-posts the same notification with
            // the new icon and text.
            SpeedMeterService.service.startForeground(1, SpeedMeterService.notifBuilder.build());
        }
        // These become the baseline for the next tick's differences. notifLevel keeps the speed
        // after any bit conversion.
        SpeedMeterService.previousTotalBytes = SpeedMeterService.totalBytes;
        SpeedMeterService.lastTxBytes = SpeedMeterService.txBytes;
        SpeedMeterService.lastRxBytes = SpeedMeterService.rxBytes;
        SpeedMeterService.notifLevel = SpeedMeterService.totalSpeed;
        // The next tick is queued 1000 ms ahead. That delay is the interval the differences above
        // treat as one second.
        SpeedMeterService.updateHandler.sendEmptyMessageDelayed(1, 1000);
    }
}
