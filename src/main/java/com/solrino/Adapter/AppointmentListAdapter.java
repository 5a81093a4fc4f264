/*
 * Shows a list of providers backed by six parallel string ArrayLists, one per field, all read at
 * the same row position. Avatars are cached in the shared Config.cachBitmap list: the constructor
 * refills it with one placeholder per provider, and AppListAsycTask downloads each position's
 * image once. Tapping a row starts AppointmentDetailActivity and records the tapped index in
 * Config.ProviderPosition, which is the only data the screen is given.
 */
package com.solrino.Adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.solrino.Utility.AsyncTaskUtility.WebServiceAPI;
import com.solrino.domain.BitmapLoad;
import com.solrino.flyingsoul.AppointmentDetailActivity;
import com.solrino.flyingsoul.R;
import com.solrino.module.Config;

import java.util.ArrayList;

public class AppointmentListAdapter extends BaseAdapter {
    private LayoutInflater inflater;
    private Context context;
    /**
     * Parallel lists indexed by row position. Every list needs at least as many elements as
     * ProvidersID, which sets the row count.
     */
    ArrayList<String> ProvidersID;
    ArrayList<String> ProvidersFullName;
    ArrayList<String> ProvidersJobTitle;
    ArrayList<String> ProvidersAvatar;
    ArrayList<String> ProvidersLocationsName;
    ArrayList<String> ProvidersCategoriesName;
    public AppointmentListAdapter(Context context,ArrayList<String> ProvidersID,ArrayList<String> ProvidersFullName,
                                  ArrayList<String> ProvidersJobTitle,ArrayList<String> ProvidersAvatar,
                                  ArrayList<String> ProvidersLocationsName,ArrayList<String> ProvidersCategoriesName){
        this.inflater = LayoutInflater.from(context);
        this.ProvidersID = ProvidersID;
        this.ProvidersFullName = ProvidersFullName;
        this.ProvidersJobTitle = ProvidersJobTitle;
        this.ProvidersAvatar = ProvidersAvatar;
        this.ProvidersLocationsName = ProvidersLocationsName;
        this.ProvidersCategoriesName = ProvidersCategoriesName;
        this.context = context;

        // One placeholder cache entry per provider, with its load flag false, so getView can index
        // the cache by row position. Entries of an earlier list are dropped first.
        Config.cachBitmap.clear();
        for(int  i =0 ; i<ProvidersID.size();i++){
            BitmapLoad LoadItem = new BitmapLoad();
            LoadItem.setBitmap(BitmapFactory.decodeResource(context.getResources(),R.drawable.ic_logout));
            LoadItem.setLoad(false);
            Config.cachBitmap.add(LoadItem);
        }

    }
    @Override
    public int getCount() {

        // The count comes from ProvidersID alone; getView reads the other five lists and the cache
        // at the same index.
        return ProvidersID.size();
    }

    @Override
    public Object getItem(int i) {
        // No item object is exposed; callers identify a row by its position.
        return null;
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        // A new row is inflated on every call and the recycled view is ignored, so each row starts
        // with fresh widgets and needs no holder.
        view = inflater.inflate(R.layout.list_appointment, null);
        final TextView mProvidersFullName = (TextView)view.findViewById(R.id.providers_fullname);
        final TextView mProvidersJobTitle = (TextView)view.findViewById(R.id.providers_jobt_itle);
        final TextView mProvidersLocationsName = (TextView)view.findViewById(R.id.providers_locations_name);
        final TextView mProvidersCategoriesName = (TextView)view.findViewById(R.id.providers_categories_name);
        final ImageView mProvidersAvatar = (ImageView)view.findViewById(R.id.providers_avatar);
        mProvidersFullName.setText(ProvidersFullName.get(i));
        mProvidersJobTitle.setText(ProvidersJobTitle.get(i));
        mProvidersLocationsName.setText(ProvidersLocationsName.get(i));
        mProvidersCategoriesName.setText(ProvidersCategoriesName.get(i));
        // Same scheme as the history list. The load flag is set as soon as the download starts, so
        // later binds show the cached bitmap, which stays the placeholder until the task stores
        // the result.
        if(!Config.cachBitmap.get(i).getLoad()) {
            AppListAsycTask asyncTask = new AppListAsycTask(mProvidersAvatar,i);
            asyncTask.execute(ProvidersAvatar.get(i));
            Config.cachBitmap.get(i).setLoad(true);
        }
        else{
            mProvidersAvatar.setImageBitmap(Config.cachBitmap.get(i).getBitmap());
        }
        // The listener keeps the row's provider ID and position, and onClick uses only the
        // position.
        view.setOnClickListener(new listClick(ProvidersID.get(i),i));
        return view;
    }
    class listClick implements View.OnClickListener {
        private String ProvidersID;
        private int Position;
        private  listClick(String ProvidersID,int Position)
        {
            this.ProvidersID = ProvidersID;
            this.Position = Position;
        }
        @Override
        public void onClick(View view) {
            Intent intent = new Intent();
            intent.setClass(view.getContext(),AppointmentDetailActivity.class);
            view.getContext().startActivity(intent);
            // startActivity returns before the new activity is created, so this index is in place
            // by the time that activity starts up.
            Config.ProviderPosition = this.Position;
        }
    }
    public void updateAdapterList(ArrayList<String> ProvidersID,ArrayList<String> ProvidersFullName,
                                  ArrayList<String> ProvidersJobTitle,ArrayList<String> ProvidersAvatar,
                                  ArrayList<String> ProvidersLocationsName,ArrayList<String> ProvidersCategoriesName){
        // Config.cachBitmap is left as the constructor built it, so rows are bound against the
        // cache entries made for the first list.
        this.ProvidersID = ProvidersID;
        this.ProvidersFullName = ProvidersFullName;
        this.ProvidersJobTitle = ProvidersJobTitle;
        this.ProvidersAvatar = ProvidersAvatar;
        this.ProvidersLocationsName = ProvidersLocationsName;
        this.ProvidersCategoriesName = ProvidersCategoriesName;
        notifyDataSetChanged();
    }
    public class AppListAsycTask extends AsyncTask<String, Void, Bitmap> {
        private ImageView imageView;
        private BitmapLoad cache;
        public AppListAsycTask(ImageView imageView,int position) {
            this.imageView=imageView;
            // The cache entry is captured on the UI thread when the task is built, before the
            // background download runs.
            this.cache = Config.cachBitmap.get(position);
        }
        @Override
        protected Bitmap doInBackground(String... strings) {
            String url = strings[0];
            Bitmap result = WebServiceAPI.getBitmapFromURL(url);
            // Cached on the background thread so later binds for this position reuse the image
            // without downloading again. The entry is the one taken when the task was made, as a
            // new list may have replaced the cache meanwhile.
            this.cache.setBitmap(result);
            return result;
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            super.onPostExecute(bitmap);
            // Sets the image on the view captured at creation. notifyDataSetChanged then rebuilds
            // the visible rows from the cache, which now holds the downloaded bitmap.
            this.imageView.setImageBitmap(bitmap);
            notifyDataSetChanged();
        }
    }
}
