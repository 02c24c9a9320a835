/*
 * Binds a list of member profiles to rows showing a name and a head image. The placeholder bitmap
 * decoded at construction is handed to ImageLoadTask for each row. InviteDialogListener recycles
 * and clears that bitmap, so rows bound afterwards get a null placeholder.
 */
package com.bellenix.app.activity;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bellenix.app.R;
import com.bellenix.app.noneui.BmsObject;
import com.bellenix.app.noneui.MyApplication;
import com.bellenix.app.noneui.cache.UserProfile;
import com.bellenix.app.util.ImageLoadTask;

import java.util.List;

class MemberListAdapter2 extends ArrayAdapter {
    /**
     * The same list is given to the superclass; getCount reads its size directly.
     */
    private List items;
    private int layoutResource;
    /**
     * Decoded once and shared by every row; it is package-private so the invite listener can free
     * it.
     */
    Bitmap headBitmap;
    final RtvActivity activity;
    

    public MemberListAdapter2(RtvActivity activity,Context context, int layoutResource, List items) {
        super(context, layoutResource,items);
        this.activity = activity;

        this.items = items;
        this.layoutResource = layoutResource;
        this.headBitmap=BitmapFactory.decodeResource(MyApplication.getInstance().getResources(),
                R.drawable.icon_ant_circle);
    }

    @Override
    public int getCount() {
        return items.size();
    }



    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view;

        // Reuses a recycled row when one is given; otherwise inflates a new one without a parent.
        if (convertView != null) {
            view = convertView;
        }
        else {
            view = LayoutInflater.from(getContext()).inflate(layoutResource, null);
        }



        TextView tView = (TextView)view.findViewById(R.id.membername);
        ImageView iView = (ImageView)view.findViewById(R.id.memberhead);
        // Items must be UserProfile and also BmsObject, or the casts here and below throw.
        String labelText = ((UserProfile)getItem(position)).getName();
        // Visibility is reset because a reused view keeps whatever state it last had.
        view.setVisibility(View.VISIBLE);
        tView.setVisibility(View.VISIBLE);
        tView.setText(labelText);
        // Passes the profile id, the placeholder, the image view, the item as a BmsObject and the
        // file name to ImageLoadTask.
        ImageLoadTask.loadInto(((UserProfile) getItem(position)).getId(), headBitmap, iView, (BmsObject) getItem(position), "profilehead.jpg");


       
        return view;

    }
}
