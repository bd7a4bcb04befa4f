/*
 * Each message rebuilds a traffic table in textViewTitle and asks activity.refreshHandler for
 * another message one second later. For every name in InterfaceDebug.interfaceNames it reads
 * rx_bytes and tx_bytes from sysfs, sums them in KiB, and prints the total and the change since
 * the value stored at the same index of InterfaceDebug.trafficKb, then stores the new total there.
 * Two TrafficStats rows follow in slots size() and size()+1, so trafficKb must hold at least
 * size()+2 entries.
 */
package app.speedmeter.ui;

import android.net.TrafficStats;
import android.os.Handler;
import android.os.Message;
import android.widget.TextView;

import com.pelvetia.internetchecker.InterfaceDebug;
import com.pelvetia.internetchecker.R;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;

/**
 * Handles display of network statistics in automatic checks for InterfaceDebug activity.
 * Handles incoming messages for updating the network stats TextView
 */
public class NetworkStatsHandler extends Handler {

    public final InterfaceDebug activity;

/** Constructor
 * @param activity The activity containing the UI elements to update
 */
    public NetworkStatsHandler(InterfaceDebug activity) {
        this.activity = activity;
    }

/** Updates the network statistics display and schedules the next update
 * @param msg The incoming message (not used directly)
 */
    @Override
    public void handleMessage(Message msg) {
        long bytes;
        int i;

        StringBuilder dataMsg = new StringBuilder();

        // i is declared outside the loop so the TrafficStats rows below can use size() and
        // size()+1 as their slots.
        for (i=0; i<InterfaceDebug.interfaceNames.size(); i++) {
            dataMsg.append(InterfaceDebug.interfaceNames.get(i)+"\t\t\t\t");

            File file_rx = new File("/sys/class/net/"+InterfaceDebug.interfaceNames.get(i)+"/statistics/rx_bytes");
            File file_tx = new File("/sys/class/net/"+InterfaceDebug.interfaceNames.get(i)+"/statistics/tx_bytes");
            try (FileReader fr_rx = new FileReader(file_rx);
                 FileReader fr_tx = new FileReader(file_tx);
                 BufferedReader rx_reader = new BufferedReader(fr_rx);
                 BufferedReader tx_reader = new BufferedReader(fr_tx)) {
                // Example: rx 3,000,000 plus tx 1,096,000 is 4,096,000 bytes, /1024 gives 4000; if
                // the slot held 3900, the row shows 4000 and 100. Integer division drops any
                // remainder.
                bytes = (Long.parseLong(rx_reader.readLine())+Long.parseLong(tx_reader.readLine()))/1024;

                dataMsg.append(bytes+"\t\t\t\t");
                dataMsg.append((bytes-InterfaceDebug.trafficKb.get(i)) + "\n");
                InterfaceDebug.trafficKb.set(i, bytes);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
                dataMsg.append("\n");
            } catch (IOException e) {
                e.printStackTrace();
                dataMsg.append("\n");
            }
        }

        // Device-wide totals from TrafficStats, in the same KiB unit as the sysfs rows.
        bytes = (TrafficStats.getTotalRxBytes()+TrafficStats.getTotalTxBytes())/1024;
        dataMsg.append("getTotalBytes\t\t\t\t");
        dataMsg.append(bytes+"\t\t\t\t");
        dataMsg.append((bytes-InterfaceDebug.trafficKb.get(i)) + "\n");
        InterfaceDebug.trafficKb.set(i, bytes);

        bytes = (TrafficStats.getMobileRxBytes()+TrafficStats.getMobileTxBytes())/1024;
        dataMsg.append("getMobileBytes\t\t\t\t");
        dataMsg.append(bytes+"\t\t\t\t");
        dataMsg.append((bytes-InterfaceDebug.trafficKb.get(i+1)) + "\n");
        InterfaceDebug.trafficKb.set(i+1, bytes);

        ((TextView) activity.findViewById(R.id.textViewTitle)).setText(dataMsg.toString());
        // 1000 ms delay between refreshes.
        activity.refreshHandler.sendEmptyMessageDelayed(0, 1000L);
    }
}
