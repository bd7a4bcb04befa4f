package com.obririo.hander;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * The keep-alive daemon's service in the ":internet2" process: it keeps that process running and
 * binds nothing.
 */
public class Service2 extends Service {
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
