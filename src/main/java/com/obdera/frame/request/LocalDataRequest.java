package com.obdera.frame.request;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.android.volley.Response;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * A request for local data: {@link #parseResponse} reads it on a worker thread (one at a time,
 * since they read the database), and the listener receives the result on the main thread.
 */
public abstract class LocalDataRequest<T> implements ResultRequest<T> {

    /**
     * One thread for all instances, so reads never overlap and run in the order execute was
     * called.
     */
    private static final Executor WORKER = Executors.newSingleThreadExecutor(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread thread = new Thread(r, "LocalDataRequest");
            thread.setDaemon(true);
            return thread;
        }
    });

    protected Context context;
    private final Response.Listener<Result<T>> listener;

    public LocalDataRequest(Context context, Response.Listener<Result<T>> listener) {
        this.context = context;
        this.listener = listener;
    }

    /**
     * Reads the data; a local request has no reply, so data is null.
     */
    public abstract Result<T> parseResponse(Object data);

    @Override
    public void execute() {
        // Bound to the main looper, so the result reaches the listener on the main thread
        // whichever thread called execute.
        final Handler main = new Handler(Looper.getMainLooper());
        WORKER.execute(new Runnable() {
            @Override
            public void run() {
                final Result<T> result = parseResponse(null);
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        // With a null listener the data is read and dropped.
                        if (listener != null) {
                            listener.onResponse(result);
                        }
                    }
                });
            }
        });
    }
}
