/*
 * Behaves the same as BusFavAdapter. It binds cursor columns through the drag-sort base class,
 * tags each row's delete icon with its position and keeps a BusInfoFav list in row order. Its
 * confirmation dialog deletes the favorite at a given position through BusFavDao and shows the
 * position and the returned value in a toast.
 */
package com.alriza.dapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import com.alriza.bus.R;
import com.alriza.db.BusFavDao;
import com.alriza.entity.BusInfoFav;
import com.alriza.utils.ui.dragSortListview.SimpleDragSortCursorAdapter;

import java.util.ArrayList;

public class BusFavEnAdapter extends SimpleDragSortCursorAdapter { 
	private int textViewId = 0;
	private int deleteId = 0;
	private Context mContext;

	/**
	 * Must follow the cursor's row order, because entries are looked up by the same positions the
	 * list shows.
	 */
	private ArrayList<BusInfoFav> busInfoFavArrayList;

	public BusFavEnAdapter(Context ctxt, int rmid, Cursor c, String[] cols,
			int[] ids, int flags, int textViewId, int deleteId,
			ArrayList<BusInfoFav> busInfoFavArrayList) {
		super(ctxt, rmid, c, cols, ids, flags);
		mContext = ctxt;
		this.textViewId = textViewId;
		this.deleteId = deleteId;
		this.busInfoFavArrayList = busInfoFavArrayList;
	}

	public ArrayList<BusInfoFav> getBusInfoFavArrayList() {
		return busInfoFavArrayList;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View v = super.getView(position, convertView, parent);
		// deleteId must name an ImageView in the row layout, or this lookup returns null and
		// setTag throws.
		ImageView deleteImageView = (ImageView) v.findViewById(deleteId);
		// Storing the position here is what ties a tap on the icon back to one favorite.
		deleteImageView.setTag(position);

		return v;
	}

	/**
	 * 删除时对话框
	 * 
	 * @param position
	 *            要删除的收藏的位置
	 */
	private void createEnsureDialog(final int  position) {
		AlertDialog.Builder abuilder = new AlertDialog.Builder(mContext); 
		abuilder.setTitle(R.string.is_del);
		abuilder.setIcon(R.drawable.ic_launcher);
		
		abuilder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Reached only from the OK button; an out-of-range position makes get throw before
				// any delete runs.
				long states = BusFavDao.deleteBusFav(mContext,
						busInfoFavArrayList.get(position));
				Toast.makeText(mContext, "  " + position + "   " + states,
						Toast.LENGTH_LONG).show();
			}
		});

		// The empty listener still gives the dialog a cancel button, which closes it with no
		// change.
		abuilder.setNegativeButton(R.string.cancle, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {

			}
		});

		AlertDialog alertDialog = abuilder.create();
		alertDialog.show();
	}

}
