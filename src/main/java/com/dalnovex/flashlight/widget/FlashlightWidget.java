/*
 * Sets up both buttons on every instance of the widget so that clicks broadcast to
 * FlashlightIntentReceiver. One button sends the torch action and the other sends the SOS action.
 */
package com.dalnovex.flashlight.widget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.widget.RemoteViews;

import com.dalnovex.flashlight.Constant;
import com.dalnovex.flashlight.R;

public class FlashlightWidget extends AppWidgetProvider {
    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        Intent intent = new Intent(context, FlashlightIntentReceiver.class);
        intent.setAction(Constant.FLASH_WIDGET);
        Intent intentSOS = new Intent(context, FlashlightIntentReceiver.class);
        intentSOS.setAction(Constant.FLASH_SOS_WIDGET);
        // Both broadcasts use request code 0 but carry different actions, so the system keeps them
        // as two distinct PendingIntents rather than one shared one.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, intent, 0);
        PendingIntent pendingSOS = PendingIntent.getBroadcast(context, 0, intentSOS, 0);
        RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.flashlight_widget);
        remoteViews.setOnClickPendingIntent(R.id.btnPowerWidget, pendingIntent);
        remoteViews.setOnClickPendingIntent(R.id.btnSOSWidget, pendingSOS);
        // Click handlers are attached only here. The receiver's updates are partial, so they merge
        // into these views and keep the intents.
        appWidgetManager.updateAppWidget(appWidgetIds, remoteViews);
    }
}
