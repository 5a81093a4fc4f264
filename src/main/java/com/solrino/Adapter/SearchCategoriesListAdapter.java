/*
 * Backs a list of search categories in which each row shows a name and a check icon, and a tap
 * toggles that category in the filter. The icon is visible when the row's ID is in
 * Config.FilterCategories. A tap flips the flag at the row's position in Config.CategoriesCheck,
 * passes the ID to Validation.UpdateCategoriesFilter, then calls updateAdapterList so every row
 * rebinds. The three lists are static and parallel by position, so the latest constructor or
 * update call replaces them for every instance.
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

public class SearchCategoriesListAdapter extends BaseAdapter {
    private LayoutInflater inflater;
    private Context context;

    /**
     * Static, so the assignments through this in the constructor and in updateAdapterList replace
     * these lists for all instances of the adapter.
     */
    public static ArrayList<String> CategoriesID;
    public static ArrayList<String> CategoriesName;
    public static ArrayList<Boolean> CategoriesCheck;

    public SearchCategoriesListAdapter(Context context , ArrayList<String> CategoriesID ,ArrayList<String> CategoriesName ,ArrayList<Boolean> CategoriesCheck ){
        inflater = LayoutInflater.from(context);

        this.CategoriesID = CategoriesID;
        this.CategoriesName = CategoriesName;
        this.CategoriesCheck = CategoriesCheck;
        this.context = context;
    }

    @Override
    public int getCount() {
        // The row count comes from the ID list alone, so CategoriesName must have at least as many
        // entries or getView throws IndexOutOfBoundsException.
        return CategoriesID.size();
    }

    @Override
    public Object getItem(int position) {
        // No item object is exposed, so callers must read the static lists by position instead.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // A new row is inflated on every call and convertView is ignored, so each redraw builds
        // fresh views.
        View view = inflater.inflate(R.layout.list_search_categories,parent,false);

        TextView mCategoriesName = (TextView) view.findViewById(R.id.categories_name);
        ImageView mCategoriesCheck = (ImageView) view.findViewById(R.id.categories_check);

        mCategoriesName.setText(CategoriesName.get(position));

        // The check icon follows membership in Config.FilterCategories, not the CategoriesCheck
        // list, and INVISIBLE keeps the icon's space so the name does not shift.
        if(Config.FilterCategories.contains(CategoriesID.get(position))) {mCategoriesCheck.setVisibility(View.VISIBLE); }
        else{ mCategoriesCheck.setVisibility(View.INVISIBLE);}

        // The listener captures the row's ID and position at bind time.
        view.setOnClickListener(new listClick(CategoriesID.get(position),position));

        return view;
    }
    class listClick implements View.OnClickListener {
        private String ID;
        private int position;
        private listClick(String CategoriesID , int position){
            this.ID = CategoriesID;
            this.position = position;
        }
        @Override
        public void onClick(View view) {
            // The stored Boolean is unboxed here, so a null entry at this position throws
            // NullPointerException.
            if(Config.CategoriesCheck.get(position)){//已勾選=>切換非勾選
                Config.CategoriesCheck.set(position, false);
            }else{ //尚未勾選=>切換勾選
                Config.CategoriesCheck.set(position, true);
            }

            // This runs before the redraw, so any change it makes to the filter is seen when the
            // rows rebind.
            Validation.UpdateCategoriesFilter(ID);
            // The static lists are passed back to themselves, so the only effect is
            // notifyDataSetChanged.
            updateAdapterList(CategoriesID ,CategoriesName ,CategoriesCheck);
        }
    }

    /**
     * Swaps in all three lists together and tells the attached list view to rebind every row.
     */
    public void updateAdapterList(ArrayList<String> CategoriesID ,ArrayList<String> CategoriesName ,ArrayList<Boolean> CategoriesCheck ){
        this.CategoriesID = CategoriesID;
        this.CategoriesName = CategoriesName;
        this.CategoriesCheck = CategoriesCheck;

        notifyDataSetChanged();
    }
}
