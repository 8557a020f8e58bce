package com.example.lafamiliatreebank;

import android.content.Context;
import android.support.annotation.NonNull;

import androidx.work.WorkerParameters;

/**
 * The "Hooray!" notice: scheduled and posted as NotificationHandler does it.
 */
public class NotificationBuilder extends NotificationHandler {

    public NotificationBuilder(@NonNull Context context, @NonNull WorkerParameters params) {
        super(context, params);
    }
}
