/*
 * Feeds a list view with app rows, each showing a name, an icon and a check box for the item's
 * isShow flag. The rows come from the list given to the constructor, which is used directly rather
 * than copied. mPosition maps display positions to list indices and is rebuilt as an identity map
 * after every add or remove, so its length matches the list. Ticking a box updates both the item
 * and the PhoneMicroAppManager, and each change made through the adapter sets the leave-warning
 * flag that callers read and reset.
 */
package com.sollelia.wear.quicklauncher.ui;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Checkable;
import android.widget.CheckedTextView;
import android.widget.ImageView;
import android.widget.TextView;

import com.sollelia.wear.quicklauncher.R;
import com.sollelia.wear.quicklauncher.data.AppItem;
import com.sollelia.wear.quicklauncher.utils.PhoneMicroAppManager;

import java.util.ArrayList;

public class DragSortListViewAdapter extends BaseAdapter{
    /**
     * Display-to-list index map; setup keeps it as 0, 1, 2, … up to the list size, so getItem,
     * isEnabled and the view type lookups map to the list one to one.
     */
    int[] mPosition;
    private Context                  mContext;
    private Activity                activity;
    ArrayList<AppItem>              mAllItems;
    int                             mHandler;
    PhoneMicroAppManager mPhoneMicroAppManager;
    private View animationView=null;
    private int lastPosition=0;
    private boolean bShowLeaveWarning=false;

    private LayoutInflater inflater;

    public boolean shouldShowLeaveWarning()
    {
        return bShowLeaveWarning;
    }

    public void resetShowLeavingWarning(Boolean b)
    {
        bShowLeaveWarning=b;
    }

    public DragSortListViewAdapter(Context context, int handler, ArrayList<AppItem> list, PhoneMicroAppManager phoneMicroAppManager)
    {

        mContext = context;
        // The context must be an Activity, because the inflater is later taken from it.
        activity = (Activity) context;
        mAllItems = list;
        mHandler = handler;
        mPhoneMicroAppManager = phoneMicroAppManager;
        setup(mAllItems.size());
    }


    public ArrayList<AppItem> getAllItems()
    {
        return mAllItems;
    }

    private void setup(int size)
    {

        mPosition = new int[size];

        for (int i = 0; i < size; i++)
        {
            mPosition[i] = i;
        }
    }
    public boolean isEnabled(int position)
    {
        return super.isEnabled(mPosition[position]);
    }

    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        return super.getDropDownView(mPosition[position], convertView, parent);
    }
    public int getCount()
    {
        return mAllItems.size ();
    }

    public Object getItem(int position)
    {
        return mAllItems.get(mPosition[position]);
    }

    public int getItemViewType(int position)
    {
        return super.getItemViewType(mPosition[position]);
    }

    public long getItemId(int position)
    {
        // Ids are positions, so an item's id changes when rows before it are added or removed.
        return position ;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        if (inflater == null) {
            inflater = (LayoutInflater) activity
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.quicklaunch_layout_appitem, null);
        }

        final CheckableLinearLayout checkableLinearLayout =(CheckableLinearLayout)convertView;
        // Rows are recycled, so the checked state is set from the item's isShow on every bind
        // rather than left over from an earlier row.
        checkableLinearLayout.setChecked(mAllItems.get(position).isShow);


        CheckedTextView checkedTextView=(CheckedTextView)convertView.findViewById(R.id.checkbox);
        checkedTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The box's state before this click decides the new one. The row is set to the
                // opposite state, and the same value goes to the item and to the manager's entry
                // at this position, so the manager's list must share the adapter's order.
                boolean checkedResult = ((Checkable) v).isChecked();

                checkableLinearLayout.setChecked(!checkedResult);
                mAllItems.get(position).isShow = !checkedResult;

                mPhoneMicroAppManager.adjustMicroAppShowStatus(mPhoneMicroAppManager.getAllMicroList()
                        .get(position), !checkedResult);
                bShowLeaveWarning=true;
            }
        });



        TextView text = (TextView) convertView.findViewById(R.id.text);
        text.setText(mAllItems.get(position).appName );


        ImageView icon = (ImageView) convertView.findViewById(R.id.icon);
        Bitmap icon_bitmap=mAllItems.get(position).icon;
        Bitmap default_bitmap = BitmapFactory.decodeResource(mContext.getResources(),R.drawable.ic_launcher);

        // Items without an icon show the ic_launcher drawable instead.
        if(icon_bitmap!=null)
        {
            icon.setImageBitmap(icon_bitmap);
        }
        else
        {
            icon.setImageBitmap(default_bitmap);
        }




        return convertView;
    }



    public int addItem(AppItem onItem, int position)
    {
        int resultIndex = 0;
        // For example, on a list of 3, position 1 inserts at index 1 and returns 1, while position
        // 5 appends and returns 3.
        if (position < mAllItems.size())
        {
            mAllItems.add(position, onItem);
            resultIndex = position;
        }
        else
        {
            mAllItems.add(onItem);
            resultIndex = mAllItems.size() - 1;
        }

        setup(mAllItems.size());
        notifyDataSetChanged();
        bShowLeaveWarning=true;

        return resultIndex;
    }

    public void removeItem(AppItem onItem)
    {
        // Removes the first element equal to onItem; when none is found, nothing changes and the
        // warning flag stays as it was.
        if (mAllItems.indexOf(onItem) != -1)
        {
            mAllItems.remove(onItem);
            setup(mAllItems.size());
            notifyDataSetChanged();
            bShowLeaveWarning=true;
        }
    }

    public void removeItem(int index)
    {
        // An index of -1, as indexOf returns for a missing item, is ignored.
        if (index != -1)
        {
            mAllItems.remove(index);
            setup(mAllItems.size());
            notifyDataSetChanged();
            bShowLeaveWarning=true;
        }
    }

}
