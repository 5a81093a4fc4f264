/*
 * Backs a list of stores used as location filters, in which each row shows a name, an address and
 * a check icon. The icon is visible when the store's ID is in Config.FilterLocations. A tap flips
 * the flag at that position in Config.StoresCheck, passes the ID to
 * Validation.UpdateLocationsFilter, then calls updateAdapterList so the rows rebind. All six lists
 * are static and parallel by position, and the latest constructor or update call sets them for
 * every instance.
 */
package com.solrino.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.solrino.Utility.AsyncTaskUtility.Validation;
import com.solrino.flyingsoul.R;
import com.solrino.module.Config;

import java.util.ArrayList;

public class SearchLocationsListAdapter extends BaseAdapter {

    private LayoutInflater inflater;
    private Context context;


    /**
     * Static, so a later constructor or updateAdapterList call replaces these lists for every
     * adapter instance at once.
     */
    public static ArrayList<String> StoresID;
    public static ArrayList<String> StoresName;
    public static ArrayList<String> StoresAddress;
    /**
     * Coordinates are kept as strings alongside the other parallel lists and are not shown in the
     * row.
     */
    public static ArrayList<String> StoresLat;
    public static ArrayList<String> StoresLng;
    public static ArrayList<Boolean> StoresCheck;

    public SearchLocationsListAdapter(Context context ,ArrayList<String> StoresID ,ArrayList<String> StoresName,
                                      ArrayList<String> StoresAddress,ArrayList<String> StoresLat ,ArrayList<String> StoresLng ,ArrayList<Boolean> StoresCheck ){
        inflater = LayoutInflater.from(context);

        this.StoresID = StoresID;
        this.StoresName = StoresName;
        this.StoresAddress = StoresAddress;
        this.StoresLat = StoresLat;
        this.StoresLng = StoresLng;
        this.StoresCheck = StoresCheck;
        this.context = context;
    }

    @Override
    public int getCount() {
        // The size of the ID list alone sets the row count, so the name and address lists must be
        // at least as long or getView throws IndexOutOfBoundsException.
        return StoresID.size();
    }

    @Override
    public Object getItem(int position) {
        // No item object is returned, so callers read the static lists by position.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        // A new row is inflated on every call and convertView is never reused.
        View view = inflater.inflate(R.layout.list_search_locations,parent,false);

        TextView mStoresName = (TextView) view.findViewById(R.id.stores_name);
        TextView mStoresAddress = (TextView) view.findViewById(R.id.stores_address);
        ImageView mStoresCheck = (ImageView) view.findViewById(R.id.stores_check);

        ////// 設定數值
        mStoresName.setText(StoresName.get(position));
        // The name and address for a row come from the same index, which is why the lists must
        // stay aligned.
        mStoresAddress.setText(StoresAddress.get(position));

        // Visibility is driven by Config.FilterLocations rather than StoresCheck, and INVISIBLE
        // keeps the icon's space so the text does not move.
        if(Config.FilterLocations.contains(StoresID.get(position))) {mStoresCheck.setVisibility(View.VISIBLE); }
        else{ mStoresCheck.setVisibility(View.INVISIBLE);}
        // The ID and position are captured now and used when the row is tapped.
        view.setOnClickListener(new listClick(StoresID.get(position),position));
        return view;
    }

    class listClick implements View.OnClickListener {
        private String ID;
        private int position;
        private listClick(String StoresID , int position){
            this.ID = StoresID;
            this.position = position;
        }
        @Override
        public void onClick(View view) {
            // Unboxing the stored flag throws NullPointerException if the entry at this position
            // is null.
            if(Config.StoresCheck.get(position)){//已勾選=>切換非勾選
                Config.StoresCheck.set(position, false);
            }else{ //尚未勾選=>切換勾選
                Config.StoresCheck.set(position, true);
            }

            // This runs before the redraw, so any change it makes to the location filter shows
            // when the rows rebind.
            Validation.UpdateLocationsFilter(ID);
            // The current static lists are passed back in, so this only triggers a redraw.
            updateAdapterList(StoresID ,StoresName ,StoresAddress ,StoresLat ,StoresLng ,StoresCheck);
        }
    }

    /**
     * Replaces all six lists together and calls notifyDataSetChanged so the list view rebinds
     * every row.
     */
    public void updateAdapterList(ArrayList<String> StoresID ,ArrayList<String> StoresName ,ArrayList<String> StoresAddress ,
                                  ArrayList<String> StoresLat ,ArrayList<String> StoresLng ,ArrayList<Boolean> StoresCheck ){
        this.StoresID = StoresID;
        this.StoresName = StoresName;
        this.StoresAddress = StoresAddress;
        this.StoresLat = StoresLat;
        this.StoresLng = StoresLng;
        this.StoresCheck = StoresCheck;
        notifyDataSetChanged();
    }


}
