/*
 * Shows one district's service outlets as a list of name, address and phone rows. newInstance
 * stores the district's JSON array text in the fragment arguments; onCreate parses it into shops,
 * and ShopAdapter binds one array entry per row. Because the data lives in the arguments, the list
 * is rebuilt from the same text when the fragment is recreated.
 */
package com.alriza.bus.fragment.tab3;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alriza.bus.R;
import com.alriza.bus.util.S;
import com.yqritc.recyclerviewflexibledivider.HorizontalDividerItemDecoration;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 琴岛通网点的一页：一个区的网点，每行名称、地址、电话
 */
public class QinDaoServiceContentFragment extends Fragment {

    /**
     * Starts as an empty array, so if parsing fails the list simply shows no rows.
     */
    private JSONArray shops = new JSONArray();

    /**
     * @param shopsJsonArray 该区网点的JSON数组，每项有name、address、phone
     */
    public static QinDaoServiceContentFragment newInstance(String shopsJsonArray) {
        QinDaoServiceContentFragment fragment = new QinDaoServiceContentFragment();
        Bundle args = new Bundle();
        // Kept as a string in the arguments because a Bundle cannot hold a JSONArray.
        args.putString("data", shopsJsonArray);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            // On malformed JSON the exception is logged and shops keeps its empty default.
            shops = new JSONArray(getArguments().getString("data"));
        } catch (JSONException e) {
            S.i(e);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        RecyclerView rlv = (RecyclerView) inflater.inflate(R.layout.fragment_qin_dao_service_content, container, false);
        rlv.setLayoutManager(new LinearLayoutManager(getActivity()));
        // Rows are separated by 1-pixel dividers in the search divider color.
        rlv.addItemDecoration(new HorizontalDividerItemDecoration.Builder(getActivity()).colorResId(R.color.search_divider_color).size(1).build());
        rlv.setAdapter(new ShopAdapter());
        return rlv;
    }

    class ShopAdapter extends RecyclerView.Adapter<ShopAdapter.ShopViewHolder> {

        @Override
        public ShopViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new ShopViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.qin_dao_service_item, parent, false));
        }

        @Override
        public void onBindViewHolder(ShopViewHolder holder, int position) {
            JSONObject shop = shops.optJSONObject(position);
            // optString returns "" for a missing key, so an entry lacking a field shows an empty
            // text.
            holder.tv_name.setText(shop.optString("name"));
            holder.tv_address.setText(shop.optString("address"));
            holder.tv_phone.setText(shop.optString("phone"));
        }

        @Override
        public int getItemCount() {
            // One row per array entry.
            return shops.length();
        }

        class ShopViewHolder extends RecyclerView.ViewHolder {
            TextView tv_name;
            TextView tv_address;
            TextView tv_phone;

            ShopViewHolder(View itemView) {
                super(itemView);
                tv_name = (TextView) itemView.findViewById(R.id.tv_name);
                tv_address = (TextView) itemView.findViewById(R.id.tv_address);
                tv_phone = (TextView) itemView.findViewById(R.id.tv_phone);
            }
        }
    }
}
