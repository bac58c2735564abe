/*
 * Binds each placed widget's list to ListService. Its factory loads every saved FavEntity from the
 * Sugar database and turns each into a row with two text lines. The launcher asks the factory for
 * data through onDataSetChanged, then getCount and getViewAt.
 */
package com.alriza.bus.widget;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService;

import com.alriza.bus.R;
import com.alriza.bus.entity.sugar.FavEntity;
import com.orm.SugarRecord;

import java.util.ArrayList;
import java.util.List;

/**
 * 桌面小部件：列表R.id.lv显示收藏的站点，收藏变化时由notifyAppWidgetViewDataChanged刷新
 */
public class QDBusAppWidget extends AppWidgetProvider {

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        for (int id : appWidgetIds) {
            RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.widget_fav_list);
            // Every widget id gets the same service intent, so all instances show the same list.
            views.setRemoteAdapter(R.id.lv, new Intent(context, ListService.class));
            appWidgetManager.updateAppWidget(id, views);
        }
    }

    /**
     * 为列表提供收藏的行，顺序与实时页相同（sid DESC）
     */
    public static class ListService extends RemoteViewsService {

        @Override
        public RemoteViewsFactory onGetViewFactory(Intent intent) {
            return new FavFactory(getApplicationContext());
        }
    }

    static class FavFactory implements RemoteViewsService.RemoteViewsFactory {

        private final Context context;
        private List<FavEntity> favs = new ArrayList<>();

        FavFactory(Context context) {
            this.context = context;
        }

        @Override
        public void onCreate() {
        }

        @Override
        public void onDataSetChanged() {
            // Reloads the whole list each time; until the first call the list is empty and the
            // widget shows no rows.
            favs = SugarRecord.listAll(FavEntity.class, "sid DESC");
        }

        @Override
        public void onDestroy() {
        }

        @Override
        public int getCount() {
            return favs.size();
        }

        @Override
        public RemoteViews getViewAt(int position) {
            FavEntity fav = favs.get(position);
            RemoteViews row = new RemoteViews(context.getPackageName(), R.layout.widget_fav_item);
            // The route name and station name are joined by two spaces.
            row.setTextViewText(R.id.tv_title, fav.getRoutename() + "  " + fav.getStationname());
            row.setTextViewText(R.id.tv_sub_title, fav.getTitle());
            return row;
        }

        @Override
        public RemoteViews getLoadingView() {
            // Returning null lets the launcher use its default loading row.
            return null;
        }

        @Override
        public int getViewTypeCount() {
            return 1;
        }

        @Override
        public long getItemId(int position) {
            // Ids are list positions, which shift when favourites change, so hasStableIds reports
            // false.
            return position;
        }

        @Override
        public boolean hasStableIds() {
            return false;
        }
    }
}
