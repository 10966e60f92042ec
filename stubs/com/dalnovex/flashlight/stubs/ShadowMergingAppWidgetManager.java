package com.dalnovex.flashlight.stubs;

import android.appwidget.AppWidgetManager;
import android.widget.RemoteViews;

import java.util.Map;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.util.ReflectionHelpers;

/**
 * Stand-in for the launcher's widget host. Robolectric's AppWidgetManager drops partial updates
 * (the real partiallyUpdateAppWidget returns at once there), so this merges each one into the
 * placed widget's stored views and applies them to its view, as Android's host does: the click
 * intents set earlier stay, and a rebuilt view shows the merged images.
 */
@Implements(AppWidgetManager.class)
public class ShadowMergingAppWidgetManager extends ShadowAppWidgetManager {

    @Implementation
    protected void partiallyUpdateAppWidget(int[] appWidgetIds, RemoteViews views) {
        Map<Integer, Object> widgets = ReflectionHelpers.getField(this, "widgetInfos");
        for (int appWidgetId : appWidgetIds) {
            RemoteViews stored = ReflectionHelpers.getField(widgets.get(appWidgetId), "lastRemoteViews");
            stored.mergeRemoteViews(views);
            updateAppWidget(appWidgetId, stored);
        }
    }
}
