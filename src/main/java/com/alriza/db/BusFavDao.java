package com.alriza.db;

import android.content.Context;

import com.alriza.bus.entity.sugar.FavEntity;
import com.alriza.entity.BusInfoFav;
import com.orm.SugarRecord;

import java.util.ArrayList;

/**
 * The older version's favourites, kept where the program keeps its favourites: Sugar's FavEntity.
 */
public class BusFavDao {

	/**
	 * Takes over the favourites of version 1.5.1 (FormerDbHelper): "MT" is direction 1, "MO" 0.
	 */
	public static void getLastFav(Context context, ArrayList<BusInfoFav> favs) {
		for (BusInfoFav fav : favs) {
			FavEntity entity = new FavEntity();
			entity.setRouteid(fav.getRouteId());
			entity.setStationid(fav.getStationId());
			entity.setDirection("MT".equals(fav.getDirect()) ? 1 : 0);
			SugarRecord.save(entity);
		}
	}
}
