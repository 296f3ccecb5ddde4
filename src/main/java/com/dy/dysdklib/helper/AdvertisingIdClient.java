/*
 * Reads the Google advertising id by binding the Play services identifier service and calling its
 * getId method through a raw Binder transaction. getGoogleAdId binds, waits on
 * AdvertisingConnection's queue for the binder, runs getId, and unbinds in finally.
 */
package com.dy.dysdklib.helper;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.Looper;
import android.os.Parcel;

import java.io.IOException;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * 描述：通过绑定谷歌服务读取广告id（必须在子线程调用）
 */
public class AdvertisingIdClient {

    /**
     * 读取谷歌广告id；主线程调用或谷歌服务不存在时抛出异常
     */
    public static String getGoogleAdId(Context context) throws Exception {
        // The binder arrives through onServiceConnected on the main thread, so waiting for it on
        // that thread would block the very callback it is waiting for.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            throw new IllegalStateException("Cannot call in the main thread, You must call in the other thread");
        }
        AdvertisingConnection connection = new AdvertisingConnection();
        Intent intent = new Intent("com.google.android.gms.ads.identifier.service.START");
        intent.setPackage("com.google.android.gms");
        // resolveService is checked first, so bindService is not attempted when the service is
        // absent; either failure throws IOException.
        if (context.getPackageManager().resolveService(intent, 0) == null
                || !context.bindService(intent, connection, Context.BIND_AUTO_CREATE)) {
            // 没有谷歌服务
            throw new IOException("Google Play services not available");
        }
        try {
            return getId(connection.getBinder());
        } finally {
            context.unbindService(connection);
        }
    }

    /**
     * IAdvertisingIdService 的第一个方法 getId()
     */
    private static String getId(IBinder binder) throws Exception {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken("com.google.android.gms.ads.identifier.internal.IAdvertisingIdService");
            // FIRST_CALL_TRANSACTION selects the interface's first method; the interface token
            // written above must match the service's descriptor, or the call is rejected.
            binder.transact(IBinder.FIRST_CALL_TRANSACTION, data, reply, 0);
            // Rethrows any exception the service wrote into the reply, before the id string is
            // read.
            reply.readException();
            return reply.readString();
        } finally {
            reply.recycle();
            data.recycle();
        }
    }

    /**
     * 阻塞等待服务连接的 ServiceConnection
     */
    private static final class AdvertisingConnection implements ServiceConnection {

        /**
         * Capacity 1: the first binder is kept and later offers are dropped; null binders are
         * never queued.
         */
        private final LinkedBlockingQueue<IBinder> queue = new LinkedBlockingQueue<>(1);

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            if (service != null) {
                queue.offer(service);
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
        }

        IBinder getBinder() throws Exception {
            // 最多等待10秒
            IBinder binder = queue.poll(10, TimeUnit.SECONDS);
            // A timeout returns null here and becomes an IOException; the caller's finally still
            // unbinds.
            if (binder == null) {
                throw new IOException("Google Play services not connected");
            }
            return binder;
        }
    }
}
